/*
 * Shows a full-screen scrolling text page with a back button in the bottom-right corner. The text
 * is either the help or the about string from /help.bin, or a string the caller supplies. Both
 * constructors load the button image first, because its height decides how much room the text area
 * leaves at the bottom. Each frame the owner calls keyPressed and draw, then polls m_Exit.
 */
package com.evvabex.arpgengine;

import com.game.Engine.Graphics;
import com.game.Engine.Image;
import com.game.Engine.Manager;
import com.evvabex.Extend.Define;

import java.io.DataInputStream;

public class HelpManager 
{
	public HelpManager(TextManager text,InputManager input,boolean isHelp)
	{
		m_Input = input;
		m_text = text;
		m_isHelp = isHelp;
		m_Exit = false;
		
		Create();
		LoadFile();
	}
	public HelpManager(TextManager text,InputManager input, String helpText)
	{
		m_Input = input;
		m_text = text;
		m_Exit = false;
		
		Create();
		m_text.setScrollableText(helpText, 2, 2, Define.SCREEN_WIDTH - 2, Define.SCREEN_HEIGHT - 4 - m_arrowH,
				1, 0xffffff, 18, true);		
	}
	
	public void Release(){
	}
	
	private void Create()
	{
		try{
		// If the image can't be loaded, the button falls back to one text line high and two
		// characters wide plus padding, and draw paints a boxed label instead.
		im = Image.createImage("/c.png");
		m_arrowH = im.getHeight();
		m_arrowW = im.getWidth();
		}catch (Exception e) {
			m_arrowH = Define.FONTHEIGHT + 2;
			m_arrowW = Define.FONTWIDTH * 2 + 4;
			
		}
	}
	
	private void LoadFile()
	{
		try {
	        // The file holds two modified-UTF-8 strings, help first and then about. A read failure
	        // is ignored and leaves both fields as they were.
	        DataInputStream din = new DataInputStream(Manager.getResourceAsStream("/help.bin"));
	        m_HelpString = din.readUTF();
	        m_AboutString = din.readUTF();
	        
	        din.close();
		} catch (Exception e) {
		}
        if(m_isHelp)
        	m_text.setScrollableText(m_HelpString, 2, 2, Define.SCREEN_WIDTH - 2, Define.SCREEN_HEIGHT- 4 - m_arrowH, 
        			1, 0xffffff,10, true);
        else
        	m_text.setScrollableText(m_AboutString, 2, 2, Define.SCREEN_WIDTH - 2, Define.SCREEN_HEIGHT - 4 - m_arrowH, 
        			1, 0xffffff,10, true);
	}
	
	private void drawHelp(Graphics g)
	{
		g.setClip(0,0,Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);		
		g.setColor(0x0);
		g.fillRect(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
		
		g.setColor(0xffffff);
		g.drawRect(0, 0, Define.SCREEN_WIDTH - 1, Define.SCREEN_HEIGHT);
	
		m_text.draw(g);
	}

	public void draw(Graphics g)
	{
		drawHelp(g);
		g.setClip(0,0,Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
		if(im != null)
			g.drawImage(im, Define.SCREEN_WIDTH - im.getWidth() - 1, Define.SCREEN_HEIGHT - im.getHeight(), 18);
		else
		{	
			g.setColor(255,255,255);
			g.drawRect(Define.SCREEN_WIDTH - m_arrowW - 1, Define.SCREEN_HEIGHT - m_arrowH - 2, m_arrowW, m_arrowH);	
			g.setColor(0);//黑色框
			g.fillRect(Define.SCREEN_WIDTH - m_arrowW, Define.SCREEN_HEIGHT - m_arrowH -1, m_arrowW - 2, m_arrowH - 2);		
			g.setColor(255,255,255);
			g.drawString("返回",Define.SCREEN_WIDTH - m_arrowW + 1, Define.SCREEN_HEIGHT-m_arrowH,18);
		}
	}
	public void keyPressed()
	{
		// The touch area is a fixed 98 by 30 box in the bottom-right corner, whatever the button
		// size. A hit consumes the press point.
		if(m_Input.isKeyHolding(InputManager.K_RSOFT)
				|| m_Input.isPointerPressed(Define.SCREEN_WIDTH - 98, Define.SCREEN_HEIGHT - 30, 98, 30))
		{
			m_Exit = true;
		}
		else
		{
			 // Any other input goes to the scrolling text.
			 m_text.keyPressed();
		}
	}
	public void pointerPressed(int x, int y){
		 m_text.textpointerPressed(x, y);				
	}
	public boolean m_Exit;
	
	private boolean m_isHelp;
	
	private int m_arrowH;
	private int m_arrowW;
	String m_HelpString;
	String m_AboutString;
	
	private Image im;
	TextManager m_text; 
	InputManager m_Input;
}
