// Build tool (not part of the MIDlet): writes every binary resource the game loads by number into
// src/main/resources/r/<id> (one file per resource id, no extension) (the text table
// src/main/resources/r/text is a hand-written source file, not generated).
// Run from the repo root:  java tools/MakeResources.java
// One section per kind of resource below: images, sounds, fonts, league and playbook data, Player's tables, products.
// Shared helpers (file writer, big-endian writer, PNG/WAV/MIDI writers) sit at the top.

import java.io.*;
import java.nio.file.*;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class MakeResources {

	static final String OUT = "src/main/resources/r/";

	public static void main(String[] args) throws Exception {
		Files.createDirectories(Paths.get(OUT));
		images();
		sounds();
		fonts();
		data();
		products();
	}

	// ===================================================================================================
	// Shared helpers
	// ===================================================================================================

	/** Writes resource file r/<id>. */
	static void write(int id, byte[] bytes) throws IOException {
		write(String.valueOf(id), bytes);
	}

	/** Writes resource file r/<name>. */
	static void write(String name, byte[] bytes) throws IOException {
		Files.write(Paths.get(OUT + name), bytes);
	}

	/** Big-endian byte writer (the game reads everything through DataInputStream). */
	static final class Bytes extends DataOutputStream {
		Bytes() {
			super(new ByteArrayOutputStream());
		}

		Bytes u8(int v) throws IOException {
			writeByte(v);
			return this;
		}

		Bytes s16(int v) throws IOException {
			writeShort(v);
			return this;
		}

		Bytes s32(int v) throws IOException {
			writeInt(v);
			return this;
		}

		Bytes raw(byte[] b) throws IOException {
			write(b, 0, b.length);
			return this;
		}

		/** Latin-1 characters, one byte each, no length prefix. */
		Bytes chars(String s) throws IOException {
			return raw(s.getBytes("ISO-8859-1"));
		}

		byte[] toArray() {
			return ((ByteArrayOutputStream) out).toByteArray();
		}
	}

	/**
	 * Indexed-colour PNG (bit depth 8). palette = 0xAARRGGBB entries (a tRNS chunk is written when any entry is not opaque),
	 * pixels = one palette index per pixel, row-major, w*h entries.
	 */
	static byte[] png(int w, int h, int[] palette, byte[] pixels) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0); // filter: none
			raw.write(pixels, y * w, w);
		}
		Bytes ihdr = new Bytes();
		ihdr.s32(w).s32(h).u8(8).u8(3).u8(0).u8(0).u8(0);
		Bytes plte = new Bytes();
		Bytes trns = new Bytes();
		boolean alpha = false;
		for (int c : palette) {
			plte.u8(c >> 16).u8(c >> 8).u8(c);
			trns.u8(c >>> 24);
			alpha |= (c >>> 24) != 0xFF;
		}
		Bytes png = new Bytes();
		png.raw(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(png, "IHDR", ihdr.toArray());
		chunk(png, "PLTE", plte.toArray());
		if (alpha)
			chunk(png, "tRNS", trns.toArray());
		chunk(png, "IDAT", deflate(raw.toByteArray()));
		chunk(png, "IEND", new byte[0]);
		return png.toArray();
	}

	/** A w x h PNG of one flat colour (0xRRGGBB, or 0xAARRGGBB with alpha < 0xFF for a see-through placeholder). */
	static byte[] flatPng(int w, int h, int argb) throws IOException {
		if ((argb >>> 24) == 0 && argb != 0)
			argb |= 0xFF000000;
		return png(w, h, new int[] { argb }, new byte[w * h]);
	}

	static void chunk(Bytes png, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes("ISO-8859-1");
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		png.s32(data.length).raw(t).raw(data).s32((int) crc.getValue());
	}

	static byte[] deflate(byte[] data) {
		Deflater d = new Deflater(9);
		d.setInput(data);
		d.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished())
			out.write(buf, 0, d.deflate(buf));
		d.end();
		return out.toByteArray();
	}

	// ===================================================================================================
	// images(): placeholder PNG images 18-167 (flat colour or paletted): team logos 18-49, menu, team select, play-call
	// and HUD pieces 79-158, the coin-toss strip 159, season messages 161-163, match loading pictures 164-166 and the
	// title picture 167; with them the palettes 107, 110 and 112 (RGB triplets) for the paletted images.
	// ===================================================================================================

	// Flat-colour placeholders, sized for what their callers crop and lay out (screen 176 x 205).
	static void images() throws IOException {
		// 18-49 team logos (GSM teamImageIds), one hue each
		for (int id = 18; id <= 49; id++)
			write(id, flatPng(28, 28, java.awt.Color.HSBtoRGB((id - 18) / 32f, 0.7f, 0.85f)));
		write(79, flatPng(176, 20, 0x1A2A5A)); // menu title bar (its height sets the menu layout)
		write(80, flatPng(176, 16, 0x1A2A5A)); // bottom bar, drawn bottom-centre
		write(81, flatPng(32, 10, 0xFFD200)); // arrows: regions (22,3,10,6) (12,0,10,6) (0,0,6,10) (6,0,6,10)
		write(82, flatPng(14, 7, 0xFFD200)); // arrows: (0,0,4,7) (3,0,4,7) (7,0,7,4) (7,3,7,4)
		write(83, flatPng(10, 10, 0xFFD200)); // menu cursor
		for (int id = 84; id <= 87; id++) // splash animation frames (drawn on white)
			write(id, flatPng(64, 48, 0x404040 + (id - 84) * 0x202020));
		write(88, flatPng(40, 20, 0x303030));
		write(89, flatPng(40, 20, 0x505050));
		write(90, flatPng(60, 10, 0x707070));
		write(91, flatPng(80, 10, 0x909090));
		// 92-97 team select: side panels, "vs" plate, name plate, rating row (bars at y+10 and y+19, 6 high), marker;
		// 4 rating rows = the height of the two jerseys beside them
		write(92, flatPng(8, 104, 0x2E3F73));
		write(93, flatPng(8, 104, 0x2E3F73));
		write(94, flatPng(60, 14, 0xC0C0C0));
		write(95, flatPng(176, 14, 0x2E3F73));
		write(96, flatPng(80, 26, 0x203060));
		write(97, flatPng(8, 8, 0xFFD200));
		// 98-100 jerseys: green is replaced by the team colour, red by the second colour (GSM.recolorSprite;
		// a level of 0xAA gives the colour unchanged)
		byte[] jersey = new byte[40 * 52];
		for (int y = 20; y < 26; y++)
			for (int x = 0; x < 40; x++)
				jersey[y * 40 + x] = 1;
		for (int id = 98; id <= 100; id++)
			write(id, png(40, 52, new int[] { 0xFF00AA00, 0xFFAA0000 }, jersey));
		for (int id = 101; id <= 106; id++) // overlayImages[0..5]
			write(id, flatPng(12, 12, 0xE0E0E0 - (id - 101) * 0x181818));
		// 107, 110, 112: palettes of 3 variants (RGB triplets) for the paletted PNGs 108 (16 colours),
		// 109/111 (4 colours) and 113/114/116 (5 colours); each variant gives colour 0 its own hue
		write(107, palettes(16, 0xE04040, 0x4060E0, 0xE0C040));
		write(110, palettes(4, 0xFFFF00, 0x00FFFF, 0xFF80FF));
		write(112, palettes(5, 0xFFFFFF, 0x40FF40, 0xFF8000));
		write(108, png(12, 12, grey(16), new byte[12 * 12]));
		write(109, png(16, 8, grey(4), new byte[16 * 8])); // CC focus frames 0-2
		write(111, png(12, 12, grey(4), new byte[12 * 12]));
		write(113, png(16, 8, grey(5), new byte[16 * 8])); // CC focus frames 3-5
		write(114, png(12, 12, grey(5), new byte[12 * 12]));
		write(116, png(12, 12, grey(5), new byte[12 * 12]));
		write(115, flatPng(12, 12, 0xA0A0A0));
		write(117, flatPng(12, 12, 0x808080));
		write(118, flatPng(30, 5, 0xF0F0F0)); // six 5x5 glyphs in a row
		write(119, flatPng(51, 16, 0xC08040)); // three 17x16 cells
		write(120, flatPng(8, 8, 0x808080)); // loaded, not drawn
		// 131-136 play-call menu: frame, arrows (0,0,6,11) (17,0,6,11) (6,0,11,6) (6,5,11,6), 4 corner pieces,
		// title icon, (unused), top bar
		write(131, flatPng(120, 80, 0x1A2A5A));
		write(132, flatPng(23, 11, 0xFFD200));
		write(133, flatPng(32, 8, 0x8090C0));
		write(134, flatPng(12, 12, 0xFFD200));
		write(135, flatPng(8, 8, 0x808080));
		write(136, flatPng(176, 16, 0x2E3F73));
		write(137, flatPng(16, 16, 0x40C0FF)); // swap icon
		write(138, flatPng(20, 12, 0xF0F0F0)); // popup
		for (int id = 139; id <= 153; id++) // HUD action icons, one size
			if (id != 142)
				write(id, flatPng(24, 24, 0x3060C0));
		write(154, flatPng(512, 64, 0x50FFFF00)); // 8 cursor frames of 64 x 64, see-through
		write(155, flatPng(16, 16, 0x23472B)); // menu background tile
		write(156, flatPng(16, 16, 0x1E3A5F)); // team select / play-call background tile
		write(157, flatPng(105, 63, 0xD0D0D0)); // 5 x 3 cells of 21 x 21
		write(158, flatPng(120, 8, 0xFFD200)); // loading bar
		write(159, flatPng(160, 40, 0xD4AF37)); // coin-toss strip, frames are x ranges of it (resource 160)
		write(161, flatPng(64, 48, 0xFFD200)); // season messages
		write(162, flatPng(64, 48, 0xC0C0C0));
		write(163, flatPng(64, 48, 0xCD7F32));
		for (int id = 164; id <= 166; id++) // match loading pictures
			write(id, flatPng(120, 100, 0x2E6B2E + (id - 164) * 0x101010));
		write(167, flatPng(176, 205, 0x1A2A5A)); // title picture, full screen
	}

	// n-colour palettes for 3 variants: colour 0 of variant k is rgb[k], the rest grey.
	static byte[] palettes(int n, int... rgb) throws IOException {
		Bytes out = new Bytes();
		for (int c : rgb)
			for (int i = 0; i < n; i++) {
				int v = i == 0 ? c : 0x808080;
				out.u8(v >> 16).u8(v >> 8).u8(v);
			}
		return out.toArray();
	}

	static int[] grey(int n) {
		int[] pal = new int[n];
		for (int i = 0; i < n; i++)
			pal[i] = 0xFF808080;
		return pal;
	}

	// ===================================================================================================
	// sounds(): placeholder sounds 67-78, silent WAV files.
	// ===================================================================================================

	// Sounds 67-78: silent WAV files (8 kHz, 8 bit, mono) that MMAPI plays.
	static void sounds() throws IOException {
		for (int id = 67; id <= 78; id++) {
			int samples = 1600;
			Bytes wav = new Bytes();
			wav.chars("RIFF");
			wav.writeInt(Integer.reverseBytes(36 + samples));
			wav.chars("WAVEfmt ");
			wav.writeInt(Integer.reverseBytes(16));
			wav.writeShort(Short.reverseBytes((short) 1)); // PCM
			wav.writeShort(Short.reverseBytes((short) 1)); // mono
			wav.writeInt(Integer.reverseBytes(8000));
			wav.writeInt(Integer.reverseBytes(8000));
			wav.writeShort(Short.reverseBytes((short) 1));
			wav.writeShort(Short.reverseBytes((short) 8));
			wav.chars("data");
			wav.writeInt(Integer.reverseBytes(samples));
			for (int i = 0; i < samples; i++)
				wav.u8(0x80);
			write(id, wav.toArray());
		}
	}

	// ===================================================================================================
	// fonts(): the bitmap fonts 51/52 (large) and 53/54 (small), each a PNG glyph sheet and a binary metrics table.
	// ===================================================================================================

	static void fonts() throws IOException {
		font(53, 54, "DejaVuSans.ttf", 8f, 8, 10); // small font: sheet 53, metrics 54
		font(51, 52, "DejaVuSans-Bold.ttf", 9f, 10, 12); // large font: sheet 51, metrics 52
	}

	/**
	 * Draws chars 32-255 of a DejaVu font (hinted, no anti-aliasing) into a glyph sheet: a paletted PNG, entry 0
	 * transparent, entry 1 white (unnamed.Font recolours every entry but 0). Metrics resource: u8 line height,
	 * u8 first char (32), u8 glyph count (224), then per glyph s16 x, s16 y (its cell in the sheet, line height tall),
	 * u8 advance width (0 = no glyph: the C1 controls 127-159). above = pixels from the cell top to the baseline.
	 */
	static void font(int sheetId, int metricsId, String file, float size, int above, int lineHeight) throws IOException {
		java.awt.Font f;
		try {
			f = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/" + file))
					.deriveFont(size);
		} catch (java.awt.FontFormatException e) {
			throw new IOException(e);
		}
		int sheetW = 128;
		int[] gx = new int[224], gy = new int[224], gw = new int[224];
		java.awt.image.BufferedImage scratch = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		java.awt.FontMetrics fm = scratch.createGraphics().getFontMetrics(f);
		int x = 0, y = 0;
		for (int i = 0; i < 224; i++) {
			int c = 32 + i;
			gw[i] = c >= 127 && c < 160 ? 0 : fm.charWidth(c);
			if (x + gw[i] > sheetW) {
				x = 0;
				y += lineHeight;
			}
			gx[i] = x;
			gy[i] = y;
			x += gw[i];
		}
		int sheetH = y + lineHeight;
		java.awt.image.BufferedImage im = new java.awt.image.BufferedImage(sheetW, sheetH, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = im.createGraphics();
		g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setFont(f);
		g.setColor(java.awt.Color.WHITE);
		for (int i = 0; i < 224; i++) {
			if (gw[i] > 0) {
				g.setClip(gx[i], gy[i], gw[i], lineHeight);
				g.drawString(String.valueOf((char) (32 + i)), gx[i], gy[i] + above);
			}
		}
		byte[] pixels = new byte[sheetW * sheetH];
		for (int py = 0; py < sheetH; py++)
			for (int px = 0; px < sheetW; px++)
				pixels[py * sheetW + px] = (byte) ((im.getRGB(px, py) >>> 24) >= 128 ? 1 : 0);
		write(sheetId, png(sheetW, sheetH, new int[] { 0x00000000, 0xFFFFFFFF }, pixels));
		Bytes m = new Bytes();
		m.u8(lineHeight).u8(32).u8(224);
		for (int i = 0; i < 224; i++)
			m.s16(gx[i]).s16(gy[i]).u8(gw[i]);
		write(metricsId, m.toArray());
	}

	// ===================================================================================================
	// data(): league, roster and playbook data as big-endian binary tables: level tables 171, teams 172, schedule 173,
	// rosters 65 and 66, plays 58 and 59, routes 56 and 57, team play lists 60 and 61, play calling 62-64, coin toss 160.
	// ===================================================================================================

	static void data() throws IOException {
		levelTables();
		teams();
		schedule();
		rosters();
		plays();
		playCalling();
		coinToss();
	}

	// ---- 171: level tables (GameStateManager load step), then Player's tables (playerTables), the short tables and
	// the arrow heads of the play diagrams ----

	// screen directions 0..7 (0 = up, clockwise), as GameStateManager.direction returns them with table 1
	static final int[] DIR_X = { 0, 1, 1, 1, 0, -1, -1, -1 };
	static final int[] DIR_Y = { -1, -1, 0, 1, 1, 1, 0, -1 };
	static final int[] DIRECTION_CODES = { 2, 1, 0, 2, 3, 4, 6, 5, 4, 6, 7, 0 };

	// GameStateManager.direction with table 1
	static int direction(int dx, int dy) {
		int ax = Math.abs(dx), ay = Math.abs(dy);
		int quadrant = dy > 0 ? 1 : 0;
		if (dx < 0)
			quadrant = 3 - quadrant;
		int sector = ax > ay << 1 ? 0 : ax > ay / 2 ? 1 : 2;
		return DIRECTION_CODES[quadrant * 3 + sector];
	}

	static void levelTables() throws IOException {
		Bytes out = new Bytes();
		// 0: square roots, t[i] = round(16 * sqrt(i)) (GameStateManager.sqrt)
		out.s16(256);
		for (int i = 0; i < 256; i++)
			out.u8((int) Math.round(16 * Math.sqrt(i)));
		// 1: direction codes by quadrant * 3 + sector (GameStateManager.direction)
		out.s16(12);
		for (int code : DIRECTION_CODES)
			out.u8(code);
		// 2..15: MatchEngine.table0..11 (9 is skipped), OffsetTable.values: nothing reads them, so they stay empty
		for (int t = 2; t <= 15; t++)
			out.s16(0);
		// 16: ActionMenu.arrowOffsets, (dx, dy) of the arrow panels above, below, left and right of the 120x80 play card
		int[] arrowOffsets = { 54, -8, 54, 81, -7, 34, 121, 34 };
		out.s16(arrowOffsets.length);
		for (int v : arrowOffsets)
			out.u8(v);
		// 17, 18: GameStateManager.table17/18, no reader
		out.s16(0);
		out.s16(0);
		// 19..31: the on-field player's tables
		playerTables(out);
		// 32, 33: LookupData.indexTable/valueTable, no reader
		out.s16(0);
		out.s16(0);
		// the 147 short tables of LookupData, no reader
		for (int t = 0; t < 147; t++)
			out.s16(0);
		// ActionMenu.shapeOffsets: per direction 0..7 the two barbs (dx1, dy1, dx2, dy2) of an arrow head at the pen
		for (int d = 0; d < 8; d++) {
			int bx = -DIR_X[d], by = -DIR_Y[d];
			int scale = (d & 1) == 0 ? 4 : 3;
			out.s16(4);
			out.u8((bx - by) * scale / 2).u8((bx + by) * scale / 2).u8((bx + by) * scale / 2).u8((by - bx) * scale / 2);
		}
		write(171, out.toArray());
	}

	// ---- 172: teams. 2 conferences x 4 divisions x 4 teams; team i: conference i / 16, division (i / 4) % 4 ----

	static final String[] CITIES = { "Ashford", "Bramble Bay", "Cobalt City", "Dunmere", "Eastport", "Fairhaven", "Glenmoor",
			"Harrowgate", "Ironvale", "Juniper Falls", "Kingsreach", "Lakemont", "Marlow Point", "Northwick", "Oakhurst",
			"Pinecrest", "Queensport", "Redcliff", "Stonebridge", "Thornbury", "Umberton", "Valewood", "Westmarch", "Yarrow",
			"Zephyr Hills", "Amber Coast", "Blackwater", "Copperton", "Driftwood", "Emberly", "Frostfield", "Goldmouth" };
	static final String[] NICKNAMES = { "Otters", "Herons", "Comets", "Foxes", "Anvils", "Lanterns", "Gales", "Ironclads",
			"Gulls", "Moose", "Stags", "Wasps", "Voyagers", "Sentinels", "Harriers", "Pikes", "Boars", "Oxen", "Ospreys",
			"Kestrels", "Thunderbolts", "Miners", "Lumberjacks", "Drovers", "Barracudas", "Owls", "Typhoons", "Anchors",
			"Quarrymen", "Smiths", "Beacons", "Glaciers" };
	static final String[] CODES = { "ASH", "BRB", "COB", "DUN", "EAS", "FAI", "GLE", "HAR", "IRO", "JUN", "KIN", "LAK",
			"MAR", "NOR", "OAK", "PIN", "QUE", "RED", "STO", "THO", "UMB", "VAL", "WES", "YAR", "ZEP", "AMB", "BLA", "COP",
			"DRI", "EMB", "FRO", "GOL" };
	// simulation strength (SeasonSchedule.playGame: score = (own offense - their defense + 0..49) / 3)
	static int[] teamOffense = new int[32];
	static int[] teamDefense = new int[32];
	// playbook style: 0 run first, 1 balanced, 2 pass first
	static int[] teamStyle = new int[32];
	static byte[][] rosterSkills = new byte[32][48 * 8];

	static void teams() throws IOException {
		java.util.Random random = new java.util.Random(1176);
		for (int t = 0; t < 32; t++) {
			teamOffense[t] = 56 + random.nextInt(33);
			teamDefense[t] = 56 + random.nextInt(33);
			teamStyle[t] = random.nextInt(3);
		}
		makeRosters();
		// tiebreak = pre-season rank by strength, 0 = strongest
		int[] tiebreak = new int[32];
		for (int t = 0; t < 32; t++)
			for (int u = 0; u < 32; u++)
				if (teamOffense[u] + teamDefense[u] > teamOffense[t] + teamDefense[t]
						|| teamOffense[u] + teamDefense[u] == teamOffense[t] + teamDefense[t] && u < t)
					tiebreak[t]++;
		Bytes pool = new Bytes();
		Bytes records = new Bytes();
		for (int t = 0; t < 32; t++) {
			int nameStart = pool.size();
			pool.chars(CODES[t]);
			String shortName = CITIES[t] + " " + NICKNAMES[t];
			int shortNameStart = pool.size();
			pool.chars(shortName);
			String code = CODES[t].toLowerCase();
			int codeStart = pool.size();
			pool.chars(code);
			// ratings (texts 4..7): offense, defense, kicking (PK and PT: power and accuracy), overall; 0..7
			int offense = Math.min(7, (teamOffense[t] - 52) / 5);
			int defense = Math.min(7, (teamDefense[t] - 52) / 5);
			byte[] s = rosterSkills[t];
			int kicking = Math.min(7, (s[44 * 8 + 5] + s[44 * 8 + 6] + s[45 * 8 + 5] + s[45 * 8 + 6] + 2) / 4);
			int overall = (2 * offense + 2 * defense + kicking + 2) / 5;
			records.u8(t).u8(t / 16).u8(t / 4 % 4).u8(teamOffense[t]).u8(teamDefense[t]).u8(tiebreak[t]);
			records.u8(offense).u8(defense).u8(kicking).u8(overall);
			records.s16(nameStart).s16(shortNameStart).u8(shortName.length()).s16(codeStart).u8(code.length());
		}
		Bytes out = new Bytes();
		out.s16(1).s16(32).s16(pool.size()).raw(records.toArray()).raw(pool.toArray());
		write(172, out.toArray());
	}

	// ---- 173: schedule, 17 weeks of 16 entries (team A, team B); (-1, -1) = no game. Each team plays 16 games with one
	// bye week: its 3 division rivals twice, one division of its conference and one of the other conference once each,
	// and the teams of the same place in the two remaining divisions of its conference. Team A is the home team. ----

	static void schedule() throws IOException {
		int[][] meet = new int[32][32];
		for (int t = 0; t < 32; t++) {
			int conf = t / 16, div = t / 4 % 4, place = t % 4;
			for (int u = 0; u < 32; u++) {
				int uconf = u / 16, udiv = u / 4 % 4, uplace = u % 4;
				if (u == t)
					continue;
				if (uconf == conf && udiv == div)
					meet[t][u] = 2;
				else if (uconf == conf && udiv == (div ^ 1))
					meet[t][u] = 1;
				else if (uconf != conf && udiv == div)
					meet[t][u] = 1;
				else if (uconf == conf && uplace == place)
					meet[t][u] = 1;
			}
		}
		// the games, home team first: a rival pair meets once at each home; single games are then turned round until
		// the home games are as near 8 a team as they get
		java.util.ArrayList<int[]> games = new java.util.ArrayList<>();
		int[] home = new int[32];
		for (int t = 0; t < 32; t++)
			for (int u = t + 1; u < 32; u++) {
				if (meet[t][u] == 2) {
					games.add(new int[] { t, u });
					games.add(new int[] { u, t });
				} else if (meet[t][u] == 1)
					games.add(new int[] { t, u });
			}
		// balance home games: turn a single game round while its home team has 2 or more home games more than its guest
		for (int t = 0; t < 32; t++)
			home[t] = 0;
		for (int[] g : games)
			home[g[0]]++;
		for (boolean changed = true; changed;) {
			changed = false;
			for (int[] g : games)
				if (meet[g[0]][g[1]] == 1 && home[g[0]] > home[g[1]] + 1) {
					home[g[0]]--;
					home[g[1]]++;
					int swap = g[0];
					g[0] = g[1];
					g[1] = swap;
					changed = true;
				}
		}
		// weeks: 17 colours, no team twice in a week, a rival pair's two games at least 4 weeks apart
		int[] week = colourWeeks(games, new java.util.Random(173));
		Bytes out = new Bytes();
		out.s16(17).s16(17 * 16).s16(16);
		for (int w = 0; w < 17; w++) {
			int n = 0;
			for (int g = 0; g < games.size(); g++)
				if (week[g] == w) {
					out.u8(games.get(g)[0]).u8(games.get(g)[1]);
					n++;
				}
			if (n > 16)
				throw new IllegalStateException("week " + w);
			for (; n < 16; n++)
				out.u8(-1).u8(-1);
		}
		write(173, out.toArray());
	}

	// min-conflicts search: start from random weeks, move a game in conflict to its least conflicting week
	static int[] colourWeeks(java.util.List<int[]> games, java.util.Random random) {
		int n = games.size();
		int[] week = new int[n];
		int[][] count = new int[32][17];
		int[] rematch = new int[n];
		for (int g = 0; g < n; g++) {
			rematch[g] = -1;
			for (int h = 0; h < n; h++)
				if (games.get(h)[0] == games.get(g)[1] && games.get(h)[1] == games.get(g)[0])
					rematch[g] = h;
			week[g] = random.nextInt(17);
			count[games.get(g)[0]][week[g]]++;
			count[games.get(g)[1]][week[g]]++;
		}
		for (int step = 0; step < 1000000; step++) {
			java.util.ArrayList<Integer> bad = new java.util.ArrayList<>();
			for (int g = 0; g < n; g++)
				if (cost(games, week, count, rematch, g, week[g]) > 0)
					bad.add(g);
			if (bad.isEmpty())
				return week;
			int g = bad.get(random.nextInt(bad.size()));
			int a = games.get(g)[0], b = games.get(g)[1];
			count[a][week[g]]--;
			count[b][week[g]]--;
			int best = week[g], bestCost = Integer.MAX_VALUE;
			for (int w = 0; w < 17; w++) {
				int c = cost(games, week, count, rematch, g, w) * 16 + random.nextInt(16);
				if (w != week[g] && c < bestCost) {
					best = w;
					bestCost = c;
				}
			}
			if (random.nextInt(20) == 0)
				best = random.nextInt(17);
			week[g] = best;
			count[a][best]++;
			count[b][best]++;
		}
		throw new IllegalStateException("schedule");
	}

	// clashes of game g in week w (its own count excluded when it sits in w)
	static int cost(java.util.List<int[]> games, int[] week, int[][] count, int[] rematch, int g, int w) {
		int own = week[g] == w ? 1 : 0;
		int c = count[games.get(g)[0]][w] - own + count[games.get(g)[1]][w] - own;
		if (rematch[g] != -1 && Math.abs(week[rematch[g]] - w) < 4)
			c++;
		return c;
	}

	// ---- 65, 66: rosters. Block b = team b, 48 entries in slot order (SeasonSchedule slotGroup) ----

	// slot -> position group (SeasonSchedule.slotGroup)
	static final int[] SLOT_GROUP = { 0, 0, 0, 1, 1, 1, 2, 2, 3, 3, 3, 3, 3, 4, 4, 5, 5, 6, 6, 6, 7, 7, 7, 8, 8, 8, 9, 9, 9, 9,
			10, 10, 11, 11, 12, 12, 13, 13, 13, 13, 14, 14, 15, 15, 16, 17, 18, 19 };
	// skills C..J per position group: C strength, D speed, E agility, F accuracy / tackling, G awareness / coverage,
	// H power (kick leg), I hands / kick accuracy, J ball security / technique
	static final int[][] GROUP_SKILLS = { { 3, 3, 3, 6, 6, 4, 4, 4 }, // QB
			{ 4, 6, 6, 2, 3, 3, 4, 5 }, // HB
			{ 6, 4, 3, 2, 3, 3, 4, 5 }, // FB
			{ 3, 6, 6, 2, 3, 4, 6, 4 }, // WR
			{ 5, 4, 4, 2, 3, 4, 5, 4 }, // TE
			{ 6, 2, 4, 2, 4, 3, 2, 5 }, // CE
			{ 6, 2, 4, 2, 3, 3, 2, 5 }, // OG
			{ 6, 2, 4, 2, 3, 3, 2, 5 }, // OT
			{ 6, 3, 4, 5, 3, 3, 3, 4 }, // DT
			{ 5, 4, 5, 5, 3, 3, 3, 4 }, // DE
			{ 5, 4, 4, 5, 5, 4, 3, 3 }, // MLB
			{ 5, 5, 4, 5, 4, 4, 3, 3 }, // SB
			{ 4, 5, 5, 4, 5, 4, 3, 3 }, // WB
			{ 3, 6, 5, 4, 5, 5, 4, 3 }, // CB
			{ 4, 5, 5, 5, 5, 5, 4, 3 }, // SS
			{ 3, 5, 5, 4, 6, 5, 4, 3 }, // FS
			{ 2, 2, 2, 2, 3, 5, 5, 5 }, // PK
			{ 2, 2, 2, 2, 3, 5, 5, 5 }, // PT
			{ 3, 6, 6, 2, 3, 4, 5, 5 }, // PR
			{ 3, 6, 6, 2, 3, 4, 5, 5 } }; // KR
	static final String[] NAME_HEADS = { "Bran", "Cal", "Dor", "Fen", "Gar", "Hal", "Ket", "Lor", "Mor", "Nel", "Or", "Pem",
			"Quin", "Ros", "Sel", "Tam", "Ul", "Var", "Wes", "Yor", "Zan", "Ash", "Brom", "Cor", "Dal", "Ev", "Fal", "Grim",
			"Hob", "Ing", "Jor", "Kel", "Lam", "Mar", "Nor", "Pel", "Rad", "Sten", "Tor", "Wyn" };
	static final String[] NAME_TAILS = { "ford", "wick", "ton", "ley", "son", "mere", "dale", "by", "ham", "well", "stead",
			"more", "field", "ridge", "holt", "lock", "worth", "gate", "win", "croft", "man", "en", "ick", "ard", "ow" };
	static final String INITIALS = "ABCDEFGHJKLMNPRSTW";
	static String[][] rosterNames = new String[32][48];
	static char[][] rosterInitials = new char[32][48];

	static void makeRosters() {
		java.util.Random random = new java.util.Random(6566);
		for (int t = 0; t < 32; t++) {
			java.util.HashSet<String> used = new java.util.HashSet<>();
			for (int slot = 0; slot < 48; slot++) {
				int group = SLOT_GROUP[slot];
				// starters are the first slots of a group, the last one is the reserve
				boolean first = slot == 0 || SLOT_GROUP[slot - 1] != group;
				boolean last = slot == 47 || SLOT_GROUP[slot + 1] != group;
				int strength = group <= 7 ? teamOffense[t] : group <= 15 ? teamDefense[t] : (teamOffense[t] + teamDefense[t]) / 2;
				int adjust = (strength - 72) / 9 + (first ? 1 : 0) - (last && !first ? 1 : 0);
				for (int k = 0; k < 8; k++) {
					int v = GROUP_SKILLS[group][k] + adjust + random.nextInt(3) - 1;
					rosterSkills[t][slot * 8 + k] = (byte) Math.max(0, Math.min(7, v));
				}
				String name;
				do {
					name = NAME_HEADS[random.nextInt(NAME_HEADS.length)] + NAME_TAILS[random.nextInt(NAME_TAILS.length)];
				} while (!used.add(name));
				rosterNames[t][slot] = name;
				rosterInitials[t][slot] = INITIALS.charAt(random.nextInt(INITIALS.length()));
			}
		}
	}

	static void rosters() throws IOException {
		// 65: per entry the eight 3-bit skills C..J packed into 3 bytes, C in the top bits (SeasonSchedule.parseRosterEntry)
		Bytes skills = new Bytes();
		for (int t = 0; t < 32; t++)
			for (int slot = 0; slot < 48; slot++) {
				int packed = 0;
				for (int k = 0; k < 8; k++)
					packed = packed << 3 | rosterSkills[t][slot * 8 + k];
				skills.u8(packed >> 16).u8(packed >> 8).u8(packed);
			}
		write(65, skills.toArray());
		// 66: u16 offset of each block from the resource start, then per entry s8 initial, s8 length, the name
		Bytes names = new Bytes();
		int offset = 2 * 32;
		byte[][] blocks = new byte[32][];
		for (int t = 0; t < 32; t++) {
			Bytes block = new Bytes();
			for (int slot = 0; slot < 48; slot++)
				block.u8(rosterInitials[t][slot]).u8(rosterNames[t][slot].length()).chars(rosterNames[t][slot]);
			blocks[t] = block.toArray();
			names.s16(offset);
			offset += blocks[t].length;
		}
		for (int t = 0; t < 32; t++)
			names.raw(blocks[t]);
		write(66, names.toArray());
	}

	// ---- 56..61: plays, routes and the teams' play lists ----

	// A play of 58/59 (MatchEngine.loadTactics): players = {x, z, roster slot, flags, route id}
	static final class PlayRec {
		String name;
		String title;
		int typeFlags;
		int flags;
		int category;
		int drawKind;
		int titleIndex;
		java.util.ArrayList<int[]> players = new java.util.ArrayList<>();
	}

	static java.util.ArrayList<int[]> offenseRoutes = new java.util.ArrayList<>();
	static java.util.ArrayList<int[]> defenseRoutes = new java.util.ArrayList<>();
	static java.util.ArrayList<PlayRec> offensePlays = new java.util.ArrayList<>();
	static java.util.ArrayList<PlayRec> defensePlays = new java.util.ArrayList<>();
	static PlayRec current;
	static boolean defenseSide;

	// line colours of the diagrams (ActionMenu.setColor codes): grey blocks, yellow runs, receivers by button
	static final int GREY = 251, YELLOW = 252, ORANGE = 255, GREEN = 253, BLUE = 254, OLIVE = 249, DARK_GREEN = 250;
	static final int[] BUTTON_COLOURS = { GREEN, ORANGE, BLUE, OLIVE };
	// offense player flags
	static final int SNAP = 0x80, RUNNER = 0x2000, KICKER = 1;
	static final int[] MARK = { 8, 0x10, 0x20, 0x40 };
	static final int[] BUTTON = { 0x8000, 0x10000, 0x20000, 0x40000 };
	static final int PRESS = 0x400, DIVE = 0x800;

	static void play(String name, String title, int typeFlags, int flags, int category) {
		current = new PlayRec();
		current.name = name;
		current.title = title;
		current.typeFlags = typeFlags;
		current.flags = flags;
		current.category = category;
		current.drawKind = defenseSide ? 1 : 0;
		(defenseSide ? defensePlays : offensePlays).add(current);
	}

	static void p(int x, int z, int slot, int flags, int[] route) {
		java.util.ArrayList<int[]> routes = defenseSide ? defenseRoutes : offenseRoutes;
		int id = -1;
		for (int r = 5; r < routes.size(); r++)
			if (java.util.Arrays.equals(routes.get(r), route))
				id = r;
		if (id == -1) {
			id = routes.size();
			routes.add(route);
		}
		current.players.add(new int[] { x, z, slot, flags, id });
	}

	static int[] ops(int... v) {
		return v;
	}

	// 4101 kind, colour, way points (dz, dx pairs), arrow head along the last leg, end code
	static int[] route(int kind, int colour, int end, int... legs) {
		int n = legs.length / 2;
		int[] r = new int[4 + 3 * n + (kind == 3 ? 0 : 2) + 1];
		int i = 0;
		r[i++] = 4101;
		r[i++] = kind;
		r[i++] = 4141;
		r[i++] = colour;
		for (int k = 0; k < n; k++) {
			r[i++] = 4097;
			r[i++] = legs[2 * k];
			r[i++] = legs[2 * k + 1];
		}
		if (kind != 3) {
			r[i++] = 4117;
			r[i++] = direction(legs[legs.length - 1], -legs[legs.length - 2]);
		}
		r[i] = end;
		return r;
	}

	static int[] block(int dz, int dx, int end) {
		return route(3, GREY, end, dz, dx);
	}

	static int[] passBlock() {
		return block(-2, 0, 4104);
	}

	static int[] drive() {
		return block(3, 0, 4109);
	}

	static int[] pass(int button, int... legs) {
		return route(5, BUTTON_COLOURS[button], 4100, legs);
	}

	static int[] run(int... legs) {
		return route(8, YELLOW, 4118, legs);
	}

	static int[] qbDrop(int steps) {
		return new int[] { 4101, 5, 4141, GREY, 4097, -steps, 0, 4100 };
	}

	static int[] handOff(int dx) {
		return new int[] { 4101, 5, 4141, GREY, 4097, -2, dx, 4111 };
	}

	static int[] hold() {
		return new int[] { 4100 };
	}

	// defense: relative way point, zones, spots; a rusher's line ends in an arrow head
	static int[] rush(int dz, int dx) {
		return new int[] { 4141, ORANGE, 4110, dz, dx, 4117, direction(dx, -dz), 4118 };
	}

	static int[] zone(int dz, int dx) {
		return new int[] { 4141, GREY, 4114, dz, dx, 4100 };
	}

	static int[] deep(int dz, int dx) {
		return new int[] { 4141, GREY, 4115, dz, dx, 4100 };
	}

	static int[] spot(int dz, int dx) {
		return new int[] { 4141, DARK_GREEN, 4116, dz, dx, 4100 };
	}

	static int[] man() {
		return new int[] { 4141, DARK_GREEN, 4100 };
	}

	static int[] retreat(int dz, int dx) {
		return new int[] { 4141, GREY, 4110, dz, dx, 4100 };
	}

	// the five offensive linemen: LT, LG, C, RG, RT
	static void line(int[] lt, int[] lg, int[] c, int[] rg, int[] rt) {
		p(-10, 1, 20, 0, lt);
		p(-5, 1, 17, 0, lg);
		p(0, 1, 15, 0, c);
		p(5, 1, 18, 0, rg);
		p(10, 1, 21, 0, rt);
	}

	static void line(int[] all) {
		line(all, all, all, all, all);
	}

	static void offense() {
		defenseSide = false;
		// routes 0..4: MatchEngine.sharedRoutes
		offenseRoutes.add(hold());
		offenseRoutes.add(passBlock());
		offenseRoutes.add(drive());
		offenseRoutes.add(route(5, ORANGE, 4100, 45, 0));
		offenseRoutes.add(run(30, 0));

		// ---- runs (typeFlags 1, category = yards aimed for) ----
		play("HB DIVE", "HB Dive", 1, 0, 3);
		p(0, 3, 0, SNAP, handOff(2));
		p(0, 21, 3, RUNNER, run(21, 2, 9, 0));
		p(0, 12, 6, 0, block(12, 2, 4109));
		p(-55, 1, 8, MARK[0], block(6, 0, 4109));
		p(50, 3, 9, MARK[1], block(6, 0, 4109));
		p(15, 1, 13, MARK[2], drive());
		line(drive());

		play("HB OFF TACKLE", "Off Tackle", 1, 0, 4);
		p(0, 3, 0, SNAP, handOff(4));
		p(0, 21, 3, RUNNER, run(21, 12, 9, 3));
		p(0, 12, 6, 0, block(11, 11, 4109));
		p(-55, 1, 8, MARK[0], block(6, 0, 4109));
		p(50, 3, 9, MARK[1], block(6, 0, 4109));
		p(15, 1, 13, MARK[2], block(3, 3, 4105));
		line(drive(), drive(), drive(), drive(), block(3, -3, 4103));

		play("HB SWEEP", "Sweep Right", 1, 0, 6);
		p(0, 3, 0, SNAP, handOff(6));
		p(0, 21, 3, RUNNER, run(6, 24, 15, 6, 12, 0));
		p(0, 12, 6, 0, block(9, 24, 4109));
		p(-55, 1, 8, MARK[0], block(9, 0, 4109));
		p(50, 3, 9, MARK[1], block(6, -3, 4103));
		p(15, 1, 13, MARK[2], block(3, 3, 4105));
		line(block(3, 3, 4105));

		play("TOSS LEFT", "Toss Left", 1, 0, 5);
		p(0, 3, 0, SNAP, handOff(-6));
		p(0, 21, 3, RUNNER, run(6, -24, 15, -6, 12, 0));
		p(0, 12, 6, 0, block(9, -24, 4109));
		p(-55, 1, 8, MARK[0], block(6, 3, 4105));
		p(50, 3, 9, MARK[1], block(9, 0, 4109));
		p(15, 1, 13, MARK[2], block(3, -3, 4103));
		line(block(3, -3, 4103));

		play("COUNTER", "Counter", 1, 0, 5);
		p(0, 3, 0, SNAP, handOff(3));
		p(0, 18, 3, RUNNER, run(0, -6, 18, 12, 9, 3));
		p(-55, 1, 8, MARK[0], block(6, 0, 4109));
		p(55, 1, 9, MARK[1], block(6, 0, 4109));
		p(35, 3, 10, MARK[2], block(6, -3, 4103));
		p(15, 1, 13, MARK[3], block(3, -3, 4103));
		line(drive(), block(2, 15, 4105), drive(), drive(), drive());

		play("DRAW", "HB Draw", 1, 0, 4);
		p(0, 15, 0, SNAP, handOff(3));
		p(6, 15, 3, RUNNER, run(0, -4, 18, -2, 9, 0));
		p(-55, 1, 8, MARK[0], block(9, 0, 4109));
		p(55, 1, 9, MARK[1], block(9, 0, 4109));
		p(35, 3, 10, MARK[2], block(9, 0, 4109));
		p(15, 1, 13, MARK[3], passBlock());
		line(passBlock());

		play("FB DIVE", "FB Dive", 1, 0, 2);
		p(0, 3, 0, SNAP, handOff(-2));
		p(0, 12, 6, RUNNER, run(12, -2, 6, 0));
		p(0, 21, 3, 0, block(15, -6, 4109));
		p(-55, 1, 8, MARK[0], block(6, 0, 4109));
		p(50, 3, 9, MARK[1], block(6, 0, 4109));
		p(15, 1, 13, MARK[2], drive());
		line(drive());

		play("QB SNEAK", "QB Sneak", 1, 0, 1);
		p(0, 3, 0, SNAP | RUNNER, run(6, 0));
		p(0, 12, 6, 0, block(9, 0, 4109));
		p(0, 21, 3, 0, block(12, 0, 4109));
		p(-15, 1, 14, MARK[0], drive());
		p(15, 1, 13, MARK[1], drive());
		p(-45, 1, 8, MARK[2], block(3, 0, 4109));
		line(drive());

		// ---- short passes (typeFlags 2, category < 6) ----
		play("SLANTS", "Slants", 2, 0, 4);
		p(0, 3, 0, SNAP, qbDrop(9));
		p(-55, 1, 8, MARK[0] | BUTTON[0], pass(0, 6, 0, 15, 18));
		p(55, 1, 9, MARK[1] | BUTTON[1], pass(1, 6, 0, 15, -18));
		p(35, 3, 10, MARK[2] | BUTTON[2], pass(2, 6, 0, 12, -12));
		p(15, 1, 13, MARK[3] | BUTTON[3], pass(3, 6, 0, 3, -24));
		p(0, 18, 3, 0, block(-2, -4, 4104));
		line(passBlock());

		play("QUICK OUTS", "Quick Outs", 2, 0, 4);
		p(0, 15, 0, SNAP, qbDrop(3));
		p(-55, 1, 8, MARK[0] | BUTTON[0], pass(0, 15, 0, 0, -15));
		p(55, 1, 9, MARK[1] | BUTTON[1], pass(1, 15, 0, 0, 15));
		p(35, 3, 10, MARK[2] | BUTTON[2], pass(2, 12, 0, 0, 12));
		p(15, 1, 13, MARK[3] | BUTTON[3], pass(3, 12, 0, -3, 0));
		p(6, 15, 3, 0, block(-1, -4, 4104));
		line(passBlock());

		play("HB SCREEN", "HB Screen", 2, 0, 5);
		p(0, 15, 0, SNAP, qbDrop(6));
		p(6, 15, 3, BUTTON[0], pass(0, -3, 12, 0, 6));
		p(-55, 1, 8, MARK[0] | BUTTON[1], pass(1, 36, 0));
		p(55, 1, 9, MARK[1] | BUTTON[2], pass(2, 36, 0));
		p(35, 3, 10, MARK[2] | BUTTON[3], pass(3, 30, 0));
		p(15, 1, 13, MARK[3], passBlock());
		line(passBlock(), passBlock(), block(-2, 9, 4105), block(-2, 12, 4105), block(-2, 12, 4105));

		play("CURLS", "Curls", 2, 0, 5);
		p(0, 3, 0, SNAP, qbDrop(15));
		p(-55, 1, 8, MARK[0] | BUTTON[0], pass(0, 27, 0, -6, 3));
		p(50, 3, 9, MARK[1] | BUTTON[1], pass(1, 27, 0, -6, -3));
		p(15, 1, 13, MARK[2] | BUTTON[2], pass(2, 18, 0, -3, -3));
		p(5, 15, 3, BUTTON[3], pass(3, 3, 15, 3, 12));
		p(-5, 15, 6, 0, block(-1, -3, 4104));
		line(passBlock());

		play("HITCH", "Hitch", 2, 0, 3);
		p(0, 15, 0, SNAP, qbDrop(3));
		p(-55, 1, 8, MARK[0] | BUTTON[0], pass(0, 15, 0, -3, 0));
		p(-35, 3, 11, MARK[1] | BUTTON[1], pass(1, 15, 0, -3, 0));
		p(35, 3, 10, MARK[2] | BUTTON[2], pass(2, 15, 0, -3, 0));
		p(55, 1, 9, MARK[3] | BUTTON[3], pass(3, 15, 0, -3, 0));
		p(6, 15, 3, 0, block(-1, -4, 4104));
		line(passBlock());

		play("TE DRAG", "TE Drag", 2, 0, 4);
		p(0, 3, 0, SNAP, qbDrop(12));
		p(15, 1, 13, MARK[2] | BUTTON[0], pass(0, 6, 0, 3, -40));
		p(-55, 1, 8, MARK[0] | BUTTON[1], pass(1, 30, 0, 15, 15));
		p(55, 1, 9, MARK[1] | BUTTON[2], pass(2, 40, 0));
		p(35, 3, 10, MARK[3] | BUTTON[3], pass(3, 15, 0, 0, 15));
		p(0, 18, 3, 0, block(-2, 4, 4104));
		line(passBlock());

		play("SHALLOW CROSS", "Shallow Cross", 2, 0, 5);
		p(0, 15, 0, SNAP, qbDrop(3));
		p(35, 3, 10, MARK[2] | BUTTON[0], pass(0, 6, 0, 3, -45));
		p(-55, 1, 8, MARK[0] | BUTTON[1], pass(1, 6, 0, 3, 45));
		p(55, 1, 9, MARK[1] | BUTTON[2], pass(2, 36, 0));
		p(6, 15, 3, BUTTON[3], pass(3, 3, 12, 3, 15));
		p(15, 1, 13, MARK[3], passBlock());
		line(passBlock());

		play("HB FLAT", "HB Flat", 2, 0, 3);
		p(0, 3, 0, SNAP, qbDrop(9));
		p(0, 21, 3, BUTTON[0], pass(0, 3, 18, 3, 12));
		p(0, 12, 6, BUTTON[1], pass(1, 3, -15, 3, -9));
		p(15, 1, 13, MARK[2] | BUTTON[2], pass(2, 12, 0, 0, 12));
		p(-55, 1, 8, MARK[0] | BUTTON[3], pass(3, 40, 0));
		p(50, 3, 9, MARK[1], pass(1, 40, 0));
		line(passBlock());

		// ---- long passes (typeFlags 4, category >= 6) ----
		play("FLY PATTERNS", "Fly Patterns", 4, 0, 20);
		p(0, 15, 0, SNAP, qbDrop(6));
		p(-55, 1, 8, MARK[0] | BUTTON[0], pass(0, 50, 0));
		p(55, 1, 9, MARK[1] | BUTTON[1], pass(1, 50, 0));
		p(-35, 3, 11, MARK[2] | BUTTON[2], pass(2, 45, 3));
		p(35, 3, 10, MARK[3] | BUTTON[3], pass(3, 45, -3));
		p(6, 15, 3, 0, block(-1, -4, 4104));
		line(passBlock());

		play("DEEP POST", "Deep Post", 4, 0, 15);
		p(0, 3, 0, SNAP, qbDrop(15));
		p(-55, 1, 8, MARK[0] | BUTTON[0], pass(0, 30, 0, 24, 20));
		p(55, 1, 9, MARK[1] | BUTTON[1], pass(1, 50, 0));
		p(35, 3, 10, MARK[2] | BUTTON[2], pass(2, 30, 0, 0, -24));
		p(15, 1, 13, MARK[3] | BUTTON[3], pass(3, 40, 0));
		p(0, 18, 3, 0, block(-2, -4, 4104));
		line(passBlock());

		play("CORNER ROUTES", "Corners", 4, 0, 12);
		p(0, 3, 0, SNAP, qbDrop(15));
		p(-55, 1, 8, MARK[0] | BUTTON[0], pass(0, 30, 0, 21, -15));
		p(50, 3, 9, MARK[1] | BUTTON[1], pass(1, 30, 0, 21, 15));
		p(15, 1, 13, MARK[2] | BUTTON[2], pass(2, 24, 0, 15, 12));
		p(0, 21, 3, BUTTON[3], pass(3, 3, -15, 6, -6));
		p(0, 12, 6, 0, block(-1, 4, 4104));
		line(passBlock());

		play("DIG", "Dig", 4, 0, 10);
		p(0, 15, 0, SNAP, qbDrop(3));
		p(-55, 1, 8, MARK[0] | BUTTON[0], pass(0, 30, 0, 0, 30));
		p(55, 1, 9, MARK[1] | BUTTON[1], pass(1, 30, 0, 0, -30));
		p(35, 3, 10, MARK[2] | BUTTON[2], pass(2, 45, 0));
		p(15, 1, 13, MARK[3] | BUTTON[3], pass(3, 6, 0, 3, -30));
		p(6, 15, 3, 0, block(-1, -4, 4104));
		line(passBlock());

		play("COMEBACK", "Comebacks", 4, 0, 12);
		p(0, 3, 0, SNAP, qbDrop(15));
		p(-55, 1, 8, MARK[0] | BUTTON[0], pass(0, 40, 0, -6, -6));
		p(50, 3, 9, MARK[1] | BUTTON[1], pass(1, 40, 0, -6, 6));
		p(15, 1, 13, MARK[2] | BUTTON[2], pass(2, 40, 0));
		p(5, 15, 3, BUTTON[3], pass(3, 3, 15, 3, 12));
		p(-5, 15, 6, 0, block(-1, -3, 4104));
		line(passBlock());

		play("PLAY ACTION", "Play Action", 4, 0, 18);
		p(0, 3, 0, SNAP, route(5, GREY, 4100, -3, 3, -9, -3));
		p(0, 21, 3, 0, block(12, 3, 4109));
		p(0, 12, 6, 0, block(6, -3, 4104));
		p(-55, 1, 8, MARK[0] | BUTTON[0], pass(0, 30, 0, 24, 20));
		p(50, 3, 9, MARK[1] | BUTTON[1], pass(1, 50, 0));
		p(15, 1, 13, MARK[2] | BUTTON[2], pass(2, 40, 0));
		line(passBlock());

		play("SEAMS", "Seams", 4, 0, 14);
		p(0, 15, 0, SNAP, qbDrop(6));
		p(-35, 3, 11, MARK[2] | BUTTON[0], pass(0, 45, 3));
		p(35, 3, 10, MARK[3] | BUTTON[1], pass(1, 45, -3));
		p(-55, 1, 8, MARK[0] | BUTTON[2], pass(2, 27, 0, -6, 3));
		p(55, 1, 9, MARK[1] | BUTTON[3], pass(3, 27, 0, -6, -3));
		p(6, 15, 3, 0, block(-1, -4, 4104));
		line(passBlock());

		play("HAIL MARY", "Hail Mary", 4, 0, 25);
		p(0, 15, 0, SNAP, qbDrop(9));
		p(-55, 1, 8, MARK[0] | BUTTON[0], pass(0, 45, 0, 15, 30));
		p(55, 1, 9, MARK[1] | BUTTON[1], pass(1, 45, 0, 15, -30));
		p(-35, 3, 11, MARK[2] | BUTTON[2], pass(2, 60, 15));
		p(35, 3, 10, MARK[3] | BUTTON[3], pass(3, 60, -15));
		p(6, 15, 3, 0, block(-1, -4, 4104));
		line(passBlock());

		// ---- special teams, in the order of the columns of the play book's last row (ActionMenu.clampSelection:
		// 0 field goal (PAT kick), 1 the PAT's two-point try, 2 punt) ----
		play("FIELD GOAL", "Field Goal", 8, 4, 30);
		p(0, 24, 44, KICKER, hold());
		p(-2, 21, 1, 0, hold());
		p(-15, 1, 14, 0, passBlock());
		p(15, 1, 13, 0, passBlock());
		p(-18, 3, 6, 0, passBlock());
		p(18, 3, 7, 0, passBlock());
		line(passBlock());

		play("FAKE FIELD GOAL", "Fake Field Goal", 0x88, 0, 5);
		p(-2, 21, 1, SNAP, qbDrop(3));
		p(0, 24, 44, 0, block(-1, 3, 4104));
		p(15, 1, 13, MARK[0] | BUTTON[0], pass(0, 12, 0, 0, -6));
		p(-15, 1, 14, MARK[1] | BUTTON[1], pass(1, 6, 0, 3, -12));
		p(18, 3, 7, MARK[2] | BUTTON[2], pass(2, 6, 6, 6, 12));
		p(-18, 3, 6, 0, passBlock());
		line(passBlock());

		play("PUNT", "Punt", 0x10, 2, 40);
		p(0, 42, 45, KICKER, hold());
		p(0, 21, 6, 0, block(-2, 0, 4104));
		p(-15, 1, 14, 0, passBlock());
		p(15, 1, 13, 0, passBlock());
		p(-60, 1, 11, 0, route(5, ORANGE, 4118, 45, 0));
		p(60, 1, 12, 0, route(5, ORANGE, 4118, 45, 0));
		line(passBlock());

		play("FAKE PUNT", "Fake Punt", 0x90, 0, 5);
		p(0, 42, 45, SNAP, qbDrop(3));
		p(0, 21, 6, BUTTON[0], pass(0, 9, 9, 6, 12));
		p(-15, 1, 14, MARK[2] | BUTTON[3], pass(3, 12, 0, 0, -9));
		p(15, 1, 13, 0, passBlock());
		p(-60, 1, 11, MARK[0] | BUTTON[1], pass(1, 15, 0, 12, 18));
		p(60, 1, 12, MARK[1] | BUTTON[2], pass(2, 15, 0, 12, -18));
		line(passBlock());

		play("QUICK KICK", "Quick Kick", 0x10, 2, 35);
		p(0, 24, 45, KICKER, hold());
		p(6, 15, 3, 0, block(-2, -3, 4104));
		p(-55, 1, 8, MARK[0], route(5, ORANGE, 4118, 45, 0));
		p(55, 1, 9, MARK[1], route(5, ORANGE, 4118, 45, 0));
		p(35, 3, 10, MARK[2], route(5, ORANGE, 4118, 40, -6));
		p(15, 1, 13, MARK[3], passBlock());
		line(passBlock());

		play("KNEEL DOWN", "Kneel Down", 0x80, 0, 0);
		p(0, 3, 0, SNAP, route(8, YELLOW, 4100, -3, 0));
		p(0, 21, 3, 0, hold());
		p(-6, 9, 6, 0, passBlock());
		p(6, 9, 7, 0, passBlock());
		p(-15, 1, 14, 0, passBlock());
		p(15, 1, 13, 0, passBlock());
		line(passBlock());

		// ---- the receiving team of a kick-off (ME.kickSlots: always the last two records). A kick-off is laid out in
		// the kicking team's frame (it kicks toward -z): the receivers stand downfield, so their offsetZ is negative ----
		play("KICK RETURN", "Kick Return", 0, 1, 0);
		p(0, -128, 47, KICKER, route(8, YELLOW, 4100, 0, 0));
		for (int i = 0; i < 5; i++)
			p(-24 + 12 * i, -36, new int[] { 14, 16, 19, 22, 33 }[i], 0, block(-24, 0, 4104));
		for (int i = 0; i < 3; i++)
			p(-15 + 15 * i, -60, new int[] { 31, 35, 7 }[i], 0, block(-12, 0, 4104));
		p(-6, -95, 4, 0, block(-6, 0, 4109));
		p(6, -95, 12, 0, block(-6, 0, 4109));

		play("HANDS TEAM", "Hands Team", 0, 1, 0);
		p(0, -110, 47, KICKER, route(5, GREEN, 4100, 0, 0));
		for (int i = 0; i < 5; i++)
			p(-30 + 15 * i, -33, new int[] { 8, 9, 10, 11, 13 }[i], 0, route(5, GREEN, 4100, -3, 0));
		for (int i = 0; i < 3; i++)
			p(-20 + 20 * i, -45, new int[] { 3, 4, 36 }[i], 0, route(5, GREEN, 4100, -3, 0));
		p(-10, -55, 37, 0, route(5, GREEN, 4100, -3, 0));
		p(10, -55, 40, 0, route(5, GREEN, 4100, -3, 0));
	}

	static void defense() {
		defenseSide = true;
		// the front stands 2 steps off the ball (offsetZ >= 2): at the snap PlayScreen flags the user's defender
		// (offside / encroachment) unless he is more than one step (96 units) behind the line
		// routes 0..4 of 57 are not loaded (MatchEngine.loadTactics): empty placeholders
		for (int r = 0; r < 5; r++)
			defenseRoutes.add(new int[0]);

		// ---- run defense (category 0) ----
		play("4-3 BASE", "4-3 Base", 1, 0, 0);
		p(-14, 2, 26, 0, rush(-6, -3));
		p(-4, 2, 23, 0, rush(-6, 0));
		p(4, 2, 24, 0, rush(-6, 0));
		p(14, 2, 27, 0, rush(-6, 3));
		p(14, 12, 32, MARK[3], spot(3, 12));
		p(0, 12, 30, 0, spot(3, 0));
		p(-14, 12, 34, 0, spot(3, -12));
		p(-50, 7, 36, MARK[0], man());
		p(50, 7, 37, MARK[1], man());
		p(18, 24, 40, MARK[2], man());
		p(-8, 30, 42, 0, deep(36, 0));

		play("GOAL LINE D", "Goal Line", 1, 0, 0);
		for (int i = 0; i < 5; i++)
			p(-16 + 8 * i, 2, new int[] { 28, 23, 24, 25, 29 }[i], 0, rush(-6, (i - 2) * 2));
		p(-10, 9, 34, 0, rush(-12, -2));
		p(0, 9, 30, 0, spot(2, 0));
		p(10, 9, 32, MARK[2], man());
		p(-40, 4, 36, MARK[0], man());
		p(40, 4, 37, MARK[1], man());
		p(0, 18, 40, 0, spot(6, 0));

		play("3-4 RUN", "3-4 Run Stop", 1, 0, 0);
		p(-9, 2, 26, 0, rush(-6, -2));
		p(0, 2, 23, 0, rush(-6, 0));
		p(9, 2, 27, 0, rush(-6, 2));
		p(18, 3, 32, 0, rush(-9, 3));
		p(-18, 3, 34, 0, rush(-9, -3));
		p(-5, 12, 30, 0, spot(3, -6));
		p(5, 12, 31, MARK[3], spot(3, 6));
		p(-50, 7, 36, MARK[0], man());
		p(50, 7, 37, MARK[1], man());
		p(18, 21, 40, MARK[2], man());
		p(0, 30, 42, 0, deep(36, 0));

		play("8 IN THE BOX", "Eight in the Box", 1, 0, 0);
		p(-14, 2, 26, 0, rush(-6, -3));
		p(-4, 2, 23, 0, rush(-6, 0));
		p(4, 2, 24, 0, rush(-6, 0));
		p(14, 2, 27, 0, rush(-6, 3));
		p(14, 9, 32, 0, rush(-9, 2));
		p(0, 9, 30, 0, spot(3, 0));
		p(-14, 9, 34, MARK[3], spot(3, -12));
		p(20, 9, 40, MARK[2], rush(-9, 0));
		p(-50, 6, 36, MARK[0], man());
		p(50, 6, 37, MARK[1], man());
		p(0, 30, 42, 0, deep(36, 0));

		// ---- pass defense (category 1) ----
		play("COVER 2", "Cover 2", 6, 0, 1);
		p(-14, 2, 26, 0, rush(-9, -3));
		p(-4, 2, 23, 0, rush(-9, 0));
		p(4, 2, 24, 0, rush(-9, 0));
		p(14, 2, 27, 0, rush(-9, 3));
		p(14, 12, 32, 0, zone(12, 15));
		p(0, 12, 30, 0, zone(15, 0));
		p(-14, 12, 34, 0, zone(12, -15));
		p(-50, 6, 36, 0, zone(6, -45));
		p(50, 6, 37, 0, zone(6, 45));
		p(25, 30, 40, 0, deep(40, 27));
		p(-25, 30, 42, 0, deep(40, -27));

		play("COVER 3", "Cover 3", 6, 0, 1);
		p(-14, 2, 26, 0, rush(-9, -3));
		p(-4, 2, 23, 0, rush(-9, 0));
		p(4, 2, 24, 0, rush(-9, 0));
		p(14, 2, 27, 0, rush(-9, 3));
		p(14, 12, 32, 0, zone(12, 18));
		p(0, 12, 30, 0, zone(15, 0));
		p(-14, 12, 34, 0, zone(12, -18));
		p(-50, 9, 36, 0, deep(36, -42));
		p(50, 9, 37, 0, deep(36, 42));
		p(20, 18, 40, 0, zone(6, 40));
		p(0, 30, 42, 0, deep(42, 0));

		play("NICKEL ZONE", "Nickel Zone", 2, 0, 1);
		p(-14, 2, 26, 0, rush(-9, -3));
		p(-4, 2, 23, 0, rush(-9, 0));
		p(4, 2, 24, 0, rush(-9, 0));
		p(14, 2, 27, 0, rush(-9, 3));
		p(-8, 12, 30, 0, zone(12, -10));
		p(8, 12, 34, 0, zone(12, 10));
		p(35, 7, 38, 0, zone(9, 30));
		p(-50, 6, 36, 0, zone(6, -45));
		p(50, 6, 37, 0, zone(6, 45));
		p(20, 30, 40, 0, deep(36, 25));
		p(-20, 30, 42, 0, deep(36, -25));

		play("DIME DEEP", "Dime Deep", 4, 0, 1);
		p(-14, 2, 26, 0, rush(-9, -3));
		p(-4, 2, 23, 0, rush(-9, 0));
		p(4, 2, 24, 0, rush(-9, 0));
		p(14, 2, 27, 0, rush(-9, 3));
		p(0, 15, 30, 0, zone(15, 0));
		p(-35, 9, 39, 0, zone(15, -30));
		p(35, 9, 38, 0, zone(15, 30));
		p(-50, 12, 36, 0, deep(36, -42));
		p(50, 12, 37, 0, deep(36, 42));
		p(15, 28, 40, 0, deep(45, 15));
		p(-15, 28, 42, 0, deep(45, -15));

		play("MAN PRESS", "Man Press", 2, 0, 1);
		p(-14, 2, 26, 0, rush(-9, -3));
		p(-4, 2, 23, 0, rush(-9, 0));
		p(4, 2, 24, 0, rush(-9, 0));
		p(14, 2, 27, 0, rush(-9, 3));
		p(14, 12, 32, MARK[3], man());
		p(0, 12, 30, 0, spot(9, 0));
		p(-14, 12, 34, 0, zone(12, -12));
		p(-50, 2, 36, MARK[0] | PRESS, man());
		p(50, 2, 37, MARK[1] | PRESS, man());
		p(18, 12, 40, MARK[2] | PRESS, man());
		p(0, 30, 42, 0, deep(42, 0));

		play("PREVENT", "Prevent", 4, 0, 1);
		p(-9, 2, 26, 0, rush(-9, -2));
		p(0, 2, 23, 0, rush(-9, 0));
		p(9, 2, 27, 0, rush(-9, 2));
		p(-15, 15, 34, 0, zone(18, -18));
		p(15, 15, 32, 0, zone(18, 18));
		p(-40, 15, 38, 0, zone(21, -40));
		p(40, 15, 39, 0, zone(21, 40));
		p(-50, 24, 36, 0, deep(45, -40));
		p(50, 24, 37, 0, deep(45, 40));
		p(-15, 30, 42, 0, deep(50, -15));
		p(15, 30, 40, 0, deep(50, 15));

		// ---- blitzes (category 2) ----
		play("LB BLITZ", "LB Blitz", 3, 0, 2);
		p(-14, 2, 26, 0, rush(-9, -3));
		p(-4, 2, 23, 0, rush(-9, 0));
		p(4, 2, 24, 0, rush(-9, 0));
		p(14, 2, 27, 0, rush(-9, 3));
		p(0, 12, 30, DIVE, rush(-15, 2));
		p(-14, 12, 34, DIVE, rush(-15, 5));
		p(14, 12, 32, MARK[3], man());
		p(-50, 6, 36, MARK[0], man());
		p(50, 6, 37, MARK[1], man());
		p(18, 18, 40, MARK[2], man());
		p(0, 30, 42, 0, deep(42, 0));

		play("SAFETY BLITZ", "Safety Blitz", 3, 0, 2);
		p(-14, 2, 26, 0, rush(-9, -3));
		p(-4, 2, 23, 0, rush(-9, 0));
		p(4, 2, 24, 0, rush(-9, 0));
		p(14, 2, 27, 0, rush(-9, 3));
		p(20, 15, 40, DIVE, rush(-18, -9));
		p(14, 12, 32, MARK[2], man());
		p(0, 12, 30, 0, zone(12, 0));
		p(-14, 12, 34, MARK[3], man());
		p(-50, 6, 36, MARK[0], man());
		p(50, 6, 37, MARK[1], man());
		p(0, 30, 42, 0, deep(42, 0));

		play("ZONE BLITZ", "Zone Blitz", 3, 0, 2);
		p(-14, 2, 26, 0, zone(9, -24));
		p(-4, 2, 23, 0, rush(-9, 0));
		p(4, 2, 24, 0, rush(-9, 0));
		p(14, 2, 27, 0, zone(9, 24));
		p(14, 12, 32, DIVE, rush(-15, -3));
		p(0, 12, 30, DIVE, rush(-15, 0));
		p(-14, 12, 34, DIVE, rush(-15, 3));
		p(-50, 9, 36, 0, deep(36, -42));
		p(50, 9, 37, 0, deep(36, 42));
		p(20, 24, 40, 0, zone(15, 15));
		p(0, 30, 42, 0, deep(42, 0));

		play("ALL OUT BLITZ", "All-out Blitz", 3, 0, 2);
		p(-14, 2, 26, DIVE, rush(-9, -3));
		p(-4, 2, 23, DIVE, rush(-9, 0));
		p(4, 2, 24, DIVE, rush(-9, 0));
		p(14, 2, 27, DIVE, rush(-9, 3));
		p(14, 9, 32, DIVE, rush(-15, -3));
		p(0, 9, 30, DIVE, rush(-15, 0));
		p(-14, 9, 34, DIVE, rush(-15, 3));
		p(20, 12, 40, DIVE, rush(-15, -6));
		p(-50, 4, 36, MARK[0] | PRESS, man());
		p(50, 4, 37, MARK[1] | PRESS, man());
		p(0, 24, 42, MARK[2], man());

		// ---- special teams (category 3), in the order of the play book's last row: 0 punt return (4th down in own half),
		// 4/5 the PAT columns, 5 field goal block (4th down in field-goal range); slot 10 = the punt returner ----
		play("PUNT RETURN", "Punt Return", 0x10, 0, 3);
		for (int i = 0; i < 6; i++)
			p(-20 + 8 * i, 2, new int[] { 26, 23, 24, 27, 32, 34 }[i], 0, retreat(9, 0));
		p(-58, 2, 36, 0, retreat(30, 6));
		p(58, 2, 37, 0, retreat(30, -6));
		p(0, 15, 30, 0, retreat(30, 0));
		p(0, 27, 40, 0, retreat(30, 0));
		p(0, 45, 46, KICKER, hold());

		play("PUNT BLOCK", "Punt Block", 0x50, 0, 3);
		for (int i = 0; i < 8; i++)
			p(-21 + 6 * i, 2, new int[] { 28, 26, 23, 24, 25, 27, 29, 34 }[i], DIVE, rush(-15, (7 - 2 * i) * 1));
		p(-58, 2, 36, 0, man());
		p(58, 2, 37, 0, man());
		p(0, 45, 46, KICKER, hold());

		play("PUNT WALL", "Punt Return Wall", 0x10, 0, 3);
		for (int i = 0; i < 6; i++)
			p(-20 + 8 * i, 2, new int[] { 26, 23, 24, 27, 32, 34 }[i], 0, retreat(27, 24 - 3 * i));
		p(-58, 2, 36, 0, retreat(30, 9));
		p(58, 2, 37, 0, retreat(30, -6));
		p(0, 15, 30, 0, retreat(30, 15));
		p(0, 27, 40, 0, retreat(30, 15));
		p(0, 45, 46, KICKER, hold());

		play("PUNT SAFE", "Punt Safe", 0x90, 0, 3);
		p(-14, 2, 26, 0, rush(-6, -3));
		p(-4, 2, 23, 0, rush(-6, 0));
		p(4, 2, 24, 0, rush(-6, 0));
		p(14, 2, 27, 0, rush(-6, 3));
		p(14, 12, 32, MARK[3], man());
		p(0, 12, 30, 0, zone(12, 0));
		p(-14, 12, 34, MARK[2], man());
		p(-58, 4, 36, MARK[0], man());
		p(58, 4, 37, MARK[1], man());
		p(0, 24, 40, 0, deep(30, 0));
		p(0, 45, 46, KICKER, hold());

		play("FG SAFE", "Field Goal Safe", 0x88, 0, 3);
		p(-12, 2, 26, 0, rush(-9, -2));
		p(-4, 2, 23, 0, rush(-9, 0));
		p(4, 2, 24, 0, rush(-9, 0));
		p(12, 2, 27, 0, rush(-9, 2));
		p(-20, 4, 34, MARK[1], man());
		p(20, 4, 32, MARK[0], man());
		p(0, 9, 30, 0, spot(9, 0));
		p(-30, 9, 36, MARK[2], man());
		p(30, 9, 37, 0, zone(9, 24));
		p(-10, 24, 40, 0, deep(24, -12));
		p(10, 24, 42, 0, deep(24, 12));

		play("FG BLOCK", "Field Goal Block", 0x28, 0, 3);
		for (int i = 0; i < 9; i++)
			p(-24 + 6 * i, 2, new int[] { 36, 28, 26, 23, 24, 25, 27, 29, 37 }[i], DIVE, rush(-18, (4 - i) * 2));
		p(-10, 15, 40, 0, zone(12, -10));
		p(10, 15, 42, 0, zone(12, 10));

		// ---- the kicking team of a kick-off (ME.lineupSlots: always the last four records; the last one, whose name
		// starts with 'O', is the onside kick). Placed as a defense (z = depth - 96 * offsetZ) and kicking toward -z:
		// the kicker and the cover men stand behind the ball, offsetZ negative ----
		int[] cover = { 31, 33, 35, 38, 39, 41, 43, 11, 12, 5 };
		play("KICKOFF", "Kickoff", 0, 1, 3);
		current.drawKind = 2;
		p(0, -20, 44, KICKER, hold());
		for (int i = 0; i < 10; i++) {
			int x = (i < 5 ? -8 - 8 * i : 8 + 8 * (i - 5));
			p(x, -3, cover[i], 0, rush(-60, x / 4));
		}

		play("KICK SWARM", "Kick Swarm", 0, 1, 3);
		current.drawKind = 2;
		p(0, -20, 44, KICKER, hold());
		for (int i = 0; i < 10; i++) {
			int x = (i < 5 ? -8 - 8 * i : 8 + 8 * (i - 5));
			p(x, -3, cover[i], 0, rush(-60, -x * 3 / 4));
		}

		play("KICK SAFE", "Kick Safe", 0, 1, 3);
		current.drawKind = 2;
		p(0, -20, 44, KICKER, hold());
		for (int i = 0; i < 10; i++) {
			int x = (i < 5 ? -8 - 8 * i : 8 + 8 * (i - 5));
			p(x, -3, cover[i], 0, i == 0 || i == 5 ? retreat(-24, 0) : rush(-60, x / 4));
		}

		play("ONSIDE KICK", "Onside Kick", 0, 1, 3);
		current.drawKind = 2;
		p(0, -20, 44, KICKER, hold());
		for (int i = 0; i < 10; i++)
			p(6 + 4 * i, -2, cover[i], 0, rush(-15, -i));
	}

	static void plays() throws IOException {
		offense();
		defense();
		// play titles: texts 224 + secondValue (Formation.textIndex), offense first
		for (int i = 0; i < offensePlays.size(); i++)
			offensePlays.get(i).titleIndex = i;
		for (int i = 0; i < defensePlays.size(); i++)
			defensePlays.get(i).titleIndex = offensePlays.size() + i;
		write(58, playFile(offensePlays));
		write(59, playFile(defensePlays));
		write(56, routeFile(offenseRoutes));
		write(57, routeFile(defenseRoutes));
		teamPlayLists();
	}

	// s8 count, 2 spare bytes, then per play: s8 name length, name, u8 drawKind << 4 | flags, 11 x (s8 x, s8 z, s8 route,
	// u8 roster slot, flags: one byte 0xC0 | flags when flags < 16, else 4 bytes big-endian), s8 category, u8 typeFlags,
	// u8 title
	static byte[] playFile(java.util.List<PlayRec> plays) throws IOException {
		Bytes out = new Bytes();
		out.u8(plays.size()).s16(0);
		for (PlayRec play : plays) {
			if (play.players.size() != 11)
				throw new IllegalStateException(play.name + " has " + play.players.size() + " players");
			out.u8(play.name.length()).chars(play.name).u8(play.drawKind << 4 | play.flags);
			for (int[] p : play.players) {
				out.u8(p[0]).u8(p[1]).u8(p[4]).u8(p[2]);
				if (p[3] < 16)
					out.u8(0xC0 | p[3]);
				else
					out.s32(p[3]);
			}
			out.u8(play.category).u8(play.typeFlags).u8(play.titleIndex);
		}
		return out.toArray();
	}

	// u16 header length (4), u16 route count, at the header's end one u16 start per route (in 16-bit words from the
	// resource start), then the routes' s16 words; the last route runs to the end of the resource
	static byte[] routeFile(java.util.List<int[]> routes) throws IOException {
		Bytes out = new Bytes();
		out.s16(4).s16(routes.size());
		int word = (4 + 2 * routes.size()) / 2;
		for (int[] r : routes) {
			out.s16(word);
			word += r.length;
		}
		for (int[] r : routes)
			for (int v : r)
				out.s16(v);
		return out.toArray();
	}

	static int playId(java.util.List<PlayRec> plays, String name) {
		for (int i = 0; i < plays.size(); i++)
			if (plays.get(i).name.equals(name))
				return i;
		throw new IllegalStateException(name);
	}

	// ids of the plays of one kind (typeFlags for offense, category for defense), kick plays excluded
	static java.util.ArrayList<Integer> playsOf(java.util.List<PlayRec> plays, boolean offense, int kind, int specials) {
		java.util.ArrayList<Integer> ids = new java.util.ArrayList<>();
		for (int i = 0; i < plays.size() - specials; i++) {
			PlayRec play = plays.get(i);
			int k = offense ? (play.typeFlags == 1 ? 0 : (play.typeFlags & 6) != 0 ? ((play.typeFlags & 4) != 0 ? 2 : 1) : 3)
					: play.category;
			if (k == kind)
				ids.add(i);
		}
		return ids;
	}

	// picks n of the ids (those in keep always), sorted
	static java.util.List<Integer> pick(java.util.List<Integer> ids, int n, java.util.Random random, int... keep) {
		java.util.ArrayList<Integer> chosen = new java.util.ArrayList<>();
		for (int k : keep)
			chosen.add(k);
		java.util.ArrayList<Integer> rest = new java.util.ArrayList<>(ids);
		rest.removeAll(chosen);
		java.util.Collections.shuffle(rest, random);
		for (int i = 0; chosen.size() < Math.min(n, ids.size()); i++)
			chosen.add(rest.get(i));
		java.util.Collections.sort(chosen);
		return chosen;
	}

	static java.util.List<java.util.List<Integer>> offenseLists = new java.util.ArrayList<>();

	// 61: s32 offset per team, then per team u8 n, n x (u8 play id of 58, u8 starting weight); 60: s32 offset per team,
	// then per team u8 n, n x u8 play id of 59. A list holds all six special-teams plays (the play book's last row has
	// six columns), never the kick-off plays (always loaded), at most 24 offense (record 18 holds the CPU's learnt
	// weights: offense count x (3 + defense count) <= 648) and 23 defense plays.
	static void teamPlayLists() throws IOException {
		java.util.Random random = new java.util.Random(6061);
		int[][] offenseCounts = { { 7, 5, 5 }, { 6, 6, 5 }, { 5, 6, 6 } };
		int[][] defenseCounts = { { 4, 4, 3 }, { 3, 5, 3 }, { 2, 6, 3 } };
		Bytes offense = new Bytes();
		Bytes defense = new Bytes();
		Bytes offenseBody = new Bytes();
		Bytes defenseBody = new Bytes();
		for (int t = 0; t < 32; t++) {
			int style = teamStyle[t];
			java.util.ArrayList<Integer> list = new java.util.ArrayList<>();
			// every list holds the longest run, short and long pass: the CPU's play-calling rows (64) ask for them
			list.addAll(pick(playsOf(offensePlays, true, 0, 2), offenseCounts[style][0], random, playId(offensePlays, "HB SWEEP")));
			list.addAll(pick(playsOf(offensePlays, true, 1, 2), offenseCounts[style][1], random, playId(offensePlays, "CURLS")));
			list.addAll(pick(playsOf(offensePlays, true, 2, 2), offenseCounts[style][2], random, playId(offensePlays, "HAIL MARY")));
			list.addAll(playsOf(offensePlays, true, 3, 2));
			java.util.Collections.sort(list);
			offenseLists.add(list);
			offense.s32(4 * 32 + offenseBody.size());
			offenseBody.u8(list.size());
			for (int id : list)
				offenseBody.u8(id).u8(50);
			list = new java.util.ArrayList<>();
			for (int c = 0; c < 3; c++)
				list.addAll(pick(playsOf(defensePlays, false, c, 4), defenseCounts[style][c], random));
			list.addAll(playsOf(defensePlays, false, 3, 4));
			java.util.Collections.sort(list);
			defense.s32(4 * 32 + defenseBody.size());
			defenseBody.u8(list.size());
			for (int id : list)
				defenseBody.u8(id);
		}
		write(61, offense.raw(offenseBody.toArray()).toArray());
		write(60, defense.raw(defenseBody.toArray()).toArray());
	}

	// ---- 62..64: the CPU's offensive play calling (ActionMenu.evaluateCond / chooseMoveFor) ----

	// 64 rows: up to 4 x (typeFlags the play must have, least category, weight); codes are these rows + 1
	static final int[][] CALL_ROWS = { { 1, 3, 40, 2, 4, 35, 4, 10, 25 }, // 1 balanced
			{ 1, 1, 70, 2, 3, 30 }, // 2 short yardage
			{ 2, 4, 45, 4, 8, 35, 1, 4, 20 }, // 3 medium, pass first
			{ 4, 12, 60, 2, 5, 40 }, // 4 long yardage
			{ 4, 20, 70, 4, 12, 30 }, // 5 desperation
			{ 0x10, 35, 100 }, // 6 punt
			{ 8, 30, 100 }, // 7 field goal
			{ 1, 1, 100 }, // 8 run the clock
			{ 2, 3, 60, 1, 2, 40 }, // 9 two-point try (after a touchdown)
			{ 1, 1, 60, 2, 3, 40 } }; // 10 fourth and short: go for it
	static final int GT = 1, LT = 2, EQ = 4, GE = 5, LE = 6;

	static Bytes conditions;
	static Bytes ratings;
	static java.util.ArrayList<Integer> codes = new java.util.ArrayList<>();

	// one row of 62: down, score lead test (op, value), yards-to-goal test (value -1 = 40 + the kicker's leg),
	// yards-to-go test; then the 64 row to use and the least category the picked play must reach (63)
	static void call(int down, int op1, int lead, int op2, int goal, int op3, int toGo, int code, int rating) throws IOException {
		conditions.u8(op1).u8(lead).u8(0).u8(down).u8(op2).u8(goal).u8(op3).u8(toGo);
		ratings.u8(rating);
		codes.add(code);
	}

	// the rows every period shares: first/second/third down by yards to go, fourth down kick, punt or go
	static void normalDowns() throws IOException {
		call(0, 0, 0, 0, 0, 0, 0, 1, 3);
		call(1, 0, 0, 0, 0, LE, 2, 2, 1);
		call(1, 0, 0, 0, 0, GE, 8, 3, 5);
		call(1, 0, 0, 0, 0, 0, 0, 1, 3);
		call(2, 0, 0, 0, 0, LE, 2, 2, 1);
		call(2, 0, 0, 0, 0, LE, 6, 3, 4);
		call(2, 0, 0, 0, 0, 0, 0, 4, 5);
		call(3, 0, 0, LE, -1, 0, 0, 7, 0);
		call(3, 0, 0, LE, 45, LE, 1, 10, 1);
		call(3, 0, 0, 0, 0, 0, 0, 6, 0);
	}

	static void playCalling() throws IOException {
		Bytes out62 = new Bytes();
		ratings = new Bytes();
		for (int period = 0; period < 6; period++) {
			conditions = new Bytes();
			if (period == 1) {
				// last two minutes of the half: take the points in range, else hurry
				call(2, 0, 0, LE, -1, GE, 8, 7, 0);
				call(0, 0, 0, 0, 0, 0, 0, 3, 4);
			} else if (period == 3) {
				// fourth quarter: far behind, throw deep; far ahead, run
				for (int down = 0; down < 4; down++)
					call(down, LT, -14, 0, 0, 0, 0, 4, 8);
				for (int down = 0; down < 3; down++)
					call(down, GT, 14, 0, 0, 0, 0, 8, 1);
			} else if (period >= 4) {
				// last two minutes (period 5: last 20 seconds)
				if (period == 5)
					for (int lead = -3; lead <= 0; lead++)
						for (int down = 0; down < 4; down++)
							call(down, EQ, lead, LE, -1, 0, 0, 7, 0);
				for (int down = 0; down < 3; down++)
					call(down, GT, 0, 0, 0, 0, 0, 8, 1);
				for (int down = 0; down < 4; down++)
					call(down, LT, -8, 0, 0, 0, 0, 5, 12);
				for (int down = 0; down < 4; down++)
					call(down, LT, 0, 0, 0, 0, 0, 4, 6);
			}
			normalDowns();
			byte[] block = conditions.toArray();
			out62.s16(block.length).raw(block);
		}
		write(62, out62.toArray());
		// 63: one rating per row of 62 (all periods in order), then from byte 281 the code of each row (row 280 = the
		// two-point try); rows past the last one are never returned
		byte[] values = ratings.toArray();
		if (values.length > 280)
			throw new IllegalStateException("too many play-calling rows");
		Bytes out63 = new Bytes();
		out63.raw(values).raw(new byte[281 - values.length]);
		for (int row = 0; row < 281; row++)
			out63.u8(row < codes.size() ? codes.get(row) : row == 280 ? 9 : 1);
		write(63, out63.toArray());
		Bytes out64 = new Bytes();
		out64.u8(CALL_ROWS.length);
		for (int[] row : CALL_ROWS) {
			out64.u8(row.length / 3);
			for (int v : row)
				out64.u8(v);
		}
		write(64, out64.toArray());
	}

	// ---- 160: the coin toss, 10 frames of sprite 159 (160 x 40): x0, -, x1 (exclusive), -, anchor x, - ----

	static void coinToss() throws IOException {
		// a turning coin: face up at frame 2, the other face at frame 7 (GameStateManager's two toss results)
		int[][] regions = { { 144, 156 }, { 80, 112 }, { 0, 40 }, { 80, 112 }, { 144, 156 }, { 144, 156 }, { 112, 144 },
				{ 40, 80 }, { 112, 144 }, { 144, 156 } };
		Bytes out = new Bytes();
		for (int[] r : regions)
			out.u8(r[0]).u8(0).u8(r[1]).u8(0).u8((r[1] - r[0]) / 2).u8(0);
		write(160, out.toArray());
	}

	// ===================================================================================================
	// playerTables(): Player's tables 19-31 of resource 171 (s16 values in 19-27, s32 in 28-31), written into
	// levelTables' Bytes writer.
	// ===================================================================================================

	static void playerTables(Bytes out) throws IOException {
		// levelTables 19..27 (s16 values), 28..31 (s32 values); Player reads them (skill-indexed tables run 0..7)
		int[][] tables = {
				{104, 110, 116, 122, 128, 134, 140, 146}, // 19 top speed by speed skill, units per tick
				{10, 12, 14, 16, 18, 20, 22, 24}, // 20 acceleration by agility skill
				{110, 125, 140, 155, 170, 185, 200, 215}, // 21 tackle success by tackling skill, of 256
				{10, 18, 26, 34, 42, 50, 58, 66}, // 22 broken tackle by ball security, of 256
				{8, 10, 12, 14, 16, 18, 20, 22}, // 23 block shed per tick by strength, of 1024
				{720, 680, 640, 600, 560, 520, 480, 440}, // 24 Player.attack: receiver's share of a contest by defender skill
				{1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400}, // 25 Player.defense: interception by defender skill
				{}, // 26 not loaded
				{40, 34, 28, 22, 17, 12, 8, 5}, // 27 fumble per tackle by ball security, of 1024
				{330, 230, 500, 1700, 260, 280}, // 28 bullet/lob speed, bullet/lob height, kick/field goal speed
				{600, 520, 440, 370, 300, 240, 180, 130}, // 29 pass error per 10 yards by accuracy
				{186624, 119439, 331776, 82944, 82944, 186624}, // 30 squared reach: catch, tackle, dive, block, pick-up, handoff
				{20, 0, 12, 11}}; // 31 kick yards: kick-off extra, punt extra, field goal extra, onside
		for (int t = 0; t < tables.length; t++) {
			out.s16(tables[t].length);
			for (int v : tables[t]) {
				if (t + 19 <= 27)
					out.s16(v);
				else
					out.s32(v);
			}
		}
	}

	// ===================================================================================================
	// products(): the cross-promoted products 174-177, Latin-1 text (title line, then the description).
	// ===================================================================================================

	static void products() throws IOException {
		// Made-up cross-promoted products (ProductLookup SKUs 27688, 27683, 24171, LOG), read by Product(byte[]):
		// Latin-1 text, the title on the first line, the description after it.
		String[] products = {
			"Rink Rush Hockey\nSkate, pass and shoot in fast arcade hockey: eight invented teams, a season and shoot-outs.",
			"Fairway Tour Golf\nEighteen holes on three invented courses. Aim, set the power and read the wind.",
			"Street Court 3on3\nThree-on-three basketball on city courts. Dunk, block and win the street league.",
			"Game Catalogue\nMore games from the same maker: see your carrier's download menu for the full list."
		};
		for (int i = 0; i < products.length; i++) {
			write(174 + i, products[i].getBytes("ISO-8859-1"));
		}
	}
}
