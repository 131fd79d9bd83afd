import java.io.DataInputStream;
import java.io.IOException;

//-----------------------------------------------------------------------------------------
// The shared description of one kind of actor, read from /bin.all.
//
// One template, in order: int type, int options, int flags, int attributes, byte layer,
// short health, int radius, int halfHeight, int shape, int speed, int spread,
// int spawnDelay, int facing, int effectId, int useState, boolean fixed, boolean autoMove,
// int obstacleMask, animations (short n, n x (short m, m x short)) and
// attacks (short n, n x (short m, m x int)).
// The tables after all templates: playModes (short n, n x short) and
// stateFlags (short n, n x int).
public final class ActorTemplate
{
	// 動畫播放方式, 依狀態 (0=loop, 1=wrap, 2=once)
	public static short[]	playModes;
	
	// 狀態旗標, 依狀態
	public static int[]		stateFlags;
	
	// 樣板編號 (0-21)
	public int		type		= -1;
	
	// 選項 (1=extra block, 2=sub-records, 4=player, 8=fire on removal, 16=focus target, 64=random start frame)
	public int		options;
	
	// 預設旗標
	public int		flags;
	
	// 特殊項目
	public int		attributes;
	
	// 繪圖層
	public byte		layer;
	
	// 最大血量
	private short	health;
	
	// 碰撞半徑與半高 (16.16)
	public int		radius;
	public int		halfHeight;
	
	// 碰撞形狀 (0=circle, 1/2=rectangle)
	public int		shape;
	
	// 移動速度
	public int		speed;
	
	// 攻擊散佈角度
	public int		spread;
	
	// 重複動畫的最後一幀時間
	public int		spawnDelay;
	
	// 互動方向 (0=left, 1=right, 2=up, 3=down)
	public int		facing;
	
	// 輸入序列編號
	public int		effectId;
	
	// 互動時的動作
	public int		useState;
	
	// 固定不動
	public boolean	fixed;
	
	// 立刻開始移動
	public boolean	autoMove;
	
	// 地圖障礙遮罩
	public int		obstacleMask;
	
	// 動畫 { state, animId, length }
	public short[][]	animations;
	
	// 攻擊資料
	public int[][]		attacks;
	
	//
	//-----------------------------------------------------------------------------------------
	public final void read( DataInputStream ds ) throws IOException
	{
		// Fields are read in the order the file stores them, so moving or dropping one read shifts
		// every later field.
		type		= ds.readInt();
		options		= ds.readInt();
		flags		= ds.readInt();
		attributes	= ds.readInt();
		// The layer takes one byte and health two, where most other fields take four.
		layer		= ds.readByte();
		health		= ds.readShort();
		radius		= ds.readInt();
		halfHeight	= ds.readInt();
		shape		= ds.readInt();
		speed		= ds.readInt();
		spread		= ds.readInt();
		spawnDelay	= ds.readInt();
		facing		= ds.readInt();
		effectId	= ds.readInt();
		useState	= ds.readInt();
		// readBoolean takes one byte for each flag.
		fixed		= ds.readBoolean();
		autoMove	= ds.readBoolean();
		obstacleMask	= ds.readInt();
		// Both tables come last, each as an outer count followed by counted rows, so they can
		// differ in size between templates.
		animations	= CGameScene.readShortArray2D(ds);
		attacks		= CGameScene.readIntArray2D(ds);
	}
	
	//
	//-----------------------------------------------------------------------------------------
	public static void readTables( DataInputStream ds ) throws IOException
	{
		// These tables follow the last template in the file, so this must run after every
		// template's read(); all templates share them.
		playModes	= CGameScene.readShortArray(ds);
		stateFlags	= CGameScene.readIntArray(ds);
	}
	
	//
	//-----------------------------------------------------------------------------------------
	public final short getHealthPoints()
	{
		return health;
	}
	
	//
	//-----------------------------------------------------------------------------------------
	public final boolean hasOption( int option )
	{
		// This is true when any bit of the mask is set, so hasOption(4 | 16) is true with only 16
		// set.
		return 0 != (options & option);
	}
	
	//
	//-----------------------------------------------------------------------------------------
	public final boolean hasFlag( int mask )
	{
		return 0 != (flags & mask);
	}
	
	//
	//-----------------------------------------------------------------------------------------
	public final boolean isPlayer()
	{
		// Bit value 4 is the player option.
		return hasOption(4);
	}
	
	// 可成為目標
	//-----------------------------------------------------------------------------------------
	public final boolean canFocus()
	{
		return hasOption(16);
	}
}
