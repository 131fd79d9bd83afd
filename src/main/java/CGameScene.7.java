import java.io.DataInputStream;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class CGameScene extends Canvas implements Runnable {
    public boolean a;
    public boolean b;
    public static int a_2 = c.a;
    public static int b_2 = c.b;
    public int c_3 = 0;
    public static MIDlet a_3;
    public static long a_6;
    public int[] a_8 = new int[2];
    public static CGameScene b_3;
    public static int[] b_4 = new int[5];
    public static int[] c_4 = new int[5];
    private boolean D = false;
    private static final int[] w;
    private static final int ay;
    public int j;
    public int s;
    public int v;
    public static int x;
    public int y = 16;
    public short[] a_11 = null;
    public short[] b_5 = null;
    public int[] j_2;
    public static String[] b_7;
    public static short[][][] a_15;
    public static boolean k_3;
    public static int z;
    public long b_8 = 0L;
    public long c_6 = 0L;
    public int A;
    public a a_19;
    public Vector b_9 = new Vector();
    public short[] f_5;
    public short g_5;
    public short h_5;
    public int B;
    public int C;
    private String[] h_6;
    private Vector i_5;
    private byte i_6 = -1;
    private int az;
    private int aA;
    private int aB;
    private int aC;
    private int aD;
    public int[] n_4;
    public byte b_14 = 0;
    public boolean q_3 = false;
    public int[] q_4;
    public int[][] d_8;
    public int[][] e_8 = new int[0][2];
    public String[] d_9 = new String[0];
    public short[][] a_23;
    public String[] e_9;
    public int[][] f_9;
    public byte c_12;
    public byte e_10;
    public byte g_6;
    public static short[] h_7;
    public static short[] i_7;
    public static short[] j_6;
    public static short[] m_5;
    public static short[] n_5;
    public Stack a_25 = new Stack();
    public int L = 0;
    public int M = 0;
    public Vector d_11 = null;
    public int O;
    public int P;
    public int U;
    public int V;
    public int X;
    public int Y;
    public int[][] g_9;
    public int ak = -1;
    public int al = -1;
    public a[] a_27;
    public a[][] a_28;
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

    public final void z(int index) {
        int[] cell = g_9[index];
        int dx = cell[2] - U;
        int dy = cell[3] - V;
        a unit = a(8, false, 0, a_19.l[0] + h_6(dx, dy), a_19.l[1] + i_6(dx, dy), 0);
        a_27[index] = unit;
        n_4[4]++;
        unit.o_2 = index;
        unit.n_3 = cell[1];
        unit.o_3[0] = -1;
        unit.o_3[1] = -1;
        int row = cell[4];
        int col = cell[5];
        a_28[row][col] = unit;
        unit.o_3[0] = row;
        unit.o_3[1] = col;
        int tx = j_2(row) - U;
        int ty = k_3(col) - V;
        unit.y = 2;
        unit.a_5(a_19.l[0] + h_6(tx, ty), a_19.l[1] + i_6(tx, ty));
    }

    public final void e(a unit) {
        a_31(unit, 1000);
        n_4[3]++;
    }

    public final boolean f_5() {
        a unit = a_28[ak][al];
        if (null != unit && 0 == unit.y) {
            return true;
        }
        return false;
    }

    public final void a_31(a unit, int delay) {
        int row = unit.o_3[0];
        int col = unit.o_3[1];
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
            au = d.l / h(2);
            h_8 = text != null ? a(text, 2, d.k) : null;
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
        a(graphics, a(e_9[e_10].toUpperCase(), 2, d.m), 2, d.o, 8, 3, 10544895);
        if (null != h_8 && !h_8.isEmpty()) {
            int lineHeight = h(2);
            for (int line = at; line < Math.min(h_8.size(), at + au); line++) {
                a(graphics, (String) h_8.elementAt(line), 2, 6, 21 + (line - at) * lineHeight, 20, 10544895);
            }
            // The line count is rounded up to whole pages for the scrollbar. With 7 lines and
            // au=3, the total is 9, so the thumb covers at*q/9 to (at+3)*q/9.
            int total = ((h_8.size() - 1) / au + 1) * au;
            if (1000 == aq) {
                a(graphics, d.s, 26, d.r, 26 + at * d.q / total, 26 + (at + au) * d.q / total, 12, at > 0,
                        at + au <= h_8.size() - 1);
            }
        }
        if (1000 != aq) {
            a(graphics, a_25(62), 2, d.h, d.e, 17, 10544895);
            a(graphics, 14, d.i, d.j, 9, d.j * aq / 1000, 11126742, 2835808);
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
        c(graphics, 2, 15, h.f, h.g);
        if (null != d_11) {
            a(graphics, d_11, 2, k.e, 8, 3, 10741503);
        } else if (null == h_8) {
            a(graphics, a_25(50), 2, k.e, 8, 3, 10741503);
        }
        if (h_8 != null) {
            a(graphics, h_8, 0, k.j, k.k, 3, 10741503);
        }
        int shift = 0;
        if (h_8 != null) {
            shift = h_8.size() * h(0);
        }
        a(graphics, 4, 16 + shift, k.n, k.o - shift);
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
            a(graphics, d_11, 2, p.e, 7, 3, 10544895);
        }
        if (h_8 != null) {
            a(graphics, h_8, 0, k.j, k.k, 3, 10741503);
        }
        int shift = 0;
        if (h_8 != null) {
            shift = h_8.size() * h(0);
        }
        a(graphics, 3, 17 + shift, m.c_2, m.d - shift);
    }

    public final void A(Graphics graphics) {
        a(graphics, a_25(131), 2, p.e, 7, 3, 10544895);
        for (int i = 0; i < f_11.size(); i++) {
            a(graphics, (String) f_11.elementAt(i), 2, 6, 24 + i * 12, 6, 10544895);
            a(graphics, (String) g_10.elementAt(i), 2, p.j, 24 + i * 12, 10, 10544895);
        }
        a(graphics, a_25(132), 2, 8, p.r, 6, 10544895);
        a(graphics, "" + q_4[0], 2, p.q, p.r, 10, 10544895);
        if (0 == b_8()) {
            a(graphics, a_25(133), 2, 8, p.n, 6, 10544895);
            a(graphics, "" + q_4[1], 2, p.m, p.n, 10, 10544895);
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
        au = e.h / h(0);
        h_8 = a(text, 0, e.g);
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
        a(graphics, a(a_25(ax), 2, e.d), 2, e.f, 1, 17, 10544895);
        if (A_3) {
            a(graphics, a(a_25(as), 2, e.o), 2, e.s, e.t, 3, 16777215);
            return;
        }
        if (null == h_8) {
            return;
        }
        int lineHeight = h(0);
        int end = Math.min(h_8.size(), at + au);
        // Text is centred vertically around e.j, using the end index rather than the number of
        // visible lines. On later pages this shifts the block upward.
        int startY = e.j - end * lineHeight / 2;
        for (int line = at; line < end; line++) {
            if (-1 != av) {
                a(graphics, (String) h_8.elementAt(line), 0, e.i, startY + (line - at) * lineHeight, 17, 10544895);
            } else {
                a(graphics, (String) h_8.elementAt(line), 0, 7, 22 + (line - at) * lineHeight, 20, 10544895);
            }
        }
        // This uses the same rounded page total as v(), so the scroll thumb reaches the bottom
        // exactly on the last page.
        int total = ((h_8.size() - 1) / au + 1) * au;
        int barTop = 31 + at * e.l / total;
        int barBottom = 31 + (at + au) * e.l / total;
        if (au < h_8.size()) {
            a(graphics, e.n, 31, e.m, barTop, barBottom, 12, at > 0, at + au <= h_8.size() - 1);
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
        a(graphics, a(a_25(61), 2, r.h), 2, r.j, 1, 17, 10544895);
        if (0 == e_8.length) {
            a(graphics, a(a_25(56), 2, r.k), 2, r.o, r.p, 3, 10544895);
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
}
