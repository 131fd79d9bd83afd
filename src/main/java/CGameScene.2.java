import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class CGameScene extends Canvas implements Runnable {

	// ===================== Fields =====================

	public boolean a;
	public boolean b;
	public boolean c_2;

	public static int a_2 = c.a;
	public static int b_2 = c.b;

	public int c_3 = 0;

	public static MIDlet a_3;
	public static CGameScene a_4;

	public static long a_6;
	public static int  e_2;

	public String[] a_7 = new String[2];
	public int[] a_8 = new int[2];

	public boolean d_3;
	public boolean e_3;
	public boolean f_2;
	public boolean g_2;

	public static CGameScene b_3;

	// ===================== Static data =====================

	public static int[] b_4 = new int[5];
	public static int[] c_4 = new int[5];

	public static Image a_9 = null;

	public static Random a_10 = new Random();

	public static final int[] d_4;

	public static int[] e_4;

	// ===================== Game state =====================

	public int i_2;
	public int j;
	public int k_2;
	public int l_2;
	public int m_2;
	public int r_2;
	public int s;
	public int t;
	public int u;
	public int v;
	public int w_2;

	public short[] a_11 = null;
	public short[] b_5 = null;

	public static Font  a_12;
	public static Image b_6;

	public int[] h_4;
	public int[] i_4;
	public int[] j_2;

	public static String[] b_7;
	public static byte[]   a_13;
	public static Image[]  a_14;

	public static short[] c_5;
	public static short[] d_5;
	public static short[] e_5;

	public static boolean  j_3;
	public static short[][][] a_15;

	public static boolean k_3;
	public static boolean l_3;

	public static Player a_16;
	public static int    z;

	public long b_8 = 0L;
	public long c_6 = 0L;

	public o[] a_17;
	public int     A;
	public Vector  a_18 = new Vector();
	public a  a_19;
	public Vector  b_9 = new Vector();

	public short[] f_5;
	public byte[]  b_10;

	public short a_20;
	public int   C;
	public static byte a_21;

	public static final int[][] a_22;

	public int E;
	public int H = 0;

	public int[][] d_8;

	public short[][] a_23;

	public byte c_12;
	public byte d_10;

	public int M = 0;
	public int N = -1;

	public int O;
	public int T;
	public int ah;
	public boolean x_3;

	public int au;
	public int av;
	public int aw;

	// ===================== Input handling =====================

	public void keyPressed(int keyCode) {
		boolean softKeyHandled = false;
		// Key code 42 is the '*' key.
		if (keyCode == 42) {
			ah();
			return;
		}
		if (-8 == keyCode) {
			return;
		}
		if (-10 == keyCode) {
			return;
		}
		if (a_7[0] != null && keyCode == -6) {
			d_3 = true;
			f_2 = true;
			// a_9 already calls H and records the press, so H is skipped below for this soft key.
			a_9(-6);
			softKeyHandled = true;
		}
		if (a_7[1] != null && keyCode == -7) {
			e_3 = true;
			g_2 = true;
			a_9(-7);
			softKeyHandled = true;
		}

		// add keyCode to the held list, then to the this-frame pressed list
		c(h_4, keyCode);
		c(i_4, keyCode);
		if (!softKeyHandled) {
			H(keyCode);
		}
	}

	public void keyReleased(int keyCode) {
		if (keyCode == -6) {
			d_3 = false;
		}
		if (keyCode == -7) {
			e_3 = false;
		}
		d(h_4, keyCode);
	}

	// ==========================================================================
	// Key list helpers
	// --------------------------------------------------------------------------
	// Each key list holds up to four key codes; 0 marks a free slot.
	//
	public static boolean a(int[] keyList, int keyCode) {
		for (int i = 0; i < 4; i++) {
			if (keyList[i] == keyCode) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when any key code in {@code keyList} maps to {@code gameAction}
	 * via Canvas.getGameAction.
	 */
	public final boolean b(int[] keyList, int gameAction) {
		try {
			for (int i = 0; i < 4; i++) {
				// Zero slots are skipped. getGameAction throws IllegalArgumentException for codes
				// that are not valid keys, which is read as no match.
				if (keyList[i] != 0x0 && getGameAction(keyList[i]) == gameAction) {
					return true;
				}
			}
			return false;
		} catch (IllegalArgumentException argumentException) {
			return false;
		}
	}

	/**
	 * Adds keyCode to the first free slot in {@code keyList}. Returns false
	 * when keyCode is 0, already present, or the list is full.
	 */
	public final boolean c(int[] keyList, int keyCode) {
		if (0 == keyCode || a(keyList, keyCode)) {
			return false;
		}
		for (int i = 0; i < 4; i++) {
			if (keyList[i] == 0x0) {
				keyList[i] = keyCode;
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes keyCode from {@code keyList} (sets its slot back to 0). False
	 * for keyCode 0 or a key not present in the list.
	 */
	public static boolean d(int[] keyList, int keyCode) {
		if (0 == keyCode) {
			return false;
		}
		for (int i = 0; i < 4; i++) {
			if (keyList[i] == keyCode) {
				keyList[i] = 0x0;
				return true;
			}
		}
		return false;
	}

	public final void a_9(int keyCode) {
		H(keyCode);
		c(i_4, keyCode);
	}

	public final boolean a_10(int keyCode) {
		return a(h_4, keyCode);
	}

	public final boolean b_4(int keyCode) {
		return a(j_2, keyCode);
	}

	public final boolean c_3(int action) {
		return b(j_2, action);
	}

	// ===================== Resources =====================

	public static void a(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		a(data);
		data.close();
		a_13 = new byte[11];
		a_14 = new Image[11];
		data = new DataInputStream(a_4.getClass().getResourceAsStream("/Images.bin"));
		b_7 = a_12(data);
		data.close();
	}

	public static void a(DataInputStream data) throws IOException {
		short spriteCount = data.readShort();
		// c_5[i] holds the end offset of sprite i-1's commands in d_5, and c_5[0] stays 0. Sprite
		// i therefore runs from c_5[i] to c_5[i+1]. For example, two sprites ending at 5 and 9
		// give c_5 = {0,5,9} and a d_5 of 9 shorts.
		c_5 = new short[spriteCount + 1];
		e_5 = new short[spriteCount * 4];
		int idx = 0;
		for (int i = 1; i <= spriteCount; i++) {
			e_5[idx++] = data.readShort();
			e_5[idx++] = data.readShort();
			e_5[idx++] = data.readShort();
			e_5[idx++] = data.readShort();
			c_5[i]     = data.readShort();
		}
		// The last end offset is the total number of command shorts that follow.
		short commandCount = c_5[c_5.length - 1];
		d_5 = new short[commandCount];
		for (int i = 0; i < commandCount; i++) {
			d_5[i] = data.readShort();
		}
	}

	/**
	 * Loads every image with a positive reference count and drops the rest,
	 * optionally reporting progress.
	 */
	public static void a(boolean showProgress, int progressX, int progressY) {
		// Loading is skipped when nothing has changed. If any image fails, j_3 stays false and a
		// later call retries.
		if (j_3) return;
		try {
			for (int i = 0; i < a_13.length; i++) {
				if (a_13[i] > 0) {
					if (null == a_14[i]) {
						a_14[i] = Image.createImage(b_7[i]);
					}
				} else {
					a_14[i] = null;
				}
				if (showProgress) {
					a_4.A(a(progressX, progressY, 0, a_13.length - 1, i));
				}
			}
			j_3 = true;
		} catch (Exception e) {
		}
	}

	public static void b_5(int imageId) {
		a_13[imageId]++;
		// Going from 0 to 1 references clears the loaded flag, so the next a(boolean,int,int) call
		// loads this image.
		if (a_13[imageId] == 1) {
			j_3 = false;
		}
	}

	public static void c_4(int imageId) {
		if (a_13[imageId] == 0) return;
		a_13[imageId]--;
		// The image reference is dropped when the count reaches zero. Counts never go below zero.
		if (a_13[imageId] == 0) {
			a_14[imageId] = null;
		}
	}

	public static void e() {
		for (short i = 0; i < a_14.length; i++) {
			c_4(i);
		}
	}

	// ===================== Clipping / drawing =====================

	public static void a(Graphics g, int spriteIdx, int drawX, int drawY) {
		int rectIdx = spriteIdx * 4;

		int x = e_5[rectIdx++] + drawX;
		int y = e_5[rectIdx++] + drawY;
		int w = e_5[rectIdx++];
		int h = e_5[rectIdx];

		b_4[0] = x;
		b_4[1] = y;
		b_4[2] = x + w;
		b_4[3] = y + h;

		c_4[0] = g.getClipX();
		c_4[1] = g.getClipY();
		c_4[2] = c_4[0] + g.getClipWidth();
		c_4[3] = c_4[1] + g.getClipHeight();

		// skip sprites lying outside the current clip
		if (Math.max(b_4[0], c_4[0]) >= Math.min(b_4[2], c_4[2])
				|| Math.max(b_4[1], c_4[1]) >= Math.min(b_4[3], c_4[3])) {
			return;
		}

		int offX = 0;
		int offY = 0;
		short cmd;
		// The loop stops only when j lands exactly on the next sprite's start offset. Each opcode
		// must therefore consume exactly its operand count, and any unlisted opcode consumes just
		// one short.
		for (short j = c_5[spriteIdx]; j != c_5[spriteIdx + 1]; ) {
			// The low byte is the opcode; for opcode 0 the high byte is the image index.
			switch ((cmd = d_5[j++]) & 0xff) {
				case 4: // sub-sprite
					// Sub-sprites are drawn relative to the latest offset command and are clipped
					// again by their own rectangle.
					a(g, d_5[j++], drawX + offX, drawY + offY);
					break;
				case 3: // offset
					offX = d_5[j++];
					offY = d_5[j++];
					break;
				case 0: { // drawImage; the high byte holds the image index
					int savedX = g.getClipX();
					int savedY = g.getClipY();
					int savedW = g.getClipWidth();
					int savedH = g.getClipHeight();
					int imgX = d_5[j++];
					int imgY = d_5[j++];
					x = b_4[0];
					y = b_4[1];
					// clipRect intersects with the current clip, so the image never paints outside
					// the sprite rectangle. The saved clip is restored afterwards so later
					// commands are not narrowed.
					g.clipRect(x, y, b_4[2] - b_4[0], b_4[3] - b_4[1]);
					Image sprite = a_14[cmd >> 8];
					// Anchor 20 is TOP|LEFT. The image is shifted by (imgX, imgY) so that region
					// lands at the sprite's corner.
					g.drawImage(sprite, x - imgX, y - imgY, 20);
					g.setClip(savedX, savedY, savedW, savedH);
					break;
				}
			}
		}
	}

	// ===================== Animation =====================

	public static void b(DataInputStream data) throws IOException {
		a_15 = a_15(data);
	}

	public static short[][] a_11(int animId) {
		return a_15[animId];
	}

	// ===================== Data I/O =====================
	//
	// Each reader takes a DataInputStream and returns a filled array; each
	// writer takes a DataOutputStream and the array to write. The length
	// prefix is `short` in both cases.

	public static String[] a_12(DataInputStream data) throws IOException {
		String[] array = new String[data.readShort()];
		for (int i = 0; i < array.length; i++) {
			array[i] = data.readUTF();
		}
		return array;
	}

	public static void a(DataOutputStream out, String[] array) throws IOException {
		out.writeShort(array.length);
		for (int i = 0; i < array.length; i++) {
			out.writeUTF(array[i]);
		}
	}

	public static short[] a_13(DataInputStream data) throws IOException {
		short[] array = new short[data.readShort()];
		for (int i = 0; i < array.length; i++) {
			array[i] = data.readShort();
		}
		return array;
	}

	public static short[][] a_14(DataInputStream data) throws IOException {
		short[][] array = new short[data.readShort()][];
		for (int i = 0; i < array.length; i++) {
			array[i] = a_13(data);
		}
		return array;
	}

	public static short[][][] a_15(DataInputStream data) throws IOException {
		short[][][] array = new short[data.readShort()][][];
		for (int i = 0; i < array.length; i++) {
			array[i] = a_14(data);
		}
		return array;
	}

	public static int[] a_16(DataInputStream data) throws IOException {
		int[] array = new int[data.readShort()];
		for (int i = 0; i < array.length; i++) {
			array[i] = data.readInt();
		}
		return array;
	}

	public static void a(DataOutputStream out, int[] array) throws IOException {
		out.writeShort(array.length);
		for (int i = 0; i < array.length; i++) {
			out.writeInt(array[i]);
		}
	}

	public static int[][] a_17(DataInputStream data) throws IOException {
		int[][] array = new int[data.readShort()][];
		for (int i = 0; i < array.length; i++) {
			array[i] = a_16(data);
		}
		return array;
	}

	public static void a(DataOutputStream out, int[][] array) throws IOException {
		out.writeShort(array.length);
		for (int i = 0; i < array.length; i++) {
			a(out, array[i]);
		}
	}

	public static void c(DataInputStream data) throws IOException {
		data.readBoolean();
	}

	public static void a(DataOutputStream out) throws IOException {
		out.writeBoolean(l_3);
	}

	// ===================== Audio =====================

	public static void a(boolean enable) {
		c(enable);
		k_3 = enable;
	}

	public static boolean a_18() {
		return k_3;
	}

	public static void f() {
		a(!a_18());
	}

	// ===================== Array helpers =====================

	/**
	 * Opens `count` slots at `index` by shifting the elements from `index`
	 * onwards to the right. Returns the new length.
	 */
	public static int a(int[] array, int length, int count, int index) {
		int newLength = length + count;
		try {
			int copyCount = length - index;
			for (int i = 1; i <= copyCount; i++) {
				// Copying runs from the back so the overlapping shift to the right never
				// overwrites elements it has not moved yet. The array needs room for length+count
				// elements. If it is too small the exception is swallowed and the larger length is
				// still returned.
				array[newLength - i] = array[(newLength - i) - count];
			}
		} catch (Exception e) {
		}
		return newLength;
	}

	/**
	 * Removes `count` elements at `index`, shifting the tail left.
	 * Returns the new length.
	 */
	public static int b(int[] array, int length, int count, int index) {
		int newLength = length - count;
		// A forward copy is correct for a left shift. Example: length 5, count 2, index 1 moves
		// elements 3 and 4 to 1 and 2 and returns 3.
		for (int i = 0; i < newLength - index; i++) {
			array[i + index] = array[i + index + count];
		}
		return newLength;
	}

	public static int a_19(int[] array, int length, int value) {
		for (int i = 0; i < length; i++) {
			if (value == array[i]) return i;
		}
		return -1;
	}

	public static int b(int[] array, int length, int value) {
		if (-1 == a_19(array, length, value)) {
			// Opening one slot at the end and filling it appends the value only if it is absent,
			// so the list never holds duplicates.
			length = a(array, length, 1, length);
			array[length - 1] = value;
		}
		return length;
	}

	public static int c(int[] array, int length, int value) {
		int index;
		if ((index = a_19(array, length, value)) > -1) {
			// Only the first occurrence is removed.
			length = b(array, length, 1, index);
		}
		return length;
	}

	// ===================== Music =====================

	public static void a(String path) throws IOException {
		try {
			a_16 = null;
			a_16 = Manager.createPlayer(a_4.getClass().getResourceAsStream(path), "audio/midi");
		} catch (Exception e) {
		}
	}

	public static void d_3(int track) {
		z = track;
		// Only track 8 has music, but z still records the track so that resuming calls d_3 with
		// it.
		if (track != 8) return;        // only track 8 has music
		if (!k_3) return;
		try {
			g();
			a("/" + track + ".mid");
			a_16.setLoopCount(-1);
			a_16.start();
		} catch (Exception e) {
		}
	}

	public static void g() {
		if (a_16 == null) return;
		try {
			a_16.stop();
			a_16.close();
		} catch (Exception e) {
		}
	}

	public static void b(boolean pause) {
		if (pause) {
			g();
		} else {
			d_3(z);
		}
	}

	public static void c(boolean keepPlaying) {
		if (!keepPlaying) {
			g();
		}
	}

	public static boolean d_4(int track) {
		if (null == a_16) return false;
		if (track != 8) return false;
		// 400 is Player.STARTED.
		return (400 == a_16.getState());
	}

	// ===================== Main loop =====================

	/**
	 * Loads all game resources and saved settings, advancing the progress
	 * bar along the way.
	 */
	public final void h() {
		au();
		A(10);
		new a();
		c();
		b();
		A(100);
		System.gc();
		b_3 = this;
		N();
		A(200);
		try {
			f(new DataInputStream(a_3.getClass()
					.getResourceAsStream("/Languages" + StarWars.languageId + ".bin")));
		} catch (Exception e) {
		}
		A(300);
		try {
			a(a_3.getClass().getResourceAsStream("/idx.all"));
		} catch (Exception e) {
		}
		// This must run after the index and image names have been loaded from idx.all.
		a_22(4, 11, 29);
		A(400);
		try {
			DataInputStream data = new DataInputStream(a_3.getClass().getResourceAsStream("/bin.all"));
			m(data);
			b(data);
			A(500);
			k(data);
			d_8 = new int[a_23.length][2];
			A(600);
			g(data);
			d(data);
			n(data);
			A(700);
			data.close();
		} catch (Exception e) {
		}
		O();
		p();
		A(800);
		a(false, 80, 100);
		A(900);
		a_6 = a_37();
		T();
		A(1000);
		av();
	}

	public final void i() {
		q();
		b(true);
		c(false);
	}

	/**
	 * Called by the system when the canvas is hidden: pauses the game
	 * unless it is quitting.
	 */
	public void hideNotify() {
		// The game is not paused while quitting, so the loop can still exit.
		if (!c_2) {
			k();
		}
	}

	/**
	 * Called by the system when the canvas is shown again: resumes the game.
	 */
	public void showNotify() {
		l();
	}

	public final void j() {
		new Thread(this).start();
	}

	// ===================== Pause flow =====================

	public final synchronized void k() {
		b = true;
	}

	public final synchronized void l() {
		b = false;
		if (b_3 != null && !x_3) {
			aw();
		}
	}

	public final void m() {
		b = false;
		c_2 = true;
	}

	public final void n() {
		d();
		c_6 = 0L;
		a_6 = 0L;
		e_2 = 0;
	}

	/**
	 * Hard reset of the game session.
	 */
	public final void o() {
		n();
		H();
		i_2 = 0;
		t = 0;
		u = 0;
		j = 0;
		k_2 = 0;
		l_2 = 0;
		m_2 = 0;
		r_2 = v = a_2;
		s = w_2 = b_2;
		aN();
		M();
		// a_35 is called until it returns null, emptying what it returns.
		while (null != a_35()) {
			// drain until a_35 returns null
		}
		x_3 = false;
	}

	// ===================== Game loop =====================

	public void run() {
		try {
			while (!c_2) {

				synchronized (this) {
					// A change of b is applied exactly once, under the lock that k and l also
					// hold. Both branches stop the current player, since c(false) and b(true) each
					// call g.
					if (b != a) {
						a = b;
						d();
						if (b) {
							b(b);
							c(false);
						} else {
							c(true);
							b(b);
						}
					}
				}

				if (!b) {
					a_6 = a_37();
					// c_6 is zeroed while paused, so the first frame after a resume gets a delta
					// of 0. Without that, the whole pause would count as elapsed time.
					b_8 = (c_6 == 0L) ? 0L : a_6 - c_6;
					c_6 = a_6;
					e_2++;

					E((int) b_8);
					C();
					aP();
					f_2 = false;
					g_2 = false;
					System.gc();
					Thread.yield();
					// keep this frame's pressed keys as the previous frame's
					System.arraycopy(i_4, 0, j_2, 0, 4);
					a_8(i_4);
				} else {
					Thread.sleep(200L);
					c_6 = 0L;
				}
			}
		} catch (Throwable t) {
		}
		// Any exception or error ends the loop and closes the MIDlet.
		a_3.notifyDestroyed();
	}

	// ===================== Save / load =====================

	public final void p() {
		try {
			RecordStore            rs     = RecordStore.openRecordStore("starwars", true);
			ByteArrayInputStream   bis    = null;
			DataInputStream        dis    = null;
			byte[]                 data   = null;
			try {
				data = rs.getRecord(1);
			} catch (Exception e) {
			}
			rs.closeRecordStore();
			if (null != data) {
				bis = new ByteArrayInputStream(data);
				dis = new DataInputStream(bis);
				if (22 == dis.readByte()) {
					// c reads and discards the boolean written by a(dos), keeping the stream
					// aligned with the saved layout.
					c(dis);
					c_12 = dis.readByte();
					d_10 = dis.readByte();
					j(dis);
					i(dis);
				}
				dis.close();
			}
		} catch (Exception e) {
		}
	}

	public final void q() {
		try {
			ByteArrayOutputStream   bos  = new ByteArrayOutputStream();
			DataOutputStream        dos  = new DataOutputStream(bos);
			// The leading 22 is a format tag. p ignores a record that starts with anything else,
			// and fields must be read back in exactly this order.
			dos.writeByte(22);
			a(dos);
			dos.writeByte(c_12);
			dos.writeByte(d_10);
			c(dos);
			b(dos);
			byte[]   data = bos.toByteArray();
			try {
				// The store is deleted and recreated so the new record gets ID 1 again, which is
				// the record p reads.
				RecordStore.deleteRecordStore("starwars");
			} catch (Exception e) {
			}
			RecordStore rs;
			(rs = RecordStore.openRecordStore("starwars", true)).addRecord(data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public final void r() {
		v();
	}

	// ===================== Objects =====================

	public final void d(DataInputStream data) throws IOException {
		a_17 = new o[22];
		short objectCount = data.readShort();
		for (int i = 0; i < objectCount; i++) {
			o object = new o();
			object.b(data);
			// Objects with index -1 or 22 are not stored. 22 would also fall outside the 22-slot
			// table.
			if (-1 != object.a_3 && 22 != object.a_3) {
				a_17[object.a_3] = object;
			}
		}
		o.a(data);
	}

	public final o a_20(int objectIdx) {
		return a_17[objectIdx];
	}

	// ===================== Elements =====================

	public final void s() {
		a_18.removeAllElements();
		A = 1000;
		b_9.removeAllElements();
	}

	public final void t() {
		a_18.removeAllElements();
		b_9.removeAllElements();
		a_19 = null;
	}

	public final a a_21(int elementId) {
		for (int i = 0; i < a_18.size(); i++) {
			a element = (a) a_18.elementAt(i);
			if (element.a_2 == elementId) return element;
		}
		return null;
	}

	public final a b_6(int objectId) {
		for (int i = 0; i < a_18.size(); i++) {
			a element = (a) a_18.elementAt(i);
			if (element.a.a_3 == objectId) return element;
		}
		return null;
	}

	public final a a(int objectIdx, boolean forceId, int elementId) {
		o object = a_20(objectIdx);
		if (object == null) return null;
		if (!forceId) {
			// Automatic element IDs count up from A, which s resets to 1000.
			elementId = A++;
		}
		a element = new a(object, elementId);
		a_18.addElement(element);
		c(element);
		if (element.a.a()) {
			a_19 = element;
		}
		if (16 == element.a.a_3) {
			b_9.addElement(element);
		}
		return element;
	}

	public final a a(int objectIdx, boolean forceId, int elementId, int[] args) {
		a element;
		if (null == args) return null;
		if ((element = a(objectIdx, forceId, elementId)) != null) {
			element.a(args);
		}
		return element;
	}

	public final a a(int objectIdx, boolean forceId, int elementId, int arg0, int arg1, int arg2) {
		// e_4 is a shared static buffer, so its contents are only valid until the next call that
		// fills it.
		e_4[0] = arg0;
		e_4[1] = arg1;
		e_4[2] = arg2;
		return a(objectIdx, forceId, elementId, e_4);
	}

	public final void a(a element) {
		if (null == element) return;
		if (element == a_19) {
			d(false);
			a_19 = null;
		}
		a_18.removeElement(element);
		b_9.removeElement(element);
		if (!element.a_8(8)) {
			d(element);
		}
	}

	// ===================== String table =====================

	public final void e(DataInputStream data) throws IOException {
		int count = data.readUnsignedByte();
		f_5 = new short[count];
		byte[][] entries = new byte[count][];
		short offset = 0;
		for (int i = 0; i < count; i++) {
			int len = data.readUnsignedByte();
			f_5[i] = offset;
			entries[i] = new byte[len];
			data.readFully(entries[i]);
			offset = (short) (offset + len);
		}
		// Offsets are shorts, so the total text must stay under 32768 bytes. For example, entries
		// of 3 and 5 bytes give f_5 = {0,3} and b_10 of 8 bytes.
		b_10 = new byte[offset];
		for (int i = 0; i < count; i++) {
			System.arraycopy(entries[i], 0, b_10, f_5[i], entries[i].length);
		}
		// A trailing short is read only to advance the stream.
		data.readShort();
	}

}
