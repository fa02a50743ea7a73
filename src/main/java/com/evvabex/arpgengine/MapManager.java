/*
 * Loads a tile map from a binary resource and draws it through an off-screen ring buffer at least
 * one tile wider and taller than the screen. The map holds a low tile layer, an optional high tile
 * layer, a block layer, animated front sprites and collision rectangles. InitMap loads the tileset
 * image and the map data, and SetViewXY or ScrollMap move the view. Update must then run so the
 * buffer's tile origin matches the view: it paints only the newly exposed column and row, and
 * DrawbackMap copies the buffer to the screen in four wrapped pieces, or rebuilds it through
 * Reflush when a redraw was requested. DrawFrontMap and DrawAniFrontMap draw the high layer and
 * front animations straight to the screen. A separate mini map comes from a comma-separated text
 * resource plus the rectangle list of a second map file.
 */
package com.evvabex.arpgengine;

import com.game.Engine.Graphics;
import com.game.Engine.Image;
import com.game.Engine.Manager;
import com.evvabex.Extend.Define;

import java.io.InputStream;
import java.util.Vector;

public class MapManager{
	private ToolsManager m_tools = new ToolsManager();
	private ToolsManager.CMyFile m_File=null;
	private String m_MiniMap[][]=null;
	private String m_MapDataName="";
	
	/**
	 * Per-cell transform codes for the low and high tile layers, indexed row*m_MapCol+col like the
	 * tile arrays; the high pair stays null when the map file has two layers or fewer.
	 */
	private byte m_low_transform[];
	private byte m_high_transform[];
	/**
	 * Tile indices per cell, read as unsigned 0..255 where 0 means no tile; m_mapblock is stored
	 * and edited here but never drawn.
	 */
	private byte m_mapinfo_low[];
	private byte m_mapinfo_high[];
	private byte m_mapblock[];

	/**
	 * Screen offset of the buffer's first tile: 0 on a centered axis, otherwise minus the sub-tile
	 * part of the view, e.g. -5 for view X 37 with 16-pixel tiles.
	 */
	private int m_X, m_Y;
	/**
	 * Map column and row of the tile held at the ring buffer's origin slot.
	 */
	private int m_TopPos, m_LeftPos;
	/**
	 * Pixel position inside m_CMKBuffer where tile (m_LeftPos, m_TopPos) is stored; it steps and
	 * wraps by one tile as the view crosses tile edges, so buffer contents never have to be
	 * shifted.
	 */
	private int m_KaMaKeX;
	private int m_KaMaKeY;
	private int m_MapWidth;
	private int m_MapHeight;
	private int m_MapRow;
	private int m_MapCol;
	
	/**
	 * An axis is centered when the map is no larger than the screen along it; SetViewXY sets these
	 * flags and InitMap clears them.
	 */
	private boolean 
	m_HCenter,
	m_VCenter,
	m_ReFlushMap = true;
	
	private Image m_MapImg;
	private int m_PicColNum;
	
	/**
	 * m_FrontVec holds AniManager objects whose placement offsets sit at the same index in
	 * m_FrontSprX/Y; the two other vectors hold short[5] records of id, x, y, width, height.
	 */
	private Vector
	m_FrontVec = new Vector(),
	m_CollideRectVec = new Vector(),
	m_MiniMapVec = new Vector();
	private short 
	m_FrontSprX[] = null,
	m_FrontSprY[] = null;
	/**
	 * View position in map pixels; on a centered axis SetViewXY stores the centering offset here
	 * instead.
	 */
	private int 
	m_ViewProtX,
	m_ViewProtY;
	private int m_MiniMapX,m_MiniMapY;
		
	private int
	m_MiniMapWidth,
	m_MiniMapHeight;
	
	/**
	 * Number of screen rows, from the top, that DrawbackMap leaves undrawn; recomputed on each
	 * draw from its clipY argument.
	 */
	private int m_MapOffY = 0;
	
	/**
	 * Screen width rounded down to whole tiles plus one tile, and one more when the width is not a
	 * tile multiple: with 16-pixel tiles, 240 gives 256 and 250 gives 272.
	 */
	private int m_BufferWidth = (short)(Define.SCREEN_WIDTH/Define.TILE_SIZE*Define.TILE_SIZE+Define.TILE_SIZE);
	private int m_BufferHeight;
	/**
	 * All buffered tile drawing goes into this image; m_ScreenCol and m_ScreenRow are its size in
	 * tiles and bound every loop that fills it.
	 */
	private Image m_CMKBuffer;
	private Graphics m_BufferPen;
	private int m_ScreenRow;
	private int m_ScreenCol;
	

	//构造函数
	public MapManager()
	{
		if ((Define.SCREEN_WIDTH%Define.TILE_SIZE) != 0) {
			m_BufferWidth += Define.TILE_SIZE;
		}
		m_BufferHeight = (short)(Define.SCREEN_HEIGHT/Define.TILE_SIZE*Define.TILE_SIZE+Define.TILE_SIZE);
		if ((Define.SCREEN_HEIGHT%Define.TILE_SIZE) != 0) {
			m_BufferHeight += Define.TILE_SIZE;
		}
		m_CMKBuffer = Image.createImage(m_BufferWidth, m_BufferHeight);
		m_BufferPen = m_CMKBuffer.getGraphics();
		m_BufferPen.setColor( 0x0 );
		m_ScreenRow = (short)(m_BufferHeight/Define.TILE_SIZE);
		if ((m_BufferHeight%Define.TILE_SIZE) != 0) {
			m_ScreenRow++;
		}
		m_ScreenCol = (short)(m_BufferWidth/Define.TILE_SIZE);
		if ((m_BufferWidth%Define.TILE_SIZE) != 0) {
			m_ScreenCol++;
		}
	}
	//析构函数
	public void Release()
	{
		// ReleaseMapData also empties m_MapDataName, so the next InitMap reloads the map data even
		// under the same name.
		ReleaseMapData();
		m_MapImg = null;
	}
	//设置重绘
	public void SetFlushMap(boolean flash)
	{
		this.m_ReFlushMap = flash;
	}
	/**
	 * Returns the live array for layer 0 (low), 1 (high) or 2 (block), so callers share its bytes;
	 * any other index gives null.
	 */
	public byte[] GetMapData(int index)
	{
		byte[] data = null;
		switch(index)
		{
		case 0:
			data = m_mapinfo_low;
			break;
		case 1:
			data = m_mapinfo_high;
			break;
		case 2:
			data = m_mapblock;
			break;
		}
		return data;
	}
    public short GetMapWidthTile(){return (short)m_MapCol;}
    public short GetMapHeightTile(){return (short)m_MapRow;}
	public short GetMapWidth(){return (short)m_MapWidth;}
    public short GetMapHeight(){return (short)m_MapHeight;}
    //释放地图数据
    private void ReleaseMapData()
    {
    	int i;
		m_CollideRectVec.removeAllElements();
    	// The animation being released is always at index 0. Its shared ResManager data and image
    	// entries are removed only when no later entry uses the same file, so they go away with
    	// the last user.
    	while( m_FrontVec.size() != 0 )
		{
    		AniManager ani = (AniManager)(m_FrontVec.elementAt( 0 ));
    		boolean bRemoveTableData = true;
    		for( i=1 ; i< m_FrontVec.size(); i++ )
    		{   			
    			if( ani.m_FileName.equals(((AniManager)m_FrontVec.elementAt(i)).m_FileName) )
    			{
    				bRemoveTableData = false;
    				break;
    			}
    		}    		
    		if( bRemoveTableData )
    		{
    			ResManager.m_AniDatatable.remove(ani.m_FileName);
    			ResManager.m_AniImagetable.remove(ani.m_ImgName);
    		}
			ani.Release();
			m_FrontVec.removeElement(ani);
		}
    	m_mapinfo_low=null;
    	m_mapinfo_high=null;
    	m_mapblock=null;
    	m_low_transform = null;
    	m_high_transform= null;
    	m_MapDataName = "";
    }
    
    //初始化地图函数，装入地图图片和地图数据
	public void InitMap(String ImageName,String MapName)
	{
		m_VCenter = false;
		m_HCenter = false;
		try
		{
			// Clearing first means a failed load leaves m_MapImg null, not the previous tileset.
			m_MapImg = null;
			m_MapImg = Image.createImage(ImageName);
			// Tiles per tileset row: index h lives at row h/m_PicColNum and column h%m_PicColNum,
			// e.g. index 19 with 8 per row is row 2, column 3.
			m_PicColNum = (short)(m_MapImg.getWidth()/Define.TILE_SIZE);
			// Map data is reloaded only when the name changes; the tileset image is reloaded on
			// every call.
			if( !m_MapDataName.equals(MapName) )
			{
				ReleaseMapData();
				LoadMapData(MapName);
			}
			this.m_ReFlushMap = true;
			this.m_ViewProtX = 0;
			this.m_ViewProtY = 0;
		}
		catch (Exception e)
		{			
			// Loading errors are printed and swallowed, so the manager can be left partly loaded.
			e.printStackTrace( );
		}		
	}
	
	/**
	 * col and row must lie inside the map, because the cell index is not range-checked; the
	 * transform argument is ignored for layer 2.
	 */
	public void ChangeMapInfo(int LayerNum,int col,int row,int info,int transform)
	{
		switch(LayerNum)
		{
		case 0:
			m_mapinfo_low[row*m_MapCol+col] = (byte)info;
			m_low_transform[row*m_MapCol+col] = (byte)transform;
			break;
		case 1:
			m_mapinfo_high[row*m_MapCol+col] = (byte)info;
			m_high_transform[row*m_MapCol+col] = (byte)transform;
			break;
		case 2:
			m_mapblock[row*m_MapCol+col] = (byte)info;
			break;
		}
		// Layer 2 is block data and is never drawn; visual edits redraw only that cell, and only
		// when it lies in the buffered window. The cell's slot is counted from the ring origin
		// m_KaMaKeX/Y and wraps as in Update.
		if( LayerNum != 2 )
		{
			if( col < m_LeftPos || col >= m_LeftPos + this.m_ScreenCol) return;
			if( row < m_TopPos || row >= m_TopPos + this.m_ScreenRow) return;
			
			int i,j = m_mapinfo_low[row*m_MapCol+col];
			int posx = col-m_LeftPos;
			int posy = row-m_TopPos;
			int clipx = (m_KaMaKeX + posx*Define.TILE_SIZE) % m_BufferWidth;
			int clipy = (m_KaMaKeY + posy*Define.TILE_SIZE) % m_BufferHeight;			
			m_BufferPen.setClip( clipx,clipy,Define.TILE_SIZE,Define.TILE_SIZE );
			if( j != 0 )
			{
				// Java bytes are signed, so tile indices 128..255 arrive negative and are shifted
				// back.
				if (j<0) {j+=256;}
				i = j/m_PicColNum;
				j = j%m_PicColNum;
				m_BufferPen.drawRegion(
						m_MapImg,j*Define.TILE_SIZE, i*Define.TILE_SIZE, Define.TILE_SIZE, Define.TILE_SIZE, 
						m_low_transform[row*m_MapCol+col],clipx, clipy, 18 ); 
			}
			j = m_mapinfo_high == null ? 0 : m_mapinfo_high[row*m_MapCol+col];
			if( j != 0 )
			{
				if (j<0) {j+=256;}
				i = j/m_PicColNum;
				j = j%m_PicColNum;
				m_BufferPen.drawRegion(	m_MapImg,j*Define.TILE_SIZE, i*Define.TILE_SIZE, Define.TILE_SIZE, Define.TILE_SIZE, 
						m_high_transform[row*m_MapCol+col],clipx, clipy, 18 ); 
			}
		}
	}
	/**
	 * Intersects the rectangle with the screen area below m_MapOffY before clipping, e.g. x=-5,
	 * w=20 becomes x=0, width 15.
	 */
	public void setClipRect( Graphics g,int x,int y,int w,int h )
	{
		int x2 = x+w;
		int y2 = y+h;
		if(x<0){x=0;}
		if(y<m_MapOffY){y=m_MapOffY;}
		if(x2>Define.SCREEN_WIDTH){x2=Define.SCREEN_WIDTH;}
		if(y2>Define.SCREEN_HEIGHT){y2=Define.SCREEN_HEIGHT;}
		g.setClip(x, y, x2-x, y2-y);
	}
	//地图绘制
	public void DrawbackMap(Graphics g,int clipY)
	{
		// A pending redraw only rebuilds the buffer; nothing reaches the screen during that call.
		if( this.m_ReFlushMap ) {
			this.m_ReFlushMap = false;
			Reflush( this.m_ViewProtX, this.m_ViewProtY );
		}
		else
		{
			this.m_X = this.m_HCenter ? 0 : (short)-(this.m_ViewProtX % Define.TILE_SIZE);
			this.m_Y = this.m_VCenter ? 0 : (short)-(this.m_ViewProtY % Define.TILE_SIZE);
			// E.g. clipY 40 with view Y 10 leaves the top 30 rows undrawn; once the view Y reaches
			// clipY this is 0.
			m_MapOffY = clipY - m_ViewProtY < 0 ? 0 : clipY - m_ViewProtY;
			//缓冲区是循环卷动的，分四块绘制
			//左上
			setClipRect( g, m_X, m_Y + m_MapOffY, m_BufferWidth - m_KaMaKeX, m_BufferHeight - m_KaMaKeY - m_Y );
			g.drawImage( m_CMKBuffer, m_X - m_KaMaKeX, m_Y - m_KaMaKeY, 18 );
			//右上
			setClipRect( g, m_X + m_BufferWidth - m_KaMaKeX, m_Y + m_MapOffY, m_KaMaKeX, m_BufferHeight - m_KaMaKeY - m_Y );
			g.drawImage( m_CMKBuffer, m_X + m_BufferWidth - m_KaMaKeX, m_Y - m_KaMaKeY, 18 );
			// When the upper pieces end above m_MapOffY, cut moves the lower pieces' clip down so
			// they also start below it.
			int cut = 0;
			if( m_Y + m_BufferHeight - m_KaMaKeY < m_MapOffY )
			{
				cut = m_MapOffY -(m_Y + m_BufferHeight - m_KaMaKeY);
			}
			//左下，模拟MIDP2.0 RegionClip
			setClipRect( g, m_X ,m_Y + m_BufferHeight - m_KaMaKeY + cut, m_BufferWidth - m_KaMaKeX, m_KaMaKeY - m_Y - cut );
			g.drawImage( m_CMKBuffer, m_X - m_KaMaKeX, m_Y + m_BufferHeight - m_KaMaKeY, 18 );
			//右下，模拟MIDP2.0 RegionClip
			setClipRect( g, m_X + m_BufferWidth - m_KaMaKeX, m_Y + m_BufferHeight - m_KaMaKeY + cut, m_KaMaKeX, m_KaMaKeY - m_Y - cut );
			g.drawImage( m_CMKBuffer, m_X + m_BufferWidth - m_KaMaKeX, m_Y + m_BufferHeight - m_KaMaKeY, 18 );
		}
	}
	//地图前景绘制函数
	public void DrawFrontMap(Graphics g)
	{
		// Draws the high layer tile by tile onto the screen, bypassing the buffer, so it covers
		// whatever was drawn since DrawbackMap; maps without a high layer skip it.
		if( this.m_mapinfo_high == null ) return;
		int i,j,k,pos,posx,posy;
		short x,sx;
		this.m_X = this.m_HCenter ? 0 : (short)-(this.m_ViewProtX % Define.TILE_SIZE);
		this.m_Y = this.m_VCenter ? 0 : (short)-(this.m_ViewProtY % Define.TILE_SIZE);
		for( i = 0; i < m_ScreenRow; i++ ) {
			for( j = 0; j < m_ScreenCol; j++ ) {
				pos = (m_TopPos + i) * m_MapCol + (m_LeftPos + j);
				// Only the upper bound is checked; cells past the map's last row are skipped.
				if( pos < m_mapinfo_high.length )
				{
					k = m_mapinfo_high[pos];
					if( k == 0 ) continue;
					if (k<0) {k+=256;}
					sx = (short)(k/m_PicColNum);
					x = (short)(k%m_PicColNum);
					posx = m_X + Define.TILE_SIZE*j;
					posy = m_Y + Define.TILE_SIZE*i;					
					g.setClip( posx,posy,Define.TILE_SIZE,Define.TILE_SIZE );//模拟MIDP2.0 RegionClip
					g.drawRegion( m_MapImg,x*Define.TILE_SIZE, sx*Define.TILE_SIZE, Define.TILE_SIZE, Define.TILE_SIZE, 
							m_high_transform[pos],posx, posy,
							18 );//模拟MIDP2.0 DrawRegion
				}								
			}
		}
	}
public void DrawAniFrontMap( Graphics g, int index )
{
	// index counts into m_FrontVec as filled by LoadMapData, and the current view position is
	// handed to the animation.
	AniManager ani = (AniManager)m_FrontVec.elementAt( index );
	ani.DrawAnimation( g, m_ViewProtX, m_ViewProtY );
}

	/**
	 * Outlines each m_MiniMapVec rectangle in white, then draws each text entry's label at its
	 * x,y. The entry whose id equals key also gets a 16x16 magenta square just below its anchor;
	 * the mini map scroll and offx/offy shift every position.
	 */
	public void DrawMiniMap(Graphics g,int key,int offx,int offy)
	{
		//画出可行走的区域
		int i;
		g.setColor( 0xFFFFFF );
		for(i=0; i<m_MiniMapVec.size() ; i++)
		{
			int minx=((short[])m_MiniMapVec.elementAt(i))[1];
			int miny=((short[])m_MiniMapVec.elementAt(i))[2];
			int width=((short[])m_MiniMapVec.elementAt(i))[3];
			int height=((short[])m_MiniMapVec.elementAt(i))[4];
			g.drawRect(m_MiniMapX+offx+minx, m_MiniMapY+offy+miny, width, height);
		}
		for(i=0;i<m_MiniMap.length; i++)
		{
			// Rows with any missing field are skipped; numeric fields are parsed on every draw,
			// and a non-numeric one throws NumberFormatException.
			if(m_MiniMap[i][0] == null)
				continue;
			if(m_MiniMap[i][1] == null)
				continue;
			if(m_MiniMap[i][2] == null)
				continue;
			if(m_MiniMap[i][3] == null)
				continue;
			g.setColor( 0xFFFFFF );
			int posx = Integer.parseInt(m_MiniMap[i][1]);
			int posy = Integer.parseInt(m_MiniMap[i][2]);
			g.drawString(m_MiniMap[i][3],m_MiniMapX+posx+offx,m_MiniMapY+posy+offy,33);
			int temp = Integer.parseInt(m_MiniMap[i][0]);
			if(key == temp)
			{
				g.setColor( 0xFF00FF );
				g.fillRect(m_MiniMapX+posx+offx-8, m_MiniMapY+posy+offy+2, 16, 16);
			}
		}
	}	
	/**
	 * Linear search by id over the text entries; returns the x field of the first match, or 0 when
	 * none matches.
	 */
	public int GetCurMiniMapPosX(int mapid)
	{
		for(int i=0;i<m_MiniMap.length;i++)
		{
			if(m_MiniMap[i][0] == null)
				continue;
			int temp = Integer.parseInt(m_MiniMap[i][0]);
			if(temp == mapid)
			{
				return Integer.parseInt(m_MiniMap[i][1]);
			}
		}
		return 0;
	}
	/**
	 * Same search, returning the y field.
	 */
	public int GetCurMiniMapPosY(int mapid)
	{
		for(int i=0;i<m_MiniMap.length;i++)
		{
			if(m_MiniMap[i][0] == null)
				continue;
			int temp = Integer.parseInt(m_MiniMap[i][0]);
			if(temp == mapid)
			{
				return Integer.parseInt(m_MiniMap[i][2]);
			}
		}
		return 0;
	}
	/**
	 * Places the player at the middle of a width x height window, then pins it to the far edge.
	 * With mini width 400 and window 200: player 50 gives X 0; player 300 gives -(300-100) = -200,
	 * and the edge test 300+200>400 also yields 200-400 = -200.
	 */
	public void SetMiniMapPos(int playerx,int playery,int width,int height)
	{
		
		if(playerx > width/2)
		{
			this.m_MiniMapX = -(playerx-width/2);
		}
		else
		{
			this.m_MiniMapX = 0;
		}
		if(playery > height/2)
		{
			this.m_MiniMapY = -(playery-height/2);
		}
		else
		{
			this.m_MiniMapY = 0;
		}
		if(playerx+width>m_MiniMapWidth)
		{
			this.m_MiniMapX = width-m_MiniMapWidth;
		}
		if(playery+height>m_MiniMapHeight)
		{
			this.m_MiniMapY = height-m_MiniMapHeight;
		}
	}
	/// <summary>
	/// Returns a reference to the vector containing the animations
	/// that need to be drawn on front layer
	/// </summary>
	public Vector GetAniFrontVec()
	{
		return m_FrontVec;
	}
	
	public int GetViewX()
	{
		return m_ViewProtX;
	}
	
	public int GetViewY()
	{
		return m_ViewProtY;
	}
	    /**
	     * Current frame X of the front animation plus its placement X from the map file; index
	     * must be valid for both m_FrontVec and m_FrontSprX.
	     */
	    public short GetAniFrontX( int index )
    {
        return (short)( ((AniManager)m_FrontVec.elementAt(index)).getFrameX( ((AniManager)m_FrontVec.elementAt(index)).getSequenceFrame()  ) + m_FrontSprX[ index ] );
    }

    public short GetAniFrontY( int index )
    {
        return (short)( ((AniManager)m_FrontVec.elementAt(index)).getFrameY( ((AniManager)m_FrontVec.elementAt(index)).getSequenceFrame()  ) + m_FrontSprY[ index ] );
    }

    /**
     * Width and height come from the current sequence frame alone, with no placement offset.
     */
    public short GetAniFrontWidth( int index )
    {
        return ((AniManager)m_FrontVec.elementAt(index)).getFrameWidth(((AniManager)m_FrontVec.elementAt(index)).getSequenceFrame());
    }

    public short GetAniFrontHeight( int index )
    {
        return ((AniManager)m_FrontVec.elementAt(index)).getFrameHeight(((AniManager)m_FrontVec.elementAt(index)).getSequenceFrame());
    }
	//绘制函数
	protected void Reflush(int x,int y)
	{
		// Clears the buffer to black, resets the origin slot to (0,0) and, on non-centered axes,
		// stores the tile holding (x, y) there, so slot (j, i) holds map tile (m_LeftPos+j,
		// m_TopPos+i).
		int i,j,k;
		short sx,c;
		int posx,posy;
		m_BufferPen.setClip( 0, 0, m_BufferWidth, m_BufferHeight );
		m_BufferPen.setColor( 0, 0, 0 );
		m_BufferPen.fillRect( 0, 0, m_BufferWidth, m_BufferHeight );
		m_LeftPos = m_HCenter ? 0 : (short)(x / Define.TILE_SIZE);
		m_TopPos = m_VCenter ? 0 : (short)(y / Define.TILE_SIZE);
		m_KaMaKeX = 0;
		m_KaMaKeY = 0;

		// Near the right or bottom map edge, fewer tiles remain than the buffer holds, so the
		// counts are trimmed to stay inside the map.
		int scr_Row = m_ScreenRow;
		if (m_TopPos + scr_Row > m_MapRow) {
			scr_Row = m_MapRow - m_TopPos;
		}
		int scr_Col = m_ScreenCol;
		if (m_LeftPos + scr_Col > m_MapCol) {
			scr_Col = m_MapCol - m_LeftPos;
		}
        int xoffset=0;
        int yoffset=0;
        // Centered axes shift the map by half the spare screen space, e.g. screen 240 and map 160
        // give 40.
        if(m_HCenter)
        {
        	xoffset = ((Define.SCREEN_WIDTH-m_MapWidth) >> 1);
        }
        if(m_VCenter)
        {
        	yoffset = ((Define.SCREEN_HEIGHT-m_MapHeight) >> 1);
        }
		for( i = 0; i < scr_Row; i++ ) {
			for( j = 0; j < scr_Col; j++ ) {
				k = ((m_TopPos + i) * m_MapCol + (m_LeftPos + j));
				if( k< this.m_mapinfo_low.length  && k >= 0)
				{
					int h = m_mapinfo_low[k];
					posx = Define.TILE_SIZE*j + xoffset;
					posy = Define.TILE_SIZE*i + yoffset;
					if (h<0) {h+=256;}
					if( h > 0 )
					{		
						sx = (short)(h/m_PicColNum);
						c = (short)(h%m_PicColNum);						
						m_BufferPen.drawRegion( m_MapImg,c*Define.TILE_SIZE, sx*Define.TILE_SIZE, Define.TILE_SIZE, Define.TILE_SIZE,
								this.m_low_transform[(m_TopPos + i) * m_MapCol + (m_LeftPos + j)], posx, posy, 18 );
					}
					else
					{
						// An empty low tile is filled black so its slot keeps no pixels from an
						// earlier wrap.
						m_BufferPen.fillRect( posx, posy, Define.TILE_SIZE, Define.TILE_SIZE );
					}
					if( m_mapinfo_high != null )
					{
						h = m_mapinfo_high[(m_TopPos + i) * m_MapCol + (m_LeftPos + j)];
						if (h<0) {h+=256;}
						if( h > 0 )
						{
							sx = (short)(h/m_PicColNum);
							c = (short)(h%m_PicColNum);
							m_BufferPen.drawRegion( m_MapImg,c*Define.TILE_SIZE, sx*Define.TILE_SIZE, Define.TILE_SIZE, Define.TILE_SIZE,			
									m_high_transform[(m_TopPos + i) * m_MapCol + (m_LeftPos + j)], posx, posy, 18 );
						}
					}
				}
			}
		}
	}	   
	/**
	 * Reads mini map labels from a CRLF-separated text resource of up to 2048 bytes, then the
	 * rectangle list from a binary map file. The binary's tile layers and animation records are
	 * read only to step past them.
	 */
	protected void LoadMiniMapData(String MapDataName,String TxtName)
	{
		byte[] word_utf;
		InputStream bin;		
		final int MAX_TXT_SIZE = 2048;
		int i;

		m_MiniMap=null;		
		bin = Manager.getResourceAsStream(MapDataName);
		word_utf = new byte[MAX_TXT_SIZE];
		try
		{
			bin.read(word_utf);
			bin.close();
			int iRow=1,index,mark=0;
			// First pass counts CRLF pairs up to the first zero byte; rows = pairs + 1, four
			// fields each.
			for(i=0; i<word_utf.length; i++)
			{
				if(word_utf[i]==0)
					break;
				if(word_utf[i]=='\r' && word_utf[i+1]=='\n')
				{
					iRow++;
					i++;
				}
			}
			m_MiniMap = new String[iRow][4];
			index=0;
			iRow=0;
			// A field is stored only when a comma follows it, so a line must read id,x,y,label,
			// with a trailing comma for the label to be kept; each CRLF moves to the next row.
			for(i=0; i<word_utf.length; i++)
			{
				if(word_utf[i]==',')
				{
					m_MiniMap[iRow][index] = new String(word_utf, mark, i-mark, "UTF-8");
					mark=i+1;
					index++;
				}
				if(word_utf[i]=='\r' && word_utf[i+1]=='\n')
				{
					mark=i+2;
					iRow++;
					i++;
					index=0;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}



		m_File =m_tools. new CMyFile();
		if(m_File.OpenFile( TxtName ))
		{
			// The layout matches LoadMapData; only the column and row counts, which set the mini
			// map's pixel size, and the final rectangle list are kept.
			int col = (short)m_File.readInt();
			int row = (short)m_File.readInt();
			m_MiniMapWidth = Define.TILE_SIZE*col;
			m_MiniMapHeight = Define.TILE_SIZE*row;
			int maplayer = m_File.readByte();
			m_File.readByte();
			int size = col*row;
			byte[] tmpmapdata = new byte[size];
			// Both reads fill one scratch array to step over the low tiles and transforms; the
			// optional high pair and the block layer are skipped the same way.
			m_File.read( tmpmapdata, size );
			m_File.read( tmpmapdata, size );
			if( maplayer > 2  )
			{
				m_File.read( tmpmapdata, size );
				m_File.read( tmpmapdata, size );
			}
			m_File.read( tmpmapdata, size );
			//---------------------------
			size = m_File.readShort();
			// Animation placements follow only when the path count is nonzero, as in LoadMapData.
			if( size != 0 )
			{
				for( i = 0; i < size; i++ )
				{
					m_File.readUTF();
				}
				size = m_File.readShort();
				for( i = 0; i < size; i++ )
				{
					m_File.readShort( );
					m_File.readShort( );
					m_File.readShort();
					m_File.readShort();
					m_File.readShort();
				}
			}
			
			//-----------------------------
			size = m_File.readShort();
			// Rectangles are appended to whatever m_MiniMapVec already holds.
			for( i = 0; i < size; i++ )
			{
				short tmp[] = new short[5];
				tmp[0] = m_File.readShort();
				tmp[1] = m_File.readShort();
				tmp[2] = m_File.readShort();
				tmp[3] = m_File.readShort();
				tmp[4] = m_File.readShort();
				m_MiniMapVec.addElement( tmp );
			}
			m_File.CloseFile();
			m_File = null;
		}
	}
	//滚动地图
	public boolean ScrollMap( int dx, int dy ) {
		// E.g. map 320 and screen 240 allow view X up to 80; from 70, dx 20 reaches 90, which is
		// clamped to 80 and returns false.
		if( !m_HCenter ) {
			m_ViewProtX += dx;
		}
		if( !m_VCenter ) {
			m_ViewProtY += dy;
		}
		// Returns false when an edge check clamped the view; a centered axis is left unchanged.
		// Each edge is checked, so a step past a corner is clamped on both axes.
		boolean inside = true;
		if( m_ViewProtX < 0 ) {
			if( !m_HCenter ) {
				m_ViewProtX = 0;
			}
			inside = false;
		}
		if( m_ViewProtY < 0 ) {
			if( !m_VCenter ) {
				m_ViewProtY = 0;
			}
			inside = false;
		}
		if( m_ViewProtX > GetMapWidth() - Define.SCREEN_WIDTH ) {
			if( !m_HCenter ) {
				m_ViewProtX = GetMapWidth() - Define.SCREEN_WIDTH;
			}
			inside = false;
		}
		if( m_ViewProtY > GetMapHeight() - Define.SCREEN_HEIGHT ) {
			if( !m_VCenter ) {
				m_ViewProtY = GetMapHeight() - Define.SCREEN_HEIGHT;
			}
			inside = false;
		}
		return inside;
	} 	
	
	//设定可视区
	public void SetViewXY(int x, int y )
	{
		// An axis where the map is not larger than the screen is centered and locked: screen 240
		// and map 160 set view X 40 and m_HCenter. A locked axis ignores later values until
		// InitMap clears the flag, and a full redraw is always requested.
		if( !m_HCenter ) {
			if( m_MapWidth > Define.SCREEN_WIDTH ) {
				m_ViewProtX = x;
			} else {
				m_ViewProtX = ( Define.SCREEN_WIDTH - m_MapWidth ) >> 1;
				m_HCenter = true;
			}
		}
		if( !m_VCenter ) {
			if( m_MapHeight > Define.SCREEN_HEIGHT ) {
				m_ViewProtY = y;
			} else {
				m_ViewProtY = (Define.SCREEN_HEIGHT - m_MapHeight) >> 1;
				m_VCenter = true;
			}
		}		
		this.m_ReFlushMap = true;		
	}
	/**
	 * Sets the view with no centering or clamping and requests a full redraw.
	 */
	public void SetViewXYS(int x, int y )
	{
		m_ViewProtX = x;
		m_ViewProtY = y;	
		this.m_ReFlushMap = true;		
	}
	/**
	 * Ticks every front animation, then paints newly exposed tiles once the view's tile position
	 * changes. Each call draws at most one column and one row, so moving more than one tile per
	 * axis needs a full redraw through SetFlushMap or SetViewXY.
	 */
	public void Update()
	{
		int i;
		int col,row;
		
		for(i=0; i<m_FrontVec.size();i++)
		{
			((AniManager)(m_FrontVec.elementAt(i))).Update();
		}		
		short x = m_HCenter ? 0 : (short)(m_ViewProtX / Define.TILE_SIZE);
		short y = m_VCenter ? 0 : (short)(m_ViewProtY / Define.TILE_SIZE);
		if( x == m_LeftPos && y == m_TopPos ){
			return;
		}
		// Moving left, the origin steps back one tile and the new left column is drawn there.
		// Moving right, the column past the old right edge fills the old origin slot, then the
		// origin advances: with 16 columns, origin 0 and left 3 moving to 4, column 19 goes to
		// slot 0 and the origin becomes 16.
		if( !m_HCenter ) {
			//需要重绘的地图列
			int xcol = -1;
			if( x < m_LeftPos ) {
				m_KaMaKeX -= Define.TILE_SIZE;
				if( m_KaMaKeX < 0 ) {
					m_KaMaKeX = (short)(m_BufferWidth + m_KaMaKeX);
				}
			}
			int posx = m_KaMaKeX;
			// posy starts at the origin row and wraps at m_BufferHeight as it steps down the
			// buffer.
			int posy = m_KaMaKeY + (m_VCenter ? ((Define.SCREEN_HEIGHT - m_MapHeight) >> 1) : 0);
			if( x < m_LeftPos ) {
				xcol = m_LeftPos = x;
			} else if( x > m_LeftPos ) {
				xcol = m_ScreenCol + x - 1;
			}
			if( xcol != -1 ) {
				for( i = 0; i < m_ScreenRow; i++ ) {
					int k = (m_TopPos + i) * m_MapCol + xcol;
					if(k<this.m_mapinfo_low.length && k >= 0)
					{
						int h = m_mapinfo_low[k];
						m_BufferPen.setClip( posx, posy, Define.TILE_SIZE, Define.TILE_SIZE );
						if (h<0) {h+=256;}
						if( h > 0 )
						{
							row = (short)(h/m_PicColNum);
							col = (short)(h%m_PicColNum);							
							m_BufferPen.drawRegion( m_MapImg, col*Define.TILE_SIZE, row*Define.TILE_SIZE, Define.TILE_SIZE, Define.TILE_SIZE, 
									m_low_transform[(m_TopPos + i) * m_MapCol + xcol],posx, posy, 18 );
						}
						else
						{
							m_BufferPen.fillRect( posx, posy, Define.TILE_SIZE, Define.TILE_SIZE );
						}
						if( this.m_mapinfo_high != null )	{
							h = this.m_mapinfo_high[k];
							if (h<0) {h+=256;}
							if( h > 0 )
							{
								row = (short)(h/m_PicColNum);
								col = (short)(h%m_PicColNum);
								m_BufferPen.drawRegion( m_MapImg, col*Define.TILE_SIZE, row*Define.TILE_SIZE, Define.TILE_SIZE, Define.TILE_SIZE, 											
										this.m_high_transform[(m_TopPos + i) * m_MapCol + xcol],posx, posy, 18 );
							}
						}
					}
					posy += Define.TILE_SIZE;
					posy %= m_BufferHeight;
				}
			}
			if( x > m_LeftPos ) {
				m_LeftPos = x;
				m_KaMaKeX += Define.TILE_SIZE;
				m_KaMaKeX %= m_BufferWidth;
			}
		}
		
		// The row pass runs after the column pass, so it uses the updated m_LeftPos and origin X
		// and stays aligned on diagonal moves.
		if( !m_VCenter ) {
			//需要重绘的地图行
			int ycol = -1;
			if( y < m_TopPos ) {
				m_KaMaKeY -= Define.TILE_SIZE;
				if( m_KaMaKeY < 0 ) {
					m_KaMaKeY = (short)(m_BufferHeight + m_KaMaKeY);
				}
			}
			int posx = m_KaMaKeX + (m_HCenter ? ((Define.SCREEN_WIDTH - m_MapWidth) >> 1) : 0);
			int posy = m_KaMaKeY;
			if( y < m_TopPos ) {
				ycol = m_TopPos = y;
			} else if( y > m_TopPos ) {
				ycol = m_ScreenRow + y - 1;
			}
			if( ycol != -1 ) {
				for( i = 0; i < m_ScreenCol; i++ ) {
					int k = m_MapCol * ycol + (m_LeftPos + i);
					if(k< this.m_mapinfo_low.length  && k >= 0)
					{
						int h = this.m_mapinfo_low[k];
						m_BufferPen.setClip( posx, posy, Define.TILE_SIZE, Define.TILE_SIZE );
						if (h<0) {h+=256;}
						if( h > 0 )
						{
							row = (short)(h/m_PicColNum);
							col = (short)(h%m_PicColNum);							
							m_BufferPen.drawRegion( m_MapImg, col * Define.TILE_SIZE, row * Define.TILE_SIZE, Define.TILE_SIZE, Define.TILE_SIZE, 
									m_low_transform[m_MapCol * ycol + (m_LeftPos + i)], posx, posy, 18 );
						}
						else
						{
							m_BufferPen.fillRect( posx, posy, Define.TILE_SIZE, Define.TILE_SIZE );
						}
						if( m_mapinfo_high != null )	{
							h = m_mapinfo_high[k];
							if (h<0) {h+=256;}
							if( h > 0 )
							{
								row = (short)(h/m_PicColNum);
								col = (short)(h%m_PicColNum);
								m_BufferPen.drawRegion(	m_MapImg, col * Define.TILE_SIZE, row * Define.TILE_SIZE, Define.TILE_SIZE, Define.TILE_SIZE,
										m_high_transform[m_MapCol * ycol + (m_LeftPos + i)], posx, posy, 18 );
							}
						}
					}
					posx += Define.TILE_SIZE;
					posx %= m_BufferWidth;
				}
			}
			if( y > m_TopPos ) {
				m_TopPos = y;
				m_KaMaKeY += Define.TILE_SIZE;
				m_KaMaKeY %= m_BufferHeight;
			}
		}
	}
	/**
	 * Clamps X to width-m_MiniMapWidth..0, and Y likewise. The lower bound is applied last, so a
	 * mini map narrower than the window ends at a positive offset: window 200 and mini map 150
	 * give X 50.
	 */
	public void MoveMiniMap(int dx, int dy,int width,int height)
	{
		m_MiniMapX += dx;
		m_MiniMapY += dy;
		if(m_MiniMapX>0)
		{
			m_MiniMapX = 0;
		}
		if(m_MiniMapY>0)
		{
			m_MiniMapY = 0;
		}
		if(m_MiniMapX < width-m_MiniMapWidth)
		{
			m_MiniMapX = width-m_MiniMapWidth;
		}
		if(m_MiniMapY < height-m_MiniMapHeight)
		{
			m_MiniMapY = height-m_MiniMapHeight;
		}
	}
	//从文件中读取地图信息
	public void LoadMapData( String MapDataName )
	{
		// Reads in order: int columns, int rows, a layer-count byte and one skipped byte, then the
		// low tiles and transforms, and the high pair only when the count exceeds 2. Then come the
		// block layer, a short count of UTF animation paths and, when nonzero, a short count of
		// five-short placements. Last comes a short count of five-short collision records.
		m_MapDataName = MapDataName;
		m_File =m_tools. new CMyFile();
		m_File.OpenFile( MapDataName );
		// Counts are truncated to short; pixel sizes are count times tile size.
		m_MapCol = (short)m_File.readInt();
		m_MapRow = (short)m_File.readInt();
		m_MapHeight = (short)(m_MapRow * Define.TILE_SIZE);
		m_MapWidth = (short)(m_MapCol * Define.TILE_SIZE);		
		byte MapLayerNum = m_File.readByte();
		m_File.readByte();
		int size = m_MapRow * m_MapCol;
		m_mapinfo_low = new byte[size];
		m_low_transform = new byte[size];
		m_File.read( m_mapinfo_low, size );
		m_File.read( m_low_transform, size );
		if( MapLayerNum > 2  ) {
			m_mapinfo_high = new byte[size];
			m_File.read( m_mapinfo_high, size );
			m_high_transform = new byte[size];
			m_File.read( m_high_transform, size );
		}
		m_mapblock = new byte[size];		
		m_File.read( m_mapblock, size );
		//---------------------------
		size = m_File.readShort();

		if( size != 0 )
		{
			int i;
			String[] path=new String[size];
			for( i = 0; i < size; i++ )
			{				
				path[i] = m_File.readUTF();
			}
			size = m_File.readShort();
			m_FrontSprX = new short[size];
			m_FrontSprY = new short[size];
			for( i = 0; i < size; i++ )
			{
				m_FrontSprX[i] = m_File.readShort( );
				m_FrontSprY[i] = m_File.readShort( );
				short index = m_File.readShort( );
				short AnimeIndex = m_File.readShort( );
				short CurrentFrame = m_File.readShort( );
				// Loads /animation/<path>.sp2 with the image name mapped by SysManager, starts at
				// the given animation and frame, and keeps x,y at the same index as in m_FrontVec.
				AniManager ani = new AniManager( "/animation/"+path[index] +".sp2", "/animation/"+SysManager.GetMappingSp2ToPng(path[index]) );
				ani.SetAnimation( AnimeIndex );
				ani.SetStartFrame( CurrentFrame );
				ani.SetPostion( m_FrontSprX[i], m_FrontSprY[i] );
				m_FrontVec.addElement( ani );
			}
		}
		//-----------------------------
		size = m_File.readShort();
		// Clearing here discards rectangles added through AddCollideRect on each reload.
		m_CollideRectVec.removeAllElements();

		for( int i = 0; i < size; i++ )
		{
			short tmp[] ={		m_File.readShort( ),
								m_File.readShort( ),
								m_File.readShort( ),
								m_File.readShort( ),
								m_File.readShort( )};
			m_CollideRectVec.addElement(tmp);
		}
		m_File.CloseFile();
		m_File = null;
	}
	/**
	 * The array is stored as given and must use the five-short layout id, x, y, width, height read
	 * by the GetCollide getters.
	 */
	public void AddCollideRect( short[] rect  )
	{
		m_CollideRectVec.addElement( rect );
	}
	//移除指定索引的可行走区域
	public void RemoveCollideRect( int rectindex  )
	{
		// Removes only the first rectangle whose id equals rectindex; nothing happens when none
		// matches.
		for( int i = 0; i < m_CollideRectVec.size(); i++ )
		{
			if( ((short[])m_CollideRectVec.elementAt( i ))[0] == rectindex )
			{
				m_CollideRectVec.removeElementAt( i );
				break;
			}
		}
	}	
	//得到可行走的区域个数
	public int GetCollideCount(){return m_CollideRectVec.size();}
	//得到可行走的区域的索引
	public int GetCollideIndex(int index){return ((short[])m_CollideRectVec.elementAt( index ))[0];}
	//得到可行走的区域的x坐标
	public int GetCollideX(int index){return ((short[])m_CollideRectVec.elementAt( index ))[1];}
	//得到可行走的区域的y坐标
	public int GetCollideY(int index){return ((short[])m_CollideRectVec.elementAt( index ))[2];}
	//得到可行走的区域的宽
	public int GetCollideW(int index){return ((short[])m_CollideRectVec.elementAt( index ))[3];}
	//得到可行走的区域的高
	public int GetCollideH(int index){return ((short[])m_CollideRectVec.elementAt( index ))[4];}
}
