package unnamed;

// A player's body: the stance/animation it shows (action codes: 16 idle, 17..22/128/129/146 pre-snap stances set by
// MatchEngine.lineUp, then 1 run, 2 block, 3 throw, 4 kick, 5 dive, 6 catch, 8 lying), the contest flags a
// catch is judged with (MatchEngine.catchOutcome: 0x10 trailing, 0x20 undercutting, 0x100 jumping,
// 0x200 diving), its committed block target and the walk-to order PlayScreen gives the ball carrier's team.
final class PlayerActor {
	int action;
	int frame;
	int flags;
	int hold;
	int target = -1;
	int goalX;
	int goalZ;
	int slot = -1;

	final void setAction(int code) {
		if (action != code) {
			action = code;
			frame = 0;
		}
	}

	final int blockTarget() {
		return target;
	}

	// free for a new order: not blocking, diving or lying
	final boolean isReady() {
		return target == -1 && action != 5 && action != 8;
	}

	final void moveTo(int x, int z, int order) {
		goalX = x;
		goalZ = z;
		slot = order;
	}
}
