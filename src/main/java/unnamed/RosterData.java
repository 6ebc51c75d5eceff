package unnamed;

// The league's roster table: three bytes per (team, slot) at team * 144 + slot * 3: [0] entry row in the source
// block, [1] source team (block) of resources 65/66, [2] the slot it came from. GameState.setTeams fills it (or
// loadRosterData from records 20/21); trades and depth-chart swaps move the triples.
final class RosterData {
	static byte[] entries;
	static boolean loaded;
}
