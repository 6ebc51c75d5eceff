package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A season with the schedule's real pairings: new season set-up (screen 17), team select with the
 * schedule's opponent (12), matchup (14) and toss (21) into the match; after it SeasonSchedule.simulateGame plays the
 * rest of the week, the standings (16) show it and record 16 keeps it; continue the season (item 26) and a quit match
 * (item 25, record 17).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SeasonTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
		Emu.toMainMenu();
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
	}

	/** The team's opponent in the first week from this one where it plays (resource 173). */
	static int opponent(int week, int team) throws Exception {
		byte[] games = (byte[]) Emu.get(SeasonSchedule.class, "scheduleTable");
		for (int i = week * 32; i < week * 32 + 32; i += 2) {
			if (games[i] == team || games[i + 1] == team) {
				return games[i] + games[i + 1] - team;
			}
		}
		return opponent(week + 1, team);
	}

	@Test
	public void a_setUpTeamSelectMatchupAndToss() throws Exception {
		Emu.chooseMenuItem(28);
		Emu.awaitState(17);
		Emu.key(Emu.RIGHT);
		Emu.key(Emu.RIGHT); // full season: 16 weeks, large bracket
		Emu.key(Emu.DOWN);
		Emu.key(Emu.LEFT); // 7 min quarters (wraps)
		assertEquals(2, GameState.seasonStage);
		assertEquals(1, GameState.playoffFormat);
		assertEquals(2, GameState.quarterLengthIndex);
		Emu.key(Emu.FIRE);
		Emu.awaitState(12);
		assertEquals(opponent(0, 28), GameState.cpuTeamId);
		Emu.key(Emu.RIGHT); // a season keeps the user's side
		Emu.key(Emu.DOWN);
		assertEquals(29, GameState.userTeamId);
		assertEquals(opponent(0, 29), GameState.cpuTeamId);
		Emu.key(Emu.UP);
		Emu.key(Emu.FIRE);
		Emu.awaitState(14);
		assertEquals(28, GameState.userTeamId);
		assertTrue(GameState.hasFlag(32768) && ResourceLoader.hasRecord(16));
		Emu.key(Emu.FIRE);
		Emu.awaitState(21);
		Emu.coinToss();
		assertEquals(opponent(0, 28), GameState.cpuTeam.teamId);
		assertEquals(7, GameState.quarterMinutes);
		assertEquals(GameState.firstPossessionSide ^ 1, MatchEngine.snapTeam);
	}

	@Test
	public void b_theWeekIsPlayedAndShownInTheStandings() throws Exception {
		Emu.endMatch('1');
		assertEquals(1, GameState.seasonOutcome);
		Emu.awaitState(16);
		assertEquals(1, GameState.seasonGamesPlayed);
		assertEquals(1, GameState.seasonWeek);
		assertEquals(16, Emu.get(SeasonSchedule.class, "gameCount"));
		for (Team team : SeasonSchedule.teams) {
			assertEquals(1, team.gamesPlayed);
			assertEquals(1, team.wins + team.losses);
			assertEquals(team.wins, SeasonSchedule.teams[opponent(0, team.teamId)].losses);
		}
		assertEquals(1, SeasonSchedule.teams[28].wins);
		byte[] record = new byte[3229];
		ResourceLoader.readRecord(16, record, 0);
		assertEquals(1, record[11]); // seasonGamesPlayed
		assertEquals(16, record[55]); // games in the log
		int division = SeasonSchedule.teams[28].conference << 2 | SeasonSchedule.teams[28].division;
		assertEquals(division, Emu.get(GameStateManager.class, "divisionKey"));
		Emu.key(Emu.RIGHT);
		assertEquals(division + 1 & 7, Emu.get(GameStateManager.class, "divisionKey"));
		Emu.key(Emu.LEFT);
		Emu.key(Emu.LEFT);
		assertEquals(division - 1 & 7, Emu.get(GameStateManager.class, "divisionKey"));
		Emu.key(Emu.SOFT_RIGHT);
		Emu.awaitState(4);
	}

	@Test
	public void c_continueTheSeasonAndAQuitMatch() throws Exception {
		Emu.chooseMenuItem(26);
		Emu.awaitState(16);
		Emu.key(Emu.FIRE);
		Emu.awaitState(14);
		assertEquals(opponent(1, 28), GameState.cpuTeamId);
		Emu.key(Emu.FIRE);
		Emu.awaitState(21);
		Emu.coinToss();
		Emu.toPlayCall();
		int before = GameState.matchScore[0];
		for (int k : new int[] { '1', '3', '7', '9', '7', '7', '7', '1', '9' }) {
			Emu.key(k); // hidden editor: the user's score + 1
		}
		assertEquals(before + 1, GameState.matchScore[0]);
		for (int i = 0; i < 20 && MatchEngine.state == 2; i++) {
			Emu.key(Emu.FIRE); // call a play
		}
		Emu.toPlayCall(); // the next play call: record 17 holds the score
		short[] score = GameState.matchScore.clone();
		int quarter = GameState.quarter;
		Emu.key(Emu.SOFT_RIGHT); // pause
		Emu.key(Emu.SOFT_LEFT); // quit
		Emu.awaitState(4);
		GameState.matchScore[0] = GameState.matchScore[1] = -1;
		Emu.chooseMenuItem(25);
		Emu.awaitMatch();
		assertTrue(score[0] > before);
		assertEquals(score[0], GameState.matchScore[0]);
		assertEquals(score[1], GameState.matchScore[1]);
		assertEquals(quarter, GameState.quarter);
		assertEquals(opponent(1, 28), GameState.cpuTeam.teamId);
	}
}
