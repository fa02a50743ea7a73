/*
 * Gathers key and touch input from event callbacks and exposes it once per frame as bit masks.
 * doKeyPressed and doKeyReleased only OR into buffers. updateKey, run once per frame, moves the
 * buffers into the pressed, released and held masks, so every query between two updates sees the
 * same state. Every field is static, so all instances share one input state. Touch points are
 * consumed by the first query that hits them. Clearing keys also sets the player sprite to idle,
 * facing the same way.
 */
package com.evvabex.arpgengine;

import com.evvabex.Custom.Sprite;
import com.evvabex.Custom.UI_Scene;
import com.evvabex.Extend.Define;

public class InputManager 
{

// 键码
private static final byte KEYCODE_UP     = 19;
private static final byte KEYCODE_DOWN   = 20;
private static final byte KEYCODE_LEFT   = 21;
private static final byte KEYCODE_RIGHT   = 22;
private static final byte KEYCODE_FIRE   = 23;//中间
private static final byte KEYCODE_LSOFT   = -6;//左软键
private static final byte KEYCODE_RSOFT   = -7;//右软键



// 有效键位
private static int keyCurrent = 0;
private static int keyPressed = 0;
private static int keyPressedBuffer = 0;
private static int keyReleased = 0;
private static int keyReleasedBuffer = 0;



/**
 * The masks take bits 0 to 18 in declaration order (K_0 is 1 << 7 = 128), so inserting a constant
 * shifts every later bit.
 */
private static int linker = 0;
public static final int K_UP         = 1 << linker++;
public static final int K_DOWN       = 1 << linker++;
public static final int K_LEFT       = 1 << linker++;
public static final int K_RIGHT      = 1 << linker++;
public static final int K_FIRE       = 1 << linker++;
public static final int K_LSOFT      = 1 << linker++;
public static final int K_RSOFT      = 1 << linker++;
public static final int K_0          = 1 << linker++;
public static final int K_1          = 1 << linker++;
public static final int K_2          = 1 << linker++;
public static final int K_3          = 1 << linker++;
public static final int K_4          = 1 << linker++;
public static final int K_5          = 1 << linker++;
public static final int K_6          = 1 << linker++;
public static final int K_7          = 1 << linker++;
public static final int K_8          = 1 << linker++;
public static final int K_9          = 1 << linker++;
public static final int K_STAR       = 1 << linker++;
public static final int K_POUND      = 1 << linker++;

private static int pointerpressX = 0;
private static int pointerpressY =0;
private static int pointerreleaseX =0;
private static int pointerreleaseY =0;

public static byte num = 0;
public static boolean isCur= true;
/**
 * 获取给定键代码对应的键位
 *
 * @param keycode 键代码
 * @return 对应的键位
 */
private final int getKeyMask( int keycode )
{
    // Negative codes are folded to positive so that -6 and -7 match the soft key cases. This also
    // maps -19 to K_UP, and a code of 0 gives no mask.
    if( keycode <= 0 )
    {
        keycode = -keycode;
    }
    switch( keycode )
    {
    case KEYCODE_UP :
        return K_UP;
    case KEYCODE_DOWN :
        return K_DOWN;
    case KEYCODE_LEFT :
        return K_LEFT;
    case KEYCODE_RIGHT :
        return K_RIGHT;
    case KEYCODE_FIRE :
        return K_FIRE;
    case -KEYCODE_LSOFT :
        return K_LSOFT;
    case -KEYCODE_RSOFT :
        return K_RSOFT;
    case 48 :case 49 :case 50 :case 51 :case 52 :
    case 53 :case 54 :case 55 :case 56 :case 57 :
        // The digit bits are consecutive, so '5' (53) gives K_0 << 5, which is K_5.
        return K_0 << (keycode - 48);
    case '*' :
        return K_STAR;
    case '#' :
        return K_POUND;
    }
    return 0;
}

/**
 * 键盘按下事件回调，设置键位。
 *
 * @param keycode 按键码
 */
protected final void doKeyPressed( int keycode )
{
	// The key only counts as pressed after the next updateKey.
	keyPressedBuffer |= getKeyMask( keycode );

}

/**
 * 键盘释放事件回调，设置键位。
 *
 * @param keycode 按键码
 */
protected final void doKeyReleased( int keycode )
{
    keyReleasedBuffer |= getKeyMask( keycode );

}

/**
 * 触屏按下事件回调
 *
 * @param x 横坐标
 * @param y 纵坐标
 */
public final void doPointerPressed(int x, int y)
{
    // A press clears the last release point and a release clears the last press point, so normally
    // only the newer one can match a query.
    pointerreleaseX =-1;
    pointerreleaseY =-1;
    pointerpressX =x;
    pointerpressY =y;
}

/**
 * 触屏释放事件回调
 *
 * @param x 横坐标
 * @param y 纵坐标
 */
public final void doPointerReleased(int x, int y)
{
    pointerpressX =-1;
    pointerpressY =-1;
    pointerreleaseX =x;
    pointerreleaseY =y;
}

/**
 * 清除触屏按下和释放的坐标
 */
public final void unPointer(){
	pointerpressX =-1;
    pointerpressY =-1;
    pointerreleaseX =-1;
    pointerreleaseY =-1;
}

/**
 * 更新键位
 */
protected final void updateKey()
{
    keyPressed = keyPressedBuffer;
    keyReleased = keyReleasedBuffer;
    // Pressed bits are added before released bits are removed. A key pressed and released within
    // one frame therefore reports both isPressed and isReleased, but is not held afterwards.
    keyCurrent |= keyPressed;
    keyCurrent &= ~keyReleased;

    keyPressedBuffer = 0;
    keyReleasedBuffer = 0;

    // 无按键时，每隔几帧应用一次触屏方向
    if (UI_Scene.dirctid != -1 && keyCurrent == 0 && keyCurrent != UI_Scene.dirctcode)
    {
    if(num++ > 3)
    {
    	num = 0;
    	keyCurrent = UI_Scene.dirctcode;
    	
    	pointHold = UI_Scene.dirctcode;
    	pointnum = UI_Scene.dirctcode;
    }    
    }
}

public static void setKey(int k)
{
	keyPressed = k;
	// Unlike updateKey, this marks the key as pressed and held at once, replaces any held keys,
	// and lets the next isPoint check see it.
	keyCurrent = keyPressed;
	keyPressedBuffer = 0;
	pointnum = keyPressed;
	pointHold = keyPressed;
	num = 0;
}


/**
 * 判断触屏按下点是否在给定区域内，命中后清除按下坐标
 */
public final boolean isPointerPressed(int x, int y, int w, int h){
	boolean res = false;
    // The bounds are strict, so a point on the left or top edge misses. A hit consumes the point,
    // so a second query in the same frame fails.
    if( x < pointerpressX && pointerpressX< x+w && y < pointerpressY && pointerpressY< y+h)
    {
 	   res = true;
        pointerpressX = -1;
        pointerpressY= -1;

    }
    return res;
}
public final boolean isPointerPressed(int[] rect){
	boolean res = false;
    if( rect[0] < pointerpressX && pointerpressX< rect[0]+rect[2] && rect[1] < pointerpressY && pointerpressY< rect[1]+rect[3])
    {
 	   res = true;
        pointerpressX = -1;
        pointerpressY =-1;

    }
    return res;
}

/**
 * 判断触屏释放点是否在给定区域内，命中后清除释放坐标
 */
public final boolean isPointerRelease(int x, int y, int w, int h)
{
	boolean res = false;
	if (x < pointerreleaseX && pointerreleaseX < x+w && y < pointerreleaseY && pointerreleaseY < y+h)
	{
		res = true;
		pointerreleaseX = -1;
		pointerreleaseY = -1;
	}
	
	return res;
}   

public final boolean isPointerRelease(int[] rect)
{
	boolean res = false;
	if (rect[0] < pointerreleaseX && pointerreleaseX < rect[0]+rect[2] && rect[1] < pointerreleaseY && pointerreleaseY < rect[1]+rect[3])
	{
		res = true;
		pointerreleaseX = -1;
		pointerreleaseY = -1;
	}
	
	return res;
} 

/**
 * 判断某键位是否在前一触发周期被按下<br>（在每一帧更新变量的初始设为键位未触发状态）
 *
 * @param theKey 有效键位
 * @return 该键位前一触发周期的状态
 */
public final boolean isPressed( int theKey )
{
    // If theKey ORs several keys together, this is true when any one of them is set.
    return ( keyPressed & theKey ) != 0;
}

/**
 * 判断某键位是否在前一触发周期处于被按下状态
 *
 * @param theKey 有效键位
 * @return 该键位前一触发周期的状态
 */
public final boolean isKeyHolding( int theKey )
{
    return ( keyCurrent & theKey ) != 0;
}

/**
 * 判断某键位是否已释放<br>（在每一帧更新变量的初始设为键位未触发状态）
 *
 * @param theKey 有效键位
 * @return 该键位前一触发周期的状态
 */
public final boolean isReleased( int theKey )
{
    return ( keyReleased & theKey ) != 0;
}

/**
 * 判断是否有任意键被按下
 *
 * @return 是否有任意键被按下
 */
public final boolean isPressedAnyKey()
{
    return ( keyPressed != 0 );
}

/**
 * 清除按键<br>
 *
 */
public void clearButton()
{
    keyPressed = 0;
    keyReleased = 0;
    keyCurrent = 0;
    // Element 0 of the sprite list is treated as the player; any left-facing animation becomes
    // idle left, and any other becomes idle right.
    if(isCur)
    {
    	if(UI_Scene.m_SprVec.size() > 0  )
    	{
 
    		Sprite actor = (Sprite)UI_Scene.m_SprVec.elementAt(0);//玩家自己
    	    int tmp = actor.GetSpriteCurAni();
    	    
    	    // Left-facing animations switch to idle left, any other to idle right.
    	    if(tmp == Define.SPRITE_WALK_LEFT
   		    		 || tmp == Define.SPRITE_IDLE_LEFT
   		    		 || tmp == Define.SPRITE_SPELL_LEFT
   		    		 || tmp == Define.SPRITE_HURT_LEFT
   		    		 || tmp == Define.SPRITE_DEAD_LEFT
   		    		|| tmp ==Define.SPRITE_ATTACK_LEFT[0]//攻击的四个方向 
    			   	|| tmp ==Define.SPRITE_ATTACK_LEFT[1]
    			   	|| tmp ==Define.SPRITE_ATTACK_LEFT[2]
    			   	|| tmp ==Define.SPRITE_ATTACK_LEFT[3]
    			   	|| tmp ==Define.SPRITE_KONGFU_1_LEFT
    			   	)
    		{
    	    	actor.SetAnimation(Define.SPRITE_IDLE_LEFT);
    		}else{
    	    	actor.SetAnimation(Define.SPRITE_IDLE_RIGHT);
    		}
    	}
    }
    clearKey();
}

/**
 * 清除按键<br>
 *
 */
public void clearKey()
{
	
	// This repeats the idle switch from clearButton, but only while a touch direction (arrows or
	// 2, 4, 6, 8) is held.
	if((isHoldPoint(InputManager.K_UP)
			|| isHoldPoint(InputManager.K_DOWN)
			|| isHoldPoint(InputManager.K_LEFT)
			|| isHoldPoint(InputManager.K_RIGHT)
			|| isHoldPoint(InputManager.K_2)
			|| isHoldPoint(InputManager.K_4)
			|| isHoldPoint(InputManager.K_6)
			|| isHoldPoint(InputManager.K_8)
			)&& isCur)
    {
    	if(UI_Scene.m_SprVec.size() > 0  )
    	{
 
    		Sprite actor = (Sprite)UI_Scene.m_SprVec.elementAt(0);//玩家自己
    	    int tmp = actor.GetSpriteCurAni();
    	    
    	    if(tmp == Define.SPRITE_WALK_LEFT
   		    		 || tmp == Define.SPRITE_IDLE_LEFT
   		    		 || tmp == Define.SPRITE_SPELL_LEFT
   		    		 || tmp == Define.SPRITE_HURT_LEFT
   		    		 || tmp == Define.SPRITE_DEAD_LEFT
   		    		|| tmp ==Define.SPRITE_ATTACK_LEFT[0]//攻击的四个方向 
    			   	|| tmp ==Define.SPRITE_ATTACK_LEFT[1]
    			   	|| tmp ==Define.SPRITE_ATTACK_LEFT[2]
    			   	|| tmp ==Define.SPRITE_ATTACK_LEFT[3]
    			   	|| tmp ==Define.SPRITE_KONGFU_1_LEFT
    			   	)
    		{
    	    	actor.SetAnimation(Define.SPRITE_IDLE_LEFT);
    		}else{
    	    	actor.SetAnimation(Define.SPRITE_IDLE_RIGHT);
    		}
    	}
    }
	
    // The event buffers are left alone, so presses that arrive before the next updateKey still
    // take effect.
    keyPressed = 0;
    keyReleased = 0;
    keyCurrent = 0;
    pointnum = 0;
    pointHold = 0;
}
static int pointnum = 0;
static int pointHold = 0;
/**
 * 判断触屏方向是否等于给定键位，判断后清除
 *
 * @param theKey 有效键位
 * @return 是否相等
 */
public boolean isPoint( int theKey )
{
	boolean tmp = false;
	// This is exact equality, and the value is cleared whether or not it matched, so only the
	// first isPoint call after it is set can succeed.
	if(pointnum == theKey)
		tmp = true;
	pointnum = 0;
    return tmp;
}

public boolean isHoldPoint( int theKey )
{
    // This is a bit test that doesn't consume the value; in this class only clearKey clears it.
    return ( pointHold & theKey) != 0;
}

}
