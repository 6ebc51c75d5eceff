package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The periods of a match: one Play Now match through its periods with the hidden editor's clock (PlayScreen phase 2: keys 1 3
 * 7 9 open it on the clock, '3' takes 15 s off, 7 steps to the next box, 9 closes): end of the 1st quarter, the
 * two-minute warning, half time, end of the 3rd quarter, a tie at the end of regulation and overtime, then the final
 * score lost with its box score and best players, and the retry ('*') of the lost quick game (PlayScreen phase 7).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PeriodsTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.startPlayNow();
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
	}

	static void keys(int... keys) {
		for (int k : keys) {
			Emu.key(k);
		}
	}

	/** The next play call from scrimmage, where the game clock runs. */
	static void toScrimmageCall() {
		Emu.toPlayCall();
		while (GameState.nextSnap != 3) {
			Emu.key(Emu.FIRE);
			Emu.toPlayCall();
		}
	}

	/** Editor: the clock down to 5 s; it runs out in the play call: the end of the period (phase 7). */
	static void runOutTheClock(int... scoreKeys) throws Exception {
		keys('1', '3', '7', '9');
		keys(scoreKeys);
		while (GameState.gameClock > 5000) {
			Emu.key('3');
		}
		Emu.key('9');
		Emu.waitFor("the end of the period", () -> MatchEngine.state == 7 && MatchEngine.stateTicks > 20, 15000);
		assertTrue(CameraController.resultOpen); // the box score
		assertEquals(0, CameraController.pageStep);
	}

	static int resultKind() throws Exception {
		return (Integer) Emu.get(CameraController.class, "resultKind");
	}

	@Test
	public void a_endOfTheFirstQuarter() throws Exception {
		toScrimmageCall();
		int team = GameState.possessionSide, down = GameState.down, los = GameState.scrimmageZ;
		runOutTheClock();
		assertEquals(0, resultKind()); // "End of 1st quarter"
		Emu.key(Emu.FIRE);
		Emu.waitFor("the 2nd quarter", () -> MatchEngine.state == 2, 5000);
		assertEquals(1, GameState.quarter);
		assertTrue(GameState.gameClock > 175000); // a full quarter (3 minutes)
		assertEquals(team, GameState.possessionSide); // the drive goes on
		assertEquals(down, GameState.down);
		assertEquals(los, GameState.scrimmageZ);
	}

	@Test
	public void b_twoMinuteWarning() throws Exception {
		toScrimmageCall();
		keys('1', '3', '7', '9', '3', '3', '3', '9'); // 2:15 left
		Emu.key(Emu.FIRE);
		Emu.toResult();
		Emu.waitFor("the clock under 2:00", () -> MatchEngine.twoMinuteWarning, 20000); // runs while the result shows
		Emu.key((Animation.animFlags & 2) != 0 ? '0' : Emu.FIRE);
		Emu.waitFor("the play call", () -> MatchEngine.state == 2 && MatchEngine.stateTicks > 1, 5000);
		assertFalse(MatchEngine.twoMinuteWarning);
		assertEquals("Two-minute warning.", Emu.text(GameCore.textBuffer));
		assertFalse(MatchEngine.clockRunning);
		assertTrue(GameState.gameClock <= 120000 && GameState.gameClock > 110000 && GameState.gameClock % 1000 == 0);
	}

	@Test
	public void c_halfTime() throws Exception {
		while (MatchEngine.state == 2) { // the clock stopped: a play, then it runs again in the next play call
			Emu.key(Emu.FIRE);
		}
		toScrimmageCall();
		runOutTheClock();
		assertEquals(1, resultKind()); // "Halftime": box score, then the best players
		Emu.key(Emu.FIRE);
		assertEquals(1, CameraController.pageStep);
		String best = Emu.text(GameCore.textBuffer);
		assertTrue(best, best.contains(" CAR, ") || best.contains(" REC, ") || best.contains(" TKL"));
		Emu.key(Emu.FIRE);
		Emu.waitFor("the 3rd quarter", () -> MatchEngine.state == 2 || MatchEngine.state == 3, 5000);
		assertEquals(2, GameState.quarter);
		assertEquals(GameState.firstPossessionSide ^ 1, GameState.possessionSide); // the other team receives
		assertEquals(1, GameState.nextSnap); // kick-off
		assertEquals(5760, GameState.scrimmageZ);
		assertEquals(3, GameState.timeoutsLeft); // 3 timeouts
	}

	@Test
	public void d_tieAtTheEndOfRegulationGoesToOvertime() throws Exception {
		toScrimmageCall();
		runOutTheClock();
		assertEquals(2, resultKind());
		Emu.key(Emu.FIRE);
		toScrimmageCall();
		int lead = GameState.matchScore[0] - GameState.matchScore[1];
		int[] score = new int[5 + Math.abs(lead)]; // down, preset, user's score, CPU's score, back to the clock
		java.util.Arrays.fill(score, '7');
		java.util.Arrays.fill(score, lead > 0 ? 3 : 4, 3 + Math.abs(lead) + (lead > 0 ? 0 : 1), '3');
		runOutTheClock(score);
		assertEquals(GameState.matchScore[0], GameState.matchScore[1]);
		assertEquals(3, resultKind()); // "End of regulation"
		Emu.key(Emu.FIRE);
		Emu.key(Emu.FIRE);
		Emu.waitFor("overtime", () -> MatchEngine.state == 2 || MatchEngine.state == 3, 5000);
		assertEquals(4, GameState.quarter);
		assertEquals(2, GameState.timeoutsLeft); // 2 timeouts
		assertEquals(1, GameState.nextSnap);
	}

	@Test
	public void e_lostFinalThenRetry() throws Exception {
		Emu.toFinal('3'); // from the overtime kick-off: preset 0-50, 5 s of the 4th quarter
		Emu.waitFor("the box score", () -> MatchEngine.stateTicks > 20, 15000);
		assertEquals(4, resultKind()); // "Final"
		Emu.key(Emu.FIRE);
		Emu.key(Emu.FIRE);
		assertEquals(Emu.text(SeasonSchedule.teams[GameState.cpuTeamId].name) + " wins " + GameState.matchScore[1] + " - "
				+ GameState.matchScore[0] + "|Continue",
				Emu.text(GameCore.textBuffer));
		Emu.key(Emu.FIRE);
		assertEquals("You did not win. Press * to play the match again.", Emu.text(GameCore.textBuffer));
		Emu.key(Emu.STAR);
		Emu.waitFor("the match again", () -> MatchEngine.state == 2 || MatchEngine.state == 3, 5000);
		assertFalse(PlayScreen.pendingExit);
		assertEquals(0, GameState.quarter);
		assertEquals(0, GameState.matchScore[0] + GameState.matchScore[1]);
		assertEquals(1, GameState.nextSnap);
		assertTrue(GameState.gameClock > 175000);
	}
}
