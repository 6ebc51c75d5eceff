package unnamed;

// Tables 32 and 33 and the 147 short tables of resource 171 (GameStateManager load step).
final class LookupData {
	static int[] indexTable;
	static int[] valueTable;
	static short[][] shortTables = new short[147][];
}
