package unnamed;

final class Device {
	// Whether the options menu offers Exit. A MIDP 2.0 MIDlet can always end itself (notifyDestroyed).
	static final boolean supportsExit() {
		return true;
	}
}
