package unnamed;

// The two team kits of a match. The kit sprite (resource 98, the jersey of the team select screen)
// is loaded once at start-up; while a match loads, select(side) recolours a copy in the colour of
// the team on that side (0 user, 1 cpu) the same way the team select screen does.
final class Menu {
	static Sprite kitSprite;
	static Sprite[] kits = new Sprite[2];
	private static int[] kitTeams = new int[]{-1, -1};

	static final void init() {
		kitSprite = ResourceLoader.loadSprite(98);
	}

	private static int teamOf(int side) {
		return side == 0 ? GameState.userTeamId : GameState.cpuTeamId;
	}

	// Drops a kit built for a team that no longer plays on its side.
	static final void dropStaleKits() {
		for (int side = 0; side < 2; ++side) {
			if (kitTeams[side] != teamOf(side)) {
				kits[side] = null;
				kitTeams[side] = -1;
			}
		}
	}

	static final void buildKit(int side) {
		if (kits[side] == null) {
			kitTeams[side] = teamOf(side);
			kits[side] = GameStateManager.recolorSprite(kitSprite, SeasonSchedule.teamColors[kitTeams[side]], -1, false);
		}
	}

	static final void release() {
		for (int side = 0; side < 2; ++side) {
			kits[side] = null;
			kitTeams[side] = -1;
		}
	}
}
