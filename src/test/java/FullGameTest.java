import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game played to its end: both levels won, their result pages, the high-score entry. */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class FullGameTest extends GameHarness {

	@BeforeClass
	public static void toMainMenu() throws Exception {
		startAtMainMenu( false, SOFT_RIGHT );
	}

	@Test
	public void t1_newGameStartsTheActionLevelAtTheChosenDifficulty() {
		newGame( 0 );
		assertEquals( 41, CGameScene.x );
		assertEquals( 0, scene().e_10 );
		assertEquals( "difficulty row", 0, scene().g_6 );
		assertEquals( "easy takes half the damage", 32768, scene().i_4( 2 ) );
	}

	@Test
	public void t2_actionLevelIsWonByBeatingTheGuardAndTheDuel() throws Exception {
		playActionLevel( true );
		assertTrue( "won page", scene().z_3 );
		assertNull( "the guard was shot", actor( 5 ) );
		assertEquals( "next story level", 1, scene().c_12 );
		assertEquals( "levels unlocked", 1, scene().b_14 );
		assertTrue( "score", scene().q_4[0] > 0 );
	}

	@Test
	public void t3_theResultPageLeadsToTheSegmentLevel() {
		pressAndLeave( KEY_FIRE );
		waitForState( 42 );
		assertEquals( 1, scene().e_10 );
	}

	@Test
	public void t4_segmentLevelIsWonThroughAllItsSegments() throws Exception {
		int total = scene().q_4[1];
		playSegmentLevel();
		assertTrue( "won page", scene().z_3 );
		assertEquals( "targets hit", 3, scene().n_4[3] );
		assertTrue( "total adds up", scene().q_4[1] > total );
	}

	@Test
	public void t5_afterTheLastLevelTheTotalEntersTheHighScores() {
		int total = scene().q_4[1];
		pressAndLeave( KEY_FIRE );
		waitForState( 21 );
		assertEquals( 1, scene().e_8.length );
		assertEquals( total, scene().e_8[0][1] );
	}

	@Test
	public void t6_highScoresAreClearedAfterConfirming() {
		pressAndLeave( SOFT_LEFT );
		assertEquals( "confirmation", 19, CGameScene.x );
		pressAndLeave( SOFT_LEFT );
		waitForState( 21 );
		assertEquals( 0, scene().e_8.length );
		pressAndLeave( SOFT_RIGHT );
		waitForState( 17 );
	}
}
