import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CGameScene extends Canvas implements Runnable
{
	public boolean a;
	public boolean b;
	public static int a_2 = c.a;
	public static int b_2 = c.b;
	public int c_3 = 0;
	public static long a_6;
	public String[] a_7 = new String[2];
	public int[] a_8 = new int[2];
	public boolean d_3;
	public boolean e_3;
	public static int[] b_4 = new int[5];
	public static int[] c_4 = new int[5];
	public static boolean h_2 = false;
	public static Image a_9 = null;
	private boolean D = false;
	public static Random a_10 = new Random();
	private static final int[] w;
	private static final int ay;
	public static final int[] d_4;
	public static int f_3;
	public static int g_3;
	public static int h_3;
	public static int[] e_4;
	public int i_2;
	public int j;
	public int s;
	public int t;
	public int u;
	public int v;
	public static int x;
	public int y = 16;
	public short[] a_11 = null;
	public short[] b_5 = null;
	public boolean i_3 = false;
	public static Font a_12;
	public static String[] b_7;
	public static Image[] a_14;
	public static short[] c_5;
	public static short[] d_5;
	public static int z;
	public long c_6 = 0L;
	public int A;
	public Vector a_18 = new Vector();
	public short[] f_5;
	public byte[] b_10;
	public short a_20;
	public short b_11;
	public short c_7;
	public short d_6;
	public short e_6;
	public short f_6;
	public byte[] c_8;
	public short g_5;
	public short h_5;
	public int B;
	public int C;
	public byte[] d_7;
	public Vector c_9;
	public static byte a_21;
	public boolean m_3;
	public Image[] b_12;
	public int D_2;
	public static String[] c_10;
	public static final int[][] a_22;
	public static final int[][] b_13;
	public int E;
	public int F;
	public int G;
	public int[][] c_11;
	private byte[] e_7;
	private byte[] f_7;
	private String[] h_6;
	private Vector i_5;
	private Vector j_4;
	private byte i_6 = -1;
	private byte j_5;
	private int az;
	private Vector k_4;
	private byte k_5;
	private byte l_4;
	public int H = 0;
	private int aA;
	private int aB;
	private int aD;
	public int[] n_4;
	public short[][] a_23;
	public byte[][] a_24;
	public String[] f_8;
	public byte e_10;
	public String[] g_7 = null;
	public Stack a_25 = new Stack();
	public int P;
	public static int Q;
	public int R;
	public int S;
	public int aa;
	public int ab;
	public int ac;
	public static final int ai;
	public static final int aj;
	public int ap;
	public boolean x_3;
	public int as;

	public final void u()
	{
		f_5 = null;
		b_10 = null;
	}

	public final a c_5( int index )
	{
		return d_5( index );
	}

	// Builds the entity stored at the given offset of the level entity data
	private a d_5( int index )
	{
		a entity = null;
		try
		{
			DataInputStream stream = new DataInputStream( new ByteArrayInputStream( b_10 ) );
			// f_5 holds byte offsets into b_10, one per entity record. Each record is: type, x, y,
			// a scaled byte, state, flags, then optional blocks chosen by the bits in info.b.
			stream.skip( f_5[index] );
			int type = stream.readUnsignedByte();
			o info = a_20( type );
			if ( null != info )
			{
				short posX = stream.readShort();
				short posY = stream.readShort();
				int scaledX = h_6( posX, posY );
				int scaledY = i_6( posX, posY );
				// The stored byte is multiplied by 51472. For example, a stored 2 becomes 102944.
				int extra = stream.readUnsignedByte() * 51472;
				byte state = stream.readByte();
				int flags = stream.readInt();
				entity = a( type, true, index, scaledX, scaledY, 0 );
				if ( entity != null )
				{
					entity.a( extra );
					entity.a_4 = state;
					entity.b_19 |= flags;
					if ( (info.b & 1) != 0 && stream.readByte() != 0 )
					{
						// this block is read but not used
						stream.readInt();
						stream.readByte();
					}
					if ( (info.b & 2) != 0 )
					{
						byte count = stream.readByte();
						for ( int i = 0; i < count; ++i )
						{
							switch ( stream.readByte() )
							{
							case 0:
								entity.a( stream );
								break;
							case 1:
								entity.b( stream );
								break;
							case 2:
								entity.c( stream );
								break;
							// An unknown sub-record tag reads nothing further, so any data that
							// belongs to it would be misread as the next tag.
							default:
								break;
							}
						}
					}
				}
			}
			stream.close();
		}
		catch ( Exception e )
		{
		}
		return entity;
	}

	public final void e_3( int kind )
	{
		// Iterates backwards because a( entity ) may remove the element from a_18.
		for ( int i = a_18.size() - 1; i >= 0; --i )
		{
			a entity = (a)a_18.elementAt( i );
			if ( entity.a_2 == kind )
			{
				a( entity );
			}
		}
	}

	public final void v()
	{
		m_3 = true;
	}

	// Loads a tile layer with its collision masks
	public final void f_3( int index )
	{
		try
		{
			DataInputStream stream = new DataInputStream( getClass().getResourceAsStream( g_7[index] ) );
			stream.readShort();
			a_20 = stream.readShort();
			b_11 = stream.readShort();
			c_7 = stream.readShort();
			d_6 = stream.readShort();
			e_6 = stream.readShort();
			f_6 = stream.readShort();
			// The stored origin is shifted by half a cell, so a_20/b_11 become the top-left corner
			// used when drawing. For example, origin 100 with cell width 16 becomes 92.
			a_20 -= c_7 >> 1;
			b_11 -= d_6 >> 1;
			stream.skip( stream.readUnsignedByte() );
			// The tile map holds one byte per cell in row-major order, width e_6 by height f_6. A
			// cell value of -1 means empty and is skipped when drawing.
			c_8 = new byte[e_6 * f_6];
			stream.readFully( c_8 );
			g_5 = stream.readShort();
			h_5 = stream.readShort();
			B = stream.readInt();
			C = stream.readInt();
			byte maskCount = stream.readByte();
			if ( maskCount > 0 && g_5 > 0 && h_5 > 0 )
			{
				d_7 = new byte[2 * maskCount];
				c_9 = new Vector( maskCount );
				for ( int i = 0; i < maskCount; ++i )
				{
					int slot = i * 2;
					byte maskType = stream.readByte();
					d_7[slot + 0] = maskType;
					d_7[slot + 1] = 0;
					// Only type 1 masks carry bit data. Mask types other than 1 still take a slot
					// in d_7 but add no entry to c_9, so c_9 indexes line up with d_7 only when
					// every mask is type 1.
					if ( maskType == 1 && g_5 > 0 && h_5 > 0 )
					{
						// A collision mask holds one bit per cell of a g_5 by h_5 grid, packed
						// eight to a byte. For example, a 32x16 grid takes 64 bytes.
						byte[] bits = new byte[g_5 * h_5 >> 3];
						stream.readFully( bits );
						c_9.addElement( bits );
					}
				}
			}
			stream.close();
			return;
		}
		catch ( Exception e )
		{
			return;
		}
	}

	public final void w()
	{
		c_9 = null;
		d_7 = null;
		m_3 = false;
	}

	// Pre-renders the tiles first..last into 16x16 images
	public final void a_22( int group, int first, int last )
	{
		b_5( group );
		a( false, 0, 0 );
		// Tile images are indexed by tile id minus D_2, so drawing requires every map value other
		// than -1 to lie in first..last.
		b_12 = new Image[last - first + 1];
		D_2 = first;
		for ( int tile = first; tile <= last; ++tile )
		{
			int slot = tile - D_2;
			b_12[slot] = Image.createImage( 16, 16 );
			Graphics graphics = b_12[slot].getGraphics();
			short frame = c_5[tile];
			short image = d_5[frame];
			short offsetX = d_5[frame + 1];
			short offsetY = d_5[frame + 2];
			// The high byte of the frame's image field selects the source image. The offsets shift
			// that image so the frame's region lands at 0,0 of the 16x16 tile.
			graphics.drawImage( a_14[image >> 8], -offsetX, -offsetY, 20 );
		}
		c_4( group );
	}

	public final void a( Graphics graphics )
	{
		if ( !m_3 )
		{
			return;
		}
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		// Column range is the clip offset by the layer origin, divided by 16 with >> 4; the shift
		// binds looser than the subtraction, so the difference is shifted. Negative offsets clamp
		// to column 0.
		int startCol = Math.max( 0, clipX - a_20 >> 4 );
		int startRow = Math.max( 0, clipY - b_11 >> 4 );
		// Adds one extra column so a tile partly cut by the clip's right edge is still drawn;
		// clamped to the layer width e_6. The >> 4 step assumes 16-pixel cells, which matches the
		// 16x16 images built in a_22.
		int endCol = Math.min( e_6, startCol + (clipWidth + (c_7 - 1) >> 4) + 1 );
		int endRow = Math.min( f_6, startRow + (clipHeight + (d_6 - 1) >> 4) + 1 );
		for ( int row = startRow; row < endRow; ++row )
		{
			int cell = row * e_6 + startCol;
			int drawX = a_20 + c_7 * startCol;
			int drawY = b_11 + d_6 * row;
			for ( int col = startCol; col < endCol; ++col )
			{
				byte tile = c_8[cell];
				if ( tile != -1 )
				{
					graphics.drawImage( b_12[tile - D_2], drawX, drawY, 20 );
				}
				++cell;
				drawX += c_7;
			}
		}
	}

	public final boolean a_23( int col, int row )
	{
		try
		{
			for ( int i = 0; i < c_9.size(); ++i )
			{
				if ( a_24() == 0 && d_7[2 * i + 0] == 1 )
				{
					byte[] bits = (byte[])c_9.elementAt( i );
					int bit = col + row * g_5;
					// Picks bit number (bit & 7) from the top of its byte: shifting left brings
					// that bit to bit 7, and the mask and >> 7 isolate it. The result is left in
					// a_21, so callers can test it against their mask.
					a_21 = (byte)((bits[bit >> 3] << (bit & 7) & 0xff) >> 7);
					if ( 0 != a_21 )
					{
						return true;
					}
				}
			}
			return false;
		}
		catch ( Exception e )
		{
			// An out-of-range cell, or c_9 still null because no masks were loaded, counts as not
			// blocked.
			return false;
		}
	}

	// Steps along the segment and reports the first blocked cell
	public final boolean a( int[] from, int[] to, int[] hit, int mask )
	{
		int distance = e( from[0] - to[0], from[1] - to[1] );
		int step = Math.min( B, C );
		// The step count rounds up so the last sample reaches the end point. For example, distance
		// 40 with step 16 gives 3 samples. B or C being 0 would divide by zero here.
		int steps = (distance + step - 1) / step;
		for ( int i = 1; i <= steps; ++i )
		{
			a( e_4, from, to, 0, steps, i );
			// Negative cell coordinates clamp to 0. A mask of -1 accepts any blocking bit;
			// otherwise the hit bit in a_21 must match the mask.
			if ( a_23( Math.max( a( e_4[0], B ), 0 ), Math.max( a( e_4[1], C ), 0 ) ) && (-1 == mask || 0 != (mask & a_21)) )
			{
				if ( null != hit )
				{
					a_2( hit, e_4 );
				}
				return true;
			}
		}
		return false;
	}

	public final void a( int index, byte value )
	{
		d_7[2 * index + 1] = value;
	}

	public static byte a_24()
	{
		return 0;
	}

	public static void f( DataInputStream stream ) throws IOException
	{
		stream.readShort();
		stream.readInt();
		c_10 = a_12( stream );
		stream.close();
		System.gc();
	}

	public static String a_25( int index )
	{
		if ( index >= 0 && index < c_10.length )
		{
			return c_10[index];
		}
		return null;
	}

	public static boolean b_7()
	{
		if ( null != c_10 )
		{
			return true;
		}
		return false;
	}

	public final void x()
	{
		E = a_11[0];
		F = 0;
		G = 0;
		switch ( E )
		{
		case 0:
			b_5( 6 );
			b_5( 1 );
			a( false, 0, 0 );
			c_11 = a_22;
			break;
		case 1:
			b_5( 6 );
			a( false, 0, 0 );
			c_11 = b_13;
			break;
		default:
			return;
		}
	}

	public final void y()
	{
		switch ( E )
		{
		case 0:
			c_4( 6 );
			c_4( 1 );
			break;
		case 1:
			c_4( 6 );
			break;
		default:
			return;
		}
	}

	public final void g_3( int delta )
	{
		G += delta;
		// Each row of c_11 is one page: its duration, background colour, a graphic, a text id and
		// a text colour. When the last page finishes, E decides what comes next.
		if ( G >= c_11[F][0] )
		{
			++F;
			G = 0;
			if ( F == c_11.length )
			{
				switch ( E )
				{
				case 0:
					b( 24, null );
					return;
				case 1:
					a_6();
					break;
				default:
					break;
				}
			}
		}
	}

	public final void b( Graphics graphics )
	{
		if ( F >= c_11.length )
		{
			return;
		}
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		int centerX = clipX + clipWidth / 2;
		int centerY = clipY + clipHeight / 2;
		graphics.setColor( c_11[F][1] );
		graphics.fillRect( clipX, clipY, clipWidth, clipHeight );
		a( graphics, c_11[F][2], centerX, centerY );
		a( graphics, a( a_25( c_11[F][3] ), 0, clipWidth ), 0, centerX, clipY + clipHeight, 33, c_11[F][4] );
	}

	private void aS()
	{
		h( 7, 8 );
	}

	private void aT()
	{
		a_35();
	}

	private void aU()
	{
		if ( b_4( -6 ) )
		{
			a( true );
		}
		else if ( !b_4( -7 ) )
		{
			return;
		}
		b( 17, null );
	}

	private void G( Graphics graphics )
	{
		i( graphics );
		graphics.setColor( 0 );
		graphics.fillRect( 0, 0, g.a, g.b );
		a( graphics, a( a_25( 52 ), 2, g.e ), 2, g.h, g.i, 3, 10741503 );
	}

	public final void z()
	{
		System.gc();
		i_3 = true;
	}

	public final void a( int state, short[] params )
	{
		// Bit 0x40 is dropped from the requested state. Bit 0x10 marks states that skip loading
		// f_8 resources and the n_4[0] timer.
		int mode = state & ~0x40;
		if ( ap > 0 )
		{
			return;
		}
		// The old state is torn down before x changes, because A() dispatches on the current x.
		A();
		x = 16;
		if ( 0 == (mode & 0x10) )
		{
			b( f_8[params[0]] );
			if ( !i_3 )
			{
				z();
			}
		}
		o();
		y = mode;
		a_11 = params;
		b_5 = params;
		h_3( mode );
		x = mode;
		if ( 0 == (mode & 0x10) )
		{
			h( true );
		}
	}

	public final void b( int state, short[] params )
	{
		this.y = state;
		this.b_5 = params;
	}

	public final void h_3( int state )
	{
		s();
		if ( 41 == state || 42 == state )
		{
			S = e_10;
			for ( int i = 0; i < a_24[S].length; ++i )
			{
				b_5( a_24[S][i] );
			}
			a( true, 100, 700 );
		}
		switch ( state )
		{
		case 17:
			R();
			return;
		case 18:
			ay();
			return;
		case 19:
			aB();
			return;
		case 21:
			aG();
			return;
		case 22:
			aJ();
			return;
		case 23:
			x();
			return;
		case 24:
			aS();
			break;
		case 41:
			aa();
			return;
		case 42:
			ai();
			return;
		default:
			break;
		}
	}

	public final void A()
	{
		switch ( x )
		{
		case 17:
			S();
			break;
		case 18:
			az();
			break;
		case 19:
			aD();
			break;
		case 21:
			aH();
			break;
		case 22:
			aK();
			break;
		case 23:
			y();
			break;
		case 24:
			aT();
			break;
		case 41:
			ab();
			break;
		case 42:
			aj();
			break;
		default:
			break;
		}
		t();
	}

	public final void B()
	{
		if ( !d_4( 8 ) && !x_3 && (x & 0x10) != 0 && 18 != x && 0 == ap )
		{
			d_3( 8 );
		}
	}

	public final void i( int delta )
	{
		// Updates run only once a pending state change from b() has been applied, that is, when y
		// equals x.
		if ( y != x )
		{
			return;
		}
		if ( ap > 0 )
		{
			as();
			return;
		}
		if ( (x & 0x10) == 0 )
		{
			n_4[0] += delta;
		}
		switch ( x )
		{
		case 18:
			aA();
			break;
		case 19:
			aE();
			break;
		case 21:
			aI();
			break;
		case 22:
			aL();
			break;
		case 23:
			g_3( delta );
			break;
		case 24:
			aU();
			break;
		case 41:
			ac();
			break;
		case 42:
			s( delta );
			break;
		default:
			break;
		}
		B();
	}

	public void paint( Graphics graphics )
	{
		if ( null == graphics )
		{
			return;
		}
		c( graphics );
	}

	public final void c( Graphics graphics )
	{
		if ( !a_34( graphics ) )
		{
			return;
		}
		// The clip is reset to the full screen before drawing the softkeys. The labels swap order
		// when the first softkey is not on the left.
		graphics.setClip( 0, 0, a_2, b_2 );
		if ( a_7[0] != null || a_7[1] != null )
		{
			if ( !StarWars.firstSoftkeyIsLeft )
			{
				a( graphics, a_7[1], a_7[0] );
			}
			else
			{
				a( graphics, a_7[0], a_7[1] );
			}
		}
	}

	public final void C()
	{
		// Only the check of b is synchronized; the repaint runs outside the lock.
		synchronized ( this )
		{
			if ( b )
			{
				return;
			}
		}
		repaint();
		serviceRepaints();
	}

	public final void d( Graphics graphics )
	{
		if ( h_2 )
		{
			graphics.drawImage( a_9, 0, 0, 20 );
			if ( !StarWars.firstSoftkeyIsLeft )
			{
				a( graphics, a_7[1], a_7[0] );
				return;
			}
			a( graphics, a_7[0], a_7[1] );
			return;
		}
		if ( ap > 0 )
		{
			v( graphics );
			return;
		}
		switch ( x )
		{
		case 17:
			j( graphics );
			return;
		case 18:
			y( graphics );
			return;
		case 19:
			B( graphics );
			return;
		case 21:
			C( graphics );
			return;
		case 22:
			D( graphics );
			return;
		case 23:
			b( graphics );
			return;
		case 24:
			G( graphics );
			return;
		case 41:
			m( graphics );
			return;
		case 42:
			o( graphics );
			return;
		default:
			w( graphics );
			return;
		}
	}

	public final void e( Graphics graphics )
	{
		if ( 42 == x )
		{
			p( graphics );
		}
	}

	// Black bar at the top, and at the bottom unless a dialog is open
	public final void a( Graphics graphics, int height )
	{
		graphics.setColor( 0 );
		graphics.fillRect( graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), height );
		if ( !c_6() )
		{
			graphics.fillRect( graphics.getClipX(), graphics.getClipY() + graphics.getClipHeight() - height,
					graphics.getClipWidth(), height );
		}
	}

	// Scroll bar with its thumb
	public static void a( Graphics graphics, int centerX, int top, int bottom, int thumbTop, int thumbBottom, int width, boolean canScrollUp, boolean canScrollDown )
	{
		if ( !canScrollUp && !canScrollDown )
		{
			return;
		}
		int left = centerX - width / 2;
		graphics.setColor( 10741503 );
		graphics.drawRoundRect( left, top, width, bottom - top, 5, 5 );
		int thumbY = thumbTop + 2 + 1;
		// Keeps a 3-pixel inset on each side of the frame, and the thumb is always at least 1
		// pixel tall.
		int thumbHeight = thumbBottom - thumbTop - 5;
		if ( thumbHeight < 1 )
		{
			thumbHeight = 1;
		}
		graphics.fillRect( left + 2 + 1, thumbY, width - 5, thumbHeight );
	}

	public final void D()
	{
		if ( 41 == x || 42 == x )
		{
			h( 11, -1 );
			Q();
		}
		System.gc();
	}

	public final void d( boolean won )
	{
		if ( 41 == x || 42 == x )
		{
			a_35();
			d_3( won ? 10 : 2 );
		}
		if ( d_6() )
		{
			H();
		}
		e( won );
		g( won );
		if ( won )
		{
			if ( 0 == (0x20 & x) )
			{
				P();
				q();
				return;
			}
			b( 18, new short[] { 1 } );
		}
		else
		{
			b( 18, new short[] { 0 } );
		}
	}

	public final void b( a entity )
	{
		d( entity );
	}

	// Reads the dialog titles and the choices of each dialog
	public final void g( DataInputStream stream ) throws IOException
	{
		// Counts are read as shorts but cut to a byte, so counts above 127 turn negative. Title
		// ids index h_6 directly and must be below titleCount.
		byte titleCount = (byte)stream.readShort();
		h_6 = new String[titleCount];
		for ( byte i = 0; i < titleCount; ++i )
		{
			int id = stream.readInt();
			h_6[id] = a_25( stream.readInt() );
		}
		byte dialogCount = (byte)stream.readShort();
		e_7 = new byte[dialogCount];
		// f_7 holds prefix sums of the choice counts. The choices of dialog i are entries f_7[i]
		// up to f_7[i+1]. For example, counts 2 and 3 give 0, 2, 5.
		f_7 = new byte[dialogCount + 1];
		i_5 = new Vector();
		j_4 = new Vector();
		for ( int i = 0; i < dialogCount; ++i )
		{
			e_7[i] = stream.readByte();
			byte choiceCount = (byte)stream.readShort();
			if ( 0 == i )
			{
				f_7[i] = 0;
			}
			f_7[i + 1] = (byte)(f_7[i] + choiceCount);
			for ( byte choice = 0; choice < choiceCount; ++choice )
			{
				i_5.addElement( new Integer( stream.readInt() ) );
				j_4.addElement( a_25( stream.readInt() ) );
			}
		}
	}

	public final boolean a( Object[] args )
	{
		// Only one dialog can be open at a time; i_6 stays -1 while none is open.
		if ( i_6 != -1 )
		{
			return false;
		}
		az = 0;
		byte id = (byte)((Integer)args[0]).intValue();
		((Integer)args[1]).intValue();
		i_6 = -1;
		for ( int i = 0; i < e_7.length; ++i )
		{
			if ( e_7[i] == id )
			{
				i_6 = (byte)i;
				break;
			}
		}
		if ( -1 == i_6 )
		{
			return false;
		}
		try
		{
			i_2 |= 0x10000;
			i_2 |= 0x20000;
			az |= 0x30000;
			k_5 = 0;
			l_4 = 0;
			a( f_7[i_6] );
			int choiceCount = f_7[i_6 + 1] - f_7[i_6];
			// Dialogs with several choices use softkey layout 5, otherwise 2. The right softkey is
			// hidden (-1) only when all text fits and there is at most one choice.
			h( choiceCount > 1 ? 5 : 2, l_4 >= k_4.size() && choiceCount <= 1 ? -1 : 3 );
			a( false, false );
			return true;
		}
		catch ( Exception e )
		{
			F();
			return false;
		}
	}

	public final void E()
	{
		if ( i_6 == -1 )
		{
			return;
		}
		if ( -1 != a_8[1] && a_10( -7 ) )
		{
			d();
			F();
			return;
		}
		if ( (a_8[0] != 2 && a_8[0] != 5 || !b_4( -6 )) && !c_3( 8 ) && !c_3( 6 ) )
		{
			if ( !c_3( 1 ) )
			{
				return;
			}
			a( false, false );
		}
		else
		{
			a( true, !c_3( 6 ) );
		}
		d();
	}

	public final boolean c_6()
	{
		if ( -1 != i_6 )
		{
			return true;
		}
		return false;
	}

	public final void f( Graphics graphics )
	{
		if ( i_6 == -1 )
		{
			return;
		}
		c( graphics, 3, q.d, q.e, 54 );
		int titleId = ((Integer)i_5.elementAt( j_5 )).intValue();
		int lineHeight = h( 0 );
		for ( int line = k_5; line < l_4; ++line )
		{
			a( graphics, (String)k_4.elementAt( line ), 0, 6, q.j + lineHeight * (line - k_5), 20, 10544895 );
		}
		a( graphics, h_6[titleId], 2, 6, q.n, 20, 2031615 );
		int linesPerPage = 40 / lineHeight;
		// The total is rounded up to whole pages. For example, 9 lines at 4 per page gives 12, so
		// the thumb spans linesPerPage/total of the 39-pixel track.
		int totalLines = ((k_4.size() - 1) / linesPerPage + 1) * linesPerPage;
		if ( linesPerPage < k_4.size() )
		{
			int thumbOffset = k_5 * 39 / totalLines;
			a( graphics, q.r, q.p, q.q, q.p + thumbOffset, q.p + (k_5 + linesPerPage) * 39 / totalLines, 12, k_5 > 0,
					k_5 + linesPerPage <= k_4.size() - 1 );
		}
	}
}
