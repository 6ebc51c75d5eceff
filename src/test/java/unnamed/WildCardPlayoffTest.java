package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The larger bracket with the user as a wild card: a season saved at the start of its playoffs (record 16, flag 128)
 * whose log ranks the user's conference from the top down: 29 (the user's division), 28 (the user), the other division
 * winners 26, 17 and 23, then the first wild card 30. The user meets seed 4 (23), then the winner of seed 3 (17)
 * against the first wild card, then the winner of seeds 1 and 2.
 */
public class WildCardPlayoffTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.init();
		// full season, large bracket, 28 v 23, week 17, playoffs reached as a wild card (code 3, flags 32 and 128)
		PlayoffTest.saveSeason(new int[] { 16, 14, 16, 14, 0, 294, 0 }, new byte[] { 2, 0, 28, 23, 1, 16, 0, 3, 0, 17, 0, 0 },
				32768 | 128 | 32, 0, ranked(29, 28, 26, 17, 23, 30, 16, 18, 19, 20, 21, 22, 24, 25, 27, 31));
		Emu.launch();
		Emu.toMainMenu();
	}

	/** A log in which each team of the conference beats every team after it. */
	static int[][] ranked(int... ranking) {
		List<int[]> log = new ArrayList<>();
		for (int i = 0; i < ranking.length; i++) {
			for (int j = i + 1; j < ranking.length; j++) {
				log.add(new int[] { ranking[i], ranking[j] });
			}
		}
		return log.toArray(new int[0][]);
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
	}

	/** The winner of the simulated playoff game of a round in the user's conference, which the two teams play. */
	static int winner(int round, int teamX, int teamY) throws Exception {
		int[] game = PlayoffTest.playoffGame(round, 1);
		assertTrue(game[0] + " v " + game[1], game[0] == teamX && game[1] == teamY || game[0] == teamY && game[1] == teamX);
		return game[2];
	}

	static void win() throws Exception {
		Emu.key(Emu.FIRE);
		Emu.awaitState(21);
		Emu.coinToss();
		Emu.endMatch('1');
		Emu.awaitState(16);
		Emu.key(Emu.FIRE);
		Emu.awaitState(14);
	}

	@Test
	public void aWildCardMeetsSeedFourThenTheWinnersOfTheOtherGames() throws Exception {
		Emu.chooseMenuItem(26);
		Emu.awaitState(14);
		assertEquals(23, GameState.cpuTeamId);
		SeasonSchedule.teams[30].offense = 0; // seed 3 (17) beats the first wild card
		win();
		assertEquals(1, GameState.playoffRound);
		assertEquals(17, winner(0, 17, 30));
		assertEquals(17, GameState.cpuTeamId);
		win();
		assertEquals(2, GameState.playoffRound);
		assertEquals(winner(1, 26, 29), GameState.cpuTeamId);
	}
}
