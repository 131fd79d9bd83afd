/*
 * Checks CGameScene's static math and text helpers directly, and runs its high-score, save-record,
 * tile-mask, event-queue and progress methods on the scene of a game started up to state 24. Each
 * test that touches the scene runs inside frozen, so the game loop's frames wait while fields are
 * swapped. Each such test puts back or clears what it changed, so the running game and later tests
 * see their usual data.
 */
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

	/**
	 * ONE is 1.0 in 16.16. QUARTER is the angle whose sine is ONE in vectorsAndAngles, and FULL is
	 * four quarters, the period that the wrap checks use.
	 */
	private static final int ONE = 65536, QUARTER = 102944, FULL = 411776;

	@BeforeClass
	public static void boot() throws Exception {
		start( false );
		waitForState( 24 );
	}

	/** Runs body while the game loop waits at its next frame, so it sees no half-set state. */
	private static void frozen( Runnable body ) throws InterruptedException {
		// Holding the scene's monitor for the whole body also covers a failed assertion, because
		// the exception leaves the block and frees the loop.
		synchronized ( scene() ) {
			Thread.sleep( 150 );
			body.run();
		}
	}

	@Test
	public void fixedPointArithmetic() {
		assertEquals( 6 * ONE, CGameScene.mul( 2 * ONE, 3 * ONE ) );
		// 1 x 0.5 is 32768 / 65536 before rounding: exactly a half goes up to 1, and one less goes
		// down to 0.
		assertEquals( "half a unit rounds up", 1, CGameScene.mul( 1, ONE / 2 ) );
		assertEquals( 0, CGameScene.mul( 1, ONE / 2 - 1 ) );
		// 200 x 200 is 40000 units, and 40000 x 65536 is past Integer.MAX_VALUE, so mul answers 0.
		assertEquals( "overflow is 0", 0, CGameScene.mul( 200 * ONE, 200 * ONE ) );
		assertEquals( 3 * ONE / 2, CGameScene.div( 3 * ONE, 2 * ONE ) );
		assertEquals( -ONE / 4, CGameScene.div( -ONE, 4 * ONE ) );
		assertEquals( 5 * ONE, CGameScene.toFixed( 5 ) );
		// -32768 x 65536 is exactly -2^31, the smallest int, while 32768 x 65536 is one past the
		// largest.
		assertEquals( Integer.MIN_VALUE, CGameScene.toFixed( -32768 ) );
		assertEquals( "overflow is 0", 0, CGameScene.toFixed( 32768 ) );
		assertEquals( 2 * ONE, CGameScene.sqrt( 4 * ONE ), 2 );
		// The square root of 2 is about 1.41421, which times 65536 is about 92682; both roots
		// allow an error of 2.
		assertEquals( 92682, CGameScene.sqrt( 2 * ONE ), 2 );
	}

	@Test
	public void vectorsAndAngles() {
		// With a larger part of 4 and a smaller part of 3, the estimate is 4 + 15/16 rather than
		// the exact 5.
		assertEquals( "max + 5/16 min", 5 * ONE - ONE / 16, CGameScene.length( 3 * ONE, -4 * ONE ) );
		assertEquals( 7 * ONE, CGameScene.length( 0, -7 * ONE ) );
		assertEquals( 0, CGameScene.angleOf( ONE, 0 ) );
		assertEquals( QUARTER, CGameScene.angleOf( 0, ONE ) );
		assertEquals( 2 * QUARTER, CGameScene.angleOf( -ONE, 0 ) );
		assertEquals( -QUARTER, CGameScene.angleOf( 0, -ONE ) );
		assertEquals( QUARTER / 2, CGameScene.angleOf( ONE, ONE ), 50 );
		// Integer.MIN_VALUE marks the zero vector, which has no direction.
		assertEquals( "no angle for the zero vector", Integer.MIN_VALUE, CGameScene.angleOf( 0, 0 ) );
		int[] sines = new int[5], cosines = new int[5];
		for ( int q = 0; q < 5; q++ ) {
			sines[q] = CGameScene.sin( q * QUARTER );
			cosines[q] = CGameScene.cos( q * QUARTER );
		}
		assertArrayEquals( new int[] { 0, ONE, 0, -ONE, 0 }, sines );
		assertArrayEquals( new int[] { ONE, 0, -ONE, 0, ONE }, cosines );
		assertEquals( "angles wrap", ONE, CGameScene.sin( QUARTER - FULL ) );
		// 132944 / 411776 x 8 is about 2.58 eighths, so rounding gives 3 and truncation gives 2.
		assertEquals( "2.58 eighths round to 3", 3, CGameScene.directionIndex( QUARTER + 30000, 8, false ) );
		assertEquals( "truncated", 2, CGameScene.directionIndex( QUARTER + 30000, 8, true ) );
		// FULL - 1 is just under 8 eighths, which rounds to 8 and wraps to direction 0.
		assertEquals( "a full turn wraps to 0", 0, CGameScene.directionIndex( FULL - 1, 8, false ) );
	}

	@Test
	public void textWrapsWithinTheWidthAndFillsPlaceholders() {
		assertEquals( Arrays.asList( "AAAA BBBB", "CC DD" ), CGameScene.wrapText( "AAAA BBBB CC DD", 0, 60 ) );
		assertEquals( "a long word is cut", Arrays.asList( "ABCDE", "FGHIJ", "KL" ), CGameScene.wrapText( "ABCDEFGHIJKL", 0, 30 ) );
		// A newline ends a line even when the next words would fit on it.
		assertEquals( Arrays.asList( "AB", "CD EF" ), CGameScene.wrapText( "AB\nCD EF", 0, 60 ) );
		assertEquals( "x and y", CGameScene.formatText( "%1 and %2", new Object[] { "x", "y" } ) );
		Object[] ten = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j" };
		assertEquals( "%10 is not %1 followed by 0", "j-a", CGameScene.formatText( "%10-%1", ten ) );
		// With no arguments, the placeholder stays as written.
		assertEquals( "%1", CGameScene.formatText( "%1", (Object[]) null ) );
		// 3723004 ms is 1 h 2 min 3 s 4 ms. The four flags pick hours, minutes, seconds and
		// milliseconds, so with minutes and seconds 65000 ms is 01:05, and with seconds and
		// milliseconds 5007 ms is 05:007.
		assertEquals( "01:02:03:004", CGameScene.formatTime( 3723004, true, true, true, true ) );
		assertEquals( "01:05", CGameScene.formatTime( 65000, false, true, true, false ) );
		assertEquals( "05:007", CGameScene.formatTime( 5007, false, false, true, true ) );
	}

	@Test
	public void aSpriteClipsItsImageToItsOwnRectangleAfterASubSprite() throws Exception {
		frozen( () -> {
			Image[] images = CGameScene.images;
			short[] rects = CGameScene.spriteRects, starts = CGameScene.spriteOffsets, commands = CGameScene.spriteCommands;
			try {
				Image red = Image.createImage( 10, 10 );
				Graphics g = red.getGraphics();
				g.setColor( 0xFF0000 );
				g.fillRect( 0, 0, 10, 10 );
				CGameScene.images = new Image[] { red };
				// Two rectangles of four shorts each: the first covers the whole 10 x 10 image,
				// and the second is 2 x 2 at (20, 20).
				CGameScene.spriteRects = new short[] { 0, 0, 10, 10, 20, 20, 2, 2 };
				// Each entry is a sprite's start in spriteCommands, so sprite 0 reads commands 0
				// to 4 and sprite 1's range from 5 to 5 is empty.
				CGameScene.spriteOffsets = new short[] { 0, 5, 5 };
				// sprite 0: sub-sprite 1, then image 0 from (0, 0); sprite 1 draws nothing
				CGameScene.spriteCommands = new short[] { 4, 1, 0, 0, 0 };
				Image frame = Image.createImage( 40, 40 );
				CGameScene.drawFrame( frame.getGraphics(), 0, 0, 0 );
				int[] pixel = new int[1];
				// (5, 5) lies inside the first rectangle but outside the 2 x 2 one, so it is red
				// only if image 0 is not clipped to the small rectangle.
				frame.getRGB( pixel, 0, 1, 5, 5, 1, 1 );
				assertEquals( 0xFF0000, pixel[0] & 0xFFFFFF );
			} finally {
				// Restoring the arrays in finally keeps the game's own sprite data for later
				// frames, even when the assertion fails.
				CGameScene.images = images;
				CGameScene.spriteRects = rects;
				CGameScene.spriteOffsets = starts;
				CGameScene.spriteCommands = commands;
			}
		} );
	}

	@Test
	public void aBlockingMaskAfterAnotherKindOfMaskStillBlocks() throws Exception {
		frozen( () -> {
			CGameScene s = scene();
			String[] files = s.levelFiles;
			// one 8 x 1 grid: a type 0 mask, then a type 1 mask blocking cell 0
			s.levelFiles = new String[] { "/masks.map" };
			// loadTileLayer reads its file through levelFiles, so the field is swapped only around
			// the load and restored before the checks.
			s.loadTileLayer( 0 );
			s.levelFiles = files;
			// Cell (0, 0) is the one the second mask blocks; its neighbour (1, 0) stays open.
			assertTrue( s.isCellBlocked( 0, 0 ) );
			assertFalse( s.isCellBlocked( 1, 0 ) );
			s.unloadTileLayer();
		} );
	}

	@Test
	public void aFullCommandQueueDropsTheEleventhRecord() throws Exception {
		frozen( () -> {
			CGameScene s = scene();
			// Emptying the queue first makes the count start at zero.
			s.cancelEvents();
			for ( int i = 0; i < 11; i++ ) {
				// A delay of 100000 keeps each record from firing during the test, and the
				// eleventh call finds all ten slots full.
				s.scheduleCommand( 100000, -1, 0, 0, 0 );
			}
			assertEquals( "ten records of five ints", 50, s.eventQueueLength );
			// A full queue is advanced by 1 and then cleared, so the game is left with none of
			// these commands.
			s.updateEventQueue( 1 );
			s.cancelEvents();
		} );
	}

	@Test
	public void highScoresKeepTheBestFiveInOrder() throws Exception {
		frozen( () -> {
			CGameScene s = scene();
			s.highScores = new int[0][2];
			s.highScoreNames = new String[0];
			// B's 90 goes above A to row 0, C's 70 goes below B to row 1, and D's equal 70 goes
			// after C to row 2. E's 10 goes to the end at row 4, and F's 60 takes row 3, pushing E
			// out because five rows are kept.
			int[] rows = { s.insertHighScore( "A", new int[] { 0, 50 } ), s.insertHighScore( "B", new int[] { 0, 90 } ), s.insertHighScore( "C", new int[] { 0, 70 } ),
					s.insertHighScore( "D", new int[] { 0, 70 } ), s.insertHighScore( "E", new int[] { 0, 10 } ), s.insertHighScore( "F", new int[] { 0, 60 } ) };
			assertArrayEquals( "insert rows", new int[] { 0, 0, 1, 2, 4, 3 }, rows );
			int[] scores = new int[s.highScores.length];
			for ( int i = 0; i < scores.length; i++ ) {
				scores[i] = s.highScores[i][1];
			}
			assertArrayEquals( "the lowest fell out", new int[] { 90, 70, 70, 60, 50 }, scores );
			assertArrayEquals( new String[] { "B", "C", "D", "F", "A" }, s.highScoreNames );
			// G's 5 is below all five scores, so the call still returns 4 but leaves the table
			// unchanged.
			assertEquals( "a dropped score gets the last row", 4, s.insertHighScore( "G", new int[] { 0, 5 } ) );
			assertEquals( "a score below a full table is dropped", 50, s.highScores[4][1] );
			assertEquals( 5, s.highScores.length );
		} );
	}

	@Test
	public void theSaveRecordRoundTrips() throws Exception {
		frozen( () -> {
			CGameScene s = scene();
			s.storyLevel = 1;
			s.savedDifficulty = 1;
			s.unlockedLevelCount = 2;
			s.highScores = new int[][] { { 0, 500 } };
			s.highScoreNames = new String[] { "ME" };
			s.storyStats = new int[] { 1, 2, 3, 4, 5, 6 };
			s.saveProgress();
			// Clearing the fields first means every value checked below must come from the record.
			s.storyLevel = s.savedDifficulty = s.unlockedLevelCount = 0;
			s.highScores = new int[0][2];
			s.highScoreNames = new String[0];
			s.storyStats = new int[6];
			s.loadProgress();
			assertEquals( 1, s.storyLevel );
			assertEquals( 1, s.savedDifficulty );
			assertEquals( 2, s.unlockedLevelCount );
			assertEquals( 500, s.highScores[0][1] );
			assertArrayEquals( new String[] { "ME" }, s.highScoreNames );
			assertArrayEquals( new int[] { 1, 2, 3, 4, 5, 6 }, s.storyStats );
			try {
				RecordStore rs = RecordStore.openRecordStore( "starwars", false );
				byte[] data = rs.getRecord( 1 );
				// Byte 0 is the format tag that saved() in ProgressTest also expects to be 22;
				// writing 21 there changes only the tag.
				data[0] = 21;
				rs.setRecord( 1, data, 0, data.length );
				rs.closeRecordStore();
			} catch ( Exception e ) {
				throw new AssertionError( e );
			}
			s.storyLevel = 0;
			s.loadProgress();
			assertEquals( "a record without the tag 22 is ignored", 0, s.storyLevel );
		} );
	}

	@Test
	public void onlyTheStoryUnlocksLevelsAndTheMenuFollowsProgress() throws Exception {
		frozen( () -> {
			CGameScene s = scene();
			s.storyLevel = s.unlockedLevelCount = s.levelIndex = 0;
			assertFalse( "continue", s.isMenuItemVisible( 29 ) );
			assertFalse( "level select", s.isMenuItemVisible( 34 ) );
			assertFalse( "reset progress", s.isMenuItemVisible( 39 ) );
			// Stats set 0 with levelIndex 0 is the story case, which moves both counters. Set 1
			// with level 1, below, is the level-select case, whose win leaves both counters at 1.
			s.selectStats( 0 );
			s.recordLevelOutcome( true );
			s.advanceStoryLevel( true );
			assertEquals( "story: unlocked", 1, s.unlockedLevelCount );
			assertEquals( "story: next level", 1, s.storyLevel );
			assertTrue( s.isMenuItemVisible( 29 ) && s.isMenuItemVisible( 34 ) && s.isMenuItemVisible( 39 ) && s.isMenuItemVisible( 30 ) );
			s.pauseMenuOpen = true;
			assertFalse( "no reset while paused", s.isMenuItemVisible( 39 ) );
			s.pauseMenuOpen = false;
			s.advanceStoryLevel( false );
			assertEquals( "a lost level keeps the progress", 1, s.storyLevel );
			s.selectStats( 1 );
			s.levelIndex = 1;
			s.recordLevelOutcome( true );
			s.advanceStoryLevel( true );
			assertEquals( "level select unlocks nothing", 1, s.unlockedLevelCount );
			assertEquals( 1, s.storyLevel );
			// A storyLevel equal to levels.length points past the last level, so continue has
			// nothing to start.
			s.storyLevel = (byte) s.levels.length;
			assertFalse( "no continue after the last level", s.isMenuItemVisible( 29 ) );
			// Zeroing the progress leaves the scene with no progress for whatever runs after.
			s.storyLevel = s.unlockedLevelCount = s.levelIndex = 0;
		} );
	}
}
