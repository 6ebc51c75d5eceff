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
 * Quick games: Play Now (main-menu item 31) starts the default pairing, the finished quick game goes
 * back to the main menu with the lifetime record saved (record 16); exhibition team select (screen 12) over the 32
 * teams, both sides, the matchup (14) and the coin toss (21) into the match.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExhibitionTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
		Emu.toMainMenu();
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
	}

	@Test
	public void a_playNowThenBackToTheMenu() throws Exception {
		Emu.chooseMenuItem(31);
		Emu.waitFor("the loading splash", () -> GameStateManager.state == 13, 10000);
		Emu.awaitMatch();
		assertEquals(28, GameState.userTeam.teamId);
		assertEquals(7, GameState.cpuTeam.teamId);
		assertTrue(GameState.hasFlag(256 | 65536));
		assertEquals(1, MatchEngine.snapTeam); // the quick game skips the toss: the user receives
		assertTrue(ResourceLoader.hasRecord(16) && ResourceLoader.hasRecord(17));
		Emu.endMatch('1');
		assertEquals(0, GameState.seasonOutcome);
		Emu.awaitState(4);
		assertFalse(GameState.hasFlag(65536));
		assertEquals(31, ((int[]) Emu.get(GameStateManager.class, "mainMenuItems"))[3]); // no saved game: Play Now again
		byte[] record = new byte[3229];
		ResourceLoader.readRecord(16, record, 0);
		assertEquals(1, record[19]); // games played
		assertEquals(1, record[23]); // won
		assertTrue(record[31] >= 50); // points for: the preset's 50 (a kick-off return after it may add)
	}

	@Test
	public void b_exhibitionTeamSelectTossAndMatch() throws Exception {
		Emu.chooseMenuItem(30);
		Emu.awaitState(12);
		assertEquals(32, SeasonSchedule.teams.length);
		for (int i = 0; i < 4; i++) {
			Emu.key(Emu.DOWN);
		}
		assertEquals(0, GameState.userTeamId); // 28 + 4 wraps over 32 teams
		Emu.key(Emu.UP);
		assertEquals(31, GameState.userTeamId);
		Emu.key(Emu.RIGHT); // the CPU side
		Emu.key(Emu.DOWN);
		assertEquals(31, GameState.userTeamId);
		assertEquals(8, GameState.cpuTeamId);
		assertEquals(SeasonSchedule.teamColors[8], Emu.get(GameStateManager.class, "cpuColor"));
		Emu.key(Emu.FIRE); // confirmed on the right-hand team: the user takes it
		Emu.awaitState(14);
		assertEquals(8, GameState.userTeamId);
		assertEquals(31, GameState.cpuTeamId);
		Emu.key(Emu.FIRE);
		Emu.awaitState(21);
		Emu.coinToss();
		assertEquals(8, GameState.userTeam.teamId);
		assertEquals(31, GameState.cpuTeam.teamId);
		assertEquals(GameState.hasFlag(0x4000) ? 0 : 1, GameState.firstPossessionSide);
		assertEquals(GameState.firstPossessionSide ^ 1, MatchEngine.snapTeam);
	}
}
