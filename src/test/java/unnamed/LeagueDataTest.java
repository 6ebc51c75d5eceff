package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 5: the league, roster and playbook data (resources 56-66, 160, 171-173) read through the game's own loaders:
 * the boot steps (GameStateManager 171/62, SeasonSchedule 172/173/65/66) and MatchEngine.loadTactics (58/59 + 56/57)
 * with the play lists of 60/61.
 */
public class LeagueDataTest {
	private static final ByteArrayOutputStream errors = new ByteArrayOutputStream();
	private static PrintStream err;

	@BeforeClass
	public static void start() throws Exception {
		err = System.err;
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

	private static String string(Buffer b) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < b.length(); i++) {
			s.append(b.charAt(i));
		}
		return s.toString();
	}

	@Test
	public void bootLoadsWithoutFailure() {
		assertFalse(errors.toString(), errors.toString().contains("Loading failed"));
	}

	@Test
	public void teams() {
		assertEquals(32, SeasonSchedule.teamCount);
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
				assertEquals(4, divisions[c][d]);
			}
		}
		assertEquals("DRI", string(SeasonSchedule.teams[28].name));
	}

	@Test
	public void scheduleGivesEveryTeamSixteenGamesAndOneBye() {
		short saved = GameState.optionFlags;
		for (int team = 0; team < 32; team++) {
			int byes = 0;
			for (int week = 0; week < 17; week++) {
				int opponent = SeasonSchedule.findGameIndex(week << 4, (week << 4) + 16, team);
				if (opponent < 0) {
					byes++;
				} else {
					assertEquals(team, SeasonSchedule.findGameIndex(week << 4, (week << 4) + 16, opponent));
				}
			}
			assertEquals(1, byes);
		}
		GameState.optionFlags = saved;
	}

	@Test
	public void rostersOfTheBootTeams() {
		// the boot step sets the teams 28 and 7, which loads both rosters from 65 and 66
		for (int side = 0; side < 2; side++) {
			for (int slot = 0; slot < 48; slot++) {
				TeamEntry entry = SeasonSchedule.rosters[side][slot];
				assertEquals(slot, entry.index);
				assertTrue(entry.group >= 0 && entry.group < 20);
				String label = string(entry.label);
				assertEquals(entry.initial + ". " + string(entry.name), label);
				assertTrue(label, entry.name.length() > 2);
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
		assertEquals(256, GameStateManager.sqrt(65536));
		assertEquals(100, GameStateManager.sqrt(10000));
		assertEquals(0, GameStateManager.direction(0, -10, false));
		assertEquals(2, GameStateManager.direction(10, 0, false));
		assertEquals(4, GameStateManager.direction(0, 10, false));
		assertEquals(6, GameStateManager.direction(-10, 0, false));
		assertEquals(8, ActionMenu.slotOffsets.length);
		assertEquals(8, ActionMenu.shapeOffsets.length);
		assertTrue(ActionMenu.shapeOffsets[0][0] != 0 || ActionMenu.shapeOffsets[0][1] != 0);
		assertEquals(8, Player.table19.length);
		assertEquals(147, LookupData.shortTables.length);
		int rows = 0;
		for (int p = 0; p < 6; p++) {
			rows += ActionMenu.dataCounts[p];
		}
		assertTrue(rows > 0 && rows <= 280);
		assertEquals(ResourceLoader.streamLength(62), ActionMenu.dataOffsets[5] + 8 * ActionMenu.dataCounts[5]);
	}

	@Test
	public void coinTossFramesInsideTheirSprite() {
		byte[] frames = ResourceLoader.load(160);
		int width = ResourceLoader.loadSprite(159).image.getWidth();
		for (int f = 0; f < 10; f++) {
			int x0 = frames[6 * f] & 0xff;
			int x1 = frames[6 * f + 2] & 0xff;
			assertTrue(x0 < x1 && x1 <= width);
		}
	}

	// reads a team's list of 60 or 61 the way MatchEngine.startMatch does
	private static int[] playList(int resource, int team) throws Exception {
		DataInputStream stream = ResourceLoader.openStream(resource);
		stream.skipBytes(4 * team);
		int offset = stream.readInt();
		stream.reset();
		stream.skipBytes(offset);
		int[] ids = new int[stream.readUnsignedByte()];
		for (int k = 0; k < ids.length; k++) {
			ids[k] = stream.readUnsignedByte();
			if (resource == 61) {
				stream.readUnsignedByte();
			}
		}
		return ids;
	}

	private static Formation[] loadTactics(int resource, int[] list, int extra) throws Exception {
		int[] ids = new int[list.length + extra];
		System.arraycopy(list, 0, ids, 0, list.length);
		Method load = MatchEngine.class.getDeclaredMethod("loadTactics", int.class, int[].class, int.class, int.class);
		load.setAccessible(true);
		load.invoke(null, resource, ids, list.length, extra);
		return resource == 58 ? MatchEngine.offensePlays : MatchEngine.defensePlays;
	}

	@Test
	public void playsAndRoutesOfEveryTeam() throws Exception {
		for (int team = 0; team < 32; team++) {
			int[] offense = playList(61, team);
			Formation[] plays = loadTactics(58, offense, 2);
			assertEquals(offense.length + 2, plays.length);
			int[] rows = new int[4];
			for (int k = 0; k < plays.length; k++) {
				Formation play = plays[k];
				assertNotNull(play);
				if (k < offense.length) {
					assertEquals(offense[k], play.id);
				}
				assertTrue(string(ResourceLoader.getText(play.textIndex)).length() > 0);
				for (int i = 0; i < 11; i++) {
					PlayerSpec spec = play.players[i];
					assertTrue(spec.symbolIndex >= 5);
					assertNotNull(MatchEngine.offenseRoutes[spec.symbolIndex]);
					assertTrue(spec.profileIndex >= 0 && spec.profileIndex < 48);
				}
				if (k < offense.length) {
					rows[play.typeFlags == 1 ? 0 : (play.typeFlags & 6) != 0 ? ((play.typeFlags & 4) != 0 ? 2 : 1) : 3]++;
				}
			}
			assertTrue(rows[0] > 0 && rows[1] > 0 && rows[2] > 0);
			assertEquals(6, rows[3]);
			assertEquals(1, plays[plays.length - 1].flags & 1);
			assertEquals(1, plays[plays.length - 2].flags & 1);
			for (int r = 0; r < 5; r++) {
				assertNotNull(MatchEngine.sharedRoutes[r]);
			}

			int[] defense = playList(60, team);
			plays = loadTactics(59, defense, 4);
			int[] groups = new int[4];
			for (int k = 0; k < plays.length; k++) {
				Formation play = plays[k];
				for (int i = 0; i < 11; i++) {
					assertNotNull(MatchEngine.defenseRoutes[play.players[i].symbolIndex]);
				}
				if (k < defense.length) {
					groups[play.category]++;
				} else {
					assertEquals(1, play.flags & 1);
				}
			}
			assertTrue(groups[0] > 0 && groups[1] > 0 && groups[2] > 0);
			assertEquals(6, groups[3]);
			assertEquals('O', plays[plays.length - 1].name.charAt(0));
		}
	}
}
