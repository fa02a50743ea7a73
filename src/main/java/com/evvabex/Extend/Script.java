/*
 * Runs the game's own script commands. CallOperater takes an opcode and the command's tokens, with
 * arguments starting at index 1, and passes them to a handler that parses them with
 * Integer.parseInt and similar calls. Most handlers find a sprite by scanning UI_Scene.m_SprVec
 * for a matching m_Index and change its fields. Others act on the scene UI fetched through
 * g_Global.m_UIManager, on the map manager or on the resource manager. Queries leave their answer
 * in the inherited m_result or in an m_Mem slot for the script to read. State kept between calls
 * lives in static fields (the serial action table, timer and trigger flags) plus two instance
 * flags that split a scene change into a transition pass and a load pass.
 */
package com.evvabex.Extend;

import com.game.Engine.Image;
import com.evvabex.Custom.Sprite;
import com.evvabex.Custom.SpriteControl;
import com.evvabex.Custom.UI_Scene;
import com.evvabex.Other.Instance;
import com.evvabex.arpgengine.EffectMananger;
import com.evvabex.arpgengine.HelpManager;
import com.evvabex.arpgengine.InputManager;
import com.evvabex.arpgengine.ResManager;
import com.evvabex.arpgengine.ScriptManager;
import com.evvabex.arpgengine.SysManager;
import com.evvabex.arpgengine.ToolsManager;

import java.util.Hashtable;
import java.util.Vector;

public class Script extends ScriptManager
{
	/**
	 * Opcode numbers handled by CallOperater, one per script command, running without gaps from 35
	 * to 102; each must stay distinct because all are case labels of the same switch.
	 */
	public static final int				scene			= 35;
	public static final int				csprite			= 36;
	public static final int				aplayer			= 37;
	public static final int				locksprite		= 38;
	public static final int				dsprite			= 39;
	public static final int				control			= 40;
	public static final int				msprite			= 41;
	public static final int				visiable		= 42;
	public static final int				sfree			= 43;
	public static final int				cserial			= 44;
	public static final int				sserial			= 45;
	public static final int				equipitem		= 46;
	public static final int				useitem			= 47;
	public static final int				levelup			= 48;
	public static final int				setproperty		= 49;
	public static final int				setskill		= 50;
	public static final int				getproperty		= 51;
	public static final int				changemap		= 52;
	public static final int				arect			= 53;
	public static final int				drect			= 54;
	public static final int				vibra			= 55;
	public static final int				cspeed			= 56;
	public static final int				canaccessrect	= 57;
	public static final int				additem			= 58;
	public static final int				loadimg			= 59;
	public static final int				getanidata		= 60;
	public static final int				backward		= 61;
	public static final int				setshop			= 62;
	public static final int				magic			= 63;
	public static final int				setmagickey		= 64;
	public static final int				setachievement	= 65;
	public static final int             changetaskstate = 66;
	public static final int				save			= 67;
	public static final int             load            = 68;
	public static final int 			openscene       = 69;
	public static final int             setspritelayer  = 70;
	public static final int             useskill        = 71;
	public static final int 			ingoresprite    = 72;
	public static final int             spritedead      = 73;
	public static final int				flashscreen     = 74;
	public static final int 			ingoreitemlv    = 75;
	public static final int 			closescene      = 76;
	public static final int             cansave         = 77;
	public static final int             skillpoint      = 78;
	public static final int             reborn          = 79;
	public static final int             exit            = 80;
	public static final int             getrand         = 81;
	public static final int             getqueststate   = 82;
	public static final int             face            = 83;
	public static final int             setachievementnum  = 84;
	public static final int             setactor        = 85;
	public static final int             sethpmp          =  86;
	public static final int             setmenunum       = 87;
	public static final int             system           = 88;
	public static final int             settime          = 89;
	public static final int             starttime        = 90;
	public static final int             stoptime         = 91;
	public static final int             setzero          = 92;
	public static final int             activesms        = 93;
	public static final int             sloadtips        = 94;
	public static final int             setdefeat        = 95;
	public static final int             setTouched       = 96;
	public static final int             getScene         = 97;
	public static final int             getSpriteX       = 98;
	public static final int             getSpriteY       = 99;
	public static final int             getSpriteTurn    = 100;
	public static final int             cImager          = 101;
	public static final int             showHideMap     = 102;
	
	//
	// Public Data
	//
	public static Hashtable				m_SerialTable	= new Hashtable();
	/**
	 * System object through which the handlers reach the UI, map, script and resource managers; it
	 * is read from Instance.Smanger when the Script is constructed, so it holds whatever that
	 * static held at that moment.
	 */
	public SysManager					g_Global		= Instance.Smanger;
	
	/**
	 * Set while a scene change waits in the queue behind its transition effect; the second
	 * dispatch of that command sees it and performs the load.
	 */
	boolean isInserted = false;
	/**
	 * True until the first scene command has been loaded, so the very first scene loads at once
	 * without a transition pass.
	 */
	boolean isFirst= true;
	
	/**
	 * Cleared by settime and stoptime and set by starttime; the value given to settime is stored
	 * in m_Mem[0].
	 */
	public static boolean isstarttime = false;
	/**
	 * Set by the activesms command; nothing in this class clears it again.
	 */
	public static boolean m_activesms = false;
	
	/**
	 * Becomes false only when canaccessrect is given -1; every other canaccessrect call sets it
	 * back to true.
	 */
	public static boolean isCanTrigerRect = true;
	
	//---------------------------------------------------------------------
	// Type: Operate Function
	// ----------------------------------------------------------------------
	//
	// Type: Script Operater
	//
	public boolean CallOperater(int Index, String[] command)
	{
		// Each case either returns true or false directly or breaks to the final return false, so
		// every case from setachievementnum onward yields false. Handlers that act on one sprite
		// expect its index to exist in the vector they search.
		switch (Index)
		{
			case scene:
				// Every scene change after the first takes two dispatches. This pass starts the
				// transition, adds the same command again through AddCommand with true, and
				// returns. When that command comes back isInserted is set, so the else branch
				// loads it and resets the flag. Trace: the first scene ever goes straight to else;
				// the second goes here first and loads on its next dispatch.
				if(!isInserted && !isFirst){
					isInserted = true;
					EffectMananger.StartJalousie(true);
					g_Global.m_ScriptManager.AddCommand(new String[][]{command} , true);
				}else{
					Scene(command);
					isInserted = false;
					isFirst = false;
				}
				return false;
			case csprite:
				AddSprite(command);
				return true;
			case aplayer:
				AddPlayer(command);
				return true;
			case locksprite:
				LockSprite(command);
				return true;
			case dsprite:
				Dsprite(command);
				return true;
			case control:
				Control(command);
				return true;
			case msprite:
				Msprite(command);
				return true;
			case visiable:
				Visiable(command);
				return true;
			case sfree:
				Sfree(command);
				return true;
			case cserial:
				Cserial(command);
				return true;
			case sserial:
				Sserial(command);
				return false;
			case equipitem:
				EquipItem(command);
				return true;
			case useitem:
				UseItem(command);
				return true;
			case levelup:
				LevelUp(command);
				return true;
			case setproperty:
				SetProperty(command);
				return true;
			case setskill:
				SetSkill(command);
				return true;
			case getproperty:
				GetProperty(command);
				return true;
			case changemap:
				ChageMap(command);
				return true;
			case arect:
				Arect(command);
				return true;
			case drect:
				Drect(command);
				return true;
			case vibra:
				Vibra(command);
				return true;
			case cspeed:
				Cspeed(command);
				return true;
			case canaccessrect:
				CanAccessRect(command);
				return true;
			case additem:
				AddItem(command);
				return true;
			case loadimg:
				LoadImg(command);
				return false;
			case getanidata:
				GetAniData(command);
				return true;
			case backward:
				BackWard(command);
				return false;
			case setshop:
				SetShop(command);
				return true;
			case magic:
				Magic(command);
				return true;
			case setmagickey:
				SetMagicKey(command);
				return true;
			case setachievement:
				SetAchievement(command);
				return true;
			case changetaskstate:
				SetQuest(command);
				return true;
			case getqueststate:
				GetQuestState(command);
				return true;
			case save:
				Save(command);
				return false;
			case load:
				Load(command);
				return false;
			case openscene:
				OpenScene(command);
				return false;
			case setspritelayer:
				SetSpriteLayer(command);
				return true;
			case useskill:
				UseSkill(command);
				return false;
			case ingoresprite:
				IngoreSprite(command);
				return true;
			case spritedead:
				SpriteDead(command);
				return true;
			case flashscreen:
				FlashScreen(command);
				return false;
			case ingoreitemlv:
				IngoreItemLv(command);
				return true;
			case closescene:
				CloseScene(command);
				return false;
			case cansave:
				CanSave(command);
				return true;
			case skillpoint:
				SkillPoint(command);
				return true;
			case reborn:
				Reborn(command);
				return false;
			case exit:
				Exit(command);
				return false;
			case getrand:
				GetRand(command);
				return true;
			case face: {
				// With -1 every player and scene sprite has uface reset to -1. Otherwise the
				// sprite is looked up in m_PlayerVec first and m_SprVec second, so an index
				// present in both resolves to the player.
				int sprIndex = Integer.parseInt(command[1]);
				if(sprIndex == -1){
					Vector sprvec = UI_Scene.m_PlayerVec;
					Sprite spr = null;
					for(int i = 0; i < sprvec.size(); i++){
						spr = (Sprite)sprvec.elementAt(i);
						spr.uface = -1;
					}
					sprvec = UI_Scene.m_SprVec;
					for(int i = 0; i < sprvec.size(); i++){
						spr = (Sprite)sprvec.elementAt(i);
						spr.uface = -1;
					}
					return true;
				}
				// Tokens are the sprite index, the face index and an optional replay flag; the
				// flag is read only when exactly four tokens are given, and only 1 turns replay
				// on.
				int faceIndex = Integer.parseInt(command[2]);
				int facereplay = 0;
				if(command.length == 4){
					facereplay = Integer.parseInt(command[3]);
				}
				Vector sprvec = UI_Scene.m_PlayerVec;
				Sprite spr = null;
				for(int i = 0; i < sprvec.size(); i++){
					if(((Sprite)sprvec.elementAt(i)).m_Index == sprIndex){
						spr = (Sprite)sprvec.elementAt(i);
						break;
					}
				}
				if(spr == null){
					sprvec = UI_Scene.m_SprVec;
					for(int i = 0; i < sprvec.size(); i++){
						if(((Sprite)sprvec.elementAt(i)).m_Index == sprIndex){
							spr = (Sprite)sprvec.elementAt(i);
							break;
						}
					}
			
				}
			    // The index must match a sprite in one of the two vectors. The face frame counter
			    // restarts at 0, and its limit is the frame count of that face animation in
			    // UI_Scene.m_FaceAni.
			    spr.uface = faceIndex;
				spr.uface_frame = 0;
				spr.uface_frameMax = UI_Scene.m_FaceAni.getAniFrameQueue(faceIndex);
				spr.uface_replay = facereplay==1?true:false;
				spr.uface_start = true;
				
				return false;
			}
			case setachievementnum: {
				// The count defaults to 1 and the type to 8; the type is read only when exactly
				// three tokens are given, so a bare command reports one step of type 8 to
				// CheckAchievement.
				int num = 1;
				if (command.length > 1) {
					num = Integer.parseInt(command[1]);
				}
				int type = 8;
				if(command.length == 3){
					type = Integer.parseInt(command[2]);
				}
				UI_Scene uiscene = (UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE);
				uiscene.CheckAchievement(type, num);
				break;
			}
			case setactor: {
				int levelnum = 1;
				if (command.length > 1) {
					levelnum = Integer.parseInt(command[1]);
				}
				// The actor is whatever sits at position 0 of m_SprVec, not the sprite whose
				// m_Index is 0 that several other handlers search for.
				Sprite actor = (Sprite) UI_Scene.m_SprVec.elementAt(0);
				actor.setLevel(levelnum);
				break;
			}
			case sethpmp: {
				// HP and MP each follow the same rule. 0 leaves the current value alone. -1, which
				// is also the default when the token is missing, sets it to what GetPropertyValue
				// returns with false. Any other number becomes the current value. Example: sethpmp
				// 0 50 keeps HP and sets MP to 50.
				int hp = -1;
				int mp = -1;
				if(command.length > 1){
					hp = Integer.parseInt(command[1]);
				}
				if(command.length > 2){
					mp = Integer.parseInt(command[2]);
				}
				Sprite actor = (Sprite) UI_Scene.m_SprVec.elementAt(0);
				if(hp != 0){
					if(hp == -1){
						actor.m_PropertyData[Define.PROPERTY_HP][Sprite.PROPERTY_CUR] = actor.GetPropertyValue(Define.PROPERTY_HP, false);
					}else{
						actor.m_PropertyData[Define.PROPERTY_HP][Sprite.PROPERTY_CUR] = hp;
					}
				}
				if(mp !=0){
					if(mp == -1){
						actor.m_PropertyData[Define.PROPERTY_MP][Sprite.PROPERTY_CUR] = actor.GetPropertyValue(Define.PROPERTY_MP, false);	
					}else{
						actor.m_PropertyData[Define.PROPERTY_MP][Sprite.PROPERTY_CUR] = mp;	
					}
				}
				break;
			}
			case setmenunum:{
				UI_Scene.SYSTEMCOUNT = Integer.parseInt(command[1]);
			}
				break;
			case system: {
				System(command);
				break;
			}
			case settime:{
				// Stores the timer value in the first memory slot and stops counting until
				// starttime sets the flag again.
				m_Mem[0] = Integer.parseInt(command[1]);
				isstarttime = false;
				break;
			}
			case starttime:{
				isstarttime = true;
				break;
			}
			case stoptime:{
				isstarttime = false;
				break;
			}
			case setzero:{
				Sprite actor = (Sprite) UI_Scene.m_SprVec.elementAt(0);
				// Adds the signed amount and clamps the total to 0..99; e.g. 95 plus 10 gives 105,
				// which is stored as 99, and 3 minus 5 gives 0.
				actor.zeroMagicnum = actor.zeroMagicnum + Integer.parseInt(command[1]);
				if(actor.zeroMagicnum > 99){
					actor.zeroMagicnum = 99;
				}else if(actor.zeroMagicnum < 0){
					actor.zeroMagicnum = 0;
				}
			}
				break;
			case activesms:{
				m_activesms = true;
			}
				break;
			case sloadtips:{
				SysManager.m_LoadingTips = null;
				// Replaces the loading tips with every token after the command name, in order; a
				// bare command leaves an empty array.
				SysManager.m_LoadingTips =new String[command.length - 1];
				for(int i = 0; i < command.length - 1; i++){
					SysManager.m_LoadingTips[i] = command[i+1];
				}
			}
				break;
			case setdefeat:{
				// Only 1 turns the flag on and any other number turns it off; setTouched and
				// showHideMap below follow the same rule.
				UI_Scene.Isefeat = Integer.parseInt(command[1]) == 1?true:false;
			}
				break;
			case setTouched:{
				UI_Scene.setShowTouch  = Integer.parseInt(command[1]) == 1?true:false;
			}
				break;
			case getScene:{
				// Reports the first entry of the current scene data through m_result.
				m_result = UI_Scene.m_SceneData[0];
			}
				break;
			case getSpriteX:{
				// Only m_SprVec is searched, so a sprite present only in m_PlayerVec is not found;
				// getSpriteY and getSpriteTurn below search the same way.
				int num = Integer.parseInt(command[1]);
				Sprite spr = null;
				for(int i = 0; i < UI_Scene.m_SprVec.size(); i++){
					if(((Sprite)UI_Scene.m_SprVec.elementAt(i)).m_Index == num){
						spr = (Sprite) UI_Scene.m_SprVec.elementAt(i);
						break;
					}
				}
				m_result = spr.GetSpriteX();
			}
				break;
			case getSpriteY:{
				int num = Integer.parseInt(command[1]);
				Sprite spr = null;
				for(int i = 0; i < UI_Scene.m_SprVec.size(); i++){
					if(((Sprite)UI_Scene.m_SprVec.elementAt(i)).m_Index == num){
						spr = (Sprite) UI_Scene.m_SprVec.elementAt(i);
						break;
					}
				}
				m_result = spr.GetSpriteY();
			}
				break;
			case getSpriteTurn:{
				int num = Integer.parseInt(command[1]);
				Sprite spr = null;
				for(int i = 0; i < UI_Scene.m_SprVec.size(); i++){
					if(((Sprite)UI_Scene.m_SprVec.elementAt(i)).m_Index == num){
						spr = (Sprite) UI_Scene.m_SprVec.elementAt(i);
						break;
					}
				}
				m_result = spr.m_CurrentTurn;
			}
				break;
			case cImager:{
				// Token 1 chooses load (any value but -1) or release (-1), and token 2 is the
				// image name without extension. A new ResManager is built for each call, and its
				// m_AniImagetable and counters are used directly.
				int cur = Integer.parseInt(command[1]);
				String m_ImgName=command[2];
				ResManager m_ResManger = new ResManager();
				System.out.println("cur="+cur);
				System.out.println("m_ImgName="+m_ImgName);
				if(cur!=-1){
					try {
						// Loading first tries a single file named name.png and keys it with the
						// extension; if that throws, the name is decoded as a packed image set
						// instead.
						Image  m_Image_1=Image.createImage(m_ImgName+".png");
						m_ResManger.m_AniImagetable.put(m_ImgName+".png",m_Image_1);
						m_ResManger.AddAniImageCount(m_ImgName+".png");
					} catch (Exception e) {
						ToolsManager  m_tools=new ToolsManager();
						ToolsManager.PngDecoder m_pngdecoder = m_tools.new PngDecoder();//初始化解码器
						m_pngdecoder.ProcessData(m_ImgName);//解码文件到内存
						Image[] m_Image_2=new Image[m_pngdecoder.m_FileCount];
						// One image is generated per packed file, stopping at the first that comes
						// back null. The array is then stored under the bare name, and the break
						// leaves the whole switch.
						for (int i = 0; i < m_pngdecoder.m_FileCount; i++) {//生成图片列表
							m_Image_2[i] = m_pngdecoder.GenerateImage(i);
							if(m_Image_2[i] == null){
								break;
							}
						}
						m_ResManger.m_AniImagetable.put(m_ImgName,m_Image_2);
						m_ResManger.AddAniImageCount(m_ImgName);
						break;
					}
				}else{
					// Release handles both keys, since a load may have stored either name or
					// name.png. For each key, an entry whose count is 1 is removed from the table
					// before SetAniImageCount is given -1.
					if(m_ResManger.GetAniImageCount(m_ImgName) == 1){
						m_ResManger.m_AniImagetable.remove(m_ImgName);
						m_ResManger.SetAniImageCount(-1, m_ImgName);
					}else{
						m_ResManger.SetAniImageCount(-1, m_ImgName);	
					}
					if(m_ResManger.GetAniImageCount(m_ImgName+".png") == 1){
						m_ResManger.m_AniImagetable.remove(m_ImgName+".png");
						m_ResManger.SetAniImageCount(-1, m_ImgName+".png");
					}else{
						m_ResManger.SetAniImageCount(-1, m_ImgName+".png");	
					}
				}
			}
				break;
			case showHideMap:{
				UI_Scene.isShowmap = Integer.parseInt(command[1]) == 1 ?true:false;
			}
				break;
		}
		return false;
	}
	
	public void GetQuestState(String[] cmd)
	{
		// Takes the quest index plus an optional second argument that defaults to 1, the same
		// default SetQuest uses; the state comes back through m_result.
		int questindex = Integer.parseInt(cmd[1]);
		int i = 1;
		if (cmd.length > 2)
		{
			i = Integer.parseInt(cmd[2]);
		}
		m_result = g_Global.m_ResManager.GetQuestState(questindex, i);
	}
	
	public void GetRand(String[] cmd)
	{
		// The two bounds go to ToolsManager.Rand unchanged, and its value is left in m_result.
		int para1 = Integer.parseInt(cmd[1]);
		int para2 = Integer.parseInt(cmd[2]);
		m_result = ToolsManager.Rand(para1, para2);
	}
	
	public void Exit(String[] cmd)
	{
		// Release the system
		g_Global.m_ScriptManager.Release();
		// The script manager is released before the title UI is shown and the map is released
		// last; System option 3 uses the same order and also resets the quests.
		g_Global.m_UIManager.ChangeUI(Define.UI_TITLE);
		g_Global.m_MapManager.Release();
	}
	
	public void Reborn(String[] cmd)
	{
		Vector sprvec;
		sprvec = UI_Scene.m_SprVec;
		Sprite spr;
		spr = null;
		for (int i = 0; i < sprvec.size(); i++)
		{
			// cmd[1] is parsed again on each comparison; the sprite it names must exist in
			// m_SprVec.
			if (((Sprite) sprvec.elementAt(i)).m_Index == Integer.parseInt(cmd[1]))
			{
				spr = (Sprite) sprvec.elementAt(i);
				break;
			}
		}
		// With 1 the sprite goes back to its birth position, its refresh count is reset, it is
		// revived, and HP and MP are set to the values GetPropertyValue gives with false. Any
		// other value just marks it dead.
		if (Integer.parseInt(cmd[2]) == 1)
		{
			spr.SetSpriteXY(spr.m_BornX, spr.m_BornY);
			spr.m_ReFlushCount = 0;
			spr.isDead = false;
			spr.SetProperty(true, false, Define.PROPERTY_HP, spr.GetPropertyValue(Define.PROPERTY_HP, false));
			spr.SetProperty(true, false, Define.PROPERTY_MP, spr.GetPropertyValue(Define.PROPERTY_MP, false));
		}
		else
		{
			spr.isDead = true;
		}
	}
	
	/**
	 * Acts on the sprite whose m_Index is 0. With no arguments it reports that sprite's skill
	 * points in m_result. With two, mode 0 sets the amount and mode 1 adds it, and any other mode
	 * changes nothing. Because the method is static, the m_result it writes is static as well.
	 */
	public static void SkillPoint(String[] cmd)
	{
		Vector sprvec;
		sprvec = UI_Scene.m_SprVec;
		Sprite spr;
		spr = null;
		for (int i = 0; i < sprvec.size(); i++)
		{
			if (((Sprite) sprvec.elementAt(i)).m_Index == 0)
			{
				spr = (Sprite) sprvec.elementAt(i);
				break;
			}
		}
		if (cmd.length == 1)
		{
			m_result = spr.m_SkillPoint;
		}
		else
		{
			int isadd = Integer.parseInt(cmd[1]);
			int point = Integer.parseInt(cmd[2]);
			if (isadd == 0)
			{
				spr.m_SkillPoint = point;
			}
			if (isadd == 1)
			{
				spr.m_SkillPoint += point;
			}
		}
	}
	
	/**
	 * Stores the flag as a byte; System option 0 refuses to save while it is 0.
	 */
	public void CanSave(String[] cmd)
	{
		((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_CanSave = Byte.parseByte(cmd[1]);
	}
	
	public void CloseScene(String[] cmd)
	{
		// Clears the open-scene flag and starts the transition with true, the reverse of
		// OpenScene, which sets the flag and passes false.
		UI_Scene ui = (UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE);
		ui.m_OpenScene = false;
		EffectMananger.StartJalousie(true);
	}
	
	public void IngoreItemLv(String[] cmd)
	{
		Vector sprvec;
		int i;
		sprvec = UI_Scene.m_SprVec;
		Sprite spr;
		spr = null;
		for (i = 0; i < sprvec.size(); i++)
		{
			if (((Sprite) sprvec.elementAt(i)).m_Index == 0)
			{
				spr = (Sprite) sprvec.elementAt(i);
				break;
			}
		}
		// Appends a copy of each argument to the list of the sprite with m_Index 0; earlier
		// entries are kept, so repeated calls add up.
		for (i = 1; i < cmd.length; i++)
		{
			spr.m_IngoreItemLv.addElement(new String(cmd[i]));
		}
	}
	
	public void FlashScreen(String[] cmd)
	{
		// Exactly one argument turns flashing off whatever its value; otherwise tokens 1 to 3 give
		// the three flash colour components.
		if (cmd.length == 2)
		{
			((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_FlashScreen = false;
		}
		else
		{
			((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_FlashScreen = true;
			UI_Scene.m_FlashColor[0] = Integer.parseInt(cmd[1]);
			UI_Scene.m_FlashColor[1] = Integer.parseInt(cmd[2]);
			UI_Scene.m_FlashColor[2] = Integer.parseInt(cmd[3]);
		}
	}
	
	public void SpriteDead(String[] cmd)
	{
		Vector sprvec;
		int i, j;
		sprvec = UI_Scene.m_SprVec;
		Sprite spr;
		spr = null;
		boolean alldead = true;
		// Reports 1 in m_result when none of the listed sprites is alive. spr is not reset between
		// arguments, so an index with no match is judged by the previous match, and one that comes
		// before any match counts as dead. Example: indices 5 and 7 with 5 dead and 7 alive give
		// 0, and the scan stops at 7.
		for (i = 1; i < cmd.length; i++)
		{
			for (j = 0; j < sprvec.size(); j++)
			{
				if (((Sprite) sprvec.elementAt(j)).m_Index == Integer.parseInt(cmd[i]))
				{
					spr = (Sprite) sprvec.elementAt(j);
					break;
				}
			}
			if (spr != null && !spr.isDead)
			{
				alldead = false;
				break;
			}
		}
		if (alldead)
		{
			m_result = 1;
		}
		else
		{
			m_result = 0;
		}
	}
	
	public void IngoreSprite(String[] cmd)
	{
		short[] ingorem = null;
		// A lone -1 collects every sprite whose control type is one of the four fight types into a
		// scratch array that holds 50 entries, then copies the n found into an array of exactly
		// that size.
		if (cmd.length == 2 && Integer.parseInt(cmd[1]) == -1)
		{
			ingorem = new short[50];
			int n = 0;
			for (int i = 0; i < UI_Scene.m_SprVec.size(); i++)
			{
				Sprite s = (Sprite) UI_Scene.m_SprVec.elementAt(i);
				if (s.m_ControlType == SpriteControl.FIGHT_1 || s.m_ControlType == SpriteControl.FIGHT_2 || s.m_ControlType == SpriteControl.FIGHT_3 || s.m_ControlType == SpriteControl.FIGHT_4)
				{
					ingorem[n] = (short) s.m_Index;
					n++;
				}
			}
			((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_IngoreMonster = null;
			((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_IngoreMonster = new short[n];
			for (int i = 0; i < n; i++)
			{
				((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_IngoreMonster[i] = ingorem[i];
			}
		}
		else
		{
			// No arguments clears the list; otherwise the arguments themselves, parsed as shorts,
			// become the list.
			if (cmd.length == 1)
			{
				((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_IngoreMonster = null;
			}
			else
			{
				((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_IngoreMonster = null;
				((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_IngoreMonster = new short[cmd.length - 1];
				for (int i = 1; i < cmd.length; i++)
				{
					((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_IngoreMonster[i - 1] = Short.parseShort(cmd[i]);
				}
			}
		}
	}
	
	public void UseSkill(String[] cmd)
	{
		Vector sprvec;
		sprvec = UI_Scene.m_SprVec;
		Sprite spr;
		spr = null;
		for (int i = 0; i < sprvec.size(); i++)
		{
			if (((Sprite) sprvec.elementAt(i)).m_Index == Integer.parseInt(cmd[1]))
			{
				spr = (Sprite) sprvec.elementAt(i);
				break;
			}
		}
		// The sprite named by token 1 must exist; token 2, parsed as a byte, becomes its magic key
		// before the hurt and shell flags are set.
		spr.m_AccessMagicKey = Byte.parseByte(cmd[2]);
		spr.isHurt = false;
		spr.isShell = true;
	}
	
	public void SetSpriteLayer(String[] cmd)
	{
		// Token 1 is the layer and the tokens after it list sprite indices; every sprite whose
		// index appears among them moves to that layer.
		int layer = Integer.parseInt(cmd[1]);
		Vector sprvec;
		sprvec = UI_Scene.m_SprVec;
		Sprite spr;
		for (int i = 0; i < sprvec.size(); i++)
		{
			for (int j = 2; j < cmd.length; j++)
			{
				if (((Sprite) sprvec.elementAt(i)).m_Index == Integer.parseInt(cmd[j]))
				{
					spr = (Sprite) sprvec.elementAt(i);
					spr.m_AtLayer = layer;
					break;
				}
			}
		}
	}
	
	public void OpenScene(String[] cmd)
	{
		UI_Scene ui = (UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE);
		ui.m_OpenScene = true;
		EffectMananger.StartJalousie(false);
	}
	
	/**
	 * Token 1 is the record slot handed to the scene's Load; Save below takes its slot the same
	 * way.
	 */
	public void Load(String[] cmd)
	{
		((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).Load(Integer.parseInt(cmd[1]));
	}
	
	public void Save(String[] cmd)
	{
		((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).Save(Integer.parseInt(cmd[1]));
	}
	
	public void SetQuest(String[] cmd)
	{
		// Set Quest State
		int questindex = Integer.parseInt(cmd[1]);
		// Takes the quest index and the state, plus an optional third argument that defaults to 1,
		// and passes all of them on to SetQuestState.
		int stateindex = Integer.parseInt(cmd[2]);
		int i = 1;
		if (cmd.length > 3)
		{
			i = Integer.parseInt(cmd[3]);
		}
		g_Global.m_ResManager.SetQuestState(questindex, stateindex, i, true);
	}
	
	public void SetAchievement(String[] cmd)
	{
		for (int i = 1; i < cmd.length; i++)
		{
			// Each listed achievement is set to state 2, and afterwards every per-actor
			// achievement counter is zeroed.
			g_Global.m_ResManager.SetAchievementState(Integer.parseInt(cmd[i]), (byte) 2, true);
		}
		for (int i = 0; i < UI_Scene.m_ActorAchievementCount.length; i++)
		{
			UI_Scene.m_ActorAchievementCount[i] = 0;
		}
	}
	
	public void SetMagicKey(String[] cmd)
	{
		Vector sprvec;
		Sprite spr;
		sprvec = UI_Scene.m_SprVec;
		spr = null;
		for (int i = 0; i < sprvec.size(); i++)
		{
			if (((Sprite) sprvec.elementAt(i)).m_Index == 0)
			{
				spr = (Sprite) sprvec.elementAt(i);
				break;
			}
		}
		// Fills the hot keys of the sprite with m_Index 0 from the arguments in order, one
		// argument per key, so there must be at least as many arguments as keys.
		for (int i = 0; i < spr.m_MagicHotKey.length; i++)
		{
			spr.m_MagicHotKey[i] = Byte.parseByte(cmd[i + 1]);
		}
	}
	
	public void Magic(String[] cmd)
	{
		int sprindex = Integer.parseInt(cmd[1]);
		Vector sprvec;
		Sprite spr;
		sprvec = UI_Scene.m_SprVec;
		spr = null;
		for (int i = 0; i < sprvec.size(); i++)
		{
			if (((Sprite) sprvec.elementAt(i)).m_Index == sprindex)
			{
				spr = (Sprite) sprvec.elementAt(i);
				break;
			}
		}
		// First we check whether there is an empty slot
		if (cmd.length == 3)
		{
			// This path runs only with a single skill argument. A slot among the first four that
			// holds -1 or 0 takes the skill, its hot key is set to the slot number, and the method
			// returns. If none of the four is free, control falls through to the general loop.
			for (byte j = 0; j < 4; j++)
			{
				if (spr.m_Skill[j] == -1 || spr.m_Skill[j] == 0)
				{
					spr.m_Skill[j] = Byte.parseByte(cmd[2]);
					spr.m_MagicHotKey[j] = j;
					return;
				}
			}
		}
		for (int i = 2; i < cmd.length; i++)
		{
			// Each nonzero argument is added once. The scan stops if the skill is already present;
			// otherwise the first slot holding 0 receives it. Here only 0 marks a free slot, not
			// -1.
			if (Integer.parseInt(cmd[i]) != 0)
			{
				for (byte j = 0; j < spr.m_Skill.length; j++)
				{
					if (spr.m_Skill[j] != -1 && spr.m_Skill[j] == Integer.parseInt(cmd[i]))
					{
						break;
					}
					if (spr.m_Skill[j] == 0)
					{
						spr.m_Skill[j] = Byte.parseByte(cmd[i]);
						if (spr.m_Skill[j] > 0)
						{
							// For a positive skill, the MagicData bonuses are added to properties
							// 0 to 6 when m_MagicCanUse is 0, and the hot key is pointed at the
							// slot. Example: a skill placed in slot 2 gives m_MagicHotKey[2] = 2.
							ResManager.MagicData magic = g_Global.m_ResManager.GetMagic(spr.m_Skill[j]);
							if (magic.m_MagicCanUse == 0)
							{
								spr.SetProperty(false, true, 2, magic.m_MagicAddAct);
								spr.SetProperty(false, true, 6, magic.m_MagicAddCrit);
								spr.SetProperty(false, true, 3, magic.m_MagicAddDef);
								spr.SetProperty(false, true, 5, magic.m_MagicAddHedge);
								spr.SetProperty(false, true, 4, magic.m_MagicAddHitting);
								spr.SetProperty(false, true, 0, magic.m_MagicAddHP);
								spr.SetProperty(false, true, 1, magic.m_MagicAddMP);
							}
							spr.m_MagicHotKey[j] = j;
						}
						break;
					}
				}
			}
			else
			{
				// An argument of 0 sets every skill slot to 0.
				boolean isremove = false;
				int index = 0;
				for (int j = 0; j < spr.m_Skill.length; j++)
				{
					spr.m_Skill[j] = 0;
					isremove = true;
					index = j;
				}
				if (isremove)
				{
					for (int j = index; j < spr.m_Skill.length - 1; j++)
					{
						if (spr.m_Skill[j + 1] != 0)
						{
							spr.m_Skill[j] = spr.m_Skill[j + 1];
						}
						else
						{
							break;
						}
					}
				}
			}
		}
		for (int i = 0; i < spr.m_Skill.length; i++)
		{
			System.out.println("m_Skill[" + i + "]=" + spr.m_Skill[i]);
		}
	}
	
	public void SetShop(String[] cmd)
	{
		// Token 1 is the shop type, 1 to 3, stored in m_Shop[type - 1]. That row is replaced by a
		// new array sized to the remaining tokens, each item index cast to short. Example: setshop
		// 2 7 9 makes m_Shop[1] = {7, 9}.
		int type = Integer.parseInt(cmd[1]);
		((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_Shop[type - 1] = null;
		((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_Shop[type - 1] = new short[cmd.length - 2];
		for (int i = 2; i < cmd.length; i++)
		{
			switch (type)
			{
			case 1:
				((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_Shop[0][i - 2] = (short) Integer.parseInt(cmd[i]);
				break;
			case 2:
				((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_Shop[1][i - 2] = (short) Integer.parseInt(cmd[i]);
				break;
			case 3:
				((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_Shop[2][i - 2] = (short) Integer.parseInt(cmd[i]);
				break;
			}
		}
	}
	
	public void BackWard(String[] cmd)
	{
		Vector sprvec;
		Sprite spr;
		sprvec = UI_Scene.m_SprVec;
		spr = null;
		for (int i = 0; i < sprvec.size(); i++)
		{
			if (((Sprite) sprvec.elementAt(i)).m_Index == 0)
			{
				spr = (Sprite) sprvec.elementAt(i);
				break;
			}
		}
		// Moves the sprite with m_Index 0 one tile according to its current turn. Turns 0 and 4
		// add a tile to y, 1 and 5 take one from x, 2 and 6 take one from y, and 3 and 7 add one
		// to x. Any other turn leaves it in place.
		switch (spr.m_CurrentTurn)
		{
		case 0:
		case 4:
			spr.SetSpriteXY(spr.GetSpriteX(), spr.GetSpriteY() + Define.TILE_SIZE);
			break;
		case 1:
		case 5:
			spr.SetSpriteXY(spr.GetSpriteX() - Define.TILE_SIZE, spr.GetSpriteY());
			break;
		case 2:
		case 6:
			spr.SetSpriteXY(spr.GetSpriteX(), spr.GetSpriteY() - Define.TILE_SIZE);
			break;
		case 3:
		case 7:
			spr.SetSpriteXY(spr.GetSpriteX() + Define.TILE_SIZE, spr.GetSpriteY());
			break;
		default:
			break;
		}
	}
	
	public void GetAniData(String[] cmd)
	{
		int sprIndex = Integer.parseInt(cmd[1]);
		int ani = Integer.parseInt(cmd[2]);
		int memindex = Integer.parseInt(cmd[3]);
		Vector sprvec;
		Sprite spr;
		sprvec = UI_Scene.m_SprVec;
		spr = null;
		for (int i = 0; i < sprvec.size(); i++)
		{
			if (((Sprite) sprvec.elementAt(i)).m_Index == sprIndex)
			{
				spr = (Sprite) sprvec.elementAt(i);
				break;
			}
		}
		// Unlike the other queries, the result goes to the memory slot named by token 3 rather
		// than to m_result; it is the frame count of animation token 2 on the sprite in token 1.
		m_Mem[memindex] = spr.GetSpriteCurAniFrameCount(ani);
	}
	
	public void LoadImg(String[] cmd)
	{
		// With no argument the shown image is cleared. Otherwise it is cleared first, so a failed
		// load leaves none, and then /s plus the argument plus .png is loaded; exceptions are
		// printed and swallowed.
		if (cmd.length == 1)
		{
			((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_ShowImg = null;
		}
		else
		{
			((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_ShowImg = null;
			try
			{
				((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_ShowImg = Image.createImage("/s" + cmd[1] + ".png");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void AddItem(String[] cmd)
	{
		int index = Integer.parseInt(cmd[1]);
		int count = Integer.parseInt(cmd[2]);
		Sprite actor = (Sprite) UI_Scene.m_SprVec.elementAt(0);
		// For a removal, the held count is checked before SetGoods applies the change. If that
		// count is already 0 or less, the type from field 10 of GetItem is released from the
		// actor, unless the type is 3 or 4. The actor is element 0 of m_SprVec.
		if (count < 0)
		{
			if (g_Global.m_ResManager.GetItemCount(index) <= 0)
			{
				int itemtype = g_Global.m_ResManager.GetItem(index, 1)[10];
				switch (itemtype)
				{
					case 3:
					case 4:
						itemtype = -1;
						break;
				}
				if (itemtype != -1)
				{
					actor.ReleaseItem(itemtype);
				}
			}
		}
		actor.SetGoods(index, count, true);
	}
	
	public void CanAccessRect(String[] cmd)
	{
		((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_CanAccessTirgetRect = null;
		// Each call starts from no rect list with triggering allowed. No arguments keeps that
		// state, -1 turns triggering off, and any other arguments become the list, each cast to
		// short.
		isCanTrigerRect = true;
		if(cmd.length != 1){
			if(Integer.parseInt(cmd[1]) == -1){
				isCanTrigerRect = false;
			}else{
				short[] tmp = new short[cmd.length - 1];
				for (int i = 0; i < tmp.length; i++)
				{
					tmp[i] = (short) Integer.parseInt(cmd[i + 1]);
				}
				((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_CanAccessTirgetRect = tmp;
			}
		}
	}
	
	public void Cspeed(String[] cmd)
	{
		int sprIndex = Integer.parseInt(cmd[1]);
		int speed = Integer.parseInt(cmd[2]);
		Vector sprvec;
		Sprite spr;
		sprvec = UI_Scene.m_SprVec;
		spr = null;
		for (int i = 0; i < sprvec.size(); i++)
		{
			if (((Sprite) sprvec.elementAt(i)).m_Index == sprIndex)
			{
				spr = (Sprite) sprvec.elementAt(i);
				break;
			}
		}
		// The sprite named by token 1 must exist; the speed is written straight into its current
		// speed.
		spr.m_CurrentSpeed = speed;
	}
	
	public void Vibra(String[] cmd)
	{
		int isVibra = Integer.parseInt(cmd[1]);
		// Only 1 starts the shake; -1 goes as the second argument to SetVibraScreen.
		g_Global.SetVibraScreen(((isVibra == 1) ? true : false), -1);
	}
	
	public void Drect(String[] cmd)
	{
		int index = Integer.parseInt(cmd[1]);
		// Removes the collide rect registered under the same index that Arect used.
		g_Global.m_MapManager.RemoveCollideRect(index);
	}
	
	public void Arect(String[] cmd)
	{
		short index = Short.parseShort(cmd[1]);
		short x = Short.parseShort(cmd[2]);
		short y = Short.parseShort(cmd[3]);
		short w = Short.parseShort(cmd[4]);
		short h = Short.parseShort(cmd[5]);
		// The rect is passed as {index, x, y, w, h}; every value must fit a short, or
		// Short.parseShort throws.
		g_Global.m_MapManager.AddCollideRect(new short[]
		{ index, x, y, w, h });
	}
	
	public void ChageMap(String[] cmd)
	{
		int layer = Integer.parseInt(cmd[1]);
		int x = Integer.parseInt(cmd[2]);
		int y = Integer.parseInt(cmd[3]);
		int value = Integer.parseInt(cmd[4]);
		// Tokens are layer, x, y and value in that order; the trailing 0 is passed to
		// ChangeMapInfo as given.
		g_Global.m_MapManager.ChangeMapInfo(layer, x, y, value, 0);
	}
	
	public void GetProperty(String[] cmd)
	{
		int sprIndex = Integer.parseInt(cmd[1]);
		int proIndex = Integer.parseInt(cmd[2]);
		Vector sprvec;
		Sprite spr = null;
		sprvec = UI_Scene.m_SprVec;
		for (int i = 0; i < sprvec.size(); i++)
		{
			if (((Sprite) sprvec.elementAt(i)).m_Index == sprIndex)
			{
				spr = (Sprite) sprvec.elementAt(i);
				break;
			}
		}
		// Property indices 0 and 1 are read with true and all others with false; the value is left
		// in m_result.
		if (proIndex == 0 || proIndex == 1)
		{
			m_result = spr.GetPropertyValue(proIndex, true);
		}
		else
		{
			m_result = spr.GetPropertyValue(proIndex, false);
		}
	}
	
	public void SetSkill(String[] cmd)
	{
		int sprIndex = Integer.parseInt(cmd[1]);
		Vector sprvec;
		sprvec = UI_Scene.m_SprVec;
		Sprite spr;
		spr = null;
		for (int i = 0; i < sprvec.size(); i++)
		{
			if (((Sprite) sprvec.elementAt(i)).m_Index == sprIndex)
			{
				spr = (Sprite) sprvec.elementAt(i);
				break;
			}
		}
		// Every label is reset to -1 before the arguments from token 2 onward are copied in from
		// slot 0, so slots past the given list read -1; the list must fit m_SkillLable. The
		// cooldown count and skill index then restart at 0.
		for (int i = 0; i < spr.m_SkillLable.length; i++)
		{
			spr.m_SkillLable[i] = -1;
		}
		for (int i = 2; i < cmd.length; i++)
		{
			spr.m_SkillLable[i - 2] = Integer.parseInt(cmd[i]);
		}
		spr.m_Skill_CD_Count = 0;
		spr.m_SkillIndex = 0;
	}
	
	public void SetProperty(String[] cmd)
	{
		boolean iscurrent;
		boolean isAdd;
		// Tokens are sprite index, current flag, add flag, property index and value; each flag is
		// true only for 1.
		if (Integer.parseInt(cmd[2]) == 1)
		{
			iscurrent = true;
		}
		else
		{
			iscurrent = false;
		}
		if (Integer.parseInt(cmd[3]) == 1)
		{
			isAdd = true;
		}
		else
		{
			isAdd = false;
		}
		int sprIndex = Integer.parseInt(cmd[1]);
		int proIndex = Integer.parseInt(cmd[4]);
		int proValue = Integer.parseInt(cmd[5]);
		Vector sprvec;
		Sprite spr;
		sprvec = UI_Scene.m_SprVec;
		spr = null;
		for (int i = 0; i < sprvec.size(); i++)
		{
			if (((Sprite) sprvec.elementAt(i)).m_Index == sprIndex)
			{
				spr = (Sprite) sprvec.elementAt(i);
				break;
			}
		}
		spr.SetProperty(iscurrent, isAdd, proIndex, proValue);
	}
	
	public void LevelUp(String[] cmd)
	{
		int levelupcount = Integer.parseInt(cmd[1]);
		int sprIndex = Integer.parseInt(cmd[2]);
		Vector sprvec;
		Sprite spr;
		sprvec = UI_Scene.m_SprVec;
		spr = null;
		for (int i = 0; i < sprvec.size(); i++)
		{
			if (((Sprite) sprvec.elementAt(i)).m_Index == sprIndex)
			{
				spr = (Sprite) sprvec.elementAt(i);
				break;
			}
		}
		// Token 1 is the number of level-ups and token 2 the sprite; LevelUp runs once per count,
		// so a count of 0 or less does nothing.
		for (int i = 0; i < levelupcount; i++)
		{
			spr.LevelUp();
		}
	}
	
	public void UseItem(String[] cmd)
	{
		// The sprite index is token 1 and the item index token 2, the reverse of the order in
		// which they are parsed here.
		int itemIndex = Integer.parseInt(cmd[2]);
		int sprIndex = Integer.parseInt(cmd[1]);
		Vector sprvec;
		Sprite spr;
		sprvec = UI_Scene.m_SprVec;
		spr = null;
		for (int i = 0; i < sprvec.size(); i++)
		{
			if (((Sprite) sprvec.elementAt(i)).m_Index == sprIndex)
			{
				spr = (Sprite) sprvec.elementAt(i);
				break;
			}
		}
		spr.UseItem(itemIndex);
	}
	
	public void EquipItem(String[] cmd)
	{
		int itemIndex = Integer.parseInt(cmd[2]);
		int sprIndex = Integer.parseInt(cmd[1]);
		Vector sprvec;
		Sprite spr;
		sprvec = UI_Scene.m_SprVec;
		spr = null;
		for (int i = 0; i < sprvec.size(); i++)
		{
			if (((Sprite) sprvec.elementAt(i)).m_Index == sprIndex)
			{
				spr = (Sprite) sprvec.elementAt(i);
				break;
			}
		}
		// A positive index equips that item; zero or a negative index releases the negated value,
		// e.g. -5 releases 5 and 0 releases 0.
		if (itemIndex > 0)
		{
			spr.EquipItem(itemIndex);
		}
		else
		{
			spr.ReleaseItem(-itemIndex);
		}
	}
	
	public void Cserial(String[] cmd)
	{
		int index = Integer.parseInt(cmd[1]);
		// Splits token 2 at '/' and ',' into a two-level action list and stores it in the static
		// m_SerialTable under token 1, replacing any earlier list with that key; Sserial reads it
		// later.
		m_SerialTable.put(new Integer(index), ToolsManager.splitCommandString(cmd[2], '/', ','));
	}
	
	public void Sserial(String[] cmd)
	{
		// With one argument it only switches InputManager.isCur: -1 clears it and any other value
		// sets it.
		if (cmd.length == 2)
		{
			if (Integer.parseInt(cmd[1]) == -1)
			{
				InputManager.isCur = false;
			}
			else
			{
				InputManager.isCur = true;
			}
		}
		else
		{
			int index = Integer.parseInt(cmd[1]);
			Vector sprvec;
			Sprite spr;
			sprvec = UI_Scene.m_SprVec;
			spr = null;
			// Otherwise each listed sprite gets the serial stored under token 1 and restarts at
			// action point 0. A key never stored gives a null action list, and, as in SpriteDead,
			// an unmatched index reuses the previous match.
			for (int i = 2; i < cmd.length; i++)
			{
				for (int j = 0; j < sprvec.size(); j++)
				{
					if (((Sprite) sprvec.elementAt(j)).m_Index == Integer.parseInt(cmd[i]))
					{
						spr = (Sprite) sprvec.elementAt(j);
						break;
					}
				}
				spr.m_ActionPoint = 0;
				spr.m_Action = (String[][]) m_SerialTable.get(new Integer(index));
			}
		}
	}
	
	public void Sfree(String[] cmd)
	{
		int index = Integer.parseInt(cmd[1]);
		int sfree = Integer.parseInt(cmd[2]);
		Vector sprvec;
		Sprite spr;
		sprvec = UI_Scene.m_SprVec;
		spr = null;
		for (int i = 0; i < sprvec.size(); i++)
		{
			if (((Sprite) sprvec.elementAt(i)).m_Index == index)
			{
				spr = (Sprite) sprvec.elementAt(i);
				break;
			}
		}
		// Only 1 lets the sprite ignore blocking; any other value sets the flag false.
		spr.isIngoreBlock = (sfree == 1);
	}
	
	public void Visiable(String[] cmd)
	{
		Vector sprvec;
		Sprite spr = null;
		sprvec = UI_Scene.m_SprVec;
		int index = Integer.parseInt(cmd[1]);
		// With one argument, -1 hides every sprite through isAllVisiable and 1 shows them all, so
		// sprite 1 can be addressed only with the two-argument form.
		if (cmd.length == 2)
		{
			if (index == -1)
			{
				for (int i = 0; i < sprvec.size(); i++)
				{
					spr = (Sprite) sprvec.elementAt(i);
					spr.isAllVisiable = false;
				}
				return;
			}
			if (index == 1)
			{
				for (int i = 0; i < sprvec.size(); i++)
				{
					spr = (Sprite) sprvec.elementAt(i);
					spr.isAllVisiable = true;
				}
				return;
			}
		}
		int visiable = Integer.parseInt(cmd[2]);
		for (int i = 0; i < sprvec.size(); i++)
		{
			if (((Sprite) sprvec.elementAt(i)).m_Index == index)
			{
				spr = (Sprite) sprvec.elementAt(i);
				break;
			}
		}
		// Token 2 sets the sprite's own visibility; showing it also sets isAllVisiable, while
		// hiding leaves that flag as it was.
		spr.isVisiable = (visiable == 1);
		if (spr.isVisiable)
		{
			spr.isAllVisiable = true;
		}
	}
	
	public void Msprite(String[] cmd)
	{
		int index = Integer.parseInt(cmd[1]);
		int x = Integer.parseInt(cmd[2]);
		int y = Integer.parseInt(cmd[3]);
		int ani = Integer.parseInt(cmd[4]);
		Vector sprvec;
		Sprite spr;
		sprvec = UI_Scene.m_SprVec;
		spr = null;
		for (int i = 0; i < sprvec.size(); i++)
		{
			if (((Sprite) sprvec.elementAt(i)).m_Index == index)
			{
				spr = (Sprite) sprvec.elementAt(i);
				break;
			}
		}
		// Places the sprite at the given x and y, then switches it to the animation in token 4.
		spr.SetSpriteXY(x, y);
		spr.SetAnimation(ani);
	}
	
	public void Control(String[] cmd)
	{
		int index = Integer.parseInt(cmd[1]);
		Vector sprvec;
		Sprite spr;
		sprvec = UI_Scene.m_SprVec;
		spr = null;
		for (int i = 0; i < sprvec.size(); i++)
		{
			if (((Sprite) sprvec.elementAt(i)).m_Index == index)
			{
				spr = (Sprite) sprvec.elementAt(i);
				break;
			}
		}
		// Maps the mode name to a control type number: manual is 0, fight_1 to fight_4 are 1 to 4,
		// still is 5, auto is 6 and serial is 7. An unknown name leaves the type unchanged.
		if (cmd[2].equals("manual"))
		{
			spr.m_ControlType = 0;
		}
		else if (cmd[2].equals("fight_1"))
		{
			spr.m_ControlType = 1;
		}
		else if (cmd[2].equals("fight_2"))
		{
			spr.m_ControlType = 2;
		}
		else if (cmd[2].equals("fight_3"))
		{
			spr.m_ControlType = 3;
			// fight_3 also gets a new 50-entry skill label array, which SetSkill fills.
			spr.m_SkillLable = new int[50];
		}
		else if (cmd[2].equals("fight_4"))
		{
			spr.m_ControlType = 4;
		}
		else if (cmd[2].equals("auto"))
		{
			spr.m_ControlType = 6;
		}
		else if (cmd[2].equals("still"))
		{
			spr.m_ControlType = 5;
		}
		else if (cmd[2].equals("serial"))
		{
			spr.m_ControlType = 7;
		}
	}
	
	public void Scene(String[] cmd)
	{
		for (int i = 1; i < cmd.length; i++)
		{
			// Any argument containing `2 is replaced by the memory slot whose index sits between
			// its square brackets; e.g. a token `2[3] becomes the text of m_Mem[3]. The array is
			// changed in place before LoadScene receives it.
			if (cmd[i].indexOf("`2") != -1)
			{
				int start = cmd[i].indexOf("[");
				int end = cmd[i].indexOf("]");
				int index = Integer.parseInt(cmd[i].substring(start + 1, end));
				cmd[i] = String.valueOf(m_Mem[index]);
			}
		}
		((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).LoadScene(cmd);
	}
	
	public void AddSprite(String[] cmd)
	{
		// Expects twelve tokens: an int, a string, two ints, three shorts, a string, a flag that
		// is true only for 1, and two more ints. The control object comes from the scene UI, and
		// the sprite is appended to m_SprVec.
		Sprite sprite = new Sprite(g_Global, Integer.parseInt(cmd[1]), cmd[2], Integer.parseInt(cmd[3]), Integer
				.parseInt(cmd[4]), (short) Integer.parseInt(cmd[5]), (short) Integer.parseInt(cmd[6]),
				(short) Integer.parseInt(cmd[7]), cmd[8],
				((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_SpriteContorl, null, null,
				(Integer.parseInt(cmd[9]) == 1) ? true : false, Integer.parseInt(cmd[10]), Integer.parseInt(cmd[11]));
		UI_Scene.m_SprVec.addElement(sprite);
	}
	
	public void AddPlayer(String[] cmd)
	{
		// Builds the player like AddSprite but with both leading ints fixed at 0 and -1 in the
		// second-to-last slot. It then clears the player vector and adds the new sprite, so only
		// one player is kept.
		Sprite sprite = new Sprite(g_Global, Integer.parseInt(cmd[1]), cmd[2], 0, 0, (short) Integer.parseInt(cmd[3]),
				(short) Integer.parseInt(cmd[4]), (short) Integer.parseInt(cmd[5]), cmd[6],
				((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_SpriteContorl, null, null,
				(Integer.parseInt(cmd[7]) == 1) ? true : false, -1, Integer.parseInt(cmd[8]));
		((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_PlayerVec.removeAllElements();
		((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_PlayerVec.addElement(sprite);
	}
	
	public void LockSprite(String[] cmd)
	{
		Sprite spr;
		int lockx = 0;
		int locky = 0;
		Vector SprVec = UI_Scene.m_SprVec;
		for (int i = 0; i < SprVec.size(); i++)
		{
			spr = (Sprite) SprVec.elementAt(i);
			// Registers the matching sprite as the lock target and takes its position; if no
			// sprite matches, the view is computed from 0, 0 and the lock target stays as it was.
			if (spr.m_Index == Integer.parseInt(cmd[1]))
			{
				// Set The Spr Location For The Map
				lockx = spr.GetSpriteX();
				locky = spr.GetSpriteY();
				SpriteControl.SetLockSprite(spr);
				break;
			}
		}
		int finalx, finaly;
		// The view origin puts the sprite at the screen centre, clamped at 0; e.g. on a screen 240
		// wide, a sprite at x 300 gives 180 and one at x 50 gives 0.
		if (lockx - (Define.SCREEN_WIDTH / 2) < 0)
		{
			finalx = 0;
		}
		else
		{
			finalx = lockx - (Define.SCREEN_WIDTH / 2);
		}
		if (locky - (Define.SCREEN_HEIGHT / 2) < 0)
		{
			finaly = 0;
		}
		else
		{
			finaly = locky - (Define.SCREEN_HEIGHT / 2);
		}
		// The upper clamp runs after the lower one, so on a map smaller than the screen it wins
		// and the offset goes negative; SetViewXY then keeps such an axis centred instead.
		if (finalx > g_Global.m_MapManager.GetMapWidth() - Define.SCREEN_WIDTH)
		{
			finalx = g_Global.m_MapManager.GetMapWidth() - Define.SCREEN_WIDTH;
		}
		if (finaly > g_Global.m_MapManager.GetMapHeight() - Define.SCREEN_HEIGHT)
		{
			finaly = g_Global.m_MapManager.GetMapHeight() - Define.SCREEN_HEIGHT;
		}
		g_Global.m_MapManager.SetViewXY(finalx, finaly);
	}
	
	public void Dsprite(String[] cmd)
	{
		Sprite spr;
		Vector SprVec = UI_Scene.m_SprVec;
		for (int i = 0; i < SprVec.size(); i++)
		{
			spr = (Sprite) SprVec.elementAt(i);
			if (spr.m_Index == Integer.parseInt(cmd[1]))
			{
				// The sprite is released before it is removed, and only the first match is
				// removed.
				spr.Release();
				SprVec.removeElement(spr);
				break;
			}
		}
	}
	
	public void System(String[] cmd)
	{
		UI_Scene tmp = (UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE);
		// Option 0 saves to the current record slot, queueing a `20 message command when saving is
		// disabled or when the save succeeds, and nothing when Save returns false. Option 1 sets
		// menu animation 8 and menu state 7. Option 2 builds a new help manager. Option 3 returns
		// to the title like Exit and resets the quest state. Other values do nothing.
		switch(Integer.parseInt(cmd[1]))
		{
			case 0:
				if (tmp.m_CanSave == 0)
				{
					g_Global.m_ScriptManager.AddCommand(new String[][]
					{
						{ "`20", "无法存档" } }, false);
				}
				else
				{
					if (tmp.Save(tmp.m_RecordIndex))
					{
						g_Global.m_ScriptManager.AddCommand(new String[][]
						{
							{ "`20", "存档成功！" } }, false);
					}
				}
				break;
			case 1:
				tmp.m_MenuAni.SetAnimation(8);
				tmp.m_CurrentMenuState = 7;
				break;
			case 2:
				tmp.m_help = null;
				tmp.m_help = new HelpManager(g_Global.m_TextManager, g_Global.m_InputManager, true);
				break;
			case 3:
				g_Global.m_ScriptManager.Release();
				g_Global.m_UIManager.ChangeUI(Define.UI_TITLE);
				g_Global.m_MapManager.Release();
				//
				// Reset quest state
				//
				ResManager.initQues();
				break;
			default:
				break;
		}
	}
}
