package unnamed;

// The hidden match editor of the play-call phase (PlayScreen case 2). While blinkEnabled (MatchEngine: the play-call
// phase) the keys keyUp, keyDown, keyFire, keyDone in this order open it; then keyUp/keyDown change the boxed value
// (game clock, down, a 50-0 score, home score, away score), keyFire goes to the next box and keyDone closes it.
// The scoreboard (Animation) outlines activeBox in blinkColor while editorOpen.
final class CacheState {
	static Rect timeBox;
	static Rect downBox;
	static Rect scoreResetBox;
	static Rect homeScoreBox;
	static Rect awayScoreBox;
	static int keyUp;
	static int keyDown;
	static int keyFire;
	static int keyDone;
	static boolean blinkEnabled;
	static boolean editorOpen;
	static int editorStep;
	static int blinkTick;
	static int blinkColor;
	static Rect activeBox;
}
