/*
 * Tests the tournament: the opponent draw through a reflective call to pickOpponents, a full run
 * of five won rounds with its bonus, a single match afterwards that must not count tournament
 * goals, and a golden-goal loss. The tests share one MIDlet in name order; c and d each start by
 * leaving the submit prompt that the test before them ended on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The tournament: its opponent draw, five rounds to the final, and a loss in golden goal. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TournamentTest extends EmulatorHarness {

	@Test
	public void a_drawGivesFiveDistinctOpponentsWhateverTheHomeTeam() throws Exception {
		Object screen = canvas();
		Method pick = screen.getClass().getDeclaredMethod("pickOpponents");
		pick.setAccessible(true);
		for (int home = 0; home < 9; home++) {
			for (int run = 0; run < 40; run++) {
				setField(screen, "homeTeam", Integer.valueOf(home));
				setField(screen, "homeLevel", Integer.valueOf(1));
				// Clearing remainingOpponents starts a new draw, so each run of five picks is
				// checked on its own.
				setField(screen, "remainingOpponents", null);
				Set<Integer> drawn = new HashSet<Integer>();
				for (int round = 0; round < 5; round++) {
					pick.invoke(screen);
					int away = intField(screen, "awayTeam");
					// Every pick must be from the six-team pool and never the home team, and five
					// picks must give five different teams.
					assertTrue(away != home && Arrays.asList(6, 0, 1, 7, 8, 12).contains(away));
					drawn.add(Integer.valueOf(away));
				}
				assertEquals(5, drawn.size());
			}
		}
	}

	@Test
	public void b_fiveWonRoundsAgainstFiveOpponentsEndWithTheBonus() throws Exception {
		toMainMenu();
		// A tournament as team 7; each round is won 1-0 by stopping regular time.
		startMatch(true, 7);
		Set<Integer> opponents = new HashSet<Integer>();
		for (int round = 0; round < 5; round++) {
			assertEquals(round, ((Integer) staticField("MatchScreen", "roundsWon")).intValue());
			opponents.add(Integer.valueOf(intField(canvas(), "awayTeam")));
			endRegularTime(game(), 1, 0);
			waitState(109);
			key(FIRE);
			// After rounds one to four, FIRE on the result goes to the versus screen, and two more
			// FIRE presses start the next match; after the fifth it goes to the submit prompt.
			if (round < 4) {
				assertEquals(22, state());
				key(FIRE);
				key(FIRE);
				assertEquals(11, state());
			}
		}
		assertEquals(5, opponents.size());
		assertEquals(9, state());
		// Five goals at 100 each plus the 5000 bonus give 5500.
		assertEquals(5 * 100 + 25 * 200, ((Integer) staticField("MatchScreen", "finalScore")).intValue());
		assertNoErrors();
	}

	@Test
	public void c_aSingleMatchAfterTheTournamentCountsOnlyItsOwnGoals() throws Exception {
		key(POUND);
		command("cancelCommand");
		startMatch(false, 0);
		endRegularTime(game(), 1, 0);
		waitState(109);
		// Only this match's one goal counts, 100, with nothing carried over from the tournament.
		assertEquals(100, toBreakdown());
		assertNoErrors();
	}

	@Test
	public void d_lossInGoldenGoalEndsTheTournamentAtTheSubmitPrompt() throws Exception {
		key(POUND);
		command("cancelCommand");
		assertEquals(0, state());
		startMatch(true, 0);
		final Object game = game();
		endRegularTime(game, 0, 0);
		// A 0-0 draw at the time limit starts golden goal rather than ending the match.
		waitFor("golden goal", new Check() {
			public boolean ok() {
				return ((Boolean) field(game, "overtimeStarted")).booleanValue();
			}
		});
		key(POUND);
		// The ball at y 300, moving down 7 per step, enters the bottom goal and scores for the
		// right side, so the player's breakdown is 0.
		place(game, 120, 300, 0, 7);
		key(POUND);
		waitState(109);
		assertEquals(1, intField(game, "rightGoals"));
		assertEquals(0, toBreakdown());
		assertNoErrors();
	}
}
