import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on: the actors' 16.16 fixed point, the text layout, the high-score
 * table, the save record and the progress rules, called on the running game.
 */
public class RulesTest extends GameHarness {

	private static final int ONE = 65536, QUARTER = 102944, FULL = 411776;

	@BeforeClass
	public static void boot() throws Exception {
		start( false );
		waitForState( 24 );
	}

	/** Runs body while the game loop waits at its next frame, so it sees no half-set state. */
	private static void frozen( Runnable body ) throws InterruptedException {
		synchronized ( scene() ) {
			Thread.sleep( 150 );
			body.run();
		}
	}

	@Test
	public void fixedPointArithmetic() {
		assertEquals( 6 * ONE, CGameScene.c( 2 * ONE, 3 * ONE ) );
		assertEquals( "half a unit rounds up", 1, CGameScene.c( 1, ONE / 2 ) );
		assertEquals( 0, CGameScene.c( 1, ONE / 2 - 1 ) );
		assertEquals( "overflow is 0", 0, CGameScene.c( 200 * ONE, 200 * ONE ) );
		assertEquals( 3 * ONE / 2, CGameScene.d( 3 * ONE, 2 * ONE ) );
		assertEquals( -ONE / 4, CGameScene.d( -ONE, 4 * ONE ) );
		assertEquals( 5 * ONE, CGameScene.b( 5 ) );
		assertEquals( Integer.MIN_VALUE, CGameScene.b( -32768 ) );
		assertEquals( "overflow is 0", 0, CGameScene.b( 32768 ) );
		assertEquals( 2 * ONE, CGameScene.d( 4 * ONE ), 2 );
		assertEquals( 92682, CGameScene.d( 2 * ONE ), 2 );
	}

	@Test
	public void vectorsAndAngles() {
		assertEquals( "max + 5/16 min", 5 * ONE - ONE / 16, CGameScene.e( 3 * ONE, -4 * ONE ) );
		assertEquals( 7 * ONE, CGameScene.e( 0, -7 * ONE ) );
		assertEquals( 0, CGameScene.f( ONE, 0 ) );
		assertEquals( QUARTER, CGameScene.f( 0, ONE ) );
		assertEquals( 2 * QUARTER, CGameScene.f( -ONE, 0 ) );
		assertEquals( -QUARTER, CGameScene.f( 0, -ONE ) );
		assertEquals( QUARTER / 2, CGameScene.f( ONE, ONE ), 50 );
		assertEquals( "no angle for the zero vector", Integer.MIN_VALUE, CGameScene.f( 0, 0 ) );
		int[] sines = new int[5], cosines = new int[5];
		for ( int q = 0; q < 5; q++ ) {
			sines[q] = CGameScene.e( q * QUARTER );
			cosines[q] = CGameScene.f( q * QUARTER );
		}
		assertArrayEquals( new int[] { 0, ONE, 0, -ONE, 0 }, sines );
		assertArrayEquals( new int[] { ONE, 0, -ONE, 0, ONE }, cosines );
		assertEquals( "angles wrap", ONE, CGameScene.e( QUARTER - FULL ) );
		assertEquals( "2.58 eighths round to 3", 3, CGameScene.a( QUARTER + 30000, 8, false ) );
		assertEquals( "truncated", 2, CGameScene.a( QUARTER + 30000, 8, true ) );
		assertEquals( "a full turn wraps to 0", 0, CGameScene.a( FULL - 1, 8, false ) );
	}

	@Test
	public void textWrapsWithinTheWidthAndFillsPlaceholders() {
		assertEquals( Arrays.asList( "AAAA BBBB", "CC DD" ), CGameScene.a( "AAAA BBBB CC DD", 0, 60 ) );
		assertEquals( "a long word is cut", Arrays.asList( "ABCDE", "FGHIJ", "KL" ), CGameScene.a( "ABCDEFGHIJKL", 0, 30 ) );
		assertEquals( Arrays.asList( "AB", "CD EF" ), CGameScene.a( "AB\nCD EF", 0, 60 ) );
		assertEquals( "x and y", CGameScene.a( "%1 and %2", new Object[] { "x", "y" } ) );
		Object[] ten = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j" };
		assertEquals( "%10 is not %1 followed by 0", "j-a", CGameScene.a( "%10-%1", ten ) );
		assertEquals( "%1", CGameScene.a( "%1", (Object[]) null ) );
		assertEquals( "01:02:03:004", CGameScene.a( 3723004, true, true, true, true ) );
		assertEquals( "01:05", CGameScene.a( 65000, false, true, true, false ) );
		assertEquals( "05:007", CGameScene.a( 5007, false, false, true, true ) );
	}

	@Test
	public void aSpriteClipsItsImageToItsOwnRectangleAfterASubSprite() throws Exception {
		frozen( () -> {
			Image[] images = CGameScene.a_14;
			short[] rects = CGameScene.e_5, starts = CGameScene.c_5, commands = CGameScene.d_5;
			try {
				Image red = Image.createImage( 10, 10 );
				Graphics g = red.getGraphics();
				g.setColor( 0xFF0000 );
				g.fillRect( 0, 0, 10, 10 );
				CGameScene.a_14 = new Image[] { red };
				CGameScene.e_5 = new short[] { 0, 0, 10, 10, 20, 20, 2, 2 };
				CGameScene.c_5 = new short[] { 0, 5, 5 };
				// sprite 0: sub-sprite 1, then image 0 from (0, 0); sprite 1 draws nothing
				CGameScene.d_5 = new short[] { 4, 1, 0, 0, 0 };
				Image frame = Image.createImage( 40, 40 );
				CGameScene.a( frame.getGraphics(), 0, 0, 0 );
				int[] pixel = new int[1];
				frame.getRGB( pixel, 0, 1, 5, 5, 1, 1 );
				assertEquals( 0xFF0000, pixel[0] & 0xFFFFFF );
			} finally {
				CGameScene.a_14 = images;
				CGameScene.e_5 = rects;
				CGameScene.c_5 = starts;
				CGameScene.d_5 = commands;
			}
		} );
	}

	@Test
	public void aBlockingMaskAfterAnotherKindOfMaskStillBlocks() throws Exception {
		frozen( () -> {
			CGameScene s = scene();
			String[] files = s.g_7;
			// one 8 x 1 grid: a type 0 mask, then a type 1 mask blocking cell 0
			s.g_7 = new String[] { "/masks.map" };
			s.f_3( 0 );
			s.g_7 = files;
			assertTrue( s.a_23( 0, 0 ) );
			assertFalse( s.a_23( 1, 0 ) );
			s.w();
		} );
	}

	@Test
	public void aFullCommandQueueDropsTheEleventhRecord() throws Exception {
		frozen( () -> {
			CGameScene s = scene();
			s.M();
			for ( int i = 0; i < 11; i++ ) {
				s.a_27( 100000, -1, 0, 0, 0 );
			}
			assertEquals( "ten records of five ints", 50, s.K );
			s.l( 1 );
			s.M();
		} );
	}

	@Test
	public void highScoresKeepTheBestFiveInOrder() throws Exception {
		frozen( () -> {
			CGameScene s = scene();
			s.e_8 = new int[0][2];
			s.d_9 = new String[0];
			int[] rows = { s.a( "A", new int[] { 0, 50 } ), s.a( "B", new int[] { 0, 90 } ), s.a( "C", new int[] { 0, 70 } ),
					s.a( "D", new int[] { 0, 70 } ), s.a( "E", new int[] { 0, 10 } ), s.a( "F", new int[] { 0, 60 } ) };
			assertArrayEquals( "insert rows", new int[] { 0, 0, 1, 2, 4, 3 }, rows );
			int[] scores = new int[s.e_8.length];
			for ( int i = 0; i < scores.length; i++ ) {
				scores[i] = s.e_8[i][1];
			}
			assertArrayEquals( "the lowest fell out", new int[] { 90, 70, 70, 60, 50 }, scores );
			assertArrayEquals( new String[] { "B", "C", "D", "F", "A" }, s.d_9 );
			assertEquals( "a dropped score gets the last row", 4, s.a( "G", new int[] { 0, 5 } ) );
			assertEquals( "a score below a full table is dropped", 50, s.e_8[4][1] );
			assertEquals( 5, s.e_8.length );
		} );
	}

	@Test
	public void theSaveRecordRoundTrips() throws Exception {
		frozen( () -> {
			CGameScene s = scene();
			s.c_12 = 1;
			s.d_10 = 1;
			s.b_14 = 2;
			s.e_8 = new int[][] { { 0, 500 } };
			s.d_9 = new String[] { "ME" };
			s.p_4 = new int[] { 1, 2, 3, 4, 5, 6 };
			s.q();
			s.c_12 = s.d_10 = s.b_14 = 0;
			s.e_8 = new int[0][2];
			s.d_9 = new String[0];
			s.p_4 = new int[6];
			s.p();
			assertEquals( 1, s.c_12 );
			assertEquals( 1, s.d_10 );
			assertEquals( 2, s.b_14 );
			assertEquals( 500, s.e_8[0][1] );
			assertArrayEquals( new String[] { "ME" }, s.d_9 );
			assertArrayEquals( new int[] { 1, 2, 3, 4, 5, 6 }, s.p_4 );
			try {
				RecordStore rs = RecordStore.openRecordStore( "starwars", false );
				byte[] data = rs.getRecord( 1 );
				data[0] = 21;
				rs.setRecord( 1, data, 0, data.length );
				rs.closeRecordStore();
			} catch ( Exception e ) {
				throw new AssertionError( e );
			}
			s.c_12 = 0;
			s.p();
			assertEquals( "a record without the tag 22 is ignored", 0, s.c_12 );
		} );
	}

	@Test
	public void onlyTheStoryUnlocksLevelsAndTheMenuFollowsProgress() throws Exception {
		frozen( () -> {
			CGameScene s = scene();
			s.c_12 = s.b_14 = s.e_10 = 0;
			assertFalse( "continue", s.f_4( 29 ) );
			assertFalse( "level select", s.f_4( 34 ) );
			assertFalse( "reset progress", s.f_4( 39 ) );
			s.m( 0 );
			s.e( true );
			s.g( true );
			assertEquals( "story: unlocked", 1, s.b_14 );
			assertEquals( "story: next level", 1, s.c_12 );
			assertTrue( s.f_4( 29 ) && s.f_4( 34 ) && s.f_4( 39 ) && s.f_4( 30 ) );
			s.x_3 = true;
			assertFalse( "no reset while paused", s.f_4( 39 ) );
			s.x_3 = false;
			s.g( false );
			assertEquals( "a lost level keeps the progress", 1, s.c_12 );
			s.m( 1 );
			s.e_10 = 1;
			s.e( true );
			s.g( true );
			assertEquals( "level select unlocks nothing", 1, s.b_14 );
			assertEquals( 1, s.c_12 );
			s.c_12 = (byte) s.a_23.length;
			assertFalse( "no continue after the last level", s.f_4( 29 ) );
			s.c_12 = s.b_14 = s.e_10 = 0;
		} );
	}
}
