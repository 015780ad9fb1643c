/*
 * Drives a single match from the menus through play to the result, on one MIDlet that all tests
 * share, so NAME_ASCENDING makes each test start where the one before it left the game. Test a
 * ends in play, b pauses and resumes that match, and c plays it to the result and back to the main
 * menu. The later tests each start a fresh match from the main menu. The last test ends the
 * MIDlet, so it must sort last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A single match from the menus: setup screens, play, the pause menu and the result. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest extends EmulatorHarness {

	@Test
	public void a_startGameLeadsThroughModeTeamGridVersusAndLayoutToPlay() throws Exception {
		// The MIDlet starts at the intro, state 7; toMainMenu's FIRE lands on main menu entry 0,
		// so the next FIRE picks Start Game.
		toMainMenu();
		key(FIRE);
		assertEquals(21, state());
		// The mode list has two entries and wraps: DOWN goes 0 to 1, and DOWN again returns to 0.
		key(DOWN);
		assertEquals(1, intField(canvas(), "selectedIndex"));
		key(DOWN);
		assertEquals(0, intField(canvas(), "selectedIndex"));
		key(FIRE);
		assertEquals(3, state());
		// On team entry 0, LEFT and UP leave the cursor at 0 rather than wrapping as the mode list
		// does.
		key(LEFT);
		key(UP);
		assertEquals(0, intField(canvas(), "selectedIndex"));
		key(RIGHT);
		key(DOWN);
		assertEquals(7, intField(canvas(), "selectedIndex"));
		for (int i = 0; i < 5; i++) {
			key(DOWN);
		}
		// The five DOWN presses and then RIGHT end on entry 31, which becomes homeTeam once FIRE
		// is pressed.
		key(RIGHT);
		assertEquals(31, intField(canvas(), "selectedIndex"));
		key(FIRE);
		assertEquals(22, state());
		assertEquals(31, intField(canvas(), "homeTeam"));
		int away = intField(canvas(), "awayTeam");
		// The away team is drawn from the same six teams that TournamentTest checks.
		assertTrue(Arrays.asList(6, 0, 1, 7, 8, 12).contains(away));
		assertNotEquals(intField(canvas(), "homeLevel"), intField(canvas(), "awayLevel"));
		key(FIRE);
		assertEquals(23, state());
		// DOWN moves to the second layout, so the game must hold rodLayouts[1] itself; assertSame
		// checks identity, not equal contents.
		key(DOWN);
		key(FIRE);
		assertEquals(11, state());
		int[][] layouts = (int[][]) staticField("FoosballGame", "rodLayouts");
		assertSame(layouts[1], field(game(), "topRodCounts"));
		settle();
		assertNoErrors();
	}

	@Test
	public void b_pauseMenuWrapsSwitchesSoundAndContinues() throws Exception {
		// STAR opens the pause menu (state 12) and sets the static paused flag.
		key(STAR);
		assertEquals(12, state());
		assertEquals(Boolean.TRUE, staticField("MatchScreen", "paused"));
		// The pause menu has five entries and wraps both ways: UP from 0 gives 4.
		key(UP);
		assertEquals(4, intField(canvas(), "pauseMenuIndex"));
		key(DOWN);
		assertEquals(0, intField(canvas(), "pauseMenuIndex"));
		choose("pauseMenuIndex", 2);
		// Sound starts off, so choosing entry 2 turns it on; the label is read from the menu's own
		// array.
		assertEquals("sound ON", ((String[]) field(canvas(), "pauseMenuItems"))[2]);
		assertEquals(Boolean.TRUE, staticField("MatchScreen", "soundOn"));
		// The cursor stays on entry 2 after FIRE, so UP moves to entry 1, which resumes play and
		// clears paused.
		key(UP);
		key(FIRE);
		assertEquals(11, state());
		assertEquals(Boolean.FALSE, staticField("MatchScreen", "paused"));
		settle();
		assertNoErrors();
	}

	@Test
	public void c_rodsClockGoalTimeOverAndResult() throws Exception {
		Object game = game();
		// POUND stops the clock, but the top rod still follows held keys, so the shift changes
		// while elapsedMs does not.
		key(POUND);
		long clock = ((Long) field(game, "elapsedMs")).longValue();
		display().keyPressed(LEFT);
		// sign -1 turns waitInt into a wait for topRodShift <= -31.
		waitInt(game, "topRodShift", -1, -31);
		display().keyReleased(LEFT);
		settle();
		int shift = intField(game, "topRodShift");
		settle();
		assertEquals(shift, intField(game, "topRodShift"));
		assertEquals(clock, ((Long) field(game, "elapsedMs")).longValue());

		// the computer's rods follow a ball that stands still at the left
		place(game, 40, 30, 0, 0);
		// POUND resumes play, and the bottom rod moves left to meet the ball at x 40.
		key(POUND);
		waitInt(game, "bottomRodShift", -1, -31);

		key(POUND);
		// With the ball at y 16 and moving 7 up per step, it reaches the top goal within a few
		// steps and counts for the left side.
		place(game, 120, 16, 0, -7);
		key(POUND);
		waitInt(game, "leftGoals", 1, 1);
		// After a goal the ball is put back near the centre, y 160, before play goes on.
		waitFor("the kick-off after the goal", new Check() {
			public boolean ok() {
				return Math.abs(intField(game(), "ballY") - 160) < 60;
			}
		});
		assertTrue(((Long) field(game, "elapsedMs")).longValue() > clock);

		// Regular time ends at 1-0, and the match's score of 1 goal is worth 100 on the breakdown.
		endRegularTime(game, 1, 0);
		waitState(109);
		assertEquals(1, intField(game, "score"));
		assertEquals(100, toBreakdown());
		assertNoErrors();

		// At the submit prompt POUND opens the name form, and its cancel command returns to the
		// main menu.
		key(POUND);
		command("cancelCommand");
		assertSame(canvas(), current());
		assertEquals(0, state());
	}

	@Test
	public void d_saveAndExitAndMainMenuEndTheMatch() throws Exception {
		startMatch(false, 0);
		key(STAR);
		// In a single match, pause entry 0 ends the match and returns to the main menu, and so
		// does entry 3; each new match clears matchFinished.
		choose("pauseMenuIndex", 0);
		assertEquals(0, state());
		assertEquals(Boolean.TRUE, staticField("MatchScreen", "matchFinished"));
		startMatch(false, 0);
		assertFalse(((Boolean) staticField("MatchScreen", "matchFinished")).booleanValue());
		key(STAR);
		choose("pauseMenuIndex", 3);
		assertEquals(0, state());
		assertEquals(Boolean.TRUE, staticField("MatchScreen", "matchFinished"));
		assertNoErrors();
	}

	@Test
	public void e_topKeeperAndRodFiveKickTheBallInTheirWindows() throws Exception {
		startMatch(false, 0);
		Object game = game();
		// the top keeper, on y 286, sends back a ball heading for the bottom goal
		key(POUND);
		// The ball is set under the top rod's current offset, so it meets the keeper on its way
		// down.
		place(game, 120 + intField(game, "topRodShift"), 275, 0, 7);
		key(POUND);
		waitBallPast(game, 282);
		assertTrue(intField(game, "ballY") < 282);
		// rod five, on y 210, sends back a ball that reaches y 211 on its way up
		key(POUND);
		setField(game, "bottomRodShift", Integer.valueOf(0));
		// The rod shift is reset to 0 and the ball placed at the first man's x, 240 / (count + 1);
		// with 3 men that is x 60.
		place(game, 240 / (((int[]) field(game, "bottomRodCounts"))[0] + 1), 218, 0, -7);
		key(POUND);
		waitBallPast(game, 211);
		assertTrue(intField(game, "ballY") > 211);
		// Pause entry 3 leaves the match for the main menu, so the next test starts there.
		key(STAR);
		choose("pauseMenuIndex", 3);
		assertNoErrors();
	}

	/** Waits until the ball is more than one step away from y, on either side. */
	static void waitBallPast(final Object game, final int y) throws Exception {
		// The margin of 7 is the step size that these tests give the ball, so for y 282 the wait
		// ends below 275 or above 289.
		waitFor("the ball to move on from y " + y, new Check() {
			public boolean ok() {
				return Math.abs(intField(game, "ballY") - y) > 7;
			}
		});
	}

	@Test
	public void f_mainMenuDuringTimeOverOnADrawEndsTheMatchThread() throws Exception {
		startMatch(false, 0);
		endRegularTime(game(), 0, 0);
		// The pause menu is opened while the time-over animation for the draw is still running.
		waitInt(canvas(), "timeOverAnimFrames", 1, 1);
		key(STAR);
		choose("pauseMenuIndex", 3);
		assertEquals(0, state());
		// Leaving through the main menu must also stop the simulation thread, not only change the
		// state.
		waitFor("the match thread to end", new Check() {
			public boolean ok() {
				return !((Thread) field(canvas(), "simulationThread")).isAlive();
			}
		});
		assertNoErrors();
	}

	@Test
	public void z_exitInThePauseMenuEndsTheMidlet() throws Exception {
		// The final test by name, because ending the MIDlet leaves nothing for any later test.
		startMatch(false, 0);
		key(STAR);
		choose("pauseMenuIndex", 4);
		waitForExit();
		assertNoErrors();
	}
}
