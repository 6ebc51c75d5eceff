package unnamed;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test harness: the game in MicroEmulator, headless, in this JVM (MIDlet classes from the system class loader, so a
 * test reads and sets the game's static state directly), record stores in memory, JAD = target/football.jad with
 * Subscription_ServerUrl pointing at the licence stand-in (stubs/LicenceServer.java) started here on a free port.
 * The screen is 176x205 as in run.sh. Surefire runs every test class in a fresh JVM: call {@link #start} once per class (@BeforeClass).
 */
final class Emu {
	// MIDP key codes of MicroEmulator's default device (GameCanvas.keyToMask)
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static final int STAR = 42, POUND = 35;
	static final String LICENCE_STORE = "subs_pocket gridiron";

	static int licencePort;
	static final List<String> platformRequests = new CopyOnWriteArrayList<>();
	static volatile boolean destroyed;
	private static Object licenceServer;
	private static Common emulator;

	/** Starts the licence stand-in and the emulator, then the MIDlet. jad: "Key: value" lines added or replacing. */
	static void start(String... jad) throws Exception {
		init(jad);
		launch();
	}

	/** First half of start: stand-in and emulator, no MIDlet yet (seed record stores in between). */
	static void init(String... jad) throws Exception {
		Class<?> server = Class.forName("LicenceServer");
		licenceServer = server.getMethod("start", int.class).invoke(null, 0);
		licencePort = ((com.sun.net.httpserver.HttpServer) licenceServer).getAddress().getPort();
		List<String> lines = new ArrayList<>(Files.readAllLines(new File("target/football.jad").toPath(),
				StandardCharsets.ISO_8859_1));
		List<String> extra = new ArrayList<>(Arrays.asList(jad));
		extra.add(0, "Subscription_ServerUrl: http://127.0.0.1:" + licencePort + "/subscription");
		for (String e : extra) {
			String key = e.substring(0, e.indexOf(':') + 1);
			lines.removeIf(l -> l.startsWith(key));
			lines.add(e);
		}
		File file = File.createTempFile("football", ".jad");
		file.deleteOnExit();
		Files.write(file.toPath(), lines, StandardCharsets.ISO_8859_1);
		emulator = new Common(new Context()) {
			public void notifyDestroyed(MIDletContext context) {
				destroyed = true;
				super.notifyDestroyed(context);
			}
		};
		List<String> params = new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "176", "205",
				"com.ea.game.MainMIDlet", "--propertiesjad", file.getPath()));
		emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml",
				true, false), J2SEDevice.class);
	}

	/** Second half of start: creates and starts the MIDlet (MainMIDlet.startApp, so Launcher's check). */
	static void launch() throws Exception {
		emulator.initMIDlet(true);
		waitFor("MIDlet created", () -> App.instance != null, 10000);
	}

	static void stop() {
		if (licenceServer != null) {
			((com.sun.net.httpserver.HttpServer) licenceServer).stop(0);
		}
	}

	/** Writes the licence record Launcher keeps (expiry, promptState, graceStart, retryCount); before launch(). */
	static void writeLicence(long expiry, int state, long graceStart, int retries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeLong(expiry);
		out.writeInt(state);
		out.writeLong(graceStart);
		out.writeInt(retries);
		RecordStore store = RecordStore.openRecordStore(LICENCE_STORE, true);
		if (store.getNumRecords() == 0) {
			store.addRecord(bytes.toByteArray(), 0, bytes.size());
		} else {
			store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
		}
		store.closeRecordStore();
	}

	/** A port on 127.0.0.1 where nothing listens (a licence server that cannot be reached). */
	static int closedPort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(App.instance).getDisplayAccess();
	}

	static Displayable current() {
		return Display.getDisplay(App.instance).getCurrent();
	}

	static void press(int keyCode) {
		display().keyPressed(keyCode);
	}

	static void release(int keyCode) {
		MIDletAccess m;
		try {
			m = MIDletBridge.getMIDletAccess(App.instance);
		} catch (NullPointerException e) {
			return; // the key ended the game: its context is gone
		}
		if (m != null && m.getDisplayAccess() != null) {
			m.getDisplayAccess().keyReleased(keyCode);
		}
	}

	/** Press, one frame, release, two frames. */
	static void key(int keyCode) {
		press(keyCode);
		frames(1);
		release(keyCode);
		frames(2);
	}

	/** Waits until the game loop has run n more frames (GameCore.onTick sets GameCore.now each frame), or the app ended. */
	static void frames(int n) {
		long last = GameCore.now;
		long end = System.currentTimeMillis() + 2000L * n + 2000;
		while (n > 0 && !destroyed) {
			if (System.currentTimeMillis() > end) {
				fail("game loop did not run " + n + " more frames");
			}
			sleep(5);
			if (GameCore.now != last) {
				last = GameCore.now;
				n--;
			}
		}
	}

	static void waitFor(String what, BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for: " + what);
			}
			sleep(10);
		}
	}

	/** Waits through loading, the sound prompt (answers No), splash and title to the ready main menu. */
	static void toMainMenu() {
		// GameStateManager's static fields read the canvas size: touch it only once the game has made its canvas
		waitFor("the game canvas", () -> GameScreen.canvas != null, 30000);
		long end = System.currentTimeMillis() + 90000;
		while (!(GameStateManager.state == 4 && GameStateManager.stateTicks > 3 && Transition.current == null)) {
			if (System.currentTimeMillis() > end) {
				fail("main menu not reached; state " + GameStateManager.state);
			}
			if (GameStateManager.state == 1 && GameStateManager.stateTicks > 3) {
				key(SOFT_RIGHT);
			}
			sleep(20);
		}
		frames(3);
	}

	/** How often the licence stand-in was asked. */
	static int licenceRequests() throws Exception {
		return (Integer) get(Class.forName("LicenceServer"), "requests");
	}

	/** Moves the cursor of the open main menu or sub-menu (29, 33, 138) to a menu item (a text id) and selects it. */
	static void chooseMenuItem(int item) throws Exception {
		for (int tries = 0; tries < 20; tries++) {
			int menu = (Integer) get(GameStateManager.class, "subMenuId");
			int[] items = (int[]) get(GameStateManager.class, menu == 0 ? "mainMenuItems"
					: menu == 29 ? "helpItems" : menu == 33 ? "optionItems" : "teamItems");
			int offset = menu == 0 && !(Boolean) get(GameStateManager.class, "hasSavedGame") ? 1 : 0;
			int cursor = (Integer) get(GameStateManager.class, "cursorIndex");
			int at = -1;
			for (int i = 0; i < items.length; i++) {
				if (items[i] == item) {
					at = i - offset;
				}
			}
			if (at < 0) {
				fail("menu " + menu + " has no item " + item + ": " + Arrays.toString(items));
			}
			if (cursor == at) {
				key(FIRE);
				return;
			}
			key(cursor < at ? DOWN : UP);
		}
		fail("could not move to menu item " + item);
	}

	/** Waits until the screen machine is in this state (GameStateManager.state) and takes keys. */
	static void awaitState(int state) {
		waitFor("screen " + state, () -> GameStateManager.state == state && GameStateManager.stateTicks > 3, 60000);
		frames(2);
	}

	/** Starts the game and a Play Now match from the main menu (item 31). */
	static void startPlayNow() throws Exception {
		start();
		toMainMenu();
		chooseMenuItem(31);
		awaitMatch();
	}

	/** Waits until a match has loaded and runs (phases 2-4). */
	static void awaitMatch() {
		waitFor("the match", () -> GameStateManager.state == 5 && !PlayScreen.pendingExit && MatchEngine.state >= 2
				&& MatchEngine.state <= 4, 60000);
	}

	/**
	 * Coin toss (screen 21): fire calls and tosses; a user who wins it chooses to kick off (flag 0x4000 clear), and fire
	 * starts the match.
	 */
	static void coinToss() throws Exception {
		key(FIRE);
		long end = System.currentTimeMillis() + 20000;
		while ((Byte) get(GameStateManager.class, "animState") < 2 && System.currentTimeMillis() < end) {
			frames(1);
		}
		frames(2);
		if ((Byte) get(GameStateManager.class, "animState") == 2 && GameState.hasFlag(0x4000)) {
			key(DOWN);
		}
		key(FIRE);
		awaitMatch();
	}

	/**
	 * In a match: lets the plays run, pressing fire in the pre-snap phase 3 (snap, kick aim) and on each play result
	 * (phase 6), or '0' (keep the result) while a flag choice is open, until the play-call phase (2) takes keys.
	 */
	static void toPlayCall() {
		long end = System.currentTimeMillis() + 120000;
		while (!(MatchEngine.state == 2 && MatchEngine.stateTicks > 3)) {
			playOn(end);
		}
	}

	private static void playOn(long end) {
		if (System.currentTimeMillis() > end) {
			fail("match stuck in phase " + MatchEngine.state + " (try/kick-off/scrimmage " + GameState.nextSnap + ", clock "
					+ GameState.gameClock + (MatchEngine.clockRunning ? " running" : "") + ", play clock "
					+ MatchEngine.minShotClock() + ", editor step " + CacheState.editorStep + ")");
		}
		if ((MatchEngine.state == 3 || MatchEngine.state == 6) && MatchEngine.stateTicks > 10) {
			key((Animation.animFlags & 2) != 0 ? '0' : FIRE);
		} else {
			frames(1);
		}
	}

	/**
	 * Ends the match through the game's hidden editor (PlayScreen phase 2: keys 1 3 7 9 open it, 7 7 step to the
	 * preset box, '1' sets 50-0 and '3' 0-50 with 5 s of the 4th quarter left, 9 closes it): the clock runs out (a
	 * play call where the clock stands still, as at a kick-off, is called with fire), then fire pages the end screens until
	 * PlayScreen.pendingExit.
	 */
	static void endMatch(int preset) {
		toFinal(preset);
		for (int i = 0; i < 50 && !PlayScreen.pendingExit; i++) {
			key(FIRE);
		}
	}

	/** The first part of endMatch: until the end-of-match screens (phase 7). */
	static void toFinal(int preset) {
		toPlayCall();
		for (int k : new int[] {'1', '3', '7', '9', '7', '7', preset, '9'}) {
			key(k);
		}
		long end = System.currentTimeMillis() + 120000;
		while (MatchEngine.state != 7) {
			if (MatchEngine.state == 2 && MatchEngine.stateTicks > 3 && (GameState.nextSnap != 3 || !MatchEngine.clockRunning)) {
				key(FIRE); // the clock stands still in this play call, or a try is still to play: run a play
			} else {
				playOn(end);
			}
		}
	}

	/** From the call of a play: snaps the user's plays (the CPU snaps its own) until the result shows (phase 6). */
	static void toResult() {
		long end = System.currentTimeMillis() + 60000;
		while (!(MatchEngine.state == 6 && MatchEngine.stateTicks > 1)) {
			if (System.currentTimeMillis() > end) {
				fail("no result, phase " + MatchEngine.state);
			}
			if (MatchEngine.state == 3 && MatchEngine.stateTicks > 10 && GameState.possessionSide == 0) {
				key(FIRE);
			} else {
				frames(1);
			}
		}
	}

	/** A game text (Buffer) as a String. */
	static String text(Buffer b) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < b.length(); i++) {
			s.append(b.charAt(i));
		}
		return s.toString();
	}

	/** The labels of the commands of the current screen (Launcher's Exit, Yes, No, Back). */
	static List<String> commands() throws Exception {
		List<String> labels = new ArrayList<>();
		for (Object c : commandList(current())) {
			labels.add(((Command) c).getLabel());
		}
		return labels;
	}

	/** Fires the command with this label on the current screen, as its soft key would. */
	static void command(String label) throws Exception {
		Displayable d = current();
		for (Object c : commandList(d)) {
			if (((Command) c).getLabel().equals(label)) {
				display().commandAction((Command) c, d);
				return;
			}
		}
		fail("no command " + label + " on " + d);
	}

	private static Vector<?> commandList(Displayable d) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector<?>) m.invoke(d);
	}

	/** Reads a (private) static field, e.g. get(Launcher.class, "prompt"). */
	static Object get(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Like MicroEmulator's Headless context, and records what the MIDlet asks platformRequest to open. */
	private static final class Context implements EmulatorContext {
		private final DisplayComponent displayComponent = new NoUiDisplayComponent();
		private final InputMethod inputMethod = new J2SEInputMethod();
		private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
		private final FontManager fontManager = new J2SEFontManager();

		public DisplayComponent getDisplayComponent() {
			return displayComponent;
		}

		public InputMethod getDeviceInputMethod() {
			return inputMethod;
		}

		public DeviceDisplay getDeviceDisplay() {
			return deviceDisplay;
		}

		public FontManager getDeviceFontManager() {
			return fontManager;
		}

		public java.io.InputStream getResourceAsStream(String name) {
			return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
		}

		public boolean platformRequest(String url) {
			platformRequests.add(url);
			return false;
		}
	}
}
