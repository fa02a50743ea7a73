/*
 * Loads a binary animation file into packed tile, frame and action tables and plays and draws its
 * actions. The tables and the sprite image or images are cached in static ResManager tables keyed
 * by file and image name, so instances built from the same file share the same arrays. Update
 * steps the current frame through the current action's sequence using per-entry delays, and
 * DrawAnimation draws that frame's tiles from either one PNG or per-tile images made by
 * ToolsManager.PngDecoder. The accessors read frame bounds, collision boxes and reference points
 * out of the frame arrays. The usual order is to construct, pick an action with SetState,
 * SetDiraction or SetAnimation, then call Update and DrawAnimation each tick, and finally Release.
 */
package com.evvabex.arpgengine;

import com.game.Engine.Graphics;
import com.game.Engine.Image;
import com.game.Engine.Manager;

import java.io.DataInputStream;
import java.io.InputStream;

public class AniManager {
    /**
     * Indices into the fixed 8-short header of each frame array: slot 0 holds the array length,
     * then the tile, collision and reference point counts, then the bounds in file order top,
     * bottom, left, right.
     */
    private static final byte FRAME_TILE_COUNT_BIT = 1;
    private static final byte FRAME_COLLISION_COUNT_BIT = 2;
    private static final byte FRAME_REFERENCE_POINT_COUNT_BIT = 3;
    private static final byte FRAME_TOP_POS_BIT = 4;
    private static final byte FRAME_BOTTOM_POS_BIT = 5;
    private static final byte FRAME_LEFT_POS_BIT = 6;
    private static final byte FRAME_RIGHT_POS_BIT = 7;
    private static final byte FRAME_DATA_LENGTH = 0;
    /**
     * Indices into the 4-short action header: the total length at 0, then sequence length, delay
     * type and transform; (frame index, delay) pairs follow from ACTION_HEADER_SIZE.
     */
    private static final byte ACTION_SEQUENCE_LENGTH_BIT = 1;
    private static final byte ACTION_SEQUENCE_DELAY_BIT = 2;
    private static final byte ACTION_TRANSFORM_BIT = 3;
    private static final byte FRAME_HEADER_SIZE = 8;
    private static final byte ACTION_HEADER_SIZE = 4;
    /**
     * Transform codes compared against an action's transform word; DrawAnimation draws only when
     * that word equals TRANS_NONE.
     */
    private static final byte TRANS_ROT90 = 5;
    private static final byte TRANS_MIRROR_ROT90 = 7;
    private static final byte TRANS_ROT180 = 3;
    private static final byte TRANS_MIRROR_ROT180 = 1;
    private static final byte TRANS_ROT270 = 6;
    private static final byte TRANS_MIRROR_ROT270 = 4;
    private static final byte TRANS_MIRROR = 2;
    private static final byte TRANS_NONE = 0;
    private static final int INVERTED_AXES = 4;
    //贴图 ；
    private Image m_Image = null;
    /**
     * Filled only in image-scrap mode, with one image per tile index, so a frame's tile index
     * picks the image directly.
     */
    private Image[] m_Images = null;
    //图块数据 ；
    private short[] m_TileData = null;
    //帧数据 ；
    private short[][] m_FrameData = null;
    //动作数据
    private short[][] m_Action = null;

    /**
     * Anchor position added to every tile offset when drawing.
     */
    private int m_DrawX;
    private int m_DrawY;

    /**
     * Position inside the current action's sequence, not an index into m_FrameData;
     * getSequenceFrame maps it to a frame.
     */
    private short m_CurrentFrame = 0;
    private short m_CurrentAction = 0;
    /**
     * Tick counter compared with the current entry's delay in Update; reset to 0 whenever the
     * action or start frame changes.
     */
    private short m_FrameDelay = 0;
    /**
     * True when no <ImgName>.png resource exists and per-tile images are decoded instead.
     */
    private boolean m_UseImgScrap = false;
    /**
     * The action index is m_CurState + m_Curturn, so the state acts as a base index and the turn
     * as an offset from it.
     */
    public byte m_CurState = 0;
    public byte m_Curturn = 0;
    public String m_FileName = null;
    public String m_ImgName = null;
    private ToolsManager m_tools = new ToolsManager();
    private ToolsManager.PngDecoder m_pngdecoder = null;

    private int m_PrevAnimation; // 将要播放之前的动画.
    /**
     * Counts down once per UpdateSetAniPlayTimes call; reaching 0 switches back to
     * m_PrevAnimation, and 0 also means no timed play is pending.
     */
    private int m_SetAniPlayDelay = 0; // 设置播放一个动画

    /**
     * The data and image caches are reached statically through ResManager, while the count calls
     * go through this instance.
     */
    ResManager m_ResManger = new ResManager();


    //创建animation实例
    //两个参数，动画文件名，图片名
    public AniManager(String FileName, String ImgName) {
        try {
            int i, j, size;

            int tileCount;//图件数量 ；
            int frameCount;

            int frameTileCount, collisionCount, referencePointCount, length;
            int framequeueLength, delay;

            m_FileName = FileName;
            m_ImgName = ImgName;

            // The stream is opened only to test whether the PNG exists and is closed at once; its
            // presence selects single-image mode.
            InputStream is = Manager.getResourceAsStream(m_ImgName + ".png");

            //判断创建Image的方式
            if (is != null) {
                m_UseImgScrap = false;
                is.close();
            } else
                m_UseImgScrap = true;

            boolean isSp3 = false;

            // When the file name contains "sp3", each collision and reference record starts with a
            // type short in the file; otherwise that short is not read and slot 0 of the record
            // stays 0.
            if (FileName.indexOf("sp3") != -1)
                isSp3 = true;


            // The first instance for a file parses it and stores a Data holder; later instances
            // reuse the same arrays, so edits made through SetActionData show in all of them.
            if (!ResManager.m_AniDatatable.containsKey(FileName)) {
                m_ResManger.AddAniDataCount(FileName);
                Data m_data = new Data();
                DataInputStream dis = new DataInputStream(Manager.getResourceAsStream(m_FileName));
                // One int and two bytes of header are read and discarded before the tile count.
                dis.readInt();
                dis.readByte();
                dis.readByte();

                //读取贴图信息的  TileData 信息完成 ；
                tileCount = dis.readInt();
                // Four shorts per tile, so tile t occupies indices t*4 to t*4+3; DrawAnimation
                // reads x, y, width and height from them.
                m_data.m_TileData = new short[tileCount * 4];
                for (i = 0; i < tileCount; ++i) {
                    m_data.m_TileData[i * 4 + 0] = dis.readShort(); // 贴图在资源图上的位置
                    m_data.m_TileData[i * 4 + 1] = dis.readShort();//
                    m_data.m_TileData[i * 4 + 2] = dis.readShort(); // 贴图宽高
                    m_data.m_TileData[i * 4 + 3] = dis.readShort();
                }
                //读取贴图Data 信息完成 ；

                //读取FrameData信息 ；
                frameCount = dis.readInt();
                m_data.m_FrameData = new short[frameCount][];
                for (i = 0; i < frameCount; ++i) {
                    frameTileCount = dis.readInt();
                    collisionCount = dis.readInt();
                    referencePointCount = dis.readInt();

                    // Example: 2 tiles, 1 collision box and 1 reference point give 8 + 8 + 5 + 3 =
                    // 24 shorts.
                    length
                            = FRAME_HEADER_SIZE + frameTileCount * 4 + collisionCount * 5 + referencePointCount * 3;

                    m_data.m_FrameData[i] = new short[length];
                    m_data.m_FrameData[i][FRAME_DATA_LENGTH] = (short) length;
                    m_data.m_FrameData[i][FRAME_TILE_COUNT_BIT] = (short) frameTileCount;
                    m_data.m_FrameData[i][FRAME_COLLISION_COUNT_BIT] = (short) collisionCount;
                    m_data.m_FrameData[i][FRAME_REFERENCE_POINT_COUNT_BIT] = (short) referencePointCount;
                    m_data.m_FrameData[i][FRAME_TOP_POS_BIT] = dis.readShort();
                    m_data.m_FrameData[i][FRAME_BOTTOM_POS_BIT] = dis.readShort();
                    m_data.m_FrameData[i][FRAME_LEFT_POS_BIT] = dis.readShort();
                    m_data.m_FrameData[i][FRAME_RIGHT_POS_BIT] = dis.readShort();

                    size = FRAME_HEADER_SIZE;
                    for (j = 0; j < frameTileCount; ++j) {
                        // Tile entry order is tile index, x offset, y offset, transform, matching
                        // what DrawAnimation reads.
                        m_data.m_FrameData[i][size + 0] = dis.readShort();
                        m_data.m_FrameData[i][size + 1] = dis.readShort();
                        m_data.m_FrameData[i][size + 2] = dis.readShort();
                        m_data.m_FrameData[i][size + 3] = dis.readShort();

                        size += 4;
                    }
                    for (j = 0; j < collisionCount; ++j) {
                        if (isSp3)
                            m_data.m_FrameData[i][size + 0] = dis.readShort();

                        // Collision fields after the type slot are x, y, width, height, as read
                        // back by the getCollides accessors.
                        m_data.m_FrameData[i][size + 1] = dis.readShort();
                        m_data.m_FrameData[i][size + 2] = dis.readShort();
                        m_data.m_FrameData[i][size + 3] = dis.readShort();
                        m_data.m_FrameData[i][size + 4] = dis.readShort();

                        size += 5;
                    }
                    for (j = 0; j < referencePointCount; ++j) {
                        if (isSp3)
                            m_data.m_FrameData[i][size + 0] = dis.readShort();

                        // Reference point fields after the type slot are x and y.
                        m_data.m_FrameData[i][size + 1] = dis.readShort();
                        m_data.m_FrameData[i][size + 2] = dis.readShort();

                        size += 3;
                    }
                }
                //读取FrameData信息 完成 ；

                //将数据的delay类型装换在帧动作；
                //或者说是将数据读取到ACTION信息.
                frameCount = dis.readInt();
                // frameCount is reused here as the number of actions.
                m_data.m_Action = new short[frameCount][];

                for (i = 0; i < frameCount; ++i) {
                    framequeueLength = dis.readInt();
                    delay = dis.readByte();

                    // Only delay type 1 is accepted. Any other value aborts loading, nothing is
                    // stored in the shared table and the constructor throws.
                    if (delay != 1) {
                        dis.close();
                        throw new Exception("action paramter error\n");
                    }

                    // Example: a sequence of 3 entries gives 4 + 3*2 = 10 shorts.
                    length = ACTION_HEADER_SIZE + framequeueLength * 2;

                    m_data.m_Action[i] = new short[length];
                    m_data.m_Action[i][0] = (short) length;
                    m_data.m_Action[i][ACTION_SEQUENCE_LENGTH_BIT] = (short) framequeueLength;
                    m_data.m_Action[i][ACTION_SEQUENCE_DELAY_BIT] = (short) delay;
                    // The transform is read as an int and narrowed to a short.
                    m_data.m_Action[i][ACTION_TRANSFORM_BIT] = (short) dis.readInt();

                    size = ACTION_HEADER_SIZE;
                    for (j = 0; j < framequeueLength; ++j) {
                        // Each sequence entry is a frame index into m_FrameData followed by that
                        // entry's delay in ticks.
                        m_data.m_Action[i][size] = dis.readShort();
                        m_data.m_Action[i][size + 1] = dis.readShort();
                        size += 2;
                    }
                }

                dis.close();
                // The Data holder is stored only after the whole file has been read, so a failed
                // read leaves no partial entry in the table.
                ResManager.m_AniDatatable.put(FileName, m_data);
                m_TileData = m_data.m_TileData;
                m_FrameData = m_data.m_FrameData;
                m_Action = m_data.m_Action;
            } else {
                // Reuse path: the arrays are taken from the table as they are, not copied.
                m_ResManger.SetAniDataCount(1, FileName);
                m_TileData = ((Data) ResManager.m_AniDatatable.get(FileName)).m_TileData;
                m_FrameData = ((Data) ResManager.m_AniDatatable.get(FileName)).m_FrameData;
                m_Action = ((Data) ResManager.m_AniDatatable.get(FileName)).m_Action;
            }

            //创建动画Image........................................................//

            if (m_UseImgScrap) {
                if (!ResManager.m_AniImagetable.containsKey(m_ImgName)) {
                    m_pngdecoder = m_tools.new PngDecoder();
                    m_pngdecoder.ProcessData(m_ImgName);

                    m_ResManger.AddAniImageCount(m_ImgName);
                    // The array is sized by the decoder's file count; if GenerateImage returns
                    // null the loop stops and later entries stay null.
                    m_Images = new Image[m_pngdecoder.m_FileCount];
                    for (i = 0; i < m_pngdecoder.m_FileCount; ++i) {
                        m_Images[i] = m_pngdecoder.GenerateImage(i);
                        if (m_Images[i] == null)
                            break;
                    }
                    ResManager.m_AniImagetable.put(m_ImgName, m_Images);
                    m_pngdecoder = null;

                } else {
                    m_ResManger.SetAniImageCount(1, m_ImgName);
                    m_Images = (Image[]) ResManager.m_AniImagetable.get(m_ImgName);
                }
            } else {
                // Single-image mode caches under the name with ".png" appended, and scrap mode
                // under the bare name, so the two modes never share an entry.
                if (!ResManager.m_AniImagetable.containsKey(m_ImgName + ".png")) {
                    m_ResManger.AddAniImageCount(m_ImgName + ".png");
                    m_Image = Image.createImage(m_ImgName + ".png");

                    ResManager.m_AniImagetable.put(m_ImgName + ".png", m_Image);
                } else {
                    m_Image = (Image) ResManager.m_AniImagetable.get(m_ImgName + ".png");
                    m_ResManger.SetAniImageCount(1, m_ImgName + ".png");
                }
            }
        } catch (Exception e) {
            // A file that is missing or cannot be read leaves no animation to draw.
            throw new RuntimeException(m_FileName, e);
        }
    }

    /**
     * dataindex 0 selects the frame index and 1 selects the delay of sequence entry frameindex;
     * because the arrays are shared, the change applies to every instance using this file.
     */
    public void SetActionData(int actIndex, int frameindex, int dataindex, short value) {
        m_Action[actIndex][frameindex * 2 + ACTION_HEADER_SIZE + dataindex] = value;
    }

    public int GetFrameCount() {
        return m_FrameData.length;
    }

    public void SetPostion(int x, int y) {
        m_DrawX = x;
        m_DrawY = y;
    }

    public int GetX() {
        return m_DrawX;
    }

    public int GetY() {
        return m_DrawY;
    }

    public void Move(int x, int y) {
        m_DrawX += x;
        m_DrawY += y;
    }

    /**
     * Arguments (-1, -1) mean no offset. Nothing is drawn when the current action's transform is
     * not TRANS_NONE.
     */
    public void DrawAnimation(Graphics g, int x, int y) {
        int drawx = 0, drawy = 0;
        if (x == -1 && y == -1) {
            drawx = 0;
            drawy = 0;
        } else {
            drawx = x;
            drawy = y;
        }
        if (getTransform() == TRANS_NONE) {
            int frameIndex = getSequenceFrame();
            int tileCount = m_FrameData[frameIndex][FRAME_TILE_COUNT_BIT];
            int i, tileIndex, dx, dy;
            int transform, tx, ty, tw, th;

            int offset = FRAME_HEADER_SIZE;

            for (i = 0; i < tileCount; i++) {
                tileIndex = m_FrameData[frameIndex][offset + 0];
                // Screen position is the tile offset plus the anchor minus the passed offset: with
                // offset 10, m_DrawX 100 and x 30, the tile lands at 80.
                dx = m_FrameData[frameIndex][offset + 1] + m_DrawX - drawx;
                dy = m_FrameData[frameIndex][offset + 2] + m_DrawY - drawy;
                transform = m_FrameData[frameIndex][offset + 3];

                tx = m_TileData[tileIndex * 4 + 0];
                ty = m_TileData[tileIndex * 4 + 1];
                tw = m_TileData[tileIndex * 4 + 2];
                th = m_TileData[tileIndex * 4 + 3];


                // In scrap mode the whole tile image is drawn from (0,0), so tx and ty matter only
                // in single-image mode.
                if (m_UseImgScrap)
                    drawRegion(g, m_Images[tileIndex], 0, 0, tw, th, transform, dx, dy,
                            18);
                else
                    drawRegion(g, m_Image, tx, ty, tw, th, transform,
                            dx, dy, 18);

                offset += 4;
            }
        }
    }

    /**
     * Call once per tick after SetWhitchAniPlayTimes; at 0 or below it does nothing.
     */
    public void UpdateSetAniPlayTimes() {
        if (m_SetAniPlayDelay != 0) {
            if (m_SetAniPlayDelay > 0) {
                --m_SetAniPlayDelay;

                if (m_SetAniPlayDelay == 0)
                    SetAnimation(m_PrevAnimation);
            }
        }
    }

    /**
     * With delay 3, the counter goes 0,1,2,3 before the first advance and 1,2,3 afterwards, so the
     * first entry lasts 4 calls and later entries last 3; delays 0 and 1 advance on every call.
     * Past the last entry the frame wraps to 0.
     */
    public void Update() {
        if (m_FrameDelay++ >= getFrameDelay()) {
            m_FrameDelay = 1;
            if (++m_CurrentFrame >= getSequenceLength()) {
                m_CurrentFrame = 0;
            }
        }
    }

    protected boolean Update(boolean UseDelay) {
        boolean ChangeFrame = false;
        // When UseDelay is false the frame advances on every call, whatever the delay; the
        // counter still increments first. Returns whether the frame changed.
        if (m_FrameDelay++ >= getFrameDelay() || !UseDelay) {
            m_FrameDelay = 1;
            if (++m_CurrentFrame >= getSequenceLength()) {
                m_CurrentFrame = 0;
            }
            ChangeFrame = true;
        } else
            ChangeFrame = false;

        return ChangeFrame;
    }

    public short getTransform() {
        return m_Action[m_CurrentAction][ACTION_TRANSFORM_BIT];
    }

    public short getCurrentAni() {
        return m_CurrentAction;
    }

    public short getCurrentFrame() {
        return m_CurrentFrame;
    }

    /**
     * An action index past the end is clamped to the last action and written back to
     * m_CurrentAction, so this getter can change state; a negative index is not clamped.
     */
    public short getSequenceLength() {
        if (m_CurrentAction >= m_Action.length)
            m_CurrentAction = (short) (m_Action.length - 1);

        return m_Action[m_CurrentAction][ACTION_SEQUENCE_LENGTH_BIT];
    }

    public short getSequenceFrame() {
        if (m_CurrentAction >= m_Action.length)
            m_CurrentAction = (short) (m_Action.length - 1);

        // Example: sequence position 2 reads index 2*2+4 = 8, the frame number of the third entry;
        // position + 1 holds its delay.
        return m_Action[m_CurrentAction][m_CurrentFrame * 2 + ACTION_HEADER_SIZE];
    }

    public short getFrameDelay() {
        if (m_CurrentAction >= m_Action.length)
            m_CurrentAction = (short) (m_Action.length - 1);

        return m_Action[m_CurrentAction][m_CurrentFrame * 2 + ACTION_HEADER_SIZE + 1];
    }

    /**
     * Reference point records follow the tiles and the collision boxes, so with 2 tiles, 1 box and
     * index 1 the record starts at 8+8+5+3 = 24, and slot 0 is the type.
     */
    public short getFrameRefrencePointType(int frame, int index) {
        short t = 0;
        int i = 0, nDataSize, framecount, collisioncount, referencecount;

        framecount = m_FrameData[frame][FRAME_TILE_COUNT_BIT];
        collisioncount = m_FrameData[frame][FRAME_COLLISION_COUNT_BIT];
        referencecount = m_FrameData[frame][FRAME_REFERENCE_POINT_COUNT_BIT];

        if (index >= referencecount) {
            try {
                throw new Exception("动画：" + m_FileName + " 第" + frame + " 帧，参考点共：" + referencecount
                        + " <= " + index + " 数组越界。");
            } catch (Exception e) {
            }
        }
        nDataSize
                = FRAME_HEADER_SIZE + framecount * 4 + collisioncount * 5 + index * 3;

        i = nDataSize + 0;
        t = m_FrameData[frame][i];
        return t;
    }

    public short getRefrencePointX(int frame, int index) {
        short t = 0;
        int i = 0, nDataSize, framecount, collisioncount, referencecount;

        framecount = m_FrameData[frame][FRAME_TILE_COUNT_BIT];
        collisioncount = m_FrameData[frame][FRAME_COLLISION_COUNT_BIT];
        referencecount = m_FrameData[frame][FRAME_REFERENCE_POINT_COUNT_BIT];

        if (index >= referencecount) {
            try {
                throw new Exception("动画：" + m_FileName + " 第" + frame + " 帧，参考点共：" + referencecount
                        + " <= " + index + " 数组越界。");
            } catch (Exception e) {
            }
        }

        nDataSize
                = FRAME_HEADER_SIZE + framecount * 4 + collisioncount * 5 + index * 3;

        i = nDataSize + 1;
        t = m_FrameData[frame][i];
        return t;
    }

    public short getRefrencePointY(int frame, int index) {
        short t = 0;
        int i = 0, nDataSize, framecount, collisioncount, referencecount;

        framecount = m_FrameData[frame][FRAME_TILE_COUNT_BIT];
        collisioncount = m_FrameData[frame][FRAME_COLLISION_COUNT_BIT];
        referencecount = m_FrameData[frame][FRAME_REFERENCE_POINT_COUNT_BIT];

        if (index >= referencecount) {
            try {
                throw new Exception("动画：" + m_FileName + " 第" + frame + " 帧，参考点共：" + referencecount
                        + " <= " + index + " 数组越界。");
            } catch (Exception e) {
            }

        }

        nDataSize
                = FRAME_HEADER_SIZE + framecount * 4 + collisioncount * 5 + index * 3;

        i = nDataSize + 2;
        t = m_FrameData[frame][i];
        return t;
    }

    /**
     * Returns the left bound; getFrameY returns the top bound.
     */
    public short getFrameX(int frame) {
        return m_FrameData[frame][FRAME_LEFT_POS_BIT];
    }

    public short getFrameY(int frame) {
        return m_FrameData[frame][FRAME_TOP_POS_BIT];
    }

    /**
     * The width is right minus left, and the height is bottom minus top, narrowed to short.
     */
    public short getFrameWidth(int frame) {
        return (short) (m_FrameData[frame][FRAME_RIGHT_POS_BIT] - m_FrameData[frame][FRAME_LEFT_POS_BIT]);
    }

    public short getFrameHeight(int frame) {
        return (short) (m_FrameData[frame][FRAME_BOTTOM_POS_BIT] - m_FrameData[frame][FRAME_TOP_POS_BIT]);
    }

    /**
     * Type, width and height throw for an index outside the frame's collision count, while
     * getCollidesX and getCollidesY return 0 instead. Box i starts at 8 + tiles*4 + i*5.
     */
    public int getCollidesType(int frame, int index) {
        if (index < 0 || index >= this.m_FrameData[frame][FRAME_COLLISION_COUNT_BIT]) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int nDataSize = FRAME_HEADER_SIZE + m_FrameData[frame][FRAME_TILE_COUNT_BIT] * 4 + index * 5 + 0;
        return this.m_FrameData[frame][nDataSize];
    }

    /**
     * Returns 0 rather than throwing for an index outside the frame's collision count.
     */
    public int getCollidesX(int frame, int index) {
        if (index < 0 || index >= this.m_FrameData[frame][FRAME_COLLISION_COUNT_BIT]) {
            return 0;
        }
        int nDataSize = FRAME_HEADER_SIZE + m_FrameData[frame][FRAME_TILE_COUNT_BIT] * 4 + index * 5 + 1;
        return this.m_FrameData[frame][nDataSize];
    }

    public int getCollidesY(int frame, int index) {
        if (index < 0 || index >= this.m_FrameData[frame][FRAME_COLLISION_COUNT_BIT]) {
            return 0;
        }
        int nDataSize = FRAME_HEADER_SIZE + m_FrameData[frame][FRAME_TILE_COUNT_BIT] * 4 + index * 5 + 2;
        return this.m_FrameData[frame][nDataSize];
    }

    public int getCollidesWidth(int frame, int index) {
        if (index < 0 || index >= this.m_FrameData[frame][FRAME_COLLISION_COUNT_BIT]) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int nDataSize = FRAME_HEADER_SIZE + m_FrameData[frame][FRAME_TILE_COUNT_BIT] * 4 + index * 5 + 3;
        return this.m_FrameData[frame][nDataSize];
    }

    public int getCollidesHeight(int frame, int index) {
        if (index < 0 || index >= this.m_FrameData[frame][FRAME_COLLISION_COUNT_BIT]) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int nDataSize = FRAME_HEADER_SIZE + m_FrameData[frame][FRAME_TILE_COUNT_BIT] * 4 + index * 5 + 4;
        return this.m_FrameData[frame][nDataSize];
    }

    /**
     * Edges are inclusive, so rectangles that only touch count as intersecting: x1=0, width1=10
     * and x2=10 pass the x test.
     */
    private boolean intersectRect(int x1, int y1, int width1, int height1,
                                  int x2, int y2, int width2, int height2) {

        return (y2 + height2 >= y1 && y2 <= y1 + height1 && x2 + width2 >= x1 && x2 <= x1
                + width1);
    }

    private void drawRegion(Graphics g, Image src,
                            int x_src, int y_src, int width, int height, int transform, int x_dest,
                            int y_dest, int anchor) {
        g.drawRegion(src, x_src, y_src, width, height, transform, x_dest,
                y_dest, anchor);
    }

    /**
     * Restarts the sequence and rebuilds the action index as state + turn, narrowed to a byte:
     * state 8 with turn 2 selects action 10.
     */
    public void SetState(int state) {
        m_CurrentFrame = 0;
        m_FrameDelay = 0;
        m_CurState = (byte) state;
        m_CurrentAction = (byte) (m_CurState + m_Curturn);
    }

    public void SetDiraction(int dir) {
        m_CurrentFrame = 0;
        m_FrameDelay = 0;
        m_Curturn = (byte) dir;
        m_CurrentAction = (byte) (m_CurState + m_Curturn);
    }

    /**
     * The index is cast to byte, so values above 127 wrap to negative numbers.
     */
    public void SetAnimation(int ani) {
        m_CurrentFrame = 0;
        m_FrameDelay = 0;
        m_CurrentAction = (byte) ani;
    }

    /**
     * The frame must be below the current action's sequence length; there is no range check here,
     * and Update wraps it only after the next advance.
     */
    public void SetStartFrame(int frame) {
        m_CurrentFrame = (short) frame;
        m_FrameDelay = 0;
    }

    /**
     * The countdown is the action's total ticks times the repeat count: delays 2, 0, 4 give 2+1+4
     * = 7, and times 2 gives 14 calls before prevani resumes.
     */
    public void SetWhitchAniPlayTimes(int ani, int times, int prevani) {
        m_PrevAnimation = prevani;

        SetAnimation(ani);
        m_SetAniPlayDelay = getAniFrameCount(ani) * times;
    }

    /**
     * Also true when no timed play was ever started.
     */
    public boolean GetAniPlayComplated() {
        return (m_SetAniPlayDelay == 0);
    }

    public int getAniCount() {
        return m_Action.length;
    }

    /**
     * Sums the delays of the sequence entries, counting a delay of 0 as one tick.
     */
    public int getAniFrameCount(int state, int turn) {
        int i;
        int frames = 0;
        int curani = state + turn;

        for (i = 0; i < m_Action[curani][ACTION_SEQUENCE_LENGTH_BIT]; ++i) {
            if (m_Action[curani][i * 2 + ACTION_HEADER_SIZE + 1] == 0)
                ++frames;
            else
                frames += m_Action[curani][i * 2 + ACTION_HEADER_SIZE + 1];

        }

        return frames;
    }

    public int getAniFrameCount(int ani) {
        int i;
        int frames = 0;

        for (i = 0; i < m_Action[ani][ACTION_SEQUENCE_LENGTH_BIT]; ++i) {
            if (m_Action[ani][i * 2 + ACTION_HEADER_SIZE + 1] == 0)
                ++frames;
            else
                frames += m_Action[ani][i * 2 + ACTION_HEADER_SIZE + 1];

        }

        return frames;
    }

    public int getAniFrameQueue(int state, int turn) {
        int curani = state + turn;

        return m_Action[curani][ACTION_SEQUENCE_LENGTH_BIT];
    }

    /**
     * Returns 0 for an index past the last action; a negative index still throws.
     */
    public int getAniFrameQueue(int ani) {
        if (m_Action.length <= ani)
            return 0;

        return m_Action[ani][ACTION_SEQUENCE_LENGTH_BIT];
    }

    public int getCollidesCount(int frame) {
        return m_FrameData[frame][FRAME_COLLISION_COUNT_BIT];
    }

    public int getRefrenceCount(int frame) {
        return m_FrameData[frame][FRAME_REFERENCE_POINT_COUNT_BIT];
    }

    /**
     * Each cache entry is removed only when its count reads 1; otherwise the count is only
     * decremented with -1.
     */
    public void Release() {

        if (m_ResManger.GetAniDataCount(m_FileName) == 1) {
            ResManager.m_AniDatatable.remove(m_FileName);
            m_ResManger.SetAniDataCount(-1, m_FileName);
        } else
            m_ResManger.SetAniDataCount(-1, m_FileName);


        // Both the bare name and the ".png" name are released because the instance cached its
        // image under only one of them, depending on the mode.
        if (m_ResManger.GetAniImageCount(m_ImgName) == 1) {
            ResManager.m_AniImagetable.remove(m_ImgName);
            m_ResManger.SetAniImageCount(-1, m_ImgName);
        } else
            m_ResManger.SetAniImageCount(-1, m_ImgName);


        if (m_ResManger.GetAniImageCount(m_ImgName + ".png") == 1) {
            ResManager.m_AniImagetable.remove(m_ImgName + ".png");
            m_ResManger.SetAniImageCount(-1, m_ImgName + ".png");
        } else
            m_ResManger.SetAniImageCount(-1, m_ImgName + ".png");


        // After this call every array is null, so no other method may be called on this instance.
        m_pngdecoder = null;

        m_Image = null;
        m_Images = null;
        m_TileData = null;
        m_FrameData = null;
        m_Action = null;
        m_FileName = null;
        m_ImgName = null;
    }

    /**
     * Holds the three parsed arrays together as one value in ResManager.m_AniDatatable.
     */
    private class Data {
        //图块数据 ；
        short[] m_TileData = null;
        //帧数据 ；
        short[][] m_FrameData = null;
        //动作数据
        short[][] m_Action = null;
    }

}
