import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class CGameScene extends Canvas implements Runnable {
    public boolean a;
    public boolean b;
    public boolean c_2;
    public static int a_2 = ScreenLayout.screenWidth;
    public static int b_2 = ScreenLayout.screenHeight;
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
    public ActorTemplate[] a_17;
    public int A;
    public Vector a_18 = new Vector();
    public Actor a_19;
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
    public Actor b_17;
    public Object[] a_26;
    public short[] q_5;
    public int T;
    public boolean t_2;
    public int U;
    public int V;
    public Actor c_14;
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
    public Actor d_13;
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
    public Actor[] a_27;
    public Actor[][] a_28;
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
        ai = ShootingLayout.gridWidth / 5;
        aj = ShootingLayout.gridHeight / 4;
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
        ScreenLayout.screenHeight = 160;
        ScreenLayout.screenWidth = 128;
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
            x = (ScreenLayout.screenWidth - length * 6) / 2;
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
        g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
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
	public final synchronized boolean c(int[] keyList, int keyCode) {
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

	public static void vibrate(int strength) {
		a_5.vibrate(strength * 50);
	}

	public final void alert() {
		a_5.flashBacklight(200);
	}

	// Actors take no damage and keep their partner while the popup is open
	public final boolean isBusy() {
		return d_6();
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
					// clipRect intersects with the current clip, so the image never paints outside
					// the sprite rectangle (this sprite's own, not b_4, which a sub-sprite
					// overwrites). The saved clip is restored afterwards so later commands are
					// not narrowed.
					g.clipRect(x, y, w, h);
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
		new Actor();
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
					// keep this frame's pressed keys as the previous frame's; c() adds keys under
					// the same lock, so no press lands between the copy and the clear
					synchronized (this) {
						System.arraycopy(i_4, 0, j_2, 0, 4);
						a_8(i_4);
					}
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
			RecordStore rs = RecordStore.openRecordStore("starwars", true);
			try {
				rs.addRecord(data, 0, data.length);
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	public final void r() {
		v();
	}

	// ===================== Objects =====================

	public final void d(DataInputStream data) throws IOException {
		a_17 = new ActorTemplate[22];
		short objectCount = data.readShort();
		for (int i = 0; i < objectCount; i++) {
			ActorTemplate object = new ActorTemplate();
			object.read(data);
			// Objects with index -1 or 22 are not stored. 22 would also fall outside the 22-slot
			// table.
			if (-1 != object.type && 22 != object.type) {
				a_17[object.type] = object;
			}
		}
		ActorTemplate.readTables(data);
	}

	public final ActorTemplate a_20(int objectIdx) {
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

	public final Actor a_21(int elementId) {
		for (int i = 0; i < a_18.size(); i++) {
			Actor element = (Actor) a_18.elementAt(i);
			if (element.index == elementId) return element;
		}
		return null;
	}

	public final Actor b_6(int objectId) {
		for (int i = 0; i < a_18.size(); i++) {
			Actor element = (Actor) a_18.elementAt(i);
			if (element.template.type == objectId) return element;
		}
		return null;
	}

	public final Actor a(int objectIdx, boolean forceId, int elementId) {
		ActorTemplate object = a_20(objectIdx);
		if (object == null) return null;
		if (!forceId) {
			// Automatic element IDs count up from A, which s resets to 1000.
			elementId = A++;
		}
		Actor element = new Actor(object, elementId);
		a_18.addElement(element);
		c(element);
		if (element.template.isPlayer()) {
			a_19 = element;
		}
		if (16 == element.template.type) {
			b_9.addElement(element);
		}
		return element;
	}

	public final Actor a(int objectIdx, boolean forceId, int elementId, int[] args) {
		Actor element;
		if (null == args) return null;
		if ((element = a(objectIdx, forceId, elementId)) != null) {
			element.setPosition(args);
		}
		return element;
	}

	public final Actor a(int objectIdx, boolean forceId, int elementId, int arg0, int arg1, int arg2) {
		// e_4 is a shared static buffer, so its contents are only valid until the next call that
		// fills it.
		e_4[0] = arg0;
		e_4[1] = arg1;
		e_4[2] = arg2;
		return a(objectIdx, forceId, elementId, e_4);
	}

	public final void a(Actor element) {
		if (null == element) return;
		if (element == a_19) {
			d(false);
			a_19 = null;
		}
		a_18.removeElement(element);
		b_9.removeElement(element);
		if (!element.checkFlags(8)) {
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

	public final void u()
	{
		f_5 = null;
		b_10 = null;
	}

	public final Actor c_5( int index )
	{
		return d_5( index );
	}

	// Builds the entity stored at the given offset of the level entity data
	private Actor d_5( int index )
	{
		Actor entity = null;
		try
		{
			DataInputStream stream = new DataInputStream( new ByteArrayInputStream( b_10 ) );
			// f_5 holds byte offsets into b_10, one per entity record. Each record is: type, x, y,
			// a scaled byte, state, flags, then optional blocks chosen by the bits in info.b.
			stream.skip( f_5[index] );
			int type = stream.readUnsignedByte();
			ActorTemplate info = a_20( type );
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
					entity.setHeading( extra );
					entity.mode = state;
					entity.flags |= flags;
					if ( (info.options & 1) != 0 && stream.readByte() != 0 )
					{
						// this block is read but not used
						stream.readInt();
						stream.readByte();
					}
					if ( (info.options & 2) != 0 )
					{
						byte count = stream.readByte();
						for ( int i = 0; i < count; ++i )
						{
							switch ( stream.readByte() )
							{
							case 0:
								entity.readPath( stream );
								break;
							case 1:
								entity.readBounds( stream );
								break;
							case 2:
								entity.readZones( stream );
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
			Actor entity = (Actor)a_18.elementAt( i );
			if ( entity.index == kind )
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
					// in d_7 and a null entry in c_9, so c_9 indexes line up with d_7.
					if ( maskType == 1 && g_5 > 0 && h_5 > 0 )
					{
						// A collision mask holds one bit per cell of a g_5 by h_5 grid, packed
						// eight to a byte. For example, a 32x16 grid takes 64 bytes.
						byte[] bits = new byte[g_5 * h_5 >> 3];
						stream.readFully( bits );
						c_9.addElement( bits );
					}
					else
					{
						c_9.addElement( null );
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
		graphics.fillRect( 0, 0, WaitLayout.fillWidth, WaitLayout.fillHeight );
		a( graphics, a( a_25( 52 ), 2, WaitLayout.textWrapWidth ), 2, WaitLayout.textCenterX, WaitLayout.textCenterY, 3, 10741503 );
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

	public final void b( Actor entity )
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
		c( graphics, 3, DialogLayout.boxTop, DialogLayout.boxWidth, 54 );
		int titleId = ((Integer)i_5.elementAt( j_5 )).intValue();
		int lineHeight = h( 0 );
		for ( int line = k_5; line < l_4; ++line )
		{
			a( graphics, (String)k_4.elementAt( line ), 0, 6, DialogLayout.textTop + lineHeight * (line - k_5), 20, 10544895 );
		}
		a( graphics, h_6[titleId], 2, 6, DialogLayout.titleTop, 20, 2031615 );
		int linesPerPage = 40 / lineHeight;
		// The total is rounded up to whole pages. For example, 9 lines at 4 per page gives 12, so
		// the thumb spans linesPerPage/total of the 39-pixel track.
		int totalLines = ((k_4.size() - 1) / linesPerPage + 1) * linesPerPage;
		if ( linesPerPage < k_4.size() )
		{
			int thumbOffset = k_5 * 39 / totalLines;
			a( graphics, DialogLayout.scrollBarCenterX, DialogLayout.scrollTrackTop, DialogLayout.scrollTrackBottom, DialogLayout.scrollTrackTop + thumbOffset, DialogLayout.scrollTrackTop + (k_5 + linesPerPage) * 39 / totalLines, 12, k_5 > 0,
					k_5 + linesPerPage <= k_4.size() - 1 );
		}
	}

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

	public final void c(Actor sprite) {
		if (!o_3) return;
		if (sprite.index != -1)
		{
			J = c(k_6, J, sprite.index);
		}
	}

	public final void d(Actor sprite) {
		if (!o_3) return;
		if (0 != (sprite.template.options & 0x08) && sprite.index != -1)
		{
			int previous = J;
			// p_3 records that the active list changed, so the next L() also checks the blocks
			// listening on 0x04.
			J = b(k_6, J, sprite.index);
			p_3 |= J != previous;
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
				Actor sprite = (Actor) sprites.elementAt(i);
				// An id of 255 matches any sprite except excludedId. With a specific id only the
				// first matching sprite is checked, and its result decides.
				if ((255 == id || sprite.index == id) && sprite.index != excludedId)
				{
					int[] previous = sprite.prevPosition;
					int[] current = sprite.position;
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
	 * and the record dropped; K moves past a record only once all of it is stored.
	 */
	public final void a_27(int delay, int objectId, int code, int arg1, int arg2) {
		try
		{
			l_5[K] = delay;
			l_5[K + 1] = objectId;
			l_5[K + 2] = code;
			l_5[K + 3] = arg1;
			l_5[K + 4] = arg2;
			K += 5;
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
		Actor sprite;
		if ((sprite = a_21(objectId)) != null)
		{
			return sprite.handleCommand(code, arg1, arg2);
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
			Actor sprite = c_5(arg1);
			if (arg2 >= 0)
			{
				a_2(sprite.position, a_21(arg2).position);
			}
			return true;

		case 32:
			a(b_6(3));
			Actor followActor;
			(followActor = a(3, false, 0, j - l_2, k_2 - m_2, 0)).mode = 1;
			followActor.actions |= 0x12;
			followActor.followLeader(b_3.a_21(arg1), arg2, -1);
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
		// The last of the 5 slots, returned when the entry is dropped.
		int insertIndex = 4;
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

    public final void f( boolean flag ) {
        e_10 = c_12;

        // When h_9 is set, it replaces the stage number taken from c_12.
        if( -1 != h_9 )
            e_10 = h_9;

        // Past the last stage
        if( e_10 >= a_23.length ) {
            B_2 = true;
            b( 21, new short[] {1} );
            return;
        }

        short[] stage = a_23[e_10];
        short stageId = stage[0];
        // Element 0 is the screen id and the rest are its arguments, so each stage row needs at
        // least one entry.
        short[] stageArgs = new short[stage.length - 1];
        System.arraycopy( stage, 1, stageArgs, 0, stageArgs.length );
        b( stageId, stageArgs );
        // The first argument is true when replaying the same stage as before.
        b( f_10 == e_10, flag );
        f_10 = e_10;
    }

    public final int i_4( int column ) {
        return f_9[g_6][column];
    }

    public final void Q() {
        d_3( a_23[e_10][4] );
    }

    public final void g( boolean flag ) {
        if( flag && 0 == b_8() )
            c_12 = (byte) Math.max( e_10 + 1, c_12 );
    }

    public final void R() {
        a( null != a_11 ? a_11 : g_8 );

        if (a_11 == null) h_9 = -1;

        e();
        b_5( 5 );
        a( false, 0, 0 );
    }

    public final void S() {
        X();
    }

    public final void a( Graphics graphics, int left, int top, int width, int height ) {
        String[] moreGames = {"GET MORE GAMES", "+ DE JEUX", "ALTRI GIOCHI", "MEHR SPIELE", "M\u00c1S JUEGOS"};

        short menuItems[] = (short[]) a_25.peek(), items[];
        // Insert the extra entry (-11) before the last item
        if (menuItems.length == 6 && k_4()) {
            items = new short[menuItems.length + 1];
            // Copy every entry so the original stack array stays unchanged; the widened array
            // holds seven entries, shown indices 0 to 6.
            for (int k=0; k<menuItems.length; ++k) items[k] = menuItems[k];
            // The old last item moves to index 6 and -11 takes index 5, so a six-entry menu draws
            // the extra entry second to last.
            items[6] = items[5]; items[5] = -11;
            menuItems = items;
        }

        int lineHeight = h( 2 );
        // Rows that fit the area, capped by the item count; if lineHeight exceeds height this is 0
        // and no row is drawn.
        int visibleCount = Math.min( height / lineHeight, menuItems.length );
        // Centres the visible block vertically, e.g. height 100, lineHeight 20, 3 items gives
        // startY = top + 20.
        int startY = top + (height - visibleCount * lineHeight) / 2;
        // Scrolls M just enough to keep the selection L visible: M never exceeds L and never lets
        // L fall below the window, e.g. L 7, visibleCount 4 gives M at least 4.
        M = Math.min( L, Math.max( M, L - visibleCount + 1 ) );
        // Last drawn row, cut short when fewer than visibleCount items remain after M.
        int lastRow = M + Math.min( visibleCount, menuItems.length - M ) - 1;

        // Rows are drawn at row * lineHeight, so shifting by -M * lineHeight puts row M at startY.
        graphics.translate( 0, startY - M * lineHeight );
        for( int row = M; row <= lastRow; row++ ) {
            // Index 5 of a seven-entry list is the inserted -11 entry, which has no text id and
            // gets its label from the language table.
            if (menuItems.length == 7 && row == 5 && k_4())
                a( graphics, moreGames[StarWars.languageId], 2, left + width / 2, row * lineHeight, row == L );
            else
                a( graphics, a_25( menuItems[row] ), 2, left + width / 2, row * lineHeight, row == L );
        }
        // Undoes the earlier translate so later drawing is not offset.
        graphics.translate( 0, -startY + M * lineHeight );
    }

    public final void a( Graphics graphics, String text, int font, int centerX, int y, boolean selected ) {
        if( selected ) {
            int lineHeight = h( font );
            // The bar takes width f.i only when the top menu is g_8 and x is 17; every other case
            // uses 118.
            int barWidth = b_16.size() > 0 && b_16.peek() == g_8 && 17 == x ? MainMenuLayout.highlightWidth : 118;
            graphics.setColor( 5669302 );
            // A 10-pixel bar centred on the text line.
            graphics.fillRect( centerX - barWidth / 2, y + (lineHeight - 10) / 2, barWidth, 10 );
        }
        a( graphics, text, font, centerX, y, 17, 9816022 );
    }

    public final void T() {
        d_12 = a_37();
        o_5 = new short[40];
        p_5 = new short[40];
        O = MainMenuLayout.starRangeX;
        P = MainMenuLayout.starRangeY;
        // Forty stars with fixed start points; the drawing loop also assumes 40 entries.
        for( int k = 0; k < 40; k++ ) {
            o_5[k] = (short) a( O );
            p_5[k] = (short) a( P );
        }
    }

    public final void b( Graphics graphics, int left, int top, int width, int height ) {
        graphics.setColor( 0 );
        graphics.fillRect( left, top, width, height );
        // Elapsed time scrolls the stars: one pixel per 150 ms horizontally and one per 200 ms
        // vertically, so they drift diagonally.
        int shiftX = (int) (a_37() - d_12) / 150;
        int shiftY = (int) (a_37() - d_12) / 200;
        for( int k = 0; k < 40; k++ ) {
            a( graphics, k, 40 );
            // The modulo wraps stars back into the area; it assumes width and height are positive.
            int starX = left + (o_5[k] + shiftX) % width;
            int starY = top + (p_5[k] + shiftY) % height;
            graphics.drawLine( starX, starY, starX, starY );
        }
    }

    public final void h( Graphics graphics ) {
        a( graphics, 55, MainMenuLayout.logoX, 25 );
        c( graphics, 12, 50, MainMenuLayout.boxWidth, MainMenuLayout.boxHeight );
    }

    public static void c( Graphics graphics, int left, int top, int width, int height ) {
        graphics.setColor( 2835808 );
        graphics.fillRoundRect( left, top, width, height, 10, 10 );
        graphics.setColor( 9816022 );
        graphics.drawRoundRect( left, top, width, height, 10, 10 );
    }

    public final void i( Graphics graphics ) {
        b( graphics, 0, 0, MainMenuLayout.backgroundWidth, MainMenuLayout.backgroundHeight );
        c( graphics, 2, 15, SubMenuLayout.boxWidth, SubMenuLayout.boxHeight );
    }

    public final void j( Graphics graphics ) {
        b_16.peek();
        if( null != d_11 ) {
            i( graphics );
            a( graphics, d_11, 2, SubMenuLayout.titleCenterX, 1, 17, 10544895 );
            a( graphics, 5, 20, SubMenuLayout.listWidth, SubMenuLayout.listHeight );
        } else {
            b( graphics, 0, 0, MainMenuLayout.backgroundWidth, MainMenuLayout.backgroundHeight );
            h( graphics );
            a( graphics, 21, 52, MainMenuLayout.listWidth, MainMenuLayout.listHeight );
        }
    }

    public final void n( int key ) {
        if (a_25.empty()) return;

        short menuItems[] = (short[]) a_25.peek(), items[];
        // Same widening as when drawing, so L indexes the same list that was rendered.
        if (menuItems.length == 6 && k_4()) {
            items = new short[menuItems.length + 1];
            for (int k=0; k<menuItems.length; ++k) items[k] = menuItems[k];
            items[6] = items[5]; items[5] = -11;
            menuItems = items;
        }

        if( null == menuItems )
            return;

        try {

            int gameAction = getGameAction( key );

            // While h_2 is set, the next key press only clears it and does nothing else.
            if (h_2 && key == -6 && (a_8[0] == 2 || a_8[0] == 14)) {h_2 = false; return;}
            if (gameAction != 0 && h_2) {h_2 = false; return;}

            if( !y_3 ) {
                switch( gameAction ) {
                    case 1: // '\001'
                        --L;
                        break;

                    case 6: // '\006'
                        ++L;
                        break;

                    case 8: // '\b'
                        // Index 5 in the widened list is the inserted entry; selecting it calls aR
                        // instead of storing a menu id.
                        if (menuItems.length == 7 && L == 5 && k_4()) aR();
                        else N = menuItems[L];
                        break;
                }
            }
        } catch( IllegalArgumentException ignored ) {}

                // Key -8 acts as back: the first of 18, 17 or 21 found in the current menu runs.
                if( key == -8 ) {
                    if( g_4( 18 ) )
                        o( 18 );
                    else
                    if( g_4( 17 ) )
                        o( 17 );
                    else
                    if( g_4( 21 ) )
                        o( 21 );
                } else {
                    // Key -6 confirms only when a_8[0] is 2 or 14; other values make it do nothing
                    // here.
                    if (key == -6 && (a_8[0] == 2 || a_8[0] == 14)) {
                        if (menuItems.length == 7 && L == 5 && k_4()) aR();
                        else N = menuItems[L];
                    }
                    else {
                    if( key == -7 && a_8[1] == 9 && !y_3 )
                        o( 21 );
                    else
                    if( key == -7 && a_8[1] == 17 )
                        o( 17 );
                    }
                }

        // The stack may now be empty because handlers above can pop menus.
        if (0 == a_25.size()) return;

        menuItems = (short[]) a_25.peek();
        if (menuItems.length == 6 && k_4()) {
            items = new short[menuItems.length + 1];
            for (int k=0; k<menuItems.length; ++k) items[k] = menuItems[k];
            items[6] = items[5]; items[5] = -11;
            menuItems = items;
        }

        // Clamps the selection after ++ or -- with no wrap-around; an empty menu leaves L at -1.
        L = Math.max( 0, L );
        L = Math.min( L, menuItems.length - 1 );
        U();
    }

    public final void U() {
        short menuItems[] = (short[]) a_25.peek();
        // While menu m_5 is open, a_8[0] is set to 2 when the selected id is 39 and to 14
        // otherwise.
        if (m_5 == (short[]) b_16.peek()) j( 0, 39 == menuItems[L] ? 2 : 14 );
    }

    public final void V() {
        int n1 = 0;
        int n2 = 0;
        // The two checks set opposite pairs; n1 is the id to replace and n2 its replacement in
        // every stacked menu.
        if( !a_18() ) {
            n1 = 22;
            n2 = 23;
        }
        if( a_18() ) {
            n1 = 23;
            n2 = 22;
        }
        c_7( n1, n2 );
        a( n1, n2, m_5 );
    }

    public final boolean f_4( int id ) {
        switch( id ) {
            case 29:
                // A stage index that is above 0 and still within a_23 counts as valid.
                return c_12 > 0 && c_12 < a_23.length;
            case 34:
                return 0 != b_14;
            case 39:
                return 0 != b_14 && !x_3;
            default:
                return true;
        }
    }

    public final boolean g_4( int id ) {
        // Throws EmptyStackException when no menu is open.
        short[] menuItems = (short[]) a_25.peek();
        for( int k = 0; k < menuItems.length; k++ )
            if( menuItems[k] == id )
                return true;
        return false;
    }

    public final void o( int id ) {
        switch( id ) {
            case 17: // '\021'
                b( 19, new short[] {42, 43, (short) id, 17, 1} );
                return;

            case 18: // '\022'
                d();
                aw();
                return;

            case 19: // '\023'
                b( m_5 );
                V();
                return;

            case 20: // '\024'
                b( k_7 );
                return;

            case 21: // '\025'
                // With h_9 set, this closes through b(22) unless x_3 is set or x is 18.
                if( h_9 != -1 && !x_3 && x != 18 )
                    b( 22, (short[]) null );
                else
                if( b_16.peek() == h_7 )
                    c( n_5 );
                else
                if( b_16.peek() == i_7 )
                    o( 18 );
                else
                    X();
                return;

            case 22: // '\026'
            case 23: // '\027'
                f();
                V();
                if( a_18() ) {
                    if( !x_3 )
                        d_3( 8 );
                    else
                        d_3( 5 );
                }
                return;

            case 26: // '\032'
                if( x_3 ) {
                    y_3 = true;
                    a_33( 26, 40, false );
                } else
                    b( 19, new short[] {26, 40} );
                return;

            case 27: // '\033'
                b( 19, new short[] {27, 41} );
                return;

            case 28: // '\034'
                b( n_5 );
                V();
                return;

            case 29: // '\035'
                m( 0 );
                g_6 = d_10;
                f( true );
                return;

            case 30: // '\036'
                m( 0 );
                // This needs the same range as case 29 in f_4.
                if (c_12 > 0 && c_12 < a_23.length)
                    b( 19, new short[] {42, 44, 30, 17, 1} );
                else
                    b( h_7 );
                return;

            case 31: // '\037'
                b( l_6 );
                r_3 = false;
                return;

            case 33: // '!'
                b( 21, (short[]) null );
                return;

            case 34: // '"'
                m( 1 );
                b( 22, (short[]) null );
                return;

            case 35: // '#'
                aw();
                b( 17, (short[]) null );
                return;

            case 36: // '$'
                b( 23, new short[] {1} );
                return;

            case 37: // '%'
                aw();
                a_35();
                if (x != 18) e( false );
                f( r_3 );
                return;

            case 39: // '\''
                b( 19, new short[] {42, 53, (short) id, 17, 1} );
                return;

            case 59: // ';'
            case 60: // '<'
                // The selected row index becomes g_6, which i_4 uses as the row of f_9.
                g_6 = (byte) L;

                if( h_9 != -1 )
                    f( false );
                else
                    W();
                return;

            default:
                return;
        }
    }

    public final void W() {
        g();
        O();
        // Holds two ints per stage and is rebuilt on every start.
        d_8 = new int[a_23.length][2];
        a( false, 0, 0 );
        d_10 = g_6;
        f( false );
    }

    public final void c_7( int n1, int n2 ) {
        for( int k = 0; k < a_25.size(); k++ )
            a( n1, n2, (short[]) a_25.elementAt( k ) );
    }

    public static void a( int n1, int n2, short[] menu ) {
        for( int k = 0; k < menu.length; k++ )
            if( menu[k] == n1 ) menu[k] = (short) n2;
    }

    // Copies the visible entries of menu into visible (if given) and returns their count
    public final int a( short[] menu, short[] visible ) {
        int count = 0;
        for( int k = 0; k < menu.length; k++ ) {
            if( f_4( menu[k] ) ) {
                if( visible != null )
                    visible[count] = menu[k];
                count++;
            }
        }
        return count;
    }

    public final void a( short[] menu ) {
        b_16.removeAllElements();
        a_25.removeAllElements();
        M = 0;
        b( menu );
        h_8 = null;
    }

    public final void b( short[] menu ) {
        // The first call only counts visible ids, so the array is sized exactly before the second
        // call fills it.
        short[] visible = new short[a( menu, null )];
        a( menu, visible );
        // a_25 holds the filtered list and b_16 the source array; the two stacks always change
        // together, one entry each.
        a_25.push( visible );
        b_16.push( menu );
        M = 0;
        L = 0;
        d_11 = null;

        for( int k = 0; k < b_15.length; k++ ) {
            // Identity comparison: only the exact table arrays in b_15 match, not equal copies.
            if( menu != b_15[k] )
                continue;
            // c_13 rows: initial selection, a pair passed to h where -1,-1 means none, and a text
            // id where a negative value means none.
            L = c_13[k][0];
            if( c_13[k][1] != -1 || c_13[k][2] != -1 )
                h( c_13[k][1], c_13[k][2] );
            if( c_13[k][3] >= 0 )
                d_11 = a( a_25( c_13[k][3] ), 2, SubMenuLayout.titleWrapWidth );
            break;
        }

        if( l_6 == menu )
            c( a_25( x_3 ? 45 : 46 ) );
        if( k_7 == menu )
            c( a_25( x_3 ? 47 : 48 ) );
        U();
    }

    public final void X() {
        short[] closing = (short[]) b_16.peek();
        // Pops both stacks together; this throws if no menu is open.
        a_25.pop();
        b_16.pop();
        short[] parent = b_16.isEmpty() ? null : (short[]) b_16.peek();
        M = 0;
        d_11 = null;

        for( int k = 0; k < b_15.length; k++ ) {
            if( closing == b_15[k] ) {
                // The closing menu set something through h, so a_35 runs when it closes.
                if( c_13[k][1] != -1 || c_13[k][2] != -1 )
                    a_35();
            } else if( parent == b_15[k] && c_13[k][3] >= 0 ) {
                d_11 = a( a_25( c_13[k][3] ), 2, SubMenuLayout.titleWrapWidth );
            }
        }

        // The selection always returns to the first row, not the row that was used to open the
        // submenu.
        L = 0;
        h_8 = null;
    }

    public final void c( short[] menu ) {
        a( 17, (short[]) null );
        b( menu );
    }

    public final boolean e_5() {
        return null != a_19 && !d_6() && !c_6() && !x_3;
    }

    public static void Y() {
        s_2 = false;
    }

    public final void Z() {
        if( !e_5() ) {
            Y();
            return;
        }
        // s_2 is cleared when a_19.a_3 changes so that k draws the bar again.
        if( Q != a_19.health ) {
            Y();
            Q = a_19.health;
        }
    }

    public final void k( Graphics graphics ) {
        // k draws only after s_2 has been cleared.
        if( s_2 )
            return;
        s_2 = true;

        graphics.setColor( 4276545 );
        graphics.fillRect( 0, BottomBarLayout.barTop, BottomBarLayout.barWidth, 11 );
        if( !x_3 && !c_6() ) {
            l( graphics );
            // Bar length scales a_3 against a_19.a.a_2(); a zero divisor throws
            // ArithmeticException.
            a( graphics, 35, BottomBarLayout.healthBarTop, BottomBarLayout.healthBarWidth, 5, BottomBarLayout.healthBarWidth * a_19.health / a_19.template.getHealthPoints(), 16580608, 0, 57087 );
        }
    }

    public final void l( Graphics graphics ) {
        a( graphics, a_25( 15 ), 2, 2, ScreenLayout.leftSoftkeyBottom, 36, 10741503 );
    }

    public final void a( Graphics graphics, int left, int top, int width, int height, int value, int fillColor, int emptyColor, int borderColor ) {
        graphics.setColor( borderColor );
        graphics.fillRect( left, top, width, height );
        // The longer side sets the direction and the scale, so the fill fits within the 1-pixel
        // border: value length maps to length - 2.
        int length = width > height ? width : height;
        a( graphics, left + 1, top + 1, width - 2, height - 2, value * (length - 2) / length, fillColor, emptyColor );
    }

    // Horizontal bar fills from the left, vertical bar from the bottom
    public static void a( Graphics graphics, int left, int top, int width, int height, int filled, int fillColor, int emptyColor ) {
        if( width > height ) {
            graphics.setColor( fillColor );
            graphics.fillRect( left, top, filled, height );
            graphics.setColor( emptyColor );
            graphics.fillRect( left + filled, top, width - filled, height );
        } else {
            graphics.setColor( fillColor );
            graphics.fillRect( left, top + height - filled, width, filled );
            graphics.setColor( emptyColor );
            graphics.fillRect( left, top, width, height - filled );
        }
    }

    public final void aa() {
        v_3 = k_8[0];
        t = 0;
        u = 0;
        r_2 = v;
        s = w_2;
        i_2 |= 0x1001;
        J();
        aM();
        r();
        f_3( a_11[1] );
        A( 800 );

        try {
            // Any failure while loading is ignored, and the progress steps after it still run.
            DataInputStream datainputstream = new DataInputStream( getClass().getResourceAsStream( g_7[ a_11[2] ] ) );
            e( datainputstream );
            A( 850 );
            h( datainputstream );
            datainputstream.close();
        }
        catch( Exception exception ) { }

        A( 900 );
        a_26( (byte) 1 );
        A( 950 );
        i( true );
        j( false );
        A( 1000 );
        R = 0;
        b_17 = null;
    }

    public final void ab() {
        for( int k = 0; k < a_24[S].length; k++ )
            c_4( a_24[S][k] );
        u();
        K();
        aO();
        w();
    }

    public final void ac() {
        L();

        if( 0 == R ) {
            if( !c_3( 8 ) )
                ad();

            if( !a_19.hasPartner() ) {
                a_19.setState( 8 );
                if( null != a_19.nearby )
                    a_19.setHeading( a_19.nearby.getPathAngle() );
            }
        }
    }

    public final void m( Graphics graphics ) {
        if( !b )
            k( graphics );
    }

  public final void ad()
  {
    if (null != a_19 && null != a_19.nearby && null != a_19.nearby.zones && 0 == a_19.cooldown)
    {
      int[] area = a_19.nearby.zones[0];
      if (null != b_17 && d(area, b_17.position) && !b_17.checkFlags(8))
      {
        return;
      }
      b_17 = null;
      for (int i = 0; i < a_18.size(); i++)
      {
        Actor actor = (Actor) a_18.elementAt(i);
        if (!actor.checkFlags(8) && actor.template.canFocus() && d(area, actor.position))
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

    if (0 == a_19.actions)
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
        a_19.actions = 2;
        a_19.setTwoStepPath(a_19.position[0] + step * direction, a_19.position[1], a_19.position[0], a_19.position[1]);
      }
    }
  }

  /**
   * Returns true when the actor, shifted into screen space with a margin in pixels, lies past the
   * tested edges; b_12 uses it with a margin of 16 to tell when an item has left the screen.
   */
  public final boolean a(Actor actor, int margin)
  {
    int screenX = d(actor.position) - (p_2 - t);
    int screenY = e(actor.position) - (q_2 - u);

    if (screenY - margin <= ShootingLayout.offScreenBottom && (screenX + margin >= 0 || screenY <= 0))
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
    c_14 = a(3, false, 0, h_6(ScreenLayout.segmentActorX, ScreenLayout.segmentActorY), i_6(ScreenLayout.segmentActorX, ScreenLayout.segmentActorY), 0);
    c_14.mode = 1;

    W = h_6(U, V);
    X = i_6(U, V);

    a(values[0], false, 0, W, X, 0);

    a_19.setHeading(f(0, -1));
    a_19.advanceFrame(0);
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
      r_4[i] = ( (short) a(ShootingLayout.starFieldWidth));
      s_3[i] = ( (short) a(ShootingLayout.starFieldHeight));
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
    g.fillRect(0, 0, ShootingLayout.starFieldWidth, ShootingLayout.starFieldHeight);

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
      Actor item = (Actor)e_11.elementAt(i);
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
        Actor item = (Actor)e_11.elementAt(i);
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
        a_2(e_4, a_19.position);
        // The spread is random: a(262144) - 131072 gives plus or minus 2.0 in 16.16 fixed point.
        e_4[0] += a(262144) - 131072;
        e_4[1] += 0x050000;
        d_3(1);
        a(1, e_4,
            f(0, -1), a(a_19.position, e_4), 0,
            a_19.index, 0, 4, 2);

        ac = 6000;
      }
    }

    // The segment ends only when every item has spawned and gone, the segment type is 0 and a_19
    // is not moving.
    if (0 == e_11.size() &&
        r_5.length == Z && 0 == c_8() && 0 == a_19.actions)
    {
      ah();
    }

  }

  // Moves one falling item; returns true once it has left the screen.
  public final boolean b_12(int elapsed, int index)
  {
    int step = a(0, elapsed, 1000);
    Actor item = (Actor) e_11.elementAt(index);
    // aa keeps the spawn index of the first item (in list order) above a_19 during this frame; it
    // is reset to -1 each frame.
    if (aa < 0 && item.position[1] < a_19.position[1])
    {
      aa = item.spawnIndex;
    }

    item.position[1] += c(s_4[item.spawnIndex], step);
    if (u_2 || (!item.checkFlags(8) && a_19.collidesPoint(item.position[0], item.position[1], item.template.radius)))
    {
      if (!u_2)
      {
        g(1000,
            0x9999);
        a_19.addHealth(-13, false);

      }

      item.addHealth(-1, true);

    }

    if (a(item, 16))
    {
      return true;
    }

    return false;
  }

  public final void r(Graphics g) {
    a(g, ShootingLayout.healthBarX, ShootingLayout.healthBarY, 48, 8, 48 *  a_19.health /
        a_19.template.getHealthPoints(), 0xFD0000, 0, 0xDEFF);
  }

  /**
   * Z is clamped to r_5.length, so calling this again after the last spawn does nothing.
   */
  public final void ap(){
    Z = Math.min(r_5.length, Z + 1);

    if (r_5.length == Z) return;

    int posX = h_6(U, V) + r_5[Z];
    int posY = i_6(g_6(posX, 0), -8);

    Actor item = a(4, false, 0, posX, posY, 0);
    item.spawnIndex = Z;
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

    d_13 = a(7, false, 0, a_19.position[0],
        a_19.position[1] + t_4[1], 0);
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
          a_19.setState(14);
          a_19.cooldown = 3000;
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

    d_13.position[1] -= c(step, speed);
    d_13.position[0] = a_19.position[0];

    a(elapsed, 0x10000 == ag);

    // Once d_13 has reached a_19's height, the segment switches to the wipe handled by w(int) and
    // t(Graphics).
    if (d_13.position[1]<= a_19.position[1])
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
          a_19.setState(1);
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
    a(g, a(a_25(textId), 2, ShootingLayout.messageWrapWidth), 2, ShootingLayout.messageCenterX, ShootingLayout.messageCenterY, 3, 0x8EC7D6);

  }

  public final void s(Graphics g) {
    if (v_2)
    {
      t(g);
      return;
    }

    if (ag >= 0x10000)
    {
      if (a_19.cooldown > 0)
      {
        c(g, 128);
      }
      return;
    }

    r(g);
    a(g, ShootingLayout.chargeBarX, ShootingLayout.chargeBarY, 8, 42, 42* ag / 0x10000, 0xEAFF, 0, 0xCB0F10);

    if (g_5())
    {
      if (a(a_19.position, d_13.position) < 20 * 0x10000)
      {
        if (!x_3)
        {
          d_3(0);
        }
        a(g, a_25(126), 2, ShootingLayout.messageCenterX, ShootingLayout.messageCenterY, 3, 0xFF0000);
      }
    }

    a(g, a_25(2), 2, ShootingLayout.blinkingLabelCenterX, ShootingLayout.blinkingLabelCenterY, 3, (g_5()
        ? 0xEAFF : 0xCB0F10));

    int distance = d_13.position[1] -  a_19.position[1];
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

    a_27 = new Actor[g_9.length];
    a_28 = new Actor[5][4];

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
      Actor target = a_27[i];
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
      Actor target = a_27[i];

      if (null != target && !target.checkFlags(8) && 0 != target.timer)
      {
        if (0 == target.actions)
        {
          target.timer = Math.max(0, target.timer - elapsed);
        }
        if (0 == target.timer)
        {
          int offsetX = g_9[target.spawnIndex][2] - U;
          int offsetY = g_9[target.spawnIndex][3] - V;
          target.actions = 2;
          target.setTargetPath(a_19.position[0] + h_6(offsetX, offsetY), a_19.position[1] + i_6(offsetX, offsetY));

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

      Actor target = a_28[ak][al];

      e_4[0] = a_19.position[0] + h_6(offsetX, offsetY);
      e_4[1] = a_19.position[1] + i_6(offsetX, offsetY);
      e_4[2] = 0;
      a_19.moveToward(e_4, 0);

      am = 500;

      if (null !=target)
      {
        target.timer = g_9[target.spawnIndex][1];
      }
    }
  }

  public final void u(Graphics g)
  {
    int x = j_2(ak);
    int y = k_3(al);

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

    public final void z(int index) {
        int[] cell = g_9[index];
        int dx = cell[2] - U;
        int dy = cell[3] - V;
        Actor unit = a(8, false, 0, a_19.position[0] + h_6(dx, dy), a_19.position[1] + i_6(dx, dy), 0);
        a_27[index] = unit;
        n_4[4]++;
        unit.spawnIndex = index;
        unit.timer = cell[1];
        unit.extraSlots[0] = -1;
        unit.extraSlots[1] = -1;
        int row = cell[4];
        int col = cell[5];
        a_28[row][col] = unit;
        unit.extraSlots[0] = row;
        unit.extraSlots[1] = col;
        int tx = j_2(row) - U;
        int ty = k_3(col) - V;
        unit.actions = 2;
        unit.setTargetPath(a_19.position[0] + h_6(tx, ty), a_19.position[1] + i_6(tx, ty));
    }

    public final void e(Actor unit) {
        a_31(unit, 1000);
        n_4[3]++;
    }

    public final boolean f_5() {
        Actor unit = a_28[ak][al];
        if (null != unit && 0 == unit.actions) {
            return true;
        }
        return false;
    }

    public final void a_31(Actor unit, int delay) {
        int row = unit.extraSlots[0];
        int col = unit.extraSlots[1];
        if (row >= 0 && col >= 0) {
            a_28[row][col] = null;
        }
        ao--;
        if (0 == ao) {
            a_27(delay, -1, 28, 0, 0);
        }
    }

    public static void m(DataInputStream stream) throws IOException {
        b_18 = a_15(stream);
    }

    public static void d(Graphics graphics, int x, int y, int type, int frame) {
        a(graphics, d_14[frame][type], x, y);
    }

    public static boolean g_5() {
        if (a_6 / 200L % 2L != 0L) {
            return true;
        }
        return false;
    }

    // 入力シーケンス状態: [0]制限時間 [1]テーブル番号 [2]シーケンス番号 [3]指定シーケンス(負なら乱択) [4]段階 [5]残り時間 [6]入力位置
    public static int[] a_32(int timeout, int table, int sequence) {
        int[] state;
        (state = new int[7])[0] = timeout;
        state[1] = table;
        state[4] = 1;
        state[3] = sequence;
        return state;
    }

    // 戻り値: 0=継続中, 1=成功, 2=時間切れ
    public static int a(int elapsed, int[] state) {
        // Counts the remaining time down by the elapsed amount and clamps it at 0, so a long frame
        // can never drive it negative. The 0 check in stage 3 relies on this clamp.
        state[5] = Math.max(state[5] - elapsed, 0);
        switch (state[4]) {
            case 1:
                state[4]++;
                if (state[3] < 0) {
                    // With a negative requested sequence, one is picked from the table's
                    // sequences. The result must lie in 0..length-1 for the lookup in stage 3 to
                    // stay in range.
                    state[2] = a(b_18[state[1]].length);
                    break;
                }
                state[2] = state[3];
                break;
            case 2:
                // Stage 2 reloads the full time limit before every input. Each correct input
                // therefore restarts the timer rather than sharing one budget across the sequence.
                state[4]++;
                state[5] = state[0];
                break;
            case 3:
                {
                    // Timeout path. Stage 6 is reported as 2 by both this method and c, and the
                    // timer is refilled.
                    if (0 == state[5]) {
                        state[4] = 6;
                        state[5] = state[0];
                        break;
                    }
                    short[] seq = b_18[state[1]][state[2]];
                    int pos = state[6];
                    // Only the input at position state[6] is tested. A wrong input is neither
                    // counted nor penalised, and the loop simply waits until time runs out.
                    if (b_3.c_3(u_3[seq[pos]])) {
                        state[6]++;
                        // For a 3-step sequence, the third correct input makes state[6] reach 3,
                        // and the state moves to 5 (success). Earlier inputs send it back to stage
                        // 2, which refreshes the timer.
                        state[4] = state[6] >= seq.length ? 5 : 2;
                    }
                    break;
                }
            case 5:
                return 1;
            case 6:
                return 2;
            default:
                break;
        }
        return 0;
    }

    /**
     * This reads the result without advancing the state. It uses the same codes as a(int, int[]):
     * 0 in progress, 1 success, 2 timed out.
     */
    public static int c(int[] state) {
        switch (state[4]) {
            case 5:
                return 1;
            case 6:
                return 2;
            default:
                return 0;
        }
    }

    public static void a(Graphics graphics, int[] state, int x, int y) {
        // Stages 0 and 1 have not chosen a sequence yet, so state[2] would not be valid and
        // nothing is drawn.
        if (0 != state[4] && 1 != state[4]) {
            short[] seq = b_18[state[1]][state[2]];
            int pos = state[6];
            boolean blink = b_3.x_3 ? false : g_5();
            for (int i = 0; i < seq.length; i++) {
                int frame = 2;
                if (i == pos) {
                    // The current input blinks only while it is being waited on (stage 3).
                    // Already-entered inputs use frame 2 and pending ones use frame 0.
                    frame = 3 == state[4] && blink ? 1 : 0;
                } else if (i > pos) {
                    frame = 0;
                }
                // Input icons are laid out at a fixed 16-pixel step.
                d(graphics, x + i * 16, y, seq[i], frame);
            }
            return;
        }
    }

    public final void b(String text) {
        // This is a nesting counter. Only the first caller sets up the page and text, and later
        // calls just report progress. Each call must be paired with at(), which clears the state
        // when the count returns to 0.
        if (ap++ == 0) {
            g();
            e();
            at = 0;
            au = BriefingLayout.pageHeight / h(2);
            h_8 = text != null ? a(text, 2, BriefingLayout.bodyWrapWidth) : null;
            aq = 0;
            h(-1, -1);
        }
        A(0);
    }

    public final void h(boolean closeAll) {
        A(1000);
        if (closeAll) {
            d();
            return;
        }
        at();
    }

    public final void A(int progress) {
        // Progress only moves forward. A smaller value than the current aq is ignored, as is any
        // update while nothing is open and w_3 is unset.
        if (ap <= 0 && !w_3 || progress < this.aq) {
            return;
        }
        this.aq = progress;
        C();
    }

    public final void as() {
        c_6 = 0L;
        boolean lastPage = true;
        if (null != h_8) {
            // "Last page" means the lines remaining from at fit within au lines.
            if (at + au < h_8.size()) {
                lastPage = false;
            }
            if (c_3(1)) {
                // Paging back stops at line 0. Paging forward on the last page leaves at
                // unchanged.
                at = at - au >= 0 ? at - au : 0;
            } else if (c_3(6) || c_3(8) || b_4(-6)) {
                at = lastPage ? at : at + au;
            }
        }
        // Input for closing is taken only once progress reaches 1000, meaning it has finished.
        if (aq >= 1000) {
            i(lastPage ? 2 : 5, lastPage ? -1 : 3);
            if (lastPage && (c_3(8) || b_4(-6)) || a_8[1] == 3 && b_4(-7)) {
                n();
                at();
                D();
            }
        }
    }

    public final void at() {
        if (--ap == 0) {
            h_8 = null;
            i(-1, -1);
        }
    }

    public final void v(Graphics graphics) {
        i(graphics);
        a(graphics, a(e_9[e_10].toUpperCase(), 2, BriefingLayout.titleWrapWidth), 2, BriefingLayout.titleCenterX, 8, 3, 10544895);
        if (null != h_8 && !h_8.isEmpty()) {
            int lineHeight = h(2);
            for (int line = at; line < Math.min(h_8.size(), at + au); line++) {
                a(graphics, (String) h_8.elementAt(line), 2, 6, 21 + (line - at) * lineHeight, 20, 10544895);
            }
            // The line count is rounded up to whole pages for the scrollbar. With 7 lines and
            // au=3, the total is 9, so the thumb covers at*q/9 to (at+3)*q/9.
            int total = ((h_8.size() - 1) / au + 1) * au;
            if (1000 == aq) {
                a(graphics, BriefingLayout.scrollBarCenterX, 26, BriefingLayout.scrollBarBottom, 26 + at * BriefingLayout.scrollTrackLength / total, 26 + (at + au) * BriefingLayout.scrollTrackLength / total, 12, at > 0,
                        at + au <= h_8.size() - 1);
            }
        }
        if (1000 != aq) {
            a(graphics, a_25(62), 2, BriefingLayout.loadingCenterX, BriefingLayout.loadingTop, 17, 10544895);
            a(graphics, 14, BriefingLayout.progressBarTop, BriefingLayout.progressBarWidth, 9, BriefingLayout.progressBarWidth * aq / 1000, 11126742, 2835808);
        }
    }

    public final void au() {
        w_3 = true;
    }

    public final void av() {
        w_3 = true;
    }

    public final void w(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
        if (!b_7()) {
            return;
        }
        a(graphics, a_25(62), 0, graphics.getClipWidth() / 2, graphics.getClipHeight() / 2, 3, 16777215);
        graphics.setColor(16777215);
        int x = (a_2 - 84) / 2;
        int y = b_2 - 20;
        graphics.drawRect(x - 2, y - 2, 87, 7);
        // aq runs from 0 to 1000, so the 84-pixel bar is filled in proportion. At aq=500 it is 42
        // pixels wide.
        graphics.fillRect(x, y, 84 * aq / 1000, 4);
    }

    public final void aw() {
        d(i_7);
    }

    public final boolean h_5() {
        // Opening is refused while bit 0x10 of x is set, while any progress page is open (ap>0),
        // or while c_6() holds.
        if (0 == (x & 0x10) && ap <= 0 && !c_6()) {
            return true;
        }
        return false;
    }

    public final void d(short[] script) {
        if (!h_5()) {
            return;
        }
        h_8 = null;
        this.u_4 = script;
        // This toggles the screen: the first call opens it with the given script, and the next
        // call closes it.
        x_3 = !x_3;
        if (x_3) {
            g();
            g();
            h(-1, -1);
            a(this.u_4);
            return;
        }
        X();
        a_35();
        Y();
    }

    public final void ax() {
        if (y_3) {
            if (i_5()) {
                aD();
                y_3 = false;
                L = 0;
            }
            aF();
        }
    }

    public final void x(Graphics graphics) {
        if (!x_3) {
            return;
        }
        if (y_3) {
            B(graphics);
            return;
        }
        c(graphics, 2, 15, SubMenuLayout.boxWidth, SubMenuLayout.boxHeight);
        if (null != d_11) {
            a(graphics, d_11, 2, PauseLayout.titleCenterX, 8, 3, 10741503);
        } else if (null == h_8) {
            a(graphics, a_25(50), 2, PauseLayout.titleCenterX, 8, 3, 10741503);
        }
        if (h_8 != null) {
            a(graphics, h_8, 0, PauseLayout.messageCenterX, PauseLayout.messageCenterY, 3, 10741503);
        }
        int shift = 0;
        if (h_8 != null) {
            shift = h_8.size() * h(0);
        }
        a(graphics, 4, 16 + shift, PauseLayout.listWidth, PauseLayout.listHeight - shift);
    }

    public final void ay() {
        h(13, -1);
        // a_11[0] decides the outcome. When it is 0, the score breakdown is skipped and only the
        // j_6 script runs.
        z_3 = a_11[0] != 0;
        ar = 0;
        if (!z_3) {
            i(2, -1);
            a(j_6);
            return;
        }
        f_11.removeAllElements();
        g_10.removeAllElements();
        int score = 1000;
        short flags = a_23[e_10][6];
        for (int i = 0; i < e_12.length; i++) {
            if (0 != (flags & e_12[i][0])) {
                int delta = 0;
                switch (e_12[i][0]) {
                    case 1:
                        g_10.addElement(a(n_4[0], false, true, true, false));
                        // For the time entry, each unit below the limit (a_23 field 7 times 1000)
                        // adds 5/1000. For example, a limit of 60 and a time of 40000 gives
                        // (60000-40000)*5/1000 = 100.
                        delta = (a_23[e_10][7] * 1000 - n_4[0]) * 5 / 1000;
                        break;
                    case 2:
                        g_10.addElement("" + n_4[2]);
                        delta = n_4[2] * -1;
                        break;
                    case 4:
                        g_10.addElement(a_25(59 + g_6));
                        break;
                    case 8:
                        g_10.addElement("" + n_4[3] + "/" + n_4[4]);
                        delta = n_4[3] * 20;
                        break;
                    case 32:
                        g_10.addElement("" + n_4[2]);
                        delta = n_4[2] * -20;
                        break;
                    case 64:
                        g_10.addElement("" + n_4[1]);
                        delta = n_4[1] * -200;
                        if (0 == n_4[1]) {}
                        break;
                    default:
                        break;
                }
                f_11.addElement(a_25(e_12[i][1]));
                // 種別4は倍率、それ以外は加算
                score = 4 != e_12[i][0] ? score + delta : score * f_9[g_6][4];
            }
        }
        // Negative totals are clamped to 0 before they are stored.
        int max = Math.max(0, score);
        // The running total carries forward the previous stage's value only when b_8() is 0 and
        // this is not the first stage.
        int previous = 0 == b_8() && e_10 > 0 ? d_8[e_10 - 1][1] : 0;
        if (null == q_4) {
            q_4 = new int[2];
        }
        q_4[0] = max;
        q_4[1] = previous + max;
        if (0 == b_8()) {
            b_9(q_4);
        }
    }

    public final void az() {
        if (!z_3) {
            X();
        }
        ar = 0;
        a_35();
    }

    public final void aA() {
        if (z_3) {
            if (ar > 0) {
                if (b_4(-7) || b_4(-8)) {
                    ar = 0;
                    aD();
                    return;
                }
                if (b_4(-6) && 1 == ar) {
                    // On retry, c_12 is decremented only when b_8() is 0. q_3 is set only for the
                    // duration of f(false).
                    if (0 == b_8()) {
                        c_12--;
                    }
                    q_3 = true;
                    f(false);
                    q_3 = false;
                    return;
                }
            } else if (b_4(-6) || c_3(8)) {
                P();
                d();
            }
        }
    }

    public final void y(Graphics graphics) {
        if (ar > 0) {
            B(graphics);
            return;
        }
        i(graphics);
        if (!z_3) {
            z(graphics);
            return;
        }
        A(graphics);
    }

    public final void z(Graphics graphics) {
        if (null != d_11) {
            a(graphics, d_11, 2, ScoreLayout.titleCenterX, 7, 3, 10544895);
        }
        if (h_8 != null) {
            a(graphics, h_8, 0, PauseLayout.messageCenterX, PauseLayout.messageCenterY, 3, 10741503);
        }
        int shift = 0;
        if (h_8 != null) {
            shift = h_8.size() * h(0);
        }
        a(graphics, 3, 17 + shift, AfterLevelLayout.listWidth, AfterLevelLayout.listHeight - shift);
    }

    public final void A(Graphics graphics) {
        a(graphics, a_25(131), 2, ScoreLayout.titleCenterX, 7, 3, 10544895);
        for (int i = 0; i < f_11.size(); i++) {
            a(graphics, (String) f_11.elementAt(i), 2, 6, 24 + i * 12, 6, 10544895);
            a(graphics, (String) g_10.elementAt(i), 2, ScoreLayout.valueRight, 24 + i * 12, 10, 10544895);
        }
        a(graphics, a_25(132), 2, 8, ScoreLayout.levelScoreCenterY, 6, 10544895);
        a(graphics, "" + q_4[0], 2, ScoreLayout.levelScoreRight, ScoreLayout.levelScoreCenterY, 10, 10544895);
        if (0 == b_8()) {
            a(graphics, a_25(133), 2, 8, ScoreLayout.totalCenterY, 6, 10544895);
            a(graphics, "" + q_4[1], 2, ScoreLayout.totalRight, ScoreLayout.totalCenterY, 10, 10544895);
        }
    }

    public final void aB() {
        as = a_11[1];
        // Text 41 gets the application version inserted. When the property is absent, "1.0" is
        // used instead.
        if (41 != as) {
            c(a_25(as));
        } else {
            String version = a_3.getAppProperty("MIDlet-Version");
            if (null == version) {
                version = "1.0";
            }
            c(a(a_25(as), new Object[]{version}));
        }
        // Optional fields in a_11: [2] is the command (-1 means none), [3] defaults to 17, and [4]
        // sets plain mode when present and non-zero.
        av = a_11.length > 2 ? a_11[2] : -1;
        aw = a_11.length > 3 ? a_11[3] : 17;
        ax = a_11[0];
        A_3 = false;
        if (a_11.length > 4) {
            A_3 = a_11[4] != 0;
        }
        aC();
    }

    public final void a_33(int titleId, int textId, boolean plain) {
        if (y_3 && 41 == x) {
            c_4(8);
        }
        this.ax = titleId;
        if (plain) {
            this.as = textId;
        } else {
            c(a_25(textId));
        }
        av = -1;
        aw = 17;
        A_3 = plain;
        aC();
        d();
    }

    public final void aC() {
        if (-1 == av && !A_3) {
            // This requires h_8 to be non-null, meaning c() must have been given text. The scroll
            // indicator appears only when the text is longer than one page.
            h(h_8.size() > au ? 5 : -1, 9);
        } else {
            h(7, 8);
        }
    }

    public final void c(String text) {
        if (null == text) {
            h_8 = null;
            return;
        }
        at = 0;
        // The page size is the number of whole lines that fit in height e.h.
        au = TextPageLayout.pageHeight / h(0);
        h_8 = a(text, 0, TextPageLayout.bodyWrapWidth);
    }

    public final void aD() {
        h_8 = null;
        A_3 = false;
        if (y_3 && 41 == x) {
            b_5(8);
            a(false, 0, 0);
        }
        a_35();
    }

    public final void B(int command) {
        switch (command) {
            case 17:
                b(23, new short[]{1});
                return;
            case 30:
                a(17, h_7);
                return;
            case 33:
                e_8 = new int[0][0];
                d_9 = new String[0];
                b(21, null);
                return;
            case 39:
                b_14 = 0;
                O();
                c(m_5);
                break;
            case 52:
                f();
                b(aw, null);
                return;
            default:
                break;
        }
    }

    public final void C(int command) {
        switch (command) {
            case 30:
                c(n_5);
                return;
            case 39:
                c(m_5);
                return;
            default:
                b(aw, null);
                return;
        }
    }

    public final void aE() {
        if (i_5()) {
            C(av);
        }
        if (-1 != av) {
            if (c_3(8) || b_4(-6)) {
                B(av);
            }
            return;
        }
        aF();
    }

    public final boolean i_5() {
        if (!b_4(-7) && !b_4(-8)) {
            return false;
        }
        return true;
    }

    public final void aF() {
        if (null == h_8) {
            return;
        }
        if (c_3(1)) {
            // This snaps to the start of the previous page. For example, with at=7 and au=3, the
            // result is 3*(2-1) = 3. It never goes below 0.
            at = Math.max(0, au * (at / au - 1));
            if (at + au < h_8.size()) {
                j(0, 5);
                return;
            }
        } else if (c_3(6) || c_3(8) || b_4(-6)) {
            int next = at + au < h_8.size() ? at + au : at;
            // When the next page is the last one, the scroll indicator is cleared.
            if (next + au >= h_8.size()) {
                j(0, -1);
            }
            if (next != at) {
                at = next;
            }
        }
    }

    public final void B(Graphics graphics) {
        i(graphics);
        a(graphics, a(a_25(ax), 2, TextPageLayout.titleWrapWidth), 2, TextPageLayout.titleCenterX, 1, 17, 10544895);
        if (A_3) {
            a(graphics, a(a_25(as), 2, TextPageLayout.plainWrapWidth), 2, TextPageLayout.plainCenterX, TextPageLayout.plainCenterY, 3, 16777215);
            return;
        }
        if (null == h_8) {
            return;
        }
        int lineHeight = h(0);
        int end = Math.min(h_8.size(), at + au);
        // The visible lines are centred vertically around e.j.
        int startY = TextPageLayout.commandBodyCenterY - (end - at) * lineHeight / 2;
        for (int line = at; line < end; line++) {
            if (-1 != av) {
                a(graphics, (String) h_8.elementAt(line), 0, TextPageLayout.commandBodyCenterX, startY + (line - at) * lineHeight, 17, 10544895);
            } else {
                a(graphics, (String) h_8.elementAt(line), 0, 7, 22 + (line - at) * lineHeight, 20, 10544895);
            }
        }
        // This uses the same rounded page total as v(), so the scroll thumb reaches the bottom
        // exactly on the last page.
        int total = ((h_8.size() - 1) / au + 1) * au;
        int barTop = 31 + at * TextPageLayout.scrollTrackLength / total;
        int barBottom = 31 + (at + au) * TextPageLayout.scrollTrackLength / total;
        if (au < h_8.size()) {
            a(graphics, TextPageLayout.scrollBarCenterX, 31, TextPageLayout.scrollBarBottom, barTop, barBottom, 12, at > 0, at + au <= h_8.size() - 1);
        }
    }

    public final void aG() {
        L = 0;
        // Pending results, marked by a_11[0]==1, are recorded once, and the flag is then cleared
        // so they are not recorded again.
        if (null != a_11 && 1 == a_11[0]) {
            a("", a_29());
            a_11[0] = 0;
        }
        h(e_8.length > 0 ? 12 : -1, B_2 ? 16 : 9);
    }

    public final void aH() {
        L = 0;
        M = 0;
        a_35();
    }

    public final void aI() {
        if (!b_4(-7) && !b_4(-8)) {
            // Confirm works only when there are entries in d_9.
            if (!b_4(-6) || d_9.length <= 0) {
                return;
            }
            b(19, new short[]{42, 49, 33, 21, 1});
        } else {
            B_2 = false;
            b(17, null);
        }
    }

    public final void C(Graphics graphics) {
        i(graphics);
        a(graphics, a(a_25(61), 2, HighScoreLayout.titleWrapWidth), 2, HighScoreLayout.titleCenterX, 1, 17, 10544895);
        if (0 == e_8.length) {
            a(graphics, a(a_25(56), 2, HighScoreLayout.emptyWrapWidth), 2, HighScoreLayout.emptyCenterX, HighScoreLayout.emptyCenterY, 3, 10544895);
            return;
        }
        Vector numbers = new Vector();
        Vector values = new Vector();
        for (int i = 0; i < e_8.length; i++) {
            numbers.addElement(Integer.toString(i + 1) + ".");
            values.addElement(Integer.toString(e_8[i][1]));
        }
        a(graphics, numbers, 2, 7, 21, 20, 10544895);
        a(graphics, values, 2, 22, 21, 20, 10544895);
    }

    public final void aJ() {
        // Clear the previous choice before pushing this screen's titles.
        this.h_9 = -1;
        this.h(2, 9);
        this.L = 0;
        this.M = 0;
        this.d_11 = a(a_25(34), 2, LevelSelectLayout.titleWrapWidth);
    }

    public final void aK() {
        this.L = 0;
        this.M = 0;
        this.a_35();
    }

    public final void aL() {
        if (b_4(-7) || b_4(-8)) {
            // soft keys leave the list
            c(n_5);
            return;
        } else if (c_3(1)) {
            /*UP*/
            this.L--;
        } else if (c_3(6)) {
            /*DOWN*/
            this.L++;
        } else if (c_3(8) || b_4(-6)) {
            // Only an index inside the list is selected.
            if (this.L >= 0 && this.L < this.b_14) {
               // The title state is popped before the choice is stored and the next state entered.
               a_35();
               this.h_9 = (byte) this.L;
               b(17, h_7);
            }
        }
        // Clamp the cursor; an empty list leaves L at -1.
        if (this.L < 0) {
            this.L = 0;
        } else if (this.L > this.b_14 - 1) {
            this.L = this.b_14 - 1;
        }
    }

    public final void D(Graphics g) {
        i(g);
        a(g, this.d_11, 2, LevelSelectLayout.titleCenterX, 1, 17, 9357270);
        int linesPerList = LevelSelectLayout.listHeight / 14;
        // Keeps the cursor inside the visible window, e.g. 5 lines, L = 7, M = 0 gives M = max(0,
        // 3) = 3.
        this.M = Math.max(Math.min(this.L, this.M), this.L - linesPerList + 1);
        // Lists shorter than the window draw only b_14 rows.
        for (int row = this.M; row < this.M + Math.min(linesPerList, this.b_14); row++) {
            a(g, this.e_9[row], 2, LevelSelectLayout.rowCenterX, 26 + (row - this.M) * 14, row == this.L);
        }
    }

    public final void n(DataInputStream dis) throws IOException {
        // Each record is 7 columns; column 2 is stored as a short and the others as ints, so the
        // read order must match the file exactly. The record count comes first as a short.
        this.h_10 = new int[dis.readShort()][7];
        for (int row = 0; row < this.h_10.length; row++) {
            for (int col = 0; col < 7; col++) {
                this.h_10[row][col] = col != 2 ? dis.readInt() : dis.readShort();
            }
        }
    }

    public final void aM() {
        this.C_2 = true;
        this.aN();
    }

    public final void aN() {
        for (int n = 0; n < this.i_8.length; n++) {
            // -1 in column 9 marks a slot as free for the spawner.
            this.i_8[n][9] = -1;
        }
    }

    public final void aO() { this.aN(); }

    /**
     * Slot layout: 0-2 world position, 3-4 planar velocity, 5 vertical speed, 6-7 start screen
     * point, 8 id ignored when testing hits, 9 template index or -1 when free, 10 elapsed time, 11
     * flags, 12 vertical limit, 13 draw layer, 14-15 current screen point, 16 on-screen flag.
     */
    public final void a(int templateIndex, int[] origin, int heading, int offset, int speed, int life, int delay, int layer, int flags) {
        int[] slot = null;
        int index;
        // find a free slot
        for (index = 0; index < this.i_8.length; index++) {
            slot = this.i_8[index];
            if (-1 == slot[9]) {
                break;
            }
        }
        // With all 10 slots busy the request is dropped silently.
        if (index == this.i_8.length) {
            return;
        }
        a_2(slot, origin);
        int base = this.h_10[templateIndex][1];
        b_2(heading, base);

        slot[3] = g_3;
        slot[4] = h_3;
        slot[12] = slot[2];
        if (0 != offset) {
            slot[5] = d(speed, d(offset, base));
            slot[12] += speed;
        }
        slot[10] = 0;
        slot[8] = life;
        slot[9] = templateIndex;
        slot[11] = flags;
        slot[13] = layer;
        // The delay is turned into elapsed time before the first frame, e.g. delay 2 with base 500
        // gives 1000*2/500 = 4. If that step already ends the shot, the slot is freed at once.
        if (this.e(slot, 1000 * delay / base)) {
            slot[9] = -1;
        } else {
            // The start screen point is the tail anchor for the trail drawn later.
            slot[6] = d(slot);
            slot[7] = e(slot);
            slot[14] = slot[6];
            slot[15] = slot[7];
        }
    }

    public final void D(int delta) {
        if (!this.C_2) {
            return;
        }
        for (int n = 0; n < this.i_8.length; n++) {
            int[] slot = this.i_8[n];
            if (-1 == slot[9] || !this.e(slot, delta)) continue;
            slot[9] = -1;
        }
    }

    public final void d(Graphics graphics, int layer) {
        if (!this.C_2) {
            return;
        }
        for (int n = 0; n < this.i_8.length; n++) {
            int[] slot = this.i_8[n];
            if (-1 == slot[9] || layer != slot[13]) continue;
            this.a(slot, graphics);
        }
    }

    public final boolean e(int[] slot, int delta) {
        Object target;
        int[] templ = this.h_10[slot[9]];
        // Velocities are per 1000 time units, e.g. delta 50 with slot[3] = 2000 moves 100.
        g_4[0] = slot[0] + delta * slot[3] / 1000;
        g_4[1] = slot[1] + delta * slot[4] / 1000;
        g_4[2] = slot[2] + delta * slot[5] / 1000;
        int limit = slot[12];
        if (slot[5] > 0 && g_4[2] > limit) {
            g_4[2] = limit;
        }
        if (slot[5] < 0 && g_4[2] < limit) {
            g_4[2] = limit;
        }
        // Visibility uses the screen point from the previous step, so it lags one step behind the
        // move.
        slot[16] = slot[14] >= this.p_2 && slot[14] < this.p_2 + this.r_2 && slot[15] >= this.q_2 && slot[15] < this.q_2 + this.s ? 1 : 0;
        // Hits are tested only when flag bit 2 is clear and the shot was on screen; slot[8] is
        // passed so its owner is not hit.
        target = 0 == (2 & slot[11]) && 0 != slot[16] ? this.a(slot, g_4, f_4, null, slot[8], -1, 3, 1, true, false) : null;
        if (null != target) {
            if (target instanceof Actor) {
                Actor hit = (Actor) target;
                int damage = templ[0];
                if (hit.template.isPlayer()) {
                    // Damage is scaled before it is applied, and it is applied only if the target
                    // is on screen and the result is positive.
                    damage = c(damage, this.i_4(2));
                }
                if (b_3.a_36(hit) && damage > 0) {
                    hit.addHealth(-damage, true);
                }
                hit.onRemoved();
            }
            slot[14] = d(slot);
            slot[15] = e(slot);
            // A hit ends the shot without moving it to the new position.
            return true;
        }
        a_2(slot, g_4);
        slot[10] += delta;
        slot[14] = d(slot);
        slot[15] = e(slot);
        // The lifetime is templ[6], compared with the summed deltas.
        if (slot[10] >= templ[6]) {
             return true;
        }
        return false;
    }

    public final void a(int[] slot, Graphics graphics) {
        if (0 == slot[16]) {
            return;
        }
        int[] templ = this.h_10[slot[9]];
        e_4[0] = slot[14] - slot[6];
        e_4[1] = slot[15] - slot[7];
        int dsq = e_4[0] * e_4[0] + e_4[1] * e_4[1];
        // This is compared with the squared length, so templ[3] / 2 acts as a squared limit.
        int maxSq = templ[3] / 2;
        // shorten the trail to its maximum length
        if (dsq > maxSq) {
            int len = d(dsq);
            int maxLen = d(maxSq);
            // Both components are scaled by maxLen / len, which keeps the direction while cutting
            // the length.
            e_4[0] = a(0, e_4[0], 0, len, maxLen);
            e_4[1] = a(0, e_4[1], 0, len, maxLen);
        }
        graphics.setColor(templ[5]);
        // Four one-pixel-offset copies form an outline; the core line is drawn last so it lies on
        // top.
        for (int n = 0; n < this.j_7.length; n++) {
            graphics.drawLine(slot[14] - e_4[0] + this.j_7[n][0], slot[15] - e_4[1] + this.j_7[n][1], slot[14] + this.j_7[n][0], slot[15] + this.j_7[n][1]);
        }
        graphics.setColor(templ[4]);
        graphics.drawLine(slot[14] - e_4[0], slot[15] - e_4[1], slot[14], slot[15]);
    }

    public final boolean d(int[] positionA, int[] positionB) {
        // True when nothing in the scene blocks the path from A to B.
        if (null == this.a(positionA, positionB, null, null, -1, -1, 262146, 1, false, true)) {
            return true;
        }
        return false;
    }

    public final void E(int delta) {
        if (0 == this.ap) {
            this.E();
        }
        // Input is read only when not paused, with no overlay and when state bit 0x10 is clear.
        if (!this.x_3 && 0 == this.ap && !this.c_6() && 0 == (0x10 & x)) {
            this.i_3(delta);
        }
        if (41 == x && b_4(-8) && !this.c_6() && 0 == this.ap || !this.x_3 && b_4(-6) && this.a_8[0] == 11) {
            this.d();
            this.aw();
        }
        if (this.x_3) {
            this.ax();
        } else if (!this.c_6()) {
            if (0 == (0x10 & x) && 0 == this.ap) {
                this.F(delta);
            }
            this.i(delta);
            if (0 == this.ap) {
                this.D(delta);
                this.l(delta);
            }
        }
        if (!this.x_3) {
            this.G(delta);
            if (41 == x) {
                this.f_6(0, -65536);
            }
            this.i(false);
            this.j(true);
        }
        this.Z();
    }

    public final void aP() {
        if (-1 != this.N) {
            this.o(this.N);
            this.N = -1;
        }
        // Reapplied when the state or the array reference differs.
        if (!this.c_6() && (this.y != x || this.a_11 != this.b_5)) {
            this.a(this.y, this.b_5);
        }
    }

    public final void F(int delta) {
        if ((this.i_2 & 0x20000) != 0) {
            return;
        }
        // An update may remove actors (a partner that dies), so the size is read on every step.
        for (int n = 0; n < this.a_18.size(); n++) {
            ((Actor) this.a_18.elementAt(n)).update(delta);
        }
    }

    public final void i(boolean force) {
        if (!force && (this.i_2 & 0x10000) != 0) {
            return;
        }
        // With no weighted child the current focus is kept.
        int focusX = this.j - this.l_2;
        int focusY = this.k_2 - this.m_2;
        int totalWeight = 0;
        e_4[0] = 0;
        e_4[1] = 0;
        int size = this.a_18.size();
        // weighted centre of the children that draw the camera
        for (int n = 0; n < size; n++) {
            Actor child = (Actor) this.a_18.elementAt(n);
            byte weight = child.mode;
            if (weight != 0) {
                totalWeight += weight;
                int posX = child.position[0];
                int posY = child.position[1];
                // A child whose a.a_3 is 3 overrides the others and becomes the sole focus.
                if (3 == child.template.type) {
                    totalWeight = 1;
                    e_4[0] = posX;
                    e_4[1] = posY;
                    break;
                }
                e_4[0] += weight * posX;
                e_4[1] += weight * posY;
            }
        }
        if (totalWeight != 0) {
            // Integer average, e.g. weights 1 and 3 at x 0 and 8 give 24 / 4 = 6.
            focusX = e_4[0] / totalWeight;
            focusY = e_4[1] / totalWeight;
        }
        this.j = focusX + this.l_2;
        this.k_2 = focusY + this.m_2;
    }

    public final void aQ() {
        this.i(true);
        this.j(true);
    }

    public final void j(boolean onlyIfChanged) {
        // The view is centred on the projected focus point.
        int viewX = g_6(this.j, this.k_2) - this.r_2 / 2;
        int viewY = b(this.j, this.k_2, 0) - this.s / 2;
        // Passing false forces the assignment even if unchanged.
        if (viewX != this.p_2 || viewY != this.q_2 || !onlyIfChanged) {
            this.p_2 = viewX;
            this.q_2 = viewY;
        }
    }

    public final void f_6(int offsetX, int offsetY) {
        this.l_2 = offsetX;
        this.m_2 = offsetY;
    }

    public final void G(int delta) {
        if (!this.j_3()) {
            return;
        }
        this.n_2 -= delta;
        // Each axis gets its own offset, shifted back by half the strength.
        this.f_6(a(this.o_2) - this.o_2 / 2, a(this.o_2) - this.o_2 / 2);
        // Once the time runs out the offset returns to zero.
        if (this.n_2 <= 0) {
            this.f_6(0, 0);
        }
    }

    public final void g(int duration, int strength) {
        this.n_2 = duration;
        this.o_2 = strength;
    }

    public final boolean j_3() {
        if (this.n_2 > 0) {
            return true;
        }
        return false;
    }

    public final boolean a_34(Graphics graphics) {
        if (this.ap == 0) {
            if (!this.c_6() && x != this.y) {
                return false;
            }
            this.F(graphics);
            this.e(graphics);
            this.a(graphics);
            this.a(graphics, 0, true);
            this.a(graphics, 4, true);
            this.d(graphics, 4);
            this.E(graphics);
        }
        this.d(graphics);
        this.f(graphics);
        this.g(graphics);
        if (this.x_3) {
            this.x(graphics);
        }
        return true;
    }

    public final void a(Graphics graphics, int layer, boolean flag) {
        int size = this.a_18.size();
        if (!this.x_3) {
            for (int n = 0; n < size; n++) {
                ((Actor) this.a_18.elementAt(n)).draw(graphics, (byte) layer);
            }
        }
    }

    public final void h(int titleId, int subtitleId) {
        this.i(titleId, subtitleId);
        // Pushed after setting, so the entry holds the new titles.
        this.c_15.push(new Object[]{this.a_7[0], this.a_7[1], new Integer(this.a_8[0]), new Integer(this.a_8[1])});
    }

    public final Object[] a_35() {
        // Popping an empty stack returns null and clears both titles.
        Object[] popped = this.c_15.empty() ? null : (Object[]) this.c_15.pop();
        // restore the titles of the state below
        if (this.c_15.empty()) {
            this.a((String) null, (String) null, -1, -1);
        } else {
            Object[] previous = (Object[]) this.c_15.peek();
            this.a((String) previous[0], (String) previous[1], ((Integer) previous[2]).intValue(), ((Integer) previous[3]).intValue());
        }
        return popped;
    }

    public final void i(int titleId, int subtitleId) {
        this.a(titleId >= 0 ? a_25(titleId) : null, subtitleId >= 0 ? a_25(subtitleId) : null, titleId, subtitleId);
    }

    public final void j(int index, int textId) {
        this.a(index, textId >= 0 ? a_25(textId) : null, textId);
    }

    public final void a(String title, String subtitle, int titleId, int subtitleId) {
        this.a(0, title, titleId);
        this.a(1, subtitle, subtitleId);
    }

    public final void a(int index, String text, int textId) {
        // Strings are compared by reference, so equal text in a different object is still stored.
        if (this.a_7[index] == text && this.a_8[index] == textId) {
            return;
        }
        this.a_7[index] = text;
        this.a_8[index] = textId;
    }

    public static void a(Graphics graphics, String left, String right) {
        if (null != left) {
            a(graphics, left, 2, 2, ScreenLayout.leftSoftkeyBottom, 36, 10741503);
        }
        if (null != right) {
            a(graphics, right, 2, ScreenLayout.rightSoftkeyRight, ScreenLayout.rightSoftkeyBottom, 40, 10741503);
        }
    }

    /**
     * Fields are zero-padded and joined by ':', e.g. 3723004 with all flags gives "01:02:03:004".
     * Hours above 99 are not cut.
     */
    public static String a(int time, boolean showHours, boolean showMinutes, boolean showSeconds, boolean showMillis) {
        String text = "";
        if (showHours) {
            int hours;
            if ((hours = time / 3600000) < 10) {
                text = new StringBuffer().append(text).append("0").toString();
            }
            text = new StringBuffer().append(text).append(hours).toString();
            if (showMinutes) {
                text = new StringBuffer().append(text).append(":").toString();
            }
            time %= 3600000;
        }
        if (showMinutes) {
            int minutes;
            if ((minutes = time / 60000) < 10) {
                text = new StringBuffer().append(text).append("0").toString();
            }
            text = new StringBuffer().append(text).append(minutes).toString();
            if (showSeconds) {
                text = new StringBuffer().append(text).append(":").toString();
            }
            time %= 60000;
        }
        if (showSeconds) {
            int seconds;
            if ((seconds = time / 1000) < 10) {
                text = new StringBuffer().append(text).append("0").toString();
            }
            text = new StringBuffer().append(text).append(seconds).toString();
            if (showMillis) {
                text = new StringBuffer().append(text).append(":").toString();
            }
            time %= 1000;
        }
        if (showMillis) {
            int millis = time;
            // Two checks pad milliseconds to three digits.
            if (time < 10) {
                text = new StringBuffer().append(text).append("0").toString();
            }
            if (millis < 100) {
                text = new StringBuffer().append(text).append("0").toString();
            }
            text = new StringBuffer().append(text).append(millis).toString();
        }
        return text;
    }

    public final Object a(Actor source, int requiredFlags, int excludedFlags) {
        int size = this.a_18.size();
        for (int n = 0; n < size; n++) {
            Actor other;
            // The first match wins; source never matches itself.
            if ((other = (Actor) this.a_18.elementAt(n)) != source && other.checkFlags(requiredFlags) && !other.checkFlags(excludedFlags) && other.collidesWithActor(source)) {
                return other;
            }
        }
        return null;
    }

    public final Object a(int[] positionA, int[] positionB, int[] out1, int[] out2, int ignoreId, int requiredFlags, int excludedFlags, int mode, boolean checkChildren,
            boolean checkScene) {
        if (checkChildren) {
            int size = this.a_18.size();
            for (int n = 0; n < size; n++) {
                Actor child;
                // Children are checked before the scene, and the first hit is returned.
                if ((child = (Actor) this.a_18.elementAt(n)).index != ignoreId && child.checkFlags(requiredFlags) && !child.checkFlags(excludedFlags) && child.intersectsLine(positionA, positionB, out1, out2)) {
                    return child;
                }
            }
        }
        if (this.m_3 && checkScene && this.a(positionA, positionB, out1, mode)) {
            return this;
        }
        return null;
    }

    public final boolean c_10(int screenX, int screenY) {
        if (screenX >= this.p_2 && screenX < this.p_2 + this.r_2 && screenY >= this.q_2 && screenY < this.q_2 + this.s) {
            return true;
        }
        return false;
    }

    public final boolean a_36(Actor target) {
        target.readPosition(e_4, 1);
        if (this.c_10(e_4[0], e_4[1])) {
            return true;
        }
        return false;
    }

    public static int g_6(int worldX, int worldY) {
        // World-to-screen uses v_3[0..3].
        return c(c(worldX, v_3[0]) + c(worldY, v_3[2]));
    }

    public static int b(int worldX, int worldY, int worldZ) {
        // The height is shifted down by 12 bits and subtracted, so a higher point is drawn higher
        // on screen.
        return c(c(worldX, v_3[1]) + c(worldY, v_3[3])) - (worldZ >> 12);
    }

    public static int d(int[] position) {
        return g_6(position[0], position[1]);
    }

    public static int e(int[] position) {
        return b(position[0], position[1], position[2]);
    }

    public static int h_6(int screenX, int screenY) {
        // Screen-to-world uses v_3[4..7].
        return c(b(screenX), v_3[4]) + c(b(screenY), v_3[6]);
    }

    public static int i_6(int screenX, int screenY) {
        return c(b(screenX), v_3[5]) + c(b(screenY), v_3[7]);
    }

    public final void E(Graphics graphics) {
        // Undoes the translation made in F(Graphics) and restores the full-screen clip. The two
        // must be called in pairs.
        graphics.translate(this.p_2 - this.t, this.q_2 - this.u);
        graphics.setClip(0, 0, a_2, b_2);
    }

    public final void F(Graphics graphics) {
        // The clip is set in screen space before translating, so it is not moved by the camera.
        graphics.setClip(this.t, this.u, this.v, 41 == x ? BottomBarLayout.barTop : this.w_2);
        graphics.translate(this.t - this.p_2, this.u - this.q_2);
    }

    public final void H(int key) {
        if (x == 17 || x == 18 && !this.z_3 || this.x_3) {
            this.n(key);
        }
        if (this.x_3) {
            return;
        }
        if (x == 42) {
            // An out-of-range T ignores the key.
            if (this.T >= this.q_5.length || this.T < 0) {
                return;
            }
            switch (this.q_5[this.T]) {
                case 0:
                case 1: {
                    this.e_6(131072, this.getGameAction(key));
                    break;
                }
                case 2: {
                    this.y(this.getGameAction(key));
                    break;
                }
                default:
                    break;
            }
        }
        // The key shortcuts below work only while D is set.
        if (!this.D) {
            return;
        }
        switch (key) {
            case 35: {
                if ((x & 0x10) == 0 && 0 == this.ap) {
                    this.d(false);
                }
                break;
            }
            case 48: {
                if ((x & 0x10) == 0 && 0 == this.ap) {
                    this.d(true);
                }
                break;
            }
            case 42: {
                if ((x & 0x10) == 0 && null != this.a_19) {
                    this.a_19.flags ^= 1;
                }
                break;
            }
        }
    }

    public static long a_37() {
        return System.currentTimeMillis();
    }

	public static boolean k_4() {
		boolean isEnabled = false;
		try {
			String enabled = a_3.getAppProperty("GameLinkEnabled");
			// Only the exact, case-sensitive value "TRUE" enables it; any exception means false.
			if (enabled != null && enabled.equals("TRUE")) {
				isEnabled = true;
			}
		}
		catch (Exception e) {
			isEnabled = false;
		}
		return isEnabled;
	}

    public static void aR() {
        // The flag is set even if loading fails, and a_9 then stays null.
        h_2 = true;
        try {
            a_9 = Image.createImage("/orange.png");
        } catch (Exception e) {
        }
    }
}
