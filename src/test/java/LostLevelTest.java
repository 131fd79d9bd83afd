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
		waitFor( "menu " + java.util.Arrays.toString( table ),
				() -> !scene().b_16.isEmpty() && scene().b_16.peek() == table && !scene().a_25.isEmpty(), TIMEOUT );
		return (short[]) scene().a_25.peek();
	}

	@Test
	public void t1_standingStillOnHardLosesTheLevelWithTheGameOverMenu() throws Exception {
		playActionLevel( false );
		assertFalse( "lost page", scene().z_3 );
		assertEquals( 0, scene().a_11[0] );
		assertArrayEquals( new short[] { 31, 20 }, openMenu( CGameScene.j_6 ) );
	}

	@Test
	public void t2_restartAfterConfirmingPlaysLevelOneAgainCountingTheRetry() {
		select( 31 );
		assertArrayEquals( new short[] { 37, 21 }, openMenu( CGameScene.l_6 ) );
		select( 37 );
		waitForState( 41 );
		assertEquals( "level 1 again", 0, scene().e_10 );
		assertEquals( "retries", 1, scene().n_4[1] );
	}

	@Test
	public void t3_toMenuAfterConfirmingReturnsToTheMainMenu() throws Exception {
		playActionLevel( false );
		assertFalse( "lost again", scene().z_3 );
		openMenu( CGameScene.j_6 );
		select( 20 );
		assertArrayEquals( new short[] { 35, 21 }, openMenu( CGameScene.k_7 ) );
		select( 35 );
		waitForState( 17 );
		assertArrayEquals( new short[] { 28, 33, 19, 26, 27, 17 }, openMenu( CGameScene.g_8 ) );
	}
}
