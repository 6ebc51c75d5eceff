/*
 * Builds two bitmap fonts without launching the game, then drives GameCore's static text panel and
 * reads its private fields by reflection: lineStarts, wrappedLines, contentRect, listRect,
 * hasScrollbar, scrollRange and scrollPos. GameCore.textBuffer and the panel fields persist
 * between tests, so each test sets its own text and calls showPanel or showFontPanel before it
 * checks anything. Key presses are simulated by setting GameCore.prevPressed before scrollBy, and
 * it is set back to 0 afterwards. Drawing tests render onto a black off-screen image and look for
 * the fonts' white pixels, and the last tests cover Buffer and SoftKeys.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Text panels: a text panel driven through GameCore (word wrap, '|' line breaks, scrolling), drawn with the bitmap fonts
 * 51-54 on an off-screen Graphics2. The emulator is set up without starting the MIDlet, so no game loop runs beside
 * the test.
 */
public class TextPanelTest {
	/**
	 * Both fonts are white, so the pixels they draw can be picked out from the black background.
	 */
	private static Font small;
	private static Font large;

	@BeforeClass
	public static void start() throws Exception {
		Emu.init();
		byte[] sheet = ResourceLoader.load(53);
		small = new Font(54, 0xFFFFFF, sheet);
		large = new Font(52, 0xFFFFFF, ResourceLoader.load(51));
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
	}

	/**
	 * Reads a static field by name, so the target is null; getInt unboxes the value and needs the
	 * field to hold an int.
	 */
	private static Object get(String name) throws Exception {
		Field f = GameCore.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	private static int getInt(String name) throws Exception {
		return (Integer) get(name);
	}

	/**
	 * lines[0] holds the line count n, and line i runs from lines[i] to lines[i + 1] in
	 * textBuffer. Trailing bars and spaces are trimmed, so a line broken at '|' compares by its
	 * words alone.
	 */
	private static String line(short[] lines, int i) {
		StringBuilder s = new StringBuilder();
		for (int p = lines[i]; p < lines[i + 1]; p++) {
			s.append(GameCore.textBuffer.charAt(p));
		}
		return s.toString().replaceAll("[| ]+$", "");
	}

	private static void setText(String text) {
		GameCore.textBuffer.setLength(0);
		GameCore.textBuffer.append(text);
	}

	/**
	 * The black fill means any non-black pixel found later was drawn by the code under test.
	 */
	private static Graphics2 offscreen(Image image) {
		Graphics2 g = new Graphics2();
		g.attach(image.getGraphics());
		g.setColor(0);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		return g;
	}

	private static int[] pixels(Image image) {
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		// The scan length equals the width, so pixel (x, y) sits at index y * width + x, which is
		// how the panel test indexes the array.
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}

	@Test
	public void fontsHaveReadableSizes() {
		assertEquals(10, small.height());
		assertEquals(12, large.height());
		Buffer b = new Buffer("Play");
		assertTrue(small.textWidth(b) > 10 && small.textWidth(b) < large.textWidth(b));
		assertEquals(0, small.textWidth(new Buffer(4)));
	}

	@Test
	public void fontRecoloursItsOwnCopyOfTheSheet() {
		byte[] sheet = ResourceLoader.load(53);
		byte[] before = sheet.clone();
		// The sheet passed in is left unchanged, which shows the font recolours a copy. Every lit
		// pixel must be exactly 0xFF0000, with no blended shades.
		Font red = new Font(54, 0xFF0000, sheet);
		assertArrayEquals(before, sheet);

		Image image = Image.createImage(60, 20);
		offscreen(image);
		red.draw(new Buffer("HELLO"), 0, 5, 2, 2, 20);
		int lit = 0;
		for (int p : pixels(image)) {
			int rgb = p & 0xFFFFFF;
			if (rgb != 0) {
				assertEquals(0xFF0000, rgb);
				lit++;
			}
		}
		assertTrue("glyph pixels drawn: " + lit, lit > 20);
	}

	@Test
	public void wrapsWordsAndBreaksAtBars() throws Exception {
		// The bar after "theta" ends a line, and "||" yields an empty line, so the last four lines
		// end with "theta", then read "Second line", "", and "Fourth".
		setText("Alpha beta gamma delta epsilon zeta eta theta|Second line||Fourth");
		Rect r = new Rect();
		// The 100-pixel width forces wrapping, while the 150-pixel height is expected to fit every
		// line without a scrollbar.
		r.set(10, 10, 100, 150);
		GameCore.showPanel(small, r, 0);
		short[] lines = (short[]) get("lineStarts");
		int n = lines[0];
		assertEquals(n, getInt("wrappedLines"));
		assertTrue("wrapped into several lines: " + n, n >= 5);
		Rect content = (Rect) get("contentRect");
		for (int i = 1; i <= n; i++) {
			Buffer text = new Buffer(line(lines, i));
			assertTrue("line " + i + " fits", small.textWidth(text) <= content.width);
			assertFalse("line " + i + " starts with a space", line(lines, i).startsWith(" "));
		}
		assertEquals("Alpha", line(lines, 1).substring(0, 5));
		assertEquals("Fourth", line(lines, n));
		assertEquals("", line(lines, n - 1));
		assertEquals("Second line", line(lines, n - 2));
		assertTrue(line(lines, n - 3).endsWith("theta"));
		assertFalse((Boolean) get("hasScrollbar"));
	}

	@Test
	public void shrinksToTheTextAndCentres() throws Exception {
		setText("One|Two");
		Rect r = new Rect();
		r.set(0, 0, 176, 100);
		// With mode 3 and two lines of the 12-pixel font, content is 24 tall and the list 28. It
		// is centred at y = (100 - 28) / 2 = 36.
		GameCore.showPanel(large, r, 3);
		Rect list = (Rect) get("listRect");
		Rect content = (Rect) get("contentRect");
		assertEquals(2 * large.height(), content.height);
		assertEquals(content.height + 4, list.height);
		assertEquals((100 - list.height) / 2, list.y);
	}

	@Test
	public void longTextScrollsInSixteenthsOfALine() throws Exception {
		// The MIDlet is not started, so ResourceLoader is set up here. The bank can be released
		// right after showFontPanel because line() reads the copy of the text in textBuffer.
		ResourceLoader.init();
		ResourceLoader.loadBank(2);
		Rect r = new Rect();
		r.set(8, 20, 160, 120);
		GameCore.showFontPanel(339, small, r, 0);
		ResourceLoader.releaseBank(2);
		assertTrue(line((short[]) get("lineStarts"), 1).startsWith("HOW TO PLAY"));
		assertTrue((Boolean) get("hasScrollbar"));
		int range = getInt("scrollRange");
		assertTrue(range > 16);

		// prevPressed 2 scrolls down by 4 sixteenths, giving position 4. Two scrolls up go from 4
		// to 0 and then stay clamped at 0, and range scrolls down stop at range - 1.
		GameCore.prevPressed = 2; // DOWN
		assertTrue(GameCore.scrollBy(4));
		assertEquals(4, getInt("scrollPos"));
		GameCore.prevPressed = 1; // UP
		GameCore.scrollBy(4);
		GameCore.scrollBy(4);
		assertEquals(0, getInt("scrollPos"));
		GameCore.prevPressed = 2;
		for (int i = 0; i < range; i++) {
			GameCore.scrollBy(4);
		}
		assertEquals(range - 1, getInt("scrollPos"));
		GameCore.prevPressed = 16; // FIRE: not a scroll key
		assertFalse(GameCore.scrollBy(4));
		GameCore.prevPressed = 0;

		// Resetting the scroll zeroes the position and also drops the scrollbar.
		GameCore.resetScroll();
		assertEquals(0, getInt("scrollPos"));
		assertFalse((Boolean) get("hasScrollbar"));
	}

	@Test
	public void panelDrawsTextInsideItsRectAndScrolls() throws Exception {
		StringBuilder s = new StringBuilder();
		for (int i = 1; i <= 30; i++) {
			s.append("Line ").append(i).append('|');
		}
		setText(s.toString());
		Rect r = new Rect();
		r.set(20, 30, 120, 80);
		GameCore.showPanel(small, r, 0);

		Image image = Image.createImage(176, 205);
		Graphics2 g = offscreen(image);
		// Every white pixel must lie within the panel rect, which covers x 20 to 139 and y 30 to
		// 109.
		GameCore.drawPanel(g, 17, true);
		int[] first = pixels(image);
		int inside = 0;
		for (int y = 0; y < 205; y++) {
			for (int x = 0; x < 176; x++) {
				if ((first[y * 176 + x] & 0xFFFFFF) == 0xFFFFFF) {
					assertTrue("white pixel outside the panel at " + x + "," + y,
							x >= 20 && x < 140 && y >= 30 && y < 110);
					inside++;
				}
			}
		}
		assertTrue(inside > 50);

		GameCore.prevPressed = 2;
		// Four steps of 4 give 16, one line. The redraw must differ, which is compared by hashing
		// the pixel arrays.
		for (int i = 0; i < 4; i++) {
			GameCore.scrollBy(4); // one line (16 steps)
		}
		GameCore.prevPressed = 0;
		assertEquals(16, getInt("scrollPos"));
		g = offscreen(image);
		GameCore.drawPanel(g, 17, true);
		assertNotEquals(java.util.Arrays.hashCode(first), java.util.Arrays.hashCode(pixels(image)));
	}

	@Test
	public void bufferSemantics() {
		// The buffer starts with capacity 2 and grows: "ab", "12" and 'c' make 5 characters, and
		// null adds nothing. charAt past the content returns 0, and setLength(7) pads with zeros.
		// slice(1, 4) gives "b12", so appending it brings the length to 10.
		Buffer b = new Buffer(2);
		b.append("ab").append(12).append('c').append((String) null);
		assertEquals(5, b.length());
		assertEquals('1', b.charAt(2));
		assertEquals(0, b.charAt(5));
		b.setLength(7);
		b.setCharAt(6, 'Z');
		assertEquals(7, b.length());
		assertEquals('Z', b.charAt(6));
		assertEquals(0, b.charAt(5));
		Buffer s = b.slice(1, 4).copy();
		assertEquals(3, s.length());
		assertEquals('b', s.charAt(0));
		b.append(s);
		assertEquals(10, b.length());
		assertTrue(b.text() == b);
	}

	@Test
	public void softKeysClear() {
		// clearSoftKeys sets both codes to -1, and calling it again after release is expected to
		// complete while SoftKeys is inactive.
		SoftKeys.codes = new int[] { 15, 46 };
		GameCore.clearSoftKeys();
		assertArrayEquals(new int[] { -1, -1 }, SoftKeys.codes);
		SoftKeys.release();
		assertFalse(SoftKeys.isActive());
		GameCore.clearSoftKeys();
	}
}
