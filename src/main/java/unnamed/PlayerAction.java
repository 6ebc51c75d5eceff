package unnamed;

// A player's command for the current frame. MatchEngine.tickPlay resets it before the players tick, reads the
// engagements (state 5/6 with a partner) of the defending side into MatchEngine.partners, and MatchEngine sets
// 7 (given the ball, focusPlayer) and 2 (the play broke, setAllActions). pressing/slidingTackle come from the
// defensive formation (flags 0x400/0x800) and last the whole play.
final class PlayerAction {
	int state;
	int partner = -1;
	boolean pressing;
	boolean slidingTackle;

	final void reset() {
		state = 0;
		partner = -1;
	}

	final void set(int command, int other) {
		state = command;
		partner = other;
	}
}
