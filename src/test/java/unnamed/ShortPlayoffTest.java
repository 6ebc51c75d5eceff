package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The playoffs of a short season (7 games, the small bracket): a season saved at the start of its playoffs (record 16,
 * 7 wins) is continued (item 26); the first round's opponent is the best other division winner of the user's conference;
 * the win simulates the other conference's game, and the final's opponent is its winner.
 */
public class ShortPlayoffTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.init();
		// short season, small bracket, 28 v 6 in week 7, playoffs reached (code 3, flag 32)
		PlayoffTest.saveSeason(new int[] { 7, 7, 7, 7, 0, 147, 0 }, new byte[] { 1, 0, 28, 6, 0, 7, 0, 3, 0, 7, 0, 0 },
				32768 | 32, 7);
		Emu.launch();
		Emu.toMainMenu();
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
	}

	@Test
	public void theFinalIsAgainstTheWinnerOfTheOtherConferencesGame() throws Exception {
		Emu.chooseMenuItem(26);
		Emu.awaitState(14);
		assertEquals(0, GameState.playoffRound);
		assertEquals(GameState.userTeam.conference, GameState.cpuTeam.conference);
		Emu.key(Emu.FIRE);
		Emu.awaitState(21);
		Emu.coinToss();
		Emu.endMatch('1');
		assertEquals(5, GameState.seasonOutcome); // the final is next
		Emu.awaitState(14);
		assertEquals(1, GameState.playoffRound);
		assertNull(PlayoffTest.playoffGame(0, GameState.userTeam.conference)); // the one simulated game of round 0
		assertEquals(PlayoffTest.playoffGame(0, GameState.userTeam.conference ^ 1)[2], GameState.cpuTeamId);
	}
}
