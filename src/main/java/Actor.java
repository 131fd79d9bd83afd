/*
 * Holds one game entity built from an ActorTemplate and drives it each frame. update counts down
 * timers, runs partner interaction, path-following actions and animation, then records the state
 * and heading it saw so the next advanceFrame can detect changes; draw renders the current
 * animation frame and interaction overlays for one layer at a time. Movement follows a path of
 * rows {x, y, z, marker, distance from start}, advanced at a speed per 1000 of elapsed time and
 * stopped or looped by marker values. An actor can link to a nearby partner, and the partner's
 * attribute bits choose which phase machine runs, one of them a wheel game whose angle, speed and
 * charge are static and so shared by every actor. Static scratch arrays are reused across calls
 * and actors, so their contents last only until the next call that fills them.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

//-----------------------------------------------------------------------------------------
//
//
public final class Actor
{
	// -------------------------- 角色外觀 --------------------------
	
	// 角色樣板
	public ActorTemplate	template;
	
	// 角色編號
	public int				index		= -1;
	
	// 血量
	public short	health;
	
	// 狀態旗標
	public int			flags;
	
	// 模式
	public byte				mode;
	
	// 繪圖層
	public byte				layer;
	
	// 特殊旗標
	public int			attributes;
	
	// 鎖住狀態, 不能改變動作
	private boolean			locked		= false;
	
	// 基礎動作
	private int	baseState	= 1;
	
	// 前次動作
	private int	lastState	= 0;
	
	// 覆蓋動作
	private int	overrideState	= 0;
	
	// override 動作計時器
	private int				overrideTimer	= 0;
	
	// 閃爍計時 (0=disable)
	public int				blinkPeriod		= 0;
	/**
	 * Grows by elapsed time only while blinkPeriod is nonzero; draw skips the actor during each
	 * even-numbered period of blinkTimer / blinkPeriod.
	 */
	public int				blinkTimer		= 0;
	
	// 冷卻時間
	public int				cooldown	= 0;
	
	// 目前方向
	public int	heading;
	
	// 前一個方向
	public int	lastHeading	= Integer.MIN_VALUE;			
	
	// 動畫計時
	public int				frameTick	= 0;
	
	// 動畫格索引
	public int				frameIndex	= 0;
	
	// -------------------------- 屬性 / 位置 --------------------------
	
	// 暫存
	public static	int[] 	tmpPos		= new int[3];
	/**
	 * Scratch vectors shared by all actors; a result held in one of them (findTargetPoint returns
	 * tmpPos) is valid only until the next call that writes the same array.
	 */
	public static	int[] 	tmpVec		= new int[3];
	public static	int[] 	tmpPosB		= new int[3];
	public static	int[] 	tmpDelta	= new int[3];
	public static	int[] 	tmpScreen	= new int[3];
	public static	int[] 	tmpOffset	= new int[3];
	public static	int[] 	tmpCenter	= new int[3];
	public static	int[] 	tmpDir		= new int[3];	
	public static	int[] 	tmpSeg		= new int[3];	
	/**
	 * Rectangles as {left, top, right, bottom} in indices 0 to 3; collidesWith fills tmpRectB
	 * while the box branch of collidesRect fills tmpRectA, so one test never overwrites its own
	 * input.
	 */
	public static	int[]	tmpRectA	= new int[5];
	public static	int[]	tmpRectB	= new int[5];
	
	// 目前所在位置
	public int[]	position		= new int[3];
	
	// 前一個位置
	public int[]	prevPosition	= new int[3];		
	
	// 各方向的動畫格
	public short[][]	frames;
	
	// 目前方向索引
	public byte	direction;
	
	// 動畫進度與長度
	public int			animProgress;
	/**
	 * Copied from column 2 of the matching template animation row; advanceFrame keeps animProgress
	 * below it, and drawLayer divides by it to pick a frame.
	 */
	public int			animLength;
	
	// 動畫狀態映射
	public int[]				idMap;
	
	// 互動中的物件與附近可互動的物件
	public Actor			partner;	
	/**
	 * Picked by updateTargeting as the first actor canTarget accepts; updateInteraction turns it
	 * into partner when a switch is requested.
	 */
	public Actor			nearby;	
	
	// partner 關係的狀態, 不要跟 default actor state 混淆
	public int				phase;
	
	// 互動進度
	public int				progress;
	
	// 交互物件的能量 
	public int				charge		= 0;
	
	public int[]					extraSlots	= new int[5];
	
	// 場景使用的倒數計時與生成編號
	public int						timer;
	public int						spawnIndex;
	
	// -------------------------- static values for wheel game --------------------------
	
	// 是否逆向
	public static boolean	flipped		= false;
	
	// 最大蓄力
	public static int 	maxCharge	= 0;
	
	// 旋轉速度
	public static int 	spinSpeed 	= 0;
	
	// 交替計數
	public static int 	alternator	= 0;
	
	// 目前輪盤旋轉角度
	public static int 	wheelAngle	= 0;
	
	// 按下時的輪盤角度
	public static int 	lastWheelAngle	= 0;
	
	// 閃爍 UI 描繪 
	public static int 	flashTime	= 0;
	
	// 目前效果
	public static int[] 	pendingImage;
	
	// -------------------------- 路徑 --------------------------
	
	// 路徑點 [][]{ x, y, z, behavior tag, distance from start }
	public int[][]				path;
	
	// 目前在路徑上的距離
	public int					pathOffset;
	
	// Cached path length
	public int					pathLength;
	
	// 是否停止
	public boolean			pathEnded;
	
	// 移動速度 (負值為倒退)
	public int					pathDirection;
	
	// -------------------------- 物件碰撞測試 --------------------------
	
	// 碰撞框偏移 {left, top, right, bottom}, 相對於角色位置
	public int[]				hitBox = null;
	
	// -------------------------- moving target --------------------------
	
	// 區域座標 {x, y}
	public int[][]		zones = null;
	
	// 行為旗標
	public int				actions	= 0;
	
	// 到達終點後反轉路徑
	public boolean			reversed = false;
	
	// 跟隨的目標
	public Actor			leader;
	
	// 最後一幀的時間
	public int					finalFrameTime	= 0;
	
	// 幀數
	public byte					frameTotal;
	
	// 目前目標點
	public int[]				spawnPoint		= null;
	
	// 可用區域遮罩, 依 zones 索引
	public int					blockedMask;
	
	// 提供區域的物件
	public Actor			zoneOwner	= null;	
	
	// 設定為目前位置
	//-----------------------------------------------------------------------------------------
	public final void setPosition( int[] pos )
	{
		// Copying position into prevPosition right after the move leaves both arrays on the new
		// point.
		applyPosition(pos);
		
		CGameScene.copyVector(prevPosition, position);
	}
	
	//
	//-----------------------------------------------------------------------------------------
	public final void readPosition( int[] pos, int type )
	{
		// Type 0 copies world coordinates, types 1 and 2 write screen coordinates, and type 2
		// raises y by 65536; any other type leaves pos unchanged, and pos[2] is written only for
		// type 0.
		switch (type) 
		{
			case 0:		// actor position
				//-------------------
				pos[0] = position[0];
				pos[1] = position[1];
				pos[2] = position[2];
				break;
			case 1:		// screen position
			case 2:		// screen position, one unit higher
				//-------------------
				pos[0] = CGameScene.screenX(position);
				pos[1] = CGameScene.screenY(position);
				
				if ( 2 == type )
				{
					pos[1] -= 65536;
				}				
				break;
		}			
	}
	
	// 設定目前位置
	//-----------------------------------------------------------------------------------------
	private void applyPosition( int[] pos )
	{
		setCoords(pos[0], pos[1], pos[2]);
	}
	
	//
	//-----------------------------------------------------------------------------------------
	private void setCoords( int px, int py, int pz  )
	{
		position[0] = px;
		position[1] = py;
		position[2] = pz;
	}
	
	
	//
	//-----------------------------------------------------------------------------------------
	private void moveToPoint( int[] pos )
	{
		moveToXY( pos[0], pos[1] );
	}
	
	//
	//-----------------------------------------------------------------------------------------
	private void moveToXY( int px, int py )
	{
		// Turns to face the point: the wheel game, the seek and the attacks keep their distance
		setHeading( CGameScene.angleOf(px - position[0], py - position[1]) );
	}
	
	// 設定面向
	//-----------------------------------------------------------------------------------------
	public final void setHeading( int radian )
	{
		heading = CGameScene.normalizeAngle(radian);
	}
	
	//
	// 距離
	//-----------------------------------------------------------------------------------------
	private int distanceTo( Actor obj )
	{
		// Distance on x and y only, z ignored, taking the larger gap: gaps of 3 and 7 give 7.
		// canTarget compares it with a radius sum.
		return Math.max(
			Math.abs(obj.position[0] - position[0]), 
			Math.abs(obj.position[1] - position[1])
		);
	}
	
	// 重設 actor mapping
	//-----------------------------------------------------------------------------------------
	private void resetIdMap()
	{
		// With idMap cleared, advanceFrame(0) looks animations up by the raw state; called from
		// init, lastState is still 0 while baseState is 1, so this loads the first frame set.
		idMap = null;
		
		advanceFrame(0);
	}
	
	//	
	// 處理動畫格
	//-----------------------------------------------------------------------------------------
	public final void advanceFrame( int elapsed )
	{
		// actor 沒動畫
		if ( 0 == template.animations.length )
		{
			return;
		}
		
		int state = getActiveState();
		int mapped = mapId(state);	
		
		//
		// animation timer
		//
		if ( state == lastState )	// 動畫編號相同
		{		
			// Mode 0 adds elapsed and falls through to wrap modulo animLength; mode 1 only wraps;
			// mode 2 adds and stops at animLength - 1. Example in mode 0: progress 550, elapsed
			// 100, length 600 gives 50.
			switch ( ActorTemplate.playModes[mapped] )
			{
				case 0:
					animProgress += elapsed;
					
				case 1: 
					animProgress %= animLength;
					break;
				
				case 2: 
					animProgress = Math.min(animProgress + elapsed, animLength - 1 );
					break;
			}
		}
		else	// 變更了, 需要從 template 拿出對應的 frames[] 
		{
			// Rows are {animation id, frame set key, length}; the first row whose id equals the
			// mapped state supplies frames and restarts progress. If no row matches, frames and
			// progress keep their previous values.
			for ( int i = 0; i < template.animations.length; i ++ )
			{				
				short[] m = template.animations[i];
				
				if ( mapped == m[0] )
				{
					frames = CGameScene.loadFrames(m[1]);				
			
					animProgress = 0;
					animLength = m[2];
										
					// 隨機指定起始動畫
					if ( 0 == ActorTemplate.playModes[mapped] && template.hasOption(64) )
					{
						// Only mode 0 animations of templates with option 64 start at
						// CGameScene.random(animLength) instead of 0.
						animProgress = CGameScene.random(animLength);
					}
					
					break;			
				}
			}
		}
			
		// Returns here when no frame set has been loaded yet, leaving direction unchanged.
		if ( null == frames || 0 == frames.length )
		{
			return;
		}
		
		// 方向或動作改變時, 重新計算方向索引
		if ( heading != lastHeading || state != lastState )
		{
			// The direction index is recomputed only when heading or state changed since the last
			// update; flag bit 0x1000000 is passed to directionIndex as its boolean option.
			direction = (byte)( CGameScene.directionIndex( heading, frames.length, 0 != (flags & 0x1000000) ) );
		}
	}
	
	//
	// 描繪角色
	//-----------------------------------------------------------------------------------------
	private void drawLayer( final Graphics g, final byte layer )
	{
		if ( layer != this.layer )
		{
			return;
		}
		
		if (null == frames)
			return;

		final short[] seq = frames[ direction ];
		if ( 0 == seq.length )
		{
			return;
		}
		
		// Progress maps linearly onto the sequence: progress 300 of length 600 with 4 frames gives
		// index 300*4/600 = 2.
		final short frame = seq[ animProgress * seq.length / animLength ];
		
		//
		// Draw the frame at current position
		//
		readPosition(tmpScreen, 1);				
		CGameScene.drawFrame(g, frame, tmpScreen[0], tmpScreen[1]);
	}
	
	
	//
	// 取得動畫長度
	//-----------------------------------------------------------------------------------------
	private int findFrameValue( int nameId )
	{
		// Returns column 2 (the length) of the first animation row with id nameId, or 0 when the
		// template has none; setOverrideState and the death code use it as a duration.
		for ( int i = 0; i < template.animations.length; i ++ )
		{
			short[] temp = template.animations[i];
			if ( nameId == temp[0] )
			{
				return temp[2];
			}
		}
		
		return 0;
	}
	
	//
	// 設定動畫代替
	//-----------------------------------------------------------------------------------------
	private void setIdMapping( int rootState, int mappedState )
	{
		// 展開狀態列表
		if ( null == idMap )
		{
			// The table starts as identity for states 0 to 14, so once it exists only ids below 15
			// can be remapped or looked up.
			idMap = new int[ 15 ];
			
			for ( int i = 0; i < 15; i ++ )
			{
				idMap[i] = i;
			}
		}
		
		idMap[ rootState ] = mappedState;
		
		// 強制更新
		lastState = 0;
		
		// With lastState forced to 0 the state counts as changed, so this call reloads the frame
		// set for the new mapping at once.
		advanceFrame(0);
	}
	
	//
	// 取得動畫 ID
	//-----------------------------------------------------------------------------------------
	private int mapId( int id )
	{
		if ( null == idMap )
		{
			return id;
		}
		
		return idMap[id];
	}	
	
	// 沿著目標的路徑移動
	//-----------------------------------------------------------------------------------------
	private void updateApproach( int elapsed )
	{
		// Phase 1 copies the partner's path with this actor as its start, phase 2 walks it to the
		// end, and phase 1000 then lets updateInteraction detach.
		switch ( phase )
		{
			case 1: 
				// first, copy target's path
				if ( null == partner.path )
				{
					return;
				}
			
				// System.arraycopy copies the row references of partner.path, so row 0 is replaced
				// with a new array holding this actor's position instead of being written in
				// place.
				path = new int[ partner.path.length ][ 5 ];
				System.arraycopy(partner.path, 0, path, 0, path.length);
				
				{
					// change the starting point to the current position
					int[] temp = new int[ 5 ];
					temp[3] = 1;
					temp[0] = position[ 0 ];
					temp[1] = position[ 1 ];
					temp[2] = position[ 2 ];
					path[ 0 ] = temp;
				}
				
				// Lengths are recomputed because the start point moved; the first heading points
				// from the first point to the last, not along the first segment.
				recomputePathLengths();
				setHeading(getPathAngle());
				
				// Attribute 2 stays off during the approach; turning it back on in phase 2 also
				// fires triggers of kind 8 and resyncs prevPosition.
				setFlag(2, false);		
				setState(partner.template.useState);
				pathDirection = template.speed;		
				charge = 0;				
				phase ++;
				break;
				
			case 2: 
				// 目標類型 2 時, 需等待進度與覆蓋動作歸零
				if ( 2 == partner.template.type && ( 0 != progress || 0 != overrideState ) )
				{
					return;
				}
					
				// advancePath returns true on the tick the end is reached; the actor then returns
				// to base state 1.
				if ( advancePath(elapsed) )
				{
					setFlag(2, true);
					setState(1);
					
					phase = 1000;
				}
				
				else if( 2 == partner.template.type )
				{
					// Only for partners of type 2 the heading follows the current segment; others
					// keep the whole-path angle set in phase 1.
					setHeading( getSegmentAngle(pathOffset) );
				}
				break;				
		}
	}
	
	//
	// 開始轉輪盤
	//-----------------------------------------------------------------------------------------
	private void startSpin( )
	{
		// The partner's second path point supplies the spot to walk to and, in its marker column,
		// the number of charges for the wheel game.
		final int[] pos = partner.path[1];
		
		// Both wheel values start at 360304, just outside the open upper safe range in
		// isInSafeZone; partner progress restarts at 0.
		progress = 360304;
		wheelAngle = progress;
		partner.progress = 0;
		
		// init charge
		maxCharge = pos[3];
		charge = maxCharge;			
		flipped = false;
		spinSpeed = 133693;
		
		// Action bit 2 makes updateActions run updateMovement along the new path; updateMovement
		// clears it once the path is gone, which is what phase 1 of updateSpin waits for.
		actions = 2;	
		
		setTargetPath(pos[0], pos[1]);		
	}
	
	// 輪盤狀態
	//-----------------------------------------------------------------------------------------
	private void updateSpin( int elapsed )
	{
		// Phase 1 waits for the walk, 2 waits for the wheel to enter a safe range, 3 moves both
		// actors, 4 waits out the recovery cooldown, and 5 to 7 run the counter move before
		// returning to 3.
		switch ( phase )
		{
			// 等待移動完成
			//----------------------------------------------------------------------------
			case 1:
				// actions drops to 0 when updateMovement clears bit 2 after the path ends, or when
				// command 22 stops the move.
				if ( 0 == actions )
				{
					// 置換位置
					moveToPoint( partner.position );
					// moveToPoint only turns an actor to face a point, so here the two turn toward
					// each other and neither position changes.
					partner.moveToPoint( position );
					// Flag bit 1 is set by a press in phase 2 and also makes addHealth ignore
					// damage; clearing it starts the round unprotected.
					flags &= ~1;
					
					setState(1);
					partner.setState(1);
					
					phase = 2;
				}
				return;
				
			// 轉動中
			//----------------------------------------------------------------------------
			case 2:
			
				// Each entry into a safe range costs one charge, starts pushes for both actors,
				// and either begins recovery (phase 4) or moves on to phase 3.
				if ( isInSafeZone() )
				{
					pullPartner(this, 65536 );
					pullPartner(partner, 65536 );
				
					charge --;
					
					checkFlip();
						
					// checkFlip runs first, so with maxCharge 8 the fourth entry leaves charge 4,
					// flips the wheel and, being exactly 8/2, starts recovery; with maxCharge 7
					// the same happens at charge 3.
					if ( charge == maxCharge / 2 ) 
					{
						enterRecover();						
						phase = 4;
					}
					else
					{
						partner.setState(6);
						phase = 3;
					}
					
					// 每次加速
					spinSpeed += 3276;
					
					// hit
					if ( !checkFlags(1) ) 
					{
						// Entering a safe range without bit 1 set costs 12 health; every second
						// such hit, counted by the shared alternator, leads to the counter move in
						// phase 5.
						CGameScene.vibrate(7);
						addHealth(-12, true);
					
						// 每兩次觸發一次反擊
						if ( alternate() )
						{
							phase = 5;
						}
					}
					return;
				}	
				
				// A press outside a safe range sets bit 1 and records the angle so drawWheel shows
				// the pressed position while flashTime, here 500, counts down.
				if ( isInputPressed(8) )
				{
					flashTime = 500;
					lastWheelAngle = wheelAngle;
				
					flags |= 1;
					setState(4);
				}
				return;
			
			// 雙方移動中
			//----------------------------------------------------------------------------
			case 3:
				
				// In phase 3 a press inside a safe range costs 12 health and clears bit 1; every
				// second such press leads to phase 5.
				if ( isInSafeZone() && isInputPressed(8) )
				{
					flags &= ~1;
					setState(1);
					
					addHealth(-12, true);		
					
					flashTime = 500;
					lastWheelAngle = wheelAngle;
					
					CGameScene.vibrate(7);
					
					if ( alternate() )
					{
						phase = 5;
						return;
					}
				}
				
				// 雙方都到達終點
				if ( isAtPathEnd() && partner.isAtPathEnd() && !isInSafeZone() )
				{
					flags &= ~1;
					setState(1);
					partner.setState(1);
						
					if ( charge <= 0 )
					{
						phase = 1000;
						partner.flags |= 0x100;
						CGameScene.instance.runEvent(-1, 12, 0, 0 );
						return;
					}
					
					phase = 2;
				}				
				return;
				
			//
			// 等待冷卻
			//----------------------------------------------------------------------------
			case 4:
				if ( cooldown <= 0 )
				{
					phase = 3;
				}
				break;
			
			//
			// 反擊開始
			//----------------------------------------------------------------------------
			case 5:
				beginCapture();
				phase = 6;
				break;
				
			//
			// 等待目標冷卻結束
			//----------------------------------------------------------------------------
			case 6:
				advancePath(elapsed);
				
				if ( 0 == partner.cooldown )
				{
					finishCapture();
					phase = 7;
				}				
				break;
					
			//
			// 等待目標移動完成
			//----------------------------------------------------------------------------
			case 7:
				if ( partner.advancePath(elapsed) )
				{
					partner.setState(1);						
					phase = 3;
				}				
				break;		
		}
	}	
	
	//
	// 更新輪盤角度
	//-----------------------------------------------------------------------------------------
	private void updateSpinAngle( int elapsed )
	{
		// The wheel turns only in phases 2 and 3; it stays still before the walk ends and in
		// phases 4 and above.
		if ( phase <= 1 || isInRecovery() )
		{
			return;
		}
		
		// 閃爍 ui 
		flashTime = Math.max(flashTime - elapsed, 0);
		
		// wheelAngle takes the value progress had before this step, so it trails one step behind;
		// progress advances by spinSpeed scaled by CGameScene.ratio(0, elapsed, 1000) and wraps at
		// 411776.
		int step = CGameScene.ratio(0, elapsed, 1000);
				
		// 轉速
		wheelAngle = progress;
		progress += CGameScene.mul( step, spinSpeed );
		
		progress %= 411776;
				
		switch ( phase )
		{
			case 3:
				advancePath(elapsed);
				partner.advancePath(elapsed);
				break;
				
			default:
				break;
		}
	}
	
	//
	//-----------------------------------------------------------------------------------------
	private void enterRecover()
	{
		// Recovery sets a cooldown of 1000, base state 4 for this actor and 1 for the partner;
		// phase 4 of updateSpin returns to phase 3 once update has counted the cooldown down.
		cooldown = 1000;
		phase = 4;	
		setState(4);
		partner.setState(1);
	}
	
	
	//
	//-----------------------------------------------------------------------------------------
	private boolean isInRecovery()
	{
		if ( phase >= 4 )
		{
			return true;
		}
		return false;
	}
	
	//
	//-----------------------------------------------------------------------------------------
	private static boolean alternate()
	{
		// 兩次中有一次成立
		++ alternator;
		// alternator is static, so the count is shared across actors: successive calls return
		// false, true, false, true.
		if ( 2 == alternator )
		{
			// reset
			alternator = 0;
			
			return true;
		}
		
		return false;
	}
	
	// 
	//-----------------------------------------------------------------------------------------
	private void beginCapture()
	{
		changeState(12, true);
		
		partner.setState(1);	
		partner.setOverrideState(13);
		
		partner.cooldown = 2000;
		
		pullPartner(this, 131072);	
	}
	
	//
	//-----------------------------------------------------------------------------------------
	private void finishCapture()
	{
		setState(1);	
		
		partner.changeState(2, true);
		
		pullPartner(partner, 131072 );	
		charge -= CGameScene.toInt(131072);
	}
	
	
	//
	// render 
	//-----------------------------------------------------------------------------------------
	private void drawWheel( final Graphics g )
	{
		if ( 0 == phase )
		{
			return;
		}
		
		CGameScene.instance.beginHud(g);
		
		// 繪製輪盤區塊
		int color = flipped ? 0x00FF00 : 0xFF0000;
		// Four 90-degree arcs start at -45, 45, 135 and 225 with alternating colours; flipped
		// swaps which colour comes first.
		for ( int a = -45; a < 360; a += 90 ) 
		{
			g.setColor( color );
			g.fillArc(HudLayout.wheelLeft, 4, 34, 34, a, 90);

			color = 0x00FF00 == color ? 0xFF0000 : 0x00FF00;
		} // end of for

		// 繪製指針
		if ( flashTime > 0 )
		{
			// While flashTime is above zero the angle recorded at the last press is drawn with
			// frame 10 beside the live pointer drawn with frame 9.
			drawWheelIndicator( g, lastWheelAngle, 10 );
		}
		
		drawWheelIndicator( g, wheelAngle, 9 );
		
		CGameScene.instance.endHud(g);
	}
	
	//
	//-----------------------------------------------------------------------------------------
	private static void drawWheelIndicator( Graphics g, int angle, int number )
	{
		// The pointer sits at radius wheelCenterX - wheelInset from the centre; the sine term is
		// subtracted from 20 because screen y grows downward.
		int r = CGameScene.toFixed( HudLayout.wheelCenterX - HudLayout.wheelInset );
		int x = CGameScene.mul( r, CGameScene.cos( angle ) );
		int y = CGameScene.mul( r, CGameScene.sin( angle ) );
									
		CGameScene.drawFrame( g, number, HudLayout.wheelCenterX + CGameScene.toInt(x), 20 - CGameScene.toInt(y));
	}
	
	//
	//-----------------------------------------------------------------------------------------
	private static boolean isInSafeZone()
	{
		// When flipped, the angle counts as safe outside 51472..373172 or strictly between 167284
		// and 257360.
		if ( flipped )
		{
			if ( 51472 <= wheelAngle && wheelAngle <= 373172 && (257360 <= wheelAngle || wheelAngle <= 167284) )
			{
				return false;
			}
			
			return true;
		}
					
		// Unflipped, the safe ranges are the open intervals 64340..154416 and 270228..360304.
		if ( wheelAngle > 64340 && wheelAngle < 154416
				|| wheelAngle > 270228 && wheelAngle < 360304 )
		{
			return true;
		}
		
		return false;
	}	
	
	//
	//-----------------------------------------------------------------------------------------
	private void checkFlip()
	{
		// 蓄力剩一半時切到逆向
		if ( charge <= maxCharge / 2 )
		{
			// The flip happens once: the first time charge falls to half, an alert plays and the
			// wheel jumps to 167285, just inside the flipped safe gap; later calls only keep
			// flipped true.
			if ( !flipped )
			{
				CGameScene.instance.alert();
			
				progress = 167285;						
				wheelAngle = progress;	
			}
			
			flipped = true;
		}		
	}
	
	// 沿著兩者連線方向推開
	//-----------------------------------------------------------------------------------------
	private void pullPartner( Actor fromTarget, int distance )
	{
		// The offset points from the partner toward this actor and is scaled to length distance
		// whichever actor receives the path, so this actor moves away from the partner and the
		// partner moves toward this actor's side.
		CGameScene.subtract(tmpDelta, position, partner.position);
		CGameScene.scaleVector(tmpDelta, tmpDelta, CGameScene.div(distance, CGameScene.length(tmpDelta[0], tmpDelta[1])));
		fromTarget.setStraightPath(tmpDelta[0], tmpDelta[1]);
		fromTarget.pathDirection = fromTarget.template.speed;
	}
	
	// attach partner to actor
	//-----------------------------------------------------------------------------------------
	private void attachToPartner()
	{
		// The partner walks its own path from the beginning at its template speed and this actor
		// turns to face it; pendingImage is cleared so updateSeek can create a new effect.
		partner.pathDirection = partner.template.speed;
		partner.recomputePathLengths();
		pendingImage = null;

		moveToPoint( partner.position );	
	}
	
	// pickable
	//-----------------------------------------------------------------------------------------
	private void updateSeek()
	{
		// Runs only phase 1: it creates the static pendingImage effect once within 458752 of the
		// partner, then on contact either takes the partner's use state as an override or loses
		// the partner's health points.
		if ( phase < 1 )
		{
			return;
		}
	
		// 目標已到終點, 直接清理
		if ( partner.isAtPathEnd() )
		{
			release();
			return;
		}
	
		switch( phase )
		{
			case 1: 
				{
					// 接近時建立效果
					if ( null == pendingImage && CGameScene.distance(position, partner.position) < 458752 )
					{		
						pendingImage = CGameScene.createEffect( 2550, 1, partner.template.effectId );
					}				
					
					if ( collidesWithActor(partner) )
					{				
						// Effect state 1 at the moment of contact counts as a catch; any other
						// state, or no effect, counts as a direct hit.
						if ( 1 == CGameScene.effectState(pendingImage) )
						{			
							setOverrideState(partner.template.useState);						
								
							// A non-fixed partner moves the interaction to phase 2, where
							// updateOwned keeps advancing it; a fixed one is removed through
							// release.
							if ( !partner.template.fixed )
							{
								phase = 2;
							}
							else
							{
								release();								
							}
						}
						// 直接撞到, 扣血, 消除
						else
						{
							CGameScene.vibrate(7);
							addHealth(-partner.template.getHealthPoints(), true);
							
							release();
						}
						
						// clear
						pendingImage = null;						
					}
				}
				break;
		}
	}
	
	//
	//-----------------------------------------------------------------------------------------
	private void updateOwned( int elapsed )
	{
		// Skips before the interaction starts and after it ends; otherwise ticks the pending
		// effect and moves the partner along its path.
		if ( phase < 1 || 1000 == phase )
		{
			return;
		}	
		
		if ( null != pendingImage )
		{
			CGameScene.updateEffect(elapsed,
				pendingImage
			);
		}	
		
		partner.advancePath(elapsed);	
	}
	
	//
	//-----------------------------------------------------------------------------------------
	private void drawPending(  final Graphics g )
	{
		if ( null == pendingImage || 2 == CGameScene.effectState(pendingImage) )
		{
			return;
		}

		CGameScene.drawEffect(g, pendingImage, CGameScene.screenX(position), CGameScene.screenY(position) );
	}
	
	//
	//-----------------------------------------------------------------------------------------
	private void release()
	{
		// dieDefault passes the partner's animation 3 length to dieWithEffect, and phase 1000
		// makes updateInteraction detach it.
		partner.dieDefault();
		phase = 1000;
	}	
	
	
	//
	//-----------------------------------------------------------------------------------------
	private void tryTrigger()
	{
		// Called only when the link is made, so the key must already be down on that tick;
		// otherwise only a 200 cooldown is set, which drawNearbyIndicator uses to keep the hint
		// visible.
		if ( isInputPressed(8) )
		{
			// 沒有區域, 直接結束
			if ( null == partner.zones || 0 == partner.zones.length )
			{
				phase = 1000;
				return;
			}
			
			// cancel events
			CGameScene.instance.cancelEvents();	

			// Attribute 11 of the partner and attribute 2 of this actor stay off until
			// releaseTrigger restores them on detach.
			partner.setFlag(11, false);	
			setFlag(2, false);	
			
			if ( null != CGameScene.instance.focusActor )
			{
				actions = 2;	
				setTargetPath(partner.zones[0][0], partner.zones[0][1]);
			}
			else
			{
				phase = 1000;
			}
		}
		
		// 尚未按下, 延後
		else
		{
			cooldown = 200;
		}	
	}
	
	//
	//-----------------------------------------------------------------------------------------
	private void releaseTrigger()
	{
		setFlag(2, true);	
		partner.setFlag(11, true);	
	}
	
	// 移動並等待目標
	//-----------------------------------------------------------------------------------------
	private void updatePhaseWait() 
	{
		// Phase 1 waits for the walk, then faces the focus actor and plays override 10; phase 2
		// waits for it to end and attacks the focus actor; phase 3 waits for that attack's
		// override; phase 4 walks to the partner and then ends.
		switch ( phase )
		{
			// 移動到目標
			case 1:
				if ( null == path )
				{
					phase ++;
					
					if ( null != CGameScene.instance.focusActor )
					{
						moveToPoint( CGameScene.instance.focusActor.position );
					}
					
					// 等待動作
					setOverrideState(10);
				}
				break;
				
			// 等待動作 10 結束
			case 2:
				// The active state leaves 10 once the override timer, set to that animation's
				// length, runs out in update.
				if ( 10 != getActiveState() )
				{
					phase ++;
					
					if ( null != CGameScene.instance.focusActor )
					{
						moveToward(CGameScene.instance.focusActor.position, 0);				
					}
				}
				break;
			
			// 等待攻擊動作結束
			case 3:
				// getDefaultFrame()[9] is the override state moveToward set for attack 0, so this
				// waits for that attack animation to finish.
				if ( getDefaultFrame()[ 9 ] != getActiveState() )
				{
					phase ++;
					
					// 準備移動到目標
					actions = 2;	
					setTargetPath(partner.position[0], partner.position[1]);		
				}			
				break;
			
			// 等待移動完成
			case 4:
				if ( null == path )
				{
					phase = 1000;
				}
				break;
			
			default:
				break;						
		}
	}
		
	// 顯示互動物件
	//-----------------------------------------------------------------------------------------
	private void drawNearbyIndicator( Graphics g ) 
	{
		// The hint shows only with no focus actor, when nearby lacks flag 1048576, and either
		// before any interaction (phase 0) or while a cooldown runs, such as the 200 that
		// tryTrigger sets.
		if ( null != CGameScene.instance.focusActor )
		{
			return;
		}
		
		if ( nearby.checkFlags(1048576) )
		{
			return;
		}
		
		if ( 0 != phase && 0 == cooldown )
		{
			return;
		}
		
		int x = CGameScene.screenX(position);
		int m = 7;
		int y = CGameScene.screenY(position) - m;

		// Facing 0 places the hint 15 pixels left of the actor and any other facing 15 to the
		// right, 7 pixels above.
		if ( 0 == nearby.template.facing )
		{
			x -= 15;
		}
		else
		{
			x += 15;
		}
		
		int mode = 0;
		
		if ( 0 != phase )
		{
			mode = 2;
		}
		
		else if ( CGameScene.isBlinkOn() )
		{
			mode = 1;
		}
	
		CGameScene.drawHint( g, x, y, nearby.template.facing, mode );
	}	
	
	
	//
	// 尋找附近可互動物件
	//-----------------------------------------------------------------------------------------
	private void updateTargeting( int elapsed )
	{
		// Dead actors (flag 8) and actors not in mode 2 neither search nor advance interactions.
		if ( checkFlags(8) )
		{
			return;
		}
		
		if ( 2 != mode )
		{
			return;
		}
		
		{
			// A new scan runs when there is no partner, or when this actor has flag 8192 and the
			// partner lacks 8388608; otherwise the previous nearby is kept.
			boolean cond1 = checkFlags( 8192 );
			
			boolean cond2 = false;
			if ( null != partner )
			{
				cond2 = partner.checkFlags( 8388608 );
			}
			
			if ( null == partner || cond1 && !cond2 )
			{
				nearby = null;
				
				// 巡檢所有可以互動的物件
				{
					Vector list = CGameScene.instance.actors;
					int size = list.size();
					for ( int i = 0; i < size; i ++ )
					{
						// Scan order is the scene's actor list order; the first acceptable actor
						// wins, not the closest.
						Actor target = (Actor)list.elementAt(i);
						if ( target != this && canTarget(target) )
						{
							nearby = target;
							break;
						}
					}
				}
			}
		}

		updateInteraction(elapsed);
	}
	
	
	// 判斷可以互動的條件
	//-----------------------------------------------------------------------------------------
	private boolean canTarget( final Actor target )
	{
		// Dead actors and those with flag 256 but not 1024 are never targets; then attributes 11,
		// 12 and 15 decide in that order, and an actor with none of them is rejected.
		if ( target.checkFlags(8) )
		{
			return false;
		}
		
		if ( target.checkFlags(256) && !target.checkFlags( 1024 ) )
		{
			return false;
		}
		
		if ( target.hasFlag( 11 ) )
		{
			if ( 0 != target.cooldown )
			{
				return false;
			}
					
			int dist = distanceTo(target);    
			// Accepts when the distance is below twice this actor's radius plus the target's, or
			// on overlap: radii 10 and 6 give a range of 26.
			int effect = 2 * template.radius + target.template.radius;
			
			if ( dist < effect || target.collidesWith(this) )
			{
				return true;
			}
			
			return false;
		}
		
		if ( target.hasFlag( 12 ) )
		{
			return true;
		}
		
		if ( target.hasFlag( 15 ) )
		{
			return target.collidesWith(this);
		}
		
		return false;
	}	
	
	
	//
	// 開始互動
	//-----------------------------------------------------------------------------------------
	private void attachPartner()
	{
		// Links both ways, resets progress and actions, then starts the mode chosen by the
		// partner's attributes in the order 12, 13, 15; attribute 11 needs no start here because
		// updateApproach builds its path in phase 1.
		phase = 1;
		progress = 0;
		partner.partner = this;
		actions = 0;
	
		if ( partner.hasFlag( 12 ) )
		{
			attachToPartner();
		}
	
		else if ( partner.hasFlag( 13 ) )
		{
			tryTrigger();
		}
	
		else if ( partner.hasFlag( 15 ) )
		{
			startSpin();
		}
	}
	
	//
	// 互動結束
	//-----------------------------------------------------------------------------------------
	private void detachPartner()
	{
		// Undoes the attribute changes of tryTrigger before breaking the two-way link and
		// resetting phase and progress.
		if ( partner.hasFlag(13) )
		{
			releaseTrigger();
		}
			
		partner.partner = null;
		phase = 0;
		progress = 0;
		
		if ( nearby == partner )
		{
			nearby = null;
		}
		
		partner = null;
	}
	
	
	//
	// 是否改變目標
	//-----------------------------------------------------------------------------------------
	private boolean shouldSwitchTarget( )
	{
		// No switch while the scene is busy; key 8 always asks for one, and attribute-13 targets
		// without flag 1048576 also accept a key chosen by their facing: 0 uses 2, 1 uses 5, 2
		// uses 1, 3 uses 6.
		if ( CGameScene.instance.isBusy() )
		{
			return false;
		}
		
		if ( isInputPressed(8) )
		{
			return true;
		}

		else if ( nearby.hasFlag(13) )
		{
			if ( !nearby.checkFlags(1048576) )
			{
				// 依目標方向檢查按鍵
				switch ( nearby.template.facing )
				{
					case 0:
						return isInputPressed(2);
					
					case 1:
						return isInputPressed(5);
					
					case 2:
						return isInputPressed(1);
					
					case 3:
						return isInputPressed(6);
				}
			}
		}
		
		return false;
	}
	
	//
	// 更新互動物件狀態
	//-----------------------------------------------------------------------------------------
	private void updateInteraction( int elapsed )
	{
		// initPhase lets a drop from a positive phase to 0 during this tick detach the partner
		// below.
		final int initPhase = phase;
		
		// A switch needs a nearby actor that is not already the partner, plus a key request or
		// nearby flag 16, which links without input.
		if ( null != nearby && partner != nearby && (shouldSwitchTarget() || nearby.checkFlags(16) ) )
		{		
			// 切換目標, 先解開目前物件
			if ( null != partner )
			{
				detachPartner();
			}
		
			partner = nearby;
			
			attachPartner();
			 
			CGameScene.instance.alert();
		}				
		
		if ( null == partner )
		{
			return;
		}
		
		// Phase 1000 is terminal and skips the handlers; their result is clamped to 0..1000.
		if ( 1000 != phase )
		{
			updatePhase(elapsed);
			phase = Math.max(0, Math.min(1000, phase));
		}
		
		// Continuous updates run only for partners without attribute 11: owned partners move along
		// their path and wheel partners turn the wheel.
		if ( !partner.hasFlag(11) )
		{
			if ( partner.hasFlag( 12 ) )
			{
				updateOwned(elapsed);
			}
	
			else if ( partner.hasFlag( 15 ) )
			{
				updateSpinAngle(elapsed);
			}
		}	
		
		// Detach partner upon completion or when reset to 0
		if ( 1000 == phase || 0 == phase && initPhase > 0 )
		{
			detachPartner();
		}
	}
	
	//
	// 根據交互物件, 使狀態切換
	//-----------------------------------------------------------------------------------------
	private void updatePhase( int elapsed )
	{
		// Only one handler runs per tick, chosen by the first of attributes 11, 12, 13 and 15 the
		// partner has.
		if ( partner.hasFlag(11) )
		{
			updateApproach(elapsed);
		}
		else if ( partner.hasFlag(12) )
		{
			updateSeek();
		}
		else if ( partner.hasFlag(13) )
		{
			updatePhaseWait();
		}
		//
		// 轉輪盤
		//
		else if ( partner.hasFlag( 15 ) )
		{		
			updateSpin(elapsed);
		}
	}	
	
	// 描繪互動相關的前景
	//-----------------------------------------------------------------------------------------
	private void drawOverlay( final Graphics g, final byte layer ) 
	{
		// 前景
		if ( 4 != layer )
		{
			return;
		}	
		
		if ( null != partner )
		{		
			if ( partner.hasFlag(12) )
			{
				drawPending(g);
			}
			//
			// 轉輪盤
			//---------------------------------------------------
			else if ( partner.hasFlag( 15 ) )
			{
				drawWheel(g);
			}
		}		
		
		// 找到可互動物件
		if ( null != nearby )
		{
			if ( nearby.checkFlags(16) )
			{
				return;
			}	
												
			// Attribute-13 targets get the directional hint; other targets not yet linked get hint
			// 4, 20 pixels right of the actor.
			if ( nearby.hasFlag( 13 ) )
			{
				drawNearbyIndicator( g );	
			}
			else if ( partner != nearby )
			{
				drawIcon( g, 4, true );
			}
		}		
	}
	
	//
	//-----------------------------------------------------------------------------------------
	private void drawIcon( Graphics g, int hand, boolean reverse )
	{
		readPosition(tmpDir, 1);
		
		CGameScene.drawHint( 
			g, 
			tmpDir[0] + 20, 
			tmpDir[1]
			, hand
			, reverse ? (CGameScene.isBlinkOn() ? 1 : 0) : 2 
		);
	}
	
	//
	//-----------------------------------------------------------------------------------------
	public final boolean hasPartner()
	{
		if ( null != partner )
		{
			return true;
		}
		
		return false;
	}
	
	//
	//-----------------------------------------------------------------------------------------
	public final boolean handleCommand( int type, int param1, int param2  )
	{
		// Every path through this method returns true; types 19, 22 and unknown types go on to
		// handleSpecial when attribute 5 is set.
		switch (type)
		{
			// 加入旗標
			//------------------------------------------------------------------------
			case 5:
				// param1 is a bit mask, added here and removed by type 6; tryPlaceAt schedules
				// type 6 with 131072 to clear its 0x20000 busy bit.
				flags |= param1;
				return true;
				
			// 移除旗標
			case 6:
				flags &= ~param1;
				return true;
				
			// 改變動作
			//------------------------------------------------------------------------
			case 7:
				{
					if ( checkFlags(8) )
					{
						return true;
					}
					
					// param2 chooses the base state (0) or a timed override that lasts the
					// animation's length.
					if ( 0 == param2 )
					{
						setState(param1);
					}
					else
					{
						setOverrideState(param1);
					}
					
					advanceFrame(0);
				}
				return true;
			
			// 執行行為
			//------------------------------------------------------------------------
			case 8:
				applyActionWithArg(2, param1, param2);
				return true;
				
			// 設定面向
			case 9:
				setHeading(param1);
				return true;
			
			//
			// 設定模式
			//------------------------------------------------------------------------
			case 13:
				{
					mode = (byte)param1;
					
					if(param2>0) CGameScene.instance.refreshCamera(); 
				}
				return true;			
			
			//-------------------------
			case 19:		// Set path end behavior
				// advancePath schedules this with 0 after a stop marker, which lets the path move
				// again.
				pathEnded = ( 0 != param1 );
				break;
			
			// 停止移動
			case 22:
				// Clears the actions only when bit 2 is the only one set; movement stops because
				// updateActions no longer calls updateMovement, while the path stays.
				if ( 2 == actions )
				{
					actions = 0;
				}				
				break;
				
			// Change one animation for another
			//------------------------------------------------------------------------
			case 23:	
				setIdMapping(param1, param2);
				return true;
				
			//
			// 設定 animation 
			//------------------------------------------------------------------------
			case 24:
				setAnimation( param1, param2 );
				return true;
		}

		if ( hasFlag(5) && handleSpecial(type, param1, param2) )
		{
			return true;
		}

		return true;
	}	
		
	//
	//-----------------------------------------------------------------------------------------
	public final void readPath( DataInputStream ds ) throws IOException
	{
		// 第一點為目前位置
		path = new int[ds.readByte() + 1][ 5 ];

		// Row 0 is the current position with marker 1, so a stream with n points gives n + 1 rows;
		// each stored point takes 9 bytes: marker byte, x and y shorts, and an int that is read
		// and dropped.
		int[] temp = new int[ 5 ];
		temp[3] = 1;
		temp[0] = position[ 0 ];
		temp[1] = position[ 1 ];
		temp[2] = position[ 2 ];
		path[ 0 ] = temp;
		
		// Loop through each point to read it
		for ( int i = 1; i < path.length; i ++ )
		{
			int[] location = new int[ 5 ];

			location[3] = ds.readByte();

			short x = ds.readShort();
			short y = ds.readShort();
			
			// Both world coordinates derive from the x and y pair; z of every stored point stays
			// 0.
			location[ 0 ] = CGameScene.toWorldX(x, y);
			location[ 1 ] = CGameScene.toWorldY(x, y);

			// 未使用的資料
			ds.readInt();

			path[ i ] = location;
		}

		// Compute path length
		recomputePathLengths();
	}
	
	//
	//-----------------------------------------------------------------------------------------
	private boolean isPathStopped()
	{
		if ( 0 != pathDirection && !pathEnded )
		{
			return false;
		}
		
		return true;
	}
	
	//
	// Compute the path length
	//-----------------------------------------------------------------------------------------
	private void recomputePathLengths()
	{
		// Fills column 4 of each row with its distance from the start, leaves row 0's column 4
		// untouched, rewinds pathOffset to 0 and clears pathEnded.
		pathLength = 0;
		pathOffset = 0;
		pathEnded = false;		
		
		// Loop through each point to total up the lengths
		for ( int i = 1; i < path.length; i ++ )
		{
			// Find vector between two points
			CGameScene.subtract(tmpSeg, path[ i ], path[ i - 1 ]);
			
			int segLen = CGameScene.lengthOf(tmpSeg);

			// Save total path length
			pathLength += segLen;
			
			// Segments of lengths 30 and 40 store 30 and 70, and pathLength becomes 70.
			path[i][4] = pathLength;
		}
	}
	
	//
	// Check if the actor is at the end of its path
	//-----------------------------------------------------------------------------------------
	private boolean isAtPathEnd()
	{
		// Moving forward ends at pathLength, backward at 0, and a zero speed never counts as
		// ended.
		if ( ( pathDirection < 0 && 0 == pathOffset )
			|| ( pathDirection > 0 && pathOffset == pathLength ) )			
		{
			return true;
		}

		return false;
	}
	
	//
	//-----------------------------------------------------------------------------------------
	private int[] findSegment( int start, int end )
	{
		// Returns the first path point whose distance lies in (start, end] after clamping to
		// 0..pathLength; with points at 30 and 70, start 20 and end 50 give the point at 30, while
		// start 30 gives null.
		if ( null == path )
		{
			return null;
		}
		
		start = Math.max(start, 0);
		end = Math.min(end, pathLength );

		// find the path point passed between start and end
		for ( int i = 1; i < path.length; i ++ )
		{
			if ( start < path[i][4] && end >= path[i][4] )
			{
				return path[i];
			}

			// All done, this segment is after it.
			if ( end < path[i][4] )
			{
				return null;
			}
		}

		return null;
	}	
	
	//
	// Find the point at the specified distance along the path
	//-----------------------------------------------------------------------------------------
	private void pointAtDistance( int dist, int[] outPos )
	{
		// Interpolates between the first point at or beyond dist and the one before it: dist 50
		// with points at 30 and 70 lies 20 of 40 along the second segment. A dist past pathLength
		// leaves outPos unchanged.
		for ( int i = 1; i < path.length; i ++ )
		{
			if ( dist <= path[i][4] )
			{	
				CGameScene.interpolate(outPos,
					path[i - 1],
					path[i],
					path[i - 1][4],
					path[i][4],
					Math.min(dist, pathLength )
				);
				return;
			}
		}
	}	
	
	//
	// Retrieve the heading angle for the path
	//-----------------------------------------------------------------------------------------
	public final int getPathAngle()
	{
		CGameScene.subtract(tmpDir, path[path.length - 1], path[0]);		
		return CGameScene.angleOf(tmpDir);
	}
	
	//
	// Calculate a path segment's angle
	//-----------------------------------------------------------------------------------------
	private int getSegmentAngle( int strength )
	{	
		// Angle of the segment containing distance strength; Integer.MIN_VALUE comes back when
		// strength lies beyond pathLength.
		for ( int i = 1; i < path.length; i ++ )
		{
			if ( strength <= path[i][4] )
			{
				CGameScene.subtract(tmpDir, path[i], path[i - 1]);
				
				return CGameScene.angleOf(tmpDir);
			}
		}
		
		return Integer.MIN_VALUE;
	}
	
	
	//
	// Advance along the path
	//-----------------------------------------------------------------------------------------
	private boolean advancePath( int elapsed )
	{
		// Moves pathDirection * elapsed / 1000 along the path, handles each marker crossed, then
		// undoes the step if the new position meets an obstacle of the template's mask.
		if ( isPathStopped() )
		{
			return false;
		}
		
		// Example: offset 1000, speed 20000, elapsed 50 give end 1000 + 1000 = 2000, then clamped
		// to 0..pathLength.
		int end = Math.min(pathLength, Math.max(0, pathOffset + pathDirection * elapsed / 1000));
		int start = pathOffset;
		
		while ( true ) 
		{	
			// Each pass handles the next marker in (start, end]; moving start to that marker's
			// distance advances the search, and pathEnded or no further marker ends it.
			int[] mark = findSegment( start, end );
			if ( null == mark || pathEnded )
			{
				break;
			}
			
			//
			// handle path marker state
			//------------------------------------------------------------------------------------
			switch ( mark[3] )
			{
				// Because end was clamped, a loop marker on the final point turns end 2000 on a
				// 2000-long path into 0, after which no further marker is found.
				case 2:		// loop
					end %= pathLength;
					break;
					
				// The offset snaps to the stop marker, pathEnded blocks further moves, and command
				// 19 with 0 is scheduled for this actor to clear it again.
				case 4:		// stop: the move ends on the marker
					end = pathOffset = mark[ 4 ];
					pathEnded = true;
					CGameScene.instance.scheduleCommand(333, index, 19, 0, 0);
					break;
			}

			start = mark[ 4 ];
		} 
		
		CGameScene.copyVector(tmpPosB, position);
		
		// update position
		pointAtDistance(end, position);
		
		//
		// 地圖障礙
		//------------------------------------------------------------------------------------
		Object obstacle = null;
		
		if ( 0 != template.obstacleMask )
		{
			obstacle = CGameScene.instance.findObstacle(this, template.obstacleMask, 0);
		}
		
		// pathOffset advances only when the new spot is free; on a block the saved position
		// returns and the offset is kept, unless a stop marker already wrote it.
		if ( null == obstacle )
		{
			pathOffset = Math.max(0, Math.min(pathLength, end));
		}
		
		// 阻擋移動
		else
		{
			CGameScene.copyVector(position, tmpPosB);
		}
		
		// True when the offset sits at the end for the current direction; once pathEnded is set,
		// later calls return false at the top without moving.
		return isAtPathEnd();
	}	
	
	//
	// 產生直線移動路徑
	//-----------------------------------------------------------------------------------------
	private void setStraightPath( int dx, int dy )
	{
		path = new int[ 2 ][ 5 ];
		
		// set start point
		path[ 0 ][ 0 ] = position[ 0 ];
		path[ 0 ][ 1 ] = position[ 1 ];
		path[ 0 ][ 2 ] = 0;
		path[ 0 ][ 3 ] = 1;
	
		// set end point
		path[ 1 ][ 0 ] = position[ 0 ] + dx;
		path[ 1 ][ 1 ] = position[ 1 ] + dy;
		path[ 1 ][ 2 ] = 0;
		// The end carries the stop marker, so arrival sets pathEnded and schedules command 19.
		path[ 1 ][ 3 ] = 4;
		
		recomputePathLengths();
	}	
	
	//
	//-----------------------------------------------------------------------------------------
	private void reversePath()
	{
		if ( null == path )
		{
			return;
		}
		
		if ( 1 == path.length )
		{
			return;
		}
		
		// Swaps whole rows end for end; the middle row of an odd-length path stays in place.
		for ( int i = 0; i < path.length/2; i ++ )
		{
			int temp, j = path.length-1-i;
			
			// swap points
			for ( int k = 0; k < 5; k ++ )
			{
				temp = path[i][k];
				path[i][k] = path[j][k];					
				path[j][k] = temp;
			}
		}
		
		// After the swap row 0 holds the old total distance, so it is reset before distances are
		// rebuilt.
		path[0][4] = 0;	// reset
		
		recomputePathLengths();
	}	
	
	
	
	//
	// 讀取碰撞範圍
	//-----------------------------------------------------------------------------------------
	public final void readBounds( DataInputStream ds ) throws IOException 
	{
		// Four ints as offsets from the actor's position, in the order left, top, right, bottom.
		hitBox = new int[ 4 ];
		hitBox[ 0 ] = ds.readInt();		// left
		hitBox[ 1 ] = ds.readInt();		// top
		hitBox[ 2 ] = ds.readInt();		// right
		hitBox[ 3 ] = ds.readInt();		// bottom
	}
	
	//
	//-----------------------------------------------------------------------------------------
	private boolean collidesWith( final Actor otherActor)
	{
		//
		// 由 rect 檢測
		//
		if ( null != hitBox )
		{
			// With a hit box, the box moved to this actor's position is tested against the other
			// actor's shape; without one, both shapes are compared.
			tmpRectB[0] = position[0] + hitBox[0];
			tmpRectB[2] = position[0] + hitBox[2];
			tmpRectB[1] = position[1] + hitBox[1];
			tmpRectB[3] = position[1] + hitBox[3];

			return otherActor.collidesRect( tmpRectB );
		}
		
		return collidesWithActor(otherActor);
	}	
	
		
	//
	//-----------------------------------------------------------------------------------------
	public final void readZones( DataInputStream ds ) throws IOException
	{
		// Rows have four columns but only x and y are filled, from one pair of shorts per zone
		// converted to world coordinates.
		zones = new int[ ds.readByte() ][ 4 ];	// x, y

		for ( int i = 0; i <zones.length; i ++ )
		{
			short x = ds.readShort();
			short y = ds.readShort();
			
			zones[i][0] = CGameScene.toWorldX(x, y);
			zones[i][1] = CGameScene.toWorldY(x, y);
		}
	}
	
	//
	//-----------------------------------------------------------------------------------------
	private void applyAction( final int action )
	{
		// The action bit is set first so updateActions picks it up; action 2 starts moving along
		// the current path and action 8 starts a one-frame repeating animation timed by
		// spawnDelay.
		actions |= action;
		
		switch( action )
		{
			case 2:
				startMoving();
				break;
			
			case 8:
				setAnimation(1, template.spawnDelay );
				break;
		}
	}
	
		
	//
	//-----------------------------------------------------------------------------------------
	private void applyActionWithArg( final int action, final int targetIndex, final int targetType )
	{
		// For action 2 the two arguments become the target point of a new path; other actions
		// ignore them.
		actions |= action;
		
		switch( action )
		{
			case 2:
				setTargetPath( CGameScene.toWorldX(targetIndex, targetType), CGameScene.toWorldY(targetIndex, targetType) );
				break;
				
			default:
				applyAction(action);
				break;
		}
	}	
	
	//
	// 更新行為
	//-----------------------------------------------------------------------------------------
	private void updateActions( int elapsed )
	{	
		// Dead actors (flag 8) and those with flag 128 run no actions. Follow needs both bits 0x10
		// and 0x02 and runs before the move, so the path ends are refreshed first.
		if ( checkFlags(8) || checkFlags(128) )
		{
			return;
		}
		
		// 跟隨
		if ( 0x12 == (actions & 0x12) )
		{
			updateFollow();
		}
		// 更新路線
		if( 2 == (actions & 2) )
		{
			updateMovement(elapsed);
		}
		// 特效
		if( 8 == (actions & 8) )
		{
			stepAnimation(elapsed);
		}
	}
	
	//
	//-----------------------------------------------------------------------------------------
	private void startMoving()
	{
		setMoving( false );
	}
	
	//
	//
	//-----------------------------------------------------------------------------------------
	private void setMoving( boolean reversed )
	{
		// Sets speed, the ping-pong choice read by updateMovement, and base state 2.
		pathDirection = template.speed;
		this.reversed = reversed;
		
		setState( 2 );
	}
	
	
	//
	// basic A to B interpolation, no collision check
	//-----------------------------------------------------------------------------------------
	public final void setTargetPath( final int targetX, final int targetY )
	{
		buildPath( targetX, targetY, false );
	}
	
	//
	// basic A to B interpolation, no collision check
	//-----------------------------------------------------------------------------------------
	private void buildPath( final int targetX, final int targetY, final boolean back )
	{
		// A to B
		path = new int[ back ? 3 : 2 ][ 5 ];
		
		// set start point
		path[ 0 ][ 0 ] = position[0];
		path[ 0 ][ 1 ] = position[1];
		path[ 0 ][ 2 ] = 0;
		path[ 0 ][ 3 ] = 1;
	
		// set end point
		path[ 1 ][ 0 ] = targetX;
		path[ 1 ][ 1 ] = targetY;
		path[ 1 ][ 2 ] = 0;
		// With back set there are three rows: the target gets the stop marker and the third row
		// copies the start, so the actor halts at the target until command 19 clears pathEnded,
		// then walks back.
		path[ 1 ][ 3 ] = back ? 4 : 1;
		
		// return to the start point
		if ( back ) 
		{
			System.arraycopy(path[0], 0, path[2], 0, path[0].length);
		}
		
		recomputePathLengths();
		setHeading( getSegmentAngle(0) );
		
		startMoving();
	}
	
	
	//
	// basic A to B to C interpolation, no collision check
	//-----------------------------------------------------------------------------------------
	public final void setTwoStepPath( final int x1, final int y1, final int x2, final int y2 )
	{
		path = new int[ 3 ][ 5 ];
		
		// set start point
		path[ 0 ][ 0 ] = position[0];
		path[ 0 ][ 1 ] = position[1];
		path[ 0 ][ 2 ] = 0;
		path[ 0 ][ 3 ] = 1;
	
		// set middle point
		path[ 1 ][ 0 ] = x1;
		path[ 1 ][ 1 ] = y1;
		path[ 1 ][ 2 ] = 0;
		path[ 1 ][ 3 ] = 4;
		
		// set end point
		path[ 2 ][ 0 ] = x2;
		path[ 2 ][ 1 ] = y2;
		path[ 2 ][ 2 ] = 0;
		path[ 2 ][ 3 ] = 1;
		
		recomputePathLengths();
		setHeading( getSegmentAngle(0) );

		// 直接走
		startMoving();
		// One immediate step of 100 starts the walk within this call.
		updateMovement(100);
	}
	
	
	// do these while moving along a path
	//-----------------------------------------------------------------------------------------
	private void updateMovement( int elapsed )
	{
		//
		// 路線消失, 移動結束 
		//
		if ( null == path )
		{			
			// Without a path the actor returns to base state 1 and action 2 ends.
			setState( 1 );
			actions &= ~2;
			return;
		}
		
		if ( advancePath(elapsed) )
		{
			if ( reversed )
			{
				// Reversed paths turn round at the end so the actor walks back and forth; others
				// are dropped and the next call idles the actor.
				reversePath();	
			}	
			else
			{
				path = null;
			}
			
			return;	
		}

		// While moving, heading follows the current segment and the state is 2, or 1 when stopped
		// by zero speed or a stop marker.
		setHeading( getSegmentAngle(pathOffset) );
		
		setState( isPathStopped() ? 1 : 2 );
	}
	
	// 跟隨目標
	//-----------------------------------------------------------------------------------------
	public final void followLeader( final Actor lead, final int direction, final int power )
	{
		// Builds a two-point path whose coordinates updateFollow fills each tick; direction
		// becomes the speed, and power is kept in charge for the command sent when the follow
		// ends.
		path = new int[ 2 ][ 5 ];
		leader = lead;
		
		path[ 0 ][ 3 ] = 1;	
		path[ 1 ][ 3 ] = 1;
		path[ 0 ][ 2 ] = 0;
		path[ 1 ][ 2 ] = 0;
		
		startMoving();
		
		pathDirection = direction;
		
		charge = power;
	}
	
	//
	// 跟隨目標, 路徑消失時移到目標位置
	//-----------------------------------------------------------------------------------------
	private void updateFollow()
	{
		// When the path is gone the follow ends: state 1, bits 0x12 cleared, this actor takes the
		// leader's position array, and command 33 carries charge.
		if ( null == path )
		{
			setState( 1 );
			actions &= ~0x12;
			
			position = leader.position;
			
			CGameScene.instance.scheduleCommand(0, -1, 33, charge, 0 );

			return;	
		}
		
		// 現在位置
		path[ 0 ][ 0 ] = position[ 0 ];
		// Each tick the path is rebuilt from here to the leader's current spot and its offset
		// rewound, so advancePath always measures from the current position.
		path[ 0 ][ 1 ] = position[ 1 ];
		
		// set end point
		path[ 1 ][ 0 ] = leader.position[0];
		path[ 1 ][ 1 ] = leader.position[1];
		
		// 路徑重算
		recomputePathLengths();		
	}
	
	
	//
	// 設定重複動畫
	//-----------------------------------------------------------------------------------------
	private void setAnimation( int initialDisplay, int standardDisplay )
	{
		// frameTotal frames loop; all but the last last 250 each and the last lasts
		// standardDisplay.
		frameTotal = (byte)initialDisplay;
		finalFrameTime = standardDisplay;

		// 從最後一幀開始
		frameIndex = frameTotal - 1;
		
		// Starting on the last frame with its timer full makes the first stepAnimation tick ready
		// at once and wrap to frame 0.
		frameTick = finalFrameTime;
		
		// 尚未探測
		blockedMask = 0;
		zoneOwner = null;
	}
	
	//
	// 更新重複動畫
	//-----------------------------------------------------------------------------------------
	private void stepAnimation( final int elapsed )
	{	
		frameTick += elapsed;
		
		// 最後一幀使用設定的時間, 其他為 250
		final int threshold = (frameIndex+1) < frameTotal ? 250 : finalFrameTime;
		// With frameTotal 3 and finalFrameTime 1000, frames 0 and 1 each wait 250, frame 2 waits
		// 1000, and time past the threshold carries over through the modulo.
		final boolean ready = frameTick >= threshold;
		
		if ( ready )
		{
			frameTick %= threshold;
			
			frameIndex = ( frameIndex + 1 ) % frameTotal;
		}
		
		// Acts only on ticks that change frame, and only while action 2 is not set.
		if ( ready && 0 == (actions & 2) )
		{
			// The zone search repeats until an owner is found; after that owner and mask are
			// reused until setAnimation resets them.
			if ( null == zoneOwner )
			{
				updateBlockedZones();
			}
		
			spawnPoint = findTargetPoint();
			if ( null == spawnPoint )
			{
				return;
			}
		
			if ( !checkFlags(16) )
			{
				moveToPoint(spawnPoint);
			}
			
			// Attacks toward the point with attack 0, passing CGameScene.random(2 * spread) -
			// spread as the angle offset; flag 16 actors skip the turn above and keep their
			// heading.
			moveToward(spawnPoint, CGameScene.random(2*template.spread) - template.spread);
		}
	}	
	
	//
	// 找出可用的區域
	//-----------------------------------------------------------------------------------------
	private void updateBlockedZones()
	{	
		// Takes the first zone actor with flag 1024 as owner, then sets bit i of blockedMask for
		// each zone i where traceLine from this actor returns false.
		final CGameScene scene = CGameScene.instance;
		
		zoneOwner = null;
		
		for ( int i=0; i<scene.zoneActors.size(); i ++ ) 
		{
			Actor actor = (Actor)scene.zoneActors.elementAt( i );
		
			if ( actor.checkFlags(1024) )
			{
				zoneOwner = actor;
				break;
			}
		}
		
		if ( null == zoneOwner )
		{
			return;
		}
		
		for ( int i = 0; i < zoneOwner.zones.length; i ++ )
		{
			final int[] zone = zoneOwner.zones[ i ];
			
			if ( !scene.traceLine(position, zone, null, 1) )
			{
				blockedMask |= 1 << i;
			}			
		}
	}
	
	// 取得目標點
	//-----------------------------------------------------------------------------------------
	private int[] findTargetPoint()
	{
		// 直線發射
		if ( checkFlags(16) )
		{
			// Flag 16 aims at the point 65536 ahead along the heading, returned in the shared
			// tmpPos.
			CGameScene.polarToXY( heading, 65536 );
			
			tmpPos[ 0 ] = position[ 0 ] + CGameScene.polarX;
			tmpPos[ 1 ] = position[ 1 ] + CGameScene.polarY;				
			tmpPos[ 2 ] = 0;
					
			return tmpPos;			
		}
	
		final CGameScene scene = CGameScene.instance;
		final Actor source = scene.player;
		
		// Needs a player and a zone owner; only zones whose bit is set in blockedMask are
		// candidates, and the one nearest the player wins, ties keeping the earlier zone.
		if ( null == source || null == zoneOwner )
		{
			return null;
		}
		
		// 找出離 source 最近的可用區域
		int[] target = null;
		
		for ( int i = 0; i < zoneOwner.zones.length; i ++ )
		{
			final int[] zone = zoneOwner.zones[ i ];
			
			if ( 0 == (blockedMask & (1 << i)) )
			{
				continue;
			}
			
			if ( null == target )
			{
				target = zone;
			}
			else
			{
				if ( CGameScene.distance(source.position, zone) < CGameScene.distance(source.position, target) )
				{
					target = zone;
				}			
			}
		}
	
		return target;
	}
	
	//-----------------------------------------------------------------------------------------	
	public final boolean moveToward( final int[] target, final int radianOffset )
	{	
		// Attack 0 toward the target; returns false while the 0x20000 busy bit is set.
		return tryPlaceAt(0, target, radianOffset);
	}	
	
	
	
	//
	// 移到目標並產生攻擊
	//-----------------------------------------------------------------------------------------
	private boolean tryPlaceAt( final int type, final int[] target, final int radianOffset )
	{	
		// 忙碌中, 忽略
		if ( 0 != (flags & 0x20000) )
		{
			return false;
		}
	
		// data[1], data[2], data[5] and data[11] go to spawnEffect; data[3] and data[4] place the
		// spawn point, data[6] vibrates, data[7] sets busy time, data[9] is the override state and
		// data[10] scales radianOffset.
		final int[] data = template.attacks[ type ];
		
		// Turning to the target first makes the spawn offset below follow the new heading.
		moveToPoint(target);
		
		// change to attack state
		setOverrideState(data[ 9 ]);

		{
			// 依面向計算相對位置
			tmpOffset[2] = data[ 4 ];
			// The spawn point lies data[3] away at heading + 102944 with height data[4], added to
			// position in tmpScreen.
			CGameScene.setPolar( tmpOffset, heading + 102944, data[ 3 ] );
			
			CGameScene.add( tmpScreen, tmpOffset, position );
		}
				
		// The effect's angle adds radianOffset * data[10] / 65536 to the heading: offset 1000 with
		// data[10] 32768 adds 500. Its distance argument runs from the spawn point to the target.
		CGameScene.instance.spawnEffect( 
			data[ 1 ], 
			tmpScreen, 
			CGameScene.normalizeAngle( heading + radianOffset * data[ 10 ] / 65536 ),
			CGameScene.distance( tmpScreen, target ),
			data[ 5 ],
			index, 
			data[ 2 ],
			data[ 11 ],
			0
		);
		
		// 忙碌時間
		if ( data[ 7 ] > 0 )
		{
			// The busy bit blocks further attacks until the scheduled type 6 command with mask
			// 131072 (0x20000) removes it.
			flags |= 0x20000;
			
			CGameScene.instance.scheduleCommand( data[ 7 ], index, 6, 131072, 0 );
		}
		
		// 震動
		if ( data[ 6 ] >= 0 )
		{
			// A negative data[6] means no vibration.
			CGameScene.vibrate( data[ 6 ] );
		}
		
		return true;
	}	
	
	
	//
	// --------------------------- 特殊實作 ---------------------------
	//

	// action hook
	//-----------------------------------------------------------------------------------------	
	private boolean handleSpecial( final int type, final int param1, final int param2 )
	{		
		// Type 3 makes this actor attack actor param1, and param2 1 also puts that actor into
		// override 4; returns false for other types or when the actor is not found.
		if ( 3 == type )
		{
			Actor dealer = CGameScene.instance.findActor(param1);
			if ( null != dealer )
			{
				if ( 1 == param2 )
				{
					dealer.setOverrideState( 4 );
				}
				
				moveToward(dealer.position, 0);
				return true;
			}
		}
		
		return false;
	}
	
	//
	//-----------------------------------------------------------------------------------------
	private int[] getDefaultFrame()
	{
		return template.attacks[ 0 ];
	}
	
	
	//
	// --------------------------- 建構 ---------------------------
	//
	
	// initializes
	//-----------------------------------------------------------------------------------------	
	public Actor()
	{
	}
		
	// initializes
	//-----------------------------------------------------------------------------------------	
	public Actor( final ActorTemplate template, int num )
	{
		init( template, num );
	}

	// initializes
	//-----------------------------------------------------------------------------------------	
	private void init( final ActorTemplate template, int num )
	{
		// Health, flags, layer and attributes start from the template, so setFlag can later turn
		// on only attributes the template has.
		this.template = template;
		this.index = num;
	
		health = this.template.getHealthPoints();
		
		flags = this.template.flags;
		
		layer = this.template.layer;
		
		attributes = this.template.attributes;
		
		// 初始化動畫設定
		if ( hasFlag(0) )
		{
			resetIdMap();
		}
			
		// 立刻開始移動
		if ( hasFlag(6) && this.template.autoMove )
		{
			// Attribute 6 with autoMove starts moving at once; if path is still null when
			// updateMovement first runs, the actor drops to state 1 and bit 2 is cleared.
			applyAction(2);
		}
		
		// 立刻播動畫
		if ( hasFlag(14) )
		{
			applyAction( 8 );
		}
	}
	
	// 按下鍵
	//---------------------------------------------------------
	private static boolean isInputPressed( final int key )
	{
		return CGameScene.instance.isKeyPressed( key );
	}

	// 是否帶有特殊項目
	//---------------------------------------------------------
	private boolean hasFlag( final int attribute )
	{
		// attribute is a bit index into attributes: hasFlag(11) tests 1 << 11.
		if ( 0 != (attributes & (1<<attribute) ) )
		{
			return true;
		}
		
		return false;
	}
	
	// 設定特殊項目
	//---------------------------------------------------------
	private void setFlag( final int attribute, boolean on )
	{
		if ( on )
		{
			// Turning on restores only a bit the template has, so setFlag(11, true) does nothing
			// for a template without bit 11; turning attribute 2 on also fires triggers of kind 8
			// and resyncs prevPosition.
			attributes |= template.attributes & (1 << attribute);
			
			if ( 2 == attribute )
			{
				CGameScene.instance.fireTriggers( (byte) 8 );
				CGameScene.copyVector(prevPosition, position);
			}
		}
		else
		{
			attributes &= ~(1 << attribute);
		}
	}
	
	// 檢查旗標 (instance / default)
	//---------------------------------------------------------	
	public final boolean checkFlags( int mask )
	{
		// Unlike hasFlag, mask is a bit mask over flags; -1 always passes, and a bit also counts
		// when the template reports it.
		if ( -1 == mask )
		{
			return true;
		}		
		
		if ( 0 == (flags & mask) && !template.hasFlag(mask) )
		{
			return false;
		}
		
		return true;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// 修改能量 / 切換狀態
	//
	////////////////////////////////////////////////////////////////////////////////////////////////

	//
	//---------------------------------------------------------
	public final boolean addHealth( int delta, boolean showHit )
	{
		// Healing is capped at the template's health points; damage applies only to living actors
		// without flag 1 or 512, and not to the player while the scene is busy. Returns whether
		// health changed: 30 of 40 healed by 20 ends at 40 and returns true.
		int lastHealth = health;
		
		if ( delta >= 0 )
		{
			health = (short)Math.min( health + delta, template.getHealthPoints() );
		}
		else if ( health > 0 )		
		{	
			if ( !checkFlags(1)
					&& !checkFlags(512)
					&& !(template.isPlayer() && CGameScene.instance.isBusy())
			)
			{				
				health += delta;
				
				int frame = 0;
				
				// 受傷動作
				if ( showHit && 5 != getActiveState() && health > 0 )
				{
					// The hit override plays only if the actor survives and is not already in
					// state 5.
					setOverrideState(5);
				}
				
				// 玩家生命
				if ( template.isPlayer() )
				{
					CGameScene.instance.stats[2] += -delta;
				}
				
				// 死亡
				if ( health <= 0 )	
				{
					// 取得動畫長度
					frame = findFrameValue(3);
					
					layer = 0;
					
					// Type 1 actors on levels whose column 5 is 2 are removed at once with no
					// death effect.
					if ( 1 == template.type && 2 == CGameScene.instance.levels[ CGameScene.instance.levelIndex ][5] )
					{
						flags |= 8;
					
						CGameScene.instance.removeActor( this );						
					}
					
					else
					{
						// With animation 3 lasting 400, flag 4096 gives dieWithEffect(400, -1) and
						// its absence gives (800, 400).
						dieWithEffect( checkFlags(4096) ? frame : 2 * frame, checkFlags(4096) ? -1 : frame);
					}
				}
			}			
		}
		
		return lastHealth != health ? true : false;
	}
	
	//
	//-----------------------------------------------------------------------------------------
	public final void onRemoved()
	{
		switch ( template.type )
		{
			case 8:
				CGameScene.instance.onActorRemoved(this);
				break;
			
			case 1:
				CGameScene.vibrate( 7 );
				break;
		}
	}
	
	//
	//-----------------------------------------------------------------------------------------
	private void dieDefault()
	{
		int frame = findFrameValue(3);
		
		dieWithEffect(frame, -1);
	}
	
	//
	// Die
	//-----------------------------------------------------------------------------------------
	private void dieWithEffect( final int deathBomb, final int attackBomb )
	{
		if ( 8 == template.type )
		{
			CGameScene.vibrate( 3 );
		}
		
		// Flags 8 and 2 mark the actor dead, which makes state commands, actions and targeting
		// skip it; actions stop and base state 3 is set before removal.
		health = 0;
		flags |= 8;
		flags |= 2;
		actions = 0;
		
		setState(3);
		
		if ( attackBomb >= 0 )
		{
			CGameScene.instance.scheduleCommand( attackBomb, index, 2, 100, 0 );
		}
		
		CGameScene.instance.scheduleCommand( deathBomb, -1, 0, index, 0 );

		// removed
		CGameScene.instance.removeActor( this );
	}	
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// 更新動畫
	//
	////////////////////////////////////////////////////////////////////////////////////////////////	
 
	//-----------------------------------------------------------------------------------------
	public final void update( int elapsed )
	{
		// prevPosition takes the position at the start of the tick, so afterwards it holds where
		// the actor was before this tick's moves.
		CGameScene.copyVector(prevPosition, position);
	
		// 冷卻計時
		cooldown = Math.max( 0, cooldown - elapsed );
		
		// 覆蓋動作計時
		if ( overrideTimer > 0 )
		{
			// When the override timer reaches 0 the override ends and the base state shows again.
			overrideTimer = Math.max( 0, overrideTimer - elapsed );
			
			if ( 0 == overrideTimer )
			{
				setOverrideState(0);
			}
		}
		
		//
		// 閃爍
		//
		if ( 0 != blinkPeriod )
		{
			blinkTimer += elapsed;
		}
		
		// Attribute 3 enables searching and interactions, attributes 6, 7 and 14 enable actions,
		// and attribute 0 enables animation.
		if ( hasFlag(3) )
		{
			updateTargeting( elapsed );
		}
		
		if ( hasFlag(6)
			|| hasFlag(7)
			|| hasFlag(14)
			)
		{
			updateActions( elapsed );
		}
		
		if ( hasFlag(0) )
		{
			advanceFrame( elapsed );
		}
		
		// Recorded last so the next tick's advanceFrame sees any state or heading change made in
		// between.
		lastState = getActiveState();
		lastHeading = heading;
	}
	
	
	//-----------------------------------------------------------------------------------------
	public final void draw( final Graphics g, final byte layer )
	{
		// 隱藏時, 繪圖忽略
		if ( checkFlags(32) )
		{
			return;
		}
		
		// 閃爍
		if ( 0 != blinkPeriod )
		{
			// With blinkPeriod 100, blinkTimer 0..99 hides the actor, 100..199 shows it, 200..299
			// hides it.
			if ( 0 == (blinkTimer / blinkPeriod) % 2 )
			{
				return;
			}
		}
		
		
		if ( hasFlag(0) )
		{
			drawLayer( g, layer );
		}
	
		if ( hasFlag(3) )
		{
			drawOverlay( g, layer );
		}				
	}
	
	
	
	//
	// 取得目前狀態
	//---------------------------------------------------------
	private int getActiveState()
	{
		if ( 0 != overrideState )
		{
			return overrideState;
		}
		
		return baseState;
	}
	
	
	//
	// 變化狀態
	//---------------------------------------------------------
	private void changeState( int state, boolean ring )
	{
		if ( ring )
		{
			setOverrideState(0);
		}
		
		setState(state);
	}
	
	//
	// 設定基礎狀態
	//---------------------------------------------------------
	public final void setState( final int state )
	{	
		// Ignored while locked or when unchanged; the old state's bits from
		// ActorTemplate.stateFlags are removed from flags and the new state's added.
		if ( locked || state == baseState )
		{
			return;
		}
		
		// remove old state
		if ( 0 != baseState )
		{
			flags &= ~ActorTemplate.stateFlags[baseState];
		}
		
		baseState = state;
		
		// add new state
		if ( 0 != baseState )
		{
			flags |=  ActorTemplate.stateFlags[baseState];
		}
	}
	
	//
	//-----------------------------------------------------------------------------------------
	private void setOverrideState( final int state )
	{
		// A nonzero override lasts its animation's length, at least 1, and the timer restarts even
		// when the same override is set again; state 0 ends the override without touching the
		// timer.
		if ( locked )
		{
			return;
		}
		
		// 持續到動畫結束
		if ( 0 != state )
		{
			overrideTimer = Math.max( 1, findFrameValue( state ) );
		}
		
		if ( state == overrideState )
		{
			return;
		}
		
		// remove old state
		if ( 0 != overrideState )
		{
			flags &= ~ActorTemplate.stateFlags[overrideState];
		}
			
		overrideState = state;		
			
		// add new state
		if ( 0 != overrideState )
		{
			flags |=  ActorTemplate.stateFlags[overrideState];	
		}
	}
	
	//
	//-----------------------------------------------------------------------------------------
	private boolean collidesRect( final int[] rect )		
	{
		// Actors without attribute 1 never collide; circles use radius, and boxes (shapes 1 and 2)
		// use radius as half-width and halfHeight as half-height.
		if ( !hasFlag(1) )
		{
			return false;
		}
		
		//
		// 根據不同形狀做處理
		//
		switch ( template.shape )
		{
			// circle
			//-----------------------------------
			case 0: 
				
				tmpPos[ 0 ] = position[ 0 ];
				tmpPos[ 1 ] = position[ 1 ];			
				tmpPos[ 2 ] = template.radius;
				
				return CGameScene.rectHitsCircle( rect, tmpPos );
			
			// box collision
			//-----------------------------------
			case 1:
			case 2:
				tmpRectA[0] = position[ 0 ] - template.radius;
				tmpRectA[2] = position[ 0 ] + template.radius;
				tmpRectA[1] = position[ 1 ] - template.halfHeight;
				tmpRectA[3] = position[ 1 ] + template.halfHeight;
				
				return CGameScene.rectsHit(tmpRectA, rect);
				
		}
		
		return false;
	}	
	
	//
	// 點
	//-----------------------------------------------------------------------------------------
	public final boolean collidesPoint( final int x, final int y, final int radius )
	{
		if ( !hasFlag(1) )
		{
			return false;
		}
		
		tmpVec[ 0 ] = x;
		tmpVec[ 1 ] = y;
		tmpVec[ 2 ] = radius;
		
		switch ( template.shape )
		{
			// by circle
			//-----------------------------------			
			case 0:
				tmpPos[ 0 ] = position[ 0 ];
				tmpPos[ 1 ] = position[ 1 ];			
				tmpPos[ 2 ] = template.radius;
				
				return CGameScene.circlesHit( tmpPos, tmpVec );
			
			// by rect
			//-----------------------------------		
			case 1:
			case 2:			
				tmpRectA[0] = position[ 0 ] - template.radius;
				tmpRectA[2] = position[ 0 ] + template.radius;
				tmpRectA[1] = position[ 1 ] - template.halfHeight;
				tmpRectA[3] = position[ 1 ] + template.halfHeight;
				
				return CGameScene.rectHitsCircle( tmpRectA , tmpVec);
		}
		
		return false;
	}

	//
	// 碰撞偵測
	//-----------------------------------------------------------------------------------------
	public final boolean collidesWithActor( final Actor actor )
	{
		if ( null == actor )
		{
			return false;
		}
		
		//
		// 兩個都有碰撞
		//
		if ( hasFlag(1) && actor.hasFlag(1) )
		{
			// rectCount gets 2 when this actor is a box and 1 when the other is, so 0 means two
			// circles and 3 two boxes.
			int rectCount = 0;
			
			// 初始化
			for ( int i = 0; i < 2; i ++ )
			{
				Actor target = 0 == i ? this : actor;
				int[] point = 0 == i ? tmpPos : tmpVec;
				int[] rect = 0 == i ? tmpRectA : tmpRectB;
				
				switch ( target.template.shape )
				{
					// by circle
					//-----------------------------------			
					case 0:
						point[ 0 ] = target.position[ 0 ];
						point[ 1 ] = target.position[ 1 ];			
						point[ 2 ] = target.template.radius;
						break;
					
					// by rect
					//-----------------------------------		
					case 1:
					case 2:			
						rect[0] = target.position[ 0 ] - target.template.radius;		// left
						rect[2] = target.position[ 0 ] + target.template.radius;		// right
						rect[1] = target.position[ 1 ] - target.template.halfHeight;		// top
						rect[3] = target.position[ 1 ] + target.template.halfHeight;   // bottom
					
						rectCount += 0 == i ? 0x02 : 0x01;
						break;
				}									
			}
			
			switch( rectCount )
			{
				// 兩個都是圓
				//--------------------------------------------------------
				case 0:
					return CGameScene.circlesHit( tmpPos, tmpVec);
				
				// 對方是矩形
				//--------------------------------------------------------
				case 1:
					return CGameScene.rectHitsCircle( tmpRectB, tmpPos );	
					
				// 自己是矩形
				//--------------------------------------------------------
				case 2:
					return CGameScene.rectHitsCircle( tmpRectA, tmpVec );							
					
				// 兩個都是矩形
				//--------------------------------------------------------
				case 3:
					return CGameScene.rectsHit( tmpRectA, tmpRectB );
			}
		}
		
		return false;
	}	
	
	// collision test for a line
	//-----------------------------------------------------------------------------------------
	public final boolean intersectsLine(
			final int[] fromPos, 
			final int[] toPos,
			final int[] laserBeginA,
			final int[] laserBeginB
	)
	{
		// Tests the segment fromPos..toPos against this actor's circle; laserBeginA receives the
		// entry point and laserBeginB its offset from the centre divided by the radius.
		if ( !hasFlag(1) )
		{
			return false;
		}
		
		// 只有圓的測試
		if ( 0 == template.radius )
		{
			return false;
		}		
				
		CGameScene.subtract(tmpOffset, toPos, fromPos);
		
		CGameScene.subtract(tmpScreen, position, fromPos);
		
		CGameScene.subtract(tmpCenter, position, toPos);
		
		int dot0 = CGameScene.dot( tmpScreen, tmpScreen );
		int dot1 = CGameScene.dot( tmpCenter, tmpCenter );
		int dot = CGameScene.dot(tmpOffset, tmpOffset);
		int radius2 = CGameScene.mul( template.radius, template.radius );

		// Early rejection when the squared distances from both ends to the centre, less twice the
		// squared radius, exceed the squared segment length.
		if ( dot0 + dot1 - 2*radius2 > dot )
		{
			return false;
		}
		
		// 無需座標輸出
		if ( null == laserBeginB && null == laserBeginA )
		{
			return true;
		}
		
		dot0 = radius2 - dot0;
		dot1 = dot;
		
		if ( dot1 == 0 )
		{
			return false;
		}
		
		int start = dot0;
		int lastDelta = dot1;
		
		// 起點已在角色範圍內
		if ( start > 0 )
		{
			// When the squared radius exceeds the squared distance from the start, the start lies
			// inside the circle and becomes the entry point.
			CGameScene.copyVector( laserBeginA, fromPos );
			return true;
		}
		
		dot0 = CGameScene.dot( tmpScreen, tmpOffset );
		
		// 角色在起點後方
		if ( dot0 < 0 )
		{
			// A negative projection of the centre on the segment means the circle lies behind the
			// start.
			return false;
		}
			
		// Combines the projection with the squared lengths into the value whose square root is
		// taken; a value of 0 or less gives no crossing.
		dot1 = CGameScene.div( dot0, lastDelta );
		dot1 = CGameScene.mul( dot0, dot1 );
		dot1 = start + dot1;
		
		if ( dot1 <= 0 )
		{		
			return false;
		}
		
		// The entry value must lie in 0..lastDelta, the squared segment length, which is also the
		// range interpolate uses below.
		dot1 = dot0 - CGameScene.sqrt( dot1 );
		if ( dot1 < 0 )
		{
			return false;
		}
		
		if ( dot1 > lastDelta )
		{
			return false;
		}
				
		if ( null != laserBeginA )
		{
			// 儲存交點
			CGameScene.interpolate( laserBeginA, fromPos, toPos, 0, lastDelta, dot1);
			
			// 交點相對於中心點的方向
			if ( null != laserBeginB )
			{
				CGameScene.subtract( laserBeginB, laserBeginA, position );
				CGameScene.divideVector( laserBeginB, laserBeginB, template.radius);
			}
		}
		
		return true;				
	}	
	
}
