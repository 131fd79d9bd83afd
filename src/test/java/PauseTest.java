import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Pausing level 1: from the left soft key, and when the phone hides and shows the canvas. */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class PauseTest extends GameHarness {

	@BeforeClass
	public static void toLevelOneAfterTheBriefing() throws Exception {
		startAtMainMenu( false, SOFT_RIGHT );
		newGame( 0 );
		// Between the briefing and the first conversation there is a frame with neither open, so
		// play counts as begun when the pause label is up and the level timer runs.
		long end = System.currentTimeMillis() + TIMEOUT;
		// The timer check stats[0] != 0 tells the start of play apart from the gap the comment
		// above describes.
		while ( readOn() || scene().loadingDepth != 0 || scene().isConversationOpen() || scene().softKeyTextIds[0] != 11 || scene().stats[0] == 0 ) {
			assertTrue( "the briefing and dialogs to end; " + where(), System.currentTimeMillis() < end );
		}
	}

	/** Asserts the level timer stats[0] stands still for half a second; returns the frames run meanwhile. */
	private static int framesWhileTimerStill() throws InterruptedException {
		int timer = scene().stats[0];
		int frames = CGameScene.frameCount;
		// Half a second is enough for a running loop to advance frameCount and, if it were not
		// paused, the timer.
		Thread.sleep( 500 );
		assertEquals( "level timer while paused", timer, scene().stats[0] );
		return CGameScene.frameCount - frames;
	}

	/** Resume closes the pause menu and the level timer goes on. */
	private static void resume() {
		select( 18 );
		waitFor( "the pause menu to close", () -> !scene().pauseMenuOpen, TIMEOUT );
		// Read after the menu has closed, so the timer has to move past this value to count as
		// running.
		int timer = scene().stats[0];
		waitFor( "the level timer to go on", () -> scene().stats[0] > timer, TIMEOUT );
	}

	@Test
	public void t1_leftSoftKeyPausesAndResumeGoesOn() throws Exception {
		assertEquals( 41, CGameScene.currentState );
		assertEquals( "pause label", 11, scene().softKeyTextIds[0] );
		assertFalse( scene().pauseMenuOpen );
		press( SOFT_LEFT );
		waitFor( "the pause menu", () -> scene().pauseMenuOpen, TIMEOUT );
		assertSame( CGameScene.pauseMenu, scene().menuStack.peek() );
		// These are the four rows of the pause menu, starting with resume (18) and ending with "to
		// menu" (20).
		assertArrayEquals( new short[] { 18, 31, 26, 20 }, (short[]) scene().visibleMenuStack.peek() );
		// A paused level still draws frames, unlike a hidden canvas, where t2 expects none.
		assertTrue( "the loop runs on under the menu", framesWhileTimerStill() > 0 );
		resume();
	}

	@Test
	public void t2_hideNotifyStopsTheLoopAndShowNotifyOpensThePauseMenu() throws Exception {
		scene().hideNotify();
		assertTrue( scene().paused );
		// Lets a frame already under way finish, so it does not count as a frame run while hidden.
		Thread.sleep( 300 );
		assertEquals( "no frames while hidden", 0, framesWhileTimerStill() );
		scene().showNotify();
		assertFalse( scene().paused );
		assertTrue( "pause menu opened", scene().pauseMenuOpen );
		// Sampled after showNotify, so only frames from the restarted loop count.
		int frames = CGameScene.frameCount;
		waitFor( "the loop to run again", () -> CGameScene.frameCount > frames, TIMEOUT );
		resume();
	}
}
