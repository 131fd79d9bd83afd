import java.io.DataInputStream;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class CGameScene extends Canvas implements Runnable {

    public boolean a;
    public boolean b;
    public int c_3 = 0;
    public int[] a_8 = new int[2];
    public boolean d_3;
    public static int[] c_4 = new int[5];
    public static boolean h_2 = false;
    private static final int[] w;
    public static int f_3;
    public static int[] f_4;
    public static int[] g_4;
    public int i_2;
    public int j;
    public int r_2;
    public int s;
    public int t;
    public int u;
    public int v;
    public int w_2;
    public static int x;
    public short[] a_11 = null;
    public short[] b_5 = null;
    public int[] i_4;
    public static short[] e_5;
    public long b_8 = 0L;
    public long c_6 = 0L;
    public int A;
    public Vector a_18 = new Vector();
    public a a_19;
    public short c_7;
    public short d_6;
    private Vector k_4;
    public int J;
    public int K = 0;
    public byte b_14 = 0;
    public int[][] d_8;
    public short[][] a_23;
    public byte[][] a_24;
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
    public int T;
    public int U;
    public int V;
    public int W;
    public int X;
    public int Y;
    public int Z;
    public int aa;
    public int ab;
    public int ac;
    public int ad;
    public boolean x_3;
    public boolean y_3;
    public Vector h_8;
    public int aw;
    public boolean B_2 = false;
    public byte h_9 = -1;
    public static final int[][] k_8;
    public static int[] v_3;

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
            int barWidth = b_16.size() > 0 && b_16.peek() == g_8 && 17 == x ? f.i : 118;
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
        O = f.a;
        P = f.b;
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
        a( graphics, 55, f.k, 25 );
        c( graphics, 12, 50, f.c_2, f.d );
    }

    public static void c( Graphics graphics, int left, int top, int width, int height ) {
        graphics.setColor( 2835808 );
        graphics.fillRoundRect( left, top, width, height, 10, 10 );
        graphics.setColor( 9816022 );
        graphics.drawRoundRect( left, top, width, height, 10, 10 );
    }

    public final void i( Graphics graphics ) {
        b( graphics, 0, 0, f.l, f.m );
        c( graphics, 2, 15, h.f, h.g );
    }

    public final void j( Graphics graphics ) {
        b_16.peek();
        if( null != d_11 ) {
            i( graphics );
            a( graphics, d_11, 2, h.e, 1, 17, 10544895 );
            a( graphics, 5, 20, h.h, h.i );
        } else {
            b( graphics, 0, 0, f.l, f.m );
            h( graphics );
            a( graphics, 21, 52, f.e, f.f );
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
                d_11 = a( a_25( c_13[k][3] ), 2, h.c_2 );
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
                d_11 = a( a_25( c_13[k][3] ), 2, h.c_2 );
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
        if( Q != a_19.a_3 ) {
            Y();
            Q = a_19.a_3;
        }
    }

    public final void k( Graphics graphics ) {
        // k draws only after s_2 has been cleared.
        if( s_2 )
            return;
        s_2 = true;

        graphics.setColor( 4276545 );
        graphics.fillRect( 0, i.d, i.e, 11 );
        if( !x_3 && !c_6() ) {
            l( graphics );
            // Bar length scales a_3 against a_19.a.a_2(); a zero divisor throws
            // ArithmeticException.
            a( graphics, 35, i.l, i.m, 5, i.m * a_19.a_3 / a_19.a.a_2(), 16580608, 0, 57087 );
        }
    }

    public final void l( Graphics graphics ) {
        a( graphics, a_25( 15 ), 2, 2, c.h, 36, 10741503 );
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

            if( !a_19.a() ) {
                a_19.d_4( 8 );
                if( null != a_19.b_4 )
                    a_19.a( a_19.b_4.a_4() );
            }
        }
    }

    public final void m( Graphics graphics ) {
        if( !b )
            k( graphics );
    }
}
