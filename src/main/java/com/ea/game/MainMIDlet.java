/*
 * MIDlet entry point that hands startup to Launcher and keeps the Display, one stashed screen and
 * the running MIDlet in statics, so saveCurrent can stash the current screen and restartApp(true)
 * can show it again.
 */
package com.ea.game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.App;
import unnamed.Launcher;

public class MainMIDlet extends App {
	private static Display display = null;
	private static Displayable savedDisplayable = null;
	private static MIDlet activeMidlet = null;

	public void startApp() {
		Launcher.start2(this, this);
	}

	public final void exit() {
		try {
			destroyApp(true);
		} catch (Exception e) {
		}

		notifyDestroyed();
	}

	/**
	 * Without resume it records this MIDlet for saveCurrent; with resume it shows the stashed
	 * screen once and then clears it.
	 */
	public final void restartApp(boolean resume) {
		if (display == null) {
			display = Display.getDisplay(this);
		}

		if (!resume) {
			activeMidlet = this;
		} else {
			if (savedDisplayable != null) {
				display.setCurrent(savedDisplayable);
				savedDisplayable = null;
			}
		}
		super.startApp();
	}

	protected void pauseApp() {
		super.pauseApp();
	}

	protected void destroyApp(boolean unconditional) {
		Launcher.reset();
		super.destroyApp(true);
	}

	public static void saveCurrent() {
		if (display == null) {
			display = Display.getDisplay(activeMidlet);
		}

		savedDisplayable = display.getCurrent();
		Launcher.promptCancel();
	}
}
