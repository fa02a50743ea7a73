/*
 * Drives each sprite for one frame. Update chooses a behaviour from the type argument: MANUAL
 * reads player input for the sprite at index 0 of SprVec (hotkey magic, MP top-up from bag items,
 * talking to nearby sprites, combo attacks, four-way walking); FIGHT_1 to FIGHT_4 chase, keep
 * distance from or charge that same index-0 sprite; AUTO wanders at random; SERIAL plays a
 * scripted action list. SpriteAutoWalk, FindPath and InFightArea are the shared movement and range
 * helpers for those branches. After the branch runs, the static m_LockSprite decides whether the
 * map scrolls to follow the sprite just updated. The scratch rectangles, the player attack
 * cooldown and the FindPath detour counters live on the instance and are shared by every sprite it
 * updates.
 */
package com.evvabex.Custom;

import com.evvabex.Extend.Define;
import com.evvabex.arpgengine.InputManager;
import com.evvabex.arpgengine.ResManager;
import com.evvabex.arpgengine.SysManager;
import com.evvabex.arpgengine.ToolsManager;

import java.util.Vector;

/**
 * One instance is built around the SysManager, and all input, map, script and resource access goes
 * through it; the fields below are working state carried between Update calls, not data owned by
 * any single sprite.
 */
public class SpriteControl {
	
	/**
	 * Control-type codes passed to Update as type and kept in Sprite.m_ControlType. STILL has no
	 * case in Update's switch, so a STILL sprite only gets the camera-follow step. MANUAL
	 * interaction looks only at STILL and AUTO sprites.
	 */
	public static final int MANUAL = 0;
	public static final int FIGHT_1 = 1;
	public static final int FIGHT_2 = 2;
	public static final int FIGHT_3 = 3;
	public static final int FIGHT_4 = 4;
	public static final int AUTO = 6;
	public static final int STILL = 5;
	public final static int SERIAL =7;//用来执行command中的自定义动作
	/**
	 * Static, so one camera target is shared by every SpriteControl; Update compares each updated
	 * sprite against it with equals() before scrolling the map.
	 */
	public static Sprite m_LockSprite = null;
	
	/**
	 * Replaces the camera target; the next Update of that sprite while it walks starts the map
	 * scroll.
	 */
	public static void SetLockSprite(Sprite spr) {
		m_LockSprite = spr;
	}
	
	/**
	 * Scratch x, y, width, height rectangles, laid out as ToolsManager.InsertRect takes them. They
	 * are reassigned to whatever GetSpriteCollideData returns before each overlap test, so their
	 * starting arrays are only placeholders.
	 */
	public int[] m_Rect_1 = new int[4];
	public int[] m_Rect_2 = new int[4];
	/**
	 * Goes down by one per MANUAL frame and stops at zero.
	 */
	public int m_AttackCoolDown = 0;
	public SysManager m_global = null;
	public SpriteControl(SysManager global) {
		m_global = global;
	}
	
	/**
	 * Static flag; it is reset each MANUAL frame that gets past the early returns, and set only on
	 * the frame the K_0 slot-4 skill is cast.
	 */
	public static boolean isZero =false;
	/**
	 * Called once per sprite per frame. SprVec must hold the player-controlled sprite at index 0,
	 * because every branch reads it as the actor or chase target. mapblockindex lists the
	 * collide-block indices checked before a move in MANUAL, FIGHT_2 and the FIGHT_4 charge.
	 * SpriteAutoWalk, FindPath and the FIGHT_4 approach check every collide block on the map
	 * instead.
	 */
	public void Update(int type, Sprite sprite, Vector SprVec, byte []mapblockindex) {
		
		// While the script manager holds a script, only SERIAL sprites keep acting, so scripted
		// sequences run while player input and AI stay frozen.
		if (!m_global.m_ScriptManager.GetScriptIsNull() && sprite.m_ControlType != SERIAL) {
			return;
		}
		
		// A dizzy sprite returns before the camera-follow step as well, so the map does not scroll
		// for it.
		if (sprite.isDizziness) {
			return;
		}
		// Read before any size check, so an empty SprVec would fail here.
		Sprite actor = (Sprite)SprVec.elementAt(0);
		int i;
		
		switch (type) {
			case MANUAL:
			{
				// Cooldowns tick before the casting and shell checks below return, so they keep
				// counting down during a cast.
				for (i = 0;i < actor.m_MagicCoolDown.length;i++) {
					if (actor.m_MagicCoolDown[i] > 0) {
						actor.m_MagicCoolDown[i]--;
					}
				}
				
				if (m_AttackCoolDown > 0) {
					m_AttackCoolDown--;
				}
				
				if (SprVec.size() == 0) {
					 return;
				}
				
				// isShell marks a cast in progress, and m_ShellCD counts down one per frame after
				// it. Either one, or isKongFu, blocks all input for this frame.
				if (actor.isShell) {
					return;
				}
				if (actor.isKongFu) {
					return;
				}
				if (actor.m_ShellCD > 0) {
					actor.m_ShellCD--;
					return;
				}
				isZero=false;
				ResManager.MagicData magicData = null;
				// The hotkeys form an else-if chain, so only the first matching key or touch area
				// (K_1, K_3, K_7, K_9, K_0) is handled, for slots 0 to 4. A slot casts only when
				// its cooldown is zero and its hotkey is set. The hotkey value then becomes
				// m_AccessMagicKey and indexes m_Skill for the magic id. For example,
				// m_MagicHotKey[0] = 2 looks up magic m_Skill[2]. The slot cooldown is loaded from
				// that magic's m_magiccooldown.
				if (m_global.m_InputManager.isKeyHolding(InputManager.K_1) || m_global.m_InputManager.isPointerPressed(Define.GAMEPANEL[2])) {
					if (actor.m_MagicCoolDown[0] == 0 && actor.m_MagicHotKey[0] != -1 && actor.m_Skill[0] != 0) {
						actor.m_AccessMagicKey = actor.m_MagicHotKey[0];
						actor.isHurt = false;
						actor.isShell = true;
						magicData = m_global.m_ResManager.GetMagic(actor.m_Skill[actor.m_AccessMagicKey]);
						actor.m_MagicCoolDown[0] = (short)magicData.m_magiccooldown;
					}
				} else if (m_global.m_InputManager.isKeyHolding(InputManager.K_3) || m_global.m_InputManager.isPointerPressed(Define.GAMEPANEL[3])) {
					if (actor.m_MagicCoolDown[1] == 0 && actor.m_MagicHotKey[1] != -1 && actor.m_Skill[1] != 0) {
						actor.m_AccessMagicKey = actor.m_MagicHotKey[1];
						actor.isHurt = false;
						actor.isShell = true;
						magicData = m_global.m_ResManager.GetMagic(actor.m_Skill[actor.m_AccessMagicKey]);
						actor.m_MagicCoolDown[1] = (short)magicData.m_magiccooldown;
					}
				} else if (m_global.m_InputManager.isKeyHolding(InputManager.K_7) || m_global.m_InputManager.isPointerPressed(Define.GAMEPANEL[4])) {
					if (actor.m_MagicCoolDown[2] == 0 && actor.m_MagicHotKey[2] != -1 && actor.m_Skill[2] != 0) {
						actor.m_AccessMagicKey = actor.m_MagicHotKey[2];
						actor.isHurt = false;
						actor.isShell = true;
						magicData = m_global.m_ResManager.GetMagic(actor.m_Skill[actor.m_AccessMagicKey]);
						actor.m_MagicCoolDown[2] = (short)magicData.m_magiccooldown;
					}
					
				} else if (m_global.m_InputManager.isKeyHolding(InputManager.K_9) || m_global.m_InputManager.isPointerPressed(Define.GAMEPANEL[5])) {
					if (actor.m_MagicCoolDown[3] == 0 && actor.m_MagicHotKey[3] != -1 && actor.m_Skill[3] != 0) {
						actor.m_AccessMagicKey = actor.m_MagicHotKey[3];
						actor.isHurt = false;
						actor.isShell = true;
						magicData = m_global.m_ResManager.GetMagic(actor.m_Skill[actor.m_AccessMagicKey]);
						actor.m_MagicCoolDown[3] = (short)magicData.m_magiccooldown;
					}
				}else if (m_global.m_InputManager.isKeyHolding(InputManager.K_0) || m_global.m_InputManager.isPointerPressed(Define.GAMEPANEL[6])) {
					// Slot 4 also spends one of zeroMagicnum uses. With no uses left, a two-field
					// script command is queued and nothing is cast. An unset slot-4 hotkey returns
					// at once, so movement and attacks are skipped that frame.
					if(actor.m_MagicHotKey[4] == -1){
						return;
					}
					else if(actor.zeroMagicnum < 1){
						String script[][]={{"`20","想获得龙腾九天\\n请到系统菜单购买"}};
						m_global.m_ScriptManager.AddCommand(script,false);
					}
					else if (actor.m_MagicCoolDown[4] == 0 && actor.m_MagicHotKey[4] != -1 && actor.m_Skill[4] != 0) {
						actor.zeroMagicnum--;
						actor.m_AccessMagicKey = actor.m_MagicHotKey[4];
						actor.isHurt = false;
						actor.isShell = true;
						magicData = m_global.m_ResManager.GetMagic(actor.m_Skill[actor.m_AccessMagicKey]);
						actor.m_MagicCoolDown[4] = (short)magicData.m_magiccooldown;
						isZero=true;
					}
				}
				// The cost is checked against, and later taken from, the MP read with the true
				// flag. Items are only tried when the MP read with the false flag is above the
				// cost.
				if (magicData != null) {
					if (actor.GetPropertyValue(Define.PROPERTY_MP, true) < magicData.m_magicconsume) {
						if (actor.GetPropertyValue(Define.PROPERTY_MP, false) > magicData.m_magicconsume) {
							int m;
							int n;
							int itemindex;
							// The bag is walked in order. Each item whose GetItem(itemindex, 1)
							// entries [10] and [3] are 3 and non-zero is used repeatedly, and the
							// loop stops as soon as MP covers the cost.
							for (m = 0;m < actor.GoodsBag.size();m++) {
								itemindex = ((Integer)actor.GoodsBag.elementAt(m)).intValue();
								if (actor.GetPropertyValue(Define.PROPERTY_MP, true) >= magicData.m_magicconsume) {
									break;
								}
								for (n = 0;n < m_global.m_ResManager.GetItemCount(itemindex);n++) {
									if (m_global.m_ResManager.GetItem(itemindex, 1)[10] == 3) {
										if (m_global.m_ResManager.GetItem(itemindex, 1)[3] != 0) {
											actor.UseItem(itemindex);
											// When the last unit of an item is used, it is removed
											// from the bag and m steps back one, so the element
											// that shifts into slot m is not skipped.
											if (m_global.m_ResManager.GetItemCount(itemindex) == 0) {
												actor.GoodsBag.removeElement(new Integer(itemindex));
												m--;
											}
											if (actor.GetPropertyValue(Define.PROPERTY_MP, true) >= magicData.m_magicconsume) {
												break;
											}
										}
									}
								}
							}
						}
						// If MP is still short after the items, the cast is called off: the access
						// key goes back to -1, isShell is cleared, and a message command is queued
						// for the script manager.
						if (actor.GetPropertyValue(Define.PROPERTY_MP, true) < magicData.m_magicconsume) {
							actor.m_AccessMagicKey = -1;
							actor.isHurt = false;
							actor.isShell = false;
							String script[][]={{"`20","魔力不够"}};
							m_global.m_ScriptManager.AddCommand(script,false);
						} else {
							// SetProperty is given a negative delta to subtract the magic cost.
							actor.SetProperty(true, true, Define.PROPERTY_MP, -magicData.m_magicconsume);
						}
					} else {
						actor.SetProperty(true, true, Define.PROPERTY_MP, -magicData.m_magicconsume);
					}
				}
				
				// A hurt sprite ignores input until its hurt animation completes. A cast on this
				// same frame has already cleared isHurt above, so casting cuts the hurt state
				// short.
				if (actor.isHurt) {
					if (actor.GetSpriteAniPlayComplated()) {
						actor.isHurt = false;
					}
					return;
				}
				
				// A fresh fire press first tries to interact. Sprites from index 1 up are skipped
				// unless they are visible, alive, STILL or AUTO, and on screen. The first one
				// whose event rectangle overlaps the actor's block rectangle gets its m_Command
				// queued, and the frame ends there, so talking does not also start an attack.
				// Because the combo branch tests key holding in an else-if, the press frame never
				// arms a combo.
				if (m_global.m_InputManager.isPressed(InputManager.K_5 | InputManager.K_FIRE) || m_global.m_InputManager.isPoint(InputManager.K_FIRE)) {
					boolean ActionEvent = false;
					Sprite spr;
					int ssx,ssy,ssw,ssh;
					for (i = 1;i < SprVec.size();i++) {
						spr = (Sprite)SprVec.elementAt(i);
						if ((!spr.isVisiable) || (!spr.isAllVisiable)
								|| (spr.isDead) || ((spr.m_ControlType != SpriteControl.STILL) && (spr.m_ControlType != SpriteControl.AUTO))) {
							continue;
						}
						// World position minus the view origin gives screen coordinates, which are
						// tested against the whole screen rectangle.
						ssx = spr.GetSpriteLeftPos() - m_global.m_MapManager.GetViewX();
						ssy = spr.GetSpriteTopPos(false) - m_global.m_MapManager.GetViewY();
						ssw = spr.GetSpriteWidth();
						ssh = spr.GetSpriteHeight(false);
						if (!ToolsManager.InsertRect(ssx, ssy, ssw, ssh, 0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT)) {
							continue;
						}
						m_Rect_1 = actor.GetSpriteCollideData(Define.COLLIDE_BLOCK);
						m_Rect_2 = spr.GetSpriteCollideData(Define.COLLIDE_EVENT_1);
						if (ToolsManager.InsertRect(m_Rect_1[0], m_Rect_1[1], m_Rect_1[2], m_Rect_1[3], m_Rect_2[0], m_Rect_2[1], m_Rect_2[2], m_Rect_2[3])) {
							ActionEvent = true;
							if (spr.m_Command != null) {
								m_global.m_ScriptManager.AddCommand(spr.m_Command,false);
							}
							break;
						}
					}
					if (ActionEvent) {
						return;
					}
					
				} else if (m_global.m_InputManager.isKeyHolding(InputManager.K_5 | InputManager.K_FIRE)) {
					if (actor.GetSpriteCurAni() == Define.SPRITE_IDLE_UP || actor.GetSpriteCurAni() == Define.SPRITE_IDLE_DOWN ||
							actor.GetSpriteCurAni() == Define.SPRITE_IDLE_RIGHT || actor.GetSpriteCurAni() == Define.SPRITE_IDLE_LEFT) {
						if (actor.m_AttackCombo[0] == 0 && actor.m_AttackCombo[1] == 0 && 
								actor.m_AttackCombo[2] == 0 && actor.m_AttackCombo[3] == 0) {
							actor.m_AttackCombo[0] = 1;
						}
					} else if (actor.GetSpriteCurAni() == Define.SPRITE_ATTACK_UP[0] || actor.GetSpriteCurAni() == Define.SPRITE_ATTACK_RIGHT[0] ||
								actor.GetSpriteCurAni() == Define.SPRITE_ATTACK_DOWN[0] || actor.GetSpriteCurAni() == Define.SPRITE_ATTACK_LEFT[0]) {
						actor.m_AttackCombo[1] = 1;
					} else if (actor.GetSpriteCurAni() == Define.SPRITE_ATTACK_UP[1] || actor.GetSpriteCurAni() == Define.SPRITE_ATTACK_RIGHT[1] ||
								actor.GetSpriteCurAni() == Define.SPRITE_ATTACK_DOWN[1] || actor.GetSpriteCurAni() == Define.SPRITE_ATTACK_LEFT[1]) {
						actor.m_AttackCombo[2] = 1;
					} else if (actor.GetSpriteCurAni() == Define.SPRITE_ATTACK_UP[2] || actor.GetSpriteCurAni() == Define.SPRITE_ATTACK_RIGHT[2] ||
								actor.GetSpriteCurAni() == Define.SPRITE_ATTACK_DOWN[2] || actor.GetSpriteCurAni() == Define.SPRITE_ATTACK_LEFT[2]) {
						actor.m_AttackCombo[3] = 1;
					}
				} else if (m_global.m_InputManager.isKeyHolding(InputManager.K_2 | InputManager.K_UP) && actor.GetSpriteAniPlayComplated()) {
					// Moving up clears the static Sprite.isEVENT_2 flag and resets the actor's
					// trigger rectangle index to -1.
					if (Sprite.isEVENT_2) {
						Sprite.isEVENT_2 = false;
						actor.m_TriggerEventRectIndex =-1;
					}
					actor.m_CurrentTurn = Define.SPRITE_WALK_UP;
					if (actor.GetSpriteCurAni() % 4 == 1) {
						if (actor.GetSpriteCurAni() != Define.SPRITE_WALK_RIGHT) {
							actor.SetAnimation(Define.SPRITE_WALK_RIGHT);
						}
					} else if (actor.GetSpriteCurAni() % 4 == 3) {
						if (actor.GetSpriteCurAni() != Define.SPRITE_WALK_LEFT) {
							actor.SetAnimation(Define.SPRITE_WALK_LEFT);
						}
					}
					// Shifting each block opposite to the move is the same test as moving the
					// actor. For example, moving up at speed 4 tests the block 4 pixels lower
					// against the actor where it stands now. Any blocked test returns, so the
					// release and combo steps below are skipped for this frame.
					for (i = 0;i < mapblockindex.length;i++) {
						if (!actor.CanMove(m_global.m_MapManager.GetCollideX(mapblockindex[i]), 
								m_global.m_MapManager.GetCollideY(mapblockindex[i]) + actor.m_CurrentSpeed, 
								m_global.m_MapManager.GetCollideW(mapblockindex[i]), 
								m_global.m_MapManager.GetCollideH(mapblockindex[i]))) {
							return;
						}
					}
					actor.SpriteMove(0, -actor.m_CurrentSpeed);
				} else if (m_global.m_InputManager.isKeyHolding(InputManager.K_8 | InputManager.K_DOWN) && actor.GetSpriteAniPlayComplated()) {
					actor.m_CurrentTurn = Define.SPRITE_WALK_DOWN;
					if (actor.GetSpriteCurAni() % 4 == 1) {
						if (actor.GetSpriteCurAni() != Define.SPRITE_WALK_RIGHT) {
							actor.SetAnimation(Define.SPRITE_WALK_RIGHT);
						}
					} else if (actor.GetSpriteCurAni() % 4 == 3) {
						if (actor.GetSpriteCurAni() != Define.SPRITE_WALK_LEFT) {
							actor.SetAnimation(Define.SPRITE_WALK_LEFT);
						}
					}
					for (i = 0;i < mapblockindex.length;i++) {
						if (!actor.CanMove(m_global.m_MapManager.GetCollideX(mapblockindex[i]), 
								m_global.m_MapManager.GetCollideY(mapblockindex[i]) - actor.m_CurrentSpeed, 
								m_global.m_MapManager.GetCollideW(mapblockindex[i]), 
								m_global.m_MapManager.GetCollideH(mapblockindex[i]))) {
							return;
						}
					}
					actor.SpriteMove(0, actor.m_CurrentSpeed);
				} else if (m_global.m_InputManager.isKeyHolding(InputManager.K_4 | InputManager.K_LEFT) && actor.GetSpriteAniPlayComplated()) {
					actor.m_CurrentTurn = Define.SPRITE_WALK_LEFT;
					if (actor.GetSpriteCurAni() != Define.SPRITE_WALK_LEFT) {
						actor.SetAnimation(Define.SPRITE_WALK_LEFT);
					}
					for (i = 0;i < mapblockindex.length;i++) {
						if (!actor.CanMove(m_global.m_MapManager.GetCollideX(mapblockindex[i]) + actor.m_CurrentSpeed, 
								m_global.m_MapManager.GetCollideY(mapblockindex[i]), 
								m_global.m_MapManager.GetCollideW(mapblockindex[i]), 
								m_global.m_MapManager.GetCollideH(mapblockindex[i]))) {
							return;
						}
					}
					actor.SpriteMove(-actor.m_CurrentSpeed, 0);
				} else if (m_global.m_InputManager.isKeyHolding(InputManager.K_6 | InputManager.K_RIGHT) && actor.GetSpriteAniPlayComplated()) {
					actor.m_CurrentTurn = Define.SPRITE_WALK_RIGHT;
					if (actor.GetSpriteCurAni() != Define.SPRITE_WALK_RIGHT) {
						actor.SetAnimation(Define.SPRITE_WALK_RIGHT);
					}
					for (i = 0;i < mapblockindex.length;i++) {
						if (!actor.CanMove(m_global.m_MapManager.GetCollideX(mapblockindex[i]) - actor.m_CurrentSpeed, 
								m_global.m_MapManager.GetCollideY(mapblockindex[i]), 
								m_global.m_MapManager.GetCollideW(mapblockindex[i]), 
								m_global.m_MapManager.GetCollideH(mapblockindex[i]))) {
							return;
						}
					}
					actor.SpriteMove(actor.m_CurrentSpeed, 0);
				}
				// Releasing a direction key drops back to the idle animation facing the same side;
				// vertical releases choose left or right from the walk animation.
				if (m_global.m_InputManager.isReleased(InputManager.K_2 | InputManager.K_UP) && actor.GetSpriteAniPlayComplated()) {
					if (actor.GetSpriteCurAni() == Define.SPRITE_WALK_LEFT) {
						actor.SetAnimation(Define.SPRITE_IDLE_LEFT);
					} else {
						actor.SetAnimation(Define.SPRITE_IDLE_RIGHT);
					}
				} else if (m_global.m_InputManager.isReleased(InputManager.K_8 | InputManager.K_DOWN) && actor.GetSpriteAniPlayComplated()) {
					if (actor.GetSpriteCurAni() == Define.SPRITE_WALK_LEFT) {
						actor.SetAnimation(Define.SPRITE_IDLE_LEFT);
					} else {
						actor.SetAnimation(Define.SPRITE_IDLE_RIGHT);
					}
				} else if (m_global.m_InputManager.isReleased(InputManager.K_4 | InputManager.K_LEFT) && actor.GetSpriteAniPlayComplated()) {
					actor.SetAnimation(Define.SPRITE_IDLE_LEFT);
				} else if (m_global.m_InputManager.isReleased(InputManager.K_6 | InputManager.K_RIGHT) && actor.GetSpriteAniPlayComplated()) {
					actor.SetAnimation(Define.SPRITE_IDLE_RIGHT);
				}
				
				// A combo stage runs once the animation has completed and exactly one stage flag
				// is set. The flag is cleared, m_ActPhaseIndex is set to the stage number 1 to 4,
				// and the matching attack animation plays once; the third argument is the facing,
				// 0 to 3 for up, right, down and left. Only idle animations are matched, so any
				// other current animation clears the flag without starting an attack.
				if (actor.GetSpriteAniPlayComplated() && actor.m_AttackCombo[0] == 1 && 
						actor.m_AttackCombo[1] == 0 && actor.m_AttackCombo[2] == 0 && 
						actor.m_AttackCombo[3] == 0) {
					actor.m_AttackCombo[0] = 0;
					actor.m_ActPhaseIndex = 1;
					switch (actor.GetSpriteCurAni()) {
						case Define.SPRITE_IDLE_UP:
							actor.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_UP[0], 1, 0);
							break;
						case Define.SPRITE_IDLE_RIGHT:
							actor.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_RIGHT[0], 1, 1);
							break;
						case Define.SPRITE_IDLE_DOWN:
							actor.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_DOWN[0], 1, 2);
							break;
						case Define.SPRITE_IDLE_LEFT:
							actor.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_LEFT[0], 1, 3);
							break;
					}
					break;
				} else if (actor.GetSpriteAniPlayComplated() && actor.m_AttackCombo[0] == 0 && 
						actor.m_AttackCombo[1] == 1 && actor.m_AttackCombo[2] == 0 && 
						actor.m_AttackCombo[3] == 0) {
					actor.m_AttackCombo[1] = 0;
					actor.m_ActPhaseIndex = 2;
					switch (actor.GetSpriteCurAni()) {
					case Define.SPRITE_IDLE_UP:
						actor.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_UP[1], 1, 0);
						break;
					case Define.SPRITE_IDLE_RIGHT:
						actor.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_RIGHT[1], 1, 1);
						break;
					case Define.SPRITE_IDLE_DOWN:
						actor.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_DOWN[1], 1, 2);
						break;
					case Define.SPRITE_IDLE_LEFT:
						actor.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_LEFT[1], 1, 3);
						break;
					}
					break;
				} else if (actor.GetSpriteAniPlayComplated() && actor.m_AttackCombo[0] == 0 && 
						actor.m_AttackCombo[1] == 0 && actor.m_AttackCombo[2] == 1 && 
						actor.m_AttackCombo[3] == 0) {
					actor.m_AttackCombo[2] = 0;
					actor.m_ActPhaseIndex = 3;
					switch (actor.GetSpriteCurAni()) {
					case Define.SPRITE_IDLE_UP:
						actor.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_UP[2], 1, 0);
						break;
					case Define.SPRITE_IDLE_RIGHT:
						actor.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_RIGHT[2], 1, 1);
						break;
					case Define.SPRITE_IDLE_DOWN:
						actor.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_DOWN[2], 1, 2);
						break;
					case Define.SPRITE_IDLE_LEFT:
						actor.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_LEFT[2], 1, 3);
						break;
					}
					break;
				} else if (actor.GetSpriteAniPlayComplated() && actor.m_AttackCombo[0] == 0 && 
						actor.m_AttackCombo[1] == 0 && actor.m_AttackCombo[2] == 0 && 
						actor.m_AttackCombo[3] == 1) {
					actor.m_AttackCombo[3] = 0;
					actor.m_ActPhaseIndex = 4;
					switch (actor.GetSpriteCurAni()) {
					case Define.SPRITE_IDLE_UP:
						actor.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_UP[3], 1, 0);
						break;
					case Define.SPRITE_IDLE_RIGHT:
						actor.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_RIGHT[3], 1, 1);
						break;
					case Define.SPRITE_IDLE_DOWN:
						actor.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_DOWN[3], 1, 2);
						break;
					case Define.SPRITE_IDLE_LEFT:
						actor.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_LEFT[3], 1, 3);
						break;
					}
				}
			}
			break;
			case SpriteControl.FIGHT_1:
			{
				// FIGHT_1 waits out a hurt animation first. While its attack cooldown runs (it
				// counts only on completed animations), the sprite wanders.
				if (sprite.isHurt) {
					if (sprite.GetSpriteAniPlayComplated()) {
						sprite.isHurt = false;
					}
					return;
				}
				if (sprite.m_AttackCD > 0 && sprite.GetSpriteAniPlayComplated()) {
					sprite.m_AttackCD--;
					SpriteAutoWalk(sprite, mapblockindex);
					return;
				}
				Sprite actor_1 = (Sprite)SprVec.elementAt(0);
				// Dividing pixel positions by TILE_SIZE gives tile cells for InFightArea, which
				// uses the actor's own m_AttackRange as the radius.
				int sx = sprite.GetSpriteX() / Define.TILE_SIZE;
				int sy = sprite.GetSpriteY() / Define.TILE_SIZE;
				int tx = actor_1.GetSpriteX() / Define.TILE_SIZE;
				int ty = actor_1.GetSpriteY() / Define.TILE_SIZE;
				if (!InFightArea(actor_1, sx, sy, tx, ty)) {
					SpriteAutoWalk(sprite, mapblockindex);
					break;
				}
				// Clearing the wander state means that when the sprite leaves the fight area,
				// SpriteAutoWalk starts a new direction, delay and step count.
				sprite.m_Walk_Delay = 0;
				sprite.m_RandomTurn = -1;
				sprite.m_Walk_Count = 0;
				// When the actor's action range overlaps this sprite's block rectangle and the
				// animation has completed, the attack cooldown reloads from the property. The
				// sprite turns toward the actor by comparing horizontal centres; for example, an
				// actor centre of 120 against a sprite centre of 100 faces right. It then plays
				// attack stage 0 once. Only RIGHT or LEFT is assigned just above, so only those
				// cases can match.
				m_Rect_1 = actor_1.GetSpriteCollideData(Define.COLLIDE_ACT_RANGE);
				m_Rect_2 = sprite.GetSpriteCollideData(Define.COLLIDE_BLOCK);
				if (ToolsManager.InsertRect(m_Rect_1[0], m_Rect_1[1], m_Rect_1[2], m_Rect_1[3], m_Rect_2[0], m_Rect_2[1], m_Rect_2[2], m_Rect_2[3])) {
					if (sprite.GetSpriteAniPlayComplated()) {
						sprite.m_AttackCD = sprite.GetPropertyValue(Define.PROPERTY_ATTACKCOOLDOWN, false);
						int sx1 = actor_1.GetSpriteLeftPos() + (actor_1.GetSpriteWidth() / 2);
						int tx1 = sprite.GetSpriteLeftPos() + (sprite.GetSpriteWidth() / 2);
						if (sx1 > tx1) {
							sprite.m_CurrentTurn = Define.SPRITE_WALK_RIGHT;
						} else {
							sprite.m_CurrentTurn = Define.SPRITE_WALK_LEFT;
						}
						switch (sprite.m_CurrentTurn) {
						case Define.SPRITE_WALK_UP:
							sprite.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_UP[0], 1, 0);
							break;
						case Define.SPRITE_WALK_RIGHT:
							sprite.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_RIGHT[0], 1, 1);
							break;
						case Define.SPRITE_WALK_DOWN:
							sprite.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_DOWN[0], 1, 2);
							break;
						case Define.SPRITE_WALK_LEFT:
							sprite.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_LEFT[0], 1, 3);
							break;
						}
					}
				} else {
					// Out of reach, the sprite chases the actor with FindPath, which takes the
					// destination first and the sprite to move second. It does this only between
					// animations.
					if (sprite.GetSpriteAniPlayComplated()) {
						FindPath(actor_1, sprite);
					} else {
						return;
					}
				}
			}
			break;
			case SpriteControl.FIGHT_2:
			{
				// FIGHT_2 keeps its distance. When the actor's block rectangle is inside this
				// sprite's action range and the actor is within 2 tiles across and 1 tile down,
				// the sprite steps away and does not attack. For example, at sprite tile 5 and
				// actor tile 6 it moves left.
				if (sprite.m_AttackCD > 0 && sprite.GetSpriteAniPlayComplated()) {
					sprite.m_AttackCD--;
					SpriteAutoWalk(sprite, mapblockindex);
					return;
				}
				Sprite actor_1 = (Sprite)SprVec.elementAt(0);
				m_Rect_1 = actor_1.GetSpriteCollideData(Define.COLLIDE_BLOCK);
				m_Rect_2 = sprite.GetSpriteCollideData(Define.COLLIDE_ACT_RANGE);
				if (ToolsManager.InsertRect(m_Rect_1[0], m_Rect_1[1], m_Rect_1[2], m_Rect_1[3], m_Rect_2[0], m_Rect_2[1], m_Rect_2[2], m_Rect_2[3])) {
					int sx = sprite.GetSpriteX() / Define.TILE_SIZE;
					int sy = sprite.GetSpriteY() / Define.TILE_SIZE;
					int tx = actor_1.GetSpriteX() / Define.TILE_SIZE;
					int ty = actor_1.GetSpriteY() / Define.TILE_SIZE;
					boolean canmove = true;
					boolean attack = true;
					// If the step away is blocked, or clamping at the map edge stops it, attack
					// stays true and the sprite fires instead. Outside the close band it always
					// attacks once its animation has completed.
					if (Math.abs(tx - sx) <= 2 && Math.abs(ty - sy) <= 1) {
						if (sprite.GetSpriteAniPlayComplated()) {
							if (sx < tx) {
								sprite.m_CurrentTurn = Define.SPRITE_WALK_LEFT;
								if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_LEFT) {
									sprite.SetAnimation(Define.SPRITE_WALK_LEFT);
								}
								for (i = 0;i < mapblockindex.length;i++) {
									if (!sprite.CanMove(m_global.m_MapManager.GetCollideX(mapblockindex[i]) + sprite.m_CurrentSpeed, 
											m_global.m_MapManager.GetCollideY(mapblockindex[i]), 
											m_global.m_MapManager.GetCollideW(mapblockindex[i]), 
											m_global.m_MapManager.GetCollideH(mapblockindex[i]))) {
										canmove = false;
										break;
									}
								}
								if (canmove) {
									attack = false;
									sprite.SpriteMove(-sprite.m_CurrentSpeed, 0);
									// Clamping at the left edge (X 0) or right edge (map width
									// minus one tile) turns the retreat back into an attack.
									if (sprite.GetSpriteX() < 0) {
										sprite.SetSpriteXY(0, sprite.GetSpriteY());
										attack = true;
									}
								}
							} else {
								sprite.m_CurrentTurn = Define.SPRITE_WALK_RIGHT;
								if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_RIGHT) {
									sprite.SetAnimation(Define.SPRITE_WALK_RIGHT);
								}
								for (i = 0;i < mapblockindex.length;i++) {
									if (!sprite.CanMove(m_global.m_MapManager.GetCollideX(mapblockindex[i]) - sprite.m_CurrentSpeed, 
											m_global.m_MapManager.GetCollideY(mapblockindex[i]), 
											m_global.m_MapManager.GetCollideW(mapblockindex[i]), 
											m_global.m_MapManager.GetCollideH(mapblockindex[i]))) {
										canmove = false;
										break;
									}
								}
								if (canmove) {
									attack = false;
									sprite.SpriteMove(sprite.m_CurrentSpeed, 0);
									if (sprite.GetSpriteX() > m_global.m_MapManager.GetMapWidth() - Define.TILE_SIZE) {
										sprite.SetSpriteXY(m_global.m_MapManager.GetMapWidth() - Define.TILE_SIZE, sprite.GetSpriteY());
										attack = true;
									}
								}
							}
						}
					}	
					if (attack && sprite.GetSpriteAniPlayComplated()) {
						sprite.m_AttackCD = sprite.GetPropertyValue(Define.PROPERTY_ATTACKCOOLDOWN, false);
						if (actor_1.GetSpriteX() < sprite.GetSpriteX()) {
							sprite.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_LEFT[0], 1, 3);
						} else {
							sprite.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_RIGHT[0], 1, 1);
						}
					}
				} else {
					SpriteAutoWalk(sprite, mapblockindex);
				}
			}
			break;
			case SpriteControl.FIGHT_3:
			{
				// FIGHT_3 checks in this order: attack cooldown (wander), shell cooldown, hurt,
				// then queue its command, then the shell animation. Each of these ends the frame
				// before the skill schedule and melee logic run.
				if (sprite.m_AttackCD > 0 && sprite.GetSpriteAniPlayComplated()) {
					sprite.m_AttackCD--;
					SpriteAutoWalk(sprite, mapblockindex);
					return;
				}
				if (sprite.m_ShellCD > 0) {
					sprite.m_ShellCD--;
					return;
				}
				if (sprite.isHurt) {
					if (sprite.GetSpriteAniPlayComplated()) {
						sprite.isHurt = false;
					}
					break;
				}
				// m_Command is queued with true only when no script is running, so it is not
				// queued again while a script is active.
				if (sprite.m_Command != null && m_global.m_ScriptManager.GetScriptIsNull()) {
					m_global.m_ScriptManager.AddCommand(sprite.m_Command,true);
				}
				if (sprite.isShell) {
					if (sprite.GetSpriteAniPlayComplated()) {
						sprite.isShell = false;
					}
					break;
				}
				int sx,sy,tx,ty,sx1,tx1;
				Sprite actor_1 = (Sprite)SprVec.elementAt(0);
				// m_SkillLable holds pairs of frames to wait and magic key, and m_SkillIndex picks
				// the current pair. The counter post-increments, so a wait of 60 casts on the 61st
				// call. The index then advances and wraps after the last pair. For {60,1,90,3} it
				// casts key 1, then key 3 ninety-one calls later, then repeats. A wait of -1
				// resets the counter and index to the first pair.
				if (sprite.m_SkillLable[sprite.m_SkillIndex*2] != -1) {
					if (sprite.m_Skill_CD_Count++ >= sprite.m_SkillLable[sprite.m_SkillIndex*2]) {
						sprite.isShell = true;
						sprite.m_Skill_CD_Count = 0;
						sprite.m_AccessMagicKey = (byte)sprite.m_SkillLable[sprite.m_SkillIndex*2+1];
						sprite.m_SkillIndex++;
						if (sprite.m_SkillIndex >= sprite.m_SkillLable.length/2) {
							sprite.m_SkillIndex = 0;
						}
						break;
					}
				} else {
					sprite.m_Skill_CD_Count = 0;
					sprite.m_SkillIndex = 0;
				}
				sx = sprite.GetSpriteX() / Define.TILE_SIZE;
				sy = sprite.GetSpriteY() / Define.TILE_SIZE;
				tx = actor_1.GetSpriteX() / Define.TILE_SIZE;
				ty = actor_1.GetSpriteY() / Define.TILE_SIZE;
				if (!InFightArea(actor_1, sx, sy, tx, ty)) {
					// Out of the fight area, HP regenerates. && short-circuits, so the per-heal
					// counter only starts after m_ReHpCount passes m_ReHpNeedTimes. After that,
					// each heal adds one fiftieth of the HP read with false, for example 10 out of
					// 500, once every m_ReHpOnceNeedFrames + 1 frames.
					if ((sprite.m_ReHpCount++ >= sprite.m_ReHpNeedTimes) && (sprite.m_ReHpCountPerOnce++ >= sprite.m_ReHpOnceNeedFrames)) {
						sprite.m_ReHpCountPerOnce = 0;
						int tempReHpCount = sprite.GetPropertyValue(Define.PROPERTY_HP, false) / 50;
						sprite.SetProperty(true, true, Define.PROPERTY_HP, tempReHpCount);
					}
					SpriteAutoWalk(sprite, mapblockindex);
					break;
				}
				sprite.m_Walk_Delay = 0;
				sprite.m_RandomTurn = -1;
				sprite.m_Walk_Count = 0;
				// Re-entering the fight area resets both regen counters, so the full wait applies
				// again next time.
				sprite.m_ReHpCount = 0;
				sprite.m_ReHpCountPerOnce = 0;
				m_Rect_1 = sprite.GetSpriteCollideData(Define.COLLIDE_BLOCK);
				m_Rect_2 = actor_1.GetSpriteCollideData(Define.COLLIDE_ACT_RANGE);
				if (ToolsManager.InsertRect(m_Rect_1[0], m_Rect_1[1], m_Rect_1[2], m_Rect_1[3], m_Rect_2[0], m_Rect_2[1], m_Rect_2[2], m_Rect_2[3])) {
					if (sprite.GetSpriteAniPlayComplated()) {
						sprite.m_AttackCD = sprite.GetPropertyValue(Define.PROPERTY_ATTACKCOOLDOWN, false);
						sx1 = actor_1.GetSpriteLeftPos() + (actor_1.GetSpriteWidth() / 2);
						tx1 = sprite.GetSpriteLeftPos() + (sprite.GetSpriteWidth() / 2);
						if (sx1 > tx1) {
							sprite.m_CurrentTurn = Define.SPRITE_WALK_RIGHT;
						} else {
							sprite.m_CurrentTurn = Define.SPRITE_WALK_LEFT;
						}
						switch (sprite.m_CurrentTurn) {
						case Define.SPRITE_WALK_UP:
							sprite.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_UP[0], 1, 0);
							break;
						case Define.SPRITE_WALK_RIGHT:
							sprite.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_RIGHT[0], 1, 1);
							break;
						case Define.SPRITE_WALK_DOWN:
							sprite.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_DOWN[0], 1, 2);
							break;
						case Define.SPRITE_WALK_LEFT:
							sprite.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_LEFT[0], 1, 3);
							break;
						}
					}
				} else {
					if (sprite.GetSpriteAniPlayComplated()) {
						FindPath(actor_1, sprite);
					} else {
						return;
					}
				}
			}
			break;
			case SpriteControl.FIGHT_4:
			{
				// FIGHT_4 approaches within 5 tiles across and 3 tiles down. On a different tile
				// row, it first moves vertically toward the actor's row and returns, checking
				// every collide block on the map. While charging, this test fails, so
				// SpriteAutoWalk also runs before the charge step.
				Sprite actor_1 = (Sprite)SprVec.elementAt(0);
				int sx = sprite.GetSpriteX() / Define.TILE_SIZE;
				int sy = sprite.GetSpriteY() / Define.TILE_SIZE;
				int tx = actor_1.GetSpriteX() / Define.TILE_SIZE;
				int ty = actor_1.GetSpriteY() / Define.TILE_SIZE;
				boolean canmove = true;
				if (Math.abs(tx - sx) <= 5 && Math.abs(ty - sy) <= 3 && (!sprite.isCharge)) {
					if (sy > ty || sy < ty) {
						if (sy < ty) {
							sprite.m_CurrentTurn = Define.SPRITE_WALK_DOWN;
							if (sprite.GetSpriteCurAni() % 4 == 1) {
								if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_RIGHT) {
									sprite.SetAnimation(Define.SPRITE_WALK_RIGHT);
								}
							} else if (sprite.GetSpriteCurAni() % 4 == 3) {
								if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_LEFT) {
									sprite.SetAnimation(Define.SPRITE_WALK_LEFT);
								}
							}
							for (i = 0;i < m_global.m_MapManager.GetCollideCount();i++) {
								if (!sprite.CanMove(m_global.m_MapManager.GetCollideX(i), 
										m_global.m_MapManager.GetCollideY(i) - sprite.m_CurrentSpeed, 
										m_global.m_MapManager.GetCollideW(i), 
										m_global.m_MapManager.GetCollideH(i))) {
									canmove = false;
									break;
								}
							}
							if (canmove) {
								sprite.SpriteMove(0, sprite.m_CurrentSpeed);
							}
							return;
						} else {
							sprite.m_CurrentTurn = Define.SPRITE_WALK_UP;
							if (sprite.GetSpriteCurAni() % 4 == 1) {
								if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_RIGHT) {
									sprite.SetAnimation(Define.SPRITE_WALK_RIGHT);
								}
							} else if (sprite.GetSpriteCurAni() % 4 == 3) {
								if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_LEFT) {
									sprite.SetAnimation(Define.SPRITE_WALK_LEFT);
								}
							}
							for (i = 0;i < m_global.m_MapManager.GetCollideCount();i++) {
								if (!sprite.CanMove(m_global.m_MapManager.GetCollideX(i), 
										m_global.m_MapManager.GetCollideY(i) + sprite.m_CurrentSpeed, 
										m_global.m_MapManager.GetCollideW(i), 
										m_global.m_MapManager.GetCollideH(i))) {
									canmove = false;
									break;
								}
							}
							if (canmove) {
								sprite.SpriteMove(0, -sprite.m_CurrentSpeed);
							}
							return;
						}
					} else {
						if (!sprite.isCharge) {
							// On the same row, m_ChargeCD counts down, and once it drops below
							// zero a charge starts. The direction is 3 (left) when the actor is to
							// the left, otherwise 4 (right). The stop point is 3 tiles past the
							// start; for example, sx 10 and tx 7 give direction 3 and stop column
							// 7.
							if (--sprite.m_ChargeCD < 0) {
								sprite.m_ChargeTurn = sx - tx > 0 ? 3 : 4;
								sprite.m_ChargePoint = sprite.m_ChargeTurn == 3 ? (sx - 3) : (sx + 3);
								sprite.isCharge = true;
							}
						}
					}
				} else {
					SpriteAutoWalk(sprite, mapblockindex);
				}
				// During a charge, touching the actor's action range with the body rectangle
				// starts attack stage 0 facing the charge direction, once the animation has
				// completed.
				if (sprite.isCharge) {
					m_Rect_1 = actor_1.GetSpriteCollideData(Define.COLLIDE_ACT_RANGE);
					m_Rect_2 = sprite.GetSpriteCollideData(Define.COLLIDE_BODY);
					if (ToolsManager.InsertRect(m_Rect_1[0], m_Rect_1[1], m_Rect_1[2], m_Rect_1[3], m_Rect_2[0], m_Rect_2[1], m_Rect_2[2], m_Rect_2[3])) {
						if (sprite.GetSpriteAniPlayComplated()) {
							switch (sprite.m_ChargeTurn) {
							case 3:
								sprite.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_LEFT[0], 1, 3);
								break;
							case 4:
								sprite.SetSpriteAniPlayTimes(Define.SPRITE_ATTACK_RIGHT[0], 1, 1);
								break;
							}
						}
					}
					// Only attack stage 0 is checked, because the loop runs once. While that
					// animation plays, the walk animation is not set again, so the attack is not
					// overwritten as the sprite keeps sliding.
					boolean EstimateActorAct = false;
					for (i = 0;i < 1;i++) {
						if (sprite.GetSpriteCurAni() == Define.SPRITE_ATTACK_UP[i] || sprite.GetSpriteCurAni() == Define.SPRITE_ATTACK_DOWN[i] || 
								sprite.GetSpriteCurAni() == Define.SPRITE_ATTACK_LEFT[i] || sprite.GetSpriteCurAni() == Define.SPRITE_ATTACK_RIGHT[i]) {
							EstimateActorAct = true;
							break;
						}
					}
					canmove = true;
					switch (sprite.m_ChargeTurn) {
					case 1:
						sprite.m_CurrentTurn = Define.SPRITE_WALK_UP;
						if (!EstimateActorAct) {
							if (sprite.GetSpriteCurAni() % 4 == 1) {
								if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_RIGHT) {
									sprite.SetAnimation(Define.SPRITE_WALK_RIGHT);
								}
							} else if (sprite.GetSpriteCurAni() % 4 == 3) {
								if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_LEFT) {
									sprite.SetAnimation(Define.SPRITE_WALK_LEFT);
								}
							}
						}
						for (i = 0;i < mapblockindex.length;i++) {
							if (!sprite.CanMove(m_global.m_MapManager.GetCollideX(mapblockindex[i]), 
									m_global.m_MapManager.GetCollideY(mapblockindex[i] + sprite.m_CurrentSpeed), 
									m_global.m_MapManager.GetCollideW(mapblockindex[i]), 
									m_global.m_MapManager.GetCollideH(mapblockindex[i]))) {
								canmove = false;
								break;
							}
						}
						if (canmove) {
							sprite.SpriteMove(0, -sprite.m_CurrentSpeed);
						}
						break;
					case 2:
						sprite.m_CurrentTurn = Define.SPRITE_WALK_DOWN;
						if (!EstimateActorAct) {
							if (sprite.GetSpriteCurAni() % 4 == 1) {
								if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_RIGHT) {
									sprite.SetAnimation(Define.SPRITE_WALK_RIGHT);
								}
							} else if (sprite.GetSpriteCurAni() % 4 == 3) {
								if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_LEFT) {
									sprite.SetAnimation(Define.SPRITE_WALK_LEFT);
								}
							}
						}
						for (i = 0;i < mapblockindex.length;i++) {
							if (!sprite.CanMove(m_global.m_MapManager.GetCollideX(mapblockindex[i]), 
									m_global.m_MapManager.GetCollideY(mapblockindex[i]) - sprite.m_CurrentSpeed, 
									m_global.m_MapManager.GetCollideW(mapblockindex[i]), 
									m_global.m_MapManager.GetCollideH(mapblockindex[i]))) {
								canmove = false;
								break;
							}
						}
						if (canmove) {
							sprite.SpriteMove(0, sprite.m_CurrentSpeed);
						}
						break;
					case 3:
						sprite.m_CurrentTurn = Define.SPRITE_WALK_LEFT;
						if (!EstimateActorAct) {
							if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_LEFT) {
								sprite.SetAnimation(Define.SPRITE_WALK_LEFT);
							}
						}
						for (i = 0;i < mapblockindex.length;i++) {
							if (!sprite.CanMove(m_global.m_MapManager.GetCollideX(mapblockindex[i]) + sprite.m_CurrentSpeed, 
									m_global.m_MapManager.GetCollideY(mapblockindex[i]), 
									m_global.m_MapManager.GetCollideW(mapblockindex[i]), 
									m_global.m_MapManager.GetCollideH(mapblockindex[i]))) {
								canmove = false;
								break;
							}
						}
						if (canmove) {
							sprite.SpriteMove(-sprite.m_CurrentSpeed, 0);
						}
						break;
					case 4:
						sprite.m_CurrentTurn = Define.SPRITE_WALK_RIGHT;
						if (!EstimateActorAct) {
							if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_RIGHT) {
								sprite.SetAnimation(Define.SPRITE_WALK_RIGHT);
							}
						}
						for (i = 0;i < mapblockindex.length;i++) {
							if (!sprite.CanMove(m_global.m_MapManager.GetCollideX(mapblockindex[i]) - sprite.m_CurrentSpeed, 
									m_global.m_MapManager.GetCollideY(mapblockindex[i]), 
									m_global.m_MapManager.GetCollideW(mapblockindex[i]), 
									m_global.m_MapManager.GetCollideH(mapblockindex[i]))) {
								canmove = false;
								break;
							}
						}
						if (canmove) {
						    sprite.SpriteMove(sprite.m_CurrentSpeed, 0);
						}
						break;
					}
					// sx is the tile column from before this frame's move. The charge ends when
					// that column reaches m_ChargePoint or the move is blocked, and the next
					// charge waits Define.FPS frames.
					if (sprite.m_ChargePoint == sx || !canmove) {
						sprite.isCharge = false;
						sprite.m_ChargeCD = Define.FPS * 1;
					}
				}
			}
			break;
			case SpriteControl.AUTO:
			{
				// AUTO sprites only wander; they ignore the actor and never attack.
				SpriteAutoWalk(sprite, mapblockindex);
			}
			break;
			case SpriteControl.SERIAL:
			{//动作序列
				// m_Action is a list of [command, argument] string pairs, and m_ActionPoint is the
				// step being run. A sequence that is missing or finished does nothing.
				if(sprite.m_Action == null)//没动作序列直接退出
					break;
				if(sprite.m_ActionPoint >= sprite.m_Action.length)
					break;
				// A delay left by a wait step holds the sequence for that many later calls before
				// the next step runs.
				if (sprite.m_ActionDelay != 0) {
					sprite.m_ActionDelay--;
					break;
				}
				// Only the entry at m_ActionPoint is acted on, and at most one step runs per call.
				// An unknown command name reaches the final break without advancing, so the
				// sequence stays on it.
				for (int phase = 0;phase < sprite.m_Action.length;phase++) {
					if (phase != sprite.m_ActionPoint)
						continue;
					else if(sprite.m_Action[phase][0].equals("pause")){
						// pause raises the script manager's hang-on count, and a later over step
						// lowers it again, so the two should come in pairs.
						m_global.m_ScriptManager.AddCommandHangOnCount();
						sprite.m_ActionPoint++;
						break;
					}
					else if(sprite.m_Action[phase][0].equals("xmove")){
						// m_XmoveCount at zero means the step has not started, so the pixel
						// distance is loaded from the argument. A zero argument leaves it at zero,
						// and the step does not advance.
						if (sprite.m_XmoveCount == 0) {
							sprite.m_XmoveCount =Integer.parseInt( sprite.m_Action[phase][1]);
						}
						if (sprite.m_XmoveCount == 0)
							break;
						if (sprite.m_XmoveCount > 0) {
							if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_RIGHT) {
								sprite.SetAnimation(Define.SPRITE_WALK_RIGHT);
							}
							sprite.m_CurrentTurn = Define.SPRITE_WALK_RIGHT;
							sprite.SpriteMove(sprite.m_CurrentSpeed, 0);
							// The count drops by speed each frame, so the last step can overshoot.
							// With an argument of 10 and speed 4, the count goes 6, 2, -2, the
							// sprite moves 12 pixels, and the step then advances.
							sprite.m_XmoveCount -= sprite.m_CurrentSpeed;
							if (sprite.m_XmoveCount <= 0) {
								sprite.m_XmoveCount = 0;
								sprite.m_ActionPoint++;
							}
						} else {
							if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_LEFT) {
								sprite.SetAnimation(Define.SPRITE_WALK_LEFT);
							}
							sprite.m_CurrentTurn = Define.SPRITE_WALK_LEFT;
							sprite.SpriteMove(-sprite.m_CurrentSpeed, 0);
							sprite.m_XmoveCount += sprite.m_CurrentSpeed;
							if (sprite.m_XmoveCount >= 0) {
								sprite.m_XmoveCount = 0;
								sprite.m_ActionPoint++;
							}
						}
						break;
					}
					else if(sprite.m_Action[phase][0].equals("xmoveto")){
						if (sprite.m_XmoveCount == 0) {
							// The target X minus the current X gives the signed distance. A zero
							// result means the sprite is already there and the step advances at
							// once. With target 200, X 180 and speed 8, the sprite moves 24 pixels
							// and stops at 204.
							sprite.m_XmoveCount = Integer.parseInt( sprite.m_Action[phase][1])-sprite.GetSpriteX();
							if(sprite.m_XmoveCount == 0)
								sprite.m_ActionPoint++;
						}
						if (sprite.m_XmoveCount == 0)
							break;
						if (sprite.m_XmoveCount > 0) {
							if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_RIGHT) {
								sprite.SetAnimation(Define.SPRITE_WALK_RIGHT);
							}
							sprite.m_CurrentTurn = Define.SPRITE_WALK_RIGHT;
							sprite.SpriteMove(sprite.m_CurrentSpeed, 0);
							sprite.m_XmoveCount -= sprite.m_CurrentSpeed;
							if (sprite.m_XmoveCount <= 0) {
								sprite.m_XmoveCount = 0;
								sprite.m_ActionPoint++;
							}
						} else {
							if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_LEFT) {
								sprite.SetAnimation(Define.SPRITE_WALK_LEFT);
							}
							sprite.m_CurrentTurn = Define.SPRITE_WALK_LEFT;
							sprite.SpriteMove(-sprite.m_CurrentSpeed, 0);
							sprite.m_XmoveCount += sprite.m_CurrentSpeed;
							if (sprite.m_XmoveCount >= 0) {
								sprite.m_XmoveCount = 0;
								sprite.m_ActionPoint++;
							}
						}
						break;
					}
					else if(sprite.m_Action[phase][0].equals("ymove")){
						// ymove and ymoveto keep the left or right walk animation from remainder 1
						// or 3 modulo 4. m_CurrentTurn is set only in those two cases, and a
						// positive count moves down.
						if (sprite.m_YmoveCount == 0) {
							sprite.m_YmoveCount =Integer.parseInt( sprite.m_Action[phase][1]);
						}
						if (sprite.m_YmoveCount == 0)
							break;
						if (sprite.m_YmoveCount > 0) {
							if (sprite.GetSpriteCurAni() % 4 == 1) {
								if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_RIGHT) {
									sprite.SetAnimation(Define.SPRITE_WALK_RIGHT);
								}
								sprite.m_CurrentTurn = Define.SPRITE_WALK_DOWN;
							} else if (sprite.GetSpriteCurAni() % 4 == 3) {
								if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_LEFT) {
									sprite.SetAnimation(Define.SPRITE_WALK_LEFT);
								}
								sprite.m_CurrentTurn = Define.SPRITE_WALK_DOWN;
							}
							sprite.SpriteMove(0, sprite.m_CurrentSpeed);
							sprite.m_YmoveCount -= sprite.m_CurrentSpeed;
							if (sprite.m_YmoveCount <= 0) {
								sprite.m_YmoveCount = 0;
								sprite.m_ActionPoint++;
							}
						} else {
							if (sprite.GetSpriteCurAni() % 4 == 1) {
								if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_RIGHT) {
									sprite.SetAnimation(Define.SPRITE_WALK_RIGHT);
								}
								sprite.m_CurrentTurn = Define.SPRITE_WALK_UP;
							} else if (sprite.GetSpriteCurAni() % 4 == 3) {
								if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_LEFT) {
									sprite.SetAnimation(Define.SPRITE_WALK_LEFT);
								}
								sprite.m_CurrentTurn = Define.SPRITE_WALK_UP;
							}
							sprite.SpriteMove(0, -sprite.m_CurrentSpeed);
							sprite.m_YmoveCount += sprite.m_CurrentSpeed;
							if (sprite.m_YmoveCount >= 0) {
								sprite.m_YmoveCount = 0;
								sprite.m_ActionPoint++;
							}
						}
						break;
					}
					else if(sprite.m_Action[phase][0].equals("ymoveto")){
						if (sprite.m_YmoveCount == 0) {
							sprite.m_YmoveCount =Integer.parseInt( sprite.m_Action[phase][1])-sprite.GetSpriteY();
							if(sprite.m_YmoveCount == 0)
								sprite.m_ActionPoint++;
						}
						if (sprite.m_YmoveCount == 0)
							break;
						if (sprite.m_YmoveCount > 0) {
							if (sprite.GetSpriteCurAni() % 4 == 1) {
								if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_RIGHT) {
									sprite.SetAnimation(Define.SPRITE_WALK_RIGHT);
								}
								sprite.m_CurrentTurn = Define.SPRITE_WALK_DOWN;
							} else if (sprite.GetSpriteCurAni() % 4 == 3) {
								if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_LEFT) {
									sprite.SetAnimation(Define.SPRITE_WALK_LEFT);
								}
								sprite.m_CurrentTurn = Define.SPRITE_WALK_DOWN;
							}
							sprite.SpriteMove(0, sprite.m_CurrentSpeed);
							sprite.m_YmoveCount -= sprite.m_CurrentSpeed;
							if (sprite.m_YmoveCount <= 0) {
								sprite.m_YmoveCount = 0;
								sprite.m_ActionPoint++;
							}
						} else {
							if (sprite.GetSpriteCurAni() % 4 == 1) {
								if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_RIGHT) {
									sprite.SetAnimation(Define.SPRITE_WALK_RIGHT);
								}
								sprite.m_CurrentTurn = Define.SPRITE_WALK_UP;
							} else if (sprite.GetSpriteCurAni() % 4 == 3) {
								if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_LEFT) {
									sprite.SetAnimation(Define.SPRITE_WALK_LEFT);
								}
								sprite.m_CurrentTurn = Define.SPRITE_WALK_UP;
							}
							sprite.SpriteMove(0, -sprite.m_CurrentSpeed);
							sprite.m_YmoveCount += sprite.m_CurrentSpeed;
							if (sprite.m_YmoveCount >= 0) {
								sprite.m_YmoveCount = 0;
								sprite.m_ActionPoint++;
							}
						}
						break;
					}
					else if(sprite.m_Action[phase][0].equals("backward")){
						// backward moves against the facing shown by the animation: remainder 1
						// steps left, remainder 3 steps right, and the walk animation and turn
						// stay as they are. The count still drops by speed each frame even when
						// the remainder matches neither case and nothing moves.
						if (sprite.m_XmoveCount == 0) {
							sprite.m_XmoveCount =Integer.parseInt( sprite.m_Action[phase][1]);
						}
						if (sprite.GetSpriteCurAni() % 4 == 1) {
							if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_RIGHT) {
								sprite.SetAnimation(Define.SPRITE_WALK_RIGHT);
							}
							sprite.m_CurrentTurn = Define.SPRITE_WALK_RIGHT;
							sprite.SpriteMove(-sprite.m_CurrentSpeed, 0);
						} else if (sprite.GetSpriteCurAni() % 4 == 3) {
							if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_LEFT) {
								sprite.SetAnimation(Define.SPRITE_WALK_LEFT);
							}
							sprite.m_CurrentTurn = Define.SPRITE_WALK_LEFT;
							sprite.SpriteMove(sprite.m_CurrentSpeed, 0);
						}
						sprite.m_XmoveCount -= sprite.m_CurrentSpeed;
						if (sprite.m_XmoveCount <= 0) {
							sprite.m_XmoveCount = 0;
							sprite.m_ActionPoint++;
						}
						break;
					}
					else if(sprite.m_Action[phase][0].equals("setani")){
						// The argument is parsed as a raw animation index and applied directly.
						sprite.SetAnimation(Integer.parseInt( sprite.m_Action[phase][1]));
						sprite.m_ActionPoint++;
						break;
					}else if(sprite.m_Action[phase][0].equals("wait")){
							switch (sprite.GetSpriteCurAni()) {
							case Define.SPRITE_WALK_UP:
								if (sprite.GetSpriteCurAni() == Define.SPRITE_WALK_LEFT) {
									sprite.SetAnimation(Define.SPRITE_IDLE_LEFT);
								} 
								else {
									sprite.SetAnimation(Define.SPRITE_IDLE_RIGHT);
								}
								break;
							case Define.SPRITE_WALK_RIGHT:
								sprite.SetAnimation(Define.SPRITE_IDLE_RIGHT);
								break;
							case Define.SPRITE_WALK_DOWN:
								if (sprite.GetSpriteCurAni() == Define.SPRITE_WALK_LEFT) {
									sprite.SetAnimation(Define.SPRITE_IDLE_LEFT);
								} 
								else {
									sprite.SetAnimation(Define.SPRITE_IDLE_RIGHT);
								}
								break;
							case Define.SPRITE_WALK_LEFT:
								sprite.SetAnimation(Define.SPRITE_IDLE_LEFT);
								break;
							}
						// wait switches to an idle animation, then stores the argument as
						// m_ActionDelay. wait 30 therefore holds the sequence for 30 later calls
						// before the next step.
						sprite.m_ActionDelay = Integer.parseInt(sprite.m_Action[phase][1]);
						sprite.m_ActionPoint++;
						break;
					}
					else if(sprite.m_Action[phase][0].equals("over")){
						 // over turns the walk animation into the idle animation for the same
						 // direction. It also releases the hang-on count taken by pause.
						 switch (sprite.GetSpriteCurAni()) {
							case Define.SPRITE_WALK_UP:
								sprite.SetAnimation(Define.SPRITE_IDLE_UP);
								break;
							case Define.SPRITE_WALK_RIGHT:
								sprite.SetAnimation(Define.SPRITE_IDLE_RIGHT);
								break;
							case Define.SPRITE_WALK_DOWN:
								sprite.SetAnimation(Define.SPRITE_IDLE_DOWN);
								break;
							case Define.SPRITE_WALK_LEFT:
								sprite.SetAnimation(Define.SPRITE_IDLE_LEFT);
								break;
							}
							m_global.m_ScriptManager.LessCommandHangOnCount();
							 sprite.m_ActionPoint++;
					}
					break;
				}
			}
			break;
		}
		
		// scroll the map to follow the locked sprite while it walks
		if (sprite.equals(m_LockSprite)==true && 
				(m_LockSprite.GetSpriteCurAni() == Define.SPRITE_WALK_DOWN ||
				m_LockSprite.GetSpriteCurAni() == Define.SPRITE_WALK_UP ||
				m_LockSprite.GetSpriteCurAni() == Define.SPRITE_WALK_LEFT ||
				m_LockSprite.GetSpriteCurAni() == Define.SPRITE_WALK_RIGHT)) {
			// The index-0 sprite uses m_CurrentTurn because its up and down walks reuse the left
			// and right walk animations, so only the turn holds the true direction. Other sprites
			// are followed by their animation.
			int sprCur = m_LockSprite.m_Index==0 ? m_LockSprite.m_CurrentTurn : m_LockSprite.GetSpriteCurAni();
			switch (sprCur) {
			case Define.SPRITE_WALK_UP:
				// The map scrolls only once the sprite passes the middle of the screen in the
				// direction of travel. For example, with a screen height of 320 and a view Y of
				// 100, walking down scrolls from Y 260. When ScrollMap returns false, the sprite
				// is clamped to the map bounds instead.
				if (m_LockSprite.GetSpriteY() <= (Define.SCREEN_HEIGHT / 2) + m_global.m_MapManager.GetViewY()) {
					 if (!m_global.m_MapManager.ScrollMap(0, -m_LockSprite.m_CurrentSpeed)) {
						if (m_LockSprite.GetSpriteY() < 0) {
							m_LockSprite.SetSpriteXY(m_LockSprite.GetSpriteX(), 0);
						}
					 }
				}
			    break;
			case Define.SPRITE_WALK_RIGHT:
				if (m_LockSprite.GetSpriteX() >= (Define.SCREEN_WIDTH / 2) + m_global.m_MapManager.GetViewX()) {
					 if (!m_global.m_MapManager.ScrollMap(m_LockSprite.m_CurrentSpeed, 0)) {
						 if (m_LockSprite.GetSpriteX() > m_global.m_MapManager.GetMapWidth()) {
							m_LockSprite.SetSpriteXY(m_global.m_MapManager.GetMapWidth(), m_LockSprite.GetSpriteY());
						}
					}
				}
			    break;
			case Define.SPRITE_WALK_DOWN:
				if (m_LockSprite.GetSpriteY() >= (Define.SCREEN_HEIGHT / 2) + m_global.m_MapManager.GetViewY()) {
					 if (!m_global.m_MapManager.ScrollMap(0, m_LockSprite.m_CurrentSpeed)) {
						 if (m_LockSprite.GetSpriteY() > m_global.m_MapManager.GetMapHeight()) {
							m_LockSprite.SetSpriteXY(m_LockSprite.GetSpriteX(), m_global.m_MapManager.GetMapHeight());
						}
					}
				}
			    break;
			case Define.SPRITE_WALK_LEFT:
				if (m_LockSprite.GetSpriteX() <= (Define.SCREEN_WIDTH / 2) + m_global.m_MapManager.GetViewX()) {
					 if (!m_global.m_MapManager.ScrollMap(-m_LockSprite.m_CurrentSpeed, 0)) {
						 if (m_LockSprite.GetSpriteX() < 0) {
							m_LockSprite.SetSpriteXY(0, m_LockSprite.GetSpriteY());
						}
					}
				}
			    break;
			}
		}
	}
	
	/**
	 * Runs only between animations. A walk picks a random direction 0 to 3 and a step count from
	 * ToolsManager.Rand(4, 8), moving one step per call. When the steps run out it goes idle and
	 * counts down the walk delay. With a delay of 10 and 5 steps, that is 5 moving calls, then 10
	 * idle calls, then a new walk.
	 */
	private void SpriteAutoWalk(Sprite sprite, byte []mapblockindex) {
		int i;
		if (sprite.GetSpriteAniPlayComplated()) {
			if (sprite.m_Walk_Delay != 0 && sprite.m_Walk_Count == 0) {
				sprite.m_Walk_Delay--;
			} else {
				boolean canmove = true;
				if (sprite.m_RandomTurn == -1) {
					sprite.m_RandomTurn = ToolsManager.Rand(0, 3);
				}
				// The delay is loaded at the start of a walk but counted only after it, because
				// the decrement branch needs m_Walk_Count to be zero.
				if (sprite.m_Walk_Delay == 0) {
					sprite.m_Walk_Delay = ToolsManager.Rand(Define.FPS / 2, Define.FPS);
				}
				if (sprite.m_Walk_Count == 0) {
					sprite.m_Walk_Count = ToolsManager.Rand(4, 8);
				}
				switch (sprite.m_RandomTurn) {
				case 0:
					sprite.m_CurrentTurn = Define.SPRITE_WALK_UP;
		    	    if (sprite.GetSpriteCurAni() % 4 == 1) {
		    	    	if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_RIGHT) {
							sprite.SetAnimation(Define.SPRITE_WALK_RIGHT);
						}
					} else if (sprite.GetSpriteCurAni() % 4 == 3) {
						if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_LEFT) {
							sprite.SetAnimation(Define.SPRITE_WALK_LEFT);
						}
					}
		    	    // Every map collide block is checked here, not mapblockindex. Each direction
		    	    // also clamps the sprite to the map: 0 at the top and left, and map size minus
		    	    // one tile at the bottom and right.
		    	    for (i = 0;i < m_global.m_MapManager.GetCollideCount();i++) {
						if (!sprite.CanMove(m_global.m_MapManager.GetCollideX(i), 
								m_global.m_MapManager.GetCollideY(i) + sprite.m_CurrentSpeed, 
								m_global.m_MapManager.GetCollideW(i), 
								m_global.m_MapManager.GetCollideH(i))) {
							canmove = false;
							break;
						}
					}
		    	    if (canmove) {
			    	    sprite.SpriteMove(0, -sprite.m_CurrentSpeed);
		    	    }
		    	    if (sprite.GetSpriteY() < 0) {
						sprite.SetSpriteXY(sprite.GetSpriteX(), 0);
					}
					break;
				case 1:
		    	    sprite.m_CurrentTurn = Define.SPRITE_WALK_RIGHT;
		    	    if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_RIGHT) {
						sprite.SetAnimation(Define.SPRITE_WALK_RIGHT);
					}
		    	    for (i = 0;i < m_global.m_MapManager.GetCollideCount();i++) {
						if (!sprite.CanMove(m_global.m_MapManager.GetCollideX(i) - sprite.m_CurrentSpeed, 
								m_global.m_MapManager.GetCollideY(i), 
								m_global.m_MapManager.GetCollideW(i), 
								m_global.m_MapManager.GetCollideH(i))) {
							canmove = false;
							break;
						}
					}
		    	    if (canmove) {
			    	    sprite.SpriteMove(sprite.m_CurrentSpeed, 0);
		    	    }
		    	    if (sprite.GetSpriteX() > m_global.m_MapManager.GetMapWidth() - Define.TILE_SIZE) {
						sprite.SetSpriteXY(m_global.m_MapManager.GetMapWidth() - Define.TILE_SIZE, sprite.GetSpriteY());
					}
					break;
				case 2:
		    	    sprite.m_CurrentTurn = Define.SPRITE_WALK_DOWN;
		    	    if (sprite.GetSpriteCurAni() % 4 == 1) {
		    	    	if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_RIGHT) {
							sprite.SetAnimation(Define.SPRITE_WALK_RIGHT);
						}
					} else if (sprite.GetSpriteCurAni() % 4 == 3) {
						if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_LEFT) {
							sprite.SetAnimation(Define.SPRITE_WALK_LEFT);
						}
					}
		    	    for (i = 0;i < m_global.m_MapManager.GetCollideCount();i++) {
						if (!sprite.CanMove(m_global.m_MapManager.GetCollideX(i), 
								m_global.m_MapManager.GetCollideY(i) - sprite.m_CurrentSpeed, 
								m_global.m_MapManager.GetCollideW(i), 
								m_global.m_MapManager.GetCollideH(i))) {
							canmove = false;
							break;
						}
					}
		    	    if (canmove) {
			    	    sprite.SpriteMove(0, sprite.m_CurrentSpeed);
		    	    }
		    	    if (sprite.GetSpriteY() > m_global.m_MapManager.GetMapHeight() - Define.TILE_SIZE) {
						sprite.SetSpriteXY(sprite.GetSpriteX(), m_global.m_MapManager.GetMapHeight() - Define.TILE_SIZE);
					}
					break;
				case 3:
					sprite.m_CurrentTurn = Define.SPRITE_WALK_LEFT;
		    	    if (sprite.GetSpriteCurAni() != Define.SPRITE_WALK_LEFT) {
						sprite.SetAnimation(Define.SPRITE_WALK_LEFT);
					}
		    	    for (i = 0;i < m_global.m_MapManager.GetCollideCount();i++) {
						if (!sprite.CanMove(m_global.m_MapManager.GetCollideX(i) + sprite.m_CurrentSpeed, 
								m_global.m_MapManager.GetCollideY(i), 
								m_global.m_MapManager.GetCollideW(i), 
								m_global.m_MapManager.GetCollideH(i))) {
							canmove = false;
							break;
						}
					}
		    	    if (canmove) {
			    	    sprite.SpriteMove(-sprite.m_CurrentSpeed, 0);
		    	    }
		    	    if (sprite.GetSpriteX() < 0) {
						sprite.SetSpriteXY(0, sprite.GetSpriteY());
					}
					break;
				}
				// When the steps run out, m_RandomTurn goes back to -1 so the next walk picks a
				// fresh direction, and the walk animation switches to the idle one.
				sprite.m_Walk_Count--;
				if (sprite.m_Walk_Count == 0) {
					sprite.m_RandomTurn = -1;
					switch (sprite.GetSpriteCurAni()) {
					case Define.SPRITE_WALK_UP:
						if (sprite.GetSpriteCurAni() == Define.SPRITE_WALK_LEFT) {
							sprite.SetAnimation(Define.SPRITE_IDLE_LEFT);
						} else {
							sprite.SetAnimation(Define.SPRITE_IDLE_RIGHT);
						}
						break;
					case Define.SPRITE_WALK_RIGHT:
						sprite.SetAnimation(Define.SPRITE_IDLE_RIGHT);
						break;
					case Define.SPRITE_WALK_DOWN:
						if (sprite.GetSpriteCurAni() == Define.SPRITE_WALK_LEFT) {
							sprite.SetAnimation(Define.SPRITE_IDLE_LEFT);
						} else {
							sprite.SetAnimation(Define.SPRITE_IDLE_RIGHT);
						}
						break;
					case Define.SPRITE_WALK_LEFT:
						sprite.SetAnimation(Define.SPRITE_IDLE_LEFT);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Moves target one step toward actor: first horizontally, then vertically. Each axis is
	 * clamped so target never passes the actor's X or Y. When X already matches, the else branch
	 * tries a left step and the clamp right after puts X back on the actor's X, which still
	 * records any blocking block.
	 */
	public void FindPath(Sprite actor, Sprite target) {
		int sx = actor.GetSpriteX();
		int sy = actor.GetSpriteY();
		int tx = target.GetSpriteX();
		int ty = target.GetSpriteY();
		int blockindex = -1;
		boolean canmove = true;
		// A pending detour takes over the whole call. Each call takes one step along it and then
		// returns. If that step is blocked, the counter is kept and the detour waits. On the last
		// step, target also moves one step horizontally toward the actor.
		if (m_FindPath_Up != 0) {
			for (int i = 0;i < m_global.m_MapManager.GetCollideCount();i++) {
				if (!target.CanMove(m_global.m_MapManager.GetCollideX(i), 
						m_global.m_MapManager.GetCollideY(i) + target.m_CurrentSpeed, 
						m_global.m_MapManager.GetCollideW(i), 
						m_global.m_MapManager.GetCollideH(i))) {
					canmove = false;
					break;
				}
			}
			if (canmove) {
				target.SpriteMove(0, -target.m_CurrentSpeed);
				m_FindPath_Up--;
				if (m_FindPath_Up == 0) {
					if (sx > tx) {
						target.SpriteMove(target.m_CurrentSpeed, 0);
					} else {
						target.SpriteMove(-target.m_CurrentSpeed, 0);
					}
				}
			}
			return;
		}
		if (m_FindPath_Down != 0) {
			for (int i = 0;i < m_global.m_MapManager.GetCollideCount();i++) {
				if (!target.CanMove(m_global.m_MapManager.GetCollideX(i), 
						m_global.m_MapManager.GetCollideY(i) - target.m_CurrentSpeed, 
						m_global.m_MapManager.GetCollideW(i), 
						m_global.m_MapManager.GetCollideH(i))) {
					canmove = false;
					break;
				}
			}
			if (canmove) {
				target.SpriteMove(0, target.m_CurrentSpeed);
				m_FindPath_Down--;
				if (m_FindPath_Down == 0) {
					if (sx > tx) {
						target.SpriteMove(target.m_CurrentSpeed, 0);
					} else {
						target.SpriteMove(-target.m_CurrentSpeed, 0);
					}
				}
			}
			return;
		}
		// Left and right detours end with one vertical step toward the actor instead of a
		// horizontal one.
		if (m_FindPath_Left != 0) {
			for (int i = 0;i < m_global.m_MapManager.GetCollideCount();i++) {
				if (!target.CanMove(m_global.m_MapManager.GetCollideX(i) + target.m_CurrentSpeed, 
						m_global.m_MapManager.GetCollideY(i), 
						m_global.m_MapManager.GetCollideW(i), 
						m_global.m_MapManager.GetCollideH(i))) {
					canmove = false;
					break;
				}
			}
			if (canmove) {
				target.SpriteMove(-target.m_CurrentSpeed, 0);
				m_FindPath_Left--;
				if (m_FindPath_Left == 0) {
					if (sy > ty) {
						target.SpriteMove(0, target.m_CurrentSpeed);
					} else {
						target.SpriteMove(0, -target.m_CurrentSpeed);
					}
				}
			}
			return;
		}
		if (m_FindPath_Right != 0) {
			for (int i = 0;i < m_global.m_MapManager.GetCollideCount();i++) {
				if (!target.CanMove(m_global.m_MapManager.GetCollideX(i) - target.m_CurrentSpeed, 
						m_global.m_MapManager.GetCollideY(i), 
						m_global.m_MapManager.GetCollideW(i), 
						m_global.m_MapManager.GetCollideH(i))) {
					canmove = false;
					break;
				}
			}
			if (canmove) {
				target.SpriteMove(target.m_CurrentSpeed, 0);
				m_FindPath_Right--;
				if (m_FindPath_Right == 0) {
					if (sy > ty) {
						target.SpriteMove(0, target.m_CurrentSpeed);
					} else {
						target.SpriteMove(0, -target.m_CurrentSpeed);
					}
				}
			}
			return;
		}
		int i;
		if (sx > tx) {
			target.m_CurrentTurn = Define.SPRITE_WALK_RIGHT;
			if (target.GetSpriteCurAni() != Define.SPRITE_WALK_RIGHT) {
				target.SetAnimation(Define.SPRITE_WALK_RIGHT);
			}
			for (i = 0;i < m_global.m_MapManager.GetCollideCount();i++) {
				if (!target.CanMove(m_global.m_MapManager.GetCollideX(i) - target.m_CurrentSpeed, 
						m_global.m_MapManager.GetCollideY(i), 
						m_global.m_MapManager.GetCollideW(i), 
						m_global.m_MapManager.GetCollideH(i))) {
					canmove = false;
					// blockindex keeps the last block that stopped a step, and a blocked vertical
					// step overwrites a blocked horizontal one.
					blockindex = i;
					break;
				}
			}
			if (canmove) {
				target.SpriteMove(target.m_CurrentSpeed, 0);
			}
			if (actor.GetSpriteX() < target.GetSpriteX()) {
				target.SetSpriteXY(actor.GetSpriteX(), target.GetSpriteY());
			}
		} else {
			target.m_CurrentTurn = Define.SPRITE_WALK_LEFT;
			if (target.GetSpriteCurAni() != Define.SPRITE_WALK_LEFT) {
				target.SetAnimation(Define.SPRITE_WALK_LEFT);
			}
			for (i = 0;i < m_global.m_MapManager.GetCollideCount();i++) {
				if (!target.CanMove(m_global.m_MapManager.GetCollideX(i) + target.m_CurrentSpeed, 
						m_global.m_MapManager.GetCollideY(i), 
						m_global.m_MapManager.GetCollideW(i), 
						m_global.m_MapManager.GetCollideH(i))) {
					canmove = false;
					blockindex = i;
					break;
				}
			}
			if (canmove) {
				target.SpriteMove(-target.m_CurrentSpeed, 0);
			}
			if (actor.GetSpriteX() > target.GetSpriteX()) {
				target.SetSpriteXY(actor.GetSpriteX(), target.GetSpriteY());
			}
		}
		canmove = true;
		if (sy > ty) {
			target.m_CurrentTurn = Define.SPRITE_WALK_DOWN;
			if (target.GetSpriteCurAni() % 4 == 1) {
				if (target.GetSpriteCurAni() != Define.SPRITE_WALK_RIGHT) {
					target.SetAnimation(Define.SPRITE_WALK_RIGHT);
				}
			} else if (target.GetSpriteCurAni() % 4 == 3) {
				if (target.GetSpriteCurAni() != Define.SPRITE_WALK_LEFT) {
					target.SetAnimation(Define.SPRITE_WALK_LEFT);
				}
			}
			for (i = 0;i < m_global.m_MapManager.GetCollideCount();i++) {
				if (!target.CanMove(m_global.m_MapManager.GetCollideX(i), 
						m_global.m_MapManager.GetCollideY(i) - target.m_CurrentSpeed, 
						m_global.m_MapManager.GetCollideW(i), 
						m_global.m_MapManager.GetCollideH(i))) {
					canmove = false;
					blockindex = i;
					break;
				}
			}
			if (canmove) {
				target.SpriteMove(0, target.m_CurrentSpeed);
			}
			if (actor.GetSpriteY() < target.GetSpriteY()) {
				target.SetSpriteXY(target.GetSpriteX(), actor.GetSpriteY());
			}
		} else {
			target.m_CurrentTurn = Define.SPRITE_WALK_UP;
			if (target.GetSpriteCurAni() % 4 == 1) {
				if (target.GetSpriteCurAni() != Define.SPRITE_WALK_RIGHT) {
					target.SetAnimation(Define.SPRITE_WALK_RIGHT);
				}
			} else if (target.GetSpriteCurAni() % 4 == 3) {
				if (target.GetSpriteCurAni() != Define.SPRITE_WALK_LEFT) {
					target.SetAnimation(Define.SPRITE_WALK_LEFT);
				}
			}
			for (i = 0;i < m_global.m_MapManager.GetCollideCount();i++) {
				if (!target.CanMove(m_global.m_MapManager.GetCollideX(i), 
						m_global.m_MapManager.GetCollideY(i) + target.m_CurrentSpeed, 
						m_global.m_MapManager.GetCollideW(i), 
						m_global.m_MapManager.GetCollideH(i))) {
					canmove = false;
					blockindex = i;
					break;
				}
			}
			if (canmove) {
				target.SpriteMove(0, -target.m_CurrentSpeed);
			}
			if (actor.GetSpriteY() > target.GetSpriteY()) {
				target.SetSpriteXY(target.GetSpriteX(), actor.GetSpriteY());
			}
		}
		// When the rows match exactly and a block stopped a step, a vertical detour is scheduled
		// toward whichever block edge is nearer. For example, with the sprite's block rectangle
		// top at 100 and height 20, and the block at by 110 with bh 40: up needs 10 pixels and
		// down needs 50, so at speed 4 it schedules 10/4 + 1 = 3 steps up. The zero-speed test
		// prevents a division by zero.
		if (sy == ty && blockindex != -1) {
			int bx = m_global.m_MapManager.GetCollideX(blockindex);
			int by = m_global.m_MapManager.GetCollideY(blockindex);
			int bw = m_global.m_MapManager.GetCollideW(blockindex);
			int bh = m_global.m_MapManager.GetCollideH(blockindex);
			int[] data = target.GetSpriteCollideData(Define.COLLIDE_BLOCK);
			if (target.m_CurrentSpeed != 0) {
				if ((data[1] + data[3]) - by <= (by + bh) - data[1]) {
					m_FindPath_Up = ((data[1] + data[3]) - by) / target.m_CurrentSpeed + 1;
				} else {
					m_FindPath_Down = ((by + bh) - data[1]) / target.m_CurrentSpeed + 1;
				}
			}
		}
		// The same column gives a horizontal detour: left clears the distance from the block's
		// left edge to the sprite's right edge, and right clears the distance from the block's
		// right edge to the sprite's left edge.
		if (sx == tx && blockindex != -1) {
			int bx = m_global.m_MapManager.GetCollideX(blockindex);
			int by = m_global.m_MapManager.GetCollideY(blockindex);
			int bw = m_global.m_MapManager.GetCollideW(blockindex);
			int bh = m_global.m_MapManager.GetCollideH(blockindex);
			int[] data = target.GetSpriteCollideData(Define.COLLIDE_BLOCK);
			if (target.m_CurrentSpeed != 0) {
				if ((data[0] + data[2]) - bx <= (bx + bw) - data[0]) {
					m_FindPath_Left = ((data[0] + data[2]) - bx) / target.m_CurrentSpeed + 1;
				} else {
					m_FindPath_Right = ((bx + bw) - data[0]) / target.m_CurrentSpeed + 1;
				}
			}
		}		
	}
	
	/**
	 * Detour step counts. They live on this instance, not on a sprite, so the next FindPath call
	 * on this SpriteControl takes the detour step for whichever sprite it is given.
	 */
	int m_FindPath_Up = 0;
	int m_FindPath_Down = 0;
	int m_FindPath_Left = 0;
	int m_FindPath_Right = 0;
	
	/**
	 * Returns true when tile (dx, dy) lies inside the square of half-size spr.m_AttackRange
	 * centred on (ox, oy), edges included. Here w and h are the right and bottom limits, not
	 * sizes. With range 3 and centre (10, 5), x from 7 to 13 and y from 2 to 8 count as inside.
	 */
	private boolean InFightArea(Sprite spr, int ox, int oy, int dx, int dy) {
		int x = ox - spr.m_AttackRange;
		int y = oy - spr.m_AttackRange;
		int w = ox + spr.m_AttackRange;
		int h = oy + spr.m_AttackRange;
		if (x <= dx && w >= dx && y <= dy && h >= dy) {
			return true;
		}
		return false;
	}
	
	
}
