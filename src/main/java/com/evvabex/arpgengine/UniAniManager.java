/*
 * Builds one character out of several sprite animations described in one file, or falls back to a
 * single sprite when that file cannot be opened. CreateAnime loads each sprite with its link
 * tables, then a draw-order table and per-animation driver and attack tables. SetAnimation pushes
 * the chosen base animation down the link tree. Update steps the driving sprite and then the
 * others in lockstep, and re-pins positions. DrawAnimation paints the flagged sprites in the
 * stored order, and m_IsUnite decides which path each of these takes.
 */
package com.evvabex.arpgengine;

import com.game.Engine.Graphics;

import java.util.Vector;

public class UniAniManager {
    /**
     * Root sprite of the link tree; in composite mode it is also an element of m_AnimeVec, in
     * single mode it is the only sprite and lives outside the vector.
     */
    private AnimeInfo m_BaseAnime;
    private Vector m_AnimeVec;
    private int m_PrevAnimation;//用于SetWhitchAniPlayTimes播动画次数结束后，切换回指定动画用的
    /**
     * Ticks left in a loop started by SetWhitchAniPlayTimes; zero means no loop is pending.
     */
    private int m_SetAniPlayDelay = 0;
    /**
     * m_Index of the root sprite, used to find m_BaseAnime and to start UpDataAllAnimeExcept.
     */
    private byte m_BaseActionIndex;
    /**
     * True only when the description file opened; it guards uses of the link, sort and delay
     * tables, which a single sprite lacks.
     */
    private boolean m_IsUnite;
    /**
     * Indexed by base animation; holds the m_Index of the sprite whose Update(true) paces the
     * whole composite in Update.
     */
    private byte[] m_DelayInfoArray;
    /**
     * Indexed by base animation like m_DelayInfoArray; holds the m_Index of the sprite
     * GetAttackAni returns.
     */
    private byte[] m_AttackInfoArray;
    /**
     * Indexed [base animation][base frame][draw position], each entry a sprite m_Index; every row
     * needs at least m_AnimeVec.size() entries because DrawAnimation and Update read that many.
     */
    private byte[][][] m_SortInfoArray;
    private ToolsManager m_tools = new ToolsManager();
    /**
     * Held only while CreateAnime reads; reset to null after CloseFile.
     */
    private ToolsManager.CMyFile m_File = null;
    protected String m_AnimeName;

    public UniAniManager(String FileName) {
        CreateAnime(FileName);
    }

    /**
     * Removes sprites from the front of the vector, releasing each, until it is empty, then drops
     * the tables. Each step checks for null, so the constructor can call it before anything is
     * loaded.
     */
    public void Release() {
        if (m_AnimeVec != null) {
            while (m_AnimeVec.size() != 0) {
                AnimeInfo Info = (AnimeInfo) m_AnimeVec.elementAt(0);
                Info.Release();
                m_AnimeVec.removeElement(Info);
            }
        }

        if (m_SortInfoArray != null) {
            for (int i = 0; i < m_SortInfoArray.length; i++) {
                for (int j = 0; j < m_SortInfoArray[i].length; j++) {
                    m_SortInfoArray[i][j] = null;
                }
            }
        }

        m_SortInfoArray = null;
        m_DelayInfoArray = null;
        // A single-sprite base is not in the vector, so it is released here.
        if (m_IsUnite == false && m_BaseAnime != null)
            m_BaseAnime.Release();
        m_BaseAnime = null;

        m_AnimeName = null;
    }

    /**
     * Reads in this order: sprite count; per sprite its name, m_Index, two flag bytes, a link
     * table and a parent link table; then the root index, the sort table, the delay table and an
     * attack table of the same length. Counts are signed bytes, so each is at most 127.
     */
    public void CreateAnime(String FileName) {
        Release();

        m_AnimeName = FileName;
        if (m_AnimeVec == null)
            m_AnimeVec = new Vector();

        m_IsUnite = true;

        m_AnimeVec.removeAllElements();

        //生成新的动画
        m_File = m_tools.new CMyFile();
        if (m_File.OpenFile(FileName) == true) {
            byte AnimeSize = m_File.readByte();

            for (int i = 0; i < AnimeSize; i++) {
                String SpriteFileName = m_File.readUTF();

                AnimeInfo tempAnime = new AnimeInfo(SpriteFileName, true);

                tempAnime.m_Index = m_File.readByte();
                tempAnime.m_IsIgnoreDelay = m_File.readByte();
                tempAnime.m_IsIgnoreBaseAnimeUpdate = m_File.readByte();

                // One entry per animation of this sprite, so m_LinkPointVec can be indexed by that
                // sprite's current animation; a count of zero stores null, meaning that animation
                // links nothing.
                byte LinkPointLength = m_File.readByte();
                for (byte j = 0; j < LinkPointLength; j++) {
                    byte LinkSize = m_File.readByte();
                    if (LinkSize != 0) {
                        CLink[] tempLinkArray = new CLink[LinkSize];
                        for (byte k = 0; k < LinkSize; k++) {
                            tempLinkArray[k] = new CLink();
                            tempLinkArray[k].m_OtherSpriteIndex = m_File.readByte();
                            tempLinkArray[k].m_OtherAnimeIndex = m_File.readByte();
                            tempLinkArray[k].m_SelfAnimeIndex = m_File.readByte();
                            tempLinkArray[k].m_SelfLinkPointIndex = m_File.readByte();
                            tempLinkArray[k].m_OtherLinkPointIndex = m_File.readByte();
                        }
                        tempAnime.m_LinkPointVec.addElement(tempLinkArray);
                    } else {
                        tempAnime.m_LinkPointVec.addElement(null);
                    }
                }

                // Same layout as the link table, stored in m_ParentLinkVec.
                byte size2 = m_File.readByte();
                for (int j = 0; j < size2; j++) {
                    byte size3 = m_File.readByte();

                    if (size3 != 0) {
                        CLink[] tempLinkArray = new CLink[size3];
                        for (int k = 0; k < size3; k++) {
                            tempLinkArray[k] = new CLink();
                            tempLinkArray[k].m_OtherSpriteIndex = m_File.readByte();
                            tempLinkArray[k].m_OtherAnimeIndex = m_File.readByte();
                            tempLinkArray[k].m_SelfAnimeIndex = m_File.readByte();
                            tempLinkArray[k].m_SelfLinkPointIndex = m_File.readByte();
                            tempLinkArray[k].m_OtherLinkPointIndex = m_File.readByte();
                        }
                        tempAnime.m_ParentLinkVec.addElement(tempLinkArray);
                    } else {
                        tempAnime.m_ParentLinkVec.addElement(null);
                    }
                }
                m_AnimeVec.addElement(tempAnime);
            }

            m_BaseActionIndex = m_File.readByte();

            byte size = m_File.readByte();

            // Three nested counts: animations, frames per animation, then sprite indices per
            // frame.
            m_SortInfoArray = new byte[size][][];
            for (int i = 0; i < size; i++) {
                byte size5 = m_File.readByte();

                m_SortInfoArray[i] = new byte[size5][];
                for (int j = 0; j < size5; j++) {
                    byte size6 = m_File.readByte();

                    m_SortInfoArray[i][j] = new byte[size6];
                    for (int k = 0; k < size6; k++) {
                        m_SortInfoArray[i][j][k] = m_File.readByte();
                    }
                }
            }

            size = m_File.readByte();
            m_DelayInfoArray = new byte[size];
            for (int i = 0; i < size; i++) {
                m_DelayInfoArray[i] = m_File.readByte();
            }

            // 攻击信息与延时信息长度相同
            m_AttackInfoArray = new byte[size];
            for (int i = 0; i < size; i++) {
                m_AttackInfoArray[i] = m_File.readByte();
            }

            m_File.CloseFile();
            m_File = null;

            // The root is found by m_Index among the loaded sprites; if none carries that index,
            // m_BaseAnime is null.
            m_BaseAnime = getAnimation(m_BaseActionIndex);
        } else {
            // Opening failed, so FileName is used as one sprite name with no link tables and an
            // empty vector.
            m_IsUnite = false;
            m_BaseAnime = new AnimeInfo(FileName, false);
        }
    }

    /**
     * Linear search by m_Index rather than vector position; returns null when no sprite matches.
     */
    private AnimeInfo getAnimation(byte animeID) {
        for (int i = 0; i < m_AnimeVec.size(); i++) {
            AnimeInfo anime = (AnimeInfo) m_AnimeVec.elementAt(i);
            if (anime.m_Index == animeID) {
                return anime;
            }
        }
        return null;
    }

    public int getAniFrameQueue(int ani) {
        return m_BaseAnime.m_Animation.getAniFrameQueue(ani);
    }
	
	/**
	 * In single mode the vector is empty, so the loop never runs, m_AttackInfoArray is never read
	 * and null is returned.
	 */
	public AniManager GetAttackAni()
	{
		for(int i=0;i<m_AnimeVec.size();i++)
		{
			AnimeInfo anime=(AnimeInfo)m_AnimeVec.elementAt(i);
			if(anime.m_Index==m_AttackInfoArray[GetCurrentAni()])
			return anime.m_Animation;
		}
		return null;
	}

    //移花接木
    public void ChangeSubAni(String oldFile, String Newfile) {
		AnimeInfo anime=null;
		// Swaps the graphics of one sprite found by file name, keeping its index and link tables.
		// The loop leaves anime non-null only on a match; with no match the sprite at position 1
		// is used, and with fewer than two sprites nothing changes.
		for(int i=0;i<m_AnimeVec.size();i++)
		{
			anime=(AnimeInfo)m_AnimeVec.elementAt(i);
			if(anime.m_FileName.equals(oldFile)==true)
			break;
			anime=null;
		}
		
		if(anime==null && m_AnimeVec.size() > 1)
		anime=(AnimeInfo)m_AnimeVec.elementAt(1);
		
		if(anime!=null)
		{
	        anime.m_Animation.Release();
	        anime.m_Animation=null;

	        anime.m_Animation=new AniManager("/animation/"+Newfile+".sp3","/animation/"+
				SysManager.GetMappingSp2ToPng(String.valueOf(Newfile)));
	        anime.m_FileName=Newfile;
		}
    }

    //设置特定的动画循环次数
    public void SetWhitchAniPlayTimes(int ani, int times, int prevani) {
        SetAnimation(ani);
        this.m_PrevAnimation = prevani;
        if (m_IsUnite == true && m_DelayInfoArray[ani] != m_BaseActionIndex) {
            CLink[] link = (CLink[]) m_BaseAnime.m_LinkPointVec.elementAt(m_BaseAnime.m_Animation.getCurrentAni());
            if (link != null) {
                for (int i = 0; i < link.length; i++) {
                    AnimeInfo subani = getAnimation(link[i].m_OtherSpriteIndex);
                    if (subani.m_Index == m_DelayInfoArray[ani]) {
                        m_SetAniPlayDelay = subani.m_Animation.getAniFrameCount(link[i].m_OtherAnimeIndex) * times;
                    }
                }
            }
        } else {
            m_SetAniPlayDelay = m_BaseAnime.m_Animation.getAniFrameCount(ani) * times;
        }
    }

    public short GetX() {
        return (short) (m_BaseAnime.m_Animation.GetX());
    }

    public short GetY() {
        return (short) (m_BaseAnime.m_Animation.GetY());
    }

    /**
     * Left edge of the current frame's box in world space, frame offset plus position: offset -12
     * at x 100 gives 88, truncated to short.
     */
    public short GetFactX() {
        return (short) (m_BaseAnime.m_Animation.getFrameX(m_BaseAnime.m_Animation.getSequenceFrame()) +
                        m_BaseAnime.m_Animation.GetX());
    }

    public short GetFactY() {
        return (short) (m_BaseAnime.m_Animation.getFrameY(m_BaseAnime.m_Animation.getSequenceFrame()) +
                        m_BaseAnime.m_Animation.GetY());
    }

    public short GetFactWidth() {
        return m_BaseAnime.m_Animation.getFrameWidth(m_BaseAnime.m_Animation.getSequenceFrame());
    }

    public short GetFactHeight() {
        return m_BaseAnime.m_Animation.getFrameHeight(m_BaseAnime.m_Animation.getSequenceFrame());
    }

    public short GetCurrentAni() {
        return m_BaseAnime.m_Animation.getCurrentAni();
    }

    public void SetPostion(int x, int y) {
        m_BaseAnime.m_Animation.SetPostion(x, y);
    }

    public int GetSubAniCount() {
        return m_AnimeVec.size();
    }

    public AniManager GetBaseAnimate() {
        return m_BaseAnime.m_Animation;
    }

    public AnimeInfo GetSubAni(int index) {
        if (index >= m_AnimeVec.size()) return null;
        return (AnimeInfo) m_AnimeVec.elementAt(index);
    }

    /**
     * Collision queries read the given sprite's current sequence frame, so they follow whatever
     * Update last did; index selects one of the GetCurrentFrameCollideCount boxes.
     */
    public int GetCurrentFrameCollideCount(AnimeInfo SubAni) {
        return SubAni.m_Animation.getCollidesCount(SubAni.m_Animation.getSequenceFrame());
    }

    public int GetCurrentFrameCollideType(AnimeInfo SubAni, int index) {
        return SubAni.m_Animation.getCollidesType(SubAni.m_Animation.getSequenceFrame(), index);
    }

    public int GetCurrentFrameCollideX(AnimeInfo SubAni, int index) {
        return SubAni.m_Animation.getCollidesX(SubAni.m_Animation.getSequenceFrame(), index);
    }

    public int GetCurrentFrameCollideY(AnimeInfo SubAni, int index) {
        return SubAni.m_Animation.getCollidesY(SubAni.m_Animation.getSequenceFrame(), index);
    }

    public int GetCurrentFrameCollideW(AnimeInfo SubAni, int index) {
        return SubAni.m_Animation.getCollidesWidth(SubAni.m_Animation.getSequenceFrame(), index);
    }

    public int GetCurrentFrameCollideH(AnimeInfo SubAni, int index) {
        return SubAni.m_Animation.getCollidesHeight(SubAni.m_Animation.getSequenceFrame(), index);
    }

    //设定的动画播放次数已播完（或未设定）时返回true
    public boolean GetAniPlayComplated() {
        return m_SetAniPlayDelay == 0;
    }

    /**
     * Propagates the sprite's current animation down the link tree: each link sets its child's
     * animation, then recurses into that child. The links must form a tree; a sprite linking back
     * to an ancestor would recurse without end.
     */
    private void UpdataAnimation(byte BaseAnimeIndex) {
        AnimeInfo anime = getAnimation(BaseAnimeIndex);

        if (anime.m_LinkPointVec.size() <= 0) return;

        CLink[] link = (CLink[]) anime.m_LinkPointVec.elementAt(anime.m_Animation.getCurrentAni());
        if (link == null) return;

        for (int i = 0; i < link.length; i++) {
            anime = getAnimation(link[i].m_OtherSpriteIndex);
            // A sprite flagged 1 keeps its running frame when it is already on the target
            // animation; otherwise SetAnimation restarts it.
            if (anime.m_IsIgnoreBaseAnimeUpdate != 1
                    || anime.m_Animation.getCurrentAni() != link[i].m_OtherAnimeIndex) {
                anime.m_Animation.SetAnimation(link[i].m_OtherAnimeIndex);
            }
            UpdataAnimation(link[i].m_OtherSpriteIndex);
        }
    }

    /**
     * An index at or beyond the root's animation count is ignored; propagation runs only when the
     * link table has an entry for the new animation.
     */
    public void SetAnimation(int animeIndex) {
        if (animeIndex < m_BaseAnime.m_Animation.getAniCount()) {
            m_BaseAnime.m_Animation.SetAnimation(animeIndex);
            if (m_IsUnite == true && m_BaseAnime.m_Animation.getCurrentAni() < m_BaseAnime.m_LinkPointVec.size()) {
                UpdataAnimation(m_BaseAnime.m_Index);
            }
        }
    }

    public void SetActionData(int actIndex, int frameindex, int dataindex, short value) {
        m_BaseAnime.m_Animation.SetActionData(actIndex, frameindex, dataindex, value);
    }

    public void Move(int x, int y) {
        m_BaseAnime.m_Animation.Move((short) x, (short) y);
    }

    /**
     * Pins each child so its link point lands on the parent's. Example: parent at (100,50) with
     * its point at (10,-20) gives (110,30); a child point at (4,6) places the child at (106,24).
     * Recurses so grandchildren follow their moved parents.
     */
    private void ResetAnimePos(AnimeInfo anime) {
        if (anime.m_LinkPointVec.size() == 0) return;

        CLink[] link = (CLink[]) anime.m_LinkPointVec.elementAt(anime.m_Animation.getCurrentAni());
        if (link == null) return;

        for (int i = 0; i < link.length; i++) {
            int x1 = anime.m_Animation.GetX() + anime.m_Animation.getRefrencePointX(anime.m_Animation.getSequenceFrame(),
                    link[i].m_SelfLinkPointIndex);
            int y1 = anime.m_Animation.GetY() + anime.m_Animation.getRefrencePointY(anime.m_Animation.getSequenceFrame(),
                    link[i].m_SelfLinkPointIndex);

            AnimeInfo anime1 = getAnimation(link[i].m_OtherSpriteIndex);
            int x2 = anime1.m_Animation.getRefrencePointX(anime1.m_Animation.getSequenceFrame(),
                    link[i].m_OtherLinkPointIndex);
            int y2 = anime1.m_Animation.getRefrencePointY(anime1.m_Animation.getSequenceFrame(),
                    link[i].m_OtherLinkPointIndex);

            anime1.m_Animation.SetPostion((short) (x1 - x2), (short) (y1 - y2));
            ResetAnimePos(anime1);
        }
    }

    /**
     * Flags only the root's direct children for drawing and positions their own children; deeper
     * sprites are not flagged here.
     */
    private void ResetAnimeDraw(AnimeInfo anime) {
        if (anime.m_LinkPointVec.size() == 0) return;

        CLink[] link = (CLink[]) anime.m_LinkPointVec.elementAt(anime.m_Animation.getCurrentAni());
        if (link == null) return;

        for (int i = 0; i < link.length; i++) {
            AnimeInfo anime1 = getAnimation(link[i].m_OtherSpriteIndex);

            ResetAnimePos(anime1);
            anime1.m_Draw = true;
        }
    }

    /**
     * Flags the root and its linked sprites, then walks the sort row for the root's current
     * animation and frame, drawing flagged sprites in that order and passing x and y through to
     * each.
     */
    public void DrawAnimation(Graphics g, int x, int y) {
        if (m_IsUnite == true && m_BaseAnime.m_Animation.getCurrentAni() < m_BaseAnime.m_LinkPointVec.size()) {
            m_BaseAnime.m_Draw = true;
            ResetAnimeDraw(m_BaseAnime);

            for (int i = 0; i < m_AnimeVec.size(); i++) {
                AnimeInfo anime = getAnimation(m_SortInfoArray[m_BaseAnime.m_Animation.getCurrentAni()]
                        [m_BaseAnime.m_Animation.getCurrentFrame()][i]);
                if (anime.m_Draw == true) {
                    // Clearing the flag here means every draw must re-flag, so a sprite unlinked
                    // in the new animation stops being drawn.
                    anime.m_Draw = false;
                    anime.m_Animation.DrawAnimation(g, x, y);
                }
            }
        } else {
            m_BaseAnime.m_Animation.DrawAnimation(g, x, y);
        }
    }

    /**
     * Counts one tick per call; when it reaches zero the remembered animation is restored. A
     * negative count is left untouched.
     */
    public void UpdateSetAniPlayTimes() {
        if (m_SetAniPlayDelay == 0) return;

        if (m_SetAniPlayDelay > 0) {
            m_SetAniPlayDelay--;
            if (m_SetAniPlayDelay == 0)
                SetAnimation(m_PrevAnimation);
        }
    }

    /**
     * Only the driving sprite named by m_DelayInfoArray for the current base animation is updated
     * directly.
     */
    public void Update() {
        if (m_IsUnite == true && m_BaseAnime.m_Animation.getCurrentAni() < m_BaseAnime.m_LinkPointVec.size()) {
            int Animeindex = m_DelayInfoArray[m_BaseAnime.m_Animation.getCurrentAni()];

            for (int i = 0; i < m_AnimeVec.size(); i++) {
                AnimeInfo anime = getAnimation(m_SortInfoArray[m_BaseAnime.m_Animation.getCurrentAni()]
                        [m_BaseAnime.m_Animation.getCurrentFrame()][i]);

                if (anime.m_Index == Animeindex) {
                    // When the driver's Update(true) returns true, every other sprite in the tree
                    // gets Update(false), keeping them in step with the driver.
                    if (anime.m_Animation.Update(true) == true) {
                        UpDataAllAnimeExcept(m_BaseActionIndex, anime.m_Index);
                    }
                }
            }
        } else {
            m_BaseAnime.m_Animation.Update(true);
        }

        // Positions are recomputed after the frame step, so linked sprites follow the new frame's
        // link points. A single sprite has no links.
        if (m_IsUnite == true)
            ResetAnimePos(m_BaseAnime);
    }

    /**
     * Walks the link tree from the given sprite, updating each node except the driver and any
     * sprite with m_IsIgnoreDelay set, then recursing through the links of that node's current
     * animation.
     */
    private void UpDataAllAnimeExcept(byte BaseActionIndex, byte ExceptAnimeIndex) {
        AnimeInfo ParentAnime = getAnimation(BaseActionIndex);

        if (ParentAnime.m_Index != ExceptAnimeIndex && ParentAnime.m_IsIgnoreDelay == 0)
            ParentAnime.m_Animation.Update(false);

        if (ParentAnime.m_LinkPointVec.size() <= 0) return;

        CLink[] link = (CLink[]) ParentAnime.m_LinkPointVec.elementAt(ParentAnime.m_Animation.getCurrentAni());
        if (link == null) return;

        for (int i = 0; i < link.length; i++) {
            AnimeInfo anime = getAnimation(link[i].m_OtherSpriteIndex);
            UpDataAllAnimeExcept(anime.m_Index, ExceptAnimeIndex);
        }
    }

    /**
     * One link from the owning sprite's animation to a child: m_OtherSpriteIndex is the child's
     * m_Index, m_OtherAnimeIndex the animation set on it, and the two point indices choose
     * reference points on owner and child for ResetAnimePos.
     */
    private class CLink {
        public byte m_OtherSpriteIndex = 0;
        public byte m_OtherAnimeIndex = 0;
        public byte m_SelfAnimeIndex = 0;
        public byte m_SelfLinkPointIndex = 0;
        public byte m_OtherLinkPointIndex = 0;
    }

    /**
     * One sprite of the composite: its AniManager, its index, its flags and its per-animation link
     * tables.
     */
    private class AnimeInfo {
        public AniManager m_Animation;
        public String m_FileName;
        public byte m_Index;
        /**
         * Set by DrawAnimation and ResetAnimeDraw, cleared when the sprite is drawn.
         */
        public boolean m_Draw;
        public byte m_IsIgnoreDelay;
        public byte m_IsIgnoreBaseAnimeUpdate;
        private Vector m_LinkPointVec;
        private Vector m_ParentLinkVec;

        /**
         * Loads the .sp3 data and the image mapped for it from /animation/; link vectors exist
         * only for composite sprites, which is why callers test m_IsUnite before reading
         * m_LinkPointVec.
         */
        public AnimeInfo(String FileName, boolean isUnit) {
            m_FileName = FileName;
            m_Animation = new AniManager("/animation/" + FileName + ".sp3",
                                         "/animation/" + SysManager.GetMappingSp2ToPng(FileName));
            if (isUnit == true) {
                m_LinkPointVec = new Vector();
                m_ParentLinkVec = new Vector();
            }

        }

        /**
         * Releases the AniManager and sets it to null, so the instance cannot be used afterwards.
         */
        public void Release() {
            if (m_LinkPointVec != null) {
                m_LinkPointVec.removeAllElements();
                m_LinkPointVec = null;
            }

            if (m_ParentLinkVec != null) {
                m_ParentLinkVec.removeAllElements();
                m_ParentLinkVec = null;
            }

            m_Animation.Release();
            m_Animation = null;
        }
    }
}
