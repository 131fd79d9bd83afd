/*
 * Follows one start from loading (state 16) through states 23 and 24 to the main menu (state 17),
 * and checks the opening menu, its first row, the soft keys, the sound setting and that a frame
 * was drawn.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start as a player sees it: loading, splash, "enable sound?", main menu. */
public class StartTest extends GameHarness {

	@Test
	public void startGoesThroughSplashAndSoundQuestionToMainMenu() throws Exception {
		start( false );
		waitFor( "loading (state 16) to end", () -> CGameScene.currentState != 16, TIMEOUT );
		waitForState( 23 );
		waitForState( 24 );
		assertNotNull( "sound question needs a 'yes' soft key; " + where(), scene().softKeyLabels[0] );

		pressAndLeave( SOFT_LEFT );
		waitForState( 17 );
		CGameScene s = scene();
		waitFor( "a menu to open", () -> !s.visibleMenuStack.isEmpty(), TIMEOUT );
		assertArrayEquals( new short[] { 28, 33, 19, 26, 27, 17 }, (short[]) s.visibleMenuStack.peek() );
		// The visible list equals mainMenu, so no main menu entry is hidden at this point.
		assertArrayEquals( CGameScene.mainMenu, (short[]) s.visibleMenuStack.peek() );
		assertEquals( 0, s.selectedIndex );
		assertTrue( "soft keys set; " + where(), s.softKeyLabels[0] != null || s.softKeyLabels[1] != null );
		assertTrue( "sound on after answering with the left soft key", CGameScene.soundEnabled );
		assertNotNull( "a frame was drawn", screen() );
	}
}
