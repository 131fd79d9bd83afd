/*
 * Plays one new game from the main menu to the high-score screen, one step per test. JUnit runs
 * the t-methods in name order, and the game's statics are not reset within the class, so each test
 * starts where the one before left the game. The class setup answers the sound question and
 * reaches the main menu. t1 starts an easy game, t2 and t4 play the two levels through the
 * GameHarness helpers, and t3, t5 and t6 move on from the result pages to the high scores.
 */
import static org.junit.Assert.assertArrayEquals;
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
		// SOFT_RIGHT answers the sound question with sound off.
		startAtMainMenu( false, SOFT_RIGHT );
	}

	@Test
	public void t1_newGameStartsTheActionLevelAtTheChosenDifficulty() {
		// Difficulty row 0 is menu item 59, chosen through newGame.
		newGame( 0 );
		assertEquals( 41, CGameScene.currentState );
		assertEquals( 0, scene().levelIndex );
		assertEquals( "difficulty row", 0, scene().difficulty );
		// 32768 is 0.5 in 16.16 fixed point, half of 65536.
		assertEquals( "easy takes half the damage", 32768, scene().getDifficultyValue( 2 ) );
	}

	/**
	 * Level 1 at a player's pace: the drone's buttons keyed 0.2 s apart at the start, then at the
	 * green spot FIRE takes cover and shoots the guard and RIGHT goes on to the duelist. The map
	 * covers all that the camera shows.
	 */
	@Test
	public void t2_actionLevelIsWonByBeatingTheDroneTheGuardAndTheDuel() throws Exception {
		Actor player = scene().player;
		// One 60-second deadline is shared by the drone, guard and duelist loops below.
		long end = System.currentTimeMillis() + 60000;
		// Element 4 equal to 3 is the same test readOn uses to find an input sequence to key in.
		while ( null == Actor.pendingImage || 3 != Actor.pendingImage[4] ) {
			assertTrue( "the drone's buttons in time", System.currentTimeMillis() < end );
			// pages and the conversation go on with FIRE
			if ( scene().loadingDepth > 0 || scene().isConversationOpen() ) {
				press( KEY_FIRE );
			}
			Thread.sleep( 100 );
		}
		assertEquals( "the map fills the play area at the start", 0, unpaintedPlayPixels() );
		int[] sequence = Actor.pendingImage;
		// Elements 1 and 2 of pendingImage pick the sequence. Input 0 maps to LEFT, 1 to RIGHT and
		// any other value to FIRE.
		for ( short input : CGameScene.inputSequences[sequence[1]][sequence[2]] ) {
			assertNull( "no green spot while the drone's buttons are shown", actor( 4 ) );
			Thread.sleep( 200 );
			press( 0 == input ? KEY_LEFT : 1 == input ? KEY_RIGHT : KEY_FIRE );
		}
		waitFor( "the drone beaten", () -> 1 == CGameScene.effectState( sequence ), TIMEOUT );

		// The green spot is level record 4, and the player must have no partner when it is near.
		waitFor( "the player at the green spot", () -> null == player.partner && null != player.nearby
				&& 4 == player.nearby.index, TIMEOUT );
		// The array is cloned because position is updated in place, so comparing against the same
		// array would always pass.
		int[] spot = player.position.clone();
		Thread.sleep( 1000 );
		assertArrayEquals( "stays at the spot", spot, player.position );
		boolean covered = false;
		// Loops while the guard, record 5, is alive. FIRE takes cover only when there is no
		// partner; in phase 2 or 3 the player must be above the spot, which means a smaller y.
		while ( null != actor( 5 ) ) {
			assertTrue( "the guard shot in time", System.currentTimeMillis() < end );
			if ( null == player.partner ) {
				press( KEY_FIRE );
			} else if ( 2 == player.phase || 3 == player.phase ) {
				assertTrue( "in cover above the spot", player.position[1] < spot[1] );
				assertEquals( "at cover, the map fills the play area", 0, unpaintedPlayPixels() );
				covered = true;
			}
			Thread.sleep( 150 );
		}
		assertTrue( "the guard was shot from cover", covered );
		// RIGHT is pressed only while unpartnered, until the partner is the duelist, record 2.
		while ( null == player.partner || 2 != player.partner.index ) {
			assertTrue( "the duelist met in time", System.currentTimeMillis() < end );
			if ( null == player.partner ) {
				press( KEY_RIGHT );
			}
			Thread.sleep( 150 );
		}
		// Fights the duel and returns once state 18, the result page, is reached.
		playActionLevel( true );
		assertTrue( "won page", scene().levelWon );
		assertNull( "the guard was shot", actor( 5 ) );
		assertEquals( "next story level", 1, scene().storyLevel );
		assertEquals( "levels unlocked", 1, scene().unlockedLevelCount );
		assertTrue( "score", scene().lastScore[0] > 0 );
	}

	@Test
	public void t3_theResultPageLeadsToTheSegmentLevel() {
		pressAndLeave( KEY_FIRE );
		waitForState( 42 );
		assertEquals( 1, scene().levelIndex );
	}

	@Test
	public void t4_segmentLevelIsWonThroughAllItsSegments() throws Exception {
		CGameScene s = scene();
		// The total before this level, so the end can check that the level added to it.
		int total = s.lastScore[1];
		// Reads on until the current segment is type 0 and the ship has no pending actions. The
		// index is bounds-checked because it can lie outside segmentTypes.
		while ( s.segmentIndex < 0 || s.segmentIndex >= s.segmentTypes.length || 0 != s.segmentTypes[s.segmentIndex] || 0 != s.player.actions ) {
			readOn();
		}
		Actor ship = s.player;
		int x = ship.position[0];
		press( KEY_LEFT );
		waitFor( "the dodge to halt", () -> ship.pathEnded, TIMEOUT );
		Thread.sleep( 100 );
		// 131072 is 2.0 in 16.16, so the dodge moves the ship two units left.
		assertEquals( "the dodge halts on its side point", x - 131072, ship.position[0] );
		playSegmentLevel();
		assertTrue( "won page", scene().levelWon );
		assertEquals( "targets hit", 3, scene().stats[3] );
		assertTrue( "total adds up", scene().lastScore[1] > total );
	}

	@Test
	public void t5_afterTheLastLevelTheTotalEntersTheHighScores() {
		// The running total after both levels, expected as the only high-score entry.
		int total = scene().lastScore[1];
		pressAndLeave( KEY_FIRE );
		waitForState( 21 );
		assertEquals( 1, scene().highScores.length );
		assertEquals( total, scene().highScores[0][1] );
	}

	@Test
	public void t6_highScoresAreClearedAfterConfirming() {
		// The first SOFT_LEFT asks for confirmation in state 19, the second clears, and SOFT_RIGHT
		// goes back to the main menu in state 17.
		pressAndLeave( SOFT_LEFT );
		assertEquals( "confirmation", 19, CGameScene.currentState );
		pressAndLeave( SOFT_LEFT );
		waitForState( 21 );
		assertEquals( 0, scene().highScores.length );
		pressAndLeave( SOFT_RIGHT );
		waitForState( 17 );
	}
}
