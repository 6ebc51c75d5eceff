package unnamed;

// Static drawing helpers. Text is drawn with the current font (Drawing.font, set by GameCore before the call)
// on the current target (Graphics2.current).
final class Drawing {
	static Font font;

	static final Graphics2 createRenderer() {
		return new Graphics2();
	}

	// Word-wraps text to maxWidth pixels; sep ('|') forces a break. lines[0] = line count,
	// lines[1..n] = start offset of each line, lines[n+1] = end of the last line.
	static final void wrapText(Buffer text, short[] lines, int maxWidth, short sep) {
		int len = text.length();
		int n = 0;
		int start = 0;

		while (start < len && n < lines.length - 2) {
			int w = 0;
			int i = start;
			int lastSpace = -1;

			while (i < len) {
				char c = text.charAt(i);
				if (c == sep) {
					break;
				}

				if (c == ' ') {
					lastSpace = i;
				}

				int cw = font.charWidth(c);
				if (w + cw > maxWidth && i > start) {
					if (lastSpace > start) {
						i = lastSpace;
					}
					break;
				}

				w += cw;
				++i;
			}

			lines[++n] = (short) start;
			if (i < len && (text.charAt(i) == sep || text.charAt(i) == ' ')) {
				++i;
			}

			start = i;
		}

		lines[0] = (short) n;
		lines[n + 1] = (short) start;
	}

	// draws count lines of a wrapTexted text, starting at table index firstIdx, one font height apart
	static final void drawLines(Buffer text, short[] lines, int firstIdx, int count, int x, int y, int anchor) {
		for (int k = 0; k < count; ++k) {
			int s = lines[firstIdx + k];
			int e = lines[firstIdx + k + 1];
			while (e > s && (text.charAt(e - 1) == '|' || text.charAt(e - 1) == ' ')) {
				--e;
			}

			font.draw(text, s, e - s, x, y + k * font.height(), anchor);
		}
	}

	static final void drawBuffer(Buffer b, int x, int y, int anchor) {
		font.draw(b, 0, b.length(), x, y, anchor);
	}
}
