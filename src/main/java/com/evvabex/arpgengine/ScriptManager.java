/*
 * Runs the game's event scripts. Each command is a String array whose first element is a backtick
 * followed by an opcode number. Commands wait in a CMyQueue and run in batches, one batch per
 * RunCommand call. RunCommand first honours any waiting state: a delay countdown, a camera scroll
 * or text box counted in m_CommandHangOnCount, or an alpha fade. Only then does it pull commands:
 * IsWhile, IsSkipIf and IsSwitch handle control flow, and CallOperater dispatches the rest.
 * Expressions are split into space-separated tokens, lookups into m_Mem, event flags, tag bits,
 * messages and item counts are replaced by numbers, and ToolsManager evaluates what remains; event
 * flags, m_Mem and tags are saved and restored in one fixed order.
 */
package com.evvabex.arpgengine;

import com.game.Engine.Font;
import com.evvabex.Custom.Sprite;
import com.evvabex.Custom.UI_Scene;
import com.evvabex.Extend.Define;
import com.evvabex.Extend.Script;
import com.evvabex.Other.Instance;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Array;
import java.util.Random;
import java.util.Vector;

/**
 * One instance owns a command queue plus the loop, switch and wait state around it; commands its
 * own CallOperater rejects are passed to the manager set with Set_SM_Instance.
 */
public class ScriptManager
{
	/**
	 * Read from Instance.Smanger at construction and used only by the item lookup in
	 * ReplaceExpression; every other system call goes through m_global, which only the SysManager
	 * constructor sets.
	 */
	public SysManager g_Global = Instance.Smanger;
	private boolean m_isText;
	private ToolsManager m_tools = new ToolsManager();
	/**
	 * Temporary handle shared by InitEventState and PublicEvent.TriggerEvent, opened, read and
	 * closed within one call.
	 */
	private ToolsManager.CMyFile m_File = null;
	/**
	 * Opcodes: getIndex turns "`19" into 19, which is say.
	 */
	public static final short	halt		= 0;
	public static final short	trigger		= 1;
	public static final short	mem			= 2;
	public static final short	event		= 3;
	public static final short	rand		= 4;
	
	public static final short	CASE		= 5;
	public static final short	DEFAULT		= 6;
	public static final short	endswitch	= 7;
	
	public static final short	BREAK		= 8;
	public static final short	CONTINUE	= 9;
	public static final short	WHILE		= 10;
	public static final short	endwhile	= 11;
	
	public static final short	IF			= 12;
	public static final short	endif		= 13;
	public static final short	SWITCH		= 14;
	public static final short	var			= 15;
	
	public static final short	money		= 16;
	public static final short	pcenter		= 17;
	public static final short	delay		= 18;
	public static final short	say			= 19;
	
	public static final short	info		= 20;
	public static final short	ftext		= 21;
	public static final short	salpha		= 22;
	public static final short	usekey		= 23;
	
	public static final short	result		= 24;
	public static final short	rolltext	= 25;
	public static final short	list		= 26;
	public static final short	tag			= 27;
	
	public static final short	loopscript	= 28;
	public static final short	playsound	= 29;
	public static final short	sendmsg		= 30;
	public static final short	msg			= 31;
	
	public static final short	item		= 32;
	public static final short	level		= 33;
	public static final short	zero		= 34;
	
	/**
	 * Memory cells read as `2 [ n ] in expressions and written by var. Static, so all instances
	 * share it, and the SysManager constructor replaces it with 100 zeroed cells.
	 */
	public static int[] m_Mem;
	protected Random m_Random;
	protected int m_StartAlphaLv = 0;
	protected int m_EndAlphaLv = 0;
	/**
	 * One flag per bit, high bit first; 100 bytes give 800 flags until a var resize or a load
	 * replaces the array.
	 */
	private byte[] m_Tag = new byte[100];
	/**
	 * Depth of running WHILE loops. While nonzero, commands stay in the queue and are read at the
	 * seek so a body can be replayed; at zero they are popped from the front.
	 */
	private byte m_WhileLevel;
	/**
	 * Parallel stacks with one entry per open SWITCH, top at the end: the switch value, and 0 or 1
	 * for whether a label at that level has matched. m_switchLevel is their depth.
	 */
	private Vector m_switchValue = new Vector(5);
	private Vector m_switchSucceed = new Vector();
	private byte m_switchLevel;
	/**
	 * Set to 1 by a loop BREAK; the next WHILE test then treats its condition as false and clears
	 * it.
	 */
	private byte m_IsBreak;
	/**
	 * Remaining scroll distance per axis for a pcenter wait, reduced by Pcenter each call.
	 */
	private int m_PcenterX;
	private int m_PcenterY;
	private int m_PcenterStep;
	protected boolean m_isLoopScript;
	protected int m_LoopScriptIndex;
	protected int m_LoopScriptCount;
	protected int m_Delay;
	protected byte m_CurrentState;
	protected CMyQueue m_CommandQueue;
	private Vector m_PrivateEventVec = new Vector();
	private Vector m_PublicEventVec = new Vector();
	/**
	 * Number of open waits; RunCommand runs no new command while it is nonzero.
	 */
	protected int m_CommandHangOnCount;
	private ScriptManager m_sub = null;
	private SysManager m_global = null;
	/**
	 * Command list with a seek cursor: outside loops commands come off the front with Pop, inside
	 * loops get reads them in place so the seek can move back to a WHILE.
	 */
	public class CMyQueue
	{
		private int m_Seek = 0;
		public Vector m_Queue = new Vector();
		public void Insert(String[] command, int index)
		{
			m_Queue.insertElementAt(command, index);
		}
		public int getSeek()
		{
			return m_Seek;
		}
		public void Push(String[] value)
		{
			m_Queue.addElement(value);
		}
		public void Clear()
		{
			m_Queue.removeAllElements();
			ReSet();
		}
		public void ReSet()
		{
			m_Seek = 0;
		}
		/**
		 * Removes the command just read by get(true), which sits one before the seek.
		 */
		public void DeleteCurCommand()
		{
			m_Queue.removeElementAt(m_Seek - 1);
		}
		/**
		 * Always takes the front element, whatever the seek; null when empty.
		 */
		public String[] Pop()
		{
			String[] command = null;
			if(Size() > 0)
			{
				command = (String[])m_Queue.elementAt(0);
				m_Queue.removeElementAt(0);
			}
			return command;
		}
		/**
		 * Wraps both ways: with 4 elements, seek 3 moved down becomes 0 and seek 0 moved up
		 * becomes 3.
		 */
		public void MoveSeek(boolean IsDown)
		{
			if(!IsDown)
			{
				m_Seek--;
				if(m_Seek < 0)
				{
					m_Seek = m_Queue.size() - 1;
				}
			}
			else
			{
				m_Seek++;
				if(m_Seek >= m_Queue.size())
				{
					m_Seek = 0;
				}
			}
		}
		public String[] get(boolean IsDown)
		{
			String[] command = (String[])m_Queue.elementAt(m_Seek);
			MoveSeek(IsDown);
			return command;
		}
		public void setSeek(int seek)
		{
			m_Seek = seek;
		}
		public int Size()
		{
			return m_Queue.size();
		}
	}
	/**
	 * Shared event whose commands live in /bin/event<index>.bin; m_State holds the triggered and
	 * retriggerable bits.
	 */
	private class PublicEvent
	{
		
		private static final byte ISTRIGGER = 1;
		private static final byte RETRIGGER = 2;
		public byte m_State;
		public int m_Index;
		public PublicEvent(int index, byte TouchOff, byte retrigger)
		{
			m_State = 0;
			m_Index = index;
			if(TouchOff != 0)
			{
				m_State |= ISTRIGGER;
			}
			if(retrigger != 0)
			{
				m_State |= RETRIGGER;
			}
		}
		/**
		 * Fires only if never triggered or if retriggerable. A first firing sets the triggered
		 * bit; each firing of a triggered retriggerable event clears it, so that flag alternates
		 * 1, 0, 1 as it fires.
		 */
		public void TriggerEvent()
		{
			if(((m_State & ISTRIGGER) == 0) || (m_State & RETRIGGER) != 0)
			{
				if((m_State & ISTRIGGER) == 0)
				{
					m_State |= ISTRIGGER;
				}
				else
				{
					m_State &= ~ISTRIGGER;
				}
				String EventFileName = "/bin/event" + m_Index + ".bin";
				
				m_File = m_tools.new CMyFile();
				String[][] command = null;
				if(m_File.OpenFile(EventFileName))
				{
					command = m_File.readCommandArray();
					m_File.CloseFile();
					m_File = null;
				}
				if(command != null)
				{
					// Inserted so the event runs before what was queued. The queue keeps the row
					// arrays, so clearing the outer array's slots afterwards leaves the queued
					// commands intact.
					AddCommand(command, true);
					for(int i = 0;i < command.length;i++)
					{
						command[i] = null;
					}
				}
			}
		}
		public boolean getEventTriggerState()
		{
			return (m_State & ISTRIGGER) != 0;
		}
		 // 设置事件触发状态(存盘用)
		 public void SetEventTriggerState(boolean triggered)
		 {
			 if(triggered)
			 {
				 m_State |= ISTRIGGER;
			 }
			 else
			 {
				 m_State &= ~ISTRIGGER;
			 }
		 }
	}
	/**
	 * Scene event whose rows stay in memory; added by AddScenePrivateEvent and reached by trigger
	 * with a negative index.
	 */
	private class PrivateEvent
	{
		private static final byte ISTRIGGER = 1; // 是否触发过此事件
		private static final byte RETRIGGER = 2; // 此事件是否可以反复触发
		public byte m_State;
		public int m_Index;
		public String[][] m_Command;
		public PrivateEvent(int index, byte istrigger, byte retrigger,
				String[][] cmd)
		{
			m_State = 0;
			m_Index = index;
			if(istrigger != 0)
			{
				m_State |= ISTRIGGER;
			}
			if(retrigger != 0)
			{
				m_State |= RETRIGGER;
			}
			m_Command = cmd;
		}
		/**
		 * Same firing and flag rules as PublicEvent.TriggerEvent, without reading a file.
		 */
		public void TriggerEvent()
		{
			if(((m_State & ISTRIGGER) == 0) || (m_State & RETRIGGER) != 0)
			{
				if((m_State & ISTRIGGER) == 0)
				{
					m_State |= ISTRIGGER;
				}
				else
				{
					m_State &= ~ISTRIGGER;
				}
				AddCommand(m_Command, true);
			}
		}
		public boolean getEventTriggerState()
		{
			return (m_State & ISTRIGGER) != 0;
		}
		public void ReleasePrivateEvent()
		{
			if(m_Command != null)
			{
				for(int i=0;i<m_Command.length;i++)
				{
					if(m_Command[i] != null)
					{
						m_Command[i] = null;
					}
				}
			}
		}
	}
	/**
	 * Binary search on m_Index, so the vector must be sorted ascending. It halves while more than
	 * two elements remain and scans the rest. For indices 0 to 4, finding 3: pos 2 moves start to
	 * 2, then pos 3 matches. Null if absent.
	 */
	private PublicEvent ByIndexGetPublicEvent(int index)
	{
		int start = 0;
		int end = m_PublicEventVec.size() - 1;
		PublicEvent event;
		int length = m_PublicEventVec.size();
		while(length > 2)
		{
			int pos = length / 2 + start;
			event = (PublicEvent)m_PublicEventVec.elementAt(pos);
			if(event.m_Index == index)
			{
				return event;
			}
			if(index < event.m_Index)
			{
				end = pos;
			}
			else if(index > event.m_Index)
			{
				start = pos;
			}
			length = end - start + 1;
		}
		for(int i = start;i <= end;i++)
		{
			event = (PublicEvent)m_PublicEventVec.elementAt(i);
			if(event.m_Index == index)
			{
				return event;
			}
		}
		return null;
	}
	/**
	 * Same search, so private events must be added in ascending index order.
	 */
	private PrivateEvent ByIndexGetPrivateEvent(int index)
	{
		int start = 0;
		int end = m_PrivateEventVec.size() - 1;
		PrivateEvent event;
		int length = m_PrivateEventVec.size();
		while(length > 2)
		{
			int pos = length / 2 + start;
			event = (PrivateEvent)m_PrivateEventVec.elementAt(pos);
			if(event.m_Index == index)
			{
				return event;
			}
			if(index < event.m_Index)
			{
				end = pos;
			}
			else if(index > event.m_Index)
			{
				start = pos;
			}
			length = end - start + 1;
		}
		for(int i = start;i <= end;i++)
		{
			event = (PrivateEvent)m_PrivateEventVec.elementAt(i);
			if(event.m_Index == index)
			{
				return event;
			}
		}
		return null;
	}
	/**
	 * Bit pos 10 is byte 1 with mask 1 << (7 - 2), the third-highest bit.
	 */
	private static boolean ByPosGetBit( byte[] bits,int pos )
	{
		short pos1 = (short)(pos / 8);
		short pos2 = (short)(pos % 8);
		pos2 = (short)(7 - pos2);
		byte val = 1;
		val <<= pos2;
		return (byte)(bits[pos1] & val) != 0;
	}
	/**
	 * A digit counts 1, and a backslash plus the next character counts nothing. All other
	 * characters are measured together, so "ab12" gives 2 plus the width of "ab".
	 */
	private int getStringWidth(String input)
	{
		int num = 0;
		String plain = new String();
		for(int i=0;i<input.length();i++)
		{
			char tempChar = input.charAt(i);
			if(tempChar >= '0' && tempChar <= '9')
			{
				num++;
			}
			else if(tempChar == '\\')
			{
				i++;
			}
			else
			{
				 plain += tempChar;
			}
		}
		return num + Font.stringWidth(plain);
	}
	/**
	 * Rewrites the tokens in place. The scan runs backwards and restarts from the end after each
	 * bracket lookup, so the rightmost, innermost bracket resolves first. For example, `2 [ `2 [ 3
	 * ] ] becomes `2 [ v ] with v = m_Mem[3], then m_Mem[v].
	 */
	private void ReplaceExpression(Vector parameter)
	{
		for(int j = parameter.size() - 1;j >= 0;)
		{
			String str = (String)parameter.elementAt(j);
			if(str.equals("["))
			{
				String KeyStr = (String)parameter.elementAt(j - 1);
				int index = getIndex(KeyStr);
				switch(index)
				{
				case mem:
				case event:
				case tag:
				case msg:
				case item:
				{
					// Form keyword [ n ]: the bracket, n and the closing bracket are removed and
					// the keyword token becomes the value, so n must be a single integer token.
					String Para = (String)parameter.elementAt(j + 1);
					int Para1 = Integer.parseInt(Para);
					for(int k = 0;k < 3;k++)
					{
						parameter.removeElementAt(j);
					}
					switch(index)
					{
					case mem:
						parameter.setElementAt(Integer.toString(m_Mem[Para1]), j - 1);
						break;
					case event:
						parameter.setElementAt(ByIndexGetPublicEvent(Para1).getEventTriggerState() ? "1":"0", j - 1);
						break;
					case tag:
						{
							boolean value = ByPosGetBit(m_Tag, (short)Para1);
							parameter.setElementAt(Integer.toString(value ? 1:0), j - 1);
						}
						break;
					case msg:
						parameter.setElementAt(Integer.toString(SysManager.MessageBoolean[Para1]), j - 1);
						break;
					case item:
						parameter.setElementAt(Integer.toString(g_Global.m_ResManager.GetItemCount(Para1)), j - 1);
						break;
					}
					j = parameter.size() - 1;
					break;
				}
				case rand:
				{
					// Six tokens from the bracket on are removed; the bounds passed to
					// ToolsManager.Rand are the first and fourth tokens after the bracket.
					String Para1 = (String)parameter.elementAt(j + 1);
					int Para1Value = Integer.parseInt(Para1);
					String Para2 = (String)parameter.elementAt(j + 4);
					int Para2Value = Integer.parseInt(Para2);
					for(int k = 0;k < 6;k++)
					{
						parameter.removeElementAt(j);
					}
					parameter.setElementAt(Integer.toString(ToolsManager.Rand(Para1Value, Para2Value)), j - 1);
					j = parameter.size() - 1;
				}
				break;
				// An unknown keyword before a bracket is left as is and the scan moves left.
				default:
					j--;
					break;
				}
				continue;
			}
			// level and zero read the first sprite in UI_Scene.m_SprVec, and result gives
			// m_result. Opcode 78 runs Script.SkillPoint before giving m_result.
			switch(getIndex(str))
			{
			case level:
			{
				Sprite actor = ((Sprite)UI_Scene.m_SprVec.elementAt(0));
				parameter.setElementAt(Integer.toString(actor.m_PropertyData[Define.PROPERTY_LEVEL][Sprite.PROPERTY_BASE]), j);
			}
			break;
			case zero:
			{
				Sprite actor = ((Sprite)UI_Scene.m_SprVec.elementAt(0));
				parameter.setElementAt(Integer.toString(actor.zeroMagicnum), j);
			}
			break;
			case result:
				parameter.setElementAt(Integer.toString(m_result), j);
				break;
			case 78:
			{
				String[] tmp = {""};
				Script.SkillPoint(tmp);
				parameter.setElementAt(Integer.toString(m_result), j);
			}
			break;
			}
			j--;
		}
	}
	/**
	 * The statement is one string such as `2 [ expr ] = expr. mem stores the right side in m_Mem,
	 * and tag sets one tag bit.
	 */
	private void VarCallBackProgram(String command)
	{
		Vector parameter = new Vector();
		ToolsManager.getStringtoVec(command, " ", parameter, true);
		String tempStr = (String)parameter.elementAt(0);
		int operaIndex = getIndex(tempStr);
		if (operaIndex != -1)
		{
			int pos = -1; 
			String RightExp = null;
			switch (operaIndex)
			{
			case mem:
			case tag:
				{
					// A four-token statement is a resize with the size in the third token; the new
					// array drops all earlier values. Tag sizes count bits rounded up to bytes: 20
					// bits need (20 + 7) / 8 = 3.
					if (parameter.size() == 4)
					{
						String s = (String)parameter.elementAt(2);
						switch(operaIndex)
						{
						case mem:
							m_Mem = new int[Integer.parseInt(s)];
							break;
						case tag:
							int size = Integer.parseInt(s);
							size = (size + 7) / 8;
							m_Tag = new byte[size];
							break;
						}
						break;
					}

					int kk = 0;
					for (kk = 0;kk < command.length();kk++)
					{
						char tempChar = command.charAt(kk);
						if (tempChar == '=')
						{
							break;
						}
					}
					String LeftExp = command.substring(0, kk);
					RightExp = command.substring(kk + 1, command.length());
					int count = 0;
					byte tag = 0;
					int start = 0;
					int end = 0;
					// The target is the text between the first '[' and the ']' that closes it,
					// tracked by depth. So `2 [ `2 [ 1 ] ] yields `2 [ 1 ], which is then
					// evaluated as an expression.
					for (int kf = 0;kf < LeftExp.length();kf++)
					{
						char tempChar = LeftExp.charAt(kf);
						switch (tempChar)
						{
						case '[':
							if (tag == 0)
							{
								start = kf + 1;
								tag = 1;
							}
							count++;
							break;
						case ']':
							count--;
							break;
						}
						if (count == 0 && tag == 1)
						{
							end = kf;
							break;
						}
					}
					LeftExp = LeftExp.substring(start, end);
					pos = getExpressValue(LeftExp);
				}
				break;
			case money:
				{
					int kk = 0;
					for (kk = 0;kk < command.length();kk++)
					{
						char tempChar = command.charAt(kk);
						if (tempChar == '=')
						{
							break;
						}
					}
					int i = kk + 1;
					String RightExp1 = command.substring(i, command.length());
				}
				break;
			}
			// pos stays -1 unless the target is mem or tag, so only those assign; an index that
			// evaluates to -1 is skipped the same way.
			if (pos != -1)
			{
				int value = getExpressValue(RightExp);
				switch (operaIndex)
				{
				case mem:
					{
						m_Mem[pos] = value;
					}
					break;
				case tag:
					{
						// Any nonzero value sets the bit; zero clears it.
						if (value != 0)
						{
							value = 1;
						}
						ByPosSetBit(m_Tag, pos, value);
					}
					break;
				}
			}
		}
	}
	/**
	 * Returning true lets RunCommand continue in the same call. Returning false, which every case
	 * ending in break does, hands the command to m_sub. If that also returns false, the pass ends,
	 * so delays, text and scrolls start on the next call.
	 */
	public boolean CallOperater(int Index, String[] command)
	{
		CMyQueue commandQueue = m_CommandQueue;
		switch (Index)
		{
		// Stores the offset from the view centre. Example: centre x 120, target 200, step 30 gives
		// offset 80. Pcenter scrolls 30, 30 and 20 over three calls, and the wait is released on
		// the fourth.
		case pcenter: //pcenter
			{
				int posx = Integer.parseInt(command[1]);
				int posy = Integer.parseInt(command[2]);
				int step = Integer.parseInt(command[3]);
				int curx = m_global.m_MapManager.GetViewX() + Define.SCREEN_WIDTH / 2;
				int cury = m_global.m_MapManager.GetViewY() + Define.SCREEN_HEIGHT / 2;
				m_PcenterX = posx - curx;
				m_PcenterY = posy - cury;
				m_PcenterStep = step;
				m_isPcenter = true;
				m_CommandHangOnCount++;
			}
			break;
		case delay: //延时
			// An argument containing `2 names a memory cell whose index sits between '[' and ']',
			// so `2[4] waits m_Mem[4] calls. Otherwise it is a literal count.
			if(command[1].indexOf("`2") != -1)
			{
				int start = command[1].indexOf("[");
				int end = command[1].indexOf("]");
				int index = Integer.parseInt(command[1].substring(start + 1, end));
				m_Delay = m_Mem[index];
			}
			else
			{
				m_Delay = Integer.parseInt(command[1]);
			}
			break;
		case loopscript://loopscript
			// Only 1 turns looping on. The index uses trigger's negative form, because RunCommand
			// negates it before looking up the private event.
			m_isLoopScript = (Integer.parseInt(command[1]) == 1);
			if(command.length >= 3)
			{
				m_LoopScriptIndex = Integer.parseInt(command[2]);
			}
			return true;
		case trigger: //trigger
		{
			// Inside a loop the trigger removes itself and the seek steps back onto the next
			// command. The event's rows, inserted at the seek, run next, and later passes of the
			// loop do not fire it again.
			if(m_WhileLevel != 0)
			{
			   commandQueue.DeleteCurCommand();
			   commandQueue.setSeek(m_CommandQueue.getSeek() - 1);
			}
			int eventIndex = Integer.parseInt(command[1]);
			// Negative indices name private events: -3 fires private event 3.
			if(eventIndex < 0)
			{
				ByIndexGetPrivateEvent(-eventIndex).TriggerEvent();
			}
			else
			{
				ByIndexGetPublicEvent(eventIndex).TriggerEvent();
			}
		}
		return true;
		case halt: //halt
			commandQueue.Clear();
			break;
		case var: //var
			VarCallBackProgram(command[1]);
			return true;
		case info: //info	
			if(command.length == 2)
			{
				m_global.m_TextManager.InitInfo(command[1], -1);
			}
			else if(command.length == 3)
			{
				m_global.m_TextManager.InitInfo(command[1], Integer.parseInt(command[2]));
			}
			m_isText = true;
			m_CommandHangOnCount++;
			break;
		case say: //say
		{
			// Defaults -1, 1, 0, 1, 0 are overwritten in order by the arguments after the text, so
			// "say t 5" changes only the first. The first and third go to InitText as numbers, and
			// the others become true only when equal to 1.
			int[] args = new int[5];
			args[0] = -1;
			args[1] = 1;
			args[2] = 0;
			args[3] = 1;
			args[4] = 0;
			for(int i = 0;i < command.length - 2;i++)
			{
				args[i] = Integer.parseInt(command[i + 2]);
			}
			m_global.m_TextManager.InitText(command[1], args[0], args[2], args[3] == 1, args[1] == 1, args[4] == 1);
			m_isText = true;
			m_CommandHangOnCount++;
			break;
		}
		case sendmsg: //sendmsg
			// m_result is cleared first. On success the system state becomes 7, and
			// Script.isstarttime moves into SysManager.timestate and is reset.
			m_result = 0;
			if (m_global.cmdSendMsg(command))
			{
				m_global.m_SystemCurState = 7;
				SysManager.timestate = Script.isstarttime;
				Script.isstarttime = false;
			}
			break;
		case salpha: //salpha
			// One argument sets only the step. The long form also sets start and end levels and
			// three m_AlphaData values. RunCommand then moves the start toward the end by the step
			// each call, clamping at the end.
			if(command.length == 2)
			{
				m_AlphaStep = Integer.parseInt(command[1]);
			}
			else
			{
				m_StartAlphaLv = Integer.parseInt(command[1]);
				m_EndAlphaLv = Integer.parseInt(command[2]);
				m_AlphaStep = Integer.parseInt(command[3]);
				m_global.m_AlphaData[0] = Integer.parseInt(command[4]);
				m_global.m_AlphaData[1] = Integer.parseInt(command[5]);
				m_global.m_AlphaData[2] = Integer.parseInt(command[6]);
			}
			break;
		case rolltext: //rolltext
		{
			// Arguments are x, y, width, height and speed, then two flags that are true only for
			// 1, then the text.
			int x = Integer.parseInt(command[1]);
			int y = Integer.parseInt(command[2]);
			int w = Integer.parseInt(command[3]);
			int h = Integer.parseInt(command[4]);
			int speed = Integer.parseInt(command[5]);
			
			
			boolean isheng;
			if((Integer.parseInt(command[6]) == 1))
			{
				isheng = true;
			}
			else
			{
				isheng = false;
			}
			boolean isspeedup = Integer.parseInt(command[7]) == 1;
			m_global.m_TextManager.InitRolltext(x, y, w, h, speed, isheng, isspeedup, command[8]);
			m_isText = true;
			m_CommandHangOnCount++;
		}
		break;
		case ftext: //ftext
			// With three elements the number precedes the text and -1 fills the second number;
			// with four, both numbers come first.
			if(command.length == 3)
			{
				m_global.m_TextManager.InitFtext(command[2], Integer.parseInt(command[1]), -1);
			}
			else if(command.length == 4)
			{
				m_global.m_TextManager.InitFtext(command[3], Integer.parseInt(command[1]), Integer.parseInt(command[2]));
			}
			m_isText = true;
			m_CommandHangOnCount++;
			break;
		case list: //list
		{
			String title = command[1];
			int menucount = 0;
			int i;
			// Options come in pairs from index 2: a condition, then a label. n shows the option
			// when tag bit n is set, and !n when it is clear. The first pass counts visible
			// options to size the menu; the second fills it.
			for(i = 2;i < command.length;i += 2)
			{
				boolean eventistrue;
				if(command[i].charAt(0) == '!')
				{
					if(ByPosGetBit(m_Tag, (short)Integer.parseInt(command[i].substring(1, command[i].length()))))
					{
						eventistrue = false;
					}
					else
					{
						eventistrue = true;
					}
				}
				else
				{
					eventistrue = ByPosGetBit(m_Tag, (short)Integer.parseInt(command[i]));
				}
				if(eventistrue)
				{
					menucount++;
				}
			}
			int[] menuSize = {menucount, 2};
			String[][] menu = (String[][])Array.newInstance(String.class, menuSize);
			int menuIndex = 0;
			for(i = 2;i < command.length;i += 2)
			{
				boolean eventistrue;
				if(command[i].charAt(0) == '!')
				{
					if(ByPosGetBit(m_Tag, (short)Integer.parseInt(command[i].substring(1, command[i].length()))))
					{
						eventistrue = false;
					}
					else
					{
						eventistrue = true;
					}
				}
				else
				{
					eventistrue = ByPosGetBit(m_Tag, (short)Integer.parseInt(command[i]));
				}
				if(eventistrue)
				{
					menu[menuIndex][0] = command[i + 1];
					// Each option keeps its 1-based position among all options, hidden ones
					// included. With pairs (3, A) and (!3, B), a clear tag 3 shows only B,
					// numbered 2.
					menu[menuIndex][1] = String.valueOf(i / 2);
					menuIndex++;
				}
			}
			m_global.m_TextManager.InitList(title, menu);
			m_isText = true;
			m_CommandHangOnCount++;
		}
		break;
		case usekey: //usekey
		{
			//方向上下左右,action,软件左右,小键盘数字，*。#,
			String[] mask = new String[19];
			mask[0] = "up";
			mask[1] = "down";
			mask[2] = "left";
			mask[3] = "right";
			mask[4] = "fire";
			mask[5] = "lsoft";
			mask[6] = "rsoft";
			mask[7] = "0";
			mask[8] = "1";
			mask[9] = "2";
			mask[10] = "3";
			mask[11] = "4";
			mask[12] = "5";
			mask[13] = "6";
			mask[14] = "7";
			mask[15] = "8";
			mask[16] = "9";
			mask[17] = "*";
			mask[18] = "#";
			
			int[] key = new int[19];
			// The arrows and fire use the key codes InputManager reads.
			key[0] = 19;
			key[1] = 20;
			key[2] = 21;
			key[3] = 22;
			key[4] = 23;
			key[5] = 6;
			key[6] = 7;
			key[7] = 48;
			key[8] = 49;
			key[9] = 50;
			key[10] = 51;
			key[11] = 52;
			key[12] = 53;
			key[13] = 54;
			key[14] = 55;
			key[15] = 56;
			key[16] = 57;
			key[17] = 42;
			key[18] = 35;
			// A name with no match presses nothing and leaves m_IsVisualKey unchanged.
			for(int i = 0;i < mask.length;i++)
			{
				if(command[1].equals(mask[i]))
				{
					m_global.m_InputManager.doKeyPressed(key[i]);
					m_IsVisualKey = true;
					break;
				}
			}
		}
		break;
		case playsound: //playsound
			try
			{
				int soundindex = Integer.parseInt(command[1]);
				int loop = Integer.parseInt(command[2]);
				// command[2] is parsed before the length check. Exactly three elements play the
				// sound; any other length stops playback. Exceptions are printed and the script
				// goes on.
				if(command.length == 3)
				{
					m_global.m_MediaManager.Play(soundindex, "audio/midi", m_global, loop);
				}
				else
				{
					m_global.m_MediaManager.Stop();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return true;
		case CASE://CASE:
		case DEFAULT://DEFAULT:
		{
			// Only an unmatched level compares, and DEFAULT compares the value with itself, so it
			// always matches. After a match, later labels at that level do nothing, and execution
			// runs on until a BREAK.
			int succeed = ((Integer)m_switchSucceed.elementAt(m_switchLevel - 1)).intValue();
			if(succeed == 0)
			{
				int value = ((Integer)m_switchValue.elementAt(m_switchLevel - 1)).intValue();
				int temp = value;
				if(Index == CASE)//CASE:
				{
					temp = Integer.parseInt(command[1]);
				}
				if(value != temp)
				{
					int index;
					String[] skipped;
					// On a mismatch, commands are discarded up to a BREAK, CASE or endswitch at
					// this level. Nested switch blocks are skipped whole, counting SWITCH and
					// endswitch. A CASE found this way goes back to the queue front, so it is
					// compared next.
					while(m_CommandQueue.Size() > 0)
					{
						skipped = m_CommandQueue.Pop();
						index = getIndex(skipped[0]);
						if(index == SWITCH)
						{
							int find = 1;
							while(true)
							{
								if(m_CommandQueue.Size() > 0)
								{
									index = getIndex(m_CommandQueue.Pop()[0]);
									if(index == SWITCH)
									{
										find++;
									}
									if(index == endswitch)
									{
										find--;
									}
								}
								else
								{
									break;
								}
								if(find == 0)
								{
									break;
								}
							}
						}
						else if(index == BREAK || index == CASE || index == endswitch)
						{
							if(index == endswitch)
							{
								lessenSwitchLevel();
							}
							if(index == CASE)
							{
								m_CommandQueue.Insert(skipped, 0);
							}
							break;
						}
					}
					if((m_CommandQueue.Size() == 0))
					{
						return true;
					}
				}
				else
				{
					m_switchSucceed.setElementAt(new Integer(1), m_switchLevel - 1);
				}
			}
		}
		return true;
		case endswitch://endswitch:
			lessenSwitchLevel();
			return true;
		case BREAK://BREAK:
			// Inside a loop with no open switch, BREAK sets the loop-break flag and goes on as
			// CONTINUE, so the WHILE it leads back to drops the loop.
			if(m_switchLevel == 0 && m_WhileLevel != 0)
			{
				m_IsBreak = 1;
				return CallOperater(CONTINUE, command);
			}
			// Switch BREAK: discards commands up to this level's endswitch, skipping nested
			// switches whole by counting SWITCH and endswitch, then closes the level.
			while(m_CommandQueue.Size() > 0)
			{
				int index = getIndex(m_CommandQueue.Pop()[0]);
				if(index == SWITCH)
				{
					int find = 1;
					while(true)
					{
						if(m_CommandQueue.Size() > 0)
						{
							index = getIndex(m_CommandQueue.Pop()[0]);
							if(index == SWITCH)
							{
								find++;
							}
							else if(index == endswitch)
							{
								find--;
							}
						}
						else
						{
							break;
						}
						if(find == 0)
						{
							break;
						}
					}
				}
				else if(index == endswitch)
				{
					lessenSwitchLevel();
					break;
				}
			}
			return true;
		case CONTINUE://CONTINUE://
		{
			// Moves the seek to the first endwhile at or after it; reading that endwhile makes
			// IsWhile rewind to the WHILE and re-test.
			for(int i = commandQueue.getSeek();i < commandQueue.Size();i++)
			{
				if(getIndex(((String[])commandQueue.m_Queue.elementAt(i))[0]) == endwhile)
				{
					commandQueue.setSeek(i);
					break;
				}
			}
		}
		return true;
		default:
			return false;
		}
		return false;
	}
	public ScriptManager()
	{
	}
	public void Set_SM_Instance(ScriptManager sub)
	{
		m_sub = sub;
	}
	/**
	 * Also replaces the shared m_Mem with 100 zeroed cells, discarding whatever any instance
	 * stored there.
	 */
	public ScriptManager(SysManager global)
	{
		m_global = global;
		m_WhileLevel = 0;
		m_switchLevel = m_IsBreak = 0;
		m_PcenterX = m_PcenterY = m_PcenterStep = 0;
		m_CommandHangOnCount = 0;
		m_isLoopScript = false;
		m_LoopScriptIndex = 0;
		m_LoopScriptCount = 0;
		m_Delay = 0;
		m_CurrentState = 0;
		m_CommandQueue = new CMyQueue();
		InitEventState();
		m_Mem = new int[100];
	}
	public void AddScenePrivateEvent(int index, byte istrigger, byte retrigger, String[][] cmd)
	{
		m_PrivateEventVec.addElement(new PrivateEvent(index, istrigger, retrigger, cmd));
	}
	/**
	 * Clears the queue, the loop, switch and break state, and the static alpha step. Events,
	 * m_Mem, tags, the delay and the hang-on count are left as they are.
	 */
	public void Release()
	{
		m_isLoopScript = false;
		m_CommandQueue.Clear();
		m_WhileLevel = 0;
		m_switchLevel = 0;
		if(m_switchValue != null)
		{
			m_switchValue.removeAllElements();
		}
		if(m_switchSucceed != null)
		{
			m_switchSucceed.removeAllElements();
		}
		m_IsBreak = 0;
		m_AlphaStep = 0;
	}
	/**
	 * Frees each event's rows, stopping at the first null entry, then empties the list.
	 */
	public void ReleaseScenePrivateEvent()
	{
		for(int i = 0;i < m_PrivateEventVec.size();i++)
		{
			if(m_PrivateEventVec.elementAt(i) != null)
			{
				((PrivateEvent)m_PrivateEventVec.elementAt(i)).ReleasePrivateEvent();
			}
			else
			{
				break;
			}
		}
		m_PrivateEventVec.removeAllElements();
	}
	/**
	 * File layout: a short count, then for each event a short index, a retrigger byte and a
	 * triggered byte.
	 */
	private void InitEventState()
	{
		m_File = m_tools.new CMyFile();
		m_File.OpenFile("/bin/event.bin");
		int size = m_File.readShort();
		for(int i = 0;i < size;i++)
		{
			int Index = m_File.readShort();
			byte reTrigger = m_File.readByte();
			byte isTrigger = m_File.readByte();
			m_PublicEventVec.addElement(new PublicEvent(Index, isTrigger, reTrigger));
		}
		m_File.CloseFile();
		m_File = null;
	}

	/**
	 * Each increment needs a matching LessCommandHangOnCount, or RunCommand stays in its waiting
	 * branch.
	 */
	public void AddCommandHangOnCount()
	{
		m_CommandHangOnCount++;
	}
	public void LessCommandHangOnCount()
	{
		m_CommandHangOnCount--;
	}
	/**
	 * Handles one state per call in priority order: delay, then open waits, then the fade.
	 * Commands run only when all three are idle.
	 */
	protected void RunCommand()
	{
		if(m_Delay > 0)
		{
			m_Delay--;
		}
		else if(m_CommandHangOnCount != 0)
		{
			// Pcenter is called on every waiting call and returns true at once when no scroll is
			// pending; a scroll wait and a text wait can end in the same call.
			if(Pcenter() && m_isPcenter)
			{
				m_isPcenter = false;
				m_CommandHangOnCount--;
			}
			if(m_global.m_TextManager.isEmpty() && m_isText)
			{
				m_isText = false;
				m_CommandHangOnCount--;
			}
		}
		else if(m_StartAlphaLv != m_EndAlphaLv)
		{
			if(m_StartAlphaLv < m_EndAlphaLv)
			{
				m_StartAlphaLv += m_AlphaStep;
				if(m_StartAlphaLv > m_EndAlphaLv)
				{
					m_StartAlphaLv = m_EndAlphaLv;
				}
			}
			else
			{
				m_StartAlphaLv -= m_AlphaStep;
				if(m_StartAlphaLv < m_EndAlphaLv)
				{
					m_StartAlphaLv = m_EndAlphaLv;
				}
			}
		}
		else
		{
			// With looping on, an empty queue is refilled from the loop's private event, so the
			// script repeats.
			if(m_isLoopScript)
			{
				if(m_CommandQueue.Size() == 0)
				{
					ByIndexGetPrivateEvent(-m_LoopScriptIndex).TriggerEvent();
				}
			}
			CMyQueue commandQueue = m_CommandQueue;
			if (commandQueue == null)
			{
				return;
			}
			int index;
			while(commandQueue.Size() != 0)
			{
				String[] Command1;
				// Outside loops the seek goes back to 0 and the front command is popped, so
				// finished commands leave the queue; inside loops they stay for replay.
				Command1 = commandQueue.get(true);
				if(!IsWhile(Command1))
				{
					if(m_WhileLevel == 0)
					{
						commandQueue.ReSet();
						Command1 = commandQueue.Pop();
					}
				}
				else
				{
					continue;
				}
				// A false IF and a SWITCH are consumed by their helpers and never dispatched.
				if(!IsSkipIf(Command1) && !IsSwitch(Command1))
				{
					index = getIndex(Command1[0]);
					// unknown commands are skipped; stop when neither handler accepts the command
					if((index != -1) && (!CallOperater(index, Command1)) && (!m_sub.CallOperater(index, Command1)))
					{
						return;
					}
				}
			}
		}
	}
	/**
	 * With isInsert on a non-empty queue, rows are inserted in reverse so they keep their order:
	 * at the front outside loops, at the seek inside them. Queue X, Y plus inserted A, B gives A,
	 * B, X, Y. Returns false only for null.
	 */
	public boolean AddCommand(String[][] commands, boolean isInsert)
	{
		CMyQueue commandQueue = m_CommandQueue;
		if(commands == null)
		{
			return false;
		}
		int CommandLen = commands.length;
		if(!isInsert || commandQueue.Size() <= 0)
		{
			for(int i = 0;i < CommandLen;i++)
			{
				commandQueue.Push(commands[i]);
			}
		}
		else
		{
			for(int i = CommandLen - 1;i >= 0;i--)
			{
				if(m_WhileLevel != 0)
				{
					commandQueue.Insert(commands[i], commandQueue.getSeek());
				}
				else
				{
					commandQueue.Insert(commands[i], 0);
				}
			}
		}
		return true;
	}
	/**
	 * A looping script counts as idle whenever no delay, wait or fade is pending, even with
	 * commands queued; otherwise the queue must also be empty.
	 */
	public boolean GetScriptIsNull()
	{
		if(m_isLoopScript && (m_CommandHangOnCount == 0 && m_Delay == 0 && m_StartAlphaLv == m_EndAlphaLv))
		{
			return true;
		}
		return (!m_isLoopScript && (m_CommandQueue.Size() == 0 && m_CommandHangOnCount == 0 && m_Delay == 0 && m_StartAlphaLv == m_EndAlphaLv));
	}
	/**
	 * Writes the triggered flags looked up by indices 0 to count - 1, then the length and values
	 * of m_Mem, then those of the tag bytes. LoadPublicEvent reads the same order, so the two must
	 * change together.
	 */
	public void SavePublicEvent(DataOutputStream stream) throws Exception
	{
		int i;
		for(i = 0;i < m_PublicEventVec.size();i++)
		{
			stream.writeBoolean(ByIndexGetPublicEvent(i).getEventTriggerState());
		}
		stream.writeInt(m_Mem.length);
		for(i = 0;i < m_Mem.length;i++)
		{
			stream.writeInt(m_Mem[i]);
		}
		stream.writeInt(m_Tag.length);
		for(i = 0;i < m_Tag.length;i++)
		{
			stream.writeByte(m_Tag[i]);
		}
	}
	/**
	 * m_Mem and the tag array are replaced at the saved lengths, which may differ from the current
	 * ones.
	 */
	public void LoadPublicEvent(DataInputStream stream) throws Exception
	{
		int i;
		for(i = 0;i < m_PublicEventVec.size();i++)
		{
			ByIndexGetPublicEvent(i).SetEventTriggerState(stream.readBoolean());
		}
		int len = stream.readInt();
		m_Mem = new int[len];
		for(i = 0;i < m_Mem.length;i++)
		{
			m_Mem[i] = stream.readInt();
		}
		m_Tag = new byte[stream.readInt()];
		for(i = 0;i < m_Tag.length;i++)
		{
			m_Tag[i] = stream.readByte();
		}
	}
	/**
	 * "`12" gives 12, which is IF; any token without a leading backtick gives -1.
	 */
	private int getIndex(String str)
	{
		if(str.charAt(0) == '`')
		{
			return (Integer.parseInt(str.substring(1, str.length())));
		}
		return -1;
	}
	/**
	 * Returns true for WHILE and endwhile, so RunCommand skips dispatch. Each WHILE read raises
	 * m_WhileLevel; an endwhile rewinds to its WHILE so the condition is tested again.
	 */
	private boolean IsWhile(String[] command)
	{
		CMyQueue commandQueue = m_CommandQueue;
		int index = getIndex(command[0]);
		if(index == WHILE)
		{
			m_WhileLevel++;
			String[] ss;
			// A false condition or a pending BREAK ends the loop. At the outermost level the whole
			// loop is popped from the front, counting WHILE and endwhile until they balance. A
			// nested loop is stepped over to the first endwhile and stays queued.
			if (getExpressValue(command[1]) == 0 || m_IsBreak == 1)
			{
				m_IsBreak = 0;
				if (m_WhileLevel == 1)
				{
					int count = 0;
					while (true)
					{
						ss = commandQueue.Pop();
						index = getIndex(ss[0]);
						if (ss == null)
						{
							break;												
						}
						else if (index == WHILE)
						{
							count++;
						}
						else if (index == endwhile)
						{
							count--;
						}
						if (count == 0)
						{
							break;
						}
					}
					m_WhileLevel = 0;
					commandQueue.ReSet();
				}
				else
				{
					while (true)
					{
						ss = commandQueue.get(true);
						index = getIndex(ss[0]);
						if (index == endwhile)
						{
							break;												
						}
					}
					m_WhileLevel--;
				}
			}
			return true;
		}
		else if(index == endwhile)
		{
			// get has already passed the endwhile; these two steps leave the seek just before it.
			// Backward reads then count until the matching WHILE is read, and MoveSeek(true) puts
			// the seek back on that WHILE.
			int count = 1;
			commandQueue.MoveSeek(false);
			commandQueue.setSeek(commandQueue.getSeek() - 1);
			String[] ss;
			while(true)
			{
				ss = commandQueue.get(false);
				if (ss == null)
				{
					break;
				}
				 else
				 {
					 if(getIndex(ss[0]) == WHILE)
					 {
						 count--;
					 }
					 else if(getIndex(ss[0]) == endwhile)
					 {
						 count++;
					 }
				 }
				 if(count == 0)
				 {
					 break;
				 }
			}
			commandQueue.MoveSeek(true);
			// Lowered because re-reading the WHILE raises it again.
			m_WhileLevel--;
			return true;
		}
		return false;
	}
	/**
	 * Splits on spaces, substitutes lookups through ReplaceExpression and evaluates the result
	 * with ToolsManager.getMainExpression.
	 */
	private int getExpressValue(String expression)
	{
		Vector parameter = new Vector();
		ToolsManager.getStringtoVec(expression, " ", parameter, true);
		ReplaceExpression(parameter);
		return ToolsManager.getMainExpression(parameter);
	}
	/**
	 * An IF whose condition is 0 discards commands outside loops, or steps over them inside loops,
	 * up to the matching endif, counting nested IFs. A true IF returns false and is dispatched
	 * like other commands.
	 */
	private boolean IsSkipIf(String[] command)
	{
		CMyQueue commandQueue = m_CommandQueue;
		int index = getIndex(command[0]);
		if(index == IF)
		{
			int count = 1;
			if (getExpressValue(command[1]) == 0)
			{
				boolean lbreak = false;
				while(!lbreak)
				{
					String[] ss;
					if (m_WhileLevel == 0)
					{
						ss = commandQueue.Pop();
					}
					else
					{
						ss = commandQueue.get(true);
					}
					if(ss == null)
					{
						return true;
					}
					if (getIndex(ss[0]) == IF)
					{
						count++;
					}
					if (getIndex(ss[0]) == endif)
					{
						count--;
					}
					if(count == 0)
					{
						break;
					}
				}
				return true;
			}
		}
		return false;
	}
	/**
	 * Opens a level by pushing the evaluated value with a not-matched flag.
	 */
	private boolean IsSwitch(String[] command)
	{
		int index = getIndex(command[0]);
		if(index == SWITCH)
		{
			int val = getExpressValue(command[1]);
			m_switchValue.addElement(new Integer(val));
			m_switchSucceed.addElement(new Integer(0));
			m_switchLevel++;
			return true;
		}
		return false;
	}
	/**
	 * Closes the innermost level; at depth zero both stacks are emptied outright.
	 */
	private void lessenSwitchLevel()
	{
		m_switchLevel--;
		if(m_switchLevel == 0)
		{
			m_switchSucceed.removeAllElements();
			m_switchValue.removeAllElements();
		}
		else{
			m_switchValue.removeElementAt(m_switchValue.size() - 1);
			m_switchSucceed.removeElementAt(m_switchSucceed.size() - 1);
		}
	}
	/**
	 * Same high-bit-first numbering as ByPosGetBit; only 1 sets the bit, and any other value
	 * clears it.
	 */
	public void ByPosSetBit(byte[] bits, int pos, int val)
	{
		short pos1 = (short)(pos / 8);
		short pos2 = (short)(pos % 8);
		pos2 = (short)(7 - pos2);
		byte temp = 1;
		temp <<= pos2;
		if(val == 1)
		{
			bits[pos1] |= temp;
		}
		else
		{
			bits[pos1] &= (~temp);
		}
	}
	/**
	 * Scrolls at most one step per axis and returns false. It returns true only when both offsets
	 * were already zero on entry, so the wait ends one call after the last step.
	 */
	private boolean Pcenter()
	{
		if(m_PcenterX == 0 && m_PcenterY == 0)
		{
			return true;
		}
		if(m_PcenterX != 0)
		{
			int movex;
			if(Math.abs(m_PcenterX) > m_PcenterStep)
			{
				if(m_PcenterX < 0)
				{
					movex = -m_PcenterStep;
				}
				else
				{
					movex = m_PcenterStep;
				}
				m_PcenterX = ((m_PcenterX < 0) ? (m_PcenterX + m_PcenterStep) : (m_PcenterX - m_PcenterStep));
				m_global.m_MapManager.ScrollMap(movex, 0);
			}
			else
			{
				// The last step covers only what remains.
				movex = m_PcenterX;
				m_PcenterX = 0;
				m_global.m_MapManager.ScrollMap(movex, 0);
			}
		}
		if(m_PcenterY != 0)
		{
			int movey;
			if(Math.abs(m_PcenterY) > m_PcenterStep)
			{
				if(m_PcenterY < 0)
				{
					movey = -m_PcenterStep;
				}
				else
				{
					movey = m_PcenterStep;
				}
				m_PcenterY = ((m_PcenterY < 0) ? (m_PcenterY + m_PcenterStep) : (m_PcenterY - m_PcenterStep));
				m_global.m_MapManager.ScrollMap(0, movey);
			}
			else
			{
				// The last step covers only what remains.
				movey = m_PcenterY;
				m_PcenterY = 0;
				m_global.m_MapManager.ScrollMap(0, movey);
			}
		}
		return false;
	}
	/**
	 * Static, shared by all instances: m_isPcenter marks a pending scroll wait and m_IsVisualKey
	 * is set when usekey presses a key.
	 */
	public static boolean m_isPcenter = false;
	public static boolean m_IsVisualKey = false;
	public static int m_AlphaStep = 0;
	public static int m_result = 0;
}
