/*
 * Plain mutable holder of three integer coordinates x, y and z.
 */
package unnamed;

final class Point {
	int x;
	int y;
	int z;
}
