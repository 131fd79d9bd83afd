import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * Saved progress: a won level 1 is continued after the MIDlet is restarted, level select starts an
 * unlocked level, and reset progress clears it. The restart exits through the game's menu (the
 * MIDlet is destroyed, MicroEmulator falls back to its launcher) and starts a new StarWars on the
 * same emulator, whose in-memory record store outlives the MIDlet; the new CGameScene's progress
 * fields start empty, so what it shows comes from the record store.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class ProgressTest extends GameHarness {

	@BeforeClass
	public static void toMainMenu() throws Exception {
		startAtMainMenu( false, SOFT_RIGHT );
	}

	@Test
	public void t1_winningLevel1SavesTheProgress() throws Exception {
		newGame( 0 );
		playActionLevel( true );
		assertTrue( "won page", scene().levelWon );
		// The third value is 1 because winning story level 1 unlocks one level.
		assertArrayEquals( "record: next story level, difficulty, levels unlocked", new int[] { 1, 0, 1 }, saved() );
	}

	@Test
	public void t2_continueASavedGameAfterARestart() throws Exception {
		// This leaves the won page; state 42 is the next level's start, which toMainMenu_ pauses
		// out of.
		pressAndLeave( KEY_FIRE );
		waitForState( 42 );
		CGameScene before = scene();
		toMainMenu_();
		exitGame();
		assertArrayEquals( "saved on exit", new int[] { 1, 0, 1 }, saved() );

		// a new JVM would run CGameScene's static initializer again; currentState matters
		// (the new canvas would tear down the old exit splash and its thread would die)
		CGameScene.currentState = 16;
		// Statics outlive the first MIDlet in this JVM; they are cleared so the new canvas does
		// not inherit them.
		CGameScene.soundEnabled = CGameScene.unusedFlag = CGameScene.imagesLoaded = false;
		( (Common) MIDletBridge.getMicroEmulator() ).initMIDlet( true );
		assertTrue( MIDletBridge.getCurrentMIDlet() instanceof StarWars );
		assertNotSame( "a new game canvas", before, scene() );
		waitForState( 24 );
		// This answers the sound question of state 24; state 17 is the main menu.
		pressAndLeave( SOFT_RIGHT );
		waitForState( 17 );
		select( 28 );
		waitFor( "the play menu", () -> scene().menuStack.peek() == CGameScene.playMenu, TIMEOUT );
		// Continue (29) and level select (34) show only because the record holds progress.
		assertArrayEquals( new short[] { 29, 30, 34 }, menu() );
		select( 29 );
		waitForState( 42 );
		// Continue starts the saved story level 1, which is levelIndex 1.
		assertEquals( "level 2", 1, scene().levelIndex );
	}

	@Test
	public void t3_levelSelectListsLevel1AndStartsIt() throws Exception {
		toMainMenu_();
		select( 28 );
		select( 34 );
		waitForState( 22 );
		// One unlocked level gives one row.
		assertEquals( "rows", 1, scene().unlockedLevelCount );
		press( KEY_FIRE );
		select( 59 );
		waitForState( 41 );
		assertEquals( "picked level", 0, scene().selectedLevel );
		assertEquals( 0, scene().levelIndex );
	}

	@Test
	public void t4_resetProgressAfterConfirmingClearsIt() throws Exception {
		toMainMenu_();
		select( 19 );
		select( 39 );
		waitForState( 19 );
		pressAndLeave( SOFT_LEFT );
		waitFor( "the options menu", () -> scene().menuStack.peek() == CGameScene.optionsMenu, TIMEOUT );
		assertEquals( 0, scene().unlockedLevelCount );
		assertEquals( 0, scene().storyLevel );
		// Reset shows only while there is progress, so it drops from the menu at once.
		assertEquals( "reset is hidden now", -1, indexOf( menu(), 39 ) );
		press( SOFT_RIGHT );
		waitFor( "the main menu", () -> scene().menuStack.peek() == CGameScene.mainMenu, TIMEOUT );
		select( 28 );
		waitFor( "the play menu", () -> scene().menuStack.peek() == CGameScene.playMenu, TIMEOUT );
		assertArrayEquals( "no continue, no level select", new short[] { 30 }, menu() );
		press( SOFT_RIGHT );
		waitFor( "the main menu", () -> scene().menuStack.peek() == CGameScene.mainMenu, TIMEOUT );
		exitGame();
		// Reset cleared memory only; exiting writes the cleared values to the record.
		assertArrayEquals( "saved on exit", new int[] { 0, 0, 0 }, saved() );
	}

	/** From the main menu: Exit, confirm; returns when MicroEmulator has destroyed the MIDlet. */
	private static void exitGame() throws InterruptedException {
		CGameScene s = scene();
		select( 17 );
		waitForState( 19 );
		press( SOFT_LEFT );
		long end = System.currentTimeMillis() + TIMEOUT;
		// Polls until the emulator drops the StarWars MIDlet; a timeout leaves the loop, and the
		// asserts below report it.
		while ( MIDletBridge.getCurrentMIDlet() instanceof StarWars && System.currentTimeMillis() < end ) {
			Thread.sleep( 10 );
		}
		// quitting shows the game left through its own exit, not through the emulator.
		assertTrue( "the game quit through its exit; " + where(), s.quitting );
		assertFalse( MIDletBridge.getCurrentMIDlet() instanceof StarWars );
	}

	/** From a level: the pause menu, "to menu", confirm; ends at the main menu. */
	private static void toMainMenu_() throws InterruptedException {
		CGameScene s = scene();
		// Sixty seconds is longer than TIMEOUT, because the briefing and opening pages of a new
		// level come first.
		long end = System.currentTimeMillis() + 60000;
		while ( !s.pauseMenuOpen ) {
			assertTrue( "no pause menu; " + where(), System.currentTimeMillis() < end );
			// the level's briefing and opening pages first
			if ( !readOn() && s.loadingDepth == 0 && !s.isConversationOpen() && s.softKeyTextIds[0] == 11 ) {
				press( SOFT_LEFT );
				// Gives the press time to open the menu before the loop presses again.
				Thread.sleep( 200 );
			}
		}
		select( 20 );
		select( 35 );
		// isEmpty is checked first so peek never runs on an empty stack.
		waitFor( "the main menu", () -> 17 == CGameScene.currentState && !s.menuStack.isEmpty() && s.menuStack.peek() == CGameScene.mainMenu,
				TIMEOUT );
	}

	/** Record 1 of "starwars" as saveProgress() writes it: {next story level, difficulty, levels unlocked}. */
	static int[] saved() throws Exception {
		// false means the store is not created; a missing store fails the test instead of reading
		// an empty one.
		RecordStore rs = RecordStore.openRecordStore( "starwars", false );
		byte[] data = rs.getRecord( 1 );
		rs.closeRecordStore();
		DataInputStream in = new DataInputStream( new ByteArrayInputStream( data ) );
		assertEquals( "format tag", 22, in.readByte() );
		// The flag after the tag is read and discarded.
		in.readBoolean();
		// readByte is signed, so values above 127 would come back negative.
		int story = in.readByte(), difficulty = in.readByte();
		skipInts( in );
		for ( int n = in.readShort(); n > 0; n-- ) {
			skipInts( in );
		}
		for ( int n = in.readShort(); n > 0; n-- ) {
			in.readUTF();
		}
		for ( int n = in.readShort(); n > 0; n-- ) {
			skipInts( in );
		}
		// The unlocked count is the first byte after the three counted sections.
		return new int[] { story, difficulty, in.readByte() };
	}

	private static void skipInts( DataInputStream in ) throws IOException {
		// Each block is a short count n followed by n ints; for example, n = 6 skips 24 bytes.
		in.skipBytes( 4 * in.readShort() );
	}
}
