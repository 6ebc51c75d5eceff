package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The larger bracket with the user as seed 3: a season saved at the start of its playoffs whose log ranks the user's
 * conference 26, 17, 28 (the user), 23 (the division winners), then the wild cards 30 and 16. The user meets the second
 * wild card while seed 4 meets the first, then seed 2 while seed 1 meets the winner of seed 4's game, then that winner.
 */
public class DivisionWinnerPlayoffTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.init();
		// full season, large bracket, 28 v 16, week 17, playoffs reached as a division winner (code 3, flag 32)
		PlayoffTest.saveSeason(new int[] { 16, 13, 16, 13, 0, 294, 0 }, new byte[] { 2, 0, 28, 16, 1, 16, 0, 3, 0, 17, 0, 0 },
				32768 | 32, 0, WildCardPlayoffTest.ranked(26, 17, 28, 23, 30, 16, 18, 19, 20, 21, 22, 24, 25, 27, 29, 31));
		Emu.launch();
		Emu.toMainMenu();
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
	}

	@Test
	public void seedThreeMeetsSeedTwoWhileSeedOnePlays() throws Exception {
		Emu.chooseMenuItem(26);
		Emu.awaitState(14);
		assertEquals(16, GameState.cpuTeamId);
		WildCardPlayoffTest.win();
		assertEquals(17, GameState.cpuTeamId);
		int seedFourGame = WildCardPlayoffTest.winner(0, 23, 30);
		WildCardPlayoffTest.win();
		assertEquals(WildCardPlayoffTest.winner(1, 26, seedFourGame), GameState.cpuTeamId);
	}
}
