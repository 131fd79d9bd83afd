import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class CGameScene extends Canvas implements Runnable {
    public boolean a;
    public boolean b;
    public boolean c_2;
    public static int a_2 = c.a;
    public static int b_2 = c.b;
    public int c_3 = 0;
    public int d_2 = 0;
    public static MIDlet a_3;
    public static CGameScene a_4;
    public static Display a_5;
    public static long a_6;
    public static int e_2;
    public String[] a_7 = new String[2];
    public int[] a_8 = new int[2];
    public boolean d_3;
    public boolean e_3;
    public boolean f_2;
    public boolean g_2;
    public static CGameScene b_3;
    public static int[] b_4 = new int[5];
    public static int[] c_4 = new int[5];
    public static boolean h_2 = false;
    public static Image a_9 = null;
    private boolean D = false;
    public static Random a_10 = new Random();
    // Sine values for a quarter turn, 16.16 fixed point
    private static final int[] w;
    private static final int ay;
    public static final int[] d_4;
    public static int f_3;
    public static int g_3;
    public static int h_3;
    public static int[] e_4;
    public static int[] f_4;
    public static int[] g_4;
    public int i_2;
    public int j;
    public int k_2;
    public int l_2;
    public int m_2;
    public int n_2;
    public int o_2;
    public int p_2;
    public int q_2;
    public int r_2;
    public int s;
    public int t;
    public int u;
    public int v;
    public int w_2;
    public static int x;
    public int y = 16;
    public short[] a_11 = null;
    public short[] b_5 = null;
    public boolean i_3 = false;
    public static Font a_12;
    public static Image b_6;
    public int[] h_4;
    public int[] i_4;
    public int[] j_2;
    public static String[] b_7;
    public static byte[] a_13;
    public static Image[] a_14;
    public static short[] c_5;
    public static short[] d_5;
    public static short[] e_5;
    public static boolean j_3;
    public static short[][][] a_15;
    public static boolean k_3;
    public static boolean l_3;
    public static Player a_16;
    public static int z;
    public long b_8 = 0L;
    public long c_6 = 0L;
    public o[] a_17;
    public int A;
    public Vector a_18 = new Vector();
    public a a_19;
    public Vector b_9 = new Vector();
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
    public byte d_10;
    public byte e_10;
    public byte f_10;
    public byte g_6;
    public String[] g_7 = null;
    public static short[] g_8;
    public static short[] h_7;
    public static short[] i_7;
    public static short[] j_6;
    public static short[] k_7;
    public static short[] l_6;
    public static short[] m_5;
    public static short[] n_5;
    public static final short[][] b_15;
    public static final short[][] c_13;
    public Stack a_25 = new Stack();
    public Stack b_16 = new Stack();
    public int L = 0;
    public int M = 0;
    public int N = -1;
    public Vector d_11 = null;
    public boolean r_3;
    public long d_12;
    public short[] o_5 = null;
    public short[] p_5 = null;
    public int O;
    public int P;
    public static boolean s_2;
    public static int Q;
    public int R;
    public int S;
    public a b_17;
    public Object[] a_26;
    public short[] q_5;
    public int T;
    public boolean t_2;
    public int U;
    public int V;
    public a c_14;
    public int W;
    public int X;
    public short[] r_4;
    public short[] s_3;
    public int Y;
    public int[] r_5;
    public int[] s_4;
    public short[] t_3;
    public Vector e_11;
    public int Z;
    public int aa;
    public int ab;
    public int ac;
    public boolean u_2 = false;
    public int[] t_4;
    public a d_13;
    public int ad;
    public int ae;
    public int af;
    public int ag;
    public boolean v_2;
    public int ah;
    public static final int ai;
    public static final int aj;
    public int[][] g_9;
    public int ak = -1;
    public int al = -1;
    public a[] a_27;
    public a[][] a_28;
    public int am;
    public int an;
    public int ao;
    public static int[] u_3;
    public static short[][] d_14;
    public static short[][][] b_18;
    public boolean w_3 = false;
    public int ap;
    public int aq;
    public boolean x_3;
    public short[] u_4;
    public boolean y_3;
    public static final short[][] e_12;
    public boolean z_3;
    public int ar;
    public Vector f_11 = new Vector();
    public Vector g_10 = new Vector();
    public int as;
    public Vector h_8;
    public int at;
    public int au;
    public int av;
    public int aw;
    public int ax;
    public boolean A_3;
    public boolean B_2 = false;
    public byte h_9 = -1;
    public int[][] h_10;
    public int[][] i_8 = new int[10][17];
    public boolean C_2 = false;
    public final int[][] j_7 = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    public Stack c_15 = new Stack();
    public static final int[][] k_8;
    public static int[] v_3;

    static {
        int[] unusedA = new int[]{65536, 65536, 131072, 393216, 1572864, 7864320, 47185920, 330301440, -1652555776};
        w = new int[]{0, 3215, 6423, 9616, 12785, 15923, 19024, 22078, 25079, 28020, 30893, 33692, 36409, 39039, 41575, 44011, 46340, 48558, 50660, 52639, 54491, 56212, 57797, 59243, 60547, 61705, 62714, 63571, 64276, 64826, 65220, 65457, 65536};
        ay = w.length - 1;
        int[] unusedB = new int[]{50, 52, 54, 56};
        d_4 = new int[]{257360, 308832, 360304, 205888, 0, 154416, 102944, 51472};
        int[] unusedC = new int[]{d_4[1], d_4[3], d_4[4], d_4[6]};
        int[] unusedD = new int[]{1, 2, 5, 6};
        int[] unusedE = new int[]{d_4[1], d_4[3], d_4[4], d_4[6]};
        e_4 = new int[3];
        f_4 = new int[3];
        g_4 = new int[3];
        x = 16;
        b_6 = null;
        j_3 = false;
        k_3 = false;
        l_3 = false;
        z = 0;
        a_22 = new int[][]{{2000, 0, 69, 125, 16777215}, {2000, 0, 66, 125, 16777215}};
        b_13 = new int[][]{{2000, 0, 69, 144, 16777215}};
        g_8 = new short[]{28, 33, 19, 26, 27, 17};
        h_7 = new short[]{59, 60};
        i_7 = new short[]{18, 31, 26, 20};
        j_6 = new short[]{31, 20};
        k_7 = new short[]{35, 21};
        l_6 = new short[]{37, 21};
        m_5 = new short[]{39, 22};
        n_5 = new short[]{29, 30, 34};
        b_15 = new short[][]{n_5, m_5, k_7, l_6, h_7, j_6, g_8, i_7};
        c_13 = new short[][]{{0, 2, 9, 28}, {0, 14, 9, 19}, {1, -1, -1, 42}, {1, -1, -1, 42}, {0, 2, 9, 38}, {0, -1, -1, 63}, {0, 2, -1, -1}, {0, 2, -1, -1}};
        s_2 = false;
        Q = 0;
        ai = n.m / 5;
        aj = n.n / 4;
        u_3 = new int[]{2, 5, 8};
        String[] unusedText = new String[]{"4", "6", "5"};
        d_14 = new short[][]{{3, 6, 0}, {4, 7, 1}, {5, 8, 2}};
        e_12 = new short[][]{{1, 142, 143}, {2, 136, 137}, {8, 134, 135}, {64, 138, 139}, {4, 140, 141}};
        k_8 = new int[][]{{1048576, 0, 0, 1048576, 4096, 0, 0, 4096}, {950332, 443147, -443147, 950332, 3712, -1731, 1731, 3712}};
        v_3 = k_8[0];
    }

    public static int a() {
        return a_10.nextInt();
    }

    public static int a(int bound) {
        // A zero or negative bound yields 0 instead of throwing as Random.nextInt(int) would.
        if (bound <= 0) {
            return 0;
        }
        while (true) {
            // Masking off the sign bit keeps the value in 0..2^31-1, so the remainder is never
            // negative.
            int value = a() & 2147483647;
            int remainder = value % bound;
            // Rejects remainders from the last partial block of [0, bound) values near
            // Integer.MAX_VALUE; when the sum overflows negative the draw is retried, so every
            // remainder is equally likely.
            if (value - remainder + (bound - 1) >= 0) {
                return remainder;
            }
        }
    }

    public static int a(int value, int divisor) {
        // Floor division built on the floor modulo above, e.g. a(-7, 3) is (-7 - 2) / 3 = -3, not
        // the truncated -2.
        return (value - b(value, divisor)) / divisor;
    }

    public static int b(int value, int divisor) {
        int result = value % divisor;
        // Floor modulo: the result always has the divisor's sign, e.g. b(-7, 3) is 2 where -7 % 3
        // is -1.
        return result < 0 ? result + divisor : result;
    }

    /**
     * Linear interpolation: maps base from the range fromBase..toBase onto from..to, e.g. a(0,
     * 100, 0, 10, 5) is 50; a zero-width range returns from.
     */
    public static int a(int from, int to, int fromBase, int toBase, int base) {
        int result = from;
        int delta = to - from;
        int baseDelta = toBase - fromBase;
        if (delta != 0 && baseDelta != 0) {
            // The product is taken in long so large deltas do not overflow before the division.
            result += (int) ((long) delta * (base - fromBase) / baseDelta);
        }
        return result;
    }

    /**
     * Builds a 16.16 value from whole + numerator/denominator, e.g. a(1, 1, 2) is 98304 (1.5).
     */
    public static final int a(int whole, int numerator, int denominator) {
        return b(whole) + d(b(numerator), b(denominator));
    }

    // Integer to 16.16 fixed point; 0 on overflow
    public static int b(int value) {
        long shifted = ((long) value) << 16;
        if (shifted > 2147483647L || shifted < -2147483648L) {
            return 0;
        }
        return (int) shifted;
    }

    public static int c(int fixed) {
        return fixed >> 16;
    }

    public static int a(long value) {
        if (value > 2147483647L || value < -2147483648L) {
            return 0;
        }
        return (int) value;
    }

    public static int c(int a, int b) {
        // 16.16 multiply with rounding: the 32768 adds half a unit before the shift; an
        // out-of-range result becomes 0.
        return a((((long) a) * b + 32768L) >> 16);
    }

    public static int d(int a, int b) {
        // 16.16 divide; a zero divisor throws ArithmeticException, and an out-of-range quotient
        // becomes 0.
        return a((((long) a) << 16) / b);
    }

    // Fixed-point square root by Newton iteration
    public static int d(int value) {
        // Starts halfway between the value and 1.0 and runs a fixed eight Newton steps, so very
        // large or very small inputs may not fully converge. A zero value drives the guess to 0
        // and the next divide by zero throws.
        int guess = (value + 65536) >> 1;
        for (int i = 0; i < 8; ++i) {
            guess = (guess + d(value, guess)) >> 1;
        }
        return guess;
    }

    public static int a(int[] a, int[] b) {
        int dx = a[0] - b[0];
        int dy = a[1] - b[1];
        return e(dx, dy);
    }

    // Approximate length of (dx, dy) without a square root
    public static int e(int dx, int dy) {
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        int min = dx < dy ? dx : dy;
        // Octagonal estimate max + 0.3125*min (1 - 1/2 - 1/4 + 1/16 = 0.3125, giving max + min -
        // 0.6875*min), e.g. (3, 4) gives 4 + 0.9375 = 4.9, within a few percent of the true
        // length.
        return dx + dy - (min >> 1) - (min >> 2) + (min >> 4);
    }

    public static void a_2(int[] dest, int[] src) {
        dest[0] = src[0];
        dest[1] = src[1];
        dest[2] = src[2];
    }

    public static void a(int[] dest, int[] a, int[] b) {
        dest[0] = a[0] + b[0];
        dest[1] = a[1] + b[1];
        dest[2] = a[2] + b[2];
    }

    public static void b(int[] dest, int[] a, int[] b) {
        dest[0] = a[0] - b[0];
        dest[1] = a[1] - b[1];
    }

    public static void a(int[] dest, int[] src, int scalar) {
        dest[0] = c(src[0], scalar);
        dest[1] = c(src[1], scalar);
    }

    public static void b(int[] dest, int[] src, int scalar) {
        dest[0] = d(src[0], scalar);
        dest[1] = d(src[1], scalar);
    }

    public static int b(int[] a, int[] b) {
        return c(a[0], b[0]) + c(a[1], b[1]);
    }

    public static void a(int[] dest, int angle, int length) {
        b_2(angle, length);
        dest[0] = g_3;
        dest[1] = h_3;
    }

    public static int a(int[] vec) {
        return f(vec[0], vec[1]);
    }

    public static int b(int[] vec) {
        return e(vec[0], vec[1]);
    }

    public static void a(int[] dest, int[] from, int[] to, int fromBase, int toBase, int base) {
        for (int i = 0; i < 3; ++i) {
            dest[i] = a(from[i], to[i], fromBase, toBase, base);
        }
    }

    // Sine of a fixed-point angle (411776 is a full turn)
    public static int e(int angle) {
        angle = b(angle, 411776);
        int sign = 1;
        // 205888 is half a turn: the second half mirrors the first with the sign flipped.
        if (angle > 205888) {
            angle -= 205888;
            sign = -1;
        }
        // 102944 is a quarter turn: beyond it the curve is mirrored back, since sin(pi - x) =
        // sin(x).
        if (angle > 102944) {
            angle = 205888 - angle;
        }
        int prev = 0;
        for (int i = 0; i < ay; ++i) {
            // Each of the 32 table steps spans 102944 / 32 = 3217 angle units.
            int next = 102944 * (i + 1) / ay;
            if (angle >= prev && angle <= next) {
                int value = a(w[i], w[i + 1], prev, next, angle);
                return value * sign;
            }
            prev = next;
        }
        return 0;
    }

    public static int f(int angle) {
        // Cosine as sine shifted by a quarter turn.
        return e(angle + 102944);
    }

    // Angle of the vector (x, y); Integer.MIN_VALUE for the zero vector
    public static int f(int x, int y) {
        if (x == 0 && y == 0) {
            return Integer.MIN_VALUE;
        }
        // Quadrant handling: the sign and base angle are set from the signs of x and y so the walk
        // over the first quadrant can be reused.
        int sign = -1;
        int baseAngle = 102944;
        if (x < 0) {
            sign = -sign;
            x = -x;
        }
        if (y < 0) {
            sign = -sign;
            baseAngle = -baseAngle;
            y = -y;
        }
        int prevCross = c(y, w[0]) - c(x, w[ay]);
        for (int i = 0; i < ay; ++i) {
            int cross = c(y, w[i + 1]) - c(x, w[ay - 1 - i]);
            // The sign of y*cos - x*sin changes where the table angle passes the vector's angle;
            // the angle is then interpolated to where that cross product is 0.
            if (prevCross <= 0 && cross >= 0) {
                int value = baseAngle + sign * 102944 * i / ay;
                int next = baseAngle + sign * 102944 * (i + 1) / ay;
                return a(value, next, prevCross, cross, 0);
            }
            prevCross = cross;
        }
        return Integer.MIN_VALUE;
    }

    public static int g(int angle) {
        return b(angle, 411776);
    }

    /**
     * Scales an angle into 0..denominator steps; the rounded form wraps the top step back to 0,
     * e.g. a full turn in 8 steps gives 0, not 8. The product is plain int and can overflow for
     * large inputs.
     */
    public static int a(int numerator, int denominator, boolean truncate) {
        if (truncate) {
            return (numerator * denominator) / 411776;
        }
        return ((numerator * denominator + 205888) / 411776) % denominator;
    }

    public static void a_3(int x, int y) {
        f_3 = f(x, y);
    }

    public static void b_2(int angle, int length) {
        // Polar to Cartesian: the results go to the static g_3 and h_3, so concurrent callers
        // overwrite each other.
        g_3 = c(length, f(angle));
        h_3 = c(length, e(angle));
    }

    public static boolean a_4(int[] a, int[] b) {
        // Circle overlap test with {x, y, radius} arrays, using the approximate distance above.
        return e(a[0] - b[0], a[1] - b[1]) < a[2] + b[2];
    }

    public static boolean b_3(int[] a, int[] b) {
        // Rectangle {left, top, right, bottom} against circle {x, y, radius}, tested by the
        // circle's bounding square only.
        int left = Math.max(a[0], b[0] - b[2]);
        int right = Math.min(a[2], b[0] + b[2]);
        int top = Math.max(a[1], b[1] - b[2]);
        int bottom = Math.min(a[3], b[1] + b[2]);
        return left < right && top < bottom;
    }

    public static boolean c(int[] a, int[] b) {
        return a_5(a, b, null);
    }

    /**
     * Rectangle intersection; result receives the overlap even when it is empty, with min at or
     * past max in that case.
     */
    public static boolean a_5(int[] a, int[] b, int[] result) {
        int minX = Math.max(a[0], b[0]);
        int minY = Math.max(a[1], b[1]);
        int maxX = Math.min(a[2], b[2]);
        int maxY = Math.min(a[3], b[3]);
        if (result != null) {
            result[0] = minX;
            result[1] = minY;
            result[2] = maxX;
            result[3] = maxY;
        }
        return minX < maxX && minY < maxY;
    }

    public CGameScene(MIDlet midletInstance) {
        // The static a_4 and a_5 are set before anything else, so later static helpers can reach
        // this instance and its display.
        setFullScreenMode(true);
        a_4 = this;
        a_3 = midletInstance;
        a_5 = Display.getDisplay(a_3);
        a_5.setCurrent(this);
        // The screen size is fixed at 128x160 here, whatever the device reports.
        c.b = 160;
        c.a = 128;
    }

    public static void a_6() {
        a_4.m();
        a_4.i();
    }

    public static final void b() {
        a_12 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static final Font a_7() {
        return a_12;
    }

    public static final int h(int fontSize) {
        Font font;
        if ((font = a_7()) == null) {
            return 0;
        }
        // Returns a fixed 12-pixel line height for any font size, as long as the font has been
        // loaded.
        return (12);
    }

    // Splits text into lines no wider than the given width (6 pixels per character)
    public static final Vector a(String text, int fontSize, int width) {
        int codePoint;
        int lastWhitespace;
        // A garbage collection is requested before the line Vector and substrings are allocated.
        System.gc();
        if (null == a_7()) {
            return null;
        }
        Vector lines = new Vector();
        int startIndex = 0;
        lastWhitespace = 0;
        int lineLength = 0;

        int length = text.length();
        int currentIndex = 0;
        while (currentIndex <= length) {
            boolean needToBreak = false;
            // A virtual newline past the end of the text flushes the last line.
            codePoint = '\n';
            if (currentIndex < length) {
                codePoint = text.charAt(currentIndex);
            }
            if (codePoint == 32) {
                lastWhitespace = currentIndex;
            }
            if (codePoint == 10) {
                needToBreak = true;
            } else {
                lineLength += 6;
                if (lineLength > width) {
                    needToBreak = true;
                }
            }
            if (needToBreak) {
                int breakAtWhitespace = lastWhitespace;
                int breakAtCurrent = currentIndex;
                // With no space in the current line, or on an explicit newline, the break is hard
                // at the current character.
                if (lastWhitespace == startIndex || codePoint == 10) {
                    breakAtWhitespace = currentIndex;
                }
                if (breakAtWhitespace != startIndex) {
                    breakAtCurrent = breakAtWhitespace;
                }
                if (codePoint == 10 || codePoint == 32) {
                    // Skips the space or newline itself so the next line does not start with it.
                    breakAtCurrent++;
                }
                // The line is cut at the last space when there is one; if breakAtCurrent equals
                // startIndex the loop does not advance, so a width under 6 loops without end.
                lines.addElement(text.substring(startIndex, breakAtWhitespace).trim());
                lineLength = 0;
                currentIndex = breakAtCurrent;
                lastWhitespace = breakAtCurrent;
                startIndex = breakAtCurrent;
                continue;
            }
            currentIndex++;
        }
        return lines;
    }

    public static final void a(Graphics g, String text, int fontSize, int x, int y, int anchor, int color) {
        Font font;
        if ((font = a_7()) == null) {
            return;
        }
        // Anchor bits follow Graphics: HCENTER 1, RIGHT 8, VCENTER 2, BOTTOM 32; widths assume
        // 6-pixel bitmap glyphs.
        if ((anchor & 1) != 0) {
            x -= (text.length() * 6 / 2);
        }
        if ((anchor & 8) != 0) {
            x -= (text.length() * 6);
        }
        if ((anchor & 2) != 0) {
            y -= 6;
        }
        if ((anchor & 32) != 0) {
            y -= 12;
        }
        g.setFont(font);
        g.setColor(color);

        a(g, text, x + 0, y + 2, false);
    }

    // Draws text with the bitmap font from /font.png, 6x9 pixels per character
    public static void a(Graphics g, String text, int x, int y, boolean centered) {
        if (text == null) {
            return;
        }

        // The bitmap font has upper-case glyphs only.
        text = text.toUpperCase();
        int length = text.length();

        if (centered) {
            x = (c.a - length * 6) / 2;
        }

        for (int i = 0; i < length; i++) {
            text.charAt(i);
            int index = text.charAt(i);
            // Remaps Latin-1 accented characters onto rows of the glyph sheet; the second step
            // applies only to indices that are still 224..255 after the first.
            if (index >= 190) {
                index = index - 96;
            }
            if (index >= 224 && index <= 255) {
                index = index - 32;
            }
            int xOffset = (index & 15) * 6;
            // The sheet holds 16 glyphs per row, 6x9 each; the -20 shifts the row offset onto the
            // sheet's starting row.
            int yOffset = (index >> 4) * 9 - 20;

            if (text.charAt(i) == '\u00a1') {
                xOffset = x - 84;
                yOffset = y - 27 + 1;
            }

            // The sheet is loaded lazily on first use; a load failure leaves b_6 null and is
            // retried on every character.
            if (b_6 == null) {
                try {
                    b_6 = Image.createImage("/font.png");
                } catch (Exception e) {
                }
            }

            if (text.charAt(i) == '\u00a9') {
                xOffset = 66;
                yOffset = 7;
            }
            // The clip limits drawing to one glyph cell, so only that glyph of the sheet shows.
            g.setClip(x + 6 * i, y, 6, 9);
            g.drawImage(b_6, x + 6 * i - xOffset, y - yOffset, 0);
        }
        // Restores the full-screen clip, which undoes any clip the caller set.
        g.setClip(0, 0, c.a, c.b);
    }

    // Replaces %1, %2, ... with the given values
    public static final String a(String text, Object[] args) {
        String format = new String(text);
        Object[] values = args;
        if (null == values) {
            return format;
        }
        // Substitutes from the highest index down so %1 is not matched inside %10, %11 and the
        // like; only the first occurrence of each placeholder is replaced.
        int indexValue = values.length - 1;
        while (indexValue >= 0) {
            String placeholder = new StringBuffer().append("%").append(indexValue + 1).toString();
            int position = format.indexOf(placeholder);
            if (position >= 0) {
                int length = placeholder.length();
                String remainder = format.substring(position + length);
                String value = null == values[indexValue] ? "null" : values[indexValue].toString();
                format = new StringBuffer().append(format.substring(0, position)).append(value).append(remainder).toString();
            }
            indexValue--;
        }
        return format;
    }

    public static final void a(Graphics g, Vector lines, int fontSize, int x, int y, int anchor, int color) {
        Font font;
        if ((font = a_7()) == null) {
            return;
        }
        // Lines are spaced 12 pixels apart; vertical anchors position the block as a whole.
        int lineHeight = 12 * lines.size();
        if ((anchor & 2) != 0) {
            y -= lineHeight / 2;
            y += 6;
        }
        if ((anchor & 32) != 0) {
            y -= lineHeight;
            y += 12;
        }
        for (int i = 0; i < lines.size(); i++) {
            // Each line is drawn with the same anchor, so horizontal centring applies per line.
            a(g, (String) lines.elementAt(i), fontSize, x, y + i * 12, anchor, color);
        }
    }

    public final void c() {
        h_4 = new int[4];
        i_4 = new int[4];
        j_2 = new int[4];
    }

    public static void a_8(int[] buffer) {
        for (int i = 0; i < 4; i++) {
            buffer[i] = 0;
        }
    }

    public final void d() {
        // Clears the three four-element buffers made by c(); c() must have run first.
        a_8(h_4);
        a_8(i_4);
        a_8(j_2);
        d_3 = false;
        e_3 = false;
    }

}
