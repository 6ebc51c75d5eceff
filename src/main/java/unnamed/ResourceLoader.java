package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// The resource manager: resources by number (the files /r/<id> of the jar), the text table (text ids 0..341,
// a numbering of its own: /r/text and the text banks /r/text<k>), sprites, and the game's records (RMS).
final class ResourceLoader {
	static final int TEXT_COUNT = 342;
	// Scratch objects shared by the screens
	static final Buffer textBuffer = new Buffer(128);
	static final Buffer labelText = new Buffer(64);
	static final Buffer messageBuffer = new Buffer(64);
	static final Buffer stringPool = new Buffer(1024);
	static final Buffer formationName = new Buffer(32);
	static final Buffer spaceText = new Buffer(" ");
	static final String separator = " ";
	static final Rect bounds = new Rect();
	static final Rect panelClip = new Rect();
	static final Rect thumbRect = new Rect();
	// Records 16..21 are read and written through this buffer (20 + 21 hold 32 teams x 144 bytes)
	static final byte[] recordBuffer = new byte[4608];

	// Texts: the raw bytes of each loaded bank (0 = the main table), and per text id its bank, its byte range
	// and the Buffer made from it on first use.
	private static final byte[][] bankData = new byte[6][];
	private static final byte[] textBank = new byte[TEXT_COUNT];
	private static final int[] textStart = new int[TEXT_COUNT];
	private static final int[] textEnd = new int[TEXT_COUNT];
	private static final Buffer[] texts = new Buffer[TEXT_COUNT];
	private static int[] crcTable;

	private ResourceLoader() {
	}

	// Loads the main text table once.
	static final void init() {
		if (bankData[0] == null) {
			loadBank(0);
		}
	}

	private static byte[] read(String name) {
		InputStream in = ResourceLoader.class.getResourceAsStream("/r/" + name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		try {
			int n;
			while ((n = in.read(chunk, 0, chunk.length)) > 0) {
				out.write(chunk, 0, n);
			}

			in.close();
		} catch (IOException e) {
			throw new RuntimeException(name);
		}

		return out.toByteArray();
	}

	static final byte[] load(int id) {
		return read(String.valueOf(id));
	}

	// In memory, so callers may mark(), reset() (also after close()) and skip freely.
	static final DataInputStream openStream(int id) {
		return new DataInputStream(new ByteArrayInputStream(load(id)));
	}

	static final int streamLength(int id) {
		return load(id).length;
	}

	static final Product loadProduct(int id) {
		return new Product(load(id));
	}

	// ---- Sprites ----

	static final Sprite loadSprite(int id) {
		byte[] data = load(id);
		return new Sprite(Image.createImage(data, 0, data.length));
	}

	static final Sprite cropSprite(Sprite source, int x, int y, int width, int height) {
		return new Sprite(Image.createImage(source.image, x, y, width, height, 0));
	}

	// A mutable sprite to draw on.
	static final Sprite createSprite(int width, int height) {
		return new Sprite(Image.createImage(width, height));
	}

	// An immutable copy, so the source can be drawn on again.
	static final Sprite copySprite(Sprite source) {
		return new Sprite(Image.createImage(source.image));
	}

	static final Sprite createRgbSprite(int[] argb, int width, int height, int transform) {
		Image image = Image.createRGBImage(argb, width, height, true);
		if (transform != 0) {
			image = Image.createImage(image, 0, 0, width, height, transform);
		}

		return new Sprite(image);
	}

	// Copies the RGB triplets of palette resource id into dst at offset.
	static final void loadPalette(int id, byte[] dst, int offset) {
		byte[] data = load(id);
		System.arraycopy(data, 0, dst, offset, data.length);
	}

	// Loads the indexed PNG id with its PLTE chunk data replaced by palette[offset...].
	static final Sprite loadPalettedSprite(int id, byte[] palette, int offset) {
		byte[] data = load(id);
		int pos = 8;
		while (pos + 8 <= data.length) {
			int length = readInt(data, pos);
			if (data[pos + 4] == 'P' && data[pos + 5] == 'L' && data[pos + 6] == 'T' && data[pos + 7] == 'E') {
				System.arraycopy(palette, offset, data, pos + 8, length);
				int crc = crc32(data, pos + 4, length + 4);
				int end = pos + 8 + length;
				data[end] = (byte) (crc >> 24);
				data[end + 1] = (byte) (crc >> 16);
				data[end + 2] = (byte) (crc >> 8);
				data[end + 3] = (byte) crc;
				break;
			}

			pos += 12 + length;
		}

		return new Sprite(Image.createImage(data, 0, data.length));
	}

	static int readInt(byte[] data, int pos) {
		return (data[pos] & 0xFF) << 24 | (data[pos + 1] & 0xFF) << 16 | (data[pos + 2] & 0xFF) << 8 | data[pos + 3] & 0xFF;
	}

	static int crc32(byte[] data, int offset, int length) {
		if (crcTable == null) {
			crcTable = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					c = (c & 1) != 0 ? 0xEDB88320 ^ c >>> 1 : c >>> 1;
				}

				crcTable[n] = c;
			}
		}

		int c = -1;
		for (int i = offset; i < offset + length; i++) {
			c = crcTable[(c ^ data[i]) & 0xFF] ^ c >>> 8;
		}

		return ~c;
	}

	// ---- Texts ----

	// Text bank k is the file /r/text<k> (bank 0: /r/text), one text per line: line N holds text id N.
	// The main table defines every id; a bank defines the ids whose line in it is not empty.
	static final void loadBank(int bank) {
		byte[] data = bankData[bank] = read(bank == 0 ? "text" : "text" + bank);
		int start = 0;
		int id = 0;
		for (int i = 0; i <= data.length && id < TEXT_COUNT; i++) {
			if (i == data.length || data[i] == '\n') {
				if (bank == 0 || i > start) {
					textBank[id] = (byte) bank;
					textStart[id] = start;
					textEnd[id] = i;
					texts[id] = null;
				}

				start = i + 1;
				++id;
			}
		}
	}

	// Drops bank k and the texts taken from it; their ids read as empty until the bank is loaded again.
	static final void releaseBank(int bank) {
		bankData[bank] = null;
		for (int id = 0; id < TEXT_COUNT; id++) {
			if (textBank[id] == bank) {
				textBank[id] = 0;
				textStart[id] = 0;
				textEnd[id] = 0;
				texts[id] = null;
			}
		}
	}

	// Makes the Buffer of text id from its bank, so it stays usable after the bank is released.
	static final void prepareText(int id) {
		if (texts[id] == null) {
			byte[] data = bankData[textBank[id]];
			Buffer text = new Buffer(textEnd[id] - textStart[id]);
			for (int i = textStart[id]; i < textEnd[id]; i++) {
				text.append((char) (data[i] & 0xFF));
			}

			texts[id] = text;
		}
	}

	// The text of id; shared, callers do not change it.
	static final Buffer getText(int id) {
		prepareText(id);
		return texts[id];
	}

	// Replaces the contents of buffer with text id.
	static final void loadText(int id, Buffer buffer) {
		buffer.setLength(0);
		buffer.append(getText(id));
	}

	static final void appendText(int id, Buffer buffer) {
		buffer.append(getText(id));
	}

	// Replaces the contents of buffer with length bytes of the stream, one char per byte.
	static final void readBuffer(DataInputStream in, Buffer buffer, int length) throws IOException {
		buffer.setLength(0);
		for (int i = 0; i < length; i++) {
			buffer.append((char) in.readUnsignedByte());
		}
	}

	// ---- Records: one record store per id, holding one record ----

	private static String storeName(int id) {
		return "rec" + id;
	}

	static final boolean hasRecord(int id) {
		try {
			RecordStore store = RecordStore.openRecordStore(storeName(id), false);
			int count = store.getNumRecords();
			store.closeRecordStore();
			return count > 0;
		} catch (Exception e) {
			return false;
		}
	}

	// Copies the record into dst at offset; a missing record leaves dst as it is.
	static final void readRecord(int id, byte[] dst, int offset) {
		try {
			RecordStore store = RecordStore.openRecordStore(storeName(id), false);
			try {
				store.getRecord(1, dst, offset);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	static final void writeRecord(int id, byte[] src, int offset, int length) {
		try {
			RecordStore store = RecordStore.openRecordStore(storeName(id), true);
			try {
				if (store.getNumRecords() == 0) {
					store.addRecord(src, offset, length);
				} else {
					store.setRecord(1, src, offset, length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			System.err.println("Saving record " + id + " failed");
		}
	}

	// Deletes a record that could not be read back.
	static final void deleteRecord(int id) {
		try {
			RecordStore.deleteRecordStore(storeName(id));
		} catch (Exception e) {
		}
	}
}
