package unnamed;

import javax.microedition.lcdui.Image;

// Bitmap font. glyphSheet: a paletted PNG (palette entry 0 transparent, the others the glyph colour at some alpha,
// shared by several Font objects); metrics resource: u8 line height, u8 first char, u8 glyph count, then per glyph
// s16 x, s16 y (cell in the sheet, line height tall), u8 width (advance). Chars without a glyph have width 0.
final class Font {
	private Sprite sheet;
	private int lineHeight;
	private short[] glyphX = new short[256];
	private short[] glyphY = new short[256];
	private byte[] glyphW = new byte[256];

	Font(int metricsId, int rgb, byte[] glyphSheet) {
		byte[] m = ResourceLoader.load(metricsId);
		lineHeight = m[0] & 255;
		int first = m[1] & 255;
		int n = m[2] & 255;

		for (int i = 0, p = 3; i < n; ++i, p += 5) {
			glyphX[first + i] = (short) ((m[p] & 255) << 8 | m[p + 1] & 255);
			glyphY[first + i] = (short) ((m[p + 2] & 255) << 8 | m[p + 3] & 255);
			glyphW[first + i] = m[p + 4];
		}

		// recolour our own copy of the sheet: every palette entry but 0 gets rgb
		byte[] png = new byte[glyphSheet.length];
		System.arraycopy(glyphSheet, 0, png, 0, png.length);
		for (int p = 8; p + 8 <= png.length;) {
			int len = ResourceLoader.readInt(png, p);
			if (png[p + 4] == 'P' && png[p + 5] == 'L' && png[p + 6] == 'T' && png[p + 7] == 'E') {
				for (int i = 3; i + 2 < len; i += 3) {
					png[p + 8 + i] = (byte) (rgb >> 16);
					png[p + 9 + i] = (byte) (rgb >> 8);
					png[p + 10 + i] = (byte) rgb;
				}

				int crc = ResourceLoader.crc32(png, p + 4, len + 4);
				png[p + 8 + len] = (byte) (crc >> 24);
				png[p + 9 + len] = (byte) (crc >> 16);
				png[p + 10 + len] = (byte) (crc >> 8);
				png[p + 11 + len] = (byte) crc;
				break;
			}

			p += len + 12;
		}

		sheet = new Sprite(Image.createImage(png, 0, png.length));
	}

	final int height() {
		return lineHeight;
	}

	final int charWidth(char c) {
		return c < 256 ? glyphW[c] & 255 : 0;
	}

	final int textWidth(Buffer b) {
		return width(b, 0, b.length());
	}

	// draws chars [start, start+len) of b on Graphics2.current; anchor: LEFT/HCENTER/RIGHT with TOP/BOTTOM
	final void draw(Buffer b, int start, int len, int x, int y, int anchor) {
		Graphics2 g = Graphics2.current;
		if ((anchor & 1) != 0) {
			x -= width(b, start, len) / 2;
		} else if ((anchor & 8) != 0) {
			x -= width(b, start, len);
		}

		if ((anchor & 32) != 0) {
			y -= lineHeight;
		}

		for (int i = start; i < start + len; ++i) {
			char c = b.charAt(i);
			int w = charWidth(c);
			if (w > 0) {
				g.drawRegion(sheet, glyphX[c], glyphY[c], w, lineHeight, 0, x, y, 20);
				x += w;
			}
		}
	}

	private int width(Buffer b, int start, int len) {
		int w = 0;
		for (int i = start; i < start + len; ++i) {
			w += charWidth(b.charAt(i));
		}

		return w;
	}
}
