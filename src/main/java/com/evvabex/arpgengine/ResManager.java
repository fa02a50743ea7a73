/*
 * Loads game data from binary resource files into static Hashtables keyed by Integer: items,
 * sprite properties, level-up rows, magic formulas and skills, primary and secondary quests,
 * achievements and scene tips. Each loader opens its resource through Manager.getResourceAsStream,
 * clears the tables it fills, reads records in a fixed field order through the shared dis field,
 * and catches its own exceptions, so a bad file leaves a table partly filled. The getters and
 * setters look records up by index, and quest state changes reach UI_Scene's sprite list and the
 * script manager through g_Global to update NPC face icons and hand out rewards. SaveRes and
 * LoadRes write and read only the mutable parts in one fixed order, so LoadRes needs the tables
 * already loaded from the resources.
 */
package com.evvabex.arpgengine;

import com.game.Engine.Manager;
import com.evvabex.Custom.Sprite;
import com.evvabex.Custom.UI_Scene;
import com.evvabex.Extend.Define;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ResManager
{
	/**
	 * Static handle that SetQuestState follows to reach the UI manager, the script manager and the
	 * resource manager. It must be assigned before SetQuestState reaches its achievement or reward
	 * branches, since it starts as null.
	 */
	public static SysManager g_Global = null;
	
	/**
	 * Items keyed by the unsigned-byte index read in loadItem. Every table here is static, so all
	 * ResManager instances share them. ClearItmeNum walks keys 0..size-1 and so expects item
	 * indexes to be contiguous from 0.
	 */
	private static Hashtable m_ItemTable = new Hashtable();

	/**
	 * Sprite Property records keyed by sprite index, filled by loadProperty.
	 */
	private static Hashtable m_PropertyTable = new Hashtable();
	
	/**
	 * LvUpData rows keyed by level 0..Define.MAXLEVEL-1, filled by loadProperty.
	 */
	private static Hashtable m_LvUpDataTable = new Hashtable();
	
	public static Hashtable m_AniImagetable = new Hashtable();
	public static Hashtable m_AniDatatable = new Hashtable();
	
	/**
	 * Formula expression strings keyed by formula index, from the first section of the magic file.
	 */
	public static Hashtable m_Formulatable = new Hashtable();
	
	/**
	 * MagicData keyed by magic index. loadMagic does not clear it, so a reload overwrites entries
	 * that have the same keys and keeps any others.
	 */
	public static Hashtable m_Magictable = new Hashtable();
	
	/**
	 * Quests keyed by quest index. GetQuestStr, FindQueststate and initQues look keys up as
	 * 0..size-1, so quest indexes are expected to be contiguous from 0.
	 */
	public static Hashtable m_PrimaryQuest = new Hashtable();
	public static Hashtable m_SecondaryQuest = new Hashtable();
	
	public static Hashtable m_AchievementTable = new Hashtable();
	
	/**
	 * SceneTips keyed by scene index; GetSceneTips splits their text into lines.
	 */
	public static Hashtable m_SceneTips = new Hashtable();
	
    /**
     * Name/count pairs that are searched linearly by name. An entry is removed when its count
     * reaches exactly 0.
     */
    private static Vector m_AniDataCountVec = new Vector();
	private static Vector m_AniImageCountVec = new Vector();
	
	/**
	 * Sixteen rows of attack movement bytes. Their lengths come from the end of the property file,
	 * and the fixed row count decides how many rows loadProperty reads.
	 */
	public static byte m_AttackMoveData[][] = new byte[16][0];
	
	/**
	 * One row per achievement type, indexed by the three ACHIEVEMENT_* columns below: the first
	 * achievement index of the type, how many achievements it has, and the offset last passed to
	 * SetAchievementState. LoadAchievement allocates it, and LoadRes writes into it without
	 * allocating.
	 */
	public static int m_Astate[][] = null;
	
	/**
	 * Reassigned by every loader, so loaders must run one at a time, never interleaved.
	 */
	private DataInputStream dis=null;
	
	/**
	 * Column indexes into each m_Astate row.
	 */
	public static final byte ACHIEVEMENT_STARTINDEX      = 0;
	public static final byte ACHIEVEMENT_NUM             = 1;
	public static final byte ACHIEVEMENT_STATE           = 2;
	
	
	/**
	 * Non-static inner class, so each instance belongs to a ResManager; only loadItem creates it.
	 * A data array is null when the file gives it length 0. SaveRes and LoadRes expect m_data1 to
	 * hold the Define.ITEM_CANBAYTIMES and Define.ITEM_COST slots.
	 */
	public class Item                                           // 物品
	{
		public String  m_Name;                                           // 物品名称
		public String  m_Description;                                    // 物品描述
		/**
		 * m_Count starts at 0 and is changed only through SetItemCount, ClearItmeNum and LoadRes.
		 * m_Index repeats the table key.
		 */
		public int     m_Count,m_Index;                                  // 物品数量
		public short[] m_data1;                                          // 物品基本参数
		public short[] m_data2;                                          // 物品专用参数
		public short[] m_data3;                                          // 物品价格参数
				
		public Item(String name, String descript, int index, short[] data1, short[] data2, short[] data3)
		{	    
			m_Name          = name;
			m_Description   = descript;
			m_Count         = 0;
			m_Index         = index;
			m_data1         = data1;
			m_data2         = data2;
			m_data3         = data3;
		}
	}
	
	/**
	 * The five arrays are read in order from the property file, and any of them is null when its
	 * stored length is 0.
	 */
	public class Property                                                         // 精灵属性
	{
		public String  m_Name;                                             // 精灵名称
		public short[] m_data1;                                            // 生存指标
	    public short[] m_data2;                                            // 能力指标
	    public short[] m_data3;                                            // 操作指标
	    public short[] m_data4;                                            // 攻击指标
	    public short[] m_data5;                                            // 防御指标
		
		public Property(String name, short[] data1, short[] data2, short[] data3, short[] data4, short[] data5)
		{	    
			m_Name          = name;
			m_data1         = data1;
			m_data2         = data2;
			m_data3         = data3;
			m_data4         = data4;
			m_data5         = data5;
		}
	}
	
	/**
	 * One row of Define.LVUPDATALENGHT ints per level. The Define.LVUP_NEEDEXP slot is also copied
	 * into Define.Exp.
	 */
	class LvUpData                                                         // 升级数据
	{
		public int[]  m_data;                                             
		
		public LvUpData(int[] data)
		{	    
			m_data         = data;
		}
	}
	
	/**
	 * m_Tips keeps the raw text, where a backslash followed by 'n' marks a line break for
	 * GetSceneTips.
	 */
	class SceneTips
	{
		public int    m_SceneIndex;
		public String m_Tips;
		
		public SceneTips(int index,String tips)
		{
			m_SceneIndex = index;
			m_Tips       = tips;
		 }
	}
	
	/**
	 * Numeric fields are boxed as Integer so that GetAchievementData can return them as Objects.
	 * Each m_Award row holds an index string in column 0 and a value string in column 1. CanEquip
	 * and CanAccess are runtime flags that SaveRes persists.
	 */
	class Achievement
	{
		public boolean       CanEquip;
		public boolean       CanAccess = false;
		public Integer       m_Index;        //成就编号
		public String        m_Name;         //成就名字
		public String        m_Dscript;      //成就描述
		public Integer       m_PointIndex;   //成就分数
		public Integer       m_Type;         //成就分类
		public Integer       m_NeedCount;    //完成需要的数量
		public String        m_Award[][];    //可获得的奖励代号 
		public Integer       m_NextIndex;    //下级成就的代号
		
	    public Achievement(int index,String name,String dscript,int pointindex, int type, 
	    		           int needcount, String[][] award, int nextindex)
	    {
	    	m_Index      =new Integer(index);
			m_Name        =name;
			m_Dscript     =dscript;
			m_PointIndex  =new Integer(pointindex);
			m_Type        =new Integer(type);
			m_NeedCount   =new Integer(needcount);
			m_Award       =award;
			m_NextIndex   =new Integer(nextindex);
	    }
	}
	
	
	class Quest
	{
		/**
		 * LoadQuest and initQues start secondary quests at 1 and primary quests at 0.
		 * SetQuestState and LoadRes move the state after that.
		 */
		public byte       state           =0;//0未接,1可见未接,2进行中,3任务完成但未交,4交任务后
		public boolean    isAccepted      =false;
		public boolean    isOver          =false;
		public int        m_Index;                 //任务编号
		public String     m_QuestName;             //任务名称
		public String     m_QuestDscript;          //任务描述
		public short      m_QuestStartNpc;		   //接取任务NPC
		public short      m_QuestEndNpc;           //结束任务NPC
		public short      m_QuestStartLocial;      //接取任务地点
		public short      m_QuestEndLoical;        //结束任务地点
		/**
		 * Each row is [type, object index, required count, progress]. Progress starts at 0 and is
		 * raised by SetQuestRequire, capped at the required count.
		 */
		public int        m_QuestRequair[][];      //完成任务必须条件
		/**
		 * Primary rows are [kind, amount]. Secondary rows are [kind, amount or item index, item
		 * count], and the item count is used only for kind 4.
		 */
		public int        m_QuestAward[][];        //任务奖励
		/**
		 * Primary quests are built with -1.
		 */
		public int        m_Endneedgold;           //完成任务需要金钱
		
		public Quest(int index,String name,String dscript, short startnpc,short endnpc,short startlocial,short endlocial,
			         int[][] requair,int [][] award, int needgold)
		{
			m_Index          = index;
			m_QuestName      = name;
			m_QuestDscript   = dscript;
			m_QuestStartNpc  = startnpc;
			m_QuestEndNpc    = endnpc;
			m_QuestStartLocial = startlocial;
			m_QuestEndLoical = endlocial;
			m_QuestRequair   = requair;
			m_QuestAward     = award;
			m_Endneedgold    = needgold;
		}
	}
	/**
	 * Entry of m_AniImageCountVec.
	 */
	class AniImageCount  // 对象映像引用计数
	{
		public int    m_count;   // 引用计数
		public String m_name;    // 映像名
		
		AniImageCount(int count, String name)
		{
			this.m_count = count;
			this.m_name  = name;		
		}
	}
	/**
	 * Entry of m_AniDataCountVec.
	 */
	class AniDataCount  // 对象数据引用计数
	{
		public int    m_count;   // 引用计数
		public String m_name;    // 数据名
		
		AniDataCount(int count, String name)
		{
			this.m_count = count;
			this.m_name  = name;		
		}	
	};
	
	/**
	 * Increments the first entry whose name equals the argument, or appends a new entry with count
	 * 1. Example: two calls with the same name leave one entry with count 2.
	 */
	public void AddAniDataCount(String name)
    {
		boolean flag = false;
    	for(int i = 0; i < m_AniDataCountVec.size(); i++)   // 遍历寻找
    	{
    		if(((AniDataCount)m_AniDataCountVec.elementAt(i)).m_name.equals(name) == true)
    		{   // 找到
                ((AniDataCount)m_AniDataCountVec.elementAt(i)).m_count++;   // 引用计数 + 1    
    			flag = true;
    			break;
    		}
    	}    
    	
    	if(flag == false)
    	{   // 没找到
            m_AniDataCountVec.addElement(new AniDataCount(1, name));    // 加入一个引用
    	}	
    }
	
	/**
	 * Same scheme as AddAniDataCount, over the image list.
	 */
	public void AddAniImageCount(String name)
    {
		boolean flag = false;
    	for(int i = 0; i < m_AniImageCountVec.size(); i++)   // 遍历寻找
    	{
    		if(((AniImageCount)m_AniImageCountVec.elementAt(i)).m_name.equals(name) == true)
    		{   // 找到
                ((AniImageCount)m_AniImageCountVec.elementAt(i)).m_count++;   // 引用计数 + 1    
    			flag = true;
    			break;
    		}
    	}    
    	
    	if(flag == false)
    	{   // 没找到
            m_AniImageCountVec.addElement(new AniImageCount(1, name));    // 加入一个引用
    	}	
    }
	
	/**
	 * Adds count, usually negative, to the matching entry and removes the entry when the sum is
	 * exactly 0. Example: an entry at 2 with count -2 is removed, so GetAniDataCount then returns
	 * -1. A name with no entry is ignored.
	 */
	public void SetAniDataCount(int count, String name)
    {
        for(int i = 0; i < m_AniDataCountVec.size(); i++)   // 遍历寻找
    	{
    		if(((AniDataCount) m_AniDataCountVec.elementAt(i)).m_name.equals(name) == true)
    		{   // 找到
                ((AniDataCount) m_AniDataCountVec.elementAt(i)).m_count += count;   // 调整引用计数, 为 0 时移除
                if(((AniDataCount) m_AniDataCountVec.elementAt(i)).m_count == 0)
                {
                    m_AniDataCountVec.removeElementAt(i);
                }
    			break;
    		}
    	}   
    }
	
	/**
	 * Same scheme as SetAniDataCount, over the image list.
	 */
	public void SetAniImageCount(int count, String name)
    {
        for(int i = 0; i < m_AniImageCountVec.size(); i++)   // 遍历寻找
    	{
    		if(((AniImageCount)m_AniImageCountVec.elementAt(i)).m_name.equals(name) == true)
    		{   // 找到
                ((AniImageCount)m_AniImageCountVec.elementAt(i)).m_count += count;   // 调整引用计数, 为 0 时移除
                if(((AniImageCount)m_AniImageCountVec.elementAt(i)).m_count == 0)
                {
                    m_AniImageCountVec.removeElementAt(i);
                }
    			break;
    		}
    	}   	
    }
	
	/**
	 * Returns -1 when no entry carries the name.
	 */
	public int GetAniDataCount(String name)
    {
    	for(int i = 0; i < m_AniDataCountVec.size(); i++)   // 遍历寻找
    	{
    		if(((AniDataCount) m_AniDataCountVec.elementAt(i)).m_name.equals(name) == true)
    		{   // 找到
    			return ((AniDataCount) m_AniDataCountVec.elementAt(i)).m_count;
    		}
    	}
    	
    	return -1;
    }
	
	public int GetAniImageCount(String name)
    {
    	for(int i = 0; i < m_AniImageCountVec.size(); i++)   // 遍历寻找
    	{
    		if(((AniImageCount)m_AniImageCountVec.elementAt(i)).m_name.equals(name) == true)
    		{   // 找到
    			return ((AniImageCount)m_AniImageCountVec.elementAt(i)).m_count;
    		}
    	}
    	
    	return -1;
    }
	
	/**
	 * Record layout: a byte count, then for each record a short index, UTF name, UTF description,
	 * short points, short type, int needed count, UTF award indexes, UTF award values and short
	 * next index. An exception is printed and ends reading, and whatever was read stays in the
	 * tables.
	 */
	protected void LoadAchievement(String filename)
	{
		InputStream is=Manager.getResourceAsStream(filename);
		if (is!=null) 
		{
			dis=new DataInputStream(is);
			
			m_Astate=null;
			// Rebuilt on every load, which discards any offsets restored earlier by LoadRes.
			m_Astate=new int[Define.ACHIEVEMENTCONUT][3];
			for(int i=0;i<Define.ACHIEVEMENTCONUT;i++)
			{
				for(int b=0;b<3;b++)
				{
					m_Astate[i][b]=0;
				}
			}
			m_AchievementTable.clear();
			try
			{
				int count=dis.readByte();
				for (int i=0;i<count;i++)
				{
					Integer index=new Integer(dis.readShort());//成就编号
					String name=dis.readUTF();                 //成就名字
					String dscript=dis.readUTF();              //成就描述
					Integer pointindex=new Integer(dis.readShort());//成就分数
					Integer type=new Integer(dis.readShort());      //成就分类
					Integer needcount=new Integer(dis.readInt());   //完成需要的数量
					String awardindex=dis.readUTF();           //可获得的奖励代号
					String awardvalue=dis.readUTF();           //奖励的百分比
					Integer nextindex=new Integer(dis.readShort());//下级成就的代号
					
					// The type must lie in 0..Define.ACHIEVEMENTCONUT-1. Otherwise the row access
					// throws and the remaining records are skipped.
					m_Astate[type.intValue()][ACHIEVEMENT_NUM]++;
					
					// tmp0 is the index column. tmp1 starts at 1 so that the row count is dots
					// plus one; for example "3.7.9" gives 3 rows, and an empty string gives 1 row
					// whose cells stay null.
					int tmp0=0,tmp1=1,tmp2=0,tmp3=0;
					
					for(tmp2=0;tmp2<awardindex.length();tmp2++)
					if(awardindex.charAt(tmp2)=='.') tmp1++;
					String award[][]=new String[tmp1][2];
					
					tmp1=0;
					tmp2=0;
					
					// Splits on '.' and takes the last segment when the scan reaches the final
					// character. For "3.7.9": award[0][0]="3", award[1][0]="7", award[2][0]="9".
					for(tmp3=0;tmp3<awardindex.length();tmp3++)
					{
						if(awardindex.charAt(tmp3)=='.')
						{
							award[tmp1][tmp0]=awardindex.substring(tmp2, tmp3);
							tmp2=tmp3+1;
							tmp1++;
						}
						if(tmp3==awardindex.length()-1)
						{
						    award[tmp1][tmp0]=awardindex.substring(tmp2, tmp3+1);
						}			
					}
					
					tmp1=0;
					tmp2=0;
							
					// Fills column 1 from the value string in the same way. Rows were sized from
					// the index string, so the value string must not have more segments than that.
					for(tmp3=0;tmp3<awardvalue.length();tmp3++)
					{
						if(awardvalue.charAt(tmp3)=='.')
						{
							award[tmp1][tmp0+1]=awardvalue.substring(tmp2, tmp3);
							tmp2=tmp3+1;
							tmp1++;
						}
						if(tmp3==awardvalue.length()-1)
						{
							award[tmp1][tmp0+1]=awardvalue.substring(tmp2, tmp3+1);
						}			
					}
					m_AchievementTable.put(index, new Achievement(index.intValue(), name, dscript, pointindex.intValue(), type.intValue(),
							                                      needcount.intValue(), award, nextindex.intValue()));
				}
				// Prefix sums give each type its start index. Example: per-type counts 3, 2, 4
				// give starts 0, 3, 5. This matches achievement indexes only when they are
				// numbered consecutively, type by type.
				m_Astate[0][ACHIEVEMENT_STARTINDEX]=0;
				for(int i=1;i<Define.ACHIEVEMENTCONUT;i++)
				{
					m_Astate[i][ACHIEVEMENT_STARTINDEX]=m_Astate[i-1][ACHIEVEMENT_STARTINDEX]+
					                                    m_Astate[i-1][ACHIEVEMENT_NUM];
				}
			}
			catch (Exception ex){ex.printStackTrace();}
			
			try
			{
				dis.close();
				is.close();
			}
			catch (IOException e){e.printStackTrace();}
		}
	}
	
	/**
	 * dataindex 1..7 picks one field, and any other value returns null. Cases 3, 4, 5 and 7 return
	 * the Integer objects stored in the record, and case 6 returns the live award array.
	 */
	public Object GetAchievementData(int index,int dataindex)
	{
		switch(dataindex)
		{
		case 1:return ((Achievement)m_AchievementTable.get(new Integer(index))).m_Name;
		case 2:return ((Achievement)m_AchievementTable.get(new Integer(index))).m_Dscript;
		case 3:return ((Achievement)m_AchievementTable.get(new Integer(index))).m_PointIndex;
		case 4:return ((Achievement)m_AchievementTable.get(new Integer(index))).m_Type;
		case 5:return ((Achievement)m_AchievementTable.get(new Integer(index))).m_NeedCount;
		case 6:return ((Achievement)m_AchievementTable.get(new Integer(index))).m_Award;
		case 7:return ((Achievement)m_AchievementTable.get(new Integer(index))).m_NextIndex;
		default:return null;
		}
	}
	public int GetAchievementSize()
	{
		return m_AchievementTable.size();
	}
	/**
	 * type 1 reads CanEquip and type 2 reads CanAccess; any other type gives false.
	 */
	public boolean GetAchievementState(int index,int type)
	{
		switch(type)
		{
		case 1:return ((Achievement)m_AchievementTable.get(new Integer(index))).CanEquip;
		case 2:return ((Achievement)m_AchievementTable.get(new Integer(index))).CanAccess;
		default:return false;
		}
	}
	/**
	 * After setting the flag, the method stores the achievement's offset within its type. Example:
	 * its type starts at 3 and index is 5, so the offset is 2. The offset is written for every
	 * type argument, including values that set no flag.
	 */
	public void SetAchievementState(int index,int type,boolean state)
	{
		switch(type)
		{
		case 1:((Achievement)m_AchievementTable.get(new Integer(index))).CanEquip=state;break;
		case 2:((Achievement)m_AchievementTable.get(new Integer(index))).CanAccess=state;break;
		}
		m_Astate[((Achievement)m_AchievementTable.get(new Integer(index))).m_Type.intValue()][ACHIEVEMENT_STATE]=
		index-m_Astate[((Achievement)m_AchievementTable.get(new Integer(index))).m_Type.intValue()][ACHIEVEMENT_STARTINDEX];
	}
	
	//任务文件加载
	protected void LoadQuest(String filename)
	{
		
		// Reads two sections from one file: primary quests, then secondary quests, whose records
		// add an int gold amount. Both tables are cleared first, and an exception is printed and
		// ends reading.
		InputStream is=Manager.getResourceAsStream(filename);
		if (is!=null) 
		{
			dis=new DataInputStream(is);
			m_PrimaryQuest.clear();
			m_SecondaryQuest.clear();
			
			try
			{
				// readByte is signed, so a section holds at most 127 records, and a byte at or
				// above 128 reads as negative and skips the loop.
				int count=dis.readByte();
				for (int i=0;i<count;i++)
				{
					int index=dis.readShort();
					String name=dis.readUTF();
					String dscript=dis.readUTF();
					short startnpc=dis.readShort();
					short endnpc=dis.readShort();
					short startlocial=dis.readShort();
					short endlocial=dis.readShort();
					String require=dis.readUTF();
					String requirecount=dis.readUTF();
					String award=dis.readUTF();
					String awardcount=dis.readUTF();
					
					// Row count is commas in require plus one, and each row gets 4 columns; column
					// 3, the progress, is left at 0. Example: require "2,1" with requirecount
					// "5/3,7/1" gives rows [2,5,3,0] and [1,7,1,0].
					int tmp1=1,tmp0=0,tmp2=0,tmp3=0;
					int requiredata[][];
					int awarddata[][];
					for(tmp2=0;tmp2<require.length();tmp2++)
					if(require.charAt(tmp2)==',') tmp1++;
					//解析 require 内容
					requiredata=new int[tmp1][4];
					tmp1=0;	
					tmp2=0;
					
					for(tmp3=0;tmp3<require.length();tmp3++)
					{
						if(require.charAt(tmp3)==',')
						{
							requiredata[tmp1][tmp0]=Integer.parseInt(require.substring(tmp2, tmp3));
							tmp2=tmp3+1;
							tmp1++;
						}
						if(tmp3==require.length()-1)
						{
						    requiredata[tmp1][tmp0]=Integer.parseInt(require.substring(tmp2, tmp3+1));
						}			
					}
					//解析 requirecount 内容
					tmp1=0;	
					tmp2=0;
					for(tmp3=0;tmp3<requirecount.length();tmp3++)
					{
						if(requirecount.charAt(tmp3)==',')
						{
							// Each requirecount segment must contain '/', since the object index
							// comes before it and the needed count after it. Without a slash,
							// substring gets -1 and throws, which ends the load.
							int t=requirecount.indexOf('/',tmp2);
							requiredata[tmp1][tmp0+1]=Integer.parseInt(requirecount.substring(tmp2,t));
							requiredata[tmp1][tmp0+2]=Integer.parseInt(requirecount.substring(t+1,tmp3));
							tmp2=tmp3+1;
							tmp1++;
						}
						if(tmp3==requirecount.length()-1)
						{
							int t=requirecount.indexOf('/',tmp2);
						    requiredata[tmp1][tmp0+1]=Integer.parseInt(requirecount.substring(tmp2, t));
						    requiredata[tmp1][tmp0+2]=Integer.parseInt(requirecount.substring(t+1, tmp3+1));   
						}			
					}				
					//解析 award 内容
					tmp1=1;
					for(tmp2=0;tmp2<award.length();tmp2++)
						if(award.charAt(tmp2)==',') tmp1++;
					tmp0=0;
					tmp2=0;
					awarddata=new int[tmp1][2];
					
					for(tmp3=0;tmp3<award.length();tmp3++)
					{
						if(award.charAt(tmp3)==',')
						{
							awarddata[tmp0][0]=Integer.parseInt(award.substring(tmp2, tmp3));
							tmp2=tmp3+1;
							tmp0++;
						}
						if(tmp3==award.length()-1)
						{
						    awarddata[tmp0][0]=Integer.parseInt(award.substring(tmp2, tmp3+1));
						}			
					}
					//解析 awardcount 内容
					tmp0=0;	
					tmp2=0;
					for(tmp3=0;tmp3<awardcount.length();tmp3++)
					{
						if(awardcount.charAt(tmp3)==',')
						{
							awarddata[tmp0][1]=Integer.parseInt(awardcount.substring(tmp2, tmp3));
							tmp2=tmp3+1;
							tmp0++;
						}
						if(tmp3==awardcount.length()-1)
						{
						    awarddata[tmp0][1]=Integer.parseInt(awardcount.substring(tmp2, tmp3+1));
						}			
					}
					// Primary quests carry -1 as the gold amount and keep the default state 0.
					m_PrimaryQuest.put(new Integer(index), new Quest(index, name, dscript, startnpc, 
							                                         endnpc, startlocial, endlocial, 
							                                         requiredata, awarddata, -1));
				}
				// The secondary section begins right after the last primary record, with its own
				// byte count.
				count=dis.readByte();
				for (int i=0;i<count;i++)
				{
					int index=dis.readShort();
					String name=dis.readUTF();
					String dscript=dis.readUTF();
					short startnpc=dis.readShort();
					short endnpc=dis.readShort();
					short startlocial=dis.readShort();
					short endlocial=dis.readShort();
					String require=dis.readUTF();
					String requirecount=dis.readUTF();
					String award=dis.readUTF();
					String awardcount=dis.readUTF();
					int needgold=dis.readInt();//需要的钱币数
					
					int tmp1=1,tmp0=0,tmp2=0,tmp3=0;
					int requiredata[][];
					int awarddata[][];
					for(tmp2=0;tmp2<require.length();tmp2++)
					if(require.charAt(tmp2)==',') tmp1++;
					//解析 require 内容
					requiredata=new int[tmp1][4];
					tmp1=0;	
					tmp2=0;
					
					for(tmp3=0;tmp3<require.length();tmp3++)
					{
						if(require.charAt(tmp3)==',')
						{
							requiredata[tmp1][tmp0]=Integer.parseInt(require.substring(tmp2, tmp3));
							tmp2=tmp3+1;
							tmp1++;
						}
						if(tmp3==require.length()-1)
						{
						    requiredata[tmp1][tmp0]=Integer.parseInt(require.substring(tmp2, tmp3+1));
						}			
					}
					//解析 requirecount 内容
					tmp1=0;	
					tmp2=0;
					for(tmp3=0;tmp3<requirecount.length();tmp3++)
					{
						if(requirecount.charAt(tmp3)==',')
						{
							int t=requirecount.indexOf('/',tmp2);
							requiredata[tmp1][tmp0+1]=Integer.parseInt(requirecount.substring(tmp2,t));
							requiredata[tmp1][tmp0+2]=Integer.parseInt(requirecount.substring(t+1,tmp3));
							tmp2=tmp3+1;
							tmp1++;
						}
						if(tmp3==requirecount.length()-1)
						{
							int t=requirecount.indexOf('/',tmp2);
						    requiredata[tmp1][tmp0+1]=Integer.parseInt(requirecount.substring(tmp2, t));
						    requiredata[tmp1][tmp0+2]=Integer.parseInt(requirecount.substring(t+1, tmp3+1));   
						}			
					}				
				    //解析 award 内容
					tmp1=1;
					for(tmp2=0;tmp2<award.length();tmp2++)
					if(award.charAt(tmp2)==',') tmp1++;
					 tmp0=0;
					 tmp2=0;
					 // Secondary award rows get a third column to hold an item count next to the
					 // item index.
					 awarddata=new int[tmp1][3];
					
					for(tmp3=0;tmp3<award.length();tmp3++)
					{
						if(award.charAt(tmp3)==',')
						{
							awarddata[tmp0][0]=Integer.parseInt(award.substring(tmp2, tmp3));
							tmp2=tmp3+1;
							tmp0++;
						}
						if(tmp3==award.length()-1)
					    awarddata[tmp0][0]=Integer.parseInt(award.substring(tmp2, tmp3+1));	
					}	
					//解析 awardcount 内容, 格式为 数量 或 编号/数量
					tmp0=0;	
					tmp2=0;
					// A segment is either a plain amount or "item/count". Example: "100,12/3"
					// gives row 0 column 1 = 100 and row 1 columns 1 and 2 = 12 and 3.
					for(tmp3=0;tmp3<awardcount.length();tmp3++)
					{
						if(awardcount.charAt(tmp3)==',')
						{
							// t is the comma that closes this segment. A '/' counts only if it
							// comes before that comma; otherwise the slash belongs to a later
							// segment and the whole text goes to column 1.
							int p=awardcount.indexOf('/',tmp2),t=awardcount.indexOf(',',tmp2);
							if(p>0&&p<t)
							{
								awarddata[tmp0][1]=Integer.parseInt(awardcount.substring(tmp2, p));
								awarddata[tmp0][2]=Integer.parseInt(awardcount.substring(p+1, tmp3));
							}
							else
							{
								awarddata[tmp0][1]=Integer.parseInt(awardcount.substring(tmp2, tmp3));
							}
							tmp2=tmp3+1;
							tmp0++;
						}
						if(tmp3==awardcount.length()-1)
						{
							// For the last segment, any '/' found from the segment start lies
							// inside it, so p alone decides the split.
							int t=awardcount.indexOf(',',tmp2);
							int p=awardcount.indexOf('/',tmp2);
					
							if(p!=-1)
							{
								awarddata[tmp0][1]=Integer.parseInt(awardcount.substring(tmp2, p));
								awarddata[tmp0][2]=Integer.parseInt(awardcount.substring(p+1, tmp3+1));
							}
							else
							{
								awarddata[tmp0][1]=Integer.parseInt(awardcount.substring(tmp2, tmp3+1));
							}
						}			
					}
				    // Secondary quests are inserted, and then their state is set to 1 rather than
				    // the default 0.
				    m_SecondaryQuest.put(new Integer(index), new Quest(index, name, dscript, startnpc, 
                            endnpc, startlocial, endlocial, 
                            requiredata, awarddata, needgold));
					((Quest)m_SecondaryQuest.get(new Integer(index))).state=1;
				}
			}
			catch (Exception e) 	{e.printStackTrace();}
			
			try
			{
				dis.close();
				is.close();
			}
			catch (IOException e){e.printStackTrace();}
		}
	}
	
	/**
	 * questtype 1 selects primary quests and any other value selects secondary ones. A missing
	 * index or an unlisted dataindex returns null. Cases 3-6 and 9 come back as Strings, and cases
	 * 7 and 8 return the quest's own arrays, so changes through them change the quest. Case 9
	 * exists only for secondary quests.
	 */
	public Object GetQuestData(int questtype, int questIndex, int dataindex)
	{
		
		if(questtype==1)
		{
			if(!m_PrimaryQuest.containsKey(new Integer(questIndex))) return null;
			switch(dataindex)
			{
			case 1:return ((Quest)m_PrimaryQuest.get(new Integer(questIndex))).m_QuestName;
			case 2:return ((Quest)m_PrimaryQuest.get(new Integer(questIndex))).m_QuestDscript;
			case 3:return String.valueOf(((Quest)m_PrimaryQuest.get(new Integer(questIndex))).m_QuestStartNpc);
			case 4:return String.valueOf(((Quest)m_PrimaryQuest.get(new Integer(questIndex))).m_QuestEndNpc);
			case 5:return String.valueOf(((Quest)m_PrimaryQuest.get(new Integer(questIndex))).m_QuestStartLocial);
			case 6:return String.valueOf(((Quest)m_PrimaryQuest.get(new Integer(questIndex))).m_QuestEndLoical);
			case 7:return ((Quest)m_PrimaryQuest.get(new Integer(questIndex))).m_QuestRequair;
			case 8:return ((Quest)m_PrimaryQuest.get(new Integer(questIndex))).m_QuestAward;
			default:return null;
			}
		}
		else
		{
			if(!m_SecondaryQuest.containsKey(new Integer(questIndex))) return null;
			switch(dataindex)
			{
			case 1:return ((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestName;
			case 2:return ((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestDscript;
			case 3:return String.valueOf(((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestStartNpc);
			case 4:return String.valueOf(((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestEndNpc);
			case 5:return String.valueOf(((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestStartLocial);
			case 6:return String.valueOf(((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestEndLoical);
			case 7:return ((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestRequair;
			case 8:return ((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestAward;
			case 9:return String.valueOf(((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_Endneedgold);
			default:return null;
			}
		}
	}
	
	/**
	 * Returns the description of the first primary quest, by key order 0..size-1, whose state is 2
	 * or 3. Returns null when there is none.
	 */
	public String GetQuestStr()
	{
		for(int i =0;i<m_PrimaryQuest.size();i++)
		{
			int tmp=((Quest) m_PrimaryQuest.get(new Integer(i))).state;
			if(tmp>=2&&tmp<4)
			{
				return ((Quest) m_PrimaryQuest.get(new Integer(i))).m_QuestDscript;
			}
		}
		return null;
	}
	
	/**
	 * Returns -1 for an unknown index; otherwise returns the stored state byte.
	 */
	public byte GetQuestState(int questIndex, int questtype)
	{
		if(questtype==1)
		{
			if(!m_PrimaryQuest.containsKey(new Integer(questIndex))) return -1;
			else return ((Quest)m_PrimaryQuest.get(new Integer(questIndex))).state;
		}
		else
		{
			if(!m_SecondaryQuest.containsKey(new Integer(questIndex))) return -1;
			else return ((Quest)m_SecondaryQuest.get(new Integer(questIndex))).state;
		}
	}
	
	/**
	 * A primary quest only reports an achievement on its first move to 4 and then stores the new
	 * state. A secondary quest also moves NPC face icons in the current scene, checks item
	 * requirements when it is accepted, and pays its rewards on its first move to 4. The state
	 * argument is only passed on to the recursive call.
	 */
	public void SetQuestState(int questIndex, int stateindex, int questtype, boolean state)
	{
		
		if(questtype==1)
		{
			
			// Reports only when the quest is not already 4 and is moving to 4, so the achievement
			// counts once per quest.
			if(((Quest)m_PrimaryQuest.get(new Integer(questIndex))).state!=4&&stateindex==4)
			{
				((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).CheckAchievement(Define.ACHIEVEMENT_MASTERQUEST, 1);
				int award[][]=(int[][]) g_Global.m_ResManager.GetQuestData(1, questIndex, 8);
				Sprite  actor = (Sprite) UI_Scene.m_SprVec.elementAt(0);//获得主角
			}
			((Quest)m_PrimaryQuest.get(new Integer(questIndex))).state=(byte) stateindex;
		}
		else
		{
			
			Sprite spr=null;
			Vector sprvec = UI_Scene.m_SprVec;
			int tmp1=0,tmp2=0,tmp3=0;
			
			// tmp1 and tmp2 are the NPC and location that should show the new state: the start
			// pair when stateindex is 1, the end pair otherwise. tmp3 is the NPC that carries the
			// icon for the current state.
			tmp1=stateindex==1?((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestStartNpc:
				((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestEndNpc ;
			tmp2=stateindex==1?((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestStartLocial:
			    ((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestEndLoical ;
			tmp3=(((Quest)m_SecondaryQuest.get(new Integer(questIndex))).state==1)?
					((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestStartNpc:
				    ((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestEndNpc;
			// The first sprite in the scene list whose m_Index matches tmp3 has its icon cleared.
			for(int i=0;i<sprvec.size();i++)
			{
				if(((Sprite)sprvec.elementAt(i)).m_Index == tmp3)
				{
					spr = ((Sprite)sprvec.elementAt(i));
					break;
				}				
			}
			
			if(spr!=null)
			{
				// -1 is the no-icon value, as the check further down also treats it.
				spr.uface=-1;
			}
			
			// The new icon is placed only when the current scene index equals the location for the
			// new state.
			if(UI_Scene.m_SceneData[0]==tmp2)
			{
			    spr=null;
			
			    for(int i=0;i<sprvec.size();i++)
			    {
				    if(((Sprite)sprvec.elementAt(i)).m_Index == tmp1)
				    {
					    spr = ((Sprite)sprvec.elementAt(i));
					    break;
				    }				
			    }
			    if(spr!=null)
			    {
				    // Sets the icon for the new state. When that icon is not -1, the face
				    // animation restarts at frame 0 with a frame count from m_FaceAni, replaying.
				    spr.uface = UI_Scene.QuestFace[stateindex];
				    if(UI_Scene.QuestFace[stateindex] != -1){
				    spr.uface_frame = 0;
				    spr.uface_frameMax = UI_Scene.m_FaceAni.getAniFrameQueue(UI_Scene.QuestFace[stateindex]);
				    spr.uface_replay = true;
				    spr.uface_start = true;
				    }
			    }
			}
			// On acceptance (1 to 2), every requirement row must be an item row, type 2. Each call
			// adds the held count of that item to the row's progress. Example: row [2,5,3,0] with
			// 4 of item 5 held becomes [2,5,3,3].
			if(((Quest)m_SecondaryQuest.get(new Integer(questIndex))).state==1&&stateindex==2)
			{
				boolean isEnd=true;
				for(int i=0;i<((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestRequair.length;i++)
				{
					if(((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestRequair[i][0]==2)
					{
						int pindex=((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestRequair[i][1];
						// isEnd stays true only if every call reports the whole quest complete.
						// The item must exist in m_ItemTable.
						if(!SetQuestRequire(questtype, questIndex, 2, pindex, ((Item)m_ItemTable.get(new Integer(pindex))).m_Count))
							isEnd=false;
					}
					else
						isEnd=false;
				}
				// Recurses with state 3 while the stored state is still 1, so icons move straight
				// to the end NPC. The return stops the stored state from being overwritten with 2.
				if(isEnd)
				{
					SetQuestState(questIndex, 3, questtype, state);
					return ;
				}
			}
			else if(((Quest)m_SecondaryQuest.get(new Integer(questIndex))).state!=4&&stateindex==4)
			{
				((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).CheckAchievement(Define.ACHIEVEMENT_SECONDQUEST, 1);
				
				// Rewards run only when the quest is not already 4 and is moving to 4. Each one
				// goes to the sprite at element 0 of UI_Scene.m_SprVec.
				Sprite  actor = (Sprite) UI_Scene.m_SprVec.elementAt(0);//获得主角
				int award[][]=(int[][]) g_Global.m_ResManager.GetQuestData(2, questIndex, 8);
				
				// Kind 1 adds money, 2 adds experience, 3 adds skill points and 4 gives
				// award[i][2] of item award[i][1]. Each kind also queues a script command whose
				// text announces the reward, and unknown kinds are ignored.
				for(int i=0;i<award.length;i++)
				{
					switch(award[i][0])
					{
					case 1:
						actor.SetProperty(false, true, Define.PROPERTY_MONEY, award[i][1]);
						g_Global.m_ScriptManager.AddCommand(new String[][]{{"`20","获得"+award[i][1]+"金钱"}}, false);
						break;
					case 2:
						actor.SetProperty(false, true, Define.PROPERTY_EXP, award[i][1]);
						g_Global.m_ScriptManager.AddCommand(new String[][]{{"`20","获得"+award[i][1]+"点经验"}}, false);
						break;
					case 3:
						actor.m_SkillPoint+=award[i][1];
						g_Global.m_ScriptManager.AddCommand(new String[][]{{"`20","获得"+award[i][1]+"点至情之心"}}, false);
						break;
					case 4:
						actor.SetGoods(award[i][1], award[i][2], true);
						g_Global.m_ScriptManager.AddCommand(new String[][]{{"`20","获得"+award[i][2]+"个"+g_Global.m_ResManager.GetItemName(award[i][1])}}, false);
						break;
					}
				}
			}
			((Quest)m_SecondaryQuest.get(new Integer(questIndex))).state=(byte) stateindex;
		}
		
	}
	
	/**
	 * Raises the progress of requirement rows matching type and objIndex, capped at the required
	 * count. Returns true only if at least one row matched and afterwards every row's progress
	 * equals its required count. Example: rows [2,5,3,0] and [1,9,2,2] with (2,5,4) cap row 0 at
	 * 3, and the result is true. A questtype other than 1 or 2 returns false.
	 */
	public boolean SetQuestRequire(int questtype, int questIndex, int type, int objIndex, int count)
	{
		boolean complated =false,isSetted=false;
		switch(questtype)
		{
		case 1:
			for(int i=0;i<((Quest)m_PrimaryQuest.get(new Integer(questIndex))).m_QuestRequair.length;i++)
			{
				if(((Quest)m_PrimaryQuest.get(new Integer(questIndex))).m_QuestRequair[i][0]==type&&
					((Quest)m_PrimaryQuest.get(new Integer(questIndex))).m_QuestRequair[i][1]==objIndex)
				{
					((Quest)m_PrimaryQuest.get(new Integer(questIndex))).m_QuestRequair[i][3]+=count;
					isSetted=true;
					if(((Quest)m_PrimaryQuest.get(new Integer(questIndex))).m_QuestRequair[i][3]>
					   ((Quest)m_PrimaryQuest.get(new Integer(questIndex))).m_QuestRequair[i][2])
					{
						((Quest)m_PrimaryQuest.get(new Integer(questIndex))).m_QuestRequair[i][3]=
						((Quest)m_PrimaryQuest.get(new Integer(questIndex))).m_QuestRequair[i][2];
						// The break after capping stops the scan, so later rows with the same type
						// and object are left as they were.
						break;
					}
				}				
			}
			if(isSetted)
			{
				complated=true;
				for(int i=0;i<((Quest)m_PrimaryQuest.get(new Integer(questIndex))).m_QuestRequair.length;i++)
				{
					if(((Quest)m_PrimaryQuest.get(new Integer(questIndex))).m_QuestRequair[i][3]!=
					   ((Quest)m_PrimaryQuest.get(new Integer(questIndex))).m_QuestRequair[i][2])
					{
						complated=false;
						break;
					}				
				}
			}
			break;
		case 2:
			// Same steps as the primary case, applied to the secondary table.
			for(int i=0;i<((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestRequair.length;i++)
			{
				if(((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestRequair[i][0]==type&&
					((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestRequair[i][1]==objIndex)
				{
					((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestRequair[i][3]+=count;
					isSetted=true;
					if(((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestRequair[i][3]>
					   ((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestRequair[i][2])
					{
						((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestRequair[i][3]=
						((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestRequair[i][2];
						break;
					}
				}				
			}
			if(isSetted)
			{
				complated=true;
				for(int i=0;i<((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestRequair.length;i++)
				{
					if(((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestRequair[i][3]!=
					   ((Quest)m_SecondaryQuest.get(new Integer(questIndex))).m_QuestRequair[i][2])
					{
						complated=false;
						break;
					}				
				}
			}
			break;
		}
		
		return complated;
	}
	
	public int GetQuestSize(int questtype)
	{
		return questtype==1?m_PrimaryQuest.size():m_SecondaryQuest.size();
	}
    
	
	/**
	 * The file has two sections, each with a byte count: formulas (byte index, UTF expression),
	 * then skills (short index and fields). Each section has its own empty catch, so a failure
	 * while reading formulas still lets the skill section read from wherever the stream stopped.
	 */
	protected void loadMagic(String filename)
	{
		InputStream is=Manager.getResourceAsStream(filename);
		
		if (is!=null) 
		{
			dis=new DataInputStream(is);
			m_Formulatable.clear();
			
			try
			{
				int count=dis.readByte();
				for (int i=0;i<count;i++)
				{
					int formulaIndex=dis.readByte();
					String formulaExpression=dis.readUTF();
					
					m_Formulatable.put(new Integer(formulaIndex), new String(formulaExpression));
				}
			}
			catch (Exception e){}	
			
			try
			{
				// The skill count is a signed byte even though skill indexes are shorts.
				int count=dis.readByte();
				for (int i=0;i<count;i++)
				{
					int magicIndex=dis.readShort();
					String magicname=dis.readUTF();
					int magicformula=dis.readShort();
					int magicanimate=dis.readShort();
					int magicdamage=dis.readShort();
					int magiccooldown=dis.readShort();
					int magicconsume=dis.readShort();
					int magicbet=dis.readShort();
					int magiclv=dis.readShort();
					int magiceffect=dis.readShort();
					int magiclvup=dis.readShort();
					int magictype=dis.readShort();
					String magiclvcontrol=dis.readUTF();
					int magiclvrequire=dis.readShort();
					String magicwithactorani=dis.readUTF();
					String magicdescript=dis.readUTF();
					int magicicon=dis.readShort();
					int magiccanuse=dis.readShort();
					int magicAddHP=dis.readShort();
					int magicAddMp=dis.readShort();
					int magicAddAct=dis.readShort();
					int magicAddDef=dis.readShort();
					int magicAddHitting=dis.readShort();
					int magicAddCrit=dis.readShort();
					int magicAddHedge=dis.readShort();					
					
					// Only single digits are read: character 0 is the current level, character 2
					// is the maximum, and character 1 is skipped. Example: first character '2' and
					// third '9' give curlv 2 and maxlv 9.
					int curlv=magiclvcontrol.charAt(0)-'0';
					int maxlv=magiclvcontrol.charAt(2)-'0';
					
					// The MagicData constructor parses the actor animation string. If it throws,
					// the rest of the skill section is abandoned.
					m_Magictable.put(new Integer(magicIndex), new MagicData(magicIndex, magicname, magicformula, 
							                                                magicanimate, magicdamage, magiccooldown, 
							                                                magicconsume, magicbet, magiclv, 
							                                                magiceffect, magiclvup, magictype, 
							                                                curlv, maxlv, magiclvrequire, 
							                                                magicwithactorani, magicdescript, 
							                                                magicicon, magiccanuse,
							                                                magicAddHP,magicAddMp,magicAddAct,
							                                                magicAddDef,magicAddHitting,magicAddCrit,
							                                                magicAddHedge));
				}
			}
			catch (Exception e) {}
			
			try
			{
				dis.close();
				is.close();
			}
			catch (IOException e){e.printStackTrace();}
			
		}
	}
	
	/**
	 * Returns null for an unknown index.
	 */
	public String GetFormula(int index)
	{
		return (String)m_Formulatable.get(new Integer(index));
	}

	public void ReleaseFormula()
	{
		m_Formulatable.clear();
	}
	
	public MagicData GetMagic(int index)
	{
		if(!m_Magictable.containsKey(new Integer(index)))
	    	return null;
	    
	    return (MagicData)m_Magictable.get(new Integer(index));
	}
	/**
	 * level is the 0-based key. The returned array is the stored row itself; an unknown level
	 * gives null.
	 */
	public int [] GetLvUpData(int level)
	{
		if(!m_LvUpDataTable.containsKey(new Integer(level)))
	    	return null;
	    
	    return ((LvUpData)m_LvUpDataTable.get(new Integer(level))).m_data;
	}
	
	/**
	 * File order: byte MAXLEVEL, then MAXLEVEL rows of LVUPDATALENGHT ints, then a short sprite
	 * count with records, then the sixteen attack rows. Any exception is swallowed, which leaves
	 * what was read so far.
	 */
	protected void loadProperty(String filename)
	{
		InputStream is=Manager.getResourceAsStream(filename);
		
		if (is!=null) {
			dis=new DataInputStream(is);
			m_LvUpDataTable.clear();
			m_PropertyTable.clear();
			
	    	try
			{
	    		// Overwrites the global Define.MAXLEVEL and replaces Define.Exp with an array of
	    		// that size.
	    		Define.MAXLEVEL = dis.readByte();
	    		Define.Exp=new int[Define.MAXLEVEL];
	    		for (int i=0;i<Define.MAXLEVEL;i++)
				{
	    			int lvUpdata[]=new int[Define.LVUPDATALENGHT];
	    			for(int j=0;j<Define.LVUPDATALENGHT;j++)
	    			{
	    				lvUpdata[j]=dis.readInt();
	    				// Each level's needed experience is also copied into Define.Exp for direct
	    				// lookup.
	    				if(j==Define.LVUP_NEEDEXP)
	    					Define.Exp[i]=lvUpdata[j];
	    			}
	    			m_LvUpDataTable.put(new Integer(i), new LvUpData(lvUpdata));
				}
	    		
				int count=dis.readShort();
				for (int i=0;i<count;i++)
				{
					// Each record starts with a UTF marker. "skip" means no body follows, so no
					// entry is made and the stream stays aligned.
					if(!dis.readUTF().equals("skip"))
					{
						// Unsigned byte, so sprite indexes run 0..255.
						int index=dis.readUnsignedByte();//精灵编号
						String name=dis.readUTF();//精灵名字
						
						short length;
						short data1[]=null;
						short data2[]=null;
						short data3[]=null;
						short data4[]=null;
						short data5[]=null;
						
						// Each group is a short length followed by that many shorts, and a length
						// of 0 leaves the array null.
						length=dis.readShort();
						if(length!=0)
						{
							data1=new short[length];
							for(int j=0;j<length;j++)
								data1[j]=dis.readShort();
						}
						length=dis.readShort();
						if(length!=0)
						{
							data2=new short[length];
							for(int j=0;j<length;j++)
								data2[j]=dis.readShort();
						}
						length=dis.readShort();
						if(length!=0)
						{
							data3=new short[length];
							for(int j=0;j<length;j++)
								data3[j]=dis.readShort();
						}
						length=dis.readShort();
						if(length!=0)
						{
							data4=new short[length];
							for(int j=0;j<length;j++)
								data4[j]=dis.readShort();
						}
						length=dis.readShort();
						if(length!=0)
						{
							data5=new short[length];
							for(int j=0;j<length;j++)
								data5[j]=dis.readShort();
						}
						m_PropertyTable.put(new Integer(index), new Property(name, data1, data2, data3, data4, data5));
					}
				}
				// Each row is an int length followed by that many shorts.
				for(int i=0;i<m_AttackMoveData.length;i++)
				{
					int len=dis.readInt();
					m_AttackMoveData[i]=new byte[len];
					for(int j=0;j<len;j++)
					{
						// Each short is narrowed to a byte, keeping the low 8 bits; for example,
						// 300 becomes 44.
						m_AttackMoveData[i][j]=(byte)dis.readShort();
					}
				}
				dis.close();
				is.close();
			}
			catch (Exception e){}
		}
	}

	/**
	 * dindex 1..5 selects a group, and any other value gives null. A group stored with length 0
	 * also gives null, and an unknown pindex throws.
	 */
	public short[] GetProperty(int pindex, int dindex)
	{
		short data[];
	    switch(dindex)
	    {
	    case 1:
	    	data=((Property)m_PropertyTable.get(new Integer(pindex))).m_data1;break;
	    case 2:
	    	data=((Property)m_PropertyTable.get(new Integer(pindex))).m_data2;break;
	    case 3:
	    	data=((Property)m_PropertyTable.get(new Integer(pindex))).m_data3;break;
	    case 4:
	    	data=((Property)m_PropertyTable.get(new Integer(pindex))).m_data4;break;
	    case 5:
	    	data=((Property)m_PropertyTable.get(new Integer(pindex))).m_data5;break;
	    default :
            data=null;break;
	    }
	    return data;
	  }
	public String GetPropertyName(int pindex)
	{
		return ((Property)m_PropertyTable.get(new Integer(pindex))).m_Name;
	}
    /**
     * Define.Exp and m_AttackMoveData are left as they are.
     */
    protected void ReleaseProperty()
    {
    	m_PropertyTable.clear();
    	m_LvUpDataTable.clear();
    }
	
    
 	/**
 	 * Layout: a byte count, then a short scene index and UTF text per tip. Exceptions are
 	 * swallowed.
 	 */
 	protected void loadSceneTips(String filename)
	{
		InputStream is=Manager.getResourceAsStream(filename);
		
		if (is!=null) 
		{
			dis=new DataInputStream(is);
			m_SceneTips.clear();
			
			try
			{
				int count=dis.readByte();
				for (int i=0;i<count;i++)
				{
					short sceneindex=dis.readShort();
					String dscript=dis.readUTF();
					m_SceneTips.put(new Integer(sceneindex), new SceneTips(sceneindex, dscript));
				}
				dis.close();
				is.close();
			}
			catch (Exception e){}
		}
	}
     
    /**
     * Returns null when the scene has no tip. Otherwise it returns one string per line, split at
     * each literal backslash followed by 'n'.
     */
    public String[] GetSceneTips(int SceneID)
    {
    	if(m_SceneTips.containsKey(new Integer(SceneID)))
    	{
    		int tmp=0,len=1,pos1=0,pos2=0,i=0;
    		StringBuffer m_CurrentStr=new StringBuffer(((SceneTips)m_SceneTips.get(new Integer(SceneID))).m_Tips);
    		// 按字面 "\n" 分行
    		for(;i<m_CurrentStr.length();i++)
    		{
    		    // The first pass counts the markers, so that lines = markers + 1.
    		    if(m_CurrentStr.charAt(i)=='\\'&&m_CurrentStr.charAt(i+1)=='n')
    		    len++;
    		}
    		
    		String []tmp2=new String[len];
    		if(len==1)
    		{
    			tmp2[0]=m_CurrentStr.toString();
    		}
    		else
    		{
    		    for(i=0;i<m_CurrentStr.length();i++)
    		    {
    			    if(m_CurrentStr.charAt(i)=='\\'&&m_CurrentStr.charAt(i+1)=='n')
			        {
    				    pos2=i;
    				
    				    tmp2[tmp++]=m_CurrentStr.toString().substring(pos1, pos2);
        				pos1=pos2;
        				// Deleting the marker keeps pos1 valid in the shortened buffer. i-- makes
        				// the loop test the character that moved into position i.
        				m_CurrentStr.delete(i, i+2);
    			        i--;
			      }
    			    else if(i==m_CurrentStr.length()-1)
    			    {
    				    tmp2[tmp]=m_CurrentStr.toString().substring(pos1, i+1);
        			}			
    		   }
    		}  		
	 		return tmp2;
    	}
  		return null;
	}
	
	/**
	 * Layout: a byte count, then per record a UTF marker ("skip" means no body), an unsigned-byte
	 * index, a UTF name, a UTF description and three length-prefixed short arrays. Exceptions are
	 * swallowed.
	 */
	protected void loadItem(String filename)
	{
		InputStream is=Manager.getResourceAsStream(filename);
		
		if (is!=null) {
			dis=new DataInputStream(is);
			m_ItemTable.clear();
			
			try
			{
				int count=dis.readByte();
				for (int i=0;i<count;i++)
				{
					if(!dis.readUTF().equals("skip"))
					{
						int index=dis.readUnsignedByte();//物品编号
						String name=dis.readUTF();//物品名字
						String dscript=dis.readUTF();//物品描述
						
						short length;
						short data1[]=null;
						short data2[]=null;
						short data3[]=null;
						
						length=dis.readShort();
						if(length!=0)
						{
							data1=new short[length];
							for(int j=0;j<length;j++)
								data1[j]=dis.readShort();
						}
						length=dis.readShort();
						if(length!=0)
						{
							data2=new short[length];
							for(int j=0;j<length;j++)
								data2[j]=dis.readShort();
						}
						length=dis.readShort();
						if(length!=0)
						{
							data3=new short[length];
							for(int j=0;j<length;j++)
								data3[j]=dis.readShort();
						}
						
						m_ItemTable.put(new Integer(index), new Item(name, dscript, index, data1, data2, data3));
					}
				}
				dis.close();
				is.close();
			}
			catch (Exception e){}
		}
	}
	
	/**
	 * dindex 1..3 selects an array, and any other value returns null. An unknown item index
	 * throws.
	 */
	public short[] GetItem(int pindex, int dindex)
	{
		short data[];
	    switch(dindex)
	    {
	    case 1:
	    	data=((Item)m_ItemTable.get(new Integer(pindex))).m_data1;break;
	    case 2:
	    	data=((Item)m_ItemTable.get(new Integer(pindex))).m_data2;break;
	    case 3:
	    	data=((Item)m_ItemTable.get(new Integer(pindex))).m_data3;break;
	    default :
            data=null;break;
	    }
	    
	    return data;
	}
	
	/**
	 * An unknown item index throws.
	 */
	public String GetItemName(int pindex)
	{
		return ((Item)m_ItemTable.get(new Integer(pindex))).m_Name;
	}
	public String GetItemDescript(int pindex)
	{
		return ((Item)m_ItemTable.get(new Integer(pindex))).m_Description;
	}

	/**
	 * Adds to or sets the count, and caps it at Define.ITEMMAXNUM. Example: count 2 with isadd and
	 * -2 reaches 0, the item is removed from the actor's GoodsBag, and the method returns true.
	 */
	public boolean SetItemCount(int pindex, int count, boolean isadd)
	{
		if(isadd)
		    ((Item)m_ItemTable.get(new Integer(pindex))).m_Count+=count;
		else
			((Item)m_ItemTable.get(new Integer(pindex))).m_Count=count;
		
		// Only the upper bound is clamped, so a negative result is kept.
		if(((Item)m_ItemTable.get(new Integer(pindex))).m_Count>Define.ITEMMAXNUM)
			((Item)m_ItemTable.get(new Integer(pindex))).m_Count=Define.ITEMMAXNUM;
		
		// At zero or below, the first GoodsBag entry equal to the item index is removed from the
		// sprite at element 0, and true reports it.
		if(GetItemCount(pindex)<=0){
			Vector sprvec = UI_Scene.m_SprVec;
			Sprite actor = (Sprite)sprvec.elementAt(0);
			for(int i=0;i<actor.GoodsBag.size();i++)
			{
				if(((Integer)actor.GoodsBag.elementAt(i)).intValue()==pindex)
				{
					actor.GoodsBag.removeElementAt(i);
					break;
				}
			}
			
			return true;
		}
		
		return false;
	}
	
	public int GetItemCount(int pindex)
	{
		return ((Item)m_ItemTable.get(new Integer(pindex))).m_Count;
	}
	/**
	 * Zeroes counts for keys 0..size-1 and needs an item under each of those keys.
	 */
	public static void ClearItmeNum(){

		for(int i=0;i<m_ItemTable.size();i++)
		{
			((Item)m_ItemTable.get(new Integer(i))).m_Count=0;
		}
	}
	protected void ReleaseItem()
	{
	    m_ItemTable.clear();
	}
	
	/**
	 * Nothing is set up here, because every table is static and is filled by the load methods.
	 */
	public ResManager()
	{
		
	}
	
	/**
	 * Writes the items (index, count and two m_data1 slots), the primary quests and then the
	 * secondary quests (index, state and one progress int per requirement row), the achievements
	 * (index, CanAccess, CanEquip) and then every m_Astate cell. Hashtable enumeration order is
	 * not fixed, but each record carries its index, so LoadRes does not depend on that order.
	 */
	public void SaveRes(final DataOutputStream stream)throws Exception
    {
        stream.writeInt(this.m_ItemTable.size());
        for (Enumeration e = this.m_ItemTable.elements(); e.hasMoreElements();) {
            final Item item = (Item) e.nextElement();
            stream.writeInt(item.m_Index);
            stream.writeInt(item.m_Count);
            // Needs m_data1 on every item, long enough for both slots.
            stream.writeShort(item.m_data1[Define.ITEM_CANBAYTIMES]);
            stream.writeShort(item.m_data1[Define.ITEM_COST]);
        }
        
        stream.writeInt(this.m_PrimaryQuest.size());
        for (Enumeration e = this.m_PrimaryQuest.elements(); e.hasMoreElements();) {
            final Quest quest = (Quest) e.nextElement();
            stream.writeInt(quest.m_Index);
            stream.writeByte(quest.state);
            // The number of progress ints is not written, so the reader takes it from the quest as
            // loaded from the quest file.
            for(int i=0;i<quest.m_QuestRequair.length;i++)
            	stream.writeInt(quest.m_QuestRequair[i][3]);
        }
        
        stream.writeInt(this.m_SecondaryQuest.size());
        for (Enumeration e = this.m_SecondaryQuest.elements(); e.hasMoreElements();) {
            final Quest quest = (Quest) e.nextElement();
            stream.writeInt(quest.m_Index);
            stream.writeByte(quest.state);
            for(int i=0;i<quest.m_QuestRequair.length;i++)
            	stream.writeInt(quest.m_QuestRequair[i][3]);
        }
        
        stream.writeInt(this.m_AchievementTable.size());
        for (Enumeration e = this.m_AchievementTable.elements(); e.hasMoreElements();) {
            final Achievement achievement = (Achievement) e.nextElement();
            stream.writeInt(achievement.m_Index);
            stream.writeBoolean(achievement.CanAccess);
            stream.writeBoolean(achievement.CanEquip);
        }
        // m_Astate must already be allocated, which LoadAchievement does.
        for(int i=0;i<Define.ACHIEVEMENTCONUT;i++)
		{
			for(int b=0;b<3;b++)
			{
				stream.writeInt(m_Astate[i][b]);
			}
		}
    }
	
	/**
	 * Reads exactly what SaveRes wrote and applies it to records already loaded from the
	 * resources. An index missing from a table throws.
	 */
	public void LoadRes(final DataInputStream stream)throws Exception
    {
        int count = stream.readInt();
        for (int i = 0; i < count; i++) {
            final int index = stream.readInt();
            // The stored count is written directly, without SetItemCount's cap or GoodsBag update.
            final int num = stream.readInt();
            ((Item)this.m_ItemTable.get(new Integer(index))).m_Count=num;
            ((Item)this.m_ItemTable.get(new Integer(index))).m_data1[Define.ITEM_CANBAYTIMES]=stream.readShort();
            ((Item)this.m_ItemTable.get(new Integer(index))).m_data1[Define.ITEM_COST] =stream.readShort();
        }
        count = stream.readInt();
        for (int i = 0; i < count; i++)
        {
        	final int index = stream.readInt();
        	final byte state = stream.readByte();
        	((Quest)this.m_PrimaryQuest.get(new Integer(index))).state=state;
        	// The requirement row count must equal the count used when saving; otherwise every
        	// later read is misaligned.
        	for(int j=0;j<((Quest)this.m_PrimaryQuest.get(new Integer(index))).m_QuestRequair.length;j++)
                ((Quest)this.m_PrimaryQuest.get(new Integer(index))).m_QuestRequair[j][3]=stream.readInt();
        }
        
        count = stream.readInt();
        for (int i = 0; i < count; i++)
        {
        	final int index = stream.readInt();
        	final byte state = stream.readByte();
        	((Quest)this.m_SecondaryQuest.get(new Integer(index))).state=state;
        	for(int j=0;j<((Quest)this.m_SecondaryQuest.get(new Integer(index))).m_QuestRequair.length;j++)
                ((Quest)this.m_SecondaryQuest.get(new Integer(index))).m_QuestRequair[j][3]=stream.readInt();
        }
        count = stream.readInt();
        for (int i = 0; i < count; i++)
        {
        	final int index = stream.readInt();
        	final boolean canaccess = stream.readBoolean();
        	final boolean canequip = stream.readBoolean();
        	((Achievement)this.m_AchievementTable.get(new Integer(index))).CanAccess=canaccess;
        	((Achievement)this.m_AchievementTable.get(new Integer(index))).CanEquip=canequip;
        }
        // The stored offsets overwrite the ones LoadAchievement computed.
        for(int i=0;i<Define.ACHIEVEMENTCONUT;i++)
		{
			for(int b=0;b<3;b++)
			{
				m_Astate[i][b]=stream.readInt();
			}
		}
    }
	
	/**
	 * Walks secondary keys 0..size-1. State 1 matches the start location and NPC, and states 2 and
	 * 3 match the end location and NPC. Returns the first matching state, or 0. Example: a state 3
	 * quest whose end NPC is 7 on map 4 makes (4,7) return 3.
	 */
	public int FindQueststate(int mapindex,int sprindex)
    {
		for(int i=0;i<this.m_SecondaryQuest.size();i++)
		{
           Quest tmp = (Quest)this.m_SecondaryQuest.get(new Integer(i));
           switch(tmp.state)
           {
           case 1:
        	   if(tmp.m_QuestStartLocial==mapindex&&tmp.m_QuestStartNpc==sprindex)
        		   return tmp.state;break;
           case 2:
           case 3:
        	   if(tmp.m_QuestEndLoical==mapindex&&tmp.m_QuestEndNpc==sprindex)
        		   return tmp.state;break;
           }
		}
		return 0;
    }	
	
	/**
	 * Resets for a new game: primary quests go to 0, secondary quests to 1, all progress to 0, and
	 * then all item counts are cleared. Keys 0..size-1 must exist in both quest tables.
	 */
	public static void initQues()
	{
		for(int i=0;i<m_PrimaryQuest.size();i++)
		{
	       ((Quest)m_PrimaryQuest.get(new Integer(i))).state=0;
	       for(int j=0;j<((Quest)m_PrimaryQuest.get(new Integer(i))).m_QuestRequair.length;j++)
                ((Quest)m_PrimaryQuest.get(new Integer(i))).m_QuestRequair[j][3]=0;
		}
        for(int i=0;i<m_SecondaryQuest.size();i++)
        {
           ((Quest)m_SecondaryQuest.get(new Integer(i))).state=1;
           for(int j=0;j<((Quest)m_SecondaryQuest.get(new Integer(i))).m_QuestRequair.length;j++)
                ((Quest)m_SecondaryQuest.get(new Integer(i))).m_QuestRequair[j][3]=0;
		}
        ClearItmeNum();
		
	}

	/**
	 * Built only by loadMagic. The four m_UseActorAni fields are parsed from the actor animation
	 * string, and the constructor does not assign m_magiclvcontrol.
	 */
	public class MagicData
	{
		public int     m_magicIndex       = 0;
		public String  m_magicname        = "";
	    public int     m_magicformula     = 0;
	    public int     m_magicanimate     = 0;
	    public int     m_magicdamage      = 0;
	    public int     m_magiccooldown    = 0;
	    public int     m_magicconsume     = 0;
	    public int     m_magicbet         = 0;
	    public int     m_magiclv          = 0;
	    public int     m_magiceffect      = 0;
	    public int     m_magiclvup        = 0;
	    public int     m_magictype        = 0;
	    public int     m_magiccurlv       = 0;
	    public int     m_Magicmaxlv       = 0;
	    public String  m_magiclvcontrol   = "";
	    public int     m_magiclvrequire   = 0;
	    public String  m_magicdescript    = "";
	    public int     m_MagicIcon        = 0;
	    public int     m_MagicCanUse      = 0;
	    public int     m_MagicAddHP       = 0;
	    public int     m_MagicAddMP       = 0;
	    public int     m_MagicAddAct      = 0;
	    public int     m_MagicAddDef      = 0;
	    public int     m_MagicAddHitting  = 0;
	    public int     m_MagicAddCrit     = 0;
	    public int     m_MagicAddHedge    = 0;
	    public byte    m_UseActorAniUp;
	    public byte    m_UseActorAniRight;
	    public byte    m_UseActorAniDown;
	    public byte    m_UseActorAniLeft;
	    
	    public MagicData(int index, String name, int form, int ani, int dmg, 
	    		         int cd, int consume, int bet, int lv, int effect, 
	    		         int nextlv, int type, int curlv, int maxlv, 
	    		         int require,String actorani,String scripte,
	    		         int icon,int canUse,int hp,int mp,int act,
	    		         int def,int hitting,int crit,int hedge)
	    {
	       m_magicIndex       = index;
	       m_magicname        = name;
	       m_magicformula     = form;
	       m_magicanimate     = ani;
	       m_magicdamage      = dmg;
	       m_magiccooldown    = cd;
	       m_magicconsume     = consume;
	       m_magicbet         = bet;
	       m_magiclv          = lv;
	       m_magiceffect      = effect;
	       m_magiclvup        = nextlv;
	       m_magictype        = type;
	       m_magiccurlv       = curlv;
	       m_Magicmaxlv       = maxlv;
	       m_magiclvrequire   = require;
	       m_magicdescript    = scripte;
	       m_MagicIcon        = icon;
	       m_MagicCanUse      = canUse;
	       m_MagicAddHP       = hp;
	       m_MagicAddMP       = mp;
	       m_MagicAddAct      = act;
	       m_MagicAddDef      = def;
	       m_MagicAddHitting  = hitting;
	       m_MagicAddCrit     = crit;
	       m_MagicAddHedge    = hedge;
	       
		   // actorani 以 ` 分隔四个方向的动作编号, 跳过首字符
		   int start=1,end=0;
		   String tmp=actorani;
		   end=tmp.indexOf("`", start);
		   m_UseActorAniUp=Byte.parseByte(tmp.substring(start, end));
		   start=end+1;
		   end  =tmp.indexOf("`", start);
		   m_UseActorAniRight=Byte.parseByte(tmp.substring(start, end));
		   start=end+1;
		   end  =tmp.indexOf("`", start);
		   m_UseActorAniDown=Byte.parseByte(tmp.substring(start, end));
		   start=end+1;
		   m_UseActorAniLeft=Byte.parseByte(tmp.substring(start, tmp.length()));
	    }
	    
	}

}
