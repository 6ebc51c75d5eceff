package unnamed;

// One roster entry (SeasonSchedule.rosters[side][slot]): eight 3-bit skills from resource 65, the name from
// resource 66. index is the entry's row in its source block (-1 = no player), group its position (0..19, an
// index into SeasonSchedule.positionNames). Skills C..J: C strength, D speed, E agility, F accuracy/tackling,
// G awareness/coverage, H power (kick leg), I hands/kick accuracy, J ball security/technique.
final class TeamEntry {
	int index = -1;
	int group;
	byte skillC;
	byte skillD;
	byte skillE;
	byte skillF;
	byte skillG;
	byte skillH;
	byte skillI;
	byte skillJ;
	char initial;
	Buffer name;
	Buffer label;
}
