/*
 * Walks the menus in name order, each test starting where the last one left the app: the sound
 * prompt to the main menu, the three sub-menus, the option toggles, the help and about texts, and
 * the records reset. Option changes are checked through record 19, whose first four bytes form a
 * big-endian flag word and whose fifth is the badge team. Music and vibration are watched by
 * swapping in proxies for the current media player and for the emulated device.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * The menus: sound prompt Yes, title prompt to the main menu, the three sub-menus and Back,
 * options sound / vibration / display (record 19), help and about texts, records and their reset (record 16).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	/**
	 * Counts vibrate calls seen by the device proxy. It is a static field because the lambda
	 * cannot change a local int.
	 */
	static int vibrations;

	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
	}

	@AfterClass
	public static void stop() {
		Emu.stop();
	}

	/**
	 * The callers compare results: holding DOWN must raise the position, and holding UP afterwards
	 * must lower it again.
	 */
	static int scrollAfterHolding(int key) throws Exception {
		Emu.press(key);
		Emu.frames(8);
		Emu.release(key);
		Emu.frames(2);
		return (Integer) Emu.get(GameCore.class, "scrollPos");
	}

	@Test
	public void a_soundYesThenTitlePromptToMainMenu() throws Exception {
		Emu.waitFor("the game canvas", () -> GameScreen.canvas != null, 30000);
		Emu.awaitState(1);
		Emu.key(Emu.SOFT_LEFT);
		assertTrue(GameState.hasFlag(4));
		Emu.awaitState(2); // splash
		Emu.awaitState(3);
		assertEquals(72, ImageCache.getInstance().currentIndex); // title music, sound on
		Emu.key(Emu.FIRE);
		// FIRE opens a confirm prompt. DOWN moves its choice so menuChosen is false, and UP moves
		// it back before FIRE confirms.
		assertEquals(true, Emu.get(GameStateManager.class, "confirmPrompt"));
		Emu.key(Emu.DOWN);
		assertEquals(false, Emu.get(GameStateManager.class, "menuChosen"));
		Emu.key(Emu.UP);
		Emu.key(Emu.FIRE);
		Emu.awaitState(4);
		Emu.frames(10); // the fire that chose the menu must not also pick a menu item
		assertEquals(4, GameStateManager.state);
		assertEquals(0, GameStateManager.subMenuId);
	}

	@Test
	public void b_subMenusOpenAndGoBack() throws Exception {
		// Each row is a main-menu item followed by the items its sub-menu must show, and all three
		// rows end with 46 (Back).
		int[][] items = { { 138, 47, 139, 140, 50, 142, 46 }, { 29, 49, 38, 48, 39, 46 }, { 33, 34, 44, 36, 20, 46 } };
		String[] names = { "teamItems", "helpItems", "optionItems" };
		for (int i = 0; i < 3; i++) {
			Emu.chooseMenuItem(items[i][0]);
			Emu.frames(2);
			assertEquals(items[i][0], GameStateManager.subMenuId);
			int[] shown = (int[]) Emu.get(GameStateManager.class, names[i]);
			// copyOfRange drops the row's first entry, the item that opened the sub-menu.
			assertArrayEquals(java.util.Arrays.copyOfRange(items[i], 1, items[i].length), shown);
			Emu.key(Emu.SOFT_RIGHT);
			Emu.frames(2);
			assertEquals(0, GameStateManager.subMenuId);
		}
	}

	static int savedOptions() {
		byte[] b = new byte[5];
		ResourceLoader.readRecord(19, b, 0);
		assertEquals(GameState.badgeTeamId, b[4]);
		// Joins bytes 0-3 big-endian: 00 02 20 18 gives 0x22018. The & 255 stops sign extension of
		// byte values over 127.
		return (b[0] & 255) << 24 | (b[1] & 255) << 16 | (b[2] & 255) << 8 | b[3] & 255;
	}

	@Test
	public void c_optionsSoundVibrationDisplaySaved() throws Exception {
		List<String> calls = new ArrayList<>();
		// The proxy player logs each method name and returns 0 for int or long results and null
		// otherwise.
		ImageCache.getInstance().current = Proxy.newProxyInstance(Player.class.getClassLoader(),
				new Class<?>[] { Player.class }, (p, m, a) -> {
					calls.add(m.getName());
					return m.getReturnType() == int.class ? (Object) 0 : m.getReturnType() == long.class ? (Object) 0L : null;
				});
		Device device = DeviceFactory.getDevice();
		// The device proxy counts vibrate calls and passes every call on to the real device, which
		// is set back at the end.
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] { Device.class },
				(p, m, a) -> {
					vibrations += m.getName().equals("vibrate") ? 1 : 0;
					return m.invoke(device, a);
				}));
		Emu.chooseMenuItem(33);
		Emu.chooseMenuItem(34); // sound off: the player stops
		assertTrue(calls.toString(), calls.contains("stop"));
		// Against 0x2201c, sound off clears 0x4 (0x22018), vibration off clears 0x8 (0x22014) and
		// display off clears 0x20000 (0x201c).
		assertEquals(0x22018, savedOptions());
		Emu.chooseMenuItem(35); // sound on: music 78 starts
		assertEquals(78, ImageCache.getInstance().currentIndex);
		assertEquals(0x2201c, savedOptions());
		Emu.chooseMenuItem(44); // vibration off: no buzz
		assertEquals(0, vibrations);
		assertEquals(0x22014, savedOptions());
		Emu.chooseMenuItem(45); // vibration on: one buzz
		assertEquals(1, vibrations);
		assertEquals(0x2201c, savedOptions());
		Emu.chooseMenuItem(36); // display off
		// The mask limits the comparison to the bits the saved word uses.
		assertEquals(0x201c, GameState.flags & 0x2201c);
		assertEquals(0x201c, savedOptions());
		// Each toggled item gives way to its opposite: display now offers 37, and sound and
		// vibration offer 34 and 44 again.
		assertArrayEquals(new int[] { 34, 44, 37, 20, 46 }, (int[]) Emu.get(GameStateManager.class, "optionItems"));
		DeviceFactory.setDevice(device);
		Emu.chooseMenuItem(46);
		Emu.frames(2);
		assertEquals(0, GameStateManager.subMenuId);
	}

	@Test
	public void d_helpAndAboutTextsScroll() throws Exception {
		Emu.chooseMenuItem(29);
		Emu.chooseMenuItem(49);
		Emu.awaitState(9);
		assertTrue(Emu.text(GameCore.textBuffer).startsWith("HOW TO PLAY|"));
		int down = scrollAfterHolding(Emu.DOWN);
		assertTrue(down > 0);
		assertTrue(scrollAfterHolding(Emu.UP) < down);
		Emu.key(Emu.SOFT_RIGHT);
		Emu.awaitState(4);
		Emu.chooseMenuItem(38);
		Emu.awaitState(10);
		assertTrue(Emu.text(GameCore.textBuffer).startsWith("CONTROLS|"));
		Emu.key(Emu.SOFT_RIGHT);
		Emu.awaitState(4);
		Emu.key(Emu.SOFT_RIGHT);
		Emu.chooseMenuItem(40);
		Emu.awaitState(33);
		// The about text must end with the descriptor's MIDlet-Version after a "| |" separator.
		assertTrue(Emu.text(GameCore.textBuffer).endsWith("| |Version " + App.instance.getAppProperty("MIDlet-Version")));
		Emu.key(Emu.SOFT_RIGHT);
		Emu.awaitState(4);
	}

	@Test
	public void e_recordsShownAndReset() throws Exception {
		// Nonzero career totals are set directly so the reset has something to clear.
		GameState.careerGames = 4; // played
		GameState.careerWins = 3; // won
		GameState.careerPointsFor = 90; // points for
		GameState.careerPointsAgainst = 50; // points against
		// Item 29 is chosen only when its sub-menu is not already open.
		if (GameStateManager.subMenuId != 29) {
			Emu.chooseMenuItem(29);
		}
		Emu.chooseMenuItem(48);
		Emu.awaitState(8);
		Emu.key(Emu.SOFT_RIGHT);
		Emu.awaitState(4);
		Emu.chooseMenuItem(39);
		Emu.awaitState(18);
		// SOFT_LEFT answers Yes in the state 18 dialog.
		Emu.key(Emu.SOFT_LEFT);
		Emu.awaitState(4);
		assertEquals(0, GameState.careerGames + GameState.careerWins + GameState.careerPointsFor + GameState.careerPointsAgainst);
		byte[] saved = new byte[4608];
		// Filling with 1s first makes the zero check fail if readRecord leaves bytes 16-35
		// unwritten.
		java.util.Arrays.fill(saved, (byte) 1);
		ResourceLoader.readRecord(16, saved, 0);
		assertArrayEquals(new byte[20], java.util.Arrays.copyOfRange(saved, 16, 36)); // the four counters
	}
}
