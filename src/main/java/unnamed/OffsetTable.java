package unnamed;

// Table 15 of resource 171 (signed bytes).
final class OffsetTable {
	static int[] values;
}
