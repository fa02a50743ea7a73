package com.evvabex.Custom;

import com.game.Engine.Graphics;
import com.game.Engine.Image;
import com.evvabex.Extend.Define;
import com.evvabex.Extend.Framework;
import com.evvabex.arpgengine.AniManager;
import com.evvabex.arpgengine.ToolsManager;

public class UI_Scene implements Framework {
    public AniManager m_MenuAni = null;                //界面动画
    public int m_SelectAction = 0;//判断选择了哪一项属性
    /**
     * Animation reference points are offsets from the screen centre.
     */
    private int m_UIReferencePosX = Define.SCREEN_WIDTH / 2;
    private int m_UIReferencePosY = Define.SCREEN_HEIGHT / 2;
    public Image m_PanelImg = null;
    public Image m_MoneyImg = null; // 金钱动态数据
    public Image m_RedNumImg = null;//字体字典
    public Image m_GrueenNumImg = null;//字体字典
    public Image m_PlusImg = null;
    public Image m_MinusImg = null;
    public Image m_BuySellImg = null;
    public Image m_ArrowImg = null;

    public void DrawRefinery(Graphics g, int curUI, Sprite actor, int itemIndex) {
        g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
        // Animation 9 is selected only to read its reference points 0 to 11 for layout. The
        // caller's curUI animation is restored at the end of the method.
        m_MenuAni.SetAnimation(9);
        m_MenuAni.DrawAnimation(g, -1, -1);

        int itemindex = itemIndex;
        // Field 13 of the record is used as another item index. It must be a valid item even when
        // curClass equals maxClass, because nothing here checks that first.
        int nextIndex = g_Global.m_ResManager.GetItem(itemindex, 1)[13];
        int curClass = g_Global.m_ResManager.GetItem(itemindex, 1)[11];
        int maxClass = g_Global.m_ResManager.GetItem(itemindex, 1)[12];
        int HpPlus = 0;
        int MpPlus = 0;
        int ActPlus = 0;
        int DefPlus = 0;
        int CritPlus = 0;
        int HitPlus = 0;
        int HedgePlus = 0;
        // Each bonus is the next item's stat minus the current one. For example, 120 - 100 gives a
        // plus sign and a red 20, while 90 - 100 gives a minus sign and a green 10.
        HpPlus = g_Global.m_ResManager.GetItem(nextIndex, 1)[2] -
                g_Global.m_ResManager.GetItem(itemindex, 1)[2];
        MpPlus = g_Global.m_ResManager.GetItem(nextIndex, 1)[3] -
                g_Global.m_ResManager.GetItem(itemindex, 1)[3];
        ActPlus = g_Global.m_ResManager.GetItem(nextIndex, 1)[4] -
                g_Global.m_ResManager.GetItem(itemindex, 1)[4];
        DefPlus = g_Global.m_ResManager.GetItem(nextIndex, 1)[5] -
                g_Global.m_ResManager.GetItem(itemindex, 1)[5];
        CritPlus = g_Global.m_ResManager.GetItem(nextIndex, 1)[8] -
                g_Global.m_ResManager.GetItem(itemindex, 1)[8];
        HitPlus = g_Global.m_ResManager.GetItem(nextIndex, 1)[7] -
                g_Global.m_ResManager.GetItem(itemindex, 1)[7];
        HedgePlus = g_Global.m_ResManager.GetItem(nextIndex, 1)[6] -
                g_Global.m_ResManager.GetItem(itemindex, 1)[6];

        //显示当前等级
        ToolsManager.DrawNumber(g, m_RedNumImg, curClass, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 0), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 0),
                m_RedNumImg.getWidth() / 10, m_RedNumImg.getHeight(), 20);
        //显示最大等级
        ToolsManager.DrawNumber(g, m_RedNumImg, maxClass, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 1), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 1),
                m_RedNumImg.getWidth() / 10, m_RedNumImg.getHeight(), 18);

        //生命值增加
        g.drawImage(HpPlus < 0 ? m_MinusImg : m_PlusImg, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 2), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 2),
                20);
        // The sign is drawn as its own image, so only the magnitude goes to DrawNumber. Glyph size
        // always comes from m_RedNumImg, so the green strip must have the same dimensions.
        ToolsManager.DrawNumber(g, HpPlus < 0 ? m_GrueenNumImg : m_RedNumImg, HpPlus < 0 ? -HpPlus : HpPlus, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 2), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 2),
                m_RedNumImg.getWidth() / 10, m_RedNumImg.getHeight(), 18);

        //法力值增加
        g.drawImage(MpPlus < 0 ? m_MinusImg : m_PlusImg, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 3), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 3),
                20);
        ToolsManager.DrawNumber(g, MpPlus < 0 ? m_GrueenNumImg : m_RedNumImg, MpPlus < 0 ? -MpPlus : MpPlus, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 3), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 3),
                +m_RedNumImg.getWidth() / 10, m_RedNumImg.getHeight(), 18);

        //攻击值增加
        g.drawImage(ActPlus < 0 ? m_MinusImg : m_PlusImg, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 4), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 4),
                20);
        ToolsManager.DrawNumber(g, ActPlus < 0 ? m_GrueenNumImg : m_RedNumImg, ActPlus < 0 ? -ActPlus : ActPlus, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 4), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 4),
                m_RedNumImg.getWidth() / 10, m_RedNumImg.getHeight(), 18);

        //防御值增加
        g.drawImage(DefPlus < 0 ? m_MinusImg : m_PlusImg, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 5), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 5),
                20);
        ToolsManager.DrawNumber(g, DefPlus < 0 ? m_GrueenNumImg : m_RedNumImg, DefPlus < 0 ? -DefPlus : DefPlus, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 5), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 5),
                m_RedNumImg.getWidth() / 10, m_RedNumImg.getHeight(), 18);

        //暴击值增加
        g.drawImage(CritPlus < 0 ? m_MinusImg : m_PlusImg, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 6), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 6),
                20);
        ToolsManager.DrawNumber(g, CritPlus < 0 ? m_GrueenNumImg : m_RedNumImg, CritPlus < 0 ? -CritPlus : CritPlus, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 6), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 6),
                m_RedNumImg.getWidth() / 10, m_RedNumImg.getHeight(), 18);

        //命中值增加
        g.drawImage(HitPlus < 0 ? m_MinusImg : m_PlusImg, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 7), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 7),
                20);
        ToolsManager.DrawNumber(g, HitPlus < 0 ? m_GrueenNumImg : m_RedNumImg, HitPlus < 0 ? -HitPlus : HitPlus, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 7), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 7),
                m_RedNumImg.getWidth() / 10, m_RedNumImg.getHeight(), 18);

        //闪避值增加
        g.drawImage(HedgePlus < 0 ? m_MinusImg : m_PlusImg, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 8), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 8),
                20);
        ToolsManager.DrawNumber(g, HedgePlus < 0 ? m_GrueenNumImg : m_RedNumImg, HedgePlus < 0 ? -HedgePlus : HedgePlus, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 8), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 8),
                m_RedNumImg.getWidth() / 10, m_RedNumImg.getHeight(), 18);

        //下一等级所需的金钱
        ToolsManager.DrawNumber(g, m_RedNumImg, g_Global.m_ResManager.GetItem(itemindex, 1)[14] * (m_SelectAction == 1 ? 1 : 5), m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 9), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 9),
                m_RedNumImg.getWidth() / 10, m_RedNumImg.getHeight(), 18);

        //begin 画选择按钮
        final int FONTW = 19;
        int pw = FONTW * 5;
        int ph = FONTW + 4;
        // m_SelectAction chooses between the two buttons, 0 and 1. The price shown above is the
        // base price in field 14 when it is 1, and five times that otherwise.
        for (int idx = 0; idx < 2; idx++) {
            if (idx == m_SelectAction) {
                g.setColor(1918809);
            } else {
                g.setColor(924190);
            }
            g.fillRoundRect(m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), idx + 10) - pw / 2, m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), idx + 10) - ph / 2,
                    pw, ph, 10, 10);
            g.setColor(16777215);
            g.drawRoundRect(m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), idx + 10) - pw / 2, m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), idx + 10) - ph / 2,
                    pw, ph, 10, 10);
        }
        // The clip is one text row tall and starts 9 px above the button centre (ph/2 = 11, then
        // +2). Drawing the strip top 6.5 rows higher makes row 6 fill that window exactly (19/2 =
        // 9), so one label shows inside the button.
        g.setClip(m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 10) - pw / 2, m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 10) - ph / 2 + 2, pw, FONTW);
        g.drawImage(m_PanelImg, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 10), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 10) - FONTW * 6 - FONTW / 2, 17);
        //END

        //begin 画选择按钮
        g.setClip(m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 11) - pw / 2, m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 11) - ph / 2 + 2, pw, FONTW);
        // Same one-row window as the first button, but the strip is raised 7.5 rows, so row 7
        // shows instead.
        g.drawImage(m_PanelImg, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 11), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 11) - FONTW * 7 - FONTW / 2, 17);
        //END
        m_MenuAni.SetAnimation(curUI);
    }

    public void DrawBuySellBoard(Graphics g, String name, int value, int num, boolean isbuy) {
        final int FONTW = 19;
        final int FONTH = Define.FONTHEIGHT;
        int w = FONTW * 11;
        int h = FONTH * 5;
        int x = Define.SCREEN_WIDTH / 2 - w / 2;
        int y = Define.SCREEN_HEIGHT / 2 - h / 2;
        int bsW = m_BuySellImg.getWidth();
        // m_BuySellImg holds two labels stacked vertically, each half the image height.
        int bsH = m_BuySellImg.getHeight() >> 1;
        // m_ArrowImg holds two arrow frames side by side, each half the image width.
        int aW = m_ArrowImg.getWidth() >> 1;
        int aH = m_ArrowImg.getHeight();
        ToolsManager.drawBorder(g, x, y, w, h, ToolsManager.m_BoardImg, ToolsManager.PANELBORDERINFO, 924190);

        g.setClip((Define.SCREEN_WIDTH - m_PanelImg.getWidth()) >> 1, y + 5, m_PanelImg.getWidth(), FONTW);
        // The row is picked from the panel strip: row 12 when buying, row 4 when selling. Each row
        // is FONTW tall.
        g.drawImage(m_PanelImg, (Define.SCREEN_WIDTH - m_PanelImg.getWidth()) >> 1, y + 5 - (isbuy ? 12 : 4) * FONTW, 18);

        g.setClip(x + 4, (y + 10 + FONTH * 2) + 2, bsW, bsH);
        g.drawImage(m_BuySellImg, x + 4, (y + 10 + FONTH * 2) + 2, 18);
        g.setClip(x + 4, (y + 10 + FONTH * 3) + 2, bsW, bsH);
        // The image is lifted by one half so the lower label shows through the clip.
        g.drawImage(m_BuySellImg, x + 4, (y + 10 + FONTH * 3) + 2 - bsH, 18);


        g.setClip(x + 10 + bsW, y + 12 + FONTH * 2, aW, aH);
        g.drawImage(m_ArrowImg, x + 10 + bsW, y + 12 + FONTH * 2, 18);
        // the clip is shifted by one frame width so the second half of the arrow strip shows
        g.setClip(x + 10 + 5 * FONTW + aW, y + 12 + FONTH * 2, aW, aH);
        g.drawImage(m_ArrowImg, x + 10 + 5 * FONTW, y + 12 + FONTH * 2, 18);

        ToolsManager.DrawNumber(g, m_MoneyImg, num, x + 10 + 4 * FONTW, y + 12 + FONTH * 2, m_MoneyImg.getWidth() / 10, m_MoneyImg.getHeight(), 18);
        // The second line shows the total, unit value times count.
        ToolsManager.DrawNumber(g, m_MoneyImg, value * num, x + 10 + 4 * FONTW, y + 12 + FONTH * 3, m_MoneyImg.getWidth() / 10, m_MoneyImg.getHeight(), 18);
        g.setColor(16777215);
        g.drawString(name, Define.SCREEN_WIDTH >> 1, y + 10 + FONTW, 17);
    }

    /**
     * A title of -1 means no title row, and then value is not drawn. A selectindex outside menu
     * leaves every entry unhighlighted.
     */
    public void DrawSelectBoard(Graphics g, int value, int title, int[] menu, int selectindex) {
        final int FONTW = 19;
        boolean titleisnull = (title == -1);

        int w = FONTW * 10;
        // Height is one FONTW row per entry, plus a title row if present, plus 20 px padding and 5
        // px gaps between entries. With 3 entries this gives 57+20+10 = 87 px untitled, or
        // 76+20+10+5 = 111 px titled.
        int h = title == -1 ? menu.length * FONTW + 20 : (menu.length + 1) * FONTW + 20;
        h = titleisnull ? (h += (menu.length - 1) * 5) : (h += (menu.length - 1) * 5 + 5);
        int x = Define.SCREEN_WIDTH / 2 - w / 2;
        int y = Define.SCREEN_HEIGHT / 2 - h / 2;
        ToolsManager.drawBorder(g, x, y, w, h, ToolsManager.m_BoardImg, ToolsManager.PANELBORDERINFO, 924190);

        g.setColor(16777215);
        if (title != -1) {
            g.setClip(x + 5, y + 5, m_PanelImg.getWidth(), FONTW);
            // title is the row index in the panel strip.
            g.drawImage(m_PanelImg, x + 5, y + 5 - title * FONTW, 18);
            // The clip is reset so the amount is not cut by the title window.
            g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
            ToolsManager.DrawNumber(g, m_MoneyImg, value, x + 10 + 4 * FONTW, y + 7, m_MoneyImg.getWidth() / 10, m_MoneyImg.getHeight(), 18);
        }
        for (int idx = 0; idx < menu.length; idx++) {
            if (idx == selectindex) {
                g.setColor(1918809);
            } else {
                g.setColor(924190);
            }
            // The clip is reset every pass because the previous entry left it narrowed to a single
            // row.
            g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
            if (titleisnull) {
                // Entries step down by FONTW + 5 = 24 px. The label clip starts 1 px inside the 21
                // px box.
                g.fillRoundRect(x + 10, y + 4 + idx * FONTW + idx * 5 + 5, w - 20, FONTW + 2, 10, 10);
                g.setColor(16777215);
                g.drawRoundRect(x + 10, y + 4 + idx * FONTW + idx * 5 + 5, w - 20, FONTW + 2, 10, 10);
                g.setClip(x + 10, y + 5 + idx * FONTW + idx * 5 + 5, w - 20, FONTW);
                // menu[idx] is the strip row holding this entry's label.
                g.drawImage(m_PanelImg, Define.SCREEN_WIDTH / 2, y + 5 + idx * FONTW + idx * 5 + 5 - menu[idx] * FONTW, 17);
            } else {
                // With a title, every entry moves down one FONTW row.
                g.fillRoundRect(x + 10, y + 4 + (idx + 1) * FONTW + idx * 5 + 5, w - 20, FONTW + 2, 10, 10);
                g.setColor(16777215);
                g.drawRoundRect(x + 10, y + 4 + (idx + 1) * FONTW + idx * 5 + 5, w - 20, FONTW + 2, 10, 10);
                g.setClip(x + 10, y + 5 + (idx + 1) * FONTW + idx * 5 + 5, w - 20, FONTW);
                g.drawImage(m_PanelImg, Define.SCREEN_WIDTH / 2, y + 5 + (idx + 1) * FONTW + idx * 5 + 5 - menu[idx] * FONTW, 17);
            }

        }
    }

}
