package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// One league team: a record of resource 172 (see SeasonSchedule.loadMetaData). The names are taken from the
// string pool that follows the records; wins, losses and gamesPlayed are rebuilt from the season's game log.
final class Team {
	int teamId;
	int conference;
	int division;
	int offense;
	int defense;
	int tiebreak;
	int[] ratings = new int[4];
	int nameStart;
	int nameLength;
	int shortNameStart;
	int codeStart;
	int codeLength;
	Buffer name;
	Buffer shortName;
	int wins;
	int losses;
	int gamesPlayed;

	// record: u8 id, u8 conference, u8 division, u8 offense, u8 defense, u8 tiebreak, 4 x u8 ratings,
	// u16 nameStart, u16 shortNameStart, u8 nameLength, u16 codeStart, u8 codeLength
	Team(DataInputStream stream) throws IOException {
		teamId = stream.readUnsignedByte();
		conference = stream.readUnsignedByte();
		division = stream.readUnsignedByte();
		offense = stream.readUnsignedByte();
		defense = stream.readUnsignedByte();
		tiebreak = stream.readUnsignedByte();
		for (int i = 0; i < 4; ++i) {
			ratings[i] = stream.readUnsignedByte();
		}

		nameStart = stream.readUnsignedShort();
		shortNameStart = stream.readUnsignedShort();
		nameLength = stream.readUnsignedByte();
		codeStart = stream.readUnsignedShort();
		codeLength = stream.readUnsignedByte();
	}
}
