/*
 * Boots the game in the emulator while copying every byte written to System.err into a buffer,
 * then checks that the boot reached the main menu with no "Loading failed" output. The other tests
 * use ResourceLoader directly against the same running emulator: cached and banked text lookup, a
 * resource stream reopened after close, and record writes, reads and deletes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Resources: the game boots to the main menu with no load failure; texts, streams and records of ResourceLoader. */
public class ResourcesTest {
	private static final ByteArrayOutputStream errors = new ByteArrayOutputStream();
	private static PrintStream err;

	@BeforeClass
	public static void start() throws Exception {
		err = System.err;
		// Each byte goes both to the buffer and to the saved original stream, so boot output is
		// still printed while it is captured.
		System.setErr(new PrintStream(new OutputStream() {
			public void write(int b) {
				errors.write(b);
				err.write(b);
			}
		}, true));
		// The game starts only after System.err is replaced, so messages written during boot reach
		// the buffer.
		Emu.start();
		Emu.waitFor("the game canvas", () -> GameScreen.canvas != null, 30000);
		Emu.toMainMenu();
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
		System.setErr(err);
	}

	@Test
	public void bootsWithoutLoadFailure() {
		assertEquals(4, GameStateManager.state);
		assertFalse(errors.toString(), errors.toString().contains("Loading failed"));
	}

	@Test
	public void textLookup() {
		assertEquals("Back", Emu.text(ResourceLoader.getText(46)));
		assertSame(ResourceLoader.getText(46), ResourceLoader.getText(46));
		Buffer b = new Buffer(8);
		b.append("x");
		// The result has no leading "x", which shows that loadText replaces the buffer's contents
		// while appendText adds to them.
		ResourceLoader.loadText(83, b);
		ResourceLoader.appendText(61, b);
		assertEquals("Week Yes", Emu.text(b));
		assertEquals("#in# hits #id# for #g# yards.", Emu.text(ResourceLoader.getText(161)));
		assertEquals(0, ResourceLoader.getText(62).length());

		// a banked text exists while its bank is loaded; a prepared copy outlives the bank
		ResourceLoader.loadBank(2);
		// The buffer is prepared before the bank is released, so it still holds the help text
		// afterwards, while a new lookup of 339 finds it empty.
		ResourceLoader.prepareText(339);
		Buffer help = ResourceLoader.getText(339);
		ResourceLoader.releaseBank(2);
		assertTrue(Emu.text(help).startsWith("HOW TO PLAY|"));
		assertEquals(0, ResourceLoader.getText(339).length());
	}

	@Test
	public void streamsResetAfterClose() throws Exception {
		DataInputStream in = ResourceLoader.openStream(107);
		int first = in.readUnsignedByte();
		in.close();
		in.reset();
		assertEquals(first, in.readUnsignedByte());
		assertEquals(144, ResourceLoader.streamLength(107));
		assertEquals(144, ResourceLoader.load(107).length);
	}

	@Test
	public void recordWrittenReadBackAndAborted() {
		int id = 22;
		assertFalse(ResourceLoader.hasRecord(id));
		byte[] data = { 1, 2, 3, 4, 5 };
		// Stores bytes 2, 3 and 4, and reading them at offset 2 fills back[2..4]. The later
		// two-byte record {1, 2} overwrites only back[0..1], which shows that a read copies just
		// the record's length.
		ResourceLoader.writeRecord(id, data, 1, 3);
		assertTrue(ResourceLoader.hasRecord(id));
		byte[] back = new byte[5];
		ResourceLoader.readRecord(id, back, 2);
		assertArrayEquals(new byte[] { 0, 0, 2, 3, 4 }, back);
		ResourceLoader.writeRecord(id, data, 0, 2);
		ResourceLoader.readRecord(id, back, 0);
		assertArrayEquals(new byte[] { 1, 2, 2, 3, 4 }, back);
		ResourceLoader.deleteRecord(id);
		assertFalse(ResourceLoader.hasRecord(id));
		byte[] untouched = { 9, 9 };
		// Reading a deleted record leaves the destination array as it was.
		ResourceLoader.readRecord(id, untouched, 0);
		assertArrayEquals(new byte[] { 9, 9 }, untouched);
	}
}
