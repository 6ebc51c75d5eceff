package unnamed;

// A play of resource 58 (offense) or 59 (defense), read by MatchEngine.loadTactics. id = the record index.
// typeFlags: 1 run, 2 short pass, 4 long pass, 8 field goal/PAT kick, 0x10 punt, 0x20/0x40 kick block, 0x80 trick
// play (defense: the kinds it stops). flags: 1 kick-off/return, 2 punt, 4 field goal. category: defense group 0..3,
// for offense the yards the play aims for. drawKind: 0 offense diagram, 1/2 defense diagram. textIndex: title text.
final class Formation {
	int id;
	Buffer name;
	PlayerSpec[] players = new PlayerSpec[11];
	int typeFlags;
	int flags;
	int category;
	int drawKind;
	int textIndex;

	// loadTactics passes its one name buffer and spec array for every play, so both are copied
	Formation(Buffer name, int drawKind, int flags, PlayerSpec[] specs, byte category, int typeFlags, int textOffset, int id) {
		this.name = name.copy();
		System.arraycopy(specs, 0, players, 0, 11);
		this.drawKind = drawKind;
		this.flags = flags;
		this.category = category;
		this.typeFlags = typeFlags;
		this.textIndex = 224 + textOffset;
		this.id = id;
	}
}
