package unnamed;

// Growable text buffer, one char per byte of the resource texts (like StringBuffer).
// '|' in a text forces a line break (Drawing.wrapText), '#' starts a placeholder (PlayScreen).
final class Buffer {
	private char[] chars;
	private int count;

	Buffer(int capacity) {
		chars = new char[capacity > 0 ? capacity : 16];
	}

	Buffer(String s) {
		this(s.length() + 16);
		append(s);
	}

	final int length() {
		return count;
	}

	// truncates, or extends with 0 chars
	final void setLength(int n) {
		ensure(n);
		for (int i = count; i < n; ++i) {
			chars[i] = 0;
		}

		count = n;
	}

	// 0 at or past the end
	final char charAt(int i) {
		return i < count ? chars[i] : 0;
	}

	// overwrites the char at pos
	final void setCharAt(int pos, char c) {
		ensure(pos + 1);
		chars[pos] = c;
		if (pos >= count) {
			count = pos + 1;
		}
	}

	final Buffer append(String s) {
		if (s != null) {
			int n = s.length();
			ensure(count + n);
			s.getChars(0, n, chars, count);
			count += n;
		}

		return this;
	}

	final Buffer append(int v) {
		return append(Integer.toString(v));
	}

	final Buffer append(char c) {
		ensure(count + 1);
		chars[count++] = c;
		return this;
	}

	final Buffer append(Buffer b) {
		ensure(count + b.count);
		System.arraycopy(b.chars, 0, chars, count, b.count);
		count += b.count;
		return this;
	}

	final Buffer copy() {
		return slice(0, count);
	}

	// chars [start, end) as a new buffer
	final Buffer slice(int start, int end) {
		Buffer b = new Buffer(end - start);
		System.arraycopy(chars, start, b.chars, 0, end - start);
		b.count = end - start;
		return b;
	}

	final Buffer text() {
		return this;
	}

	private void ensure(int n) {
		if (n > chars.length) {
			char[] grown = new char[Math.max(n, chars.length * 2)];
			System.arraycopy(chars, 0, grown, 0, count);
			chars = grown;
		}
	}
}
