package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The playoffs of a full season: a season saved before its last week (record 16: full season, large bracket, 15 wins)
 * is continued (item 26); the last win ends the regular season (code 3) and the standings lead to the playoff
 * message of a top seed, the first-round bye (89, the mended code 75); its matchup is a first-round winner; a loss
 * then ends the season (code 4, message 85) and clears the saved season.
 */
public class PlayoffTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.init();
		// full season, large bracket, 28 v 7, week 16; 3 min quarters
		saveSeason(new int[] { 15, 15, 15, 15, 0, 315, 0 }, new byte[] { 2, 0, 28, 7, 1, 16, 0, 1, 0, 16, 0, 0 }, 32768, 15);
		Emu.launch();
		Emu.toMainMenu();
	}

	/**
	 * Writes record 16 as GameState.saveGame does, before launch: no drawn opponents, 3 min quarters, the tallies (games,
	 * season wins, then the lifetime record), the season's bytes (stage, length, teams, bracket, weeks, round, code, week),
	 * the flags, and a log of the user's (team 28's) first games, each won 21-0, then the other games of the log
	 * (winner, loser; 21-0, regular season); the rows past the log keep an earlier season's flags.
	 */
	static void saveSeason(int[] tallies, byte[] season, int flags, int games, int[]... others) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] { -1, -1, -1, -1, -1, -1, -1, 3 });
		for (int value : tallies) {
			out.writeInt(value);
		}
		out.write(season);
		out.writeInt(flags);
		out.writeInt(games + others.length);
		out.write(0);
		for (int game = 0; game < 284; game++) {
			int[] other = game >= games && game < games + others.length ? others[game - games] : null;
			out.write(game < games ? 28 : other != null ? other[0] : 0);
			out.write(game < games ? game : other != null ? other[1] : 0);
			out.writeInt(game < games + others.length ? 21 : 0);
			out.writeInt(0);
			out.write(game < games || game >= games + others.length ? 7 : 0); // a regular-season game of the user's (past the log: of an earlier season)
		}
		for (int i = 0; i < 48; i++) {
			out.write(-1);
		}
		RecordStore store = RecordStore.openRecordStore("rec16", true);
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();
	}

	/** The simulated playoff game of a round whose team A is of the conference, or null: team A, team B, winner. */
	static int[] playoffGame(int round, int conference) throws Exception {
		byte[] teamA = (byte[]) Emu.get(SeasonSchedule.class, "gameTeamA");
		byte[] teamB = (byte[]) Emu.get(SeasonSchedule.class, "gameTeamB");
		int[] scoreA = (int[]) Emu.get(SeasonSchedule.class, "gameScoreA");
		int[] scoreB = (int[]) Emu.get(SeasonSchedule.class, "gameScoreB");
		byte[] flags = (byte[]) Emu.get(SeasonSchedule.class, "gameFlags");
		int[] found = null;
		for (int game = 0; game < (Integer) Emu.get(SeasonSchedule.class, "gameCount"); game++) {
			if ((flags[game] & 15) == (8 | round) && SeasonSchedule.teams[teamA[game]].conference == conference) {
				assertNull(found);
				found = new int[] { teamA[game], teamB[game], scoreA[game] > scoreB[game] ? teamA[game] : teamB[game] };
			}
		}
		return found;
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
	}

	@Test
	public void lastWeekByeAndPlayoffLoss() throws Exception {
		Emu.chooseMenuItem(26);
		Emu.awaitState(16);
		Emu.key(Emu.FIRE);
		Emu.awaitState(14);
		assertEquals(12, GameState.cpuTeamId); // week 17 (team 28 has its bye in week 8)
		Emu.key(Emu.FIRE);
		Emu.awaitState(21);
		Emu.coinToss();
		Emu.endMatch('1');
		assertEquals(3, GameState.seasonOutcome);
		assertTrue(GameState.hasFlag(32));
		Emu.awaitState(16);
		Emu.key(Emu.FIRE);
		Emu.awaitState(15);
		assertEquals(89, Emu.get(GameStateManager.class, "messageTextId"));
		Emu.key(Emu.FIRE);
		Emu.awaitState(14);
		assertEquals(1, GameState.playoffRound); // the first round was played without the user
		assertEquals(1, GameState.cpuTeam.conference);
		Emu.key(Emu.FIRE);
		Emu.awaitState(21);
		Emu.coinToss();
		Emu.endMatch('3');
		assertEquals(4, GameState.seasonOutcome);
		Emu.awaitState(15);
		assertEquals(85, Emu.get(GameStateManager.class, "messageTextId"));
		Emu.key(Emu.FIRE);
		Emu.awaitState(4);
		assertFalse(GameState.hasFlag(98304));
		byte[] record = new byte[3229];
		ResourceLoader.readRecord(16, record, 0);
		assertEquals(0, java.nio.ByteBuffer.wrap(record).getInt(48) & 98304); // no saved season or match
		assertEquals(0, record[8 + 3]); // no games
	}
}
