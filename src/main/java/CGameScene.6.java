import java.io.DataInputStream;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CGameScene extends Canvas implements Runnable
{
  public boolean             a;
  public boolean             b;
  public static int          a_2                           = c.a;
  public static int          b_2                           = c.b;
  public int                 c_3                           = 0;
  public boolean             d_3;
  public static CGameScene   b_3;
  private static final int[] w;
  public static int          f_3;
  public static int[]        e_4;
  public int                 j;
  public int                 m_2;
  public int                 p_2;
  public int                 q_2;
  public int                 s;
  public int                 t;
  public int                 u;
  public int                 v;
  public static int          x;
  public int                 y                             = 16;

  public short[]             a_11                          = null;
  public int[]               h_4;
  public int[]               j_2;
  public static short[]      e_5;
  public static boolean      j_3;
  public static boolean      k_3;
  public static int          z;
  public int                 A;

  public Vector              a_18                          = new Vector();
  public a                   a_19;

  public short[]             f_5;
  public short               b_11;
  public short               e_6;
  public byte[]              c_8;
  public short               g_5;
  public byte[]              d_7;
  public Vector              c_9;
  public boolean             m_3;
  public Image[]             b_12;
  public int                 E;
  public int                 F;
  private String[]           h_6;
  private byte               i_6                           = -1;
  public int[][]             d_8;
  public byte                g_6;

  public String[]            g_7                           = null;

  public Stack               a_25                          = new Stack();

  public a                   b_17;

  public Object[]            a_26;
  public short[]             q_5;

  public int                 T;  //当前段落数

  public boolean             t_2;

  public int                 U;
  public int                 V;

  public a                   c_14;

  public int                 W;
  public int                 X;

  public short[]             r_4;
  public short[]             s_3;

  public int                 Y;

  public int[]               r_5;
  public int[]               s_4;

  public short[]             t_3;

  public Vector              e_11;

  public int                 Z;
  public int                 aa;
  public int                 ab;
  public int                 ac;
  public boolean             u_2                           = false;

  public int[]               t_4;

  public a                   d_13;

  public int                 ad;
  public int                 ae;
  public int                 af;
  public int                 ag;
  public boolean             v_2;
  public int                 ah; //fade out

  public static final int    ai;
  public static final int    aj;

  public int[][]             g_9;
  public int                 ak                            = -1;
  public int                 al                            = -1;

  public a[]                 a_27;
  public a[][]               a_28;

  public int                 am;
  public int                 an;
  public int                 ao;
  public int                 ap;
  public int                 aq;

  public boolean             x_3;
  public int                 ar;

  public static final int[][] k_8;
  public static int[]        v_3;

  public final void ad()
  {
    if (null != a_19 && null != a_19.b_4 && null != a_19.b_4.b_6 && 0 == a_19.e)
    {
      int[] area = a_19.b_4.b_6[0];
      if (null != b_17 && d(area, b_17.l) && !b_17.a_8(8))
      {
        return;
      }
      b_17 = null;
      for (int i = 0; i < a_18.size(); i++)
      {
        a actor = (a) a_18.elementAt(i);
        if (!actor.a_8(8) && actor.a.b() && d(area, actor.l))
        {
          b_17 = actor;
          return;
        }
      }
    }
  }

  /**
   * Reads the segment table: a count, then per segment an int type tag and its payload. Only tags
   * 0, 1, 2, 5 and 10 have a parser; any other tag leaves its slot null and reads no payload, so
   * later segments would be read from the wrong offset.
   */
  public final void l(DataInputStream in)
  throws IOException
  {
    short count = in.readShort();
    a_26 = new Object[count];
    q_5 = new short[count];

    for (int i = 0; i < count; i++)
    {
      // The type is read as an int but kept as a short, so only the low 16 bits decide the parser.
      q_5[i] = (short) in.readInt();
      a_26[i] = null;

      switch (q_5[i])
      {
        case 0:
             a_26[i] = b_11(in);
        break;
        case 1:
             a_26[i] = c_9(in);
        break;
        case 2:
             a_26[i] = d_8(in);
        break;
        case 5:{
             // Type 5 carries a single signed byte, boxed so that it fits the Object table.
             Integer value = new Integer(in.readByte());
             a_26[i] = value;
        }  break;
        case 10:{
             a_26[i] = a_30(in);
        }  break;
      }
    }
  }

  /**
   * Enters the scene: loads the segment file named by a_11[2]. Any read error is swallowed, which
   * can leave a_26 and q_5 partly filled or null.
   */
  public final void ae()
  {
    v_3 = k_8[1];

    try
    {
      DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(g_7[a_11[2]]));
      l(in);
      A(850);
      in.close();
    }
    catch(Exception e)
    {
    }

    if (0 != a_11[1])
    {
      r();
      f_3(a_11[1]);
    }

    // T = -1 means no segment has started yet; the ah() request makes the next p() call advance to
    // segment 0.
    T = -1;
    ah();
  }

  public final void af() {
    a(c_14);
    c_14 = null;

    // Only ends the current segment when T is a valid index; after the last segment T equals
    // a_26.length and nothing is ended.
    if (T >= 0 && T < a_26.length)
    {
      r(T);
    }
    if (m_3)
    {
      w();
    }
  }

  /**
   * Segment changes requested with ah() are handled before the update, so the update always runs
   * against the segment that is current.
   */
  public final void p(int elapsed)
  {
    // Each ag() clears t_2, but a segment's start routine may call ah() again, so several segments
    // can be stepped through in one frame.
    while (t_2)
    {
      ag();
    }

    d_7(elapsed, T);
  }

  public final void n(Graphics g)
  {
    b(g, T);
  }

  // Starts the script segment at the given index according to its type.
  public final void q(int index)
  {
    // Out-of-range indexes are ignored, so q, r, d_7 and b can be called with T = -1 or T past the
    // end.
    if (index >= q_5.length || index < 0) return;

    switch (q_5[index]) {
    case 0: {
      b(a_26[index]);
    } break;
    case 1: {
      c(a_26[index]);
    } break;
    case 2: {
      d(a_26[index]);
    } break;
    case 5: {
      // Type 5 data is wrapped with an extra Integer 0 before it is passed on.
      a(new Object[] { a_26[index], new Integer(0)});
    }
      break;
    case 10: {
      a(a_26[index]);
    } break;
    }
  }

  // Ends the script segment at the given index.
  public final void r(int index)
  {
    if (index >= q_5.length || index < 0) return;

    switch (q_5[index]) {
    case 0: {
      ao();
    } break;
    case 1: {
      aq();
    } break;
    case 2: {
      ar();
      break;
    }
    }
  }

  public final void d_7(int elapsed, int index)
  {
    if (index >= q_5.length || index < 0) return;

    switch (q_5[index]) {
    case 0:
      u(elapsed);
      break;
    case 1:
      v(elapsed);
      break;
    case 2:
      x(elapsed);
      break;
    // Type 5 ends itself right away on its first update by asking for the next segment.
    case 5:
      ah();
      break;
    }
  }

  public final void b(Graphics g, int index) {
    if (index >= q_5.length || index < 0) return;

    switch (q_5[index]) {
    case 0: {
      r(g);
    } break;
    case 1: {
      s(g);
    } break;
    case 2: {
      u(g);
    } break;
    }
  }

   /**
    * Moves to the next segment: ends the current one, steps T, and either starts the new one or,
    * past the last one, calls d(true).
    */
   public final void ag()
   {
      if (T >= 0)
      {
        r(T);
      }

        T++;
        t_2 = false;

      if (T < a_26.length)
      {
        q(T);
      }
      else
      {
        d(true);
      }
   }

   /**
    * Only valid while 0 <= T < q_5.length; any other T throws.
    */
   public final int c_8() {
     return q_5[T];
   }

   public final void ah() {
     t_2 = true;
   }

   /**
    * Key 28 skips the current segment; returns whether the key was used.
    */
   public final boolean h_4(int key)
   {
     if (28 == key)
     {
       ah();
       return true;
     }
     else
     {
       return false;
     }
   }

  /**
   * Keys 2 and 5 move a_19 by one step left or right. Input is ignored while u_2 is set or while
   * a_19.y is not 0.
   */
  public final void e_6(int step, int key)
  {
    if (u_2) return;

    if (0 == a_19.y)
    {
      int direction = 0;
      if (2 == key)
      {
        direction = -1;
      }
      else if (5 == key)
      {
        direction = 1;
      }

      if (0 != direction)
      {
        d_3(9);
        a_19.y = 2;
        a_19.a(a_19.l[0] + step * direction, a_19.l[1], a_19.l[0], a_19.l[1]);
      }
    }
  }

  /**
   * Returns true when the actor, shifted into screen space with a margin in pixels, lies past the
   * tested edges; b_12 uses it with a margin of 16 to tell when an item has left the screen.
   */
  public final boolean a(a actor, int margin)
  {
    int screenX = d(actor.l) - (p_2 - t);
    int screenY = e(actor.l) - (q_2 - u);

    if (screenY - margin <= n.b && (screenX + margin >= 0 || screenY <= 0))
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  /**
   * Type 10 payload: three ints. Index 0 is passed as a type to a(...,...), and indexes 1 and 2
   * become U and V.
   */
  public static Object a_30(DataInputStream in)
  throws IOException
  {
    int[] values = new int[3];
    for (int i = 0; i < 3; i++)
    {
      values[i] = in.readInt();
    }
    return values;
  }

  public final void a(Object data) {
    int[] values = (int[]) data;
    U = values[1];
    V = values[2];
    c_14 = a(3, false, 0, h_6(c.e, c.f), i_6(c.e, c.f), 0);
    c_14.a_4 = 1;

    W = h_6(U, V);
    X = i_6(U, V);

    a(values[0], false, 0, W, X, 0);

    a_19.a(f(0, -1));
    a_19.b(0);
    i(true);
    j(false);

    ah();
  }

  public final void ai()
  {
    ae();
    ak();
    aM();
    ag();
  }

  public final void aj() {
    al();
    af();
    aO();
  }

  public final void s(int elapsed) {
    t(elapsed);
    p(elapsed);
  }

  public final void o(Graphics g) {
    if (!e_5())
      return;
    l(g);
    n(g);
  }

  public final void ak() {
    am();
  }

  public final void al() {
    an();
  }

  public final void t(int elapsed) {
    // Y holds the elapsed time in 16.16 fixed point seconds; 500 ms adds 0x8000.
    Y += elapsed * 0x10000
        / 1000;
  }

  public final void p(Graphics g) {
    E(g);
    int shake = 0;
    if (j_3())
    {
      shake = b(0, m_2, 0);
      g.translate(shake, shake);
    }
    q(g);
    if (j_3())
    {
      g.translate( -shake, -shake);
    }
    F(g);
  }

  /**
   * 35 * 4 + 10 = 150 star positions, drawn at random within the n.q by n.r area; q(Graphics)
   * relies on both arrays having this length.
   */
  public final void am() {
    Y = 0;
    r_4 = new short[35 * 4 + 10];
    s_3 = new short[35 * 4 + 10];
    for (int i = 0; i < 35 * 4 + 10; i++)
    {
      r_4[i] = ( (short) a(n.q));
      s_3[i] = ( (short) a(n.r));
    }
  }

  public final void an() {
    r_4 = null;
    s_3 = null;
  }

  // Picks the colour of a star by its index among the given total.
  public static void a(Graphics g, int index, int total) {
    if (0 == index) {
       g.setColor(0xA998FF);
    } else if (1 * total / 7 == index) {
      g.setColor(0x9280F0);
    } else if (2 * total / 7 == index) {
       g.setColor(0xFFFFFF);
    } else if (3 * total / 7 == index) {
      g.setColor(0x372391);
    } else if (4 * total / 7  == index) {
      g.setColor(0x4634A4);
    } else if (5 * total / 7  == index) {
      g.setColor(0x10006D);
    } else if (6 * total / 7  == index) {
      g.setColor(0xC8BBFF);
    }
  }

  public final void q(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, n.q, n.r);

    int offsetX = g_6(0, Y);
    int offsetY = b(0, Y, 0);
    for (int i = 0; i < 35 * 4 + 10; i++)
    {
      a(g, i, 35 * 4 + 10);
      int px = b(r_4[i] + offsetX, a_2);
      int py = b(s_3[i] + offsetY, b_2);
      g.drawLine(px, py, px, py);
    }
  }

  /**
   * Type 0 payload: a short count, then per item an int offset, an int speed and a short delay,
   * read in that order.
   */
  public static Object b_11(DataInputStream in)
  throws IOException
  {
    short count = in.readShort();
    int offsets[] = new int[count];
    int speeds[] = new int[count];
    short delays[] = new short[count];

    for (int i = 0; i < count; i++)
    {
      offsets[i] = in.readInt();
      speeds[i] = in.readInt();
      delays[i] = in.readShort();
    }
    Object[] result = new Object[]{offsets, speeds, delays};

    return result;
  }

  public final void b(Object data) {
    Object[] parts = (Object[]) data;
    r_5 = (int[])parts[0];
    s_4 = (int[])parts[1];
    t_3 = (short[])parts[2];

    e_11 = new Vector();

    Z = -1;

    // An empty list gives a delay of 0, so ap() is called on the first update.
    ab = t_3.length > 0 ? t_3[0] : 0;

    // ac counts down the time in ms until the next shot aimed at a_19.
    ac= 6000;
  }

  public final void ao() {
    for (int i = 0; i < e_11.size(); i++)
    {
      a item = (a)e_11.elementAt(i);
      a(item);
    }

    e_11 = null;

    r_5 = null;
    s_4 = null;
    t_3 = null;
  }

  public final void u(int elapsed)
  {
    a(elapsed, false);
  }

  /**
   * suppressed stops spawning and shooting while items already on screen keep moving. With
   * suppressed set, b_12 also destroys every item at once.
   */
  public final void a(int elapsed, boolean suppressed) {
    u_2 = suppressed;
    aa = -1;
    for (int i = 0; i < e_11.size(); i++)
    {
      if (b_12(elapsed, i))
      {
        a item = (a)e_11.elementAt(i);
        a(item);
        // i-- makes up for the removal, so the element that moves into slot i is not skipped.
        e_11.removeElementAt(i--);
      }
    }
    ab -= elapsed;
    if (ab <= 0)
    {
      if (!suppressed)
      {
        ap();
      }
    }

    ac= Math.max(0, ac - elapsed);
    if (0 == ac)
    {
      if (!suppressed)
      {
        a_2(e_4, a_19.l);
        // The spread is random: a(262144) - 131072 gives plus or minus 2.0 in 16.16 fixed point.
        e_4[0] += a(262144) - 131072;
        e_4[1] += 0x050000;
        d_3(1);
        a(1, e_4,
            f(0, -1), a(a_19.l, e_4), 0,
            a_19.a_2, 0, 4, 2);

        ac = 6000;
      }
    }

    // The segment ends only when every item has spawned and gone, the segment type is 0 and a_19
    // is not moving.
    if (0 == e_11.size() &&
        r_5.length == Z && 0 == c_8() && 0 == a_19.y)
    {
      ah();
    }

  }

  // Moves one falling item; returns true once it has left the screen.
  public final boolean b_12(int elapsed, int index)
  {
    int step = a(0, elapsed, 1000);
    a item = (a) e_11.elementAt(index);
    // aa keeps the spawn index of the first item (in list order) above a_19 during this frame; it
    // is reset to -1 each frame.
    if (aa < 0 && item.l[1] < a_19.l[1])
    {
      aa = item.o_2;
    }

    item.l[1] += c(s_4[item.o_2], step);
    if (u_2 || (!item.a_8(8) && a_19.b_7(item.l[0], item.l[1], item.a.d)))
    {
      if (!u_2)
      {
        g(1000,
            0x9999);
        a_19.a_9(-13, false);

      }

      item.a_9(-1, true);

    }

    if (a(item, 16))
    {
      return true;
    }

    return false;
  }

  public final void r(Graphics g) {
    a(g, n.i, n.j, 48, 8, 48 *  a_19.a_3 /
        a_19.a.a_2(), 0xFD0000, 0, 0xDEFF);
  }

  /**
   * Z is clamped to r_5.length, so calling this again after the last spawn does nothing.
   */
  public final void ap(){
    Z = Math.min(r_5.length, Z + 1);

    if (r_5.length == Z) return;

    int posX = h_6(U, V) + r_5[Z];
    int posY = i_6(g_6(posX, 0), -8);

    a item = a(4, false, 0, posX, posY, 0);
    item.o_2 = Z;
    e_11.addElement(item);

    // ab is reloaded only while another item is left; after the last one it stays at 0 or below.
    if (Z + 1< r_5.length)
    {
      ab = t_3[Z + 1];
    }

  }

  /**
   * Type 1 payload: two header ints followed by a type 0 item list. header[0] is a speed base and
   * header[1] the start distance used in c(Object).
   */
  public final Object c_9(DataInputStream in)
  throws IOException
  {
     int[] header = new int[2];
      for (int i = 0; i < header.length; i++)
      {
        header[i] = in.readInt();
      }

    {
      Object items = b_11(in);
      Object[] result = {header, items};
      return result;
    }
  }

  public final void c(Object data) {
    t_4 = (int[])((Object[]) data )[ 0];

    b(((Object[]) data )[1]);

    d_13 = a(7, false, 0, a_19.l[0],
        a_19.l[1] + t_4[1], 0);
    // ad starts at 1.0 in 16.16; ae and af are its rate and acceleration and are both zero until
    // the charge is full.
    ad= 0x10000;
    ae = 0;
    af = 0;
    ag = 0;
    v_2 = false;
    ah = 0;
  }

  public final void aq() {
    ao();

    a(d_13);
    d_13 = null;
  }

  public final void v(int elapsed) {
    if (v_2)
    {
      w(elapsed);
      return;
    }
    int step = a(0, elapsed, 1000);

    if (ag < 0x10000)
    {
      if (c_3(8))
      {
        // The charge rises only while c_3(8) holds, otherwise it drains; it reaches full at
        // 0x10000.
        int charge = c(2162, b_3.i_4(5));
        ag = Math.min(0x10000, ag + charge);
        if (0x10000 == ag)
        {
          ae = 196608;
          af = -65536;
          a_19.d_4(14);
          a_19.e = 3000;
        }
      }
      else
      {
        // Draining at 0x3333 per second takes about five seconds to go from full to empty.
        ag =Math.max(0, ag - c(step, 0x3333));
      }
    }

    ae += c(af, step);
    ad += c(ae, step);

    int speed = t_4[0] - ad;

    d_13.l[1] -= c(step, speed);
    d_13.l[0] = a_19.l[0];

    a(elapsed, 0x10000 == ag);

    // Once d_13 has reached a_19's height, the segment switches to the wipe handled by w(int) and
    // t(Graphics).
    if (d_13.l[1]<= a_19.l[1])
    {
      v_2 = true;

      a(d_13);
      d_13 = null;
      }
    else
    {
      if (0x10000 == ag)
      {
        if (ae < 0)
        {
          a_19.d_4(1);
        }

        if (ad < 0x10000)
        {
          ah();
        }
      }
    }
  }

  public final void c(Graphics g, int textId)
  {
    a(g, a(a_25(textId), 2, n.s), 2, n.w, n.x, 3, 0x8EC7D6);

  }

  public final void s(Graphics g) {
    if (v_2)
    {
      t(g);
      return;
    }

    if (ag >= 0x10000)
    {
      if (a_19.e > 0)
      {
        c(g, 128);
      }
      return;
    }

    r(g);
    a(g, n.D, n.E, 8, 42, 42* ag / 0x10000, 0xEAFF, 0, 0xCB0F10);

    if (g_5())
    {
      if (a(a_19.l, d_13.l) < 20 * 0x10000)
      {
        if (!x_3)
        {
          d_3(0);
        }
        a(g, a_25(126), 2, n.w, n.x, 3, 0xFF0000);
      }
    }

    a(g, a_25(2), 2, n.K, n.L, 3, (g_5()
        ? 0xEAFF : 0xCB0F10));

    int distance = d_13.l[1] -  a_19.l[1];
    // Progress is 80 pixels wide times the share of t_4[1] already covered; this divides by zero
    // if t_4[1] is 0.
    a(g, 21, 7, 80, 9, 80 * (t_4[1] - distance) / t_4[1], 0xCB0F10, 0, 0xEAFF);
    a(g, a_25(130), 2, 60, 17, 17, 0x8EC7D6);
  }

  public final void w(int elapsed) {
    // ah grows at 80 pixels per second up to b_2; a_27 is called once, at the moment it reaches
    // b_2.
    if (ah < b_2)
    {
      ah = Math.min(ah + 80 * elapsed / 1000, b_2);
      if (b_2 == ah)
      {
        a_27(2000, -1, 39, 0, 0);
      }
    }
  }

  // Draws the diagonal wipe that grows with ah.
  public final void t(Graphics g) {
    g.setColor(0);

    int clipWidth = g.getClipWidth();
    int slant = ah;

    int startX = g.getClipX() + g.getClipWidth();
    int topY = g.getClipY() + g.getClipHeight();

    startX -= clipWidth;
    // Stepping two pixels at a time, starting on an odd pixel when slant is odd, keeps the lines
    // aligned as slant grows.
    startX += slant % 2;
    topY -= slant;

    for (int lineX = startX; lineX < g.getClipX() + g.getClipWidth() + slant; lineX += 2)
    {
      g.drawLine(lineX, topY, lineX - slant, topY + slant);
    }

    c(g, 129);

  }

  /**
   * Type 2 payload: a short row count, then six ints per row. The rows hold g_9[i][0] (spawn
   * time), [1] (n_3 delay) and [2], [3] (position).
   */
  public static Object d_8(DataInputStream in)
  throws IOException
  {
    int rows[][] = new int[in.readShort()][6];
    for (int i = 0; i < rows.length; i++)
    {
      for (int k = 0; k < rows[i].length; k++)
      {
        rows[i][k] = in.readInt();
      }
    }
    return rows;
  }

  public final void d(Object data) {
    g_9 = (int[][])data;
    // ak and al keep their cursor values from an earlier type 2 segment; only the first one sets
    // them to the middle, 2.
    if (ak < 0)
    {
      ak = 2;
    }
    if (al < 0)
    {
      al = 2;
    }

    ao = g_9.length;

    a_27 = new a[g_9.length];
    a_28 = new a[5][4];

    for (int i = 0; i < a_27.length; i++)
    {
      a_27[i] = null;
    }

    for (int i = 0; i < a_28.length; i++)
    {
      for (int k = 0; k < a_28[i].length; k++)
      {
        a_28[i][k]= null;
      }
    }

    an = 0;
    am = 0;
  }

  public final void ar() {
    for (int i = 0; i < a_27.length; i++)
    {
      a target = a_27[i];
      a(target);
    }
    g_9 = null;
    a_28 = null;
    a_27 = null;
  }

  public final void x(int elapsed) {
    an += elapsed;
    for (int i = 0; i < g_9.length; i++)
    {
      // Each row spawns once, as soon as the elapsed time passes its time and its slot is empty.
      if (null == a_27[i] && an > g_9[i][0])
      {
        z(i);
      }
    }

    am = Math.max(0, am - elapsed);

    for (int i = 0; i < a_27.length; i++)
    {
      a target = a_27[i];

      if (null != target && !target.a_8(8) && 0 != target.n_3)
      {
        if (0 == target.y)
        {
          target.n_3 = Math.max(0, target.n_3 - elapsed);
        }
        if (0 == target.n_3)
        {
          int offsetX = g_9[target.o_2][2] - U;
          int offsetY = g_9[target.o_2][3] - V;
          target.y = 2;
          target.a_5(a_19.l[0] + h_6(offsetX, offsetY), a_19.l[1] + i_6(offsetX, offsetY));

          a_31(target, 5000);

        }

      }
    }
  }

  /**
   * The cursor moves within columns 0 to 4 and rows 0 to 3, matching a_28[5][4]. Key 8 fires only
   * when the 500 ms cooldown am has run out.
   */
  public final void y(int key)
  {
    if (2 == key)
    {
      ak = Math.max(ak - 1, 0);
    }
    else if (5 == key)
    {
      ak = Math.min(ak + 1, 4);
    }
    else if (1 == key)
    {
      al= Math.max(al- 1, 0);
    }
    else if (6 == key)
    {
      al= Math.min(al+ 1, 3);
    }
    else if (8 == key && 0 == am)
    {
      int offsetX = j_2(ak) - U;
      int offsetY = k_3(al) - V;

      a target = a_28[ak][al];

      e_4[0] = a_19.l[0] + h_6(offsetX, offsetY);
      e_4[1] = a_19.l[1] + i_6(offsetX, offsetY);
      e_4[2] = 0;
      a_19.a_7(e_4, 0);

      am = 500;

      if (null !=target)
      {
        target.n_3 = g_9[target.o_2][1];
      }
    }
  }

  public final void u(Graphics g)
  {
    int x = j_2(ak);
    // The row is placed with j_2, the column helper, and not with k_3, so the drawn cursor can
    // differ from the aim used in y(int) when ai and aj differ.
    int y = j_2(al);

    g.setColor(0x37F500);
    g.drawLine(x - 5, y, x - 10, y);
    g.drawLine(x + 5, y, x + 10, y);
    g.drawLine(x, y - 5, x, y - 10);
    g.drawLine(x, y + 5, x, y + 10);

    if (!f_5())
    {
      return;
    }
      g.setColor(0xCB0F10);
      g.drawRect(x - ai / 2, y - aj / 2, ai, aj);

  }

  /**
   * Centre of a column in pixels: an 8-pixel margin plus half a cell. With ai = 20, column 2 gives
   * 8 + 40 + 10 = 58.
   */
  public static int j_2(int column)
  {
    return 8 + column * ai + ai / 2;
    }

  public static int k_3(int row)
  {
    return 8 + row * aj + aj / 2;
    }

  }
