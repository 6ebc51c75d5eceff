package unnamed;

import com.ea.game.MainMIDlet;

// The exit started by the main menu's quit dialog. It runs on its own thread, so the game loop
// keeps drawing the busy marquee (GameStateManager state 4 while current != null) until the app ends.
final class Transition implements Runnable {
	static Transition current;

	Transition() {
		current = this;
		new Thread(this).start();
	}

	public final void run() {
		((MainMIDlet) App.instance).exit();
	}
}
