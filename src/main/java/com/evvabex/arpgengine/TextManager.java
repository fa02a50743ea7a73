/*
 * Shows game text in five modes chosen by m_TextState: a paged dialogue panel with an optional
 * portrait (0), a centered popup (1), a full-screen message (2), rolling text (3) and a titled
 * choice list (4). Each Init method resets the shared fields, strips inline markup into
 * m_CurrentStr, m_ColorPos and m_EnterLinePos, and sets the state. Draw then renders that state
 * once per frame and advances its animations, while KeyProcess, or pointerPressed which maps
 * touches to keys, pages or closes the text by setting textEmpty, which isEmpty reports. A
 * separate scrollable text area has its own fields: setScrollableText breaks the text into lines,
 * draw renders them with a scroll bar, and scrollText, keyPressed and textpointerPressed move the
 * first visible line.
 */
package com.evvabex.arpgengine;

import com.game.Engine.Graphics;
import com.game.Engine.Image;
import com.evvabex.Custom.UI_Scene;
import com.evvabex.Extend.Define;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class TextManager 
{
	private static final int V_GAP=2;/*垂直间距*/
	private static final int H_GAP=0;/*水平间距*/
	private static final int DISTANCE=3;/*到边界的间距*/
	private static final int LEAF_H=12;/*卷页每次下落距离*/
	private static final int FILLCOLOR=0x000000;/*填充色*/
	private static final int SIDECOLOR=0xFF9600;/*边框色*/
	/**
	 * Lines per page in the dialogue state; page size in characters is MaxWordPerLine times this.
	 */
	private static final int SHOWLINES=3;/*显示行数*/
	
	private static final int SCREEN_WITDH=Define.SCREEN_WIDTH;
	private static final int SCREEN_HEIGHT=Define.SCREEN_HEIGHT;
	private static final int FONT_H=Define.FONTHEIGHT;
	private static final int FONT_W=Define.FONTWIDTH;
	private static final int DEFAULTFONTHEIGHT=Define.FONTHEIGHT;
	/**
	 * Text with markup removed; null means nothing is showing, and the rolling state sets it null
	 * when the text has scrolled past.
	 */
	private StringBuffer m_CurrentStr=null;
	
	/**
	 * Line count whose meaning depends on the state: wrapped lines in state 0, explicit lines in
	 * states 1 and 2, and an estimate of wrapped lines in state 3.
	 */
	private byte MaxLine=0;
	
	private byte MaxPage=0;/*最多页数*/
	private byte MaxWordPerLine=0;/*每行最多字数*/
	
	private byte m_CurrentPages=0;/*当前页码*/
	
	private short m_DrawY=0;
	private short m_DrawX=0;
	private short m_CharX=0;
	private short m_CharY=0;
	private short m_ProtraitX=0;
	private short m_ProtraitY=0;
	private AniManager Protrait=null;
	private Image Board=null;
	/**
	 * Up to 32 pairs of (index in the cleaned text, index into Define.TEXT_COLOR), with -1 for
	 * unused slots; a color stays in effect from its index until the next recorded one.
	 */
	private short[][] m_ColorPos=new short[32][2];
	/**
	 * Character count of each explicitly broken line in states 1 and 2; the first -1 marks the
	 * last line, which then never wraps.
	 */
	private short[] m_EnterLinePos=new short[10];
		
	//var for shutter
	private byte clipH=0;
	/**
	 * Portrait shutter reveal: ClipPos strips of 12 px each, with clipH growing by one pixel per
	 * frame until it reaches 12.
	 */
	private byte ClipPos=0;
	//var for board
	private int boardXAdd=0;
	private int boardYAdd=0;
	private int boardWAdd=0;
	private int boardHAdd=0;
	
	private boolean isShutter=false;
	private boolean isBoarder=false;
	
	private boolean isPaintShuttOver=false;
	private boolean isPaintBoardOver=false;
	
	/**
	 * Number of characters of the current page revealed so far, which gives the typewriter effect
	 * in state 0.
	 */
	private int m_ShowTextCount=1;
	private int m_TextState=0;//0display 1hint 2fhint 3rolltext 4wayblock
	/**
	 * Frames left before the popup closes on its own.
	 */
	private int m_InfoDelay=0;
	/**
	 * Frames that must pass before a held key can close the popup, so a key still held from
	 * earlier input does not dismiss it at once.
	 */
	private int m_ManualCancelDelay=0;
	private int m_FTextHeight=0;
	
	int m_RollTextX=0;
	int m_RollTextY=0;
	int m_RollTextW=0;
	int m_RollTextH=0;
	int m_RollTextSpeed=0;
	int m_RollTextOff=0;
	boolean isHeng=true;
	boolean isSpeedUp=false;
	String[][] m_Menu=null;
	
	int m_MenuBoardX;
	int m_MenuBoardY;
	int m_MenuBoardW;
	int m_MenuBoardH;
	int m_MenuSelect;
	
	private InputManager m_Input=null;
	private ScriptManager m_Script=null;
	
	boolean textEmpty=false;
	/**
	 * The arrow triangles are 2 px smaller than the end boxes that hold them; scrollbar_height is
	 * set on each draw for drawSlider.
	 */
	private int scrollbar_width=20,scrollbar_end_box_height=20,scrollbar_arrow_width=scrollbar_width-2,scrollbar_arrow_height=scrollbar_end_box_height-2,scrollbar_height;
	private String scrollableText=null;
	private boolean scrollableTextScrollBar=false;
	private int scrollableTextOffset=0;
	private int scrollableTextLeft;
	private int scrollableTextTop;
	private int scrollableTextWidth;
	private int scrollableTextActualWidth;
	private int scrollableTextHeight;
	private int scrollableTextColor;
	private int scrollableTextAlignment;
	private int scrollableTextVisibleLines=0;
	private int scrollableTextTotalLines;
	private int scrollableTextFirstLine;
	private int scrollableTextLineSpace;/*行间距*/
	private int scrollbarSliderTop=0;
	private int scrollbarSliderHeight=0;
	/**
	 * Pairs of [start, end) offsets into scrollableText, so line i spans entries 2i and 2i+1.
	 */
	private int[] scrollableTextLines=null;
	private int m_SlideBackColor=0xFFFFFF, m_SlideArrowColor=0xFF0000, m_SlideRectColor=0x000000;
	
	public TextManager(InputManager input,ScriptManager script)
	{
		m_Input=input;
		m_Script=script;
	}
	protected void InitText(String Src,int portrait,int AniIndex,boolean isreplay,boolean isLeft,boolean shutter)
	{
		try 
		{
			m_TextState=0;
			m_ShowTextCount=1;
			m_CurrentPages=0;
			m_CurrentStr=null;
			MaxWordPerLine=0;
			MaxLine=0;
			clipH=0;
			ClipPos=0;
			boardXAdd=0;
			boardYAdd=0;
			boardWAdd=0;
			boardHAdd=0;
			isPaintShuttOver=false;
			isPaintBoardOver=false;
			isShutter=false;
			isBoarder=false;
			UI_Scene.isShowTouch=false;
			
			try
			{
				// The panel image is loaded once and reused by later calls; if loading fails the
				// fallback path draws a filled rectangle instead.
				if(Board==null)
				{
					Board=Image.createImage("/talkpanel.png");
				}
			}
			catch(Exception e)
			{
				Board=null;
			}
			
			if(Board!=null)
			{
				// The panel sits flush with the bottom of the screen.
				m_DrawY=(short)(SCREEN_HEIGHT - Board.getHeight());
			}
			else
			{	
				m_DrawY=(short)(SCREEN_HEIGHT - FONT_H*SHOWLINES-DISTANCE*3);
			}
				m_DrawX=22;
			
						
			// Building a fresh buffer lets the markup parsing below delete and insert characters
			// without touching the caller's string.
			m_CurrentStr=new StringBuffer(Src);
			
			for(int i=0;i<m_ColorPos.length;i++)
			{
				m_ColorPos[i][0]=-1;
				m_ColorPos[i][1]=-1;
			}
			
			if(portrait==-1)
			{
				// Without a portrait, lines wrap to the panel width less the margins, e.g. a 300
				// px panel and 12 px glyphs give (300-6)/12 = 24 characters per line.
				MaxWordPerLine=(byte)((Board.getWidth()-(DISTANCE*2))/FONT_W);
				
				m_CharX=(short)(m_DrawX+4);	
				m_CharY=(short)(m_DrawY+DISTANCE);
				Protrait=null;
			}
			else
			{
				Protrait = null;
        		Protrait = new AniManager("/protrait/"+ portrait + ".sp2", "/protrait/" + portrait);
				
				Protrait.SetAnimation(0);
				
				isShutter=shutter;
				
				int proW = Protrait.getFrameWidth(0);
				int proH = Protrait.getFrameHeight(0);
				
				// number of 12-pixel strips covering the portrait height
				if(isShutter)
				{
					// For example, a 40 px tall portrait gives 40/12 = 3 with a remainder, so 4
					// strips.
					if(proH%12==0)
					{
						ClipPos=(byte)(proH/12);	
					}
					else
					{
						ClipPos=(byte)(proH/12+1);
					}
				}
				if(isBoarder)
				{
					boardXAdd=Define.SCREEN_WIDTH/2;
					boardYAdd=m_DrawY+(FONT_H*2+DISTANCE*2)/2;
					boardWAdd=0;
					boardHAdd=0;
				}
				else
				{
					boardXAdd=m_DrawX;
					boardYAdd=m_DrawY;
					boardWAdd=SCREEN_WITDH-1;
					boardHAdd=FONT_H*2+DISTANCE*2;
				}
				
				// With a portrait, text starts at x 180 and wraps within a fixed 291 px width.
				MaxWordPerLine=(byte)(291/FONT_W);
				m_CharX=180;
				m_CharY=(short)(m_DrawY+DISTANCE);
				
				if(isLeft)
				{
					m_ProtraitX=22;
					m_ProtraitY=m_DrawY;
				}
				else
				{
					m_ProtraitX=22;
					m_ProtraitY=m_DrawY;
				}
			}
			
			int index=0;
			for(int i=0;i<m_CurrentStr.length();i++)
			{
				// A backslash followed by a digit is a color code: "ab\3cd" becomes "abcd" with
				// the pair {2,3} recorded, and i-- makes the loop re-examine the character that
				// moved into position i.
				if((m_CurrentStr.charAt(i)=='\\')&&((m_CurrentStr.charAt(i+1)-'0')>=0)&&(9>=(m_CurrentStr.charAt(i+1)-'0')))
					{
						m_ColorPos[index][0]=(short)i;
						m_ColorPos[index][1]=(short)(m_CurrentStr.charAt(i+1)-'0');
						m_CurrentStr.delete(i, i+2);
						index++;
						i--;
					}
					else if(m_CurrentStr.charAt(i)=='%'&&m_CurrentStr.charAt(i+1)=='%')
					{
						int indexnum=0;
						int memIndex=0;
						// Up to three digits after "%%" are read as an index into
						// ScriptManager.m_Mem; with no digits the index stays 0.
						for(int j=0;j<3&&(i+2)+j<m_CurrentStr.length()&&m_CurrentStr.charAt((i+2)+j) - '0'>-1&&m_CurrentStr.charAt((i+2)+j) - '0'<10;j++)
						{
							indexnum++;
							memIndex=memIndex*10+(m_CurrentStr.charAt((i+2)+j) - '0');
						}
						
						// The marker and its digits are replaced by the stored text, e.g. "%%12!"
						// becomes m_Mem[12] followed by "!"; the loop then continues after the
						// first inserted character.
						m_CurrentStr.delete(i,i+2+indexnum);
						m_CurrentStr.insert(i,ScriptManager.m_Mem[memIndex]);
					}
			}
			
			// Both counts round up, e.g. 50 characters at 24 per line give 3 lines, and 3 lines at
			// SHOWLINES 3 give 1 page.
			MaxLine=(m_CurrentStr.length()%MaxWordPerLine==0)?(byte)(m_CurrentStr.length()/MaxWordPerLine):(byte)(m_CurrentStr.length()/MaxWordPerLine+1);
			MaxPage=(MaxLine%SHOWLINES==0)?(byte)(MaxLine/SHOWLINES):(byte)((MaxLine/SHOWLINES)+1);
		} 
		catch (Exception e) 
		{	
			e.printStackTrace();
		}	
	}
	protected void InitInfo(String src,int delay)
	{
		// A delay of -1 means three seconds' worth of frames.
		m_InfoDelay=delay!=-1?delay:Define.FPS*3;
		m_ManualCancelDelay=Define.FPS/2;
		MaxLine=1;
		m_TextState=1;
		m_CurrentStr=new StringBuffer(src);
		int index1=0;
		int index2=0;
		int pos1=0;
		MaxWordPerLine=0;
		for(int i=0;i<m_EnterLinePos.length;i++)
		{
			m_EnterLinePos[i]=-1;
		}
		for(int i=0;i<m_ColorPos.length;i++)
		{
			m_ColorPos[i][0]=-1;
			m_ColorPos[i][1]=-1;
		}
		for(int i=0;i<m_CurrentStr.length();i++)
		{
			if((m_CurrentStr.charAt(i)=='\\')&&((m_CurrentStr.charAt(i+1)-'0')>=0)&&(9>=(m_CurrentStr.charAt(i+1)-'0')))
			{
				m_ColorPos[index1][0]=(short)i;
				m_ColorPos[index1][1]=(short)(m_CurrentStr.charAt(i+1)-'0');
				m_CurrentStr.delete(i, i+2);
				index1++;
				i--;
			}
			else if(m_CurrentStr.charAt(i)=='\\'&&m_CurrentStr.charAt(i+1)=='n')
			{
				// On a "\n" marker the finished line's length is i-pos1 and pos1 moves to the
				// start of the next line, e.g. "ab\ncde" records 2, then the last-line check gives
				// MaxWordPerLine 3.
				if(i-pos1>MaxWordPerLine)
					MaxWordPerLine=(byte)(i-pos1);
				MaxLine++;
				m_EnterLinePos[index2]=(short)(i-pos1);
				m_CurrentStr.delete(i, i+2);
				index2++;
				pos1=i;
				i--;
			}
			else if(i==m_CurrentStr.length()-1)
			{
				if(m_CurrentStr.length()-pos1>MaxWordPerLine)
				{
					MaxWordPerLine=(byte)(m_CurrentStr.length()-pos1);
				}
			}
		}
		// With no breaks the popup is exactly as wide as the whole string.
		if(MaxLine==1)
		{
			MaxWordPerLine=(byte)m_CurrentStr.length();
		}
		// The board starts as a zero-size rectangle at the screen center and grows in Draw.
		boardXAdd=Define.SCREEN_WIDTH/2;
		boardYAdd=Define.SCREEN_HEIGHT/2;
		boardWAdd=0;
		boardHAdd=0;
		isPaintBoardOver=false;
	}
	
	protected void InitRolltext(int x,int y,int w,int h,int speed,boolean isheng,boolean isspeedup,String src)
	{
		m_RollTextOff=0;
		m_RollTextX=x+160;
		m_RollTextY=y;
		m_RollTextW=w;
		m_RollTextH=h;
		m_RollTextSpeed=speed;
		isHeng=isheng;
		isSpeedUp=isspeedup;
		m_TextState=3;
		m_CurrentStr=new StringBuffer(src);
		if(isHeng)
		{
			// Estimated number of lines the text fills once wrapped, e.g. 40 characters of 12 px
			// in a 120 px box give 4; Draw uses it to tell when the text has scrolled out.
			MaxLine=(byte)(src.length()*FONT_W/m_RollTextW);
		}
		else
		{
			MaxLine=(byte)(src.length()*FONT_H/m_RollTextH);
		}
	}
	
	protected void InitList(String Title,String[][] menu)
	{
		m_CurrentStr=new StringBuffer(Title);
		m_Menu=menu;
		m_TextState=4;
		// The list box is as wide as the longest label, with three characters as the minimum, plus
		// 10 px padding, e.g. labels of 2 and 5 characters at 12 px give 60+10 = 70.
		m_MenuBoardW=FONT_W*3;
		for(int i=0;i<m_Menu.length;i++)
		{
			if(m_Menu[i][0].length()*FONT_W>m_MenuBoardW)
			{
				m_MenuBoardW=m_Menu[i][0].length()*FONT_W;
			}
		}
		m_MenuBoardW+=10;
		m_MenuBoardH=m_Menu.length*FONT_H+10;
		m_MenuBoardX=SCREEN_WITDH/2-m_MenuBoardW/2;
		m_MenuBoardY=SCREEN_HEIGHT/2-m_MenuBoardH/2;
		m_MenuSelect=0;
	}
	
	protected void InitFtext(String src,int textheight,int delay)
	{
		// A text height of -1 leaves the message vertically centered.
		m_FTextHeight=textheight!=-1?textheight:0;
		m_InfoDelay=delay!=-1?delay:Define.FPS*3;
		MaxLine=1;
		m_TextState=2;
		m_CurrentStr=new StringBuffer(src);
		int index1=0;
		int index2=0;
		int pos1=0;
		MaxWordPerLine=0;
		for(int i=0;i<m_EnterLinePos.length;i++)
		{
			m_EnterLinePos[i]=-1;
		}
		for(int i=0;i<m_ColorPos.length;i++)
		{
			m_ColorPos[i][0]=-1;
			m_ColorPos[i][1]=-1;
		}
		for(int i=0;i<m_CurrentStr.length();i++)
		{
			if((m_CurrentStr.charAt(i)=='\\')&&((m_CurrentStr.charAt(i+1)-'0')>=0)&&(9>=(m_CurrentStr.charAt(i+1)-'0')))
			{
				m_ColorPos[index1][0]=(short)i;
				m_ColorPos[index1][1]=(short)(m_CurrentStr.charAt(i+1)-'0');
				m_CurrentStr.delete(i, i+2);
				index1++;
				i--;
			}
			else if(m_CurrentStr.charAt(i)=='\\'&&m_CurrentStr.charAt(i+1)=='n')
			{
				if(i-pos1>MaxWordPerLine)
					MaxWordPerLine=(byte)(i-pos1);
				m_EnterLinePos[index2]=(short)(i-pos1);
				pos1=i;
				m_CurrentStr.delete(i, i+2);
				index2++;
				i--;
				MaxLine++;
			}
		}
		// The last line has no break after it, so it is measured here.
		if(MaxLine>1&&m_CurrentStr.length()-pos1>MaxWordPerLine)
		{
			MaxWordPerLine=(byte)(m_CurrentStr.length()-pos1);
		}
	}
	
	protected void Draw(Graphics g)
	{
		int OffX;
		int OffY;
		int drawX;
		int drawY;
		int col=g.getColor();
		switch(m_TextState)
		{
		case 0://general display
			g.setClip(0, 0, SCREEN_WITDH, SCREEN_HEIGHT);
			// Each frame the board grows by a tenth of its half-size; once an edge passes zero it
			// snaps to the final panel rectangle.
			if(isBoarder)
			{
				int xadd=Define.SCREEN_WIDTH/2/10;
				int yadd=(FONT_H*2+DISTANCE*2)/2/10;
				boardXAdd-=xadd;
				boardYAdd-=yadd;
				boardWAdd+=xadd*2;
				boardHAdd+=yadd*2;
				if(boardXAdd<0||boardYAdd<0)
				{
					boardXAdd=m_DrawX;
					boardYAdd=m_DrawY;
					boardWAdd=SCREEN_WITDH-1;
					boardHAdd=FONT_H*2+DISTANCE*2;
					isPaintBoardOver=true;
				}
			}
			else
			{
				isPaintBoardOver=true;
			}
			if(Board!=null)
			{
				if(!isPaintBoardOver)
				{
					g.setClip(boardXAdd, boardYAdd, boardWAdd, boardHAdd);
				}
				g.drawImage(Board, m_DrawX,m_DrawY, 18);
				if(isPaintBoardOver)
				{}
				else
				{
					// While the board is still growing the frame ends here, so no portrait or text
					// is drawn until the animation completes.
					break;
				}
			}
			else
			{
				g.setColor(FILLCOLOR);
				g.fillRect(boardXAdd, boardYAdd, boardWAdd, SCREEN_HEIGHT-boardYAdd);
				g.setColor(SIDECOLOR);
				g.drawRect(boardXAdd, boardYAdd, boardWAdd, SCREEN_HEIGHT-boardYAdd);
				if(isPaintBoardOver)
				{}
				else
				{
					break;
				}
			}
			
			if(Protrait!=null)
			{
				if(isShutter)
				{
					if(!isPaintShuttOver)
					{
						for(int i=0;i<ClipPos;i++)
						{
							// Every strip is clipped to clipH px, so all strips open together like
							// blinds as clipH grows by one per frame.
							g.setClip(0,m_ProtraitY + i*12 - Protrait.getFrameHeight(0),Define.SCREEN_WIDTH,clipH);
							Protrait.DrawAnimation(g, -m_ProtraitX, -m_ProtraitY);
						}
						if(clipH<12)
						{
							clipH++;
							// Returning until clipH reaches 12 holds back the text until the
							// shutter is fully open.
							break;
						}
						isPaintShuttOver=true;
					}
					else
					{
						Protrait.DrawAnimation(g, -m_ProtraitX, -m_ProtraitY);	
					}
				}
				else
				{
					Protrait.DrawAnimation(g, -m_ProtraitX, -m_ProtraitY);
				}
			}
			 
			OffX=0;
			OffY=0;
			drawX=m_CharX;
			drawY=m_CharY;
			int start=0;
			int end=0;
			// Window of characters on the current page, e.g. page 1 at 24 per line gives start 72
			// and end 144.
			start=m_CurrentPages*MaxWordPerLine*SHOWLINES;
			end=m_CurrentPages*MaxWordPerLine*SHOWLINES+MaxWordPerLine*SHOWLINES;
			g.setColor(Define.TEXT_COLOR[0]);
			
			try{
				for(int i=0;i<m_CurrentStr.length();i++)
				{
					// The color lookup runs for every character, including those before the page,
					// so a color set on an earlier page carries into this one.
					for(int j=0;j<m_ColorPos.length;j++)
					{
						if(i==m_ColorPos[j][0])
						{
							g.setColor(Define.TEXT_COLOR[m_ColorPos[j][1]]);
							break;
						}
					}
					
					if(start<=i&&i<end)
					{
						if(i-start<m_ShowTextCount)
						{
							g.drawChar(m_CurrentStr.charAt(i), FONT_W*(OffX)+drawX, FONT_H*(OffY)+drawY, 18);
							
							if(OffX>=MaxWordPerLine-1)
							{
								OffY++;
								OffX=0;
							}
							else
							{
								OffX++;
							}	
						}
					}
					
				}
			}catch(Exception e){}
			
			
			// Reveals one more character per frame until the page capacity is reached.
			if(m_ShowTextCount<MaxWordPerLine*SHOWLINES)
			{
				m_ShowTextCount++;
			}
			g.setColor(col);
			break;
		case 1:// int info
			OffX=0;
			OffY=0;
			if(MaxWordPerLine==0)
			{
				drawX=(Define.SCREEN_WIDTH-m_CurrentStr.length()*Define.FONTWIDTH)/2;
			}
			else
			{
				drawX=(Define.SCREEN_WIDTH-MaxWordPerLine*Define.FONTWIDTH)/2;
			}
			drawY=(Define.SCREEN_HEIGHT-MaxLine*Define.FONTHEIGHT)/2;
			
			int drawW=MaxWordPerLine*Define.FONTWIDTH+8;
			int drawH=MaxLine*Define.FONTHEIGHT+8;
			
			if(!isPaintBoardOver)
			{
				// The popup board grows by a fifth of its half-size per frame before snapping to
				// the text rectangle.
				int xadd=drawW/2/5;
				int yadd=drawH/2/5;
				boardXAdd-=xadd;
				boardYAdd-=yadd;
				boardWAdd+=xadd*2;
				boardHAdd+=yadd*2;
				if(boardXAdd<(Define.FONTWIDTH-drawW)/2||boardYAdd<(Define.SCREEN_HEIGHT-drawH)/2)
				{
					boardXAdd=drawX;
					boardYAdd=drawY;
					boardWAdd=drawW;
					boardHAdd=drawH;
					isPaintBoardOver=true;
				}
			}
			
			if(!isPaintBoardOver)
			{
				g.setClip(boardXAdd, boardYAdd, boardWAdd, boardHAdd);
				g.setColor(0x0E1A1E);
				g.fillRect(boardXAdd, boardYAdd, boardWAdd, boardHAdd);
				break;
			}
			else
			{
				ToolsManager.drawBorder(g, boardXAdd-4, boardYAdd-4, boardWAdd, boardHAdd, ToolsManager.m_BoardImg, ToolsManager.PANELBORDERINFO, 0x0E1A1E);
				g.setColor(Define.TEXT_COLOR[0]);
				try{
				for(int i=0;i<m_CurrentStr.length();i++)
				{
					for(int j=0;j<m_ColorPos.length;j++)
					{
						if(i==m_ColorPos[j][0])
						{
							g.setColor(Define.TEXT_COLOR[m_ColorPos[j][1]]);
							break;
						}
					}
					g.drawChar(m_CurrentStr.charAt(i), FONT_W*(OffX)+drawX, FONT_H*(OffY)+drawY, 18);
					// A line ends when OffX reaches its recorded length minus one; once an entry
					// is -1 the rest of the text stays on that line.
					if(OffX>=m_EnterLinePos[OffY]-1&&m_EnterLinePos[OffY]!=-1)
					{
						OffY++;
						OffX=0;
					}
					else
					{
							OffX++;
					}	
				}
				}catch(Exception e){}
				g.setColor(col);
				break;
			}
		case 2:// full-screen info
			g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
			g.setColor(0);
			g.fillRect(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
			OffX=0;
			OffY=0;
			if(MaxWordPerLine==0)
			{
				drawX=(Define.SCREEN_WIDTH-m_CurrentStr.length()*Define.FONTWIDTH)/2;
			}
			else
			{
				drawX=(Define.SCREEN_WIDTH-MaxWordPerLine*Define.FONTWIDTH)/2;
			}
			// A nonzero height from InitFtext fixes the top edge; otherwise the block is centered.
			if(m_FTextHeight!=0)
			{
				drawY = m_FTextHeight;
			}
			else
			{
				drawY=(Define.SCREEN_HEIGHT-MaxLine*Define.FONTHEIGHT)/2;
			}
			g.setColor(Define.TEXT_COLOR[0]);
			try{
			for(int i=0;i<m_CurrentStr.length();i++)
			{
				for(int j=0;j<m_ColorPos.length;j++)
				{
					if(i==m_ColorPos[j][0])
					{
						g.setColor(Define.TEXT_COLOR[m_ColorPos[j][1]]);
						break;
					}
				}
				g.drawChar(m_CurrentStr.charAt(i), FONT_W*(OffX)+drawX, FONT_H*(OffY)+drawY, 18);
				if(OffX>=m_EnterLinePos[OffY]-1&&m_EnterLinePos[OffY]!=-1)
				{
					OffY++;
					OffX=0;
				}
				else
				{
						OffX++;
				}	
			}
			}catch(Exception e){}
			g.setColor(col);
			break;
		case 3://rolltext
			if(isHeng)
			{
				g.setClip(0, m_RollTextY, Define.SCREEN_WIDTH, m_RollTextH);
			}
			else
			{
				g.setClip(m_RollTextX, 0, m_RollTextW, Define.SCREEN_HEIGHT);
			}
			OffX=0;
			OffY=0;
			g.setColor(0xFFFFFF);
			if(isHeng)
			{
				for(int i=0;i<m_CurrentStr.length();i++)
				{
					// Rolling text is not pre-parsed, so literal "\n" pairs are handled here: both
					// characters are skipped and a new line starts.
					if((m_CurrentStr.charAt(i)=='\\')&&(m_CurrentStr.charAt(i+1)=='n'))
					{
						i=i+1;
						OffY++;
						OffX=0;
						continue;
					}
					// Lines start below the box bottom and move up by m_RollTextOff, which grows
					// by m_RollTextSpeed each frame.
					g.drawChar(m_CurrentStr.charAt(i), m_RollTextX+FONT_W*(OffX),m_RollTextY+m_RollTextH+FONT_H*(OffY)-m_RollTextOff, 18);
					// A line wraps when the next glyph would reach the box width.
					if((OffX+1)*FONT_W>=m_RollTextW)
					{
						OffY++;
						OffX=0;
					}
					else
					{
							OffX++;
					}	
				}
			}
			else
			{
				for(int i=0;i<m_CurrentStr.length();i++)
				{
					if((m_CurrentStr.charAt(i)=='\\')&&(m_CurrentStr.charAt(i+1)=='n'))
					{
						i=i+1;
						// In column mode each new column is placed one glyph to the left, while
						// the whole block moves right by the offset.
						OffX--;
						OffY=0;
						continue;
					}
					g.drawChar(m_CurrentStr.charAt(i), m_RollTextX+FONT_W*(OffX)+m_RollTextOff,m_RollTextY+FONT_H*(OffY), 20);
					if((OffY+2)*FONT_H>=m_RollTextH)//this is seted for mutiline rolling text
					{
						OffX--;
						OffY=0;
					}
					else
					{
							OffY++;
					}
				}
			}
			if(isHeng)
			{
				m_RollTextOff+=m_RollTextSpeed;
				// Clearing the text ends the roll once it has moved past the box plus all lines,
				// e.g. a 60 px box with 4 lines of 12 px ends after offset 108.
				if(m_RollTextOff>m_RollTextH+MaxLine*FONT_H)
				{
					m_CurrentStr=null;
				}
			}
			else
			{
				m_RollTextOff+=m_RollTextSpeed;
				if(m_RollTextOff>m_RollTextW+MaxLine*FONT_W)
				{
					m_CurrentStr=null;
				}
			}
			break;
		case 4:
			OffX=0;
			OffY=0;
			// The title sits in a fixed panel at the bottom of the screen, wrapped at 180 px.
			ToolsManager.drawBorder(g, 140, SCREEN_HEIGHT-FONT_H*3-10, 200, FONT_H*3+10, ToolsManager.m_BoardImg, ToolsManager.PANELBORDERINFO, 0x0E1A1E);
			g.setColor(0xFFFFFF);
			for(int i=0;i<m_CurrentStr.length();i++)
			{
				g.drawChar(m_CurrentStr.charAt(i), FONT_W*(OffX)+145, SCREEN_HEIGHT-FONT_H*2-5+FONT_H*(OffY), 18);
				if((OffX+1)*FONT_W>=180)
				{
					OffY++;
					OffX=0;
				}
				else
				{
						OffX++;
				}	
			}
			ToolsManager.drawBorder(g, m_MenuBoardX, m_MenuBoardY-FONT_H-5, m_MenuBoardW, m_MenuBoardH, ToolsManager.m_BoardImg, ToolsManager.PANELBORDERINFO, 0x0E1A1E);
			g.setColor(0x555555);
			// Highlight bar behind the selected row, offset by the same FONT_H+5 that shifts the
			// menu board up.
			g.fillRect(m_MenuBoardX+5, m_MenuBoardY-FONT_H-5+5+m_MenuSelect*FONT_H, m_MenuBoardW-10, FONT_H);
			g.setColor(0xFFFFFF);
			for(int i=0;i<m_Menu.length;i++)
			{
				g.drawString(m_Menu[i][0], SCREEN_WITDH/2, m_MenuBoardY+5+FONT_H*i-FONT_H-5, 17);
			}
			break;
		default:
			break;
		}
	}
	
	public boolean isEmpty()
	{
		// True when the text was closed or never set; the closing flag is consumed here and the
		// text dropped, so later calls stay true until the next Init.
		if(!(textEmpty||m_CurrentStr==null))
		{
			return false;
		}
		else
		{
			if(textEmpty)
			{
				textEmpty=false;
				m_CurrentStr=null;
			}
			return true;
		}
	}
	public boolean KeyProcess()
	{
		switch(m_TextState)
		{
		case 0:
			if(m_Input.isPressed(InputManager.K_5|InputManager.K_FIRE))
			{
				// Input is ignored until the shutter and board animations have finished.
				if((isPaintShuttOver||!isShutter)&&(isPaintBoardOver||!isBoarder))
				{
					// The first press completes the reveal of the page, counting the characters
					// left on a short last page; a later press turns the page or closes the text.
					if((m_ShowTextCount<MaxWordPerLine*SHOWLINES)&&m_ShowTextCount<(m_CurrentStr.length()-MaxWordPerLine*SHOWLINES*m_CurrentPages))
					{
						m_ShowTextCount=MaxWordPerLine*SHOWLINES;
					}
					else
					{
						if(m_CurrentPages<MaxPage-1)
						{
							m_ShowTextCount=1;
							m_CurrentPages++;
						}
						else
						{
							textEmpty=true;
							UI_Scene.isShowTouch=true;
							m_Input.clearButton();
							// Returns true only on the call that closes the text.
							return true;
						}
					}
				}
			}
			break;
		case 1:
			// Short-circuit order means the manual delay counts down only while the auto-close
			// delay has not yet run out.
			if((--m_InfoDelay)<=0||((--m_ManualCancelDelay)<=0&&m_Input.isKeyHolding(InputManager.K_5|InputManager.K_FIRE)))
			{
								 textEmpty=true;
								m_Input.clearButton();
								return true;
			}
			break;
		case 2:
				if((--m_InfoDelay)<=0)
				{
									textEmpty=true;
									m_Input.clearButton();
									return true;
				}
				break;
		case 3:
			if(isSpeedUp&&m_Input.isKeyHolding(InputManager.K_5|InputManager.K_FIRE))
			{
				// Holding the key adds an extra step to the one Draw applies, doubling the roll
				// speed.
				m_RollTextOff+=m_RollTextSpeed;
			}
			break;
		case 4:
			if(m_Input.isPressed(InputManager.K_2|InputManager.K_UP))
			{
				// Selection wraps around at both ends of the list.
				if((--m_MenuSelect)<0)
				{
					m_MenuSelect=m_Menu.length-1;
				}
			}
			if(m_Input.isPressed(InputManager.K_8|InputManager.K_DOWN))
			{
				if((++m_MenuSelect)>m_Menu.length-1)
				{
					m_MenuSelect=0;
				}
			}
			if(m_Input.isPressed(InputManager.K_5|InputManager.K_FIRE))
			{
				textEmpty=true;
				m_Input.clearButton();
				// The second column of the chosen row is parsed as an integer and handed to the
				// script as its result.
				ScriptManager.m_result=Integer.parseInt(m_Menu[m_MenuSelect][1]);
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	public void setColor(int Back,int Arrow,int Rect) {
		m_SlideBackColor = Back;
		m_SlideArrowColor  = Arrow;
		m_SlideRectColor = Rect;
	}
	
	public void scrollText(boolean up) {
		// up is defined as being towards the beginning of the text
		// down is defined as being towards the ending of the text
		if (up) {
			if (scrollableTextFirstLine > 0)
				scrollableTextFirstLine--;
		} else {
			// Moves down only while lines remain below the visible window.
			if (scrollableTextFirstLine + scrollableTextVisibleLines < scrollableTextTotalLines)
				scrollableTextFirstLine++;
		}
	}
	
	public void Release() {
		scrollableText="";
	}
	
	public int getSliderTop() {
		return scrollbarSliderTop;
	}
	
	public int getSliderHeight() {
		return scrollbarSliderHeight;
	}
	
	public void keyPressed()
	{
		if(m_Input.isKeyHolding(InputManager.K_2|InputManager.K_UP))
			scrollText(true);
		else if(m_Input.isKeyHolding(InputManager.K_8|InputManager.K_DOWN))
			scrollText(false);
	}
	
	public void draw(Graphics g) {
		
		g.setClip(0,0,Define.SCREEN_WIDTH,Define.SCREEN_HEIGHT);
		
		g.setColor(scrollableTextColor);
		int left, y;
		left = 5;
		y = scrollableTextTop + scrollableTextOffset;
		// Alignment bit 1 centers the text block and each line within it, bit 2 aligns to
		// scrollableTextLeft, and with neither the text starts at x 5.
		if ((scrollableTextAlignment & 1) != 0)
			left = scrollableTextLeft + (scrollableTextWidth - scrollableTextActualWidth) / 2;
		if ((scrollableTextAlignment & 2) != 0)
			left = scrollableTextLeft;
		for (int i = scrollableTextFirstLine;
		i < scrollableTextFirstLine + scrollableTextVisibleLines && i < scrollableTextTotalLines; i++) {
			String str = scrollableText.substring(scrollableTextLines[i * 2], scrollableTextLines[i * 2 + 1]);
			int w = ToolsManager.stringWidth(str);
			int x = left + ((scrollableTextAlignment & 1) != 0 ? (scrollableTextActualWidth - w) / 2 : 0);
			g.drawString(str, x, y, 18);
			y += DEFAULTFONTHEIGHT + scrollableTextLineSpace;
		}
		if (scrollableTextScrollBar && scrollableTextTotalLines > 0)
		{
			drawScrollBar(g, scrollableTextLeft + scrollableTextWidth + H_GAP + scrollbar_width - 1, scrollableTextTop, scrollableTextHeight,
					scrollableTextFirstLine * 100 / scrollableTextTotalLines + 1, scrollableTextVisibleLines * 100 / scrollableTextTotalLines);
		}
	}
	
	private void drawScrollBar(Graphics g, int scrollBarCol, int scrollBarRow, int height, int sliderBegin, int sliderSize) {
		int startingX = scrollBarCol - scrollbar_width;
		// Stored for drawSlider, which needs the full bar height to size its track.
		scrollbar_height = height;
		g.setClip(0,0,Define.SCREEN_WIDTH,Define.SCREEN_HEIGHT);
		int oldColor = g.getColor();
		int startingY = scrollBarRow;
		g.setColor(m_SlideBackColor);
		g.fillRect(startingX, scrollBarRow, scrollbar_width, height);
		g.setColor(m_SlideArrowColor);
		int arrowPointColumn = startingX + scrollbar_width / 2;
		ToolsManager.fillTriangle(g, arrowPointColumn,
				scrollBarRow + 2, scrollbar_arrow_width,
				scrollbar_arrow_height, 1);
		ToolsManager.fillTriangle(g, arrowPointColumn,
				scrollBarRow + height - 2, scrollbar_arrow_width,
				scrollbar_arrow_height, 2);
		drawSlider(g, startingX, startingY, sliderBegin, sliderSize);
		g.setColor(m_SlideBackColor);
		int scrollBarLeftEdge = startingX;
		g.drawRect(scrollBarLeftEdge, scrollBarRow, scrollbar_width, height);
		// Separator lines below the top end box and above the bottom end box mark off the arrow
		// areas.
		int lineRow = scrollbar_end_box_height + startingY + 1;
		g.drawLine(scrollBarLeftEdge, lineRow,
				scrollbar_width + scrollBarLeftEdge, lineRow);
		lineRow = scrollbar_height + scrollBarRow
		- scrollbar_end_box_height - 1;
		g.drawLine(scrollBarLeftEdge, lineRow,
				scrollbar_width + scrollBarLeftEdge, lineRow);
		g.setColor(oldColor);
	}
	
	private void drawSlider(Graphics g, int scrollBarX, int scrollBarY,
			int sliderBegin, int sliderSize) {
		int oldColor = g.getColor();
		// The slider moves within the track between the two end boxes, e.g. height 200 with 20 px
		// boxes gives 160, so begin 26 maps to 41 px and size 20 to 32 px.
		int maxHeight = scrollbar_height - (scrollbar_end_box_height * 2);
		int beginRow = scrollbar_end_box_height + scrollBarY
		+ Math.max(1, sliderBegin * maxHeight / 100);
		int sliderLength = sliderSize * maxHeight / 100;
		// A zero-length slider is drawn 2 px tall so it stays visible.
		if (sliderLength == 0) {
			sliderLength = 2;
		} else if (sliderLength > maxHeight) {
			sliderLength = maxHeight;
		}
		g.setColor(m_SlideRectColor);
		g.fillRect(scrollBarX + 1, beginRow, scrollbar_width - 1,
				sliderLength);
		g.setColor(oldColor);
		
		// The slider geometry is kept for textpointerPressed to decide whether a touch falls above
		// or below it.
		scrollbarSliderTop = beginRow;
		scrollbarSliderHeight = sliderLength;
	}
	
	public void setScrollableText(String str, int left, int top, int width,
			int height, int linespace, int color, int alignment,
			boolean scrollbar) {
		// The first layout uses the full width; only if a scroll bar is requested and the text
		// overflows is it laid out again, narrower by the bar width, so lines clear the bar.
		scrollableTextScrollBar = false;
		setScrollableText1(str, left, top, width, height, linespace, color,
				alignment);
		if (scrollbar
				&& scrollableTextVisibleLines < scrollableTextTotalLines) {
			scrollableTextScrollBar = true;
			setScrollableText1(str, left, top,
					width - scrollbar_width - H_GAP, height, linespace,
					color, alignment);
		}
	}
	
	public void setScrollableText1(String str, int left, int top, int width,
			int height, int linespace, int color, int alignment) {
		scrollableText = str;
		scrollableTextColor = color;
		scrollableTextLeft = left;
		scrollableTextTop = top;
		scrollableTextWidth = width;
		scrollableTextActualWidth = 0;
		scrollableTextHeight = height;
		scrollableTextAlignment = alignment;
		scrollableTextTotalLines = 0;
		scrollableTextFirstLine = 0;
		scrollableTextLineSpace = linespace;
		// Whole lines that fit, e.g. height 100 with 16 px font and 4 px spacing gives 5.
		scrollableTextVisibleLines = height
		/ (DEFAULTFONTHEIGHT + linespace);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		int offset = 0;
		try {
			int linew = 0;
			int linestart = 0;
			while (offset < str.length()) {
				int w = ToolsManager.charWidth(str.charAt(offset));
				char ch = str.charAt(offset);
				boolean cr = ch == '\n' || ch == '\r';
				int skip = 0;
				if (offset + 1 < str.length()) {
					// A literal backslash followed by 'n' also ends a line, and skip makes both
					// characters be consumed.
					if (ch == '\\' && str.charAt(offset + 1) == 'n') {
						skip = 1;
						cr = true;
					}
				}
				linew += w;
				if (linew > scrollableTextWidth || cr) {
					dos.writeInt(linestart);
					if (cr) {
						dos.writeInt(offset);
						offset++;
						if (offset < str.length()) {
							char ch2 = str.charAt(offset);
							//for when the char immediately after \n is itself\r or \n
							if (ch != ch2 && (ch2 == '\r' || ch2 == '\n')) {
								offset++;
							}
						}
						offset += skip;
					} else {
						linew -= w;
						// Width is checked after the character is added, so on overflow it is
						// taken back and the line ends before it. The loop then resumes from the
						// new line start, which is that character.
						dos.writeInt(offset);
					}
					if (linew > scrollableTextActualWidth)
						scrollableTextActualWidth = linew;
					linew = 0;
					linestart = offset;
					continue;
				}
				offset++;
			}
			// The last line has no terminator, so it is written here if it holds any characters.
			if (linew > 0) {
				dos.writeInt(linestart);
				dos.writeInt(str.length());
			}
		} catch (Exception e) {
		}
		// The start and end offsets were written as 4-byte ints, so the buffer holds buf.length/4
		// values and half as many lines.
		byte[] buf = baos.toByteArray();
		scrollableTextLines = new int[buf.length / 4];
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
		int i = 0;
		try {
			for (i = 0; i < buf.length / 4; i++) {
				scrollableTextLines[i] = dis.readInt();
			}
			scrollableTextTotalLines = scrollableTextLines.length / 2;
		} catch (Exception e) {
			scrollableTextLines = null;
		}
		
		int calclines = scrollableTextVisibleLines;
		if ((alignment & 8) != 0
				&& calclines > scrollableTextTotalLines)
			calclines = scrollableTextTotalLines;
		// Centers the visible block vertically, e.g. height 100, 16 px font, 4 px spacing and 4
		// lines give (100-80+4)/2 = 12; alignment bit 8 uses the real line count when it is
		// smaller.
		scrollableTextOffset = (height - (DEFAULTFONTHEIGHT + linespace)
				* calclines + linespace) / 2;
		// With no measured width, or one wider than the box, centering falls back to the box
		// width.
		if (scrollableTextActualWidth == 0
				|| scrollableTextActualWidth > scrollableTextWidth)
			scrollableTextActualWidth = scrollableTextWidth;
	}
	
	public void pointerPressed(int x,int y)
	{
		switch(m_TextState)
		{
		case 0:
		case 1:
		case 2:
		case 3:
			// In the non-list states any touch acts as the confirm key.
			InputManager.setKey(InputManager.K_5);
			break;
		case 4:
			if(ToolsManager.isPointer(x, y, UI_Scene.m_WayBlock_x1, UI_Scene.m_WayBlock_y1, UI_Scene.m_WayBlock1_w, UI_Scene.m_WayBlock1_h))
			{
				InputManager.setKey(InputManager.K_UP);
			}
			else if(ToolsManager.isPointer(x, y, UI_Scene.m_WayBlock_x2, UI_Scene.m_WayBlock_y2, UI_Scene.m_WayBlock1_w, UI_Scene.m_WayBlock1_h)) 
			{
				InputManager.setKey(InputManager.K_DOWN);
			}
			else if(ToolsManager.isPointer(x, y, UI_Scene.m_Attkey_x+UI_Scene.m_Att_x, UI_Scene.m_Attkey_y+UI_Scene.m_Att_y, UI_Scene.m_Att_w, UI_Scene.m_Att_w))
			{
				InputManager.setKey(InputManager.K_FIRE);
			}
			break;
		default:
			break;
		}
		// The mapped key is processed at once rather than waiting for the next frame.
		KeyProcess();
	}
	
	private boolean isInRect (int x,int y,int left, int top, int width, int height)
	{
		// Edges are inclusive on all four sides.
		return x>=left && y>=top && x<=left+width && y<=top+height;
	}
	
	public void textpointerPressed(int x,int y)
	{
		// The scroll bar column is taken at the right edge of the screen.
		int xx = Define.SCREEN_WIDTH + H_GAP - 1 - scrollbar_width;
		int yy = scrollableTextTop;
		if (isInRect(x, y, xx, yy, scrollbar_width, scrollbar_end_box_height)) {
			scrollText(true);
		} else if (isInRect(x, y, xx, scrollableTextHeight + yy - scrollbar_end_box_height, scrollbar_width, scrollbar_end_box_height)) {
			scrollText(false);
		} else if (isInRect(x, y, xx, yy + scrollbar_end_box_height, scrollbar_width, getSliderTop() - yy - scrollbar_end_box_height)) {
			for (int i = 0; i < scrollableTextVisibleLines; i++) {
				scrollText(true);
			}
		}
		else if (isInRect(x, y, xx, getSliderHeight() + getSliderTop(), scrollbar_width, scrollableTextHeight + yy - scrollbar_end_box_height - getSliderHeight() - getSliderTop())) {
			for (int i = 0; i < scrollableTextVisibleLines; i++) {
				scrollText(false);
			}
		}
	}
	
}
