/*
 * Checks the league tables the game builds at boot: each team's fields, balanced divisions, the
 * schedule's byes, both boot rosters, the math and lookup tables, the coin-toss frames, and the
 * play and route lists a match start loads for every team. Class setup sends standard error into a
 * buffer before the emulator starts, so the first test can search every boot message for a loading
 * failure. Teardown puts the original stream back. Two tests save shared GameState fields they may
 * change and restore them at their end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The league, roster and playbook data (resources 56-66, 160, 171-173) read through the game's own loaders:
 * the boot steps (GameStateManager 171/62, SeasonSchedule 172/173/65/66) and MatchEngine.startMatch, which reads the
 * play lists of 60/61 and loads the plays with loadTactics (58/59 + 56/57).
 */
public class LeagueDataTest {
	/**
	 * Holds every byte written to standard error from setup on. It is static because JUnit runs
	 * each test on a new instance, and bootLoadsWithoutFailure must still see what the boot
	 * printed.
	 */
	private static final ByteArrayOutputStream errors = new ByteArrayOutputStream();
	/**
	 * The original standard error, kept so output still reaches the console and teardown can
	 * restore it.
	 */
	private static PrintStream err;

	@BeforeClass
	public static void start() throws Exception {
		err = System.err;
		// Each byte goes both to the buffer and to the original stream. This must be set before
		// Emu.start, or boot messages would be missed.
		System.setErr(new PrintStream(new OutputStream() {
			public void write(int b) {
				errors.write(b);
				err.write(b);
			}
		}, true));
		Emu.start();
		Emu.toMainMenu();
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
		System.setErr(err);
	}

	@Test
	public void bootLoadsWithoutFailure() {
		// The whole captured text is the failure message, so a failing run shows what the loaders
		// printed.
		assertFalse(errors.toString(), errors.toString().contains("Loading failed"));
	}

	@Test
	public void teams() {
		assertEquals(32, SeasonSchedule.teamCount);
		// Counts teams indexed by conference then division, so a conference outside 0-1 or a
		// division outside 0-3 throws here.
		int[][] divisions = new int[2][4];
		for (int i = 0; i < 32; i++) {
			Team team = SeasonSchedule.teams[i];
			assertEquals(i, team.teamId);
			assertEquals(3, team.name.length());
			assertTrue(team.shortName.length() > 3);
			divisions[team.conference][team.division]++;
			for (int r = 0; r < 4; r++) {
				assertTrue(team.ratings[r] >= 0 && team.ratings[r] <= 7);
			}
			assertTrue(team.offense > 0 && team.defense > 0);
		}
		for (int c = 0; c < 2; c++) {
			for (int d = 0; d < 4; d++) {
				// 32 teams over 2 conferences of 4 divisions gives 4 teams per division, so each
				// count must be exactly 4.
				assertEquals(4, divisions[c][d]);
			}
		}
		assertEquals("DRI", Emu.text(SeasonSchedule.teams[28].name));
	}

	@Test
	public void scheduleGivesEveryTeamSixteenGamesAndOneBye() {
		// userHome is saved before the findOpponent calls and restored after them, so no later
		// test sees a change they make.
		short saved = GameState.userHome;
		for (int team = 0; team < 32; team++) {
			int byes = 0;
			for (int week = 0; week < 17; week++) {
				// Week w searches entries w << 4 up to (w << 4) + 16; for week 3 that is 48 to 64.
				// A negative result counts as a bye. Otherwise the opponent's own search must lead
				// back to this team.
				int opponent = SeasonSchedule.findOpponent(week << 4, (week << 4) + 16, team);
				if (opponent < 0) {
					byes++;
				} else {
					assertEquals(team, SeasonSchedule.findOpponent(week << 4, (week << 4) + 16, opponent));
				}
			}
			// 17 weeks with exactly one bye leave 16 games per team.
			assertEquals(1, byes);
		}
		GameState.userHome = saved;
	}

	@Test
	public void rostersOfTheBootTeams() {
		// the boot step sets the teams 28 and 7, which loads both rosters from 65 and 66
		for (int side = 0; side < 2; side++) {
			for (int slot = 0; slot < 48; slot++) {
				TeamEntry entry = SeasonSchedule.rosters[side][slot];
				assertEquals(slot, entry.index);
				assertTrue(entry.group >= 0 && entry.group < 20);
				String label = Emu.text(entry.label);
				// An initial X and a name ABC must give the label X. ABC.
				assertEquals(entry.initial + ". " + Emu.text(entry.name), label);
				assertTrue(label, entry.name.length() > 2);
				// The eight skill fields share the 0-7 range of the team ratings.
				int[] skills = { entry.skillC, entry.skillD, entry.skillE, entry.skillF, entry.skillG, entry.skillH, entry.skillI, entry.skillJ };
				for (int s : skills) {
					assertTrue(s >= 0 && s <= 7);
				}
			}
		}
		assertEquals(0, SeasonSchedule.rosters[0][0].group);
		assertEquals(16, SeasonSchedule.rosters[0][44].group);
	}

	@Test
	public void levelTables() {
		// sqrt must return exact integer roots of perfect squares, 256 for 65536 and 100 for
		// 10000.
		assertEquals(256, GameStateManager.sqrt(65536));
		assertEquals(100, GameStateManager.sqrt(10000));
		// direction returns 0 for a negative y, 2 for a positive x, 4 for a positive y and 6 for a
		// negative x.
		assertEquals(0, GameStateManager.direction(0, -10, false));
		assertEquals(2, GameStateManager.direction(10, 0, false));
		assertEquals(4, GameStateManager.direction(0, 10, false));
		assertEquals(6, GameStateManager.direction(-10, 0, false));
		assertEquals(8, ActionMenu.arrowOffsets.length);
		assertEquals(8, ActionMenu.shapeOffsets.length);
		assertTrue(ActionMenu.shapeOffsets[0][0] != 0 || ActionMenu.shapeOffsets[0][1] != 0);
		assertEquals(8, Player.topSpeeds.length);
		assertEquals(147, LookupData.shortTables.length);
		int rows = 0;
		for (int p = 0; p < 6; p++) {
			rows += ActionMenu.dataCounts[p];
		}
		assertTrue(rows > 0 && rows <= 280);
		// Part 5 starts at dataOffsets[5] and holds 8 bytes per row, so its end must equal the
		// length of resource 62.
		assertEquals(ResourceLoader.streamLength(62), ActionMenu.dataOffsets[5] + 8 * ActionMenu.dataCounts[5]);
	}

	@Test
	public void coinTossFramesInsideTheirSprite() {
		byte[] frames = ResourceLoader.load(160);
		int width = ResourceLoader.loadSprite(159).image.getWidth();
		for (int f = 0; f < 10; f++) {
			// Each of the 10 frames takes 6 bytes of resource 160; bytes 0 and 2 are read unsigned
			// as its left and right x, so frame 3 uses bytes 18 and 20. Each frame needs a
			// positive width and must end inside sprite 159's image.
			int x0 = frames[6 * f] & 0xff;
			int x1 = frames[6 * f + 2] & 0xff;
			assertTrue(x0 < x1 && x1 <= width);
		}
	}

	@Test
	public void playsAndRoutesOfEveryTeam() throws Exception {
		Team user = GameState.userTeam, cpu = GameState.cpuTeam;
		for (int team = 0; team < 32; team++) {
			// No code synchronized on App.instance can run between swapping the teams and loading
			// the match.
			synchronized (App.instance) { // the play lists of a match of this team and loads their plays
				GameState.userTeam = SeasonSchedule.teams[team];
				// team ^ 1 pairs 4 with 5 and 5 with 4, so the opponent is never the team itself.
				GameState.cpuTeam = SeasonSchedule.teams[team ^ 1];
				MatchEngine.startMatch();
			}
			Formation[] plays = MatchEngine.offensePlays;
			for (int[] pairs : new int[][] { MatchEngine.homeOffensePairs, MatchEngine.awayOffensePairs }) {
				assertTrue(pairs.length > 0);
				for (int k = 0; k < pairs.length; k += 2) {
					// Play ids sit at even positions, and offensePlayIndex of an id must find the
					// play carrying that id.
					assertEquals(pairs[k], plays[MatchEngine.offensePlayIndex(pairs[k])].id);
				}
			}
			for (Formation play : plays) {
				assertNotNull(play);
				assertTrue(Emu.text(ResourceLoader.getText(play.textIndex)).length() > 0);
				for (int i = 0; i < 11; i++) {
					PlayerSpec spec = play.players[i];
					// Offense player routes must use index 5 or higher.
					assertTrue(spec.routeIndex >= 5);
					assertNotNull(MatchEngine.offenseRoutes[spec.routeIndex]);
					assertTrue(spec.profileIndex >= 0 && spec.profileIndex < 48);
				}
			}
			int[][] rows = MatchEngine.offenseByType;
			assertTrue(rows[0].length > 0 && rows[1].length > 0 && rows[2].length > 0);
			assertEquals(6, rows[3].length);
			// The four type rows together must cover homeOffenseCount plays, and the last row
			// holds exactly 6.
			assertEquals(MatchEngine.homeOffenseCount, rows[0].length + rows[1].length + rows[2].length + rows[3].length);
			// Bit 0 of flags must be set on the last two offense plays.
			assertEquals(1, plays[plays.length - 1].flags & 1);
			assertEquals(1, plays[plays.length - 2].flags & 1);
			for (int r = 0; r < 5; r++) {
				assertNotNull(MatchEngine.sharedRoutes[r]);
			}

			plays = MatchEngine.defensePlays;
			for (Formation play : plays) {
				for (int i = 0; i < 11; i++) {
					assertNotNull(MatchEngine.defenseRoutes[play.players[i].routeIndex]);
				}
			}
			int[][] groups = MatchEngine.defenseByGroup;
			assertTrue(groups[0].length > 0 && groups[1].length > 0 && groups[2].length > 0);
			assertEquals(6, groups[3].length);
			// Bit 0 must also be set on the last four defense plays, and the very last one's name
			// must start with O.
			for (int k = 1; k <= 4; k++) {
				assertEquals(1, plays[plays.length - k].flags & 1);
			}
			assertEquals('O', plays[plays.length - 1].name.charAt(0));
		}
		// Restores the boot pairing so later tests see the teams the boot set.
		GameState.userTeam = user;
		GameState.cpuTeam = cpu;
	}
}
