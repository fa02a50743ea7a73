/*
 * Runs a paid SMS purchase screen. Setup reads settings from the application descriptor through
 * Tool and loads persisted per-item send counts. doBwPay prepares one item, then update() is
 * polled: once the loading text has been painted it builds the fee list (doPay, doFee), then the
 * prompt text, and when asked it sends the current message and waits for the outside result in
 * pknum. paint draws the prompt and soft-key labels, and keyPressed and pointerPressed move
 * between paging, sending and leaving. info[0] reports progress to the caller ("1" fees ready, "2"
 * paid, "3" left unpaid), while smsCount and Tool.MsgBoolean keep state across runs.
 */
package com.game.smsones;

import com.game.Engine.Displayable;
import com.game.Engine.Font;
import com.game.Engine.Graphics;
import com.game.Engine.Manager;
import com.game.Engine.Midlet;
import com.game.Engine.RecordStore;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class bwPaySMS {
	private static final int  FREE_WAP=0;
	private static final int  DOWNJOY_SMS=1;
	private static final int  BWPAY_SMS=2;
	/**
	 * Suffixes appended to the descriptor keys GameServiceName and paysms, indexed by
	 * sms_center_mode, so only modes 0 and 1 have entries.
	 */
	private static final char m_Param[]={'A','B'};
	
	protected String cpid;
	
	protected int smsIndex;
	protected int m_pric;
	
	private boolean isReadBottom;
	
	private FeeInfo m_fees[];
	
	private boolean m_gprspaint;
	private boolean init_sms;
	
	private int  smsPric;
	public static int  pknum;
	
	/**
	 * One byte per item index holding the next message position, stored as the single record of
	 * the "_paysmscount" record store; SaveMessage fills it with 1 when the store is empty.
	 */
	private byte[] smsCount;
	
	private String sms_center;
	
	private String sms_text;
	private String itemInfo;
	
	private int currendSmsIndex;
	
	private CStaticText m_text;
	private CStaticText m_GprsText;
	
	private boolean lockkey;
	private boolean m_sendsms;
	private boolean m_smswait;
	
	/**
	 * Array returned by update; only info[0] carries a result code, info[1] is just reset to null.
	 */
	protected String info[];
	
	private boolean payonce;
	
	private String smsContent,smsNumber;
	
	private  int sms_center_mode,	 sms_mode;
	private  String DownJoySMSText;
	private Hashtable table;
	
	private String otherSmsInfo;
	private String optherSmsTips;
	private boolean smsfull;
	private int paycount;
	
	private IISmsPaint	m_ismspaint;
	
	private boolean	swapKeyTips;
	
	private boolean m_smsFaile;
	
	private StringBuffer m_smsTips;
	private String saveUserTips;

	private int text_x,text_y,text_w,text_h;
	
	private int  LeftTextPos[]  =new int[4];
	private int  RightTextPos[] =new int[4];
	
	public static final int BKGROUND_COLOR_INDEX = 0;
	public static final int TIPS_COLOR_INDEX = 1;
	
	public static final int SOFTLEFT_COLOR_INDEX = 2;
	public static final int SOFTRIGHT_COLOR_INDEX = 3;
	private int ColorGroup[] = new int[4];
	
	private int K_KEYSOFT1;
	private int K_KEYSOFT2;
	
	private String[] gameInfo;
	private String spInfo;
	private int spchannel;
	private String KeFuTel;
	
	private final String gprs_text="加载中...";
	private final String reg_text="\n为了您能更好的体验到游戏的精彩,欢迎您发送免费短信,体验游戏极品道具和服务,本条免费";
	
	private boolean m_isFree;

	
	private int m_regSkipIndex;
	
	/**
	 * Both flags are set in update when the first fee entry is zero and make getSmsData and
	 * getUserTips add one to the shown counts.
	 */
	private boolean m_isSmsExactMode;
	private boolean m_isRegSms;
	
	private String DownjoyX[];
	
	/**
	 * Set as a side effect of getSmsData(9); from then on isTextBottom reports true, so the left
	 * key sends without paging first.
	 */
	private boolean m_ContrlSendKeyMode;
	
	private boolean m_NotSendChargeSMS;
	
	private String sms1[][];
	
	private static String m_Order[][];
	
	
	/**
	 * The local array is freshly zeroed, so the background colour stays 0 (black) unless
	 * setColorGroup changes it.
	 */
	public bwPaySMS(String _cpid,int sms_max_count,int screenwidth,int screenheight,Midlet midlet,Displayable _dis,int leftkey,int rightkey,Font _font,boolean _swapKeyTips){
		int ColorGroup[] = new int[4];
		ColorGroup[TIPS_COLOR_INDEX]=0xffffff;
		ColorGroup[SOFTLEFT_COLOR_INDEX]=0xffffff;
		ColorGroup[SOFTRIGHT_COLOR_INDEX]=0xffffff;
		this.ColorGroup = ColorGroup;
		
		bwPaySMSinit(_cpid, sms_max_count, screenwidth, screenheight, midlet, _dis, leftkey, rightkey, _font, _swapKeyTips);
	}
	
	/**
	 * Same setup, but paint hands all drawing to smspaint.
	 */
	public bwPaySMS(IISmsPaint smspaint,String _cpid,int sms_max_count,int screenwidth,int screenheight,Midlet midlet,Displayable _dis,int leftkey,int rightkey,Font _font,boolean _swapKeyTips){
		int ColorGroup[] = new int[4];
		ColorGroup[TIPS_COLOR_INDEX]=0xffffff;
		ColorGroup[SOFTLEFT_COLOR_INDEX]=0xffffff;
		ColorGroup[SOFTRIGHT_COLOR_INDEX]=0xffffff;
		this.ColorGroup = ColorGroup;
		
		m_ismspaint = smspaint;
		
		bwPaySMSinit(_cpid, sms_max_count, screenwidth, screenheight, midlet, _dis, leftkey, rightkey, _font, _swapKeyTips);
	}

	/**
	 * The text counts as read when control mode is on, when it was already read, or when no text
	 * exists yet.
	 */
	private boolean isTextBottom(){
        if(m_ContrlSendKeyMode||isReadBottom)
        	return true;
        
		return m_text == null ? true : m_text.isBottom();
	}

	public void bwPaySMSinit(String _cpid,int sms_max_count,int screenwidth,int screenheight,Midlet midlet,Displayable _dis,int leftkey,int rightkey,Font _font,boolean _swapKeyTips){
		// Any exception ends the rest of the setup silently. text_h depends on the height of
		// Tool.font, set from _font below.
		try {
			Object obj[]=null;
			
			cpid=_cpid;
			// Without an explicit id, the descriptor value bw_cpid is decoded by Tool.Decode,
			// which leaves its result in Tool.smsNumber; "00000" is used when the key is absent.
			if(cpid==null){
				cpid=Tool.getJadInfo("bw_cpid");
				if(cpid!=null){
					Tool.Decode(cpid);
					cpid=Tool.smsNumber;
				}else
					cpid="00000";
			}
			
			info = new String[2];
			Tool.SCREEN_WIDTH  = screenwidth;
			Tool.SCREEN_HEIGHT = screenheight;
			swapKeyTips 	   = _swapKeyTips;
			Tool._Midlet	=midlet;
			Tool.font	=_font;
			m_dis=_dis;
			K_KEYSOFT1		=leftkey;
			K_KEYSOFT2		=rightkey;
			Tool.PayLeft=Tool.getJadInfo("PayLeft");
			if(Tool.PayLeft==null)
				Tool.PayLeft="点播";
			Tool.PayRight=Tool.getJadInfo("PayRight");
			if(Tool.PayRight==null)
				Tool.PayRight="返回";
				
			Tool.MsgBoolean=null;
			// Sized to sms_max_count before SaveMessageBoolean(false) fills it.
			Tool.MsgBoolean=new byte[sms_max_count];
			
			Tool.SaveMessageBoolean(false);
			
			isReadBottom=false;
			
			KeFuTel=Tool.getJadInfo("KeFuTel");
			if(KeFuTel!=null){
				Tool.Decode(KeFuTel, 1);
				KeFuTel=Tool.smsContent;
			}
			
			lockkey=false;
			info[0]		 = null;
			info[1]		 = null;
			m_text 		 = null;
			m_gprspaint = false;
			init_sms 	 	 = false;
			text_x 		 = 2;
			text_y 		 = 2;
			text_w		 = Tool.SCREEN_WIDTH  - 10;
			// Leaves a band below the text for soft-key labels; for a 320-pixel screen and a
			// 16-pixel font, 320-4-16-5 = 295.
			text_h 		 = Tool.SCREEN_HEIGHT - 4 - Tool.font.getHeight()-5;
	        spchannel=-1;
			m_smsFaile = false;
			m_sendsms	 	 = false;
			m_ContrlSendKeyMode = false;
			gameInfo		 = new String[2];
			m_fees = null;
			currendSmsIndex = 0;
			m_regSkipIndex  = 0;
			m_isSmsExactMode= false;
			m_isRegSms      = false;
			
			sms_center_mode = 0;
			// Must be allocated before SaveMessage(false) reads or initializes it.
			smsCount		=new byte[sms_max_count];
			SaveMessage(false);

			String p= Tool.getJadInfo("smsPric");
			if(p!=null){
				Tool.Decode(p, 1);
				smsPric=Integer.parseInt(Tool.smsNumber);
			}else{
				// Default per-message price; init_sms_center may replace it from smsPric1.
				smsPric=200;	
			}
			
			// Only the presence of SMS-userTips matters: it switches getUserTips to the
			// fixed-format text built in m_smsTips.
			String tmp=Tool.getJadInfo("SMS-userTips");
            if(tmp!=null){
            	 m_smsTips=new StringBuffer();
            	 saveUserTips=tmp;
            }
				
			for(int i=0;i<m_Param.length;i++){
				gameInfo[i]=Tool.getJadInfo("GameServiceName"+m_Param[i]);
				if(gameInfo[i]==null){
					gameInfo[i]=Tool.getJadInfo("MIDlet-Name");
				}else{
					Tool.Decode(gameInfo[i], 1);
					gameInfo[i]=Tool.smsContent;
				}	
			}
			
            // sms_center_mode is 0 at this point, so the key read is SP-Vendor0; spchannel later
            // selects the prompt template.
            p= Tool.getJadInfo("SP-Vendor" + sms_center_mode); 
			if(p!=null){
				Tool.Decode(p, 1);
		        spchannel=Integer.parseInt(Tool.smsNumber);
		        spInfo=Tool.smsContent;
			}else{
				spchannel=-1;
				spInfo="示例厂商";
			}
			
			
	        KeFuTel=Tool.getJadInfo("KeFuTel");
	        if(KeFuTel!=null){
	        	Tool.Decode(KeFuTel, 1);
	        	KeFuTel=Tool.smsContent;
	        }
	        
	        tmp=Tool.getJadInfo("OrderList");
	        // Groups are separated by '|' and entries by ','; the appended '|' ends the last
	        // group.
	        obj = Tool.splitCommandString(tmp+"|",'|',',');
			if(obj!=null){
				m_Order=new String[obj.length][];
				for(int i=0;i<obj.length;i++){
					m_Order[i]=(String[])obj[i];
				}
			}
			
		}catch (Exception ex){
		}
	}
	
	public void setColorGroup(int color[]){
		// Copies only as many colours as both arrays hold.
		for(int i=0;i<ColorGroup.length&&i<color.length;i++){
			ColorGroup[i]=color[i];
		}
	}
	
	public void doBwPay(int pric,int _smsIndex, String _itemInfo,boolean once,boolean _smsfull){
		try {
			// With no price or item text, both come from SMS-Billing-Code<index>: the text from
			// smsContent, the price from smsNumber.
			if (pric==0 || _itemInfo==null){
				_itemInfo = Tool.getJadInfo("SMS-Billing-Code" + _smsIndex);
				if (_itemInfo!=null){
					Tool.Decode(_itemInfo);
					_itemInfo = Tool.smsContent;
					pric=Integer.parseInt(Tool.smsNumber);
				}	
			}
			// Price kept in hundredths: pric 2 gives m_pric 200, shown again as 2 by dividing by
			// 100.
			m_pric=pric*100;
			smsIndex	 = _smsIndex;
			itemInfo 	 = _itemInfo; 
			info[0] = null;
			info[1] = null; 
			
			m_isFree = false;
			isReadBottom=false;
			String tmpStr =Tool.getJadInfo("smsext"+_smsIndex);
			if(tmpStr !=null){
				// an "smsext" entry matching the built-in code marks the item as free
				Tool.Decode("9i3qFbeTAAs7zidbjCya2IIn7I1RZDigmyiWM2==");
				// Hash codes of the two decoded parts are compared against the item's decoded
				// smsext parts.
				final int s1=Tool.smsContent.hashCode();
				final int s2=Tool.smsNumber.hashCode();
				
				Tool.Decode(tmpStr);
				if(s1==Tool.smsContent.hashCode()||s1==Tool.smsNumber.hashCode()||s2==Tool.smsContent.hashCode())
					m_isFree=true;
			}
			
			m_GprsText = null;
			m_text 	   = null;
			m_GprsText = new CStaticText();
			m_GprsText.setScrollableText(gprs_text, 2, 2,(Tool.SCREEN_WIDTH - 4), (Tool.SCREEN_HEIGHT - 4), 1, 0xffffff,9, true);
			m_gprspaint  = false;
			// init_sms makes update call doPay once, after paint has shown the loading text.
			init_sms    = true;	
			m_sendsms   = false;
			currendSmsIndex = 0;
			m_regSkipIndex  = 0;
			m_isSmsExactMode = false;
			m_isRegSms       = false;
			m_smsFaile = false;
			payonce=once;
			smsfull=_smsfull;
			paycount =0;
			// Resumes the item from its persisted count, so a partly sent purchase continues where
			// it stopped.
			rebuildIndex();
		} catch (Exception ex){
		}	
	}
	
	void rebuildIndex(){
		try {
			// An index outside smsCount throws here and leaves currendSmsIndex at 0.
			currendSmsIndex=smsCount[smsIndex];
		} catch (Exception e) {
		}
	}
	
	public void paint(Graphics g)
	{
		try {
			// Free items draw nothing; update reports them as paid.
			if(m_isFree)
				return ;
			
			g.setFont(Tool.font);
			if(m_ismspaint!=null){
				// update waits for m_gprspaint, so a custom painter must mark the loading frame as
				// shown.
				m_gprspaint=true;
				m_ismspaint.ISmsPaint(g);
			}else {
				g.setClip(0, 0, Tool.SCREEN_WIDTH, Tool.SCREEN_HEIGHT);
				g.setColor(ColorGroup[BKGROUND_COLOR_INDEX]);
				g.fillRect(0,0,Tool.SCREEN_WIDTH, Tool.SCREEN_HEIGHT);
				g.setColor(ColorGroup[TIPS_COLOR_INDEX]);
				
				g.drawRoundRect(0,0,Tool.SCREEN_WIDTH,Tool.SCREEN_HEIGHT,5,5);
				
				// The loading text is drawn only until the prompt text exists.
				if(m_GprsText != null && m_text == null){
					g.setColor(ColorGroup[TIPS_COLOR_INDEX]);
					m_GprsText.draw(g);
					m_gprspaint = true;
				}
				if(m_text != null){
					g.setColor(ColorGroup[TIPS_COLOR_INDEX]);
					m_text.draw(g);		
					// Separator between the text area and the soft-key labels drawn below it.
					g.drawLine(0,text_y+text_h,Tool.SCREEN_WIDTH,text_y+text_h);
					if(m_NotSendChargeSMS)
						g.drawString("返回",Tool.SCREEN_WIDTH - Tool.font.stringWidth("返回") -2,text_y+text_h+2,18);
					else{
						// Unswapped layout: the left key pages ("翻页") until the text is read, then
						// shows PayLeft; after a failed send the pair becomes yes/no.
						if(!swapKeyTips){
							g.setColor(ColorGroup[SOFTRIGHT_COLOR_INDEX]);
							if(m_smsFaile){
								g.drawString("是",2,text_y+text_h+3,18);
								g.drawString("否",Tool.SCREEN_WIDTH - Tool.font.stringWidth("否") -2,text_y+text_h+2,18);
							}else
								g.drawString(Tool.PayRight,Tool.SCREEN_WIDTH - Tool.font.stringWidth(Tool.PayRight) -2,text_y+text_h+2,18);	
							if(!m_smsFaile){
								g.drawString(isReadBottom?Tool.PayLeft:"翻页",2,text_y+text_h+3,18);
							}
						}else{
						 	// Mirrored layout when soft-key tips are swapped.
						 	g.setColor(ColorGroup[SOFTRIGHT_COLOR_INDEX]);
						 	if(m_smsFaile){
								g.drawString("否",2,text_y+text_h+3,18);
								g.drawString("是",Tool.SCREEN_WIDTH - Tool.font.stringWidth("是") -2,text_y+text_h+2,18);
						 	}else
						 		g.drawString(Tool.PayRight,2,text_y+text_h+3,18);
						 	if(!m_smsFaile){
								g.drawString(isReadBottom?Tool.PayLeft:"翻页",Tool.SCREEN_WIDTH - Tool.font.stringWidth(Tool.PayLeft) -2,text_y+text_h+2,18);
							}
						}
					}
				}
			}
		} catch (Exception ex){
		}
	}
	
	/**
	 * Taps are turned into soft-key presses. No tap is handled before the fee list exists.
	 */
	public void pointerPressed(int x,int y,boolean change)
	{
		if(lockkey)
			return;
		
		if(m_fees==null)
			return ;
		
		if(m_text != null){
			m_text.pointerPressed(x,y);
			if(!isReadBottom)
				isReadBottom = isTextBottom();
		}
		
		// Hit boxes run from text_y-10 to the screen bottom; with a 240-pixel screen and a
		// 24-pixel label the right box spans x 206 to 240.
		LeftTextPos[0]=0;LeftTextPos[1]=text_y-10;
		LeftTextPos[2]=Tool.font.stringWidth(Tool.PayLeft)+10;LeftTextPos[3]=Tool.SCREEN_HEIGHT;
		RightTextPos[0]=Tool.SCREEN_WIDTH-Tool.font.stringWidth(Tool.PayRight)-10;RightTextPos[1]=LeftTextPos[1];
		RightTextPos[2]=Tool.SCREEN_WIDTH;RightTextPos[3]=Tool.SCREEN_HEIGHT;
		
		// Swapping the boxes keeps taps in line with swapped labels.
		if(change)
		{
			for(int i=0;i<4;i++)
			{
				int temp=LeftTextPos[i];
				LeftTextPos[i]=RightTextPos[i];
				RightTextPos[i]=temp;
			}
		}
		if((x>=LeftTextPos[0] && x<=LeftTextPos[2])&&(y>=LeftTextPos[1]&&y<=LeftTextPos[3]))
		{
			keyPressed(K_KEYSOFT1);
		}else if((x>=RightTextPos[0] && x<=RightTextPos[2])&&(y>=RightTextPos[1]&&y<=RightTextPos[3])){
			keyPressed(K_KEYSOFT2);
		}
	}

	/**
	 * Ignored while a send is in progress (lockkey).
	 */
	public void keyPressed(int actionkey){
		if(lockkey)
			return;
		
		try {
			// In this mode only the right key acts, reporting "3".
			if(m_NotSendChargeSMS){
				if(actionkey == K_KEYSOFT2)
					info[0] = "3";
				
				return ;
			}

			if(m_fees==null)
				return ;
			
			if(actionkey == K_KEYSOFT1){
				// The left key first pages through the text; once it has been read, the next press
				// shows the sending notice and sets m_sendsms for update to pick up.
				if(!isReadBottom)
				{
					if(m_text != null)
					{
						m_text.nextPage();
						if(!isReadBottom){
							isReadBottom = isTextBottom();
						}
					}
				}else{
					m_text.setScrollableText("短信发送中，请稍等...", text_x, text_y, text_w, text_h, 1, 0xffffff, 9, true);
					m_sendsms=true;
					m_smsFaile = false;
					// Keys stay locked until SendOver reports a result.
					lockkey=true;
				}
			}else if(actionkey == K_KEYSOFT2){
				if(payonce){
					// With the usual two fee entries and a skip of 1, payonce reports success only
					// when currendSmsIndex is above 1.
					if((currendSmsIndex>(m_fees.length-m_regSkipIndex))){
						info[0]= "2";
						smsCount[smsIndex]=1;
						Tool.MsgBoolean[smsIndex]=1;
					}else{
						info[0]= "3";
						Tool.MsgBoolean[smsIndex]=0;
					}
				}else{
					// Otherwise success needs at least one message past the skip: currendSmsIndex
					// of 2 with skip 1 gives 1.
					if((currendSmsIndex-m_regSkipIndex)>=(1)){
						info[0]= "2";
						Tool.MsgBoolean[smsIndex]=1;
					}else{
						info[0]= "3";
						Tool.MsgBoolean[smsIndex]=0;
					}
				}
				
				// Both the counts and the sent flags are written back before the stored item data
				// is deleted on success.
				SaveMessage(true);
				Tool.SaveMessageBoolean(true);
				if(info[0]=="3"&&smsCount[smsIndex]!=1){}
				else if(info[0]=="2"){
					Tool.DelSmsInfo(smsIndex);
				}
			} else {
				switch (actionkey) {
					// Other key codes 19, 20 and 23 go to the text view for scrolling.
					case 19:
					case 20:
					case 23:
						if(m_text != null){
							m_text.keyPressed(actionkey);
							if(!isReadBottom)
								isReadBottom = isTextBottom();
						}
						break;
					default:
						break;
				}
			}
		} catch (Exception ex){
		}
	}
	
	public boolean isSend(int index)
	{
		return Tool.MsgBoolean[index] == 1;
	}
	
	/**
	 * Returns one display field chosen by index, as text; in exact mode the counts are adjusted by
	 * the fixCount values set here.
	 */
	public String getSmsData(int index){
		String value="";
		int fixCount = 0;
		int fixCount1= 0;
		int fixCount2= 0;
		if(m_isSmsExactMode){
			if(m_isRegSms){
				fixCount   = 1;
				fixCount2  = 1;
			}else{
				fixCount   = 1;
				fixCount1  = 1;
				fixCount2  = 0;
			}
		}
		
		switch (index) {
			// Total messages: two entries, skip 1 and registration mode give 2-1+1 = 2.
			case 0:value=""+(m_fees.length-m_regSkipIndex+fixCount);break;
			case 1:{
				if(m_isRegSms){
					value=""+m_fees[0].getFee()/100;
				}else{
					value=""+m_fees[currendSmsIndex].getFee()/100;
				}
			}break;
			case 2:value=""+m_pric/100;break;
			case 3:value=""+(currendSmsIndex-m_regSkipIndex+fixCount1);break;
			case 4:value=""+(m_fees.length-currendSmsIndex+fixCount2);break;
			case 5:value=itemInfo;break;
			case 6:value=DownJoySMSText;break;
			case 7:value=gameInfo[sms_center_mode];break;
			case 8:{
				if(m_isRegSms)
					value="(本条免费)";
				else
					value="";
			}break;
			case 9:{
				value="";
				// Requesting field 9 also switches on control mode.
				m_ContrlSendKeyMode=true;
			}break;
		}
		
		return value;
	}
	
	/**
	 * Builds the prompt text for the current item; may return null.
	 */
	public String getUserTips()
	{
		String text = null;
		int fixCount = 0;
		int fixCount1= 0;
		int fixCount2= 0;
	
		if(smsfull){
			String smsfull=Tool.getJadInfo("SMS-Full");
			if(smsfull==null)
				smsfull="（已达到短信上限，您可以免费使用。）";
			
			// Once the SMS limit is reached the prompt says so and no message is sent.
			text = "\n"+itemInfo+"\n"+smsfull;
		}else{
			int i=currendSmsIndex-1;
			if(saveUserTips!=null){
				String tips[]=new String[]{"&1&","&2&","&3&","&4&","&5&","&6&","&7&","&8&","&9&","&a&"};
				
				m_smsTips.delete(0,m_smsTips.length());
				// Fields 5, 0 and 8 give item text, message count and the free-message mark;
				// m_pric 200 is shown as 2.
				m_smsTips.append(getSmsData(5));
				m_smsTips.append("\n\n需发送");
				m_smsTips.append(getSmsData(0));
				m_smsTips.append("条短信");
				m_smsTips.append(getSmsData(8));
				m_smsTips.append(",共");
				m_smsTips.append(m_pric/100);
				m_smsTips.append("元(不含通信费)。");
				m_smsTips.append("\n\n是否确认购买？");
				text=m_smsTips.toString();
			}else{
				if(m_isSmsExactMode){
					if(m_isRegSms){
						fixCount   = 1;
						fixCount2  = 1;
					}else{
						fixCount   = 1;
						fixCount1  = 1;
						fixCount2  = 0;
					}
				}
				
				if(m_isRegSms){
					 text = "\n"+getSmsData(5)+"\n需发送"+getSmsData(0)+"条短信"+getSmsData(8)+",共"+m_pric/100+"元(不含通信费)。";
				}else{
					// Template by spchannel: 0 gives the full fee notice, -2 only the item text;
					// any other value leaves text null, which the registration branch in update
					// replaces with reg_text.
					switch (spchannel) {
					case 0:{
						text = "\n 短信点播信息搜索业务看使用技巧，获送"+itemInfo
							+ ",信息费"+m_fees[currendSmsIndex].getFee()/100+"元/条，共"
							+(m_fees.length-m_regSkipIndex+fixCount)+"条，合计"+m_pric/100
							+"元，不含通信费。点击“确认”开始享受服务，返回则不扣费。客服电话："+KeFuTel+"\n"
							+"您已经发送"+(currendSmsIndex-m_regSkipIndex+fixCount1)+"条短信，还需发送"+(m_fees.length-currendSmsIndex+fixCount2)+"条短信。";
					}break;
					case -2:{
						text = "\n"+itemInfo;
					}break;
					default:break;
					}
				}
			}
		}
		
		return text;
	}
	
	/**
	 * Polled repeatedly; checks run in order: pending send result, free item, first fee setup,
	 * prompt building, then a requested send.
	 */
	public String[] update(){
		try {
			// pknum is set from outside once the send result is known: 2 means success
			if (m_smswait) {
				if (pknum > 0) {
					if (pknum == 2) {
						SendOver(true);
					} else {
						SendOver(false);
					}
					// Cleared so each result is handled only once.
					m_smswait = false;
				}
				return info;
			}

			if(m_isFree){
				info[0]= "2";
				return info;
			}
			
			// doPay runs once, only after a frame with the loading text has been drawn.
			if(init_sms && m_gprspaint)
			{
				init_sms = false;
				m_smswait=false;
				m_NotSendChargeSMS=false;
				doPay(cpid,m_pric);
				return info;
			}

			if(m_fees==null)
				return info;
			// A zero fee on the first entry selects the free-first-message mode with skip 1 and
			// exact counting.
			if(m_fees[0].getFee() == 0 ){	
				m_regSkipIndex = 1;
				m_isRegSms     = true;
				m_isSmsExactMode = true;
				if(m_text == null)
				{
					m_text = new CStaticText(8);
					String ss=getUserTips();
					m_text.setScrollableText(ss==null?reg_text:ss, (text_x+25), (text_y+25),(text_w-25), (text_h-25), 1, 0xffffff, 2, true);
					isReadBottom = isTextBottom();
				}
			} else if (m_text == null && currendSmsIndex < m_fees.length)
			{
				m_regSkipIndex = 1;
				m_isSmsExactMode = false;
				m_text = new CStaticText();
				sms_text=getUserTips();
				m_text.setScrollableText(sms_text, (text_x+25), (text_y+25),(text_w-25), (text_h-25), 1, 0xffffff, 2, true);
				
				isReadBottom = isTextBottom();
			}
			if(m_sendsms)
			{
				m_sendsms = false;
				lockkey = true;
				// In free-first mode with setup done the free entry 0 is sent; otherwise the
				// position comes from the persisted count.
				if(m_fees[0].getFee() == 0 && !init_sms){
					currendSmsIndex = 0;
				} else {
					rebuildIndex();
				}
				if(!smsfull){
					try {
						// Example: m_pric 400 gives 2.
						MyHandler.num=m_pric/200;
						Tool.sendSMS(m_fees[currendSmsIndex].getText(), m_fees[currendSmsIndex].getOa(), true);
						m_smswait = true;
						// pknum is reset so only a result set after this send ends the wait.
						pknum=0;
					}catch(Exception e){
						SendOver(false);
					}
				}else{
					// With the limit reached no message is sent and the purchase counts as done.
					SendOver(true);
				}
			}
		} catch (Exception ex){
			// A failure unlocks the keys so the user can leave.
			lockkey=false;
		}
		return info;
	}
	
	/**
	 * On success, paid mode advances and persists the position; once it reaches the entry count,
	 * the purchase is recorded as done and the count resets to 1. Example: two entries, position 1
	 * becomes 2, which equals the length and ends the purchase.
	 */
	private void SendOver(boolean sucess){
		if(sucess){
			if(m_fees[0].getFee() == 0){
				init_sms = true;
				m_sendsms = false;
				currendSmsIndex = 1;
				rebuildIndex();
			}else{
				currendSmsIndex++;
				smsCount[smsIndex]=(byte)currendSmsIndex;
			}
			if(currendSmsIndex >= m_fees.length){
				m_sendsms = false;
				info[0]= "2";
				smsCount[smsIndex]=1;
				SaveMessage(true);
				Tool.MsgBoolean[smsIndex]=1;
				Tool.SaveMessageBoolean(true);
				Tool.DelSmsInfo(smsIndex);
			}
			// Dropping the text makes update build a fresh prompt for the next message.
			m_text=null;
			lockkey=false;
		}else{
			// On failure a retry prompt replaces the text and m_smsFaile switches the labels to
			// yes/no; the left key sends again because the text was already read.
			m_text=null;
			m_text=new CStaticText();
			String ss="发送失败\n是否继续发送？\n\n温馨提示:请检查手机通信状态后\n再继续您的游戏之旅!";
			m_text.setScrollableText(ss, text_x, text_y+30, text_w, text_h, 1, 0xffffff, 9, true);
			m_smsFaile=true;
			lockkey=false;
		}
	}
	
	/**
	 * Builds two fee entries: entry 0 with fee 1 and no text, and entry 1 with the decoded
	 * paysms<A|B><index> text and number. Since counts start at 1, entry 1 is the message sent.
	 */
	void doPay(String ID,int fee){
		try {
			
				int p=(fee/smsPric)+1;
				FeeInfo []pk;
				pk = new FeeInfo[2];
				pk[0] = new FeeInfo();
				pk[0].fee = 1;
				pk[0].text = "";
				pk[0].text0a = "";
				pk[0].ServerName = gameInfo[sms_center_mode];
				
				Tool.Decode(Tool.getJadInfo("paysms"+m_Param[sms_center_mode]+smsIndex),1);
				
				// GenerateQQSMS sets smsPric to m_pric, so the paid entry's fee equals m_pric,
				// e.g. 200.
				GenerateQQSMS(Tool.smsNumber);
				
				for (int i = 1; i < 2; i ++) {
					pk[i] = new FeeInfo();
					pk[i].fee = smsPric;
					pk[i].text = Tool.smsContent;
					pk[i].text0a =Tool.smsNumber;
					pk[i].ServerName = gameInfo[sms_center_mode];
				}
				
				paycount++;
				doFee(pk);		
		} catch (Exception ex){
		}
	}
	
	/**
	 * Sets the fee list, drops the loading text and reports "1".
	 */
	public void doFee(FeeInfo[] fees) {
		m_fees = fees;
		m_GprsText = null;
		info[0]= "1";
	}
	
	/**
	 * Splits a ';'-separated list of '|'-separated entries, optionally after decode; a null or
	 * empty key gives null.
	 */
	private String[][] getValue(String key, boolean decode) {
		String[][] str = null;
		if (key != null && key.length() > 0) {
			String s;
			if (decode)
				s = decode(key);
			else
				s = key;
			Object[] obj = Tool.splitCommandString(s + ";", ';', '|');
			if (obj != null) {
				str = new String[obj.length][];
				for (int j = 0; j < obj.length; j++) {
					str[j] = (String[]) obj[j];
				}
			}
		}
		
		return str;
	}

	/**
	 * Looks the key up in table; null when the table, the key or the entry is missing.
	 */
	private String getCfg(String key) {
		String value = null;
		if (table != null && key != null) {
			if (table.containsKey(key)) {
				value = table.get(key).toString();
			}
		}
		return value;
	}

	// drops the last character and shifts digits and upper-case letters
	private String decode(String str) {
		str = str.substring(0, str.length() - 1);
		byte[] bytes = str.getBytes();
		byte[] nbytes = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			byte b = bytes[i];
			// Digits 0-2 move up 7 and 3-9 down 3, so '1' becomes '8' and '5' becomes '2'; letters
			// A-C move up 23 and D-Z down 3, so 'B' becomes 'Y'; other bytes are kept. The input
			// needs at least one character.
			if (b >= '0' && b <= '9') {
				b += (b <= '2' ? 7 : -3);
			} else if (b >= 'A' && b <= 'Z') {
				b += (b <= 'C' ? 23 : -3);
			}
			nbytes[i] = b;
		}
		return new String(nbytes);
	}

	/**
	 * Chooses sms_center_mode from the SMS centre number, and only while otherSmsInfo is null.
	 */
	void init_sms_center(){
		
		try {
			String ss=null;
			String s[] = new String[2];
			if (otherSmsInfo == null){
				Object obj[]=null;
				sms_center = System.getProperty("wireless.messaging.sms.smsc");
				if (sms_center != null) {
					int find = sms_center.indexOf("+86");
					if (find != -1) {
						// Any "+86" found drops the first three characters; "+086" drops four.
						sms_center = sms_center.substring(3, sms_center.length());
					} else {
						find = sms_center.indexOf("+086");
						if (find != -1) {
							sms_center = sms_center.substring(4, sms_center.length());
						}
					}
					
					InputStream bin;
					try {
						// /sdm.bin holds two UTF strings, one per mode; if it cannot be read the
						// mode is left unchanged.
						bin = Manager.getResourceAsStream("/sdm.bin");
						DataInputStream din = new DataInputStream(bin);
						s[0] = din.readUTF();
						s[1] = din.readUTF();
						din.close();
					} catch (Exception e) {
						return ;
					}

					boolean isFind=false;
					for(int i = 0;i < s.length;i++) {
						ss=s[i];
						obj=Tool.splitCommandString(ss, ';', '|');
						if(obj!=null){
							sms1 = new String[obj.length][];
							for(int j=0;j<obj.length;j++){
								sms1[j]=(String[])obj[j];
							}

							// The first group of each string lists prefixes; the first string with
							// a prefix matching the start of the centre number sets the mode.
							for (int j = 0; j < sms1[0].length; j++) {
								if (sms_center.indexOf(sms1[0][j]) == 0) {
									sms_center_mode = i;
									isFind=true;
									break;
								}
							}
						}
						
						if(isFind)
							break;
					}
					
					// A mode other than 0 takes its price from smsPric1, defaulting to 200.
					if(sms_center_mode!=0){
						String p= Tool.getJadInfo("smsPric1");
						if(p!=null){
							Tool.Decode(p, 1);
							smsPric=Integer.parseInt(Tool.smsNumber);
						}else{
							smsPric=200;	
						}
					}
				}	
		}
		} catch (Exception ex){
		}
	}

	/**
	 * Reads a resource byte by byte, drops CR and LF, and decodes the rest as UTF-8; returns null
	 * when the resource is missing or reading fails.
	 */
	private static String script_File_Read(String fileName) {
		String str = null;
        InputStream is = null;
        try{
            is = Manager.getResourceAsStream(fileName);
        }catch (Exception e){
        }

        if (is != null)
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                while(true) {
                    int c = is.read();
                    if (c == -1) {
                        break;
                    }
                    if (c != '\r' && c != '\n') {
                        baos.write(c);
                    }
                }
                byte[] data = baos.toByteArray();
                str = new String(data,"UTF-8");
                is.close();
                baos.close();
            }
            catch (Exception ex){
            }
        }
        return str;
	}
	
	/**
	 * With save set, or an empty store, it deletes and recreates the store with smsCount as its
	 * only record, filling it with 1s first when the store was empty; otherwise it loads record 1
	 * into smsCount.
	 */
	private void SaveMessage(boolean save) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("_paysmscount", true);
			int size = rs.getNumRecords();
			if (save || size == 0) {
				try {
					rs.closeRecordStore();
					RecordStore.deleteRecordStore("_paysmscount");
				} catch (Exception _e) {
				}

				rs = RecordStore.openRecordStore("_paysmscount", true);
				if(size==0){
					for(int i=0;i<smsCount.length;i++){
						smsCount[i]=1;
					}
				}
				
				rs.addRecord(smsCount, 0, smsCount.length);
				rs.closeRecordStore();
			} else {
				rs.getRecord(1, smsCount, 0);
				rs.closeRecordStore();
			}
		}catch (Exception e) {
		}
	}
	
	/**
	 * Sets smsPric to m_pric for doPay; smsNumber and smsContent get the null elements of a new
	 * array.
	 */
	void GenerateQQSMS(String Content)
   {
	   smsPric=m_pric;
	   String []tmp =new String[2];
	   
	   smsNumber=tmp[1];
	   smsContent=tmp[0];
   }
	
	/**
	 * Returns the 1-based number of the OrderList group containing the index, skipping empty
	 * entries: with "1,2|3", index 3 gives 2. If no group matches, it returns the group count plus
	 * 1.
	 */
	private int getOrder(int _smsIndex){
		int i=0,j=0,k=0;
		for(i=0;i<m_Order.length;i++){
			for(j=0;j<m_Order[i].length;j++){
				if(j<m_Order[i].length&&m_Order[i][j].length()>0){
					k=Integer.parseInt(m_Order[i][j]);
					if(k==_smsIndex)
						break;
				}
			}
			
			if(k==_smsIndex)
				break;
		}
		
		return i+1;
	}
	
	/**
	 * Holds the Displayable passed to bwPaySMSinit.
	 */
	private static Displayable m_dis;
}
