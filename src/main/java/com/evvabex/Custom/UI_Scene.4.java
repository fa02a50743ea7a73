package com.evvabex.Custom;

import com.game.Engine.Graphics;
import com.game.Engine.Image;
import com.evvabex.Extend.Define;
import com.evvabex.Extend.Framework;
import com.evvabex.arpgengine.AniManager;
import com.evvabex.arpgengine.ToolsManager;

//主界面
public class UI_Scene implements  Framework{

    //Menu
    public AniManager m_MenuAni = null;
    // 物品界面
    public int m_ItemTypeIndex = 0;
    public int m_SelectAction = 0;
    /**
     * Screen centre; the animation's reference points are offsets from here.
     */
    private int m_UIReferencePosX = Define.SCREEN_WIDTH / 2;
    private int m_UIReferencePosY = Define.SCREEN_HEIGHT / 2;

    //文字面板
    public Image m_PanelImg = null;

    public Image m_ScrollBar = null;
    //数值
    public Image m_RedNumImg = null;
    public Image m_GrueenNumImg = null;
    public Image m_PlusImg = null;
    public Image m_MinusImg = null;

    //MenuControl
    public void DrawScrollBar(Graphics g, int x, int sy, int ey, int times, int curtimes)
    {
        // Example: sy=0, ey=100 and a 20 px bar give len=80, so times=4 and curtimes=1 put the bar
        // top at y=20.
        int len = ey - sy - m_ScrollBar.getHeight(); //减去滚动条的高度
        // When curtimes equals times the bar sits at the bottom of the track. This branch also
        // avoids dividing by zero when both are 0.
        if(curtimes == times)
        {
            g.drawImage(m_ScrollBar,x,len+sy,17);
        }
        else
        {
            g.drawImage(m_ScrollBar,x,curtimes*len/times+sy,17);
        }
    }

    public void DrawEquipPanel(Graphics g, int curUI, Sprite actor, int itemIndex)
    {
        // Resets the clip to the full screen, because the button text step below narrows it.
        g.setClip(0,0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
        // All reference points below are read from animation 10, and the caller's animation is put
        // back at the end.
        m_MenuAni.SetAnimation(10);

        m_MenuAni.DrawAnimation(g,-1,-1);

        int HpVal, MpVal, ActVal, DefVal, CritVal, HitVal, HedgeVal;
        // itemindex (lower case) is what is equipped in the current slot type, while itemIndex is
        // the candidate item; -1 means the slot is empty.
        int itemindex = actor.m_EquipItem[m_ItemTypeIndex];
        int nextIndex = itemIndex;

        // 未装备时显示新物品的属性，否则显示与当前装备的差值
        if(itemindex == -1)
        {
            // Columns are read as 2..5 and then 8, 7, 6, matching reference points 0..6, so Crit
            // comes from column 8, Hit from 7 and Hedge from 6.
            HpVal = g_Global.m_ResManager.GetItem(nextIndex,1)[2];
            MpVal = g_Global.m_ResManager.GetItem(nextIndex,1)[3];
            ActVal =  g_Global.m_ResManager.GetItem(nextIndex,1)[4];
            DefVal = g_Global.m_ResManager.GetItem(nextIndex,1)[5];
            CritVal = g_Global.m_ResManager.GetItem(nextIndex,1)[8];
            HitVal = g_Global.m_ResManager.GetItem(nextIndex,1)[7];
            HedgeVal = g_Global.m_ResManager.GetItem(nextIndex,1)[6];
        }
        else
        {
            HpVal = g_Global.m_ResManager.GetItem(nextIndex,1)[2]-g_Global.m_ResManager.GetItem(itemindex,1)[2];
            MpVal = g_Global.m_ResManager.GetItem(nextIndex,1)[3]-g_Global.m_ResManager.GetItem(itemindex,1)[3];
            ActVal =  g_Global.m_ResManager.GetItem(nextIndex,1)[4]-g_Global.m_ResManager.GetItem(itemindex,1)[4];
            DefVal = g_Global.m_ResManager.GetItem(nextIndex,1)[5]-g_Global.m_ResManager.GetItem(itemindex,1)[5];
            CritVal = g_Global.m_ResManager.GetItem(nextIndex,1)[8]-g_Global.m_ResManager.GetItem(itemindex,1)[8];
            HitVal = g_Global.m_ResManager.GetItem(nextIndex,1)[7]-g_Global.m_ResManager.GetItem(itemindex,1)[7];
            HedgeVal = g_Global.m_ResManager.GetItem(nextIndex,1)[6]-g_Global.m_ResManager.GetItem(itemindex,1)[6];
        }

        // A negative value is drawn as a minus sign and its magnitude in green digits; zero and
        // above get a plus sign and red digits. Digit width is a tenth of m_RedNumImg, so the
        // green image must have the same size.
        g.drawImage(HpVal<0?m_MinusImg:m_PlusImg,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),0),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),0),20);
        ToolsManager.DrawNumber(g,HpVal<0?m_GrueenNumImg:m_RedNumImg,HpVal<0?-HpVal:HpVal,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),0),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),0),m_RedNumImg.getWidth()/10,m_RedNumImg.getHeight(),18);
        g.drawImage(MpVal<0?m_MinusImg:m_PlusImg,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),1),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),1),20);
        ToolsManager.DrawNumber(g,MpVal<0?m_GrueenNumImg:m_RedNumImg,MpVal<0?-MpVal:MpVal,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),1),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),1),m_RedNumImg.getWidth()/10,m_RedNumImg.getHeight(),18);
        g.drawImage(ActVal<0?m_MinusImg:m_PlusImg,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),2),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),2),20);
        ToolsManager.DrawNumber(g,ActVal<0?m_GrueenNumImg:m_RedNumImg,ActVal<0?-ActVal:ActVal,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),2),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),2),m_RedNumImg.getWidth()/10,m_RedNumImg.getHeight(),18);
        g.drawImage(DefVal<0?m_MinusImg:m_PlusImg,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),3),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),3),20);
        ToolsManager.DrawNumber(g,DefVal<0?m_GrueenNumImg:m_RedNumImg,DefVal<0?-DefVal:DefVal,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),3),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),3),m_RedNumImg.getWidth()/10,m_RedNumImg.getHeight(),18);
        g.drawImage(CritVal<0?m_MinusImg:m_PlusImg,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),4),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),4),20);
        ToolsManager.DrawNumber(g,CritVal<0?m_GrueenNumImg:m_RedNumImg,CritVal<0?-CritVal:CritVal,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),4),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),4),m_RedNumImg.getWidth()/10,m_RedNumImg.getHeight(),18);
        g.drawImage(HitVal<0?m_MinusImg:m_PlusImg,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),5),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),5),20);
        ToolsManager.DrawNumber(g,HitVal<0?m_GrueenNumImg:m_RedNumImg,HitVal<0?-HitVal:HitVal,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),5),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),5),m_RedNumImg.getWidth()/10,m_RedNumImg.getHeight(),18);
        g.drawImage(HedgeVal<0?m_MinusImg:m_PlusImg,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),6),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),6),20);
        ToolsManager.DrawNumber(g,HedgeVal<0?m_GrueenNumImg:m_RedNumImg,HedgeVal<0?-HedgeVal:HedgeVal,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),6),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),6),m_RedNumImg.getWidth()/10,m_RedNumImg.getHeight(),18);

        //--------------SelectButton-------------------------------
        int sh;
        int FONTW = 19;
        sh = FONTW + 4;
        int sw = FONTW * 5;
        for(int i = 0; i < 2; i++)
        {
            if(i == m_SelectAction)
            {
                g.setColor(0x1d4759);
            }
            else
            {
                g.setColor(0x0e1a1e);
            }

            // Buttons are 95x23 (FONTW*5 by FONTW+4), centred on reference points 7 and 8; the one
            // matching m_SelectAction gets the lighter fill.
            g.fillRoundRect(m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),7+i)-sw/2,m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),7+i)-sh/2,sw,sh,10,10);
            g.setColor(0xffffff);
            g.drawRoundRect(m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),7+i)-sw/2,m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),7+i)-sh/2,sw,sh,10,10);
        }
        // The clip is a FONTW-high band starting 2 px below the button's top, so only one band of
        // m_PanelImg shows. The image is raised by FONTW*1+FONTW/2 = 28 px here and by
        // FONTW*5+FONTW/2 = 104 px for the second button, which picks the band that shows through.
        g.setClip(m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),7)-sw/2,m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),7)-sh/2+2,sw,FONTW);
        g.drawImage(m_PanelImg,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),7),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),7)-FONTW*1 - FONTW/2,17);
        g.setClip(m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),8)-sw/2,m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),8)-sh/2+2,sw,FONTW);
        g.drawImage(m_PanelImg,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),8),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),8)-FONTW*5 - FONTW/2,17);
        // Restores the caller's animation so the menu keeps drawing its own frames afterwards.
        m_MenuAni.SetAnimation(curUI);
    }
}
