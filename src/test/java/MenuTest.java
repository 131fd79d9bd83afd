/*
 * Visits each of the main menu's own entries in one game, in test-name order. Setup answers the
 * sound question with SOFT_LEFT, so sound starts on. t1 to t5 each end back at the main menu in
 * state 17, so the next test can select from it. t6 confirms exit, which ends the game loop, so it
 * has to run last.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu's own entries, one game: options (sound), help, about, high scores, exit. */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class MenuTest extends GameHarness {

	@BeforeClass
	public static void toMainMenu() throws Exception {
		startAtMainMenu( false, SOFT_LEFT );
	}

	@Test
	public void t1_optionsTogglesSoundOffAndOnAndSwapsTheLabel() {
		// On because setup answered the sound question with SOFT_LEFT.
		assertTrue( CGameScene.soundEnabled );
		select( 19 );
		waitFor( "the options menu", () -> scene().menuStack.peek() == CGameScene.optionsMenu, TIMEOUT );
		// With no saved progress, the options menu shows only the sound entry. Its label swaps
		// between 22 and 23 as sound turns off and on.
		assertArrayEquals( "no progress: only the sound entry", new short[] { 22 }, menu() );

		select( 22 );
		waitFor( "sound off", () -> !CGameScene.soundEnabled, TIMEOUT );
		assertArrayEquals( new short[] { 23 }, menu() );

		select( 23 );
		waitFor( "sound on", () -> CGameScene.soundEnabled, TIMEOUT );
		assertArrayEquals( new short[] { 22 }, menu() );

		press( SOFT_RIGHT );
		// menuStack's top is compared by reference to the main menu table.
		waitFor( "back in the main menu", () -> scene().menuStack.peek() == CGameScene.mainMenu, TIMEOUT );
		assertEquals( 17, CGameScene.currentState );
	}

	@Test
	public void t2_helpShowsText40AndGoesBack() {
		select( 26 );
		waitForState( 19 );
		assertEquals( 26, scene().titleTextId );
		assertEquals( 40, scene().bodyTextId );
		// Both sides collapse runs of whitespace, so the comparison does not depend on where the
		// text wraps.
		assertEquals( CGameScene.getText( 40 ).replaceAll( "\\s+", " " ).trim(), shownText() );
		pressAndLeave( SOFT_RIGHT );
		assertEquals( 17, CGameScene.currentState );
		assertTrue( scene().menuStack.peek() == CGameScene.mainMenu );
	}

	@Test
	public void t3_aboutShowsTheMidletVersion() {
		select( 27 );
		waitForState( 19 );
		assertEquals( 27, scene().titleTextId );
		String text = shownText();
		assertTrue( "about text: " + text, text.contains( "1.0.0" ) );
		// The %1 placeholder in the about text must have been replaced.
		assertFalse( "placeholder replaced: " + text, text.contains( "%1" ) );
		pressAndLeave( SOFT_RIGHT );
		assertEquals( 17, CGameScene.currentState );
	}

	@Test
	public void t4_highScoresViewIsEmptyAndGoesBack() {
		select( 33 );
		waitForState( 21 );
		// Empty because Headless keeps record stores in memory, so no scores survive from an
		// earlier JVM.
		assertEquals( 0, scene().highScores.length );
		pressAndLeave( SOFT_RIGHT );
		assertEquals( 17, CGameScene.currentState );
	}

	@Test
	public void t5_exitDeclinedReturnsToTheMenu() {
		select( 17 );
		waitForState( 19 );
		// The exit item opens the text screen, state 19, with screenCommand 17. SOFT_RIGHT there
		// declines.
		assertEquals( "exit confirmation", 17, scene().screenCommand );
		pressAndLeave( SOFT_RIGHT );
		assertEquals( 17, CGameScene.currentState );
		assertTrue( scene().menuStack.peek() == CGameScene.mainMenu );
		assertFalse( scene().quitting );
	}

	@Test
	public void t6_exitConfirmedShowsTheExitSplashAndQuits() throws Exception {
		select( 17 );
		waitForState( 19 );
		press( SOFT_LEFT );
		// Not waitFor: it fails as soon as the game quits, which is what is awaited here.
		long end = System.currentTimeMillis() + TIMEOUT;
		while ( !scene().quitting && System.currentTimeMillis() < end ) {
			Thread.sleep( 10 );
		}
		assertTrue( "game loop ended; " + where(), scene().quitting );
		// The game quits while showing splash kind 1 in state 23.
		assertEquals( "quit from the exit splash", 23, CGameScene.currentState );
		assertEquals( 1, scene().splashKind );
	}

	/** The wrapped lines of the open text screen, joined with single spaces. */
	private static String shownText() {
		// textLines holds the wrapped lines of the open screen. Each line is trimmed and joined
		// with a space, then whitespace runs are collapsed to match the form used in t2.
		Vector<?> lines = scene().textLines;
		StringBuilder b = new StringBuilder();
		for ( Object line : lines ) {
			b.append( line.toString().trim() ).append( ' ' );
		}
		return b.toString().replaceAll( "\\s+", " " ).trim();
	}
}
