import java.io.DataInputStream;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class CGameScene extends Canvas implements Runnable {
    public boolean a;
    public boolean b;
    public static int a_2 = c.a;
    public static int b_2 = c.b;
    public int c_3 = 0;
    public static MIDlet a_3;
    public static CGameScene a_4;
    public String[] a_7 = new String[2];
    public int[] a_8 = new int[2];
    public static CGameScene b_3;
    public static int[] b_4 = new int[5];
    public static boolean h_2 = false;
    public static Image a_9 = null;
    private boolean D = false;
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
    public int[] i_4;
    public static boolean j_3;
    public static int z;
    public long c_6 = 0L;
    public Vector a_18 = new Vector();
    public a a_19;
    public short e_6;
    public short f_6;
    public boolean m_3;
    public static String[] c_10;
    public int E;
    public int F;
    public int G;
    private String[] h_6;
    private byte i_6 = -1;
    private Vector k_4;
    public int H = 0;
    public byte b_14 = 0;
    public String[] e_9;
    public byte g_6;
    public static short[] h_7;
    public static short[] n_5;
    public Stack a_25 = new Stack();
    public int L = 0;
    public int M = 0;
    public int N = -1;
    public Vector d_11 = null;
    public short[] q_5;
    public int T;
    public int Z;
    public int ap;
    public boolean x_3;
    public boolean z_3;
    public int aw;
    public int ax;
    public byte h_9 = -1;
    public int[][] h_10;
    public int[][] i_8 = new int[10][17];
    public boolean C_2 = false;
    public final int[][] j_7 = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    public Stack c_15 = new Stack();
    public static int[] v_3;

    public final void aJ() {
        // Clear the previous choice before pushing this screen's titles.
        this.h_9 = -1;
        this.h(2, 9);
        this.L = 0;
        this.M = 0;
        this.d_11 = a(a_25(34), 2, l.c_2);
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
        a(g, this.d_11, 2, l.e, 1, 17, 9357270);
        int linesPerList = l.g / 14;
        // Keeps the cursor inside the visible window, e.g. 5 lines, L = 7, M = 0 gives M = max(0,
        // 3) = 3.
        this.M = Math.max(Math.min(this.L, this.M), this.L - linesPerList + 1);
        // Lists shorter than the window draw only b_14 rows.
        for (int row = this.M; row < this.M + Math.min(linesPerList, this.b_14); row++) {
            a(g, this.e_9[row], 2, l.j, 26 + (row - this.M) * 14, row == this.L);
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
        if (slot[5] > 0 && e_4[2] > limit) {
            g_4[2] = limit;
        }
        if (slot[5] < 0 && e_4[2] < limit) {
            g_4[2] = limit;
        }
        // Visibility uses the screen point from the previous step, so it lags one step behind the
        // move.
        slot[16] = slot[14] >= this.p_2 && slot[14] < this.p_2 + this.r_2 && slot[15] >= this.q_2 && slot[15] < this.q_2 + this.s ? 1 : 0;
        // Hits are tested only when flag bit 2 is clear and the shot was on screen; slot[8] is
        // passed so its owner is not hit.
        target = 0 == (2 & slot[11]) && 0 != slot[16] ? this.a(slot, g_4, f_4, null, slot[8], -1, 3, 1, true, false) : null;
        if (null != target) {
            if (target instanceof a) {
                a hit = (a) target;
                int damage = templ[0];
                if (hit.a.a()) {
                    // Damage is scaled before it is applied, and it is applied only if the target
                    // is on screen and the result is positive.
                    damage = c(damage, this.i_4(2));
                }
                if (b_3.a_36(hit) && damage > 0) {
                    hit.a_9(-damage, true);
                }
                hit.a_10();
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
        int size = this.a_18.size();
        for (int n = 0; n < size; n++) {
            ((a) this.a_18.elementAt(n)).c_5(delta);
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
            a child = (a) this.a_18.elementAt(n);
            byte weight = child.a_4;
            if (weight != 0) {
                totalWeight += weight;
                int posX = child.l[0];
                int posY = child.l[1];
                // A child whose a.a_3 is 3 overrides the others and becomes the sole focus.
                if (3 == child.a.a_3) {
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
                ((a) this.a_18.elementAt(n)).a(graphics, (byte) layer);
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
            a(graphics, left, 2, 2, c.h, 36, 10741503);
        }
        if (null != right) {
            a(graphics, right, 2, c.m, c.n, 40, 10741503);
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

    public final Object a(a source, int requiredFlags, int excludedFlags) {
        int size = this.a_18.size();
        for (int n = 0; n < size; n++) {
            a other;
            // The first match wins; source never matches itself.
            if ((other = (a) this.a_18.elementAt(n)) != source && other.a_8(requiredFlags) && !other.a_8(excludedFlags) && other.a_12(source)) {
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
                a child;
                // Children are checked before the scene, and the first hit is returned.
                if ((child = (a) this.a_18.elementAt(n)).a_2 != ignoreId && child.a_8(requiredFlags) && !child.a_8(excludedFlags) && child.a(positionA, positionB, out1, out2)) {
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

    public final boolean a_36(a target) {
        target.a(e_4, 1);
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
        graphics.setClip(this.t, this.u, this.v, 41 == x ? i.d : this.w_2);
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
                    this.a_19.b_19 ^= 1;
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
