package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class App extends MIDlet implements Runnable {
	public static App instance;
	public long startTime;
	public boolean paused = true;
	private GameCanvas canvas;
	private Thread loop;

	protected App() {
		instance = this;
		startTime = System.currentTimeMillis();
	}

	// The first call starts the game. Later calls (resume) leave the screen to the caller: MainMIDlet.restartApp
	// restores the saved one, and setting the current screen again would hide it in MicroEmulator.
	public void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas();
			canvas.start();
			Display.getDisplay(this).setCurrent(canvas);
			loop = new Thread(this);
			loop.start();
		}
	}

	protected void pauseApp() {
		onPause();
	}

	protected void destroyApp(boolean unconditional) {
		if (loop != null) {
			loop = null;
			synchronized (this) {
				GameCore.onDestroy();
			}
		}
	}

	final synchronized void onPause() {
		if (!paused) {
			paused = true;
			GameCore.onPause();
		}
	}

	final synchronized void onResume() {
		if (paused) {
			paused = false;
			GameCore.onResume();
		}
	}

	public final void run() {
		Thread self = Thread.currentThread();
		while (loop == self) {
			long frameStart = System.currentTimeMillis();
			synchronized (this) {
				if (!paused && loop == self) {
					canvas.processEvents();
					GameCore.onTick(GameCanvas.now());
				}
			}

			if (!paused) {
				canvas.repaint();
				canvas.serviceRepaints();
			}

			long wait = 66 - (System.currentTimeMillis() - frameStart);
			try {
				Thread.sleep(wait > 1 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
	}
}
