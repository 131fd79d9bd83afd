/*
 * Loses level 1 on hard by only reading on, then leaves the game-over menu by each of its two
 * ways. The tests run in name order on one game: t2 restarts the level that t1 lost, and t3 loses
 * it again before quitting to the main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level 1 lost on hard, and the game-over menu both ways: restart, and back to the main menu. */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class LostLevelTest extends GameHarness {

	@BeforeClass
	public static void toLevelOneOnHard() throws Exception {
		startAtMainMenu( false, SOFT_RIGHT );
		newGame( 1 );
	}

	/** Waits until the menu with this source table is open and returns what it shows. */
	private static short[] openMenu( short[] table ) {
		// Matches the source table by reference, but returns the top of visibleMenuStack, since
		// the tests check the entries as shown.
		waitFor( "menu " + java.util.Arrays.toString( table ),
				() -> !scene().menuStack.isEmpty() && scene().menuStack.peek() == table && !scene().visibleMenuStack.isEmpty(), TIMEOUT );
		return (short[]) scene().visibleMenuStack.peek();
	}

	@Test
	public void t1_standingStillOnHardLosesTheLevelWithTheGameOverMenu() throws Exception {
		// With fight false, the player stands still until the level ends in state 18.
		playActionLevel( false );
		assertFalse( "lost page", scene().levelWon );
		assertEquals( 0, scene().stateParams[0] );
		assertArrayEquals( new short[] { 31, 20 }, openMenu( CGameScene.levelLostMenu ) );
	}

	@Test
	public void t2_restartAfterConfirmingPlaysLevelOneAgainCountingTheRetry() {
		// Restart (31) first asks for confirmation; 37 confirms it.
		select( 31 );
		assertArrayEquals( new short[] { 37, 21 }, openMenu( CGameScene.confirmRestartMenu ) );
		select( 37 );
		waitForState( 41 );
		assertEquals( "level 1 again", 0, scene().levelIndex );
		// stats[1] counts retries, so one restart gives 1.
		assertEquals( "retries", 1, scene().stats[1] );
	}

	@Test
	public void t3_toMenuAfterConfirmingReturnsToTheMainMenu() throws Exception {
		playActionLevel( false );
		assertFalse( "lost again", scene().levelWon );
		openMenu( CGameScene.levelLostMenu );
		// Menu item 20 asks for confirmation with 35 and 21, and 35 returns to the six-entry main
		// menu.
		select( 20 );
		assertArrayEquals( new short[] { 35, 21 }, openMenu( CGameScene.confirmQuitMenu ) );
		select( 35 );
		waitForState( 17 );
		assertArrayEquals( new short[] { 28, 33, 19, 26, 27, 17 }, openMenu( CGameScene.mainMenu ) );
	}
}
