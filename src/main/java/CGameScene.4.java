import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class CGameScene extends Canvas implements Runnable
{
    public boolean a;
    public boolean b;
    public static int a_2 = c.a;
    public static CGameScene a_4;
    public boolean d_3;
    public boolean e_3;
    public static CGameScene b_3;
    public static int[] e_4;
    public int i_2;
    public int j;
    public int k_2;
    public int l_2;
    public int m_2;
    public boolean i_3 = false;
    public static Font a_12;
    public static Image b_6;
    public int[] h_4;
    public static short[] c_5;
    public static Player a_16;
    public long b_8 = 0L;
    public o[] a_17;
    public Vector a_18 = new Vector<>();
    public a a_19;
    public Vector b_9 = new Vector<>();
    public byte[] b_10;
    public short d_6;
    public static byte a_21;
    public int F;
    public int G;

	private byte[] e_7;
	private byte[] f_7;
	private String[] h_6;
	private Vector j_4;

	private byte i_6 = -1;
	private byte j_5;
	private int az;

	private Vector k_4;
	private byte k_5;
	private byte l_4;

	public int H = 0;
	public boolean n_3 = true;
	public int I = -1;

	public boolean o_3;
	private int[] x_2 = new int[50];
	private int aA;
	private int[] y_2 = new int[500];
	private int aB;

	private int[] z_2 = new int[50];
	private int aC;
	private int[] A_2 = new int[500];
	private int aD;

	public int[] k_6 = new int[50];
	public int J;
	public boolean p_3;

	public int[] l_5 = new int[50];
	public int K = 0;
	public int[] m_4 = new int[5];

	public int[] n_4;
	public int[] o_4 = new int[6];
	public int[] p_4 = new int[6];
	public byte b_14 = 0;
	public boolean q_3 = false;

	public int[] q_4;
	public int[][] d_8;
	public int[][] e_8 = new int[0][2];
	public String[] d_9 = new String[0];

	public short[][] a_23;
	public byte[][] a_24;
	public String[] e_9;
	public String[] f_8;
	public int[][] f_9;

	public byte c_12;
	public byte e_10;
	public byte f_10;
	public String[] g_7 = null;

    public Stack a_25 = new Stack<>();

    public int L = 0;
    public int M = 0;
    public int N = -1;

    public int O;
    public int P;

    public int R;
    public Object[] a_26;

    public int Y;
    public a[] a_27;
    public a[][] a_28;

    public byte h_9 = -1;

    public final void F() {
		if (i_6 == -1) return;
		a_27(0, -1, 4, e_7[i_6], 0);
		a_35();
		i_6 = -1;
		k_4 = null;
		i_2 &= ~az;
		Y();
	}

	public final void G() {
		if (i_6 == -1) return;
		k_5 = 0;
		l_4 = 0;
		k_4 = a((String)j_4.elementAt(j_5), 0, 99);
		a(true, true);
	}

	public final void a(boolean forward, boolean forceRefresh) {
		if (i_6 == -1) return;
		if (k_4 != null)
		{
			// Moves one page forward. A page holds 40 / h(0) lines, so with a line height of 10
			// each page shows 4 lines.
			if (forward && (l_4 != k_4.size() || forceRefresh))
			{
				k_5 = l_4;
				l_4 = (byte) Math.min(k_4.size(), k_5 + (40 / h(0)));
			}
			else if (!forward && 0 != k_5)
			{
				l_4 = k_5;
				k_5 = (byte) Math.max(0, l_4 - (40 / h(0)));
			}
		}
		// At the last line of the last entry, the right control shows 2 and the left is hidden.
		// Otherwise they show 5 and 3.
		boolean atEnd = (l_4 == k_4.size() && j_5 >= f_7[i_6 + 1] - 1);
		j(0, atEnd ? 2 : 5);
		j(1, atEnd ? -1 : 3);
		// An empty page on a forced refresh moves on to the next entry, and a(byte) closes the
		// view after the last one.
		if (forceRefresh && k_5 == l_4)
		{
			a((byte) (j_5 + 1));
		}
	}

	public final boolean a(byte index) {
		j_5 = index;
		// f_7[i_6 + 1] holds the number of entries for the open view.
		if (j_5 < f_7[i_6 + 1])
		{
			G();
			return true;
		}
		F();
		return false;
	}

	public final void j(int id) {
		I = id;
		i_2 |= 0x200;
		H = 0;
		n_3 = true;
		h(-1, -1);
	}

	public final void H() {
		i_2 &= ~0x200;
		a_27(0, -1, 9, I, 0);
		I = -1;
		a_35();
	}

	public final void I() {
		n_3 = false;
	}

	public final boolean d_6() {
		return 0x200 == (0x200 & i_2);
	}

	/**
	 * Moves the scale H toward 27 while opening or toward 0 while closing, at 50 units per second
	 * but at least 1 per frame. Reaching 0 closes the view through H().
	 */
	private boolean i_3(int delta) {
		if (!d_6()) return false;
		if (n_3)
		{
			if (H < 27)
			{
				H += Math.max(50 * delta / 1000, 1);
			}
			if (H > 27) H = 27;
		}
		else
		{
			if (H > 0)
			{
				H -= Math.max(50 * delta / 1000, 1);
			}
			if (H <= 0)
			{
				H = 0;
				H();
			}
		}
		return true;
	}

	public final void g(Graphics g) {
		if (!d_6()) return;
		a(g, H);
	}

	public final void J() {
		aA = 0;
		aB = 0;
		aC = 0;
		aD = 0;
		J = 0;
		o_3 = true;
	}

	public final void K() {
		o_3 = false;
	}

	/**
	 * Blocks and actions are appended after what is already loaded; J() resets the counters. The
	 * arrays are fixed (50 blocks and actions, 500 ints each), and overflow throws an index
	 * exception.
	 */
	public final void h(DataInputStream stream) throws IOException {
		int count = stream.readUnsignedByte();
		for (int blockIndex = 0; blockIndex < count; blockIndex++)
		{
			int blockStart = aB;
			// Each block starts with 4 header slots (type mask, fired state, first and end action
			// index in z_2), filled only after its parameters and actions are read.
			aB = a(y_2, aB, 4, aB); // reserve the 4 header slots of the block
			byte type;
			// The stored type is a bit mask: a file value of 4 becomes 1 << 3 = 8, so a_26 can
			// test several block types with one AND.
			switch (type = (byte) (1 << (stream.readByte() - 1)))
			{
			case 16:
			case 8:
				short x = stream.readShort();
				short y = stream.readShort();
				y_2[aB++] = h_6(x, y);
				y_2[aB++] = i_6(x, y);
				// Width and height are stored doubled and shifted left 12, so a file value of 10
				// becomes 20 << 12 = 81920.
				y_2[aB++] = stream.readUnsignedByte() * 2 << 12;
				y_2[aB++] = stream.readUnsignedByte() * 2 << 12;
				y_2[aB++] = stream.readUnsignedByte();
				y_2[aB++] = stream.readUnsignedByte();
				break;

			case 4:
				int count1;
				y_2[aB++] = count1 = stream.readUnsignedByte();
				for (int j = 0; j < count1; j++)
				{
					y_2[aB++] = stream.readUnsignedByte();
				}
				break;

			case 2:
				y_2[aB++] = stream.readUnsignedByte();
				y_2[aB++] = stream.readInt();
				y_2[aB++] = stream.readInt();
				break;
			}
			// Every action's start offset in A_2 goes into z_2, so a block's actions form the
			// contiguous run of z_2 entries from aC - actionTotal to aC.
			short actionTotal = stream.readShort();
			for (int j = 0; j < actionTotal; j++)
			{
				z_2[aC++] = aD;
				byte read = stream.readByte(); //A_2[0]: action type
				A_2[aD++] = read;
				int count2;
				switch (read)
				{
				case 5:
				case 6:
				case 12:
				case 13:
					A_2[aD++] = count2 = stream.readUnsignedByte();
					for (int k = 0; k < count2; k++)
					{
						A_2[aD++] = stream.readUnsignedByte();
					}
					break;

				case 22:
					A_2[aD++] = stream.readByte();
					break;

				case 9:
				case 10:
					A_2[aD++] = count2 = stream.readUnsignedByte();
					for (int k = 0; k < count2; k++)
					{
						A_2[aD++] = stream.readShort();
					}
					break;

				case 4:
				case 3:
					A_2[aD++] = stream.readByte();
					break;

				case 1:
					A_2[aD++] = stream.readByte();
					break;

				case 11:
					A_2[aD++] = stream.readInt();
					// The delay slot uses -1 for "run now", which k tests with a negative check.
					A_2[aD++] = 255 == (count2 = stream.readUnsignedByte()) ? -1 : count2; // 255 is stored as -1
					A_2[aD++] = stream.readUnsignedByte();
					A_2[aD++] = stream.readInt();
					A_2[aD++] = stream.readInt();
					break;

				case 7:
					A_2[aD++] = stream.readUnsignedByte();
					break;
				}
			}
			x_2[aA++] = blockStart;
			y_2[blockStart + 0] = type; //block type mask
			y_2[blockStart + 1] = 0; //fired state, initially 0
			y_2[blockStart + 2] = aC - actionTotal; //first entry of this block's actions in z_2
			y_2[blockStart + 3] = aC; //end of this block's actions in z_2
		}
	}

	public final void c(a sprite) {
		if (!o_3) return;
		if (sprite.a_2 != -1)
		{
			J = c(k_6, J, sprite.a_2);
		}
	}

	public final void d(a sprite) {
		if (!o_3) return;
		if (0 != (sprite.a.b & 0x08) && sprite.a_2 != -1)
		{
			int previous = J;
			// p_3 records that the active list changed, so the next L() also checks the blocks
			// listening on 0x04.
			J = b(k_6, J, sprite.a_2);
			p_3 = J != previous;
		}
	}

	public final void L() {
		if (!o_3) return;
		int mask = 0x08 | 0x10;
		if (p_3)
		{
			p_3 = false;
			mask |= 0x04;
		}
		a_26((byte) mask);
	}

	/**
	 * Runs the actions of each block whose type bit is in mask, whose fired state is 0 and whose
	 * condition holds. The block is marked fired before its actions run, so an action that
	 * triggers this check again does not fire it twice.
	 */
	public final void a_26(byte mask) {
		if (!o_3) return;
		for (int i = 0; i < aA; i++)
		{
			int blockStart = x_2[i];
			if (0 != (y_2[blockStart + 0] & mask)) //block type matches the mask
			{  
				if (y_2[blockStart + 1] == 0 && e_4(blockStart)) //block not fired yet and its condition holds
				{
					y_2[blockStart + 1] = 1;
					int actionFrom = y_2[blockStart + 2];
					int actionTo = y_2[blockStart + 3];
					for (int j = actionFrom; j < actionTo; j++)
					{
						k(z_2[j]);
					}
				}
			}
		}
	}

	/**
	 * offset is a block start in y_2. Types not handled here never fire.
	 */
	public final boolean e_4(int offset) {
		int[] data;
		int type = (data = y_2)[offset + 0];
		int paramBase = offset + 4; // parameters follow the 4 header slots
		switch (type)
		{

		case 1: //unconditional
			return true;

		case 2: //state match
			// Matches the last code and arguments stored by a_28 in m_4 slots 2 to 4.
			return data[paramBase + 0] == m_4[2] && data[paramBase + 1] == m_4[3] && data[paramBase + 2] == m_4[4];

		case 4: //all listed ids are active
			if (null == k_6) return false;
			int total = data[paramBase];
			for (int i = 0; i < total; ++i)
			{
				if (-1 == a_19(k_6, J, data[paramBase + 1 + i])) return false;
			}
			return true;

		case 16: //leaving the area
		case 8: //entering the area
			int x = data[paramBase + 0];
			int y = data[paramBase + 1];
			int w = data[paramBase + 2];
			int h = data[paramBase + 3];
			int id = data[paramBase + 4];
			int excludedId = data[paramBase + 5];
			Vector sprites;
			int count = (sprites = this.a_18).size();
			for (int i = 0; i < count; i++)
			{
				a sprite = (a) sprites.elementAt(i);
				// An id of 255 matches any sprite except excludedId. With a specific id only the
				// first matching sprite is checked, and its result decides.
				if ((255 == id || sprite.a_2 == id) && sprite.a_2 != excludedId)
				{
					int[] previous = sprite.m;
					int[] current = sprite.l;
					// Uses the previous and current positions, so entering or leaving fires only
					// on the frame the sprite crosses the edge.
					boolean wasInside = previous[0] >= x && previous[1] >= y && previous[0] < x + w && previous[1] < y + h;
					boolean isInside = current[0] >= x && current[1] >= y && current[0] < x + w && current[1] < y + h;
					if ((type == 8 ? isInside && !wasInside : !isInside && wasInside))
					{
						return true;
					}
					if (255 != id)
					{
						return false;
					}
				}
			}
			return false;

		}
		return false;
	}

	/**
	 * offset points at an action's type in A_2, with arguments after it. Any exception is
	 * swallowed, so a bad action is skipped without stopping the others.
	 */
	public final void k(int offset) {
		try
		{
			int[] actions;
			int op = (actions = A_2)[offset + 0];
			int argBase = offset + 1;

			switch (op)
			{

			case 22:
				d_3(actions[argBase + 0]);
				return;

			case 3:
			case 4:
				a(actions[argBase + 0], 3 == op ? (byte) 0 : (byte) 1);
				break;

			case 1:
				d(0 != actions[argBase + 0]);
				break;

			case 7:
				a(new Object[] {new Integer(actions[argBase + 0]), new Integer(0)});
				break;

			case 5:
				for (int i = 0, count2 = actions[argBase + 0]; i < count2; i++)
				{
					int id;
					if (null != c_5(id = actions[argBase + 1 + i]))
					{
						J = c(k_6, J, id);
					}
				}
				break;

			case 6:
				for (int i = 0, count2 = actions[argBase + 0]; i < count2; i++)
				{
					e_3(actions[argBase + 1 + i]);
				}
				break;

			// The fired state in slot 1 is only ever 0 or 1, so clearing or setting bit 0 re-arms
			// or disarms a block. id indexes x_2 by load order.
			case 12: // clear the fired state of the listed blocks
			case 13: // set the fired state of the listed blocks
				for (int i = 0, count2 = actions[argBase + 0]; i < count2; i++)
				{
					int id = actions[argBase + 1 + i];
					int[] data;
					int pos;
					int val;
					if (12 == op)
					{
						data = y_2;
						pos = x_2[id] + 1;
						val = data[pos] & ~0x01;
					}
					else
					{
						data = y_2;
						pos = x_2[id] + 1;
						val = data[pos] | 0x01;
					}
					data[pos] = val;
				}
				break;

			case 11: // run now when the delay is negative, otherwise queue
				if (actions[argBase + 0] < 0)
				{
					a(actions[argBase + 1], actions[argBase + 2], actions[argBase + 3], actions[argBase + 4]);
				}
				else
				{
					a_27(actions[argBase + 0], actions[argBase + 1], actions[argBase + 2], actions[argBase + 3], actions[argBase + 4]);
				}
				break;

			case 9:
			case 10:
				break;
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Appends a 5-int record to l_5. It holds 10 records; once full, the exception is swallowed
	 * and the record dropped, though K has already moved past it.
	 */
	public final void a_27(int delay, int objectId, int code, int arg1, int arg2) {
		try
		{
			l_5[K++] = delay;
			l_5[K++] = objectId;
			l_5[K++] = code;
			l_5[K++] = arg1;
			l_5[K++] = arg2;
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * objectId -1 targets the scene itself. A missing sprite returns true, so its queued record is
	 * removed, not retried.
	 */
	public final boolean a(int objectId, int code, int arg1, int arg2) {
		if (objectId == -1)
		{
			return a_28(code, arg1, arg2);
		}
		a sprite;
		if ((sprite = a_21(objectId)) != null)
		{
			return sprite.a_3(code, arg1, arg2);
		}
		return true;
	}

	/**
	 * Counts each record's delay down by delta. Once it reaches 0 or below, the record runs, and
	 * it is removed only when the handler returns true. Otherwise it is retried the next frame.
	 * After a removal the index stays put, since later records shift down.
	 */
	public final void l(int delta) {
		for (int i = 0; i < K; )
		{
			int[] queue;
			int remaining;
			if ((remaining = (queue = l_5)[i + 0]) > 0) //0: remaining delay
			{
				queue[i + 0] = remaining - delta;
			}
			else
			{
				if (a(queue[i + 1], queue[i + 2], queue[i + 3], queue[i + 4]))
				{
					K = b(l_5, K, 5, i);
					continue;
				}
			}
			i += 5;
		}
	}

	public final void M() {
		K = 0;
	}

	/**
	 * Codes not handled here, nor by h_4, are stored in m_4 and raise the state-match triggers
	 * (mask 0x02). Code 29 also falls through to this after setting R.
	 */
	public final boolean a_28(int code, int arg1, int arg2) {
		switch (code)
		{
		case 0:
		case 21:
			a(a_21(arg1));
			return true;

		case 1:
			if (0 == arg2)
			{
				j(arg1);
			}
			else
			{
				I();
			}
			return true;

		case 34:
			a(b_6(3));
			return true;

		case 23:
		case 25:
			j = h_6(arg1, arg2);
			k_2 = i_6(arg1, arg2);
			i_2 |= 0x10000;
			if (23 == code)
			{
				i_2 |= 0x20000;
			}
			return true;

		case 24:
		case 26:
			i_2 &= ~0x10000;
			if (24 == code)
			{
				i_2 &= ~0x20000;
			}
			return true;

		case 6:
			a(new Object[] {new Integer(arg1), new Integer(0)});
			return true;

		case 29:
			R = arg1;
			break;

		case 7:
			a sprite = c_5(arg1);
			if (arg2 >= 0)
			{
				a_2(sprite.l, a_21(arg2).l);
			}
			return true;

		case 32:
			a(b_6(3));
			a followActor;
			(followActor = a(3, false, 0, j - l_2, k_2 - m_2, 0)).a_4 = 1;
			followActor.y |= 0x12;
			followActor.a(b_3.a_21(arg1), arg2, -1);
			return true;

		case 39:
			d(0 != arg1);
			return true;
		}
		if (h_4(code)) return true;
		m_4[2] = code;
		m_4[3] = arg1;
		m_4[4] = arg2;
		a_26((byte) 0x02);
		return true;
	}

	public final void i(DataInputStream stream) throws IOException {
		b_14 = stream.readByte();
		p_4 = a_16(stream);
	}

	public final void b(DataOutputStream stream) throws IOException {
		stream.writeByte(b_14);
		a(stream, p_4);
	}

	public final void m(int which) {
		CGameScene scene;
		int[] chosen;
		switch (which)
		{
		case 0:
			chosen = (scene = this).p_4;
			break;

		case 1:
			chosen = (scene = this).o_4;
			break;

		default:
			return;
		}
		scene.n_4 = chosen;
	}

	public final int b_8() {
		if (p_4 == n_4)
		{
			return 0;
		}
		return 1;
	}

	public final void b(boolean keep, boolean flag) {
		n_4[0] = 0;
		n_4[2] = 0;
		n_4[3] = 0;
		n_4[4] = 0;
		n_4[5] = flag ? 1 : 0;
		if (!keep || q_3)
		{
			n_4[1] = 0;
		}
	}

	public final void e(boolean increase) {
		if (increase)
		{
			if (0 == b_8())
			{
				b_14 = (byte) Math.max(b_14, e_10 + 1);
			}
			return;
		}
		n_4[1]++;
	}

	public final void b_9(int[] position) {
		if (null == q_4)
		{
			q_4 = new int[2];
		}
		for (int i = 0; i < 2; i++)
		{
			q_4[i] = position[i];
			d_8[e_10][i] = position[i];
		}
		q();
	}

	public final int a(String name, int[] position) {
		int insertIndex = 0;
		int[][] arrInt;
		// Keeps at most 5 entries, ordered by slot 1 in descending order, with the new entry
		// placed before the first one it is not below. A new entry that ranks below 5 full entries
		// is dropped and the returned index is then the last slot. For example, with scores 90 and
		// 50, inserting 70 returns 1.
		String[] arrStr = new String[(arrInt = new int[Math.min(5, e_8.length + 1)][2]).length];
		int sourceIndex = 0;
		for (int i = 0; i < arrInt.length; i++)
		{
			if (sourceIndex < e_8.length && (position[1] <= e_8[sourceIndex][1] || sourceIndex < i))
			{
				b_10(arrInt[i], e_8[sourceIndex]);
				arrStr[i] = d_9[sourceIndex];
				++sourceIndex;
			}
			else
			{
				b_10(arrInt[i], position);
				arrStr[i] = name;
				insertIndex = i;
			}
		}
		e_8 = arrInt;
		d_9 = arrStr;
		return insertIndex;
	}

	public static void b_10(int[] dst, int[] src) {
		// Copies dst.length ints, so src must be at least that long.
		System.arraycopy(src, 0, dst, 0, dst.length);
	}

	public final int[] a_29() {
		if (null != q_4)
		{
			return q_4;
		}
		return new int[2];
	}

	/**
	 * The read order must match the write order in c(DataOutputStream).
	 */
	public final void j(DataInputStream stream) throws IOException {
		q_4 = a_16(stream);
		e_8 = a_17(stream);
		d_9 = a_12(stream);
		d_8 = a_17(stream);
	}

	public final void c(DataOutputStream stream) throws IOException {
		// A missing position is written as a zeroed pair, so loading always restores one.
		a(stream, a_29());
		a(stream, e_8);
		a(stream, d_9);
		a(stream, d_8);
	}

	public final void N() {
		DataInputStream stream = new DataInputStream(a_4.getClass().getResourceAsStream("/Levels.bin"));
		if (null == stream) return;
		try
		{
			g_7 = a_12(stream);
			stream.close();
		}
		catch (Exception e)
		{
		}
	}

	public final void k(DataInputStream stream) throws IOException {
		short count = stream.readShort();
		a_23 = new short[count][];
		a_24 = new byte[count][];
		e_9 = new String[count];
		f_8 = new String[count];
		for (int i = 0; i < count; i++)
		{
			int tileset = stream.readInt();
			e_9[i] = a_25(stream.readInt());
			f_8[i] = a_25(stream.readInt());
			a_23[i] = new short[8];
			// Each resource index is offset by 41 from the tileset value stored in the file.
			a_23[i][0] = (short) (41 + tileset);
			a_23[i][1] = (short) i;
			a_23[i][2] = (short) stream.readInt();
			a_23[i][3] = (short) stream.readInt();
			a_23[i][4] = (short) stream.readInt();
			a_23[i][5] = (short) stream.readInt();
			a_23[i][6] = (short) stream.readInt();
			// This value is stored divided by 1000, so 5000 in the file becomes 5.
			a_23[i][7] = (short) (stream.readInt() / 1000);
			a_24[i] = new byte[stream.readShort()];
			for (int j = 0; j < (a_24[i]).length; j++)
			{
				a_24[i][j] = (byte) stream.readInt();
			}
		}
		f_9 = new int[stream.readShort()][6];
		for (int i = 0; i < f_9.length; i++)
		{
			for (int j = 0; j < 6; j++)
			{
				f_9[i][j] = stream.readInt();
			}
		}
	}

	public final void O() {
		f_10 = -1;
		q_4 = null;
		h_9 = -1;
		c_12 = e_10 = 0;
	}

	public final void P() {
		if (-1 != h_9)
		{
			b(22, null);
		}
		else
		{
			f(false);
		}
	}
}
