/*
 * Runs every screen of the game outside the match itself. It covers start-up loading, the splash
 * and title screens, the main menu and its submenus, team and season setup, the coin toss,
 * rosters, trades and standings. update reads input and advances the current screen, render draws
 * it, and setState tears down the old screen, resets the shared cursor and slide fields, and
 * builds the new one. A screen change usually starts with requestTransition, which sets the
 * slide-out phase; update then moves slideOffset down to 0, and render raises the phase and calls
 * setState once the slide and the delay timer allow it. Heavy loading in screens 0 and 5 is spread
 * over frames through checkLoadStep, finishLoadStep and the load counters, with one step per frame
 * and failed steps retried. The class also holds shared helpers used elsewhere: a table-based
 * square root, an eight-way direction lookup and a sprite recolorer.
 */
package unnamed;

import com.ea.game.MainMIDlet;

import java.io.DataInputStream;

public final class GameStateManager {
   /**
    * Holds the 34 numeric tables read from resource 171 during loading. Most of them are then
    * handed to other classes by reference, so these entries and the fields in those classes are
    * the same arrays, and changing one changes the other.
    */
   private static int[][] levelTables = new int[34][];
   private static int previousState;
   /**
    * Current screen id. update and render both switch on it, and only setState assigns it, after
    * running the old screen's teardown branch.
    */
   static int state; // screen
   /**
    * Target screen of a pending switch. requestTransition stores it, and render passes it to
    * setState once the slide-out has finished and no delay holds it back.
    */
   private static int nextState; // next screen
   /**
    * Frames spent in the current screen. setState resets it to 0, and update raises it only while
    * the screen did not change during that update, stopping at 100 so it never grows without
    * bound. Screens compare it with small thresholds such as 0, 1 and 30.
    */
   static int stateTicks;
   /**
    * Slide phase of the current screen: 0 slides in with slideOffset rising, 1 is steady and takes
    * input, 2 slides out after requestTransition, and 3 means the slide-out ended and render may
    * switch screens. update runs per-screen logic only in phases 0 and 1.
    */
   private static int transitionPhase;
   /**
    * Second phase counter that drives delayTimer the way transitionPhase drives slideOffset. While
    * it is 2, render keeps a finished slide-out waiting in phase 3 until delayTimer has run down
    * to 0 and the counter moves on to 3.
    */
   private static int delayPhase;
   /**
    * Asks render to draw the screen even in the steady phase. setState clears it, and screens set
    * it whenever their content changes, for example after a cursor move.
    */
   private static boolean needsRedraw;
   /**
    * While set, render draws only the loading bar (screen 0) or the loading marquee instead of the
    * screen. setState sets it, and each screen's setup or first update clears it once its data is
    * ready.
    */
   private static boolean busy;
   /**
    * Color used to erase the previous marquee block before the block moves. It is set per screen
    * in setState, for example for the splash and loading screens.
    */
   private static int clearColor = 16777215;
   /**
    * Set while a Transition object runs in the main menu, so the busy path of render still draws
    * the tiled background under the marquee.
    */
   private static boolean transitionActive;
   /**
    * Shared rectangle reused by nearly every draw helper. Callers set it right before use, so no
    * value in it may be relied on across calls.
    */
   static Rect scratchRect;
   /**
    * Screen that the scrolling text screens and the confirmation dialog go back to when they
    * close.
    */
   private static int returnState;
   /**
    * True once the current screen has registered its soft keys. setState clears it, and screens
    * also clear it when the soft keys must be rebuilt on the next frame, as the trade screen does
    * after every cursor move.
    */
   private static boolean inputSetup;
   /**
    * Layout rectangles built by loadMenuAssets: 0 is the area under the title, 1 the header line,
    * 2 the list area and 3 one list row at the top of the list. Row positions elsewhere are
    * derived from 2 and 3.
    */
   private static Rect[] menuPanels;
   static Font font;
   private static Font highlightFont;
   /**
    * Selected row of the current list. readInputAction moves it and keeps it between 0 and
    * listLength - 1, and never above 47, the last roster slot.
    */
   private static int cursorIndex;
   /**
    * Index of the first visible list row. Drawing helpers skip rows outside scrollOffset to
    * scrollOffset + visibleRows - 1, and readInputAction shifts it to keep the cursor visible.
    */
   private static int scrollOffset;
   /**
    * Number of selectable rows in the current list. It sets the lowest row the cursor can reach
    * and whether the lower scroll arrows appear.
    */
   private static int listLength;
   /**
    * How many rows of menuPanels[3] fit into menuPanels[2], computed once in loadMenuAssets with
    * integer division.
    */
   private static int visibleRows;
   /**
    * Whether the row under the cursor uses the highlight font and whether drawHighlight paints its
    * bar.
    */
   private static boolean showFocus;
   private static Sprite arrowSprite;
   /**
    * Slide progress of the current screen, from 0 to 256, moved by 49 per update, so a full slide
    * takes six frames (49, 98, 147, 196, 245, then 294 clamped to 256). slideY, interpolate and
    * drawBackground turn it into positions.
    */
   private static int slideOffset;
   /**
    * Progress from 0 to 256, moved by 30 per update according to delayPhase. It only serves to
    * hold back screen switches, and a full run takes nine frames.
    */
   private static int delayTimer;
   static Sprite backgroundSprite;
   static Sprite bottomBar;
   private static Sprite cursorSprite;
   private static Sprite titleSprite;
   private static Sprite[] arrowSprites = new Sprite[4];
   private static int titleImageId;
   private static Sprite titleImage;
   private static Sprite loadingBarSprite;
   static Font fontLarge;
   private static boolean confirmPrompt = false;
   /**
    * Which choice of the title prompt is highlighted: true picks the main menu, false starts a
    * quick game through playNow.
    */
   private static boolean menuChosen = true;
   /**
    * Horizontal scale derived from the canvas width. The expression reduces to width * 32, so a
    * 176 pixel wide canvas gives 5632, which is 22.0 in 8.8 fixed point, one eighth of the width.
    * scaleY below follows the same rule for the height.
    */
   static int scaleX = (GameScreen.canvas.getWidth() * 96 << 8) / 768;
   static int scaleY = (GameScreen.canvas.getHeight() * 96 << 8) / 768;
   static int kickHeaderY = GameScreen.canvas.getHeight() / 3; // base line of the kick aim header (CameraController.drawKickHeader)
   /**
    * Largest x and y at which a box about 9 pixels wide still fits on the canvas.
    */
   static int maxX = GameScreen.canvas.getWidth() - 9;
   static int maxY = GameScreen.canvas.getHeight() - 9;
   /**
    * Resource id of each team's image, indexed by team id. The 32 entries match the 0 to 31 range
    * that the badge screen cycles through, so a team id outside that range has no image.
    */
   private static int[] teamImageIds = new int[]{45, 23, 24, 21, 27, 25, 47, 18, 43, 33, 31, 26, 34, 41, 19, 38, 32, 39, 28, 29, 22, 36, 40, 46, 20, 49, 37, 44, 42, 30, 48, 35};
   static int[] loadCounters = new int[]{0, 0};
   static boolean pendingReset = false;
   /**
    * Eleven points evenly spaced around a circle of radius 384, about 32.7 degrees apart. For
    * example (323, 207) has a length of about 384 and lies at about 32.7 degrees from the first
    * point.
    */
   static int[][] circlePoints = new int[][]{{384, 0}, {323, 207}, {159, 349}, {-54, 380}, {-251, 290}, {-368, 108}, {-368, -108}, {-251, -290}, {-54, -380}, {159, -349}, {323, -207}};
   /**
    * When set, choosing the back item (46) in the help or options submenu reloads the saved match
    * and goes straight to the loading screen instead of staying in the menu. Both paths clear it
    * before use.
    */
   static boolean resumeMatchOnBack = false;
   private static int loadingBarWidth;
   private static int marqueeX;
   private static int marqueeY;
   private static boolean initDone = false;
   private static boolean needsBgRedraw = false;
   /**
    * Submenu slide progress from 0 to 255. The main menu raises it by 49 per frame while no
    * submenu is open and lowers it while one is; drawOptionList moves main items in and submenu
    * items out as it rises.
    */
   private static int menuSlide;
   private static boolean subMenuOpen;
   private static boolean assetsLoaded = false;
   private static boolean resourcesStarted = false;
   private static boolean introStarted = false;
   private static byte[] largeFontSheet;
   private static DataInputStream resourceStream;
   private static int recordLength;
   /**
    * Main menu entries as text ids, built by openMainMenu. Slot 0 holds the continue entry (25 or
    * 26) when a save exists; otherwise it is left at 0 and skipped by shifting every index by one.
    * Slots set to -1 are unused and never drawn.
    */
   private static int[] mainMenuItems;
   /**
    * Whether openMainMenu found a save. It decides whether mainMenuItems[0] counts as a row, both
    * in the listLength and in the index shift used when reading the cursor.
    */
   private static boolean hasSavedGame;
   /**
    * Id of the open submenu, 29, 33 or 138 as set by openHelpMenu, openOptionMenu and
    * openTeamMenu, or 0 when none is open. Update and render of the main menu pick the item list
    * by it.
    */
   static int subMenuId;
   /**
    * Cursor row written each time a submenu is drawn and restored by openSubMenu, so reopening the
    * submenu after a screen switch keeps the row.
    */
   private static int savedCursor;
   /**
    * Text id and kind of the pending confirmation dialog, set together by showDialog. Update of
    * screen 18 branches on the kind for both answers.
    */
   private static int dialogMessage;
   private static int dialogKind;
   private static int[] optionItems;
   private static int[] helpItems;
   private static int[] defaultHelpItems = new int[]{49, 38, 48, 39, 46};
   private static int[] recordLabels = new int[]{54, 55, 56, 57, 58, 59};
   private static Sprite animFrames;
   private static byte[] animData;
   /**
    * Current frame of the coin animation, from 0 to 9 and wrapping back to 0.
    */
   private static byte animFrameIndex;
   /**
    * Coin toss step: 0 waits for the call, 1 has the coin in flight, 2 lets the up and down keys
    * toggle the 0x4000 choice flag, and 3 shows the result picked by the CPU.
    */
   private static byte animState = 0;
   /**
    * Frame, 2 or 7, on which the coin must come to rest. It is picked from bit 0x80 of a random
    * number when the toss starts.
    */
   private static byte tossResultFrame;
   /**
    * Coin height in 8.8 fixed point. The velocity is subtracted from it, so a positive velocity
    * moves the coin up the screen.
    */
   private static int animPos;
   private static int animStartPos;
   private static int animVelocity;
   /**
    * Floor for the coin in 8.8 fixed point, at 130/250 of the canvas height. A 208 pixel tall
    * canvas gives 108 pixels, stored as 27648.
    */
   private static int animMax = 100 * GameScreen.canvas.getHeight() / 100 * 130 / 250 << 8;
   private static boolean callHeads = true;
   /**
    * Roster row under the cursor. Render of screen 11 writes it while drawing, and the update of
    * that screen reads it to pick the player, so it lags one frame behind the cursor.
    */
   private static int hoverIndex = -1;
   /**
    * Roster and depth chart cursor and scroll, saved when a player view or swap happens, so
    * returning to the list restores the position; they are reset to 0 when the list is left.
    */
   private static int savedRosterCursor = 0;
   private static int savedRosterScroll = 0;
   private static int savedDepthCursor = 0;
   private static int savedDepthScroll = 0;
   /**
    * Depth chart row marked by toggleSwap, or -1 when none is marked. That row is drawn in the
    * alternate font.
    */
   private static int swapSource = -1;
   /**
    * Set once a depth chart swap was attempted; leaving the chart with it set asks for
    * confirmation through dialog kind 9.
    */
   private static boolean depthChanged = false;
   private static int[] teamItems = new int[]{47, 139, 140, 50, 142, 46};
   /**
    * Number of CPU roster entries before the first one of swapGroup, rebuilt by render of the
    * trade screen. Trade row r from 2 upwards maps to CPU slot tradeSlotOffset + r - 2; for
    * example offset 5 and row 3 give slot 6.
    */
   private static int tradeSlotOffset = 0;
   /**
    * User roster slot picked for a trade, or -1 while the user's own list is shown.
    */
   private static int swapFrom = -1;
   /**
    * Position group of the player picked for a trade; only CPU players of the same group are
    * listed as partners.
    */
   private static int swapGroup = -1;
   /**
    * One past the last trade row. Rows 0 and 1 show the picked player and the CPU team name, so
    * candidates are rows 2 to tradeRowCount - 1. Render rebuilds it every frame.
    */
   private static int tradeRowCount = 3;
   /**
    * Cursor and scroll of the user's list when a player was picked for a trade, restored after a
    * trade or a cancel.
    */
   private static int savedCursorRestore = 0;
   private static int savedScrollRestore = 0;
   /**
    * Set once any trade or return was made. Leaving with it set asks through dialog kind 8 whether
    * to keep the changes.
    */
   private static boolean swapChanged = false;
   /**
    * User team when the trade screen opened, restored when the screen is left without changes.
    */
   private static int lastUserTeam = 0;
   /**
    * Team whose roster the trade screen edits; left and right step through all teams.
    */
   private static int activeTeam = 0;
   /**
    * Packs the conference into bit 2 and the division into bits 0 and 1, so values run from 0 to 7
    * and wrap with & 7. For example conference 1, division 2 gives 6.
    */
   private static int divisionKey;
   /**
    * Right-aligned number columns of the standings, built once. Entry 3 serves as a scratch
    * rectangle that is moved onto column 1 or 2 for each number drawn.
    */
   private static Rect[] standingsColumns;
   /**
    * Team ids of the shown division, filled and sorted best first by render of the standings.
    */
   private static int[] rankOrder = new int[4];
   /**
    * Set per standings row so drawRowTextRange draws the user's team in the highlight font.
    */
   private static boolean isUserTeam = false;
   private static TeamEntry selectedPlayer;
   /**
    * Stat text ids shown for each position group on the player screen. A 0 entry hides that row.
    */
   private static int[][] statLabelSets = new int[][]{{107, 122, 109, 110}, {108, 112, 0, 0}, {113, 114, 0, 0}, {107, 115, 116, 0}, {107, 117, 118, 0}, {118, 119, 0, 0}, {107, 118, 119, 0}, {120, 121, 116, 0}};
   /**
    * Stat values for the player screen. setState computes them as weighted sums times 10, then
    * divides by 10 with rounding, so the grade switch in render sees small whole numbers.
    */
   private static int[] statValues = new int[4];
   private static int[] statLabels;
   private static Sprite[] splashImages = new Sprite[8];
   /**
    * Time at which the splash screen started; it times the splash frames and the move on after
    * 5000 ms.
    */
   private static long stateStartTime;
   /**
    * Text id of the message screen. Screen 15 picks its picture and where it leads by this value.
    */
   private static int messageTextId = 0;
   /**
    * Set when team data changed, so returnToMenu writes the team buffers once and clears it.
    */
   static boolean teamsDirty;
   /**
    * False while the main menu waits for a Transition to finish. The first steady frame after that
    * runs returnToMenu once and sets it again.
    */
   private static boolean menuReady = true;
   private static int[] menuCodes = new int[]{80, 81};
   private static Sprite userTeamImage = null;
   private static Sprite cpuTeamImage = null;
   private static Sprite leftPanelSprite = null;
   private static Sprite rightPanelSprite = null;
   private static Sprite versusSprite = null;
   private static Sprite namePlateSprite = null;
   private static Sprite rowBarSprite = null;
   private static Sprite teamSelectBackground = null;
   private static Sprite userJerseySprite = null;
   private static Sprite cpuJerseySprite = null;
   private static Sprite homeJerseySprite = null;
   private static Sprite awayJerseySprite = null;
   private static Sprite markerSprite = null;
   /**
    * Team colors used for the rating bars and for recoloring the jerseys on team select.
    */
   private static int userColor;
   private static int cpuColor;
   /**
    * Which side of team select the up and down keys change: true for the user team, false for the
    * CPU team.
    */
   private static boolean activeIsUser = true;
   /**
    * Flipped together with activeIsUser. If it is set when the match is confirmed, the user and
    * CPU team ids are exchanged before the schedule moves on.
    */
   private static boolean swapUserCpu = false;
   private static int[] ratingLabels = new int[]{4, 5, 6, 7};
   static int[] table17;
   static int[] table18;
   private static int[] directionTable;
   private static int[] sqrtTable;
   /**
    * Overlay sprites loaded during start-up and read by other classes. Slot numbers are fixed by
    * the loading steps below.
    */
   static Sprite[] overlayImages = new Sprite[62];
   /**
    * Shared palette buffer. Every loadPalette call overwrites it, so paletted sprites must be
    * built in the step right after their palette is loaded.
    */
   private static byte[] paletteBytes = new byte[256];
   private static Sprite teamBadge = null;
   /**
    * Badge team when the badge screen opened, restored if the screen is left with back.
    */
   private static int savedBadgeTeam = 0;
   /**
    * Quarter length and season type picked on the setup screen, each cycling from 0 to 2.
    */
   private static int quarterLengthChoice = 0;
   private static int seasonTypeChoice = 0;
   /**
    * Caption under the first setup row and the text ids of the two setup rows, derived every frame
    * from the two picks.
    */
   private static int seasonTypeCaption = 74;
   private static int[] setupRowTexts = new int[]{66, 69};
   /**
    * Step counter inside the current frame. finishLoadStep resets it to 0 and each checkLoadStep
    * call raises it by one.
    */
   private static int loadIndex;
   /**
    * Steps completed so far. The step whose index equals this value is the next one allowed to
    * run; logLoadFailure lowers it so a failed step runs again.
    */
   private static int loadCompleted;
   /**
    * Steps allowed to run so far. finishLoadStep raises it by one per frame only when every
    * allowed step has completed.
    */
   private static int loadTotal;
   /**
    * Largest number of checkLoadStep calls seen in one frame, used as the total for the loading
    * bar.
    */
   private static int loadPeak;

   /**
    * Prepares the shared rectangle and enters screen 0, whose setup starts the incremental
    * loading.
    */
   static final void init() {
      scratchRect = new Rect();
      resumeMatchOnBack = false;
      setState(0);
   }

   /**
    * Advances the current screen by one frame. Per-screen logic runs only while sliding in or
    * steady; the shared slide and delay counters are updated afterwards on every call. Leaving the
    * screen switch through break stateSwitch reaches the requestTransition(4) after it and returns
    * to the main menu, while break frame skips that call. delta is the frame time in milliseconds
    * and is used only by the scrolling text screens.
    */
   static final void update(long delta) {
      // Remembered so stateTicks only counts frames in which the screen did not change.
      int stateBefore = state;
      frame: {
         // During slide-out (phase 2) and the wait in phase 3, input and screen logic are ignored
         // so the pending switch cannot be overridden.
         if (transitionPhase <= 1) {
            stateSwitch:
            switch(state) {
            case 0: {
               // The start prompt's soft key is registered once; introStarted keeps the prompt
               // from being re-registered after loading began.
               if (!inputSetup && !introStarted) {
                  GameCore.setSoftKey(15, 4);
                  needsRedraw = true;
                  inputSetup = true;
               }

               int action;
               switch(action = readInputAction()) {
               case 1:
               case 4:
                  // Continues only for soft key 15 or fire, and only once before loading started.
                  if (GameCore.softKeyCode != 15 && action != 4 || introStarted) {
                     break;
                  }

                  busy = true;
                  GameCore.clearSoftKeys();
                  inputSetup = false;
                  if (!introStarted) {
                     introStarted = true;
                     resetLoadCounters();
                  }
                  break;
               default:
                  break;
               }

               // Opens the loading frame. finishLoadStep resets the step counter and allows one
               // more step if everything so far succeeded; each checkLoadStep below then returns
               // true only for the first step not yet completed. Trace: in frame 1 loadTotal
               // becomes 1, the first check runs its step (completed 1), and every later check
               // fails; in frame 2 loadTotal becomes 2 and only the second step runs.
               finishLoadStep();
               // Runs on every loading frame, outside the step gating.
               GameCore.initResources();
               if (checkLoadStep()) {
                  try {
                     GameScreen.setup();
                     GameScreen.collectGarbage();
                  } catch (Exception e) {
                     // A failure lowers loadCompleted, so the next frame does not allow a new step
                     // and this one runs again.
                     logLoadFailure("NFL06App.java", 3236);
                  }
               }

               if (checkLoadStep()) {
                  try {
                     new SoundManager();
                     GameScreen.collectGarbage();
                  } catch (Exception e) {
                     logLoadFailure("NFL06App.java", 3251);
                  }
               }

               // Once the resources have been started, the remaining steps are skipped.
               loading: {
                  if (checkLoadStep()) {
                     try {
                        // The font step runs its body only once; on a retry after resourcesStarted
                        // is set, the labeled block is left.
                        if (resourcesStarted) {
                           break loading;
                        }

                        resourcesStarted = true;
                        GameStateManager.font = GameCore.fonts[0];
                        highlightFont = GameCore.fonts[2];
                        // The large font sheet is kept only until the last tinted font below is
                        // built from it.
                        largeFontSheet = ResourceLoader.load(51);
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 3284);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        // Five fonts are built from the same sheet with different colors; only
                        // this first one is kept in a field here.
                        fontLarge = new Font(52, 16777215, largeFontSheet);
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 3287);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        new Font(52, 16776960, largeFontSheet);
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 3290);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        new Font(52, 16711680, largeFontSheet);
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 3293);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        new Font(52, 2571383, largeFontSheet);
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 3296);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        new Font(52, 65280, largeFontSheet);
                        // Releases the sheet once all tinted fonts are built, so it can be
                        // collected.
                        largeFontSheet = null;
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 3300);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        // Resource 171 holds the level tables in a fixed order, then the short
                        // tables, then the shape offsets; every table is prefixed by its length as
                        // a short, so the read order must match the resource exactly.
                        resourceStream = ResourceLoader.openStream(171);
                        for(int table = 0; table < GameStateManager.levelTables.length; ++table) {
                           recordLength = resourceStream.readShort();
                           GameStateManager.levelTables[table] = new int[recordLength];
                           for(int i = 0; i < recordLength; ++i) {
                              // Element width depends on the table index: tables 0 to 14 are
                              // unsigned bytes, 15 and 16 signed bytes, 17 to 27 shorts and 28 to
                              // 33 ints.
                              if (table <= 14) {
                                 GameStateManager.levelTables[table][i] = resourceStream.readUnsignedByte();
                              } else if (table <= 16) {
                                 GameStateManager.levelTables[table][i] = resourceStream.readByte();
                              } else if (table <= 27) {
                                 GameStateManager.levelTables[table][i] = resourceStream.readShort();
                              } else {
                                 GameStateManager.levelTables[table][i] = resourceStream.readInt();
                              }
                           }
                        }

                        // Hands each table to its user by reference, so the index-to-field mapping
                        // must match the order in the resource.
                        sqrtTable = GameStateManager.levelTables[0];
                        directionTable = GameStateManager.levelTables[1];
                        MatchEngine.table0 = GameStateManager.levelTables[2];
                        MatchEngine.table1 = GameStateManager.levelTables[3];
                        MatchEngine.table2 = GameStateManager.levelTables[4];
                        MatchEngine.table3 = GameStateManager.levelTables[5];
                        MatchEngine.table4 = GameStateManager.levelTables[6];
                        MatchEngine.table5 = GameStateManager.levelTables[7];
                        MatchEngine.table6 = GameStateManager.levelTables[8];
                        MatchEngine.table7 = GameStateManager.levelTables[10];
                        MatchEngine.table8 = GameStateManager.levelTables[11];
                        MatchEngine.table9 = GameStateManager.levelTables[12];
                        MatchEngine.table10 = GameStateManager.levelTables[13];
                        MatchEngine.table11 = GameStateManager.levelTables[14];
                        OffsetTable.values = GameStateManager.levelTables[15];
                        ActionMenu.arrowOffsets = GameStateManager.levelTables[16];
                        table17 = GameStateManager.levelTables[17];
                        table18 = GameStateManager.levelTables[18];
                        Player.topSpeeds = GameStateManager.levelTables[19];
                        Player.accelerations = GameStateManager.levelTables[20];
                        Player.tackleChances = GameStateManager.levelTables[21];
                        Player.brokenTackleChances = GameStateManager.levelTables[22];
                        Player.blockSheds = GameStateManager.levelTables[23];
                        Player.attack = GameStateManager.levelTables[24];
                        Player.defense = GameStateManager.levelTables[25];
                        Player.fumbleChances = GameStateManager.levelTables[27];
                        Player.ballSpeeds = GameStateManager.levelTables[28];
                        Player.passErrors = GameStateManager.levelTables[29];
                        Player.reaches = GameStateManager.levelTables[30];
                        Player.kickYards = GameStateManager.levelTables[31];
                        LookupData.indexTable = GameStateManager.levelTables[32];
                        LookupData.valueTable = GameStateManager.levelTables[33];

                        // The short tables follow in the same stream, each again with a short
                        // length prefix.
                        for(int table = 0; table < LookupData.shortTables.length; ++table) {
                           recordLength = resourceStream.readShort();
                           LookupData.shortTables[table] = new short[recordLength];
                           for(int i = 0; i < recordLength; ++i) {
                              LookupData.shortTables[table][i] = resourceStream.readShort();
                           }
                        }

                        // Fills arrays that already exist; each length read must not exceed the
                        // size of its target array, or readFully throws and the step retries.
                        for(int record = 0; record < ActionMenu.shapeOffsets.length; ++record) {
                           recordLength = resourceStream.readShort();
                           resourceStream.readFully(ActionMenu.shapeOffsets[record], 0, recordLength);
                        }

                        resourceStream.close();
                        resourceStream = null;
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 3409);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        // Only indexes resource 62: for each of the six records it stores where
                        // the data starts and how many 8-byte items it holds, then skips the data.
                        // Each record has a 2-byte length prefix, so the first record of length 40
                        // gives offset 2 and count 5, and the next one starts at offset 44.
                        resourceStream = ResourceLoader.openStream(62);
                        int offset = 0;

                        for(int record = 0; record < 6; ++record) {
                           offset += 2;
                           ActionMenu.dataOffsets[record] = offset;
                           recordLength = resourceStream.readShort();
                           ActionMenu.dataCounts[record] = recordLength / 8;
                           offset += recordLength;
                           resourceStream.skipBytes(recordLength);
                        }

                        resourceStream.close();
                        resourceStream = null;
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 3437);
                     }
                  }

                  // These two loads run on every loading frame, outside the step gating.
                  SeasonSchedule.loadMetaData();
                  GameState.loadState();
                  if (checkLoadStep()) {
                     try {
                        overlayImages[0] = ResourceLoader.loadSprite(101);
                        overlayImages[1] = ResourceLoader.loadSprite(102);
                        overlayImages[2] = ResourceLoader.loadSprite(103);
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 8906);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        overlayImages[3] = ResourceLoader.loadSprite(104);
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 8913);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        overlayImages[4] = ResourceLoader.loadSprite(105);
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 8916);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        overlayImages[5] = ResourceLoader.loadSprite(106);
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 8919);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        // Builds three variants of sprite 108 from palette 107, using offsets 0,
                        // 48 and 96 into the shared palette buffer.
                        ResourceLoader.loadPalette(107, paletteBytes, 0);
                        overlayImages[7] = ResourceLoader.loadPalettedSprite(108, paletteBytes, 0);
                        overlayImages[8] = ResourceLoader.loadPalettedSprite(108, paletteBytes, 48);
                        overlayImages[9] = ResourceLoader.loadPalettedSprite(108, paletteBytes, 96);
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 8930);
                     }
                  }

                  // Palette 110 is loaded in its own step before the sprites that use it. It is
                  // loaded again further down because the shared buffer may hold another palette
                  // by then.
                  if (checkLoadStep()) {
                     try {
                        ResourceLoader.loadPalette(110, paletteBytes, 0);
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 8935);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        overlayImages[6] = ResourceLoader.loadPalettedSprite(109, paletteBytes, 0);
                        overlayImages[10] = ResourceLoader.loadPalettedSprite(109, paletteBytes, 12);
                        overlayImages[11] = ResourceLoader.loadPalettedSprite(109, paletteBytes, 24);
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 8941);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        ResourceLoader.loadPalette(110, paletteBytes, 0);
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 8948);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        overlayImages[41] = ResourceLoader.loadPalettedSprite(111, paletteBytes, 0);
                        overlayImages[42] = ResourceLoader.loadPalettedSprite(111, paletteBytes, 12);
                        overlayImages[43] = ResourceLoader.loadPalettedSprite(111, paletteBytes, 24);
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 8954);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        ResourceLoader.loadPalette(112, paletteBytes, 0);
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 8960);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        overlayImages[12] = ResourceLoader.loadPalettedSprite(113, paletteBytes, 0);
                        overlayImages[13] = ResourceLoader.loadPalettedSprite(113, paletteBytes, 15);
                        overlayImages[14] = ResourceLoader.loadPalettedSprite(113, paletteBytes, 30);
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 8966);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        overlayImages[15] = ResourceLoader.loadPalettedSprite(114, paletteBytes, 0);
                        overlayImages[16] = ResourceLoader.loadPalettedSprite(114, paletteBytes, 15);
                        overlayImages[17] = ResourceLoader.loadPalettedSprite(114, paletteBytes, 30);
                        overlayImages[18] = ResourceLoader.loadSprite(115);
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 8979);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        overlayImages[19] = ResourceLoader.loadPalettedSprite(116, paletteBytes, 0);
                        overlayImages[20] = ResourceLoader.loadPalettedSprite(116, paletteBytes, 15);
                        overlayImages[21] = ResourceLoader.loadPalettedSprite(116, paletteBytes, 30);
                        overlayImages[22] = ResourceLoader.loadSprite(117);
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 8990);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        // Builds 18 small icons into overlayImages 23 to 40: for each of three
                        // frame colors, six 5-pixel glyphs from sheet 118. Slot 23 + row * 3 + col
                        // holds glyph row in color col, so row 2 with col 1 lands in slot 30.
                        int[] colors = new int[]{255245, 14214403, 15274020};
                        Sprite source = ResourceLoader.loadSprite(118);
                        Sprite temp = ResourceLoader.createSprite(11, 11);
                        Graphics2 gfx = temp.getGraphics();
                        gfx.setColor(0);
                        gfx.fillRect(0, 0, 11, 11);

                        for(int col = 0; col < 3; ++col) {
                           gfx.setColor(colors[col]);
                           // The colored frame is drawn once per color and stays, because the
                           // clearing below only covers the 7 by 7 interior.
                           gfx.drawRect(1, 1, 8, 8);

                           for(int row = 0; row < 6; ++row) {
                              gfx.setClip(3, 3, 5, 5);
                              // Shifting the sheet left by 5 pixels per glyph, under a 5 by 5 clip
                              // at (3, 3), shows one glyph per copy.
                              gfx.drawSprite(source, 3 - row * 5, 3, 20);
                              overlayImages[23 + (row * 3 + col)] = ResourceLoader.copySprite(temp);
                              gfx.setClip(0, 0, 11, 11);
                              gfx.setColor(0);
                              // Clears the interior after each copy so the next glyph does not
                              // draw over the previous one.
                              gfx.fillRect(2, 2, 7, 7);
                           }
                        }

                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 9034);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        Sprite sheet = ResourceLoader.loadSprite(157);

                        for(int row = 0; row < 3; ++row) {
                           for(int col = 0; col < 5; ++col) {
                              // Cuts a 3 by 5 grid of 21-pixel cells into overlayImages 44 to 58,
                              // in row-major order.
                              overlayImages[44 + (col + row * 5)] = ResourceLoader.cropSprite(sheet, col * 21, row * 21, 21, 21);
                           }
                        }

                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 9047);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        Sprite sheet = ResourceLoader.loadSprite(119);

                        for(int i = 0; i < 3; ++i) {
                           // Cuts three 17 by 16 cells side by side into overlayImages 59 to 61.
                           overlayImages[i + 59] = ResourceLoader.cropSprite(sheet, i * 17, 0, 17, 16);
                        }

                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 9055);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        Menu.init();
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 3453);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        splashImages[0] = ResourceLoader.loadSprite(84);
                        splashImages[1] = ResourceLoader.loadSprite(85);
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 3458);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        splashImages[2] = ResourceLoader.loadSprite(86);
                        splashImages[3] = ResourceLoader.loadSprite(87);
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 3462);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        splashImages[4] = ResourceLoader.loadSprite(88);
                        splashImages[5] = ResourceLoader.loadSprite(89);
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 3466);
                     }
                  }

                  if (checkLoadStep()) {
                     try {
                        splashImages[6] = ResourceLoader.loadSprite(90);
                        splashImages[7] = ResourceLoader.loadSprite(91);
                        // Set in the last step, so reaching the next screen proves every earlier
                        // step completed.
                        assetsLoaded = true;
                        GameScreen.collectGarbage();
                     } catch (Exception e) {
                        logLoadFailure("NFL06App.java", 3476);
                     }
                  }
               }

               // Loading ends with a direct setState instead of a slide, since nothing of the
               // loading screen needs to slide out.
               if (assetsLoaded) {
                  setState(1);
               }
               break frame;
            }
            case 1:
               switch(readInputAction()) {
               case 1:
                  // Soft key 61 sets flag 4 and soft key 63 clears it; flag 4 is the same flag the
                  // options sound item toggles. Either answer then moves on to the splash screen.
                  if (GameCore.softKeyCode == 61) {
                     GameState.flags |= 4;
                  } else {
                     if (GameCore.softKeyCode != 63) {
                        break;
                     }

                     if ((GameState.flags & 4) != 0) {
                        GameState.flags ^= 4;
                     }
                  }

                  requestTransition(2);
                  break;
               default:
                  break;
               }
               break frame;
            case 2:
               // The first frame only clears busy; the splash then moves to the title screen once
               // 5000 ms have passed since setState stored the start time.
               if (busy) {
                  busy = false;
               } else {
                  int elapsed = (int)(GameCanvas.now() - stateStartTime);
                  if (elapsed > 5000) {
                     requestTransition(3);
                  }
               }

               needsRedraw = true;
               break frame;
            case 3:
               // The first fire opens the choice prompt; the next fire acts on the highlighted
               // choice.
               if (GameCore.prevPressSeen && (GameCore.prevPressedKey & 0x1010) != 0) {
                  if (!confirmPrompt) {
                     confirmPrompt = true;
                     break frame;
                  }

                  if (menuChosen) {
                     setState(4);
                     break frame;
                  }

                  playNow();
                  break frame;
               }

               if (confirmPrompt) {
                  // While the prompt is open, up or down flips between the two choices.
                  if (GameCore.prevPressSeen && ((GameCore.prevPressedKey & 0x201) != 0 || (GameCore.prevPressedKey & 0x8002) != 0)) {
                     menuChosen = !menuChosen;
                  }
                  break frame;
               }

               // Without a prompt the title moves to the main menu by itself after 30 frames.
               if (stateTicks > 30) {
                  setState(4);
               }
               break frame;
            case 4:
               // While a Transition runs, the menu is only drawn as background by the busy path,
               // and menuReady stays false so the menu is rebuilt afterwards.
               if (Transition.current != null) {
                  busy = true;
                  needsRedraw = false;
                  transitionActive = true;
                  menuReady = false;
                  break frame;
               }

               // Runs once after the Transition ends or after returning from a match, releasing
               // match data and reloading menu assets.
               if (!menuReady) {
                  returnToMenu();
               }

               busy = false;
               needsRedraw = true;
               transitionActive = false;
               // Steps the submenu slide by 49 toward 255 while no submenu is open and toward 0
               // while one is; interpolate clamps any overshoot.
               if (!subMenuOpen && menuSlide < 255) {
                  menuSlide += 49;
               } else if (subMenuOpen && menuSlide > 0) {
                  menuSlide -= 49;
               }

               menuInput: {
                  if (!inputSetup) {
                     GameCore.setSoftKey(22, 4);
                     // The second soft key is 32 on the main menu and 46 (back) inside a submenu.
                     GameCore.setSoftKey(subMenuId == 0 ? 32 : 46, 7);
                     inputSetup = true;
                  } else {
                     switch(readInputAction()) {
                     case 0:
                     case 2:
                     case 3:
                        needsRedraw = true;
                        break menuInput;
                     case 1:
                        if (GameCore.softKeyCode == 32) {
                           // Dialog kind 0 creates a new Transition when confirmed.
                           showDialog(12, 0);
                           break menuInput;
                        }

                        // The back soft key puts the cursor on the back item of the open submenu
                        // and then falls through to the item dispatch below, so it acts exactly
                        // like choosing that item.
                        if (GameCore.softKeyCode == 46) {
                           int[] items = null;
                           System.out.println("label4");
                           switch(subMenuId) {
                           case 29:
                              items = helpItems;
                              break;
                           case 33:
                              items = optionItems;
                              break;
                           case 138:
                              items = teamItems;
                              break;
                           default:
                              break;
                           }

                           if (items != null) {
                              for(int i = 0; i < items.length; ++i) {
                                 if (items[i] == 46) {
                                    cursorIndex = i;
                                 }
                              }
                           }
                        }
                        break;
                     // Fire also falls through to the item dispatch.
                     case 4:
                        break;
                     default:
                        break menuInput;
                     }

                     switch(subMenuId) {
                     case 29:
                        switch(helpItems[cursorIndex]) {
                        case 38:
                           requestTransition(10);
                           break;
                        case 39:
                           showDialog(60, 3);
                           break;
                        case 46:
                           // Back from this submenu, when a match was interrupted, reloads the
                           // save and starts the match loading screen; delayPhase 2 holds the
                           // switch until the delay timer has run down.
                           if (resumeMatchOnBack) {
                              resumeMatchOnBack = false;
                              GameState.readSave();
                              ActionMenu.useSavedWeights = true;
                              requestTransition(13);
                              delayPhase = 2;
                           }

                           closeSubMenu();
                           break;
                        case 48:
                           requestTransition(8);
                           break;
                        case 49:
                           requestTransition(9);
                           break;
                        default:
                           break;
                        }
                        break;
                     case 33:
                        // Each on/off pair of items toggles one flag, saves the flags and swaps
                        // the item's text id in place, so the list shows the new state without
                        // being rebuilt.
                        switch(optionItems[cursorIndex]) {
                        case 20:
                           ((MainMIDlet) App.instance).exit();
                           break;
                        case 34:
                        case 35:
                           GameState.flags ^= 4;
                           // The sound item plays sound 78 when turning sound on and stops sound
                           // when turning it off.
                           if (GameState.hasFlag(4)) {
                              SoundManager.playSound(78);
                           } else {
                              SoundManager.stopSound();
                           }

                           GameState.saveFlags();
                           if (optionItems[cursorIndex] == 34) {
                              optionItems[cursorIndex] = 35;
                              break;
                           }

                           optionItems[cursorIndex] = 34;
                           break;
                        case 36:
                        case 37:
                           GameState.flags ^= 0x20000;
                           GameScreen.resetBanner();
                           GameState.saveFlags();
                           if (optionItems[cursorIndex] == 36) {
                              optionItems[cursorIndex] = 37;
                              break;
                           }

                           optionItems[cursorIndex] = 36;
                           break;
                        case 44:
                        case 45:
                           GameState.flags ^= 8;
                           if (GameState.hasFlag(8)) {
                              MatchEngine.vibrateIfEnabled();
                           }

                           GameState.saveFlags();
                           if (optionItems[cursorIndex] == 44) {
                              optionItems[cursorIndex] = 45;
                              break;
                           }

                           optionItems[cursorIndex] = 44;
                           break;
                        case 46:
                           GameState.saveFlags();
                           if (resumeMatchOnBack) {
                              resumeMatchOnBack = false;
                              GameState.readSave();
                              ActionMenu.useSavedWeights = true;
                              requestTransition(13);
                              delayPhase = 2;
                           }

                           closeSubMenu();
                           break;
                        case 124:
                        case 125:
                           GameState.flags ^= 0x2000;
                           GameState.saveFlags();
                           if (optionItems[cursorIndex] == 124) {
                              optionItems[cursorIndex] = 125;
                              break;
                           }

                           optionItems[cursorIndex] = 124;
                           break;
                        case 146:
                           requestTransition(35);
                           break;
                        default:
                           break;
                        }
                        break;
                     case 138:
                        switch(teamItems[cursorIndex]) {
                        case 46:
                           closeSubMenu();
                           break;
                        case 47:
                           requestTransition(11);
                           break;
                        case 50:
                           requestTransition(31);
                           break;
                        case 139:
                           requestTransition(30);
                           break;
                        case 140:
                           if (GameState.hasFlag(1)) {
                              requestTransition(30);
                              break;
                           }

                           showDialog(141, 6);
                           break;
                        case 142:
                           showDialog(143, 7);
                           break;
                        default:
                           break;
                        }
                        break;
                     default:
                        // Without a save, slot 0 is hidden, so the cursor maps to the next slot;
                        // for example cursor 0 then reads mainMenuItems[1], which is 28.
                        switch(mainMenuItems[cursorIndex + (hasSavedGame ? 0 : 1)]) {
                        case 25:
                        case 27:
                           GameState.readSave();
                           ActionMenu.useSavedWeights = true;
                           requestTransition(13);
                           delayPhase = 2;
                           break;
                        case 26:
                           // Flag 32 decides whether this entry opens screen 14 directly or goes
                           // through the standings first.
                           if (GameState.hasFlag(32)) {
                              requestTransition(14);
                              break;
                           }

                           requestTransition(16);
                           break;
                        case 28:
                           // With a save present, starting over first asks for confirmation: text
                           // 94 or 98 depending on flag 32768, with dialog kind 1 for this entry
                           // and kind 2 for the next one.
                           if (hasSavedGame) {
                              showDialog(GameState.hasFlag(32768) ? 94 : 98, 1);
                              break;
                           }

                           // Clearing flag 256 marks the new game; team select and setup read this
                           // flag to decide which team changes are allowed.
                           GameState.setFlag(256, false);
                           requestTransition(17);
                           break;
                        case 29:
                           openHelpMenu();
                           break;
                        case 30:
                           System.out.println("EXHIBITION");
                           if (hasSavedGame) {
                              showDialog(GameState.hasFlag(32768) ? 94 : 98, 2);
                              break;
                           }

                           SeasonSchedule.startSeasonAtCurrent();
                           requestTransition(12);
                           break;
                        case 31:
                           playNow();
                           break;
                        case 33:
                           openOptionMenu();
                           break;
                        case 40:
                           requestTransition(33);
                           break;
                        case 43:
                           requestTransition(34);
                           break;
                        case 138:
                           openTeamMenu();
                           break;
                        default:
                           break;
                        }
                        break;
                     }
                  }
               }

               needsRedraw = true;
               break frame;
            case 5: {
               if (!busy) {
                  softKeys: {
                     // The soft key 135 is (re)registered while it is not set up or while soft key
                     // slot 1 is empty, except while the match engine is in state 6 or 7.
                     if (inputSetup) {
                        if (SoftKeys.codes[1] != -1) {
                           break softKeys;
                        }
                     }

                     if (MatchEngine.state != 6 && MatchEngine.state != 7) {
                        GameCore.setSoftKey(135, 2);
                        inputSetup = true;
                     }
                  }

                  PlayScreen.updateFrame(GameCanvas.now());
                  // When the match ends, the season outcome picks the next screen: 0 the main
                  // menu, 1 and 3 the standings, 5 the pre-match screen, and 2, 4 and 7 a message
                  // screen with texts 86, 85 and 88.
                  if (PlayScreen.pendingExit) {
                     switch(GameState.seasonOutcome) {
                     case 0:
                        requestTransition(4);
                        break;
                     case 1:
                     case 3:
                        requestTransition(16);
                        break;
                     case 2:
                        showMessageScreen(86);
                        break;
                     case 4:
                        showMessageScreen(85);
                        break;
                     case 5:
                        requestTransition(14);
                        break;
                     case 7:
                        showMessageScreen(88);
                        break;
                     default:
                        break;
                     }
                     break frame;
                  }

                  // Soft key 135 first stops a running kick meter, then advances the engine and
                  // sets its next state to 5. If the engine is kicking after that advance, the
                  // meter is stopped and the engine advanced once more.
                  if (GameCore.softKeyActive && GameCore.softKeyCode == 135) {
                     if (MatchEngine.kicking) {
                        MatchEngine.stopKickMeter();
                     }

                     MatchEngine.advanceState();
                     if (MatchEngine.kicking) {
                        MatchEngine.stopKickMeter();
                        MatchEngine.advanceState();
                     }

                     MatchEngine.nextState = 5;
                     SoundManager.stopSound();
                  }
                  break frame;
               }

               // The busy half of screen 5 loads the match one step per frame, using the same
               // counters as start-up.
               finishLoadStep();
               if (checkLoadStep()) {
                  try {
                     // Menu, title and splash sprites are dropped first to free memory for the
                     // match.
                     titleImage = null;
                     loadingBarSprite = null;

                     for(int i = 0; i < splashImages.length; ++i) {
                        splashImages[i] = null;
                     }

                     titleSprite = null;
                     arrowSprite = null;
                     cursorSprite = null;

                     for(int i = 0; i < arrowSprites.length; ++i) {
                        arrowSprites[i] = null;
                     }

                     GameScreen.collectGarbage();
                     GameScreen.collectGarbage();
                  } catch (Exception e) {
                     logLoadFailure("NFL06App.java", 7130);
                  }
               }

               if (checkLoadStep()) {
                  try {
                     MatchEngine.resetMatch(false);
                     GameScreen.collectGarbage();
                  } catch (Exception e) {
                     logLoadFailure("NFL06App.java", 7138);
                  }
               }

               if (checkLoadStep()) {
                  try {
                     GameScreen.collectGarbage();
                  } catch (Exception e) {
                     logLoadFailure("NFL06App.java", 7141);
                  }
               }

               // Called on every loading frame, outside the step gating.
               PlayScreen.loadMatch();
               if (checkLoadStep()) {
                  try {
                     // Flag 65536 is set before the game is saved; openMainMenu reads it to choose
                     // between continue entries 25 and 26.
                     GameState.setFlag(65536, true);
                     GameScreen.collectGarbage();
                  } catch (Exception e) {
                     logLoadFailure("NFL06App.java", 7150);
                  }
               }

               if (checkLoadStep()) {
                  try {
                     GameState.saveGame();
                     GameScreen.collectGarbage();
                  } catch (Exception e) {
                     logLoadFailure("NFL06App.java", 7153);
                  }
               }

               if (checkLoadStep()) {
                  try {
                     GameState.packMatch();
                     GameScreen.collectGarbage();
                  } catch (Exception e) {
                     logLoadFailure("NFL06App.java", 7156);
                  }
               }

               if (checkLoadStep()) {
                  try {
                     GameState.saveBuffers();
                     GameScreen.collectGarbage();
                  } catch (Exception e) {
                     logLoadFailure("NFL06App.java", 7159);
                  }
               }

               // The last step clears busy, which switches update and render to the match itself
               // on the next frame.
               if (checkLoadStep()) {
                  try {
                     busy = false;
                     needsRedraw = true;
                     teamsDirty = true;
                     GameScreen.collectGarbage();
                  } catch (Exception e) {
                     logLoadFailure("NFL06App.java", 7166);
                  }
               }
               break frame;
            }
            case 8:
               if (!inputSetup) {
                  GameCore.setSoftKey(46, 2);
                  inputSetup = true;
               }

               switch(readInputAction()) {
               case 1:
                  // Records screen: the back soft key returns to the main menu, and up, down and
                  // fire only request a redraw.
                  if (GameCore.softKeyCode == 46) {
                     requestTransition(4);
                  }
                  break;
               case 2:
               case 3:
               case 4:
                  needsRedraw = true;
                  break;
               default:
                  break;
               }
               break frame;
            case 9:
            case 10:
            case 33: {
               // The first frame only clears busy and draws; the text panel was prepared in
               // setState.
               if (busy) {
                  busy = false;
                  needsRedraw = true;
                  break frame;
               }

               if (!inputSetup) {
                  GameCore.setSoftKey(46, 2);
                  inputSetup = true;
               }

               // Scrolls at 200 pixels per second; a 50 ms frame gives 10 pixels. scrollBy reports
               // whether anything moved, and that decides the redraw.
               int scrollStep = 200 * (int)delta / 1000;
               needsRedraw = GameCore.scrollBy(scrollStep);
               if (readInputAction() == 1 && GameCore.softKeyCode == 46) {
                  requestTransition(returnState);
               }
               break frame;
            }
            case 11:
               if (!inputSetup) {
                  GameCore.setSoftKey(106, 4);
                  GameCore.setSoftKey(46, 2);
                  inputSetup = true;
               }

               switch(readInputAction()) {
               case 1:
                  if (GameCore.softKeyCode != 106) {
                     // Leaving the roster clears the saved position, so the next visit starts at
                     // the top.
                     savedRosterScroll = 0;
                     savedRosterCursor = 0;
                     requestTransition(4);
                  } else {
                     // The player picked is the roster row under the cursor as recorded by the
                     // last render; cursor and scroll are saved so returning from the player view
                     // restores the list position.
                     selectedPlayer = SeasonSchedule.rosters[0][hoverIndex];
                     requestTransition(20);
                     savedRosterCursor = cursorIndex;
                     savedRosterScroll = scrollOffset;
                  }

                  resetSlide();
                  break;
               case 2:
               case 3:
                  needsRedraw = true;
                  break;
               case 4:
                  selectedPlayer = SeasonSchedule.rosters[0][hoverIndex];
                  requestTransition(20);
                  savedRosterCursor = cursorIndex;
                  savedRosterScroll = scrollOffset;
                  break;
               default:
                  break;
               }
               break frame;
            case 12: {
               // Kept to detect a team change at the end of this frame, since team images are
               // reloaded only then.
               int previousUser = GameState.userTeamId;
               int previousCpu = GameState.cpuTeamId;
               if (!inputSetup) {
                  GameCore.setSoftKey(22, 4);
                  GameCore.setSoftKey(46, 2);
                  inputSetup = true;
               }

               switch(readInputAction()) {
               case 0:
                  break frame;
               case 1:
                  // Soft key 22 falls through to the confirm branch; the other soft key goes back
                  // to the main menu when flag 256 is set and to the setup screen otherwise.
                  if (GameCore.softKeyCode != 22) {
                     if (GameState.hasFlag(256)) {
                        requestTransition(4);
                        break;
                     }

                     requestTransition(17);
                     break;
                  }
               case 4:
                  // When the user took the right-hand side, the ids are exchanged so the user's
                  // choice becomes the user team, and the user plays away.
                  if (swapUserCpu) {
                     System.out.println("Swapping user with CPU team");
                     int swap = GameState.cpuTeamId;
                     GameState.cpuTeamId = GameState.userTeamId;
                     GameState.userTeamId = swap;
                     GameState.userHome = 0;
                  }

                  SeasonSchedule.advanceToNextMatchup();
                  if (!GameState.hasFlag(256)) {
                     // The mask 0x2201c keeps only flags 0x4, 0x8, 0x10, 0x2000 and 0x20000, the
                     // ones the options menu toggles, and clears everything else, such as the
                     // season flags, for a game outside a saved season.
                     GameState.flags &= 0x2201c;
                  }

                  if (GameState.seasonStage > 0) {
                     GameState.setFlag(32768, true);
                  }

                  // Switches to the pre-match screen directly, without a slide.
                  setState(14);
                  break;
               case 2:
                  // Up and down step the active side's team with wraparound: past the last team
                  // back to 0, below 0 to the last. Changing the user team picks a new opponent
                  // for season modes.
                  if ((GameCore.prevDirectionKey & 0x8002) != 0) {
                     if (activeIsUser) {
                        if (++GameState.userTeamId >= SeasonSchedule.teams.length) {
                           GameState.userTeamId = 0;
                        }

                        pickOpponent();
                     } else if (++GameState.cpuTeamId >= SeasonSchedule.teams.length) {
                        GameState.cpuTeamId = 0;
                     }
                  } else if ((GameCore.prevDirectionKey & 0x201) != 0) {
                     if (activeIsUser) {
                        if (--GameState.userTeamId < 0) {
                           GameState.userTeamId = SeasonSchedule.teams.length - 1;
                        }

                        pickOpponent();
                     } else if (--GameState.cpuTeamId < 0) {
                        GameState.cpuTeamId = SeasonSchedule.teams.length - 1;
                     }
                  }

                  needsRedraw = true;
                  break;
               case 3:
                  if ((GameCore.prevDirectionKey & 0x2008) != 0) {
                     // Switching sides is allowed only when flag 256 is set or season stage 0 is
                     // selected.
                     if (GameState.hasFlag(256) || GameState.seasonStage == 0) {
                        activeIsUser = !activeIsUser;
                        swapUserCpu = !swapUserCpu;
                     }
                  } else if (GameState.hasFlag(256) || GameState.seasonStage == 0) {
                     activeIsUser = !activeIsUser;
                     swapUserCpu = !swapUserCpu;
                  }

                  needsRedraw = true;
                  break;
               default:
                  break;
               }

               // Images and jersey colors are rebuilt only when a team id actually changed this
               // frame.
               if (previousUser == GameState.userTeamId && previousCpu == GameState.cpuTeamId) {
                  break frame;
               }

               updateTeamImages();
               break frame;
            }
            case 13:
               // The loading screen waits one frame so its artwork is drawn before the match
               // loading starts.
               if (stateTicks > 0) {
                  requestTransition(5);
               }
               break frame;
            case 14:
               if (!inputSetup) {
                  GameCore.setSoftKey(64, 4);
                  GameCore.setSoftKey(46, 2);
                  inputSetup = true;
               }

               switch(readInputAction()) {
               case 1:
                  if (GameCore.softKeyCode == 64) {
                     requestTransition(21);
                     break;
                  }

                  if (GameCore.softKeyCode == 46) {
                     // Back in an ongoing season first undoes the last game mark. With flag 32 the
                     // switch is left through stateSwitch, which ends in the main menu; otherwise
                     // the standings are shown.
                     if (!GameState.hasFlag(256) && GameState.hasFlag(32768) && GameState.seasonGamesPlayed > 0) {
                        if (GameState.hasFlag(32)) {
                           SeasonSchedule.undoLastGameMark();
                           break stateSwitch;
                        }

                        requestTransition(16);
                     } else {
                        requestTransition(12);
                     }
                  }
                  break;
               case 4:
                  needsRedraw = true;
                  requestTransition(21);
                  break;
               default:
                  break;
               }
               break frame;
            case 15:
               if (!inputSetup) {
                  GameCore.setSoftKey(15, 4);
                  inputSetup = true;
               }

               switch(readInputAction()) {
               case 1:
               case 4:
                  // Continues only for soft key 15 or fire.
                  if (GameCore.softKeyCode != 15 && readInputAction() != 4) {
                     break;
                  }

                  // Messages 85, 86 and 88 end the season: its state and the save flags are reset
                  // and the game is saved before the main menu. Messages 89 to 91 lead to the
                  // pre-match screen.
                  switch(messageTextId) {
                  case 85:
                  case 86:
                  case 88:
                     SeasonSchedule.resetSeasonState();
                     GameState.setFlag(98304, false);
                     GameState.saveGame();
                     break stateSwitch;
                  case 89:
                  case 90:
                  case 91:
                     requestTransition(14);
                     break;
                  default:
                     break;
                  }
                  break;
               case 2:
               case 3:
                  needsRedraw = true;
                  break;
               default:
                  break;
               }
               break frame;
            case 16:
               if (!inputSetup) {
                  GameCore.setSoftKey(46, 7);
                  GameCore.setSoftKey(15, 4);
                  inputSetup = true;
               }

               switch(readInputAction()) {
               case 1:
                  if (GameCore.softKeyCode != 46) {
                     // In playoff round 0 with flag 32, the message depends on the team's seeding:
                     // 89 for a first-round bye, 91 for a wild card, 90 otherwise.
                     if (GameState.hasFlag(32) && GameState.playoffRound == 0) {
                        if (SeasonSchedule.hasFirstRoundBye()) {
                           showMessageScreen(89);
                           break;
                        }

                        if (SeasonSchedule.isWildCard()) {
                           showMessageScreen(91);
                           break;
                        }

                        showMessageScreen(90);
                        break;
                     }

                     requestTransition(14);
                     break;
                  }
                  // The back soft key leaves the switch through stateSwitch and so returns to the
                  // main menu.
                  break stateSwitch;
               case 2:
                  cursorIndex = 0;
                  break;
               case 3:
                  if ((GameCore.prevDirectionKey & 0x2008) != 0) {
                     ++divisionKey;
                  } else {
                     --divisionKey;
                  }

                  // Wraps the division key within 0 to 7: 7 + 1 becomes 0 and 0 - 1 becomes 7.
                  divisionKey &= 7;
                  break;
               case 4:
                  if (GameState.hasFlag(32) && GameState.playoffRound == 0) {
                     if (SeasonSchedule.hasFirstRoundBye()) {
                        showMessageScreen(89);
                     } else if (SeasonSchedule.isWildCard()) {
                        showMessageScreen(91);
                     } else {
                        showMessageScreen(90);
                     }
                  } else {
                     requestTransition(14);
                  }

                  needsRedraw = true;
                  break;
               default:
                  break;
               }
               break frame;
            case 17:
               if (!inputSetup) {
                  GameCore.setSoftKey(46, 7);
                  GameCore.setSoftKey(22, 4);
                  inputSetup = true;
               }

               switch(readInputAction()) {
               case 0:
                  break frame;
               case 1:
                  if (GameCore.softKeyCode == 22) {
                     requestTransition(12);
                     needsRedraw = false;
                     break;
                  }

                  if (GameCore.softKeyCode == 46) {
                     requestTransition(4);
                     needsRedraw = false;
                  }
                  break;
               case 3:
                  // Left and right change the pick of the selected row; each pick wraps within 0
                  // to 2.
                  if ((GameCore.prevDirectionKey & 0x804) != 0) {
                     if (cursorIndex == 0) {
                        if (--seasonTypeChoice < 0) {
                           seasonTypeChoice = 2;
                        }
                        break;
                     }

                     if (cursorIndex == 1 && --quarterLengthChoice < 0) {
                        quarterLengthChoice = 2;
                     }
                     break;
                  }

                  if (cursorIndex == 0) {
                     if (++seasonTypeChoice > 2) {
                        seasonTypeChoice = 0;
                     }
                     break;
                  }

                  if (cursorIndex == 1 && ++quarterLengthChoice > 2) {
                     quarterLengthChoice = 0;
                  }
                  break;
               case 4:
                  needsRedraw = true;
                  requestTransition(12);
                  break;
               default:
                  break;
               }

               // Row texts and caption are re-derived from the picks every frame; the playoff
               // format is written only for season types 1 and 2.
               switch(seasonTypeChoice) {
               case 0:
                  setupRowTexts[0] = 66;
                  seasonTypeCaption = 74;
                  break;
               case 1:
                  setupRowTexts[0] = 67;
                  seasonTypeCaption = 72;
                  GameState.playoffFormat = 0;
                  break;
               case 2:
                  setupRowTexts[0] = 68;
                  seasonTypeCaption = 73;
                  GameState.playoffFormat = 1;
                  break;
               default:
                  break;
               }

               switch(quarterLengthChoice) {
               case 0:
                  setupRowTexts[1] = 69;
                  break;
               case 1:
                  setupRowTexts[1] = 70;
                  break;
               case 2:
                  setupRowTexts[1] = 71;
                  break;
               default:
                  break;
               }

               // Picks go straight into GameState, so they are in effect even if the screen is
               // left with back.
               GameState.quarterLengthIndex = quarterLengthChoice;
               GameState.seasonStage = seasonTypeChoice;
               break frame;
            case 18:
               // The dialog text keeps scrolling by 4 per frame; the first frame forces a redraw.
               needsRedraw = GameCore.scrollBy(4);
               if (stateTicks == 1) {
                  needsRedraw = true;
               }

               if (!inputSetup) {
                  GameCore.setSoftKey(61, 4);
                  GameCore.setSoftKey(63, 3);
                  inputSetup = true;
                  break frame;
               }

               // Continues only for a soft key or fire.
               if (readInputAction() != 1 && readInputAction() != 4) {
                  break frame;
               }

               // Soft key 61 or fire takes the second branch below; any other soft key takes this
               // one. Kinds 3, 6, 7 and 9 go back to the menu, while kind 8 reloads the rosters
               // and falls through to the menu transition after the switch.
               if (GameCore.softKeyCode != 61 && readInputAction() != 4) {
                  switch(dialogKind) {
                  case 3:
                     requestTransition(4);
                     break frame;
                  case 6:
                  case 7:
                     requestTransition(4);
                     break frame;
                  case 8:
                     // Restores the stored rosters only when both records 20 and 21 exist;
                     // otherwise marks the roster data as not loaded.
                     if (ResourceLoader.hasRecord(20) && ResourceLoader.hasRecord(21)) {
                        GameState.loadRosterData(GameState.userTeamId, GameState.cpuTeamId);
                     } else {
                        RosterData.loaded = false;
                     }

                     GameState.setTeamsKeepUser(GameState.userTeamId, GameState.cpuTeamId, true);
                     break;
                  case 9:
                     if (ResourceLoader.hasRecord(20) && ResourceLoader.hasRecord(21)) {
                        GameState.loadRosterData(GameState.userTeamId, GameState.cpuTeamId);
                     } else {
                        RosterData.loaded = false;
                     }

                     requestTransition(4);
                     break frame;
                  default:
                     break;
                  }
               } else {
                  switch(dialogKind) {
                  case 0:
                     // Kinds 0 and 5 only start a Transition; the main menu waits for it and then
                     // rebuilds itself.
                     new Transition();
                     break frame;
                  case 1:
                     // Clearing flags 32768 and 65536 drops the saved game, and the match data is
                     // released before the new season is set up.
                     GameState.setFlag(98304, false);
                     releaseMatch();
                     SeasonSchedule.resetSeasonState();
                     GameState.saveGame();
                     requestTransition(17);
                     break frame;
                  case 2:
                     GameState.setFlag(98304, false);
                     releaseMatch();
                     SeasonSchedule.startSeasonAtCurrent();
                     requestTransition(12);
                     break frame;
                  case 3:
                     GameState.resetRecords();
                     break;
                  case 5:
                     new Transition();
                     break frame;
                  case 6:
                     // Moves every player back to the team he originally belongs to.
                     for(byte team = 0; team < SeasonSchedule.teamCount; ++team) {
                        for(byte slot = 0; slot < 48; ++slot) {
                           RosterData.entries[team * 48 * 3 + slot * 3] = RosterData.entries[team * 48 * 3 + slot * 3 + 2];
                           RosterData.entries[team * 48 * 3 + slot * 3 + 1] = team;
                        }
                     }

                     GameState.saveRosterData();
                     GameState.setTeams(GameState.userTeamId, GameState.cpuTeamId);
                     break;
                  case 7:
                     // Restores the original slot order of every team.
                     for(byte team = 0; team < SeasonSchedule.teamCount; ++team) {
                        // For each original index the loop finds the row that carries it and puts
                        // that row back in place; the three bytes move together so trades stay
                        // intact.
                        byte[][] sorted = new byte[48][3];

                        for(byte slot = 0; slot < 48; ++slot) {
                           for(byte source = 0; source < 48; ++source) {
                              if (RosterData.entries[team * 48 * 3 + source * 3 + 2] == slot) {
                                 sorted[slot][0] = RosterData.entries[team * 48 * 3 + source * 3];
                                 sorted[slot][1] = RosterData.entries[team * 48 * 3 + source * 3 + 1];
                                 sorted[slot][2] = RosterData.entries[team * 48 * 3 + source * 3 + 2];
                                 break;
                              }
                           }
                        }

                        for(byte slot = 0; slot < 48; ++slot) {
                           RosterData.entries[team * 48 * 3 + slot * 3] = sorted[slot][0];
                           RosterData.entries[team * 48 * 3 + slot * 3 + 1] = sorted[slot][1];
                           RosterData.entries[team * 48 * 3 + slot * 3 + 2] = sorted[slot][2];
                        }
                     }

                     GameState.saveRosterData();
                     GameState.setTeams(GameState.userTeamId, GameState.cpuTeamId);
                     break;
                  case 8:
                     // Keeps the trades: restores the user team that was active when the trade
                     // screen opened, then saves.
                     GameState.setTeams(lastUserTeam, GameState.cpuTeamId);
                     GameState.saveRosterData();
                     break;
                  case 9:
                     GameState.saveRosterData();
                     break;
                  default:
                     break frame;
                  }
               }

               requestTransition(4);
               break frame;
            case 20:
               if (!inputSetup) {
                  GameCore.setSoftKey(46, 2);
                  inputSetup = true;
               }

               if (readInputAction() == 1 && GameCore.softKeyCode == 46) {
                  requestTransition(11);
               }
               break frame;
            case 21:
               switch(animState) {
               case 0:
                  // The coin spins in place while waiting for the call.
                  if (++animFrameIndex == 10) {
                     animFrameIndex = 0;
                  }

                  if (!inputSetup) {
                     GameCore.setSoftKey(46, 7);
                     GameCore.setSoftKey(137, 4);
                     inputSetup = true;
                  }

                  switch(readInputAction()) {
                  case 1:
                     if (GameCore.softKeyCode == 46) {
                        SeasonSchedule.undoLastGameMark();
                        requestTransition(14);
                        break;
                     }
                  // Fire, and soft key 137 falling through from above, start the toss: the result
                  // frame is 7 or 2 depending on a random bit, and the coin leaves with a velocity
                  // of 30 pixels per frame (7680 in 8.8).
                  case 4:
                     tossResultFrame = (MatchEngine.nextRandomPositive() & 0x80) != 0 ? (byte)7 : (byte)2;
                     animVelocity = 7680;
                     ++animState;
                     GameCore.clearSoftKeys();
                     inputSetup = false;
                     break;
                  case 2:
                     // Up and down switch the call.
                     callHeads = !callHeads;
                     break;
                  default:
                     break;
                  }

                  needsRedraw = true;
                  break;
               case 1:
                  if (animPos < animMax) {
                     // Gravity of 7 pixels per frame (1792 in 8.8) is taken off the velocity each
                     // frame. Starting at 7680, the first frame moves the coin up by 5888, about
                     // 23 pixels.
                     animVelocity -= 1792;
                     if ((animPos -= animVelocity) >= animMax) {
                        // On reaching the floor the coin bounces with a quarter of its speed,
                        // reversed; a falling velocity of -10000 becomes 2500. Once the bounce
                        // speed is 512 or less, the coin rests on the floor.
                        animVelocity = -(animVelocity >> 2);
                        // Places the coin one unit above the floor (animMax - 1), so the flight
                        // branch keeps running on the next frame until the bounce dies out.
                        animPos -= 1 + (animPos - animMax);
                        if (animVelocity <= 512) {
                           animPos = animMax;
                           animVelocity = 0;
                        }
                     }
                  }

                  // The coin keeps spinning while it is at or above its start height, or until it
                  // shows the result frame; after that the frame stays fixed.
                  if ((animPos <= animStartPos || animFrameIndex != tossResultFrame) && ++animFrameIndex == 10) {
                     animFrameIndex = 0;
                  }

                  // Once the coin rests on the result frame, the call wins when it matches: a
                  // heads call wins on frame 7 and the other call wins on frame 2. A win gives
                  // step 2, a loss step 3.
                  if (animFrameIndex == tossResultFrame && animPos == animMax) {
                     if (tossResultFrame == 2) {
                        if (!callHeads) {
                           animState = 2;
                        } else {
                           animState = 3;
                        }
                     } else if (callHeads) {
                        animState = 2;
                     } else {
                        animState = 3;
                     }
                  }

                  // After a win the choice flag starts set. Otherwise, including during flight, it
                  // flips on every other engine tick, so after a loss it ends on an arbitrary
                  // value.
                  if (animState == 2) {
                     GameState.flags |= 0x4000;
                  } else if ((MatchEngine.stateTicks & 1) == 0) {
                     GameState.flags ^= 0x4000;
                  }

                  needsRedraw = true;
                  break;
               case 2:
               case 3:
                  if (!inputSetup) {
                     GameCore.setSoftKey(46, 2);
                     GameCore.setSoftKey(64, 4);
                     inputSetup = true;
                  }

                  switch(readInputAction()) {
                  case 1:
                     if (GameCore.softKeyCode == 46) {
                        SeasonSchedule.undoLastGameMark();
                        requestTransition(14);
                        break frame;
                     }

                     if (GameCore.softKeyCode == 64) {
                        break;
                     }
                     break frame;
                  case 2:
                     // After a win, up and down toggle the choice flag that firstPossessionSide is
                     // derived from.
                     if (animState == 2) {
                        GameState.flags ^= 0x4000;
                        needsRedraw = true;
                     }
                     break frame;
                  case 4:
                     break;
                  default:
                     break frame;
                  }

                  // Flag 0x4000 set gives side 0; the loading screen then waits for the delay
                  // timer before the match starts.
                  GameState.firstPossessionSide = GameState.hasFlag(16384) ? 0 : 1;
                  requestTransition(13);
                  delayPhase = 2;
                  break;
               default:
                  break;
               }
               break frame;
            case 30: {
               // With flag 1 set the trade screen shows only text 145, and back returns to the
               // menu.
               if (GameState.hasFlag(1)) {
                  if (!inputSetup) {
                     GameCore.setSoftKey(46, 2);
                     inputSetup = true;
                  }

                  if (readInputAction() == 1 && GameCore.softKeyCode == 46) {
                     requestTransition(4);
                  }
                  break frame;
               }

               if (!inputSetup) {
                  if (swapFrom == -1) {
                     // The action soft key is 23 for a row native to the team and 24 for a row
                     // holding a player from another team.
                     if (RosterData.entries[activeTeam * 48 * 3 + cursorIndex * 3 + 1] == activeTeam) {
                        GameCore.setSoftKey(23, 4);
                     } else {
                        GameCore.setSoftKey(24, 4);
                     }

                     GameCore.setSoftKey(46, 2);
                  } else {
                     // Trade rows from 2 on map to CPU slots: offset 5 and cursor 3 give slot 6.
                     // Only native CPU players get the trade soft key.
                     int slot = tradeSlotOffset + cursorIndex - 2;
                     if (RosterData.entries[GameState.cpuTeamId * 48 * 3 + slot * 3 + 1] == GameState.cpuTeamId) {
                        GameCore.setSoftKey(23, 4);
                     } else {
                        GameCore.clearSoftKeys();
                     }

                     GameCore.setSoftKey(46, 2);
                  }

                  inputSetup = true;
               }

               int action = readInputAction();
               switch(action) {
               case 1:
                  if (GameCore.softKeyCode == 46) {
                     if (swapFrom == -1) {
                        // Back from the team list asks about unsaved trades; back from the partner
                        // list cancels the pick and restores the user list position.
                        if (swapChanged) {
                           showDialog(144, 8);
                        } else {
                           GameState.setTeams(lastUserTeam, GameState.cpuTeamId);
                           requestTransition(4);
                        }
                     } else {
                        swapFrom = -1;
                        cursorIndex = savedCursorRestore;
                        scrollOffset = savedScrollRestore;
                     }

                     resetSlide();
                     break frame;
                  }
                  break;
               case 2:
                  // Keeps the cursor on candidate rows 2 to tradeRowCount - 1 while choosing a
                  // partner.
                  if (swapFrom >= 0) {
                     if (cursorIndex < 2) {
                        cursorIndex = 2;
                     }

                     if (cursorIndex >= tradeRowCount) {
                        cursorIndex = tradeRowCount - 1;
                     }
                  }

                  // Clearing inputSetup makes the next frame rebuild the soft keys for the new
                  // row.
                  inputSetup = false;
                  needsRedraw = true;
                  break frame;
               case 3:
                  if (swapFrom == -1) {
                     // Without a pick, left and right step through all teams with wraparound and
                     // load the new team's roster.
                     if ((GameCore.prevDirectionKey & 0x804) != 0) {
                        if (--activeTeam < 0) {
                           activeTeam = SeasonSchedule.teamCount - 1;
                        }
                     } else if (++activeTeam >= SeasonSchedule.teamCount) {
                        activeTeam = 0;
                     }

                     GameState.setTeamsKeepUser(activeTeam, GameState.cpuTeamId, true);
                  } else {
                     if ((GameCore.prevDirectionKey & 0x804) != 0) {
                        // With a pick, left and right step the partner team while skipping the
                        // active team, with wraparound. With 32 teams, active team 31 and partner
                        // 0, going left gives -1, which equals 31 - 32, so the id moves on to -2
                        // and wraps to 30.
                        if (--GameState.cpuTeamId == activeTeam || GameState.cpuTeamId == activeTeam - SeasonSchedule.teamCount) {
                           GameState.cpuTeamId--;
                        }

                        if (GameState.cpuTeamId < 0) {
                           GameState.cpuTeamId += SeasonSchedule.teamCount;
                        }
                     } else {
                        if (++GameState.cpuTeamId == activeTeam || GameState.cpuTeamId == activeTeam + SeasonSchedule.teamCount) {
                           GameState.cpuTeamId++;
                        }

                        if (GameState.cpuTeamId >= SeasonSchedule.teamCount) {
                           GameState.cpuTeamId -= SeasonSchedule.teamCount;
                        }
                     }

                     GameState.setTeamsKeepUser(activeTeam, GameState.cpuTeamId, true);
                  }

                  inputSetup = false;
                  needsRedraw = true;
                  break frame;
               case 4:
                  break;
               default:
                  break frame;
               }

               if (swapFrom == -1) {
                  int picked = cursorIndex;
                  // A row holding a player from another team returns him: his own team's row that
                  // carries his player slot gets back its own player, and this row gets its own
                  // player again.
                  if (RosterData.entries[activeTeam * 48 * 3 + picked * 3 + 1] != activeTeam) {
                     // The player belongs to another team: send him back there.
                     swapChanged = true;
                     int savedUser = GameState.userTeamId;
                     GameState.userTeamId = activeTeam;
                     byte originalSlot = RosterData.entries[activeTeam * 48 * 3 + picked * 3];
                     byte ownerTeam = RosterData.entries[activeTeam * 48 * 3 + picked * 3 + 1];
                     byte homeSlot = RosterData.entries[activeTeam * 48 * 3 + picked * 3 + 2];
                     int ownerSlot = -1;
                     // Finds the row of the owning team whose original index equals this row's
                     // player slot.
                     for(int slot = 0; slot < 48; ++slot) {
                        if (RosterData.entries[ownerTeam * 48 * 3 + slot * 3 + 2] == originalSlot) {
                           ownerSlot = slot;
                           break;
                        }
                     }

                     RosterData.entries[ownerTeam * 48 * 3 + ownerSlot * 3] = originalSlot;
                     RosterData.entries[ownerTeam * 48 * 3 + ownerSlot * 3 + 1] = ownerTeam;
                     RosterData.entries[activeTeam * 48 * 3 + picked * 3] = homeSlot;
                     RosterData.entries[activeTeam * 48 * 3 + picked * 3 + 1] = (byte)activeTeam;
                     GameState.setTeamsKeepUser(activeTeam, GameState.cpuTeamId, true);
                     GameState.userTeamId = savedUser;
                  } else {
                     swapFrom = picked;
                     savedCursorRestore = cursorIndex;
                     savedScrollRestore = scrollOffset;
                     cursorIndex = 2;
                     scrollOffset = 0;
                     // Picking a native player opens the partner list on the next team with
                     // wraparound; the cursor starts at 2, the first candidate row.
                     if ((GameState.cpuTeamId = activeTeam + 1) >= SeasonSchedule.teamCount) {
                        GameState.cpuTeamId = 0;
                     }

                     GameState.setTeams(GameState.userTeamId, GameState.cpuTeamId);
                     // Records the picked player's position group before the active team is
                     // reloaded; render lists only partner players of this group.
                     swapGroup = SeasonSchedule.rosters[0][swapFrom].group;
                     GameState.setTeamsKeepUser(activeTeam, GameState.cpuTeamId, true);
                  }
               } else {
                  swapChanged = true;
                  // A trade happens only when the partner row is native to the CPU team. Each row
                  // then points to the other team's original player row, and its team byte names
                  // that team.
                  if (RosterData.entries[GameState.cpuTeamId * 48 * 3 + (cursorIndex - 2 + tradeSlotOffset) * 3 + 1] == GameState.cpuTeamId) {
                     byte fromSlot = (byte)swapFrom;
                     byte toSlot = (byte)(tradeSlotOffset + cursorIndex - 2);
                     RosterData.entries[activeTeam * 48 * 3 + fromSlot * 3] = RosterData.entries[GameState.cpuTeamId * 48 * 3 + toSlot * 3 + 2];
                     RosterData.entries[activeTeam * 48 * 3 + fromSlot * 3 + 1] = (byte)GameState.cpuTeamId;
                     RosterData.entries[GameState.cpuTeamId * 48 * 3 + toSlot * 3] = RosterData.entries[activeTeam * 48 * 3 + swapFrom * 3 + 2];
                     RosterData.entries[GameState.cpuTeamId * 48 * 3 + toSlot * 3 + 1] = (byte)activeTeam;
                     swapFrom = -1;
                     GameState.setTeamsKeepUser(activeTeam, GameState.cpuTeamId, true);
                     cursorIndex = savedCursorRestore;
                     scrollOffset = savedScrollRestore;
                  }
               }

               inputSetup = false;
               break frame;
            }
            case 31:
               if (!inputSetup) {
                  GameCore.setSoftKey(22, 4);
                  GameCore.setSoftKey(46, 2);
                  inputSetup = true;
               }

               switch(readInputAction()) {
               case 1:
                  if (GameCore.softKeyCode != 22) {
                     savedDepthScroll = 0;
                     savedDepthCursor = 0;
                     // Leaving the depth chart asks for confirmation only if a swap was attempted.
                     if (depthChanged) {
                        showDialog(144, 9);
                     } else {
                        requestTransition(4);
                     }
                  } else {
                     // The first selection marks a row and the second swaps it; the cursor and
                     // scroll are kept for the next visit.
                     toggleSwap();
                     savedDepthCursor = cursorIndex;
                     savedDepthScroll = scrollOffset;
                  }

                  resetSlide();
                  break;
               case 2:
               case 3:
                  needsRedraw = true;
                  break;
               case 4:
                  toggleSwap();
                  break;
               default:
                  break;
               }
               break frame;
            case 34:
               // The extra screen always updates once after entering; once it reports inactive,
               // the switch is left and the main menu follows.
               if (!GameScreen.extraScreen.isActive() && initDone) {
                  break;
               }

               initDone = true;
               GameScreen.extraScreen.update();
               break frame;
            case 35: {
               int previousIndex = GameState.badgeTeamId;
               if (!inputSetup) {
                  GameCore.setSoftKey(46, 7);
                  GameCore.setSoftKey(22, 4);
                  inputSetup = true;
               }

               switch(readInputAction()) {
               case 0:
                  break frame;
               case 1:
                  if (GameCore.softKeyCode == 22) {
                     GameState.saveFlags();
                     requestTransition(4);
                     break;
                  }

                  if (GameCore.softKeyCode == 46) {
                     // Back undoes the browsing: the badge team saved on entry is restored and its
                     // image reloaded.
                     GameState.badgeTeamId = savedBadgeTeam;
                     loadTeamBadge();
                     requestTransition(4);
                  }
                  break;
               case 3:
                  if ((GameCore.prevDirectionKey & 0x804) != 0) {
                     // Badge team ids wrap within 0 to 31, matching the 32 team images.
                     if (--GameState.badgeTeamId < 0) {
                        GameState.badgeTeamId = 31;
                     }
                     break;
                  }

                  if (++GameState.badgeTeamId > 31) {
                     GameState.badgeTeamId = 0;
                  }
                  break;
               case 4:
                  needsRedraw = true;
                  GameState.saveFlags();
                  requestTransition(4);
                  break;
               default:
                  break;
               }

               // The badge image is reloaded only when the team actually changed this frame.
               if (previousIndex != GameState.badgeTeamId) {
                  loadTeamBadge();
               }
               break frame;
            }
            default:
               break frame;
            }

            // Reached only through break stateSwitch, which some screens use to return to the main
            // menu.
            requestTransition(4);
         }
      }

      // Capped at 100; no screen compares it with anything larger.
      if (stateBefore == state && stateTicks < 100) {
         ++stateTicks;
      }

      // Phase 0 slides in and phase 2 slides out; render moves the phase on when the offset
      // reaches 256 or 0.
      if (transitionPhase == 0) {
         slideOffset += 49;
      } else if (transitionPhase == 2) {
         slideOffset -= 49;
      }

      if (slideOffset > 256) {
         slideOffset = 256;
      } else if (slideOffset < 0) {
         slideOffset = 0;
      }

      if (delayPhase == 0) {
         delayTimer += 30;
      } else if (delayPhase == 2) {
         delayTimer -= 30;
      }

      // The return after clamping skips only the lower clamp, which cannot apply in that case.
      if (delayTimer > 256) {
         delayTimer = 256;
         return;
      }

      if (delayTimer < 0) {
         delayTimer = 0;
      }
   }

   /**
    * Draws the current screen. While busy it draws only the loading bar of screen 0 or the loading
    * marquee of other screens. Otherwise it draws only after the first frame and only when a
    * redraw was asked for or a slide is running. It then advances the slide and delay phases and
    * performs the pending switch once both allow it, so a switch always happens from render, after
    * the screen's last slide frame.
    */
   static final void render(Graphics2 g) {
      if (busy) {
         if (state == 0) {
            // The screen is blacked out only on the first loading frame; later frames draw over
            // it.
            if (stateTicks < 1) {
               g.setColor(0);
               g.fillRect(0, 0, 100 * GameScreen.canvas.getWidth() / 100, 100 * GameScreen.canvas.getHeight() / 100);
            }

            int barWidth = 90 * GameScreen.canvas.getWidth() / 100;
            g.setColor(-1);
            g.drawRect(50 * GameScreen.canvas.getWidth() / 100 - 90 * GameScreen.canvas.getWidth() / 100 / 2, 50 * GameScreen.canvas.getHeight() / 100 - 3 * GameScreen.canvas.getHeight() / 100 / 2, barWidth, 3 * GameScreen.canvas.getHeight() / 100);
            // The bar fills in proportion to completed steps over the largest step count seen. On
            // a 176 pixel canvas the bar is 158 wide, so 10 of 40 steps fill 39 pixels. loadPeak
            // is 0 before the first frame, which is why it is checked.
            if (loadPeak > 0) {
               g.fillRect(50 * GameScreen.canvas.getWidth() / 100 - 90 * GameScreen.canvas.getWidth() / 100 / 2, 50 * GameScreen.canvas.getHeight() / 100 - 3 * GameScreen.canvas.getHeight() / 100 / 2, barWidth * loadCompleted / loadPeak, 3 * GameScreen.canvas.getHeight() / 100);
            }
            return;
         }

         if (needsBgRedraw) {
            needsBgRedraw = false;
         }

         if (transitionActive) {
            drawBackground(g, true);
         }

         // Erases the marquee block at its old place before text 33 and the block are drawn again.
         if (marqueeX > 0) {
            g.setColor(clearColor);
            g.fillRect(marqueeX, marqueeY + 3, 3, 6);
         }

         GameCore.drawFontTextIndexed(g, GameCore.fonts[0], 16777215, 0, 50 * GameScreen.canvas.getWidth() / 100, marqueeY - 1 * GameScreen.canvas.getHeight() / 100, 33);
         // The block moves 4 pixels per frame across the loading bar and jumps back to its left
         // end when it reaches the right end or has not started yet.
         if (marqueeX != 0 && marqueeX < 50 * GameScreen.canvas.getWidth() / 100 + loadingBarWidth / 2 - 6) {
            marqueeX += 4;
         } else {
            marqueeX = 50 * GameScreen.canvas.getWidth() / 100 - loadingBarWidth / 2 + 3;
         }

         g.setColor(16777215);
         g.fillRect(marqueeX, marqueeY + 3, 3, 6);
         return;
      }

      // Steady screens are redrawn only on request, while sliding screens draw every frame so the
      // slide is visible.
      if (stateTicks >= 1 && (needsRedraw || transitionPhase != 1)) {
         switch(state) {
         case 1:
            scratchRect.set(0, 0, 100 * GameScreen.canvas.getWidth() / 100, 100 * GameScreen.canvas.getHeight() / 100);
            GameCore.drawFrame(g, scratchRect, 0, true);
            GameCore.showFontPanel(11, font, scratchRect, 3);
            GameCore.drawPanel(g, 17, true);
            // Keeps the prompt redrawn every frame.
            needsRedraw = true;
            break;
         case 2: {
            int elapsedTime = (int)(GameCanvas.now() - stateStartTime);
            GameCore.fillClip(g, 16777215);
            if (elapsedTime > 800) {
               int frameIndex;
               // The logo animation starts after 800 ms and shows frame (elapsed - 900) / 150,
               // falling back to frame 0 past frame 3. At 1200 ms that is frame 2; at 850 ms the
               // division truncates to 0.
               if ((frameIndex = (elapsedTime - 800 - 100) / 150) > 3) {
                  frameIndex = 0;
               }

               g.drawSprite(splashImages[frameIndex], 50 * GameScreen.canvas.getWidth() / 100, 50 * GameScreen.canvas.getHeight() / 100, 3);
               g.drawSprite(splashImages[6], 50 * GameScreen.canvas.getWidth() / 100 + 2, 50 * GameScreen.canvas.getHeight() / 100 + (splashImages[6].image.getHeight() >> 1), 17);
               g.drawSprite(splashImages[7], 50 * GameScreen.canvas.getWidth() / 100, 50 * GameScreen.canvas.getHeight() / 100 + (splashImages[frameIndex].image.getHeight() >> 1) + 5 * GameScreen.canvas.getHeight() / 100, 17);
            }

            g.drawSprite(splashImages[4], 50 * GameScreen.canvas.getWidth() / 100 + 10, 50 * GameScreen.canvas.getHeight() / 100, 40);
            if (elapsedTime > 400) {
               g.drawSprite(splashImages[5], 50 * GameScreen.canvas.getWidth() / 100 + 15, 50 * GameScreen.canvas.getHeight() / 100, 33);
            }
            break;
         }
         case 3: {
            g.drawSprite(titleImage, 0, 100 * GameScreen.canvas.getHeight() / 100, 36);
            if (confirmPrompt) {
               g.setColor(0);
               // The prompt band covers both choices; the chosen one uses the highlight font and
               // color.
               g.fillRect(0, (100 * GameScreen.canvas.getHeight() / 100 - 1 * GameScreen.canvas.getHeight() / 100 * 3) / 2 - font.height(), 100 * GameScreen.canvas.getWidth() / 100, 1 * GameScreen.canvas.getHeight() / 100 * 3 + (font.height() << 1));
               scratchRect.set(0, (100 * GameScreen.canvas.getHeight() / 100 - 1 * GameScreen.canvas.getHeight() / 100) / 2 - font.height(), 100 * GameScreen.canvas.getWidth() / 100, 0);
               GameCore.drawFontImageRect(g, menuChosen ? highlightFont : font, menuChosen ? 16776960 : 16777215, ResourceLoader.getText(1), scratchRect, 17);
               scratchRect.set(0, (100 * GameScreen.canvas.getHeight() / 100 + 1 * GameScreen.canvas.getHeight() / 100) / 2, 100 * GameScreen.canvas.getWidth() / 100, 0);
               GameCore.drawFontImageRect(g, !menuChosen ? highlightFont : font, !menuChosen ? 16776960 : 16777215, ResourceLoader.getText(31), scratchRect, 17);
            } else if (stateTicks % 10 < 5) {
               scratchRect.set(0, 100 * GameScreen.canvas.getHeight() / 100 - font.height() - (1 * GameScreen.canvas.getHeight() / 100 << 1), 100 * GameScreen.canvas.getWidth() / 100, font.height() + (1 * GameScreen.canvas.getHeight() / 100 << 1));
               GameCore.drawFrame(g, scratchRect, 2121856, true);
               GameCore.drawFontImageRect(g, font, 16777215, ResourceLoader.getText(311), scratchRect, 3);
            }

            needsRedraw = false;
            break;
         }
         case 4:
            if (needsRedraw) {
               // The list and the cursor sprite come from menuPanels; the submenu cases draw the
               // main list on the left and the submenu on the right half, each highlighting its
               // own selected item.
               drawMenuList(g, mainMenuItems, hasSavedGame ? 0 : 1, 1, 3, true);
               int rowHeight = menuPanels[3].height;
               switch(subMenuId) {
               case 29:
                  drawOptionList(g, mainMenuItems, 0, menuPanels[2].y, rowHeight, 29);
                  drawOptionList(g, helpItems, 50 * GameScreen.canvas.getWidth() / 100, menuPanels[2].y, rowHeight, helpItems[cursorIndex]);
                  // Remembers the submenu row so it can be restored when the submenu is rebuilt.
                  savedCursor = cursorIndex;
                  break;
               case 33:
                  drawOptionList(g, mainMenuItems, 0, menuPanels[2].y, rowHeight, 33);
                  drawOptionList(g, optionItems, 50 * GameScreen.canvas.getWidth() / 100, menuPanels[2].y, rowHeight, optionItems[cursorIndex]);
                  savedCursor = cursorIndex;
                  break;
               case 138:
                  drawOptionList(g, mainMenuItems, 0, menuPanels[2].y, rowHeight, 138);
                  drawOptionList(g, teamItems, 50 * GameScreen.canvas.getWidth() / 100, menuPanels[2].y, rowHeight, teamItems[cursorIndex]);
                  savedCursor = cursorIndex;
                  break;
               default:
                  drawOptionList(g, mainMenuItems, 0, menuPanels[2].y, rowHeight, mainMenuItems[cursorIndex + (hasSavedGame ? 0 : 1)]);
                  break;
               }

               if (transitionPhase == 1) {
                  // The cursor sprite is drawn only in the steady phase, next to the row at
                  // cursorIndex.
                  g.drawSprite(cursorSprite, 0, menuPanels[2].y + cursorIndex * rowHeight + (menuPanels[3].height - 1 * GameScreen.canvas.getHeight() / 100) / 2, 6);
               }
            }
            break;
         case 5:
            if (!busy) {
               PlayScreen.renderFrame(g);
            }
            break;
         case 8: {
            drawMenuList(g, recordLabels, 0, 53, 4, false);
            showFocus = false;
            int played = GameState.careerGames;
            int won = GameState.careerWins;
            int tied = GameState.careerTies;
            drawStatNumber(g, 0, played, 8);
            drawStatNumber(g, 1, won, 8);
            // Losses are derived as played minus wins and ties.
            drawStatNumber(g, 2, played - (won + tied), 8);
            // Rates and averages divide by games played, so with no games rows 3 to 5 show text 76
            // instead.
            if (played == 0) {
               for(int row = 3; row < 6; ++row) {
                  drawRow(g, row, 76, 8);
               }
               break;
            }

            // Win rate as a whole percentage: 7 wins in 10 games give 70.
            drawStatNumber(g, 3, won * 100 / played, 8);
            drawStatNumber(g, 4, GameState.careerPointsFor / played, 8);
            drawStatNumber(g, 5, GameState.careerPointsAgainst / played, 8);
            break;
         }
         case 9:
         case 10:
         case 33:
            needsRedraw = false;
            drawBackground(g, true);
            GameCore.drawPanel(g, 17, true);
            break;
         case 11: {
            drawBackground(g, false);
            scratchRect.set(menuPanels[1].x, slideY(menuPanels[1].y, slideOffset), menuPanels[1].width, menuPanels[1].height);
            GameCore.drawFontImageRect(g, font, 16777215, GameState.userTeam.name, menuPanels[1], 3);
            int row = 0;

            for(int i = 0; i < 48; ++i) {
               TeamEntry entry = SeasonSchedule.rosters[0][i];
               drawRowText(g, row, SeasonSchedule.positionNames[entry.group], 4);
               drawRowText(g, row, entry.label, 8);
               // Records which roster entry sits on the cursor row for the update of this screen.
               if (row == cursorIndex) {
                  hoverIndex = i;
               }

               ++row;
            }
            break;
         }
         case 12: {
            Sprite savedBackground = backgroundSprite;
            backgroundSprite = teamSelectBackground;
            drawBackground(g, false);
            backgroundSprite = savedBackground;
            int separatorColor = 3815994;
            GameCore.drawFrame(g, menuPanels[1], 2368548, true);
            GameCore.drawFontTextInRect(g, font, 16777215, 3, menuPanels[1], 3);
            int top = menuPanels[1].bottom + 1 * GameScreen.canvas.getHeight() / 100;
            g.drawSprite(versusSprite, 50 * GameScreen.canvas.getWidth() / 100, top, 17);
            int barsTop = top + versusSprite.image.getHeight();
            int y = barsTop;

            for(int i = 0; i < 4; ++i) {
               g.drawSprite(rowBarSprite, 50 * GameScreen.canvas.getWidth() / 100, y, 17);
               GameCore.drawFontTextIndexed(g, font, 16777215, ratingLabels[i], 50 * GameScreen.canvas.getWidth() / 100, y + 5, 3);
               g.setColor(userColor);
               // A rating r gives a bar (r + 1) * 8 pixels wide, so rating 3 gives 32 pixels; a
               // one-pixel separator marks its end.
               int userBar = (SeasonSchedule.teams[GameState.userTeamId].ratings[i] + 1 << 5) / 4;
               g.fillRect(50 * GameScreen.canvas.getWidth() / 100 - 16, y + 10, userBar, 6);
               g.setColor(separatorColor);
               g.fillRect(50 * GameScreen.canvas.getWidth() / 100 - 16 + userBar, y + 10, 1, 6);
               g.setColor(cpuColor);
               int cpuBar = (SeasonSchedule.teams[GameState.cpuTeamId].ratings[i] + 1 << 5) / 4;
               g.fillRect(50 * GameScreen.canvas.getWidth() / 100 - 16, y + 19, cpuBar, 6);
               g.setColor(separatorColor);
               g.fillRect(50 * GameScreen.canvas.getWidth() / 100 - 16 + cpuBar, y + 19, 1, 6);
               y += rowBarSprite.image.getHeight();
            }

            int halfBar = rowBarSprite.image.getWidth() / 2;
            g.drawSprite(userJerseySprite, 50 * GameScreen.canvas.getWidth() / 100 - halfBar, barsTop, 24);
            g.drawSprite(cpuJerseySprite, 50 * GameScreen.canvas.getWidth() / 100 + halfBar, barsTop, 20);
            // The home and away jerseys swap sides when a season game has the user playing away.
            if (!GameState.hasFlag(256) && GameState.seasonStage != 0 && GameState.userHome != 1) {
               g.drawSprite(awayJerseySprite, 50 * GameScreen.canvas.getWidth() / 100 - halfBar, barsTop + userJerseySprite.image.getHeight(), 24);
               g.drawSprite(homeJerseySprite, 50 * GameScreen.canvas.getWidth() / 100 + halfBar, barsTop + userJerseySprite.image.getHeight(), 20);
            } else {
               g.drawSprite(homeJerseySprite, 50 * GameScreen.canvas.getWidth() / 100 - halfBar, barsTop + userJerseySprite.image.getHeight(), 24);
               g.drawSprite(awayJerseySprite, 50 * GameScreen.canvas.getWidth() / 100 + halfBar, barsTop + userJerseySprite.image.getHeight(), 20);
            }

            int width = userJerseySprite.image.getWidth();
            int logoOffset = halfBar + width / 2;
            int jerseyHeight = userJerseySprite.image.getHeight() + homeJerseySprite.image.getHeight();
            int logoY = barsTop + jerseyHeight / 2;
            g.drawSprite(userTeamImage, 50 * GameScreen.canvas.getWidth() / 100 - logoOffset, logoY, 3);
            g.drawSprite(cpuTeamImage, 50 * GameScreen.canvas.getWidth() / 100 + logoOffset, logoY, 3);
            int arrowUpY = logoY - userTeamImage.image.getHeight() / 2 - (1 * GameScreen.canvas.getHeight() / 100 << 1);
            int arrowDownY = logoY + userTeamImage.image.getHeight() / 2 + (1 * GameScreen.canvas.getHeight() / 100 << 1);
            int arrowX;
            if (activeIsUser) {
               arrowX = 50 * GameScreen.canvas.getWidth() / 100 - logoOffset;
            } else {
               arrowX = 50 * GameScreen.canvas.getWidth() / 100 + logoOffset;
            }

            g.drawSprite(arrowSprites[2], arrowX, arrowUpY, 33);
            g.drawSprite(arrowSprites[3], arrowX, arrowDownY, 17);
            int panelOffset = logoOffset + width / 2;
            g.drawSprite(leftPanelSprite, 50 * GameScreen.canvas.getWidth() / 100 - panelOffset, barsTop, 24);
            g.drawSprite(rightPanelSprite, 50 * GameScreen.canvas.getWidth() / 100 + panelOffset, barsTop, 20);
            g.drawSprite(namePlateSprite, 50 * GameScreen.canvas.getWidth() / 100, barsTop + jerseyHeight, 17);
            GameCore.drawFontImageAt(g, font, 16777215, SeasonSchedule.teams[GameState.userTeamId].name, 50 * GameScreen.canvas.getWidth() / 100 - panelOffset + 2 * GameScreen.canvas.getWidth() / 100, barsTop + jerseyHeight + namePlateSprite.image.getHeight() / 2, 6);
            GameCore.drawFontImageAt(g, font, 16777215, SeasonSchedule.teams[GameState.cpuTeamId].name, 50 * GameScreen.canvas.getWidth() / 100 + panelOffset - 2 * GameScreen.canvas.getWidth() / 100, barsTop + jerseyHeight + namePlateSprite.image.getHeight() / 2, 10);
            // A frame marks the side that up and down currently change.
            int markerX = activeIsUser ? 50 * GameScreen.canvas.getWidth() / 100 - panelOffset : 50 * GameScreen.canvas.getWidth() / 100 + rowBarSprite.image.getWidth() / 2;
            g.drawSprite(markerSprite, markerX + 2 * GameScreen.canvas.getWidth() / 100, barsTop + 1 * GameScreen.canvas.getHeight() / 100, 20);
            g.drawRect(markerX - 1, barsTop - 1, width, jerseyHeight);
            break;
         }
         case 13: {
            int width = backgroundSprite.image.getWidth();
            int height = backgroundSprite.image.getHeight();
            // Column and row counts are rounded up so the tiles cover the whole canvas; a 176
            // pixel width with 32 pixel tiles needs 6 columns.
            int columns = 100 * GameScreen.canvas.getWidth() / 100 % width == 0 ? 100 * GameScreen.canvas.getWidth() / 100 / width : 100 * GameScreen.canvas.getWidth() / 100 / width + 1;
            int rows = 100 * GameScreen.canvas.getHeight() / 100 % height == 0 ? 100 * GameScreen.canvas.getHeight() / 100 / height : 100 * GameScreen.canvas.getHeight() / 100 / height + 1;
            for(int col = 0; col < columns; ++col) {
               for(int row = 0; row < rows; ++row) {
                  g.drawSprite(backgroundSprite, col * width, row * height, 20);
               }
            }

            // After a resume, the title image is loaded fresh for this draw.
            if (needsBgRedraw) {
               g.drawSprite(ResourceLoader.loadSprite(titleImageId), 50 * GameScreen.canvas.getWidth() / 100, 50 * GameScreen.canvas.getHeight() / 100, 3);
            } else {
               g.drawSprite(titleImage, 50 * GameScreen.canvas.getWidth() / 100, 50 * GameScreen.canvas.getHeight() / 100, 3);
            }

            boolean temporaryOverlay = false;
            // If the loading bar sprite was released, a temporary copy is loaded for one draw and
            // dropped afterwards, recomputing the marquee height from it.
            if (needsBgRedraw && loadingBarSprite == null) {
               temporaryOverlay = true;
               loadingBarWidth = (loadingBarSprite = ResourceLoader.loadSprite(158)).image.getWidth();
               marqueeY = 100 * GameScreen.canvas.getHeight() / 100 - loadingBarSprite.image.getHeight() - 1 * GameScreen.canvas.getHeight() / 100;
            }

            g.drawSprite(loadingBarSprite, 50 * GameScreen.canvas.getWidth() / 100, marqueeY, 17);
            if (temporaryOverlay) {
               loadingBarSprite = null;
            }

            if (needsBgRedraw) {
               needsBgRedraw = false;
            }
            break;
         }
         case 14: {
            drawBackground(g, true);
            // The home team is always on the left.
            int leftTeam = GameState.userHome == 1 ? GameState.userTeamId : GameState.cpuTeamId;
            int rightTeam = GameState.userHome == 1 ? GameState.cpuTeamId : GameState.userTeamId;
            drawRowText(g, 0, SeasonSchedule.teams[leftTeam].name, 4);
            drawRow(g, 2, 93, 1);
            drawRowText(g, 4, SeasonSchedule.teams[rightTeam].name, 8);
            break;
         }
         case 15: {
            drawBackground(g, true);
            g.drawSprite(titleImage, 50 * GameScreen.canvas.getWidth() / 100, 60 * GameScreen.canvas.getHeight() / 100, 3);
            GameCore.drawPanel(g, 17, false);
            break;
         }
         case 16: {
            isUserTeam = false;
            drawBackground(g, true);
            if (transitionPhase == 1) {
               drawSideArrows(g, menuPanels[3].y + menuPanels[3].height / 2);
            }

            // Header text: conference text at 99 + conference, then the division text at 101 +
            // division, joined with the separator.
            ResourceLoader.loadText(99 + (divisionKey >> 2), ResourceLoader.textBuffer);
            ResourceLoader.textBuffer.append(ResourceLoader.separator);
            ResourceLoader.appendText(101 + (divisionKey & 3), ResourceLoader.textBuffer);
            drawRowText(g, 0, ResourceLoader.textBuffer, 1);
            // Shows the week number while weeks remain, text 84 after the last week.
            if (GameState.seasonWeeks >= GameState.seasonWeek) {
               ResourceLoader.loadText(83, ResourceLoader.textBuffer);
               ResourceLoader.textBuffer.append(GameState.seasonWeek + 1);
               drawRowText(g, 1, ResourceLoader.textBuffer, 1);
            } else {
               drawRowText(g, 1, ResourceLoader.getText(84), 1);
            }

            int found = 0;
            int teamIndex = 0;
            // Collects the first four teams of the shown division in team order. The loop has no
            // other stop, so every division must have at least four teams.
            while(found < 4) {
               if (SeasonSchedule.teams[teamIndex].conference == divisionKey >> 2 && SeasonSchedule.teams[teamIndex].division == (divisionKey & 3)) {
                  rankOrder[found++] = teamIndex;
               }

               ++teamIndex;
            }

            // Orders the division by wins, then by the lower tiebreak value.
            for(int i = 0; i < 3; ++i) {
               for(int j = i + 1; j < 4; ++j) {
                  Team first = SeasonSchedule.teams[rankOrder[i]];
                  Team second;
                  if ((second = SeasonSchedule.teams[rankOrder[j]]).wins > first.wins || second.wins == first.wins && second.tiebreak < first.tiebreak) {
                     int swap = rankOrder[i];
                     rankOrder[i] = rankOrder[j];
                     rankOrder[j] = swap;
                  }
               }
            }

            // Header letters sit above the numbers: W over column 2, L over column 1.
            standingsColumns[3].set(standingsColumns[2].x, slideY(standingsColumns[2].y, slideOffset), standingsColumns[3].width, standingsColumns[3].height);
            GameCore.drawFontImageRect(g, font, 16777215, new Buffer("W"), standingsColumns[3], 3);
            standingsColumns[3].set(standingsColumns[1].x, slideY(standingsColumns[1].y, slideOffset), standingsColumns[3].width, standingsColumns[3].height);
            GameCore.drawFontImageRect(g, font, 16777215, new Buffer("L"), standingsColumns[3], 3);

            for(int i = 0; i < 4; ++i) {
               isUserTeam = rankOrder[i] == GameState.userTeamId;
               Team team = SeasonSchedule.teams[rankOrder[i]];
               drawRowText(g, i + 3, team.name, 4);
               ResourceLoader.textBuffer.setLength(0);
               ResourceLoader.textBuffer.append(team.wins);
               // Numbers go one row below the header per team; the scratch column is moved onto
               // column 2 for wins and column 1 for losses.
               standingsColumns[3].set(standingsColumns[2].x, slideY(standingsColumns[2].y + (i + 1) * standingsColumns[1].height, slideOffset), standingsColumns[3].width, standingsColumns[3].height);
               GameCore.drawFontImageRect(g, isUserTeam ? highlightFont : font, 16777215, ResourceLoader.textBuffer, standingsColumns[3], 3);
               ResourceLoader.textBuffer.setLength(0);
               ResourceLoader.textBuffer.append(team.losses);
               standingsColumns[3].set(standingsColumns[1].x, slideY(standingsColumns[1].y + (i + 1) * standingsColumns[0].height, slideOffset), standingsColumns[3].width, standingsColumns[3].height);
               GameCore.drawFontImageRect(g, isUserTeam ? highlightFont : font, 16777215, ResourceLoader.textBuffer, standingsColumns[3], 3);
            }
            break;
         }
         case 17: {
            drawMenuList(g, setupRowTexts, 0, 65, 3, true);
            int rowHeight = menuPanels[3].height;
            int rowWidth = menuPanels[3].width;
            int y = menuPanels[2].y + rowHeight / 2;
            if (transitionPhase == 1) {
               g.drawSprite(arrowSprites[0], 2 * GameScreen.canvas.getWidth() / 100, y, 6);
               g.drawSprite(arrowSprites[1], rowWidth - 2 * GameScreen.canvas.getWidth() / 100, y, 10);
            }

            int iconY = y + rowHeight;
            // The caption slides in from the left, starting 20 progress units after the screen.
            int slideX = interpolate(-rowWidth, 0, 20, 128, slideOffset);
            GameCore.drawFontTextIndexed(g, font, 16777215, seasonTypeCaption, rowWidth / 2 + slideX, iconY, 3);
            int secondY = iconY + rowHeight;
            if (transitionPhase == 1) {
               g.drawSprite(arrowSprites[0], 2 * GameScreen.canvas.getWidth() / 100, secondY, 6);
               g.drawSprite(arrowSprites[1], rowWidth - 2 * GameScreen.canvas.getWidth() / 100, secondY, 10);
            }
            break;
         }
         case 18:
            needsRedraw = false;
            drawBackground(g, true);
            GameCore.drawPanel(g, 17, true);
            break;
         case 20: {
            drawBackground(g, true);
            drawRowText(g, 1, selectedPlayer.label, 4);
            drawRowText(g, 1, SeasonSchedule.positionNames[selectedPlayer.group], 8);

            for(int i = 0; i < 4; ++i) {
               // Rows with a 0 label are hidden. Grades map values 0 and 1 to text 293, 2 to 6 to
               // texts 294 to 298, and anything higher to 299.
               if (statLabels[i] != 0) {
                  drawRow(g, i + 3, statLabels[i], 4);
                  int row = i + 3;
                  int value = statValues[i];
                  Buffer grade;
                  switch(value) {
                  case 0:
                  case 1:
                     grade = ResourceLoader.getText(293);
                     break;
                  case 2:
                     grade = ResourceLoader.getText(294);
                     break;
                  case 3:
                     grade = ResourceLoader.getText(295);
                     break;
                  case 4:
                     grade = ResourceLoader.getText(296);
                     break;
                  case 5:
                     grade = ResourceLoader.getText(297);
                     break;
                  case 6:
                     grade = ResourceLoader.getText(298);
                     break;
                  default:
                     grade = ResourceLoader.getText(299);
                     break;
                  }

                  drawRowText(g, row, grade, 8);
               }
            }
            break;
         }
         case 21: {
            // Each coin frame has 6 bytes: byte 0 is the left edge in the strip, byte 2 the right
            // edge and byte 4 the x offset of the coin's center.
            int frameOffset = animFrameIndex * 6;
            int sourceX = animData[frameOffset] & 0xff;
            int sourceWidth = (animData[frameOffset + 2] & 0xff) - sourceX;
            int height = animFrames.image.getHeight();
            int anchorX = animData[frameOffset + 4] & 0xff;
            int y = slideY(animPos >> 8, slideOffset);
            drawBackground(g, true);
            switch(animState) {
            case 0:
               showFocus = true;
               // Highlights row 1 for the heads call and row 2 for the other call.
               cursorIndex = callHeads ? 1 : 2;
               drawHighlight(g);
               drawRow(g, 0, 126, 1);
               drawRow(g, 1, 127, 1);
               drawRow(g, 2, 128, 1);
               break;
            case 2:
               showFocus = true;
               cursorIndex = GameState.hasFlag(16384) ? 1 : 2;
               drawHighlight(g);
               drawRow(g, 0, 129, 1);
               drawRow(g, 1, 131, 1);
               drawRow(g, 2, 130, 1);
               break;
            case 3:
               showFocus = false;
               ResourceLoader.textBuffer.setLength(0);
               ResourceLoader.textBuffer.append(GameState.cpuTeam.name);
               ResourceLoader.appendText(132, ResourceLoader.textBuffer);
               drawRowText(g, 0, ResourceLoader.textBuffer, 1);
               // The second line shows the CPU's choice, text 133 or 134, depending on flag
               // 0x4000.
               if ((GameState.flags & 0x4000) == 0) {
                  ResourceLoader.textBuffer.setLength(0);
                  ResourceLoader.textBuffer.append(GameState.cpuTeam.name);
                  ResourceLoader.appendText(133, ResourceLoader.textBuffer);
                  drawRowText(g, 1, ResourceLoader.textBuffer, 1);
                  break;
               }

               ResourceLoader.textBuffer.setLength(0);
               ResourceLoader.textBuffer.append(GameState.cpuTeam.name);
               ResourceLoader.appendText(134, ResourceLoader.textBuffer);
               drawRowText(g, 1, ResourceLoader.textBuffer, 1);
               break;
            default:
               break;
            }

            // The coin is drawn centered by its anchor byte at its animated height, lowered by one
            // sixteenth of half the screen height.
            g.drawRegion(animFrames, sourceX, 0, sourceWidth, height, 0, 50 * GameScreen.canvas.getWidth() / 100 - anchorX, y + 50 * GameScreen.canvas.getHeight() / 100 / 16, 20);
            break;
         }
         case 30: {
            drawBackground(g, false);
            if (GameState.hasFlag(1)) {
               GameCore.showFontPanel(145, font, GameCore.screenRect, 3);
               GameCore.drawPanel(g, 17, true);
               break;
            }

            if (swapFrom == -1) {
               scratchRect.set(menuPanels[1].x, slideY(menuPanels[1].y, slideOffset), menuPanels[1].width, menuPanels[1].height);
               GameCore.drawFontImageRect(g, font, 16777215, GameState.userTeam.name, menuPanels[1], 3);
               drawSideArrows(g, scratchRect.y + scratchRect.height / 2);

               for(int i = 0; i < 48; ++i) {
                  TeamEntry entry = SeasonSchedule.rosters[0][i];
                  drawRowText(g, i, SeasonSchedule.positionNames[entry.group], 4);
                  drawRowText(g, i, entry.label, 8);
               }
               break;
            }

            scratchRect.set(menuPanels[1].x, slideY(menuPanels[1].y, slideOffset), menuPanels[1].width, menuPanels[1].height);
            GameCore.drawFontImageRect(g, font, 16777215, GameState.userTeam.name, menuPanels[1], 3);
            drawRowText(g, 0, SeasonSchedule.positionNames[SeasonSchedule.rosters[0][swapFrom].group], 4);
            drawRowText(g, 0, SeasonSchedule.rosters[0][swapFrom].label, 8);
            drawRowText(g, 1, GameState.cpuTeam.name, 1);
            drawSideArrows(g, scratchRect.y + scratchRect.height / 2);
            // Rebuilds the partner rows: CPU players of the picked group go from row 2 on, and
            // tradeSlotOffset counts the slots before the first match. This mapping assumes the
            // group's players sit next to each other; for example slots 5 to 7 give offset 5 and
            // rows 2 to 4.
            tradeRowCount = 2;
            tradeSlotOffset = 0;
            boolean found = false;

            for(int i = 0; i < 48; ++i) {
               TeamEntry entry;
               if ((entry = SeasonSchedule.rosters[1][i]).group == swapGroup) {
                  found = true;
                  drawRowText(g, tradeRowCount, SeasonSchedule.positionNames[entry.group], 4);
                  drawRowText(g, tradeRowCount, entry.label, 8);
                  ++tradeRowCount;
               } else if (!found) {
                  ++tradeSlotOffset;
               }
            }
            break;
         }
         case 31: {
            drawBackground(g, false);
            scratchRect.set(menuPanels[1].x, slideY(menuPanels[1].y, slideOffset), menuPanels[1].width, menuPanels[1].height);
            GameCore.drawFontImageRect(g, font, 16777215, GameState.userTeam.name, menuPanels[1], 3);

            for(int i = 0; i < 48; ++i) {
               TeamEntry entry = SeasonSchedule.rosters[0][i];
               drawRowText(g, i, SeasonSchedule.positionNames[entry.group], 4);
               drawRowText(g, i, entry.label, 8);
            }
            break;
         }
         case 34:
            GameScreen.extraScreen.paint(g);
            break;
         case 35: {
            drawBackground(g, true);
            g.drawSprite(teamBadge, 50 * GameScreen.canvas.getWidth() / 100, 50 * GameScreen.canvas.getHeight() / 100, 3);
            int leftX = 50 * GameScreen.canvas.getWidth() / 100 - teamBadge.image.getWidth();
            int rightX = 50 * GameScreen.canvas.getWidth() / 100 + teamBadge.image.getWidth();
            int y = 50 * GameScreen.canvas.getHeight() / 100;
            g.drawSprite(arrowSprites[0], leftX, y, 10);
            g.drawSprite(arrowSprites[1], rightX, y, 6);
            GameCore.drawFontImageAt(g, font, 16777215, SeasonSchedule.teams[GameState.badgeTeamId].name, 50 * GameScreen.canvas.getWidth() / 100, 50 * GameScreen.canvas.getHeight() / 100 - teamBadge.image.getHeight() / 2 - 1 * GameScreen.canvas.getHeight() / 100, 33);
            break;
         }
         default:
            break;
         }

         // The title screen never takes part in slide switches; it moves on through setState
         // directly.
         if (state != 3) {
            // Slide-out end: phase 2 reaching offset 0 moves to phase 3, just as phase 0 reaching
            // 256 moves to steady phase 1.
            if (transitionPhase == 0 && slideOffset == 256 || transitionPhase == 2 && slideOffset == 0) {
               ++transitionPhase;
            }

            if (delayPhase == 0 && delayTimer == 256 || delayPhase == 2 && delayTimer == 0) {
               ++delayPhase;
            }

            // The switch waits in phase 3 while delayPhase is 2, until the delay timer has reached
            // 0.
            if (transitionPhase == 3 && delayPhase != 2) {
               setState(nextState);
            }
         }
      }
   }

   /**
    * Starts a slide-out toward target. The soft keys are cleared at once so no key of the old
    * screen fires during the slide.
    */
   static final void requestTransition(int target) {
      GameCore.clearSoftKeys();
      nextState = target;
      transitionPhase = 2;
   }

   /**
    * Switches screens. First the old screen frees what it loaded, then the shared cursor, slide
    * and input fields are reset, then the new screen loads its assets and sets listLength, focus
    * and busy. resume calls it with the current screen to rebuild it; previousState lets team
    * select tell such a rebuild apart from a fresh entry.
    */
   private static void setState(int newState) {
      // Set first so the splash teardown can tell whether it is being rebuilt or left.
      nextState = newState;
      switch(state) {
      case 2:
         if (nextState != 2) {
            for(int i = 0; i < splashImages.length; ++i) {
               splashImages[i] = null;
            }
         }
         break;
      case 3:
         titleImage = null;
         GameScreen.collectGarbage();
         // Leaving the title loads the menu assets that every later menu screen draws with.
         loadMenuAssets();
         break;
      case 5:
         // Leaving the match releases it, saves, and reloads the menu assets.
         returnToMenu();
         break;
      case 9:
      case 10:
      case 33:
         GameScreen.collectGarbage();
         break;
      case 12:
         userTeamImage = null;
         cpuTeamImage = null;
         leftPanelSprite = null;
         rightPanelSprite = null;
         versusSprite = null;
         namePlateSprite = null;
         rowBarSprite = null;
         teamSelectBackground = null;
         userJerseySprite = null;
         cpuJerseySprite = null;
         homeJerseySprite = null;
         awayJerseySprite = null;
         markerSprite = null;
         GameScreen.collectGarbage();
         break;
      case 13:
         loadingBarSprite = null;
         break;
      case 15:
         titleImage = null;
         GameScreen.collectGarbage();
         break;
      case 21:
         animData = null;
         animFrames = null;
         GameScreen.collectGarbage();
         break;
      case 35:
         teamBadge = null;
         GameScreen.collectGarbage();
         break;
      default:
         break;
      }

      // Stored before the new state is set, for the team select entry check.
      previousState = state;
      state = newState;
      stateTicks = 0;
      needsRedraw = false;
      slideOffset = 0;
      transitionPhase = 0;
      // Every screen starts busy; setups that have all their data ready clear it right away.
      busy = true;
      GameCore.resetScroll();
      GameCore.clearSoftKeys();
      inputSetup = false;
      cursorIndex = 0;
      scrollOffset = 0;
      listLength = 0;
      switch(state) {
      case 0:
         // Marks loading as started so the start prompt is never registered, and resets the load
         // counters.
         introStarted = true;
         resetLoadCounters();
         busy = true;
         needsRedraw = true;
         break;
      case 1:
         busy = false;
         GameCore.setSoftKey(61, 4);
         GameCore.setSoftKey(63, 3);
         break;
      case 2:
         clearColor = 0;
         showFocus = false;
         listLength = 1;
         stateStartTime = GameCanvas.now();
         break;
      case 3:
         showFocus = false;
         listLength = 1;
         titleImage = ResourceLoader.loadSprite(167);
         busy = false;
         needsRedraw = true;
         SoundManager.playSound(72);
         // Draws one random number on entering the title; it only advances the generator.
         MatchEngine.nextRandomPositive();
         break;
      case 4:
         openMainMenu();
         break;
      case 5:
         // Roster data is dropped before loading the match.
         RosterData.entries = null;
         RosterData.loaded = false;
         GameScreen.collectGarbage();
         busy = true;
         needsRedraw = false;
         menuReady = false;
         teamsDirty = false;
         resetLoadCounters();
         break;
      case 8:
         showFocus = false;
         listLength = recordLabels.length;
         busy = false;
         needsRedraw = true;
         break;
      case 9:
         // Each text screen loads its text bank only for the time needed to build the panel.
         ResourceLoader.loadBank(2);
         showTextScreen(339);
         ResourceLoader.releaseBank(2);
         returnState = 4;
         break;
      case 10:
         ResourceLoader.loadBank(3);
         showTextScreen(340);
         ResourceLoader.releaseBank(3);
         returnState = 4;
         break;
      case 11:
         showFocus = true;
         listLength = 0;

         for(int i = 0; i < 48; ++i) {
            // Counts roster entries with a valid index; negative indexes mark empty slots.
            System.out.println(new StringBuffer().append("").append(i).append(". Player ID: ").append(SeasonSchedule.rosters[0][i].index).toString());
            if (SeasonSchedule.rosters[0][i].index >= 0) {
               ++listLength;
            }
         }

         busy = false;
         needsRedraw = true;
         delayPhase = 2;
         cursorIndex = savedRosterCursor;
         scrollOffset = savedRosterScroll;
         break;
      case 12:
         // On a fresh entry, a pending side exchange is applied once and the choice resets to the
         // user playing home on the left.
         if (previousState != 12) {
            if (swapUserCpu) {
               System.out.println("stateGameSelect_initialize swapUserWithCPUTeam");
               int swap = GameState.cpuTeamId;
               GameState.cpuTeamId = GameState.userTeamId;
               GameState.userTeamId = swap;
            }

            GameState.userHome = 1;
            activeIsUser = true;
            swapUserCpu = false;
         }

         showFocus = true;
         listLength = menuCodes.length;
         busy = false;
         needsRedraw = true;
         // The opponent is picked before the images are loaded so both match the final teams.
         pickOpponent();
         userTeamImage = ResourceLoader.loadSprite(teamImageIds[GameState.userTeamId]);
         cpuTeamImage = ResourceLoader.loadSprite(teamImageIds[GameState.cpuTeamId]);
         leftPanelSprite = ResourceLoader.loadSprite(92);
         rightPanelSprite = ResourceLoader.loadSprite(93);
         versusSprite = ResourceLoader.loadSprite(94);
         namePlateSprite = ResourceLoader.loadSprite(95);
         rowBarSprite = ResourceLoader.loadSprite(96);
         teamSelectBackground = ResourceLoader.loadSprite(156);
         markerSprite = ResourceLoader.loadSprite(97);
         updateTeamImages();
         GameState.setTeams(GameState.userTeamId, GameState.cpuTeamId);
         break;
      case 13: {
         showFocus = false;
         listLength = 1;
         GameScreen.collectGarbage();
         int pick;
         // One of three title images is picked at random for the loading screen.
         if ((pick = MatchEngine.randomRange(0, 3)) == 0) {
            titleImageId = 164;
         } else if (pick == 1) {
            titleImageId = 165;
         } else {
            titleImageId = 166;
         }

         titleImage = ResourceLoader.loadSprite(titleImageId);
         loadingBarWidth = (loadingBarSprite = ResourceLoader.loadSprite(158)).image.getWidth();
         marqueeY = 100 * GameScreen.canvas.getHeight() / 100 - loadingBarSprite.image.getHeight() - 1 * GameScreen.canvas.getHeight() / 100;
         busy = false;
         needsRedraw = true;
         clearColor = 4210752;
         break;
      }
      case 14:
         showFocus = false;
         listLength = 5;
         busy = false;
         needsRedraw = true;
         // In a saved season the next matchup is set on entering the pre-match screen, and the
         // game is saved each time.
         if (GameState.hasFlag(32768)) {
            SeasonSchedule.setNextMatchup();
         }

         GameState.saveGame();
         break;
      case 15:
         showFocus = false;
         listLength = 1;
         // The picture depends on the message: 161 for 85 and 86, 162 for 88, 163 for 89 to 91.
         switch(messageTextId) {
         case 85:
         case 86:
            titleImage = ResourceLoader.loadSprite(161);
            break;
         case 88:
            titleImage = ResourceLoader.loadSprite(162);
            break;
         case 89:
         case 90:
         case 91:
            titleImage = ResourceLoader.loadSprite(163);
            break;
         default:
            break;
         }

         GameCore.showFontPanel(messageTextId, font, menuPanels[2], 1);
         busy = false;
         needsRedraw = true;
         break;
      case 16:
         initStandings();
         break;
      case 17:
         listLength = 2;
         busy = false;
         needsRedraw = true;
         resetSlide();
         GameScreen.collectGarbage();
         break;
      case 18:
         scratchRect.set(0, 0, 100 * GameScreen.canvas.getWidth() / 100, 100 * GameScreen.canvas.getHeight() / 100);
         GameCore.showFontPanel(dialogMessage, font, scratchRect, 3);
         returnState = 4;
         busy = false;
         needsRedraw = true;
         break;
      case 20:
         showFocus = false;
         listLength = 6;
         // Each position group gets its own stat labels and weighted skills; weights sum to 100
         // and the sum is divided by 10. A group-1 player with skillD 6 and skillE 8 gets (14 *
         // 50) / 10 = 70, which rounds below to 7.
         switch(selectedPlayer.group) {
         case 0:
            statLabels = statLabelSets[0];
            statValues[0] = selectedPlayer.skillC * 10;
            statValues[1] = (selectedPlayer.skillD + selectedPlayer.skillE) * 50 / 10;
            statValues[2] = selectedPlayer.skillF * 10;
            statValues[3] = selectedPlayer.skillG * 10;
            break;
         case 1:
         case 2:
            statLabels = statLabelSets[1];
            statValues[0] = (selectedPlayer.skillD + selectedPlayer.skillE) * 50 / 10;
            statValues[1] = (selectedPlayer.skillJ * 66 + selectedPlayer.skillI * 34) / 10;
            break;
         case 3:
         case 4:
         case 18:
         case 19:
            statLabels = statLabelSets[2];
            statValues[0] = (selectedPlayer.skillD * 40 + selectedPlayer.skillE * 20 + selectedPlayer.skillH * 40) / 10;
            statValues[1] = (selectedPlayer.skillJ * 20 + selectedPlayer.skillI * 80) / 10;
            break;
         case 5:
         case 6:
         case 7:
            statLabels = statLabelSets[3];
            statValues[0] = selectedPlayer.skillC * 10;
            statValues[1] = selectedPlayer.skillE * 10;
            statValues[2] = (selectedPlayer.skillI + selectedPlayer.skillJ) * 50 / 10;
            break;
         case 8:
         case 9:
            statLabels = statLabelSets[4];
            statValues[0] = selectedPlayer.skillC * 10;
            statValues[1] = (selectedPlayer.skillD * 33 + selectedPlayer.skillE * 34 + selectedPlayer.skillI * 33) / 10;
            statValues[2] = (selectedPlayer.skillF * 80 + selectedPlayer.skillJ * 20) / 10;
            break;
         case 10:
         case 11:
         case 12:
            statLabels = statLabelSets[5];
            statValues[0] = (selectedPlayer.skillD * 20 + selectedPlayer.skillE * 30 + selectedPlayer.skillF * 30 + selectedPlayer.skillI * 20) / 10;
            statValues[1] = ((selectedPlayer.skillG + selectedPlayer.skillH) * 40 + selectedPlayer.skillI * 20) / 10;
            break;
         case 13:
         case 14:
         case 15:
            statLabels = statLabelSets[6];
            statValues[0] = selectedPlayer.skillC * 10;
            statValues[1] = ((selectedPlayer.skillD + selectedPlayer.skillI) * 20 + (selectedPlayer.skillE + selectedPlayer.skillF) * 30) / 10;
            statValues[2] = (selectedPlayer.skillG * 50 + selectedPlayer.skillH * 50) / 10;
            break;
         case 16:
         case 17:
            statLabels = statLabelSets[7];
            statValues[0] = selectedPlayer.skillH * 10;
            statValues[1] = selectedPlayer.skillI * 10;
            statValues[2] = selectedPlayer.skillJ * 10;
            break;
         default:
            break;
         }

         // Divides by 10 with rounding: 74 becomes 7 and 75 becomes 8.
         statValues[0] = (statValues[0] + 5) / 10;
         statValues[1] = (statValues[1] + 5) / 10;
         statValues[2] = (statValues[2] + 5) / 10;
         statValues[3] = (statValues[3] + 5) / 10;
         busy = false;
         needsRedraw = true;
         break;
      case 21:
         showFocus = false;
         listLength = 7;
         busy = false;
         needsRedraw = true;
         animFrames = ResourceLoader.loadSprite(159);
         animData = ResourceLoader.load(160);
         animFrameIndex = 0;
         animState = 0;
         // The coin starts centered vertically, in 8.8 fixed point, lowered by one sixteenth of
         // half the screen height, and it starts still. The choice flag is cleared.
         animStartPos = animPos = (50 * GameScreen.canvas.getHeight() / 100 - (animFrames.image.getHeight() >> 1) << 8) + (50 * GameScreen.canvas.getHeight() / 100 >> 4);
         animVelocity = 0;
         GameState.setFlag(16384, false);
         break;
      case 30:
         // Trade and depth chart setups live in their own helpers; the trade helper keeps its
         // state while flag 1 is set.
         initTrade();
         break;
      case 31:
         initDepthChart();
         break;
      case 33:
         ResourceLoader.loadBank(4);
         ResourceLoader.loadText(341, GameCore.textBuffer);
         ResourceLoader.releaseBank(4);
         // Appends the application version read from the MIDlet property to the about text.
         GameCore.textBuffer.append("| |Version ");
         GameCore.textBuffer.append(App.instance.getAppProperty("MIDlet-Version"));
         GameCore.showPanel(font, menuPanels[2], 0);
         returnState = 4;
         break;
      case 34:
         busy = false;
         needsRedraw = true;
         ResourceLoader.loadBank(5);
         GameScreen.extraScreen.start();
         break;
      case 35:
         busy = false;
         needsRedraw = true;
         resetSlide();
         GameScreen.collectGarbage();
         teamBadge = ResourceLoader.loadSprite(teamImageIds[GameState.badgeTeamId]);
         // Remembers the badge team so back can restore it.
         savedBadgeTeam = GameState.badgeTeamId;
         break;
      default:
         break;
      }

      // Resets the frame clock so the first frame of the new screen does not see the time spent
      // loading.
      GameCore.lastTime = 0L;
      GameCore.now = 0L;
   }

   /**
    * Opens the confirmation screen; screen 18 reads both values when the player answers.
    */
   private static void showDialog(int message, int kind) {
      dialogMessage = message;
      dialogKind = kind;
      requestTransition(18);
   }

   /**
    * Called when the game is paused. During a live match it stops a running kick meter and, unless
    * the engine is in state 6 or 7, sends the engine to state 5. On the season screens it undoes
    * the last game mark.
    */
   static final void pause() {
      GameCanvas.now();
      needsRedraw = false;
      if (state == 5 && !busy) {
         if (MatchEngine.kicking) {
            MatchEngine.stopKickMeter();
            MatchEngine.advanceState();
         }

         MatchEngine.inputHeld = false;
         MatchEngine.actionHeld = false;
         if (MatchEngine.state != 7 && MatchEngine.state != 6) {
            MatchEngine.nextState = 5;
            MatchEngine.advanceState();
         }
      }

      // The undo only applies in a saved season with games played and flag 32 set.
      if ((state == 14 || state == 15 || state == 16) && GameState.hasFlag(32768) && GameState.seasonGamesPlayed > 0 && GameState.hasFlag(32)) {
         SeasonSchedule.undoLastGameMark();
      }
   }

   /**
    * Rebuilds the current screen after a resume, because sprites may have been released. Loading,
    * the match, the extra screen and the plain main menu are left as they are. The coin toss keeps
    * its step, its result frame and, once decided, its choice flag; the badge screen keeps the
    * team saved on its first entry.
    */
   static final void resume() {
      if (state != 0 && state != 5) {
         if (state == 21) {
            byte savedAnimState = animState;
            int tossFlag = GameState.flags & 0x4000;
            setState(state);
            animState = savedAnimState;
            animFrameIndex = tossResultFrame;
            if (savedAnimState == 2 || savedAnimState == 3) {
               // Clears the choice flag and puts the saved value back, undoing the clear done by
               // the toss setup.
               GameState.flags = (GameState.flags &= ~0x4000) | tossFlag;
            }
         } else if (state != 34) {
            if (state == 35) {
               int savedTeam = savedBadgeTeam;
               setState(state);
               savedBadgeTeam = savedTeam;
            } else if (state != 4 || subMenuId != 0) {
               setState(state);
            }
         }
      }

      // Makes the next draw of the loading screen reload its artwork and forces a redraw.
      needsBgRedraw = true;
      needsRedraw = true;
   }

   /**
    * Same season undo as pause, for the coin toss and pre-match screens.
    */
   static final void suspend() {
      needsRedraw = false;
      if ((state == 21 || state == 14) && GameState.hasFlag(32768) && GameState.seasonGamesPlayed > 0 && GameState.hasFlag(32)) {
         SeasonSchedule.undoLastGameMark();
      }
   }

   /**
    * Drops the shared drawing objects; they must be rebuilt, through init and loadMenuAssets,
    * before menus are drawn again.
    */
   static final void releaseMenuResources() {
      scratchRect = null;
      menuPanels = null;
      font = null;
      highlightFont = null;
      arrowSprite = null;
   }

   /**
    * Slides a row up from the bottom of the screen to y. The start delay equals y, capped at 255,
    * so lower rows start later, and the slide takes 128 progress units. With a 208 pixel screen, y
    * = 40 and progress 100, the row is at 208 + 60 * (40 - 208) / 128, which is 130.
    */
   private static int slideY(int y, int progress) {
      if (y >= 256) {
         return interpolate(100 * GameScreen.canvas.getHeight() / 100, y, 255, 128, progress);
      }
      return interpolate(100 * GameScreen.canvas.getHeight() / 100, y, y, 128, progress);
   }

   /**
    * Draws text textId on list row row, if the row is in the visible window, sliding in with the
    * screen and highlighted when it is the cursor row with focus on.
    */
   private static void drawRow(Graphics2 g, int row, int textId, int anchor) {
      if (row >= scrollOffset && row < visibleRows + scrollOffset) {
         int rowAnchor = anchor | 2;
         scratchRect.set(menuPanels[3].x, slideY(menuPanels[3].y + menuPanels[3].height * (row - scrollOffset), slideOffset), menuPanels[3].width, menuPanels[3].height);
         if (cursorIndex == row && showFocus) {
            GameCore.drawFontTextInRect(g, highlightFont, 16776960, textId, scratchRect, rowAnchor);
            return;
         }

         GameCore.drawFontTextInRect(g, font, 16777215, textId, scratchRect, rowAnchor);
      }
   }

   /**
    * Formats value into the shared text buffer and draws it on the row, always with anchor 8; the
    * buffer is overwritten by the next text drawn.
    */
   private static void drawStatNumber(Graphics2 g, int row, int value, int anchor) {
      Buffer text;
      (text = ResourceLoader.textBuffer).setLength(0);
      text.append(value);
      drawRowTextRange(g, row, text, text.length(), 8);
   }

   private static void drawRowText(Graphics2 g, int row, Buffer text, int anchor) {
      drawRowTextRange(g, row, text, text.length(), anchor);
   }

   /**
    * Draws the first length characters of text on a list row. Length 0 draws nothing and -1 means
    * the whole text. Colors depend on the screen: the standings highlight the user's team, the
    * trade screen shows rows holding players from other teams in font 5, and the depth chart shows
    * the marked row in font 5.
    */
   private static void drawRowTextRange(Graphics2 g, int row, Buffer text, int length, int anchor) {
      if (length == 0) {
         return;
      }

      if (length == -1) {
         length = text.length();
      }

      if (row >= scrollOffset && row < visibleRows + scrollOffset) {
         scratchRect.set(menuPanels[3].x, slideY(menuPanels[3].y + menuPanels[3].height * (row - scrollOffset), slideOffset), menuPanels[3].width, menuPanels[3].height);
         int rowAnchor = anchor | 2;
         switch(state) {
         case 16:
            if (isUserTeam) {
               GameCore.drawFontImageInRect(g, highlightFont, 16776960, text, 0, length, scratchRect, rowAnchor);
               return;
            }

            GameCore.drawFontImageInRect(g, font, 16777215, text, 0, length, scratchRect, rowAnchor);
            return;
         case 30:
            if (swapFrom == -1) {
               if (cursorIndex == row && showFocus) {
                  GameCore.drawFontImageInRect(g, highlightFont, 16776960, text, 0, length, scratchRect, rowAnchor);
                  return;
               }

               if (RosterData.entries[activeTeam * 48 * 3 + row * 3 + 1] != activeTeam) {
                  GameCore.drawFontImageInRect(g, GameCore.fonts[5], 16711680, text, 0, length, scratchRect, rowAnchor);
                  return;
               }

               GameCore.drawFontImageInRect(g, font, 16777215, text, 0, length, scratchRect, rowAnchor);
               return;
            }

            if (row >= 2) {
               if (cursorIndex == row && showFocus) {
                  GameCore.drawFontImageInRect(g, highlightFont, 16776960, text, 0, length, scratchRect, rowAnchor);
                  return;
               }

               // Partner rows map to CPU slots through tradeSlotOffset, the same mapping used by
               // update.
               if (RosterData.entries[GameState.cpuTeamId * 48 * 3 + (row - 2 + tradeSlotOffset) * 3 + 1] != GameState.cpuTeamId) {
                  GameCore.drawFontImageInRect(g, GameCore.fonts[5], 16711680, text, 0, length, scratchRect, rowAnchor);
                  return;
               }

               GameCore.drawFontImageInRect(g, font, 16777215, text, 0, length, scratchRect, rowAnchor);
               return;
            }

            // Row 1 shows the partner team name, marked when it equals the user team.
            if (GameState.cpuTeamId == GameState.userTeamId && row == 1) {
               GameCore.drawFontImageInRect(g, GameCore.fonts[5], 16711680, text, 0, length, scratchRect, rowAnchor);
               return;
            }

            GameCore.drawFontImageInRect(g, font, 16777215, text, 0, length, scratchRect, rowAnchor);
            return;
         case 31:
            if (cursorIndex == row && showFocus) {
               GameCore.drawFontImageInRect(g, highlightFont, 16776960, text, 0, length, scratchRect, rowAnchor);
               return;
            }

            if (row == swapSource) {
               GameCore.drawFontImageInRect(g, GameCore.fonts[5], 16711680, text, 0, length, scratchRect, rowAnchor);
               return;
            }

            GameCore.drawFontImageInRect(g, font, 16777215, text, 0, length, scratchRect, rowAnchor);
            return;
         default:
            if (cursorIndex == row && showFocus) {
               GameCore.drawFontImageInRect(g, highlightFont, 16776960, text, 0, length, scratchRect, rowAnchor);
               return;
            }

            GameCore.drawFontImageInRect(g, font, 16777215, text, 0, length, scratchRect, rowAnchor);
            return;
         }
      }
   }

   /**
    * Paints the cursor row's bar, widening from 0 to full width as the slide runs from 128 to 256.
    */
   private static void drawHighlight(Graphics2 g) {
      if (showFocus) {
         g.setColor(0);
         int rowHeight = menuPanels[3].height;
         g.fillRect(menuPanels[3].x, menuPanels[3].y + rowHeight * (cursorIndex - scrollOffset), interpolate(0, menuPanels[3].width, 128, 128, slideOffset), rowHeight);
      }
   }

   /**
    * Loads the menu sprites and lays out the panels from the canvas size, the title height, the
    * soft key bar and the font height. Panel 2 ends above the bottom bar, and panel 3 is one row
    * inset by 10 pixels plus 2% of the width on each side. A 120 pixel list with 14 pixel rows
    * gives 8 visible rows. font must already be set.
    */
   private static void loadMenuAssets() {
      backgroundSprite = ResourceLoader.loadSprite(155);
      titleSprite = ResourceLoader.loadSprite(79);
      bottomBar = ResourceLoader.loadSprite(80);
      cursorSprite = ResourceLoader.loadSprite(83);
      arrowSprite = ResourceLoader.loadSprite(81);
      ResourceLoader.loadSprite(120);
      Sprite arrowSheet = ResourceLoader.loadSprite(82);
      // Cuts the four arrows from one sheet: two 4 by 7 pieces for left and right, then two 7 by 4
      // pieces for up and down.
      arrowSprites[0] = ResourceLoader.cropSprite(arrowSheet, 0, 0, 4, 7);
      arrowSprites[1] = ResourceLoader.cropSprite(arrowSheet, 3, 0, 4, 7);
      arrowSprites[2] = ResourceLoader.cropSprite(arrowSheet, 7, 0, 7, 4);
      arrowSprites[3] = ResourceLoader.cropSprite(arrowSheet, 7, 3, 7, 4);
      scratchRect.set(0, titleSprite.image.getHeight() + 1 * GameScreen.canvas.getHeight() / 100, 100 * GameScreen.canvas.getWidth() / 100, 100 * GameScreen.canvas.getHeight() / 100 - titleSprite.image.getHeight() - 1 * GameScreen.canvas.getHeight() / 100 - SoftKeys.barHeight);
      menuPanels = new Rect[6];

      for(int i = 0; i < menuPanels.length; ++i) {
         menuPanels[i] = new Rect();
      }

      menuPanels[0].set(scratchRect);
      menuPanels[1].set(menuPanels[0].x, menuPanels[0].y, menuPanels[0].width, font.height());
      menuPanels[2].set(menuPanels[1].x, menuPanels[1].bottom + 4 * GameScreen.canvas.getHeight() / 100, menuPanels[1].width, menuPanels[0].height - (menuPanels[1].height + 4 * GameScreen.canvas.getHeight() / 100 + bottomBar.image.getHeight() - SoftKeys.barHeight));
      menuPanels[3].set(menuPanels[2].x + 10 + 2 * GameScreen.canvas.getWidth() / 100, menuPanels[2].y, menuPanels[2].width - (10 + 2 * GameScreen.canvas.getWidth() / 100 << 1), font.height() + 1 * GameScreen.canvas.getHeight() / 100);
      visibleRows = menuPanels[2].height / menuPanels[3].height;
      cursorIndex = 0;
      scrollOffset = 0;
      listLength = 0;
      showFocus = false;
   }

   // Moves linearly from start to end while progress runs from delay to delay + duration.
   private static int interpolate(int start, int end, int delay, int duration, int progress) {
      // Returns start before delay and end from delay + duration or from progress 256 onward.
      // interpolate(-100, 0, 20, 128, 84) gives -100 + 64 * 100 / 128, which is -50.
      if (progress >= delay) {
         if (progress < delay + duration && progress < 256) {
            start += (progress - delay) * (end - start) / duration;
         } else {
            start = end;
         }
      }
      return start;
   }

   /**
    * Starts the delay timer counting up again, which clears any hold on screen switches.
    */
   private static void resetSlide() {
      delayTimer = 0;
      delayPhase = 0;
   }

   /**
    * Tiles the background over the whole canvas, optionally adds the bottom bar, slides the title
    * down from above over 192 progress units, and on list screens draws scroll arrows: the upper
    * pair when the list is scrolled down and the lower pair when rows remain below the window.
    */
   private static void drawBackground(Graphics2 g, boolean withBottomBar) {
      int width = backgroundSprite.image.getWidth();
      int height = backgroundSprite.image.getHeight();
      int columns = 100 * GameScreen.canvas.getWidth() / 100 % width == 0 ? 100 * GameScreen.canvas.getWidth() / 100 / width : 100 * GameScreen.canvas.getWidth() / 100 / width + 1;
      int rows = 100 * GameScreen.canvas.getHeight() / 100 % height == 0 ? 100 * GameScreen.canvas.getHeight() / 100 / height : 100 * GameScreen.canvas.getHeight() / 100 / height + 1;

      for(int col = 0; col < columns; ++col) {
         for(int row = 0; row < rows; ++row) {
            g.drawSprite(backgroundSprite, col * width, row * height, 20);
         }
      }

      if (withBottomBar) {
         g.drawSprite(bottomBar, 50 * GameScreen.canvas.getWidth() / 100, 100 * GameScreen.canvas.getHeight() / 100, 33);
      }

      int titleY = interpolate(-(titleSprite.image.getHeight() + 1 * GameScreen.canvas.getHeight() / 100), 0, 0, 192, slideOffset);
      g.drawSprite(titleSprite, 50 * GameScreen.canvas.getWidth() / 100, titleY, 17);
      if (state != 10 && state != 9 && state != 18 && state != 33) {
         // Scroll arrows above and below the list.
         for(int i = 0; i < 4; ++i) {
            if (i < 2 && scrollOffset > 0 || i >= 2 && scrollOffset + visibleRows < listLength) {
               // Even arrow indexes sit at the left edge, odd ones 10 pixels in from the right
               // edge.
               int arrowX = (i & 1) * (100 * GameScreen.canvas.getWidth() / 100 - 10);
               int arrowY = i < 2 ? menuPanels[2].y - 6 : menuPanels[2].bottom;
               g.drawRegion(arrowSprite, i < 2 ? 22 : 12, i < 2 ? 3 : 0, 10, 6, 0, arrowX, arrowY, 20);
            }
         }
      }
   }

   // Replaces pure green shades with the first color and pure red shades with the second one.
   static final Sprite recolorSprite(Sprite sprite, int greenColor, int redColor, boolean flag) {
      // Builds a new sprite in which pure green pixels take greenColor and pure red pixels take
      // redColor, scaled by 1.5 times the pixel's channel. A green of 170 gives level 255, so each
      // channel of greenColor is multiplied by 255/256. With -1 as redColor, each channel of a
      // pure red pixel becomes level * 255 >> 8. Changed pixels become fully opaque; other pixels
      // keep their value.
      int width = sprite.image.getWidth();
      int height = sprite.image.getHeight();
      int count = width * height;
      int[] pixels = new int[count];
      sprite.getRgb(pixels, width, 0, 0, width, height);
      int greenRed = (0xff0000 & greenColor) >> 16;
      int greenGreen = (0xff00 & greenColor) >> 8;
      int greenBlue = 0xff & greenColor;
      int redRed = (0xff0000 & redColor) >> 16;
      int redGreen = (0xff00 & redColor) >> 8;
      int redBlue = 0xff & redColor;

      for(int i = 0; i < count; ++i) {
         int red = (0xff0000 & pixels[i]) >> 16;
         int green = (0xff00 & pixels[i]) >> 8;
         int blue = 0xff & pixels[i];
         boolean changed = false;
         if (green > 0 && red == 0 && blue == 0) {
            int level = green + (green >> 1);
            red = greenRed * level >> 8;
            green = greenGreen * level >> 8;
            blue = greenBlue * level >> 8;
            changed = true;
         } else if (red > 0 && green == 0 && blue == 0) {
            int level = red + (red >> 1);
            red = redRed * level >> 8;
            green = redGreen * level >> 8;
            blue = redBlue * level >> 8;
            changed = true;
         }

         if (changed) {
            // Masks each channel to 8 bits, since levels up to 382 can push a channel past 255.
            pixels[i] = 255 << 24 | (red & 0xff) << 16 | (green & 0xff) << 8 | blue & 0xff;
         }
      }

      return ResourceLoader.createRgbSprite(pixels, width, height, 0);
   }

   // 0: nothing, 1: soft key, 2: up/down, 3: left/right, 4: fire.
   private static int readInputAction() {
      // Moves the cursor as a side effect: down stops at listLength - 1 and at 47, and up stops at
      // 0. Scroll follows to keep the cursor visible. Every call with a pending direction key
      // applies the move again.
      int action = 0;
      if (GameCore.softKeyActive) {
         action = 1;
      } else if (GameCore.prevPressSeen) {
         // Direction keys are tested before fire; a press matching neither mask gives 0.
         if ((GameCore.prevPressedKey & 0x1ef0f) != 0) {
            if ((GameCore.prevDirectionKey & 0x8002) != 0) {
               if (cursorIndex != listLength - 1) {
                  if (++cursorIndex >= 48) {
                     cursorIndex = 47;
                  }

                  if (cursorIndex >= scrollOffset + visibleRows) {
                     ++scrollOffset;
                  }
               }

               action = 2;
            } else if ((GameCore.prevDirectionKey & 0x201) != 0) {
               if (cursorIndex != 0 && --cursorIndex < scrollOffset) {
                  --scrollOffset;
               }

               action = 2;
            } else if ((GameCore.prevDirectionKey & 0x2008) != 0 || (GameCore.prevDirectionKey & 0x804) != 0) {
               action = 3;
            }
         } else if ((GameCore.prevPressedKey & 0x1010) != 0) {
            action = 4;
         }
      }

      return action;
   }

   /**
    * Draws the non-empty items of a menu list down from y, sliding with menuSlide. Main items move
    * in from the left as it rises toward 255, and submenu items move out to the right. The item
    * equal to selectedItem uses the highlight font, and item 43 uses font 5. Returns the row of
    * the selected item among the drawn ones.
    */
   private static int drawOptionList(Graphics2 g, int[] items, int x, int y, int rowHeight, int selectedItem) {
      int selectedRow = 0;
      int row = 0;

      for(int i = 0; i < items.length; ++i) {
         if (items[i] != 0 && items[i] != -1) {
            int textX;
            if (items == mainMenuItems) {
               int hiddenX = -(100 * GameScreen.canvas.getWidth() / 100);
               textX = interpolate(hiddenX, cursorSprite.image.getWidth() + 2 * GameScreen.canvas.getWidth() / 100, 0, 255, menuSlide);
            } else {
               textX = interpolate(cursorSprite.image.getWidth() + 2 * GameScreen.canvas.getWidth() / 100, 100 * GameScreen.canvas.getWidth() / 100, 0, 255, menuSlide);
            }

            GameCore.drawFontTextIndexed(g, items[i] == selectedItem ? highlightFont : (items[i] == 43 ? GameCore.fonts[5] : font), 0, items[i], textX, y, 20);
            if (items[i] == selectedItem) {
               selectedRow = row;
            }

            y += rowHeight;
            ++row;
         }
      }

      return selectedRow;
   }

   /**
    * Draws the background and, for most lists, the rows. Lists 1, 29, 33 and 138 get only the
    * background, since drawOptionList draws their items. Lists 40 and 65 slide each item in 20
    * progress units after the previous one, and list 65 uses double spacing to leave room for the
    * caption line. Other lists use drawRow with the cursor highlight.
    */
   private static void drawMenuList(Graphics2 g, int[] items, int first, int listId, int anchor, boolean flag) {
      drawBackground(g, true);
      if (listId != 1 && listId != 29 && listId != 138 && listId != 33) {
         if (listId == 40 || listId == 65) {
            int delay = 0;
            int y = menuPanels[2].y;

            for(int i = first; i < items.length; ++i) {
               if (items[i] != -1) {
                  int x = interpolate(-menuPanels[3].width, 0, delay, 128, slideOffset);
                  scratchRect.set(x, y, menuPanels[3].width, menuPanels[3].height);
                  if (cursorIndex == i - first) {
                     GameCore.drawFontTextInRect(g, highlightFont, 0, items[i], scratchRect, anchor);
                  } else {
                     GameCore.drawFontTextInRect(g, font, 16777215, items[i], scratchRect, anchor);
                  }

                  if (listId == 65) {
                     y += menuPanels[3].height << 1;
                  } else {
                     y += menuPanels[3].height;
                  }
               }

               delay += 20;
            }

            return;
         }

         drawHighlight(g);

         for(int i = first; i < items.length; ++i) {
            if (items[i] != -1) {
               drawRow(g, i - first, items[i], anchor);
            }
         }
      }
   }

   /**
    * Builds the main menu. The array fits exactly: seven fixed entries plus one for the quick-play
    * entry 31 without a save and one for entry 43 when the extra screen is available. Flags 32768
    * and 65536 (98304 together) decide whether slot 0 becomes continue entry 25 or 26. A submenu
    * that was open is reopened so a rebuilt menu returns to it.
    */
   static final void openMainMenu() {
      GameState.setTeams(GameState.userTeamId, GameState.cpuTeamId);
      int count = 6;
      if (!GameState.hasFlag(98304)) {
         ++count;
      }

      ++count;
      if (GameScreen.extraScreen.isAvailable()) {
         ++count;
      }

      int next = 0;
      mainMenuItems = new int[count];

      for(int i = 0; i < count; ++i) {
         mainMenuItems[i] = -1;
      }

      mainMenuItems[next++] = 0;
      mainMenuItems[next++] = 28;
      mainMenuItems[next++] = 30;
      if (!GameState.hasFlag(98304)) {
         mainMenuItems[next++] = 31;
      }

      if (GameScreen.extraScreen.isAvailable()) {
         mainMenuItems[next++] = 43;
      }

      mainMenuItems[next++] = 138;
      mainMenuItems[next++] = 29;
      mainMenuItems[next++] = 33;
      mainMenuItems[next] = 40;
      showFocus = true;
      System.out.println("a");
      if (GameState.hasFlag(98304)) {
         System.out.println("b");
         // With a save, slot 0 counts as a row; without one the list is one shorter and the index
         // shift hides the slot.
         listLength = mainMenuItems.length;
         hasSavedGame = true;
         if (GameState.hasFlag(32768)) {
            if (GameState.hasFlag(65536)) {
               mainMenuItems[0] = 25;
            } else {
               mainMenuItems[0] = 26;
            }
         } else {
            mainMenuItems[0] = 25;
         }
      } else {
         listLength = mainMenuItems.length - 1;
         hasSavedGame = false;
      }

      busy = false;
      needsRedraw = true;
      animState = 0;
      resetSlide();
      switch(subMenuId) {
      case 29:
         openHelpMenu();
         break;
      case 33:
         openOptionMenu();
         break;
      case 138:
         openTeamMenu();
         break;
      default:
         break;
      }

      GameScreen.collectGarbage();
   }

   /**
    * Restores the saved submenu row and rebuilds the soft keys; subMenuOpen makes menuSlide slide
    * toward 0.
    */
   private static void openSubMenu() {
      cursorIndex = savedCursor;
      inputSetup = false;
      subMenuOpen = true;
   }

   static final void openHelpMenu() {
      subMenuId = 29;
      listLength = (helpItems = defaultHelpItems).length;
      openSubMenu();
   }

   /**
    * Builds the options list: sound, vibration and display toggles whose text id shows the current
    * flag, an exit entry on devices that support it, and back. The item count is 4, plus 1 for
    * exit.
    */
   static final void openOptionMenu() {
      subMenuId = 33;
      int count = 3;
      ++count;
      if (Device.supportsExit()) {
         ++count;
      }

      listLength = (optionItems = new int[count]).length;

      for(int i = 0; i < listLength; ++i) {
         optionItems[i] = -1;
      }

      showFocus = true;
      int next = 0;
      int soundItem = 34;
      if (!GameState.hasFlag(4)) {
         System.out.println("SOUND IS OFF!");
         soundItem = 35;
      }

      optionItems[next++] = soundItem;
      int vibrationItem = 44;
      if (!GameState.hasFlag(8)) {
         vibrationItem = 45;
      }

      optionItems[next++] = vibrationItem;
      int displayItem = 36;
      if (!GameState.hasFlag(131072)) {
         displayItem = 37;
      }

      optionItems[next++] = displayItem;
      if (Device.supportsExit()) {
         optionItems[next++] = 20;
      }

      optionItems[next] = 46;
      openSubMenu();
   }

   private static void openTeamMenu() {
      subMenuId = 138;
      listLength = teamItems.length;
      openSubMenu();
   }

   /**
    * Returns to the main list with the cursor on the entry that opened the submenu, applying the
    * same index shift as the dispatch.
    */
   static final void closeSubMenu() {
      inputSetup = false;
      subMenuOpen = false;
      if (mainMenuItems != null) {
         listLength = hasSavedGame ? mainMenuItems.length : mainMenuItems.length - 1;

         for(int i = 0; i < mainMenuItems.length; ++i) {
            if (mainMenuItems[i] == subMenuId) {
               cursorIndex = i - (hasSavedGame ? 0 : 1);
               break;
            }
         }
      }

      subMenuId = 0;
      savedCursor = 0;
   }

   /**
    * Quick game from the title or the menu: it resumes the save if one exists, otherwise starts a
    * new season. It then goes to the loading screen without a slide, with the delay timer holding
    * the next switch.
    */
   private static void playNow() {
      System.out.println("PLAY NOW");
      if (GameState.hasFlag(98304)) {
         GameState.readSave();
         ActionMenu.useSavedWeights = true;
         GameState.setTeams(GameState.userTeamId, GameState.cpuTeamId);
      } else {
         SeasonSchedule.startNewSeason();
      }

      setState(13);
      delayPhase = 2;
   }

   private static void showTextScreen(int textId) {
      ResourceLoader.prepareText(textId);
      GameCore.showFontPanel(textId, font, menuPanels[2], 0);
   }

   /**
    * Counts the filled roster slots and restores the saved cursor and scroll; the delay timer
    * holds the next switch until it has run down.
    */
   private static void initDepthChart() {
      depthChanged = false;
      showFocus = true;
      listLength = 0;

      for(int i = 0; i < 48; ++i) {
         if (SeasonSchedule.rosters[0][i].index >= 0) {
            ++listLength;
         }
      }

      busy = false;
      needsRedraw = true;
      delayPhase = 2;
      cursorIndex = savedDepthCursor;
      scrollOffset = savedDepthScroll;
      swapSource = -1;
   }

   // First call marks a slot, the second swaps it with the marked one if both share a position.
   private static void toggleSwap() {
      // The two rows swap only if they share a position group. All three bytes move, so the
      // original index travels with the player, which is what the restore-order dialog relies on.
      // A mismatch just clears the mark, but still counts as a change.
      if (swapSource == -1) {
         swapSource = cursorIndex;
         return;
      }

      depthChanged = true;
      TeamEntry current = SeasonSchedule.rosters[0][cursorIndex];
      TeamEntry marked = SeasonSchedule.rosters[0][swapSource];
      if (current.group == marked.group) {
         byte slot = RosterData.entries[GameState.userTeamId * 48 * 3 + cursorIndex * 3];
         byte team = RosterData.entries[GameState.userTeamId * 48 * 3 + cursorIndex * 3 + 1];
         byte homeSlot = RosterData.entries[GameState.userTeamId * 48 * 3 + cursorIndex * 3 + 2];
         RosterData.entries[GameState.userTeamId * 48 * 3 + cursorIndex * 3] = RosterData.entries[GameState.userTeamId * 48 * 3 + swapSource * 3];
         RosterData.entries[GameState.userTeamId * 48 * 3 + cursorIndex * 3 + 1] = RosterData.entries[GameState.userTeamId * 48 * 3 + swapSource * 3 + 1];
         RosterData.entries[GameState.userTeamId * 48 * 3 + cursorIndex * 3 + 2] = RosterData.entries[GameState.userTeamId * 48 * 3 + swapSource * 3 + 2];
         RosterData.entries[GameState.userTeamId * 48 * 3 + swapSource * 3] = slot;
         RosterData.entries[GameState.userTeamId * 48 * 3 + swapSource * 3 + 1] = team;
         RosterData.entries[GameState.userTeamId * 48 * 3 + swapSource * 3 + 2] = homeSlot;
      }

      swapSource = -1;
      GameState.setTeams(GameState.userTeamId, GameState.cpuTeamId);
   }

   /**
    * With flag 1 set, the trade state is not reset, since the screen then only shows a message.
    */
   private static void initTrade() {
      if (!GameState.hasFlag(1)) {
         tradeSlotOffset = 0;
         swapFrom = -1;
         swapGroup = -1;
         swapChanged = false;
         lastUserTeam = GameState.userTeamId;
         activeTeam = GameState.userTeamId;
         showFocus = true;
         listLength = 0;

         for(int i = 0; i < 48; ++i) {
            if (SeasonSchedule.rosters[0][i].index >= 0) {
               ++listLength;
            }
         }
      }

      busy = false;
      needsRedraw = true;
      delayPhase = 2;
   }

   /**
    * Draws left and right arrows at one quarter and three quarters of the width, taken from the
    * first 12 pixels of the arrow sprite.
    */
   private static void drawSideArrows(Graphics2 g, int y) {
      g.drawRegion(arrowSprite, 0, 0, 6, 10, 0, 50 * GameScreen.canvas.getWidth() / 100 - 50 * GameScreen.canvas.getWidth() / 100 / 2, y, 10);
      g.drawRegion(arrowSprite, 6, 0, 6, 10, 0, 50 * GameScreen.canvas.getWidth() / 100 + 50 * GameScreen.canvas.getWidth() / 100 / 2, y, 6);
   }

   /**
    * Starts the standings on the user's division. The number columns are built once,
    * right-aligned, each as wide as "99" plus 2 pixels, and start two rows below the top list row.
    */
   private static void initStandings() {
      SeasonSchedule.recomputeStandings();
      showFocus = true;
      listLength = 6;
      divisionKey = GameState.userTeam.conference << 2 | GameState.userTeam.division;
      if (standingsColumns == null) {
         standingsColumns = new Rect[4];
         int columnWidth = font.textWidth(new Buffer("99")) + 2;
         int right = menuPanels[3].right;
         int rowHeight = menuPanels[3].height;
         int top = menuPanels[3].y + (rowHeight << 1);

         for(int i = 0; i < 4; ++i) {
            standingsColumns[i] = new Rect();
            standingsColumns[i].set(right - columnWidth - columnWidth * i, top, columnWidth, rowHeight);
         }
      }

      busy = false;
      needsRedraw = true;
   }

   /**
    * Shows a message screen; screen 15 picks its picture and next screen by code.
    */
   private static void showMessageScreen(int code) {
      messageTextId = code;
      requestTransition(15);
   }

   /**
    * Releases every match-side resource; the calls are independent of each other and end with a
    * garbage collection.
    */
   private static void releaseMatch() {
      ActionMenu.reset();
      Animation.release();
      Menu.release();
      CameraController.releaseAssets();
      Overlay.release();
      Slot.clearAll();
      EffectsManager.release();
      CameraState.reset();
      Extras.release();
      MatchEngine.clearPlayers();
      GameScreen.collectGarbage();
   }

   /**
    * Leaves a match. Unless flag 1 is set, it clears flag 65536, packs and saves the match and the
    * game; it flushes team buffers if they changed, and reloads the menu assets. menuReady is set
    * last, which stops the main menu from calling it again.
    */
   private static void returnToMenu() {
      releaseMatch();
      if (!GameState.hasFlag(1)) {
         GameState.setFlag(65536, false);
         GameState.packMatch();
         GameState.saveBuffers();
         GameState.saveGame();
      }

      if (teamsDirty) {
         GameState.saveBuffers();
         teamsDirty = false;
      }

      loadMenuAssets();
      resetSlide();
      menuReady = true;
   }

   /**
    * Season stage 2 searches the 16 schedule entries of the current week for the user's opponent;
    * week 3 searches entries 48 to 63. Stage 1 draws opponents for the user's season, takes this
    * week's, and picks home or away at random. Other stages leave the CPU team as it is.
    */
   private static void pickOpponent() {
      if (GameState.seasonStage == 2) {
         int first;
         int last = (first = GameState.seasonWeek << 4) + 16;
         GameState.cpuTeamId = SeasonSchedule.findOpponent(first, last, GameState.userTeamId);
         return;
      }

      if (GameState.seasonStage == 1) {
         SeasonSchedule.assignOpponents(GameState.userTeamId, true);
         GameState.cpuTeamId = GameState.drawnOpponents[GameState.seasonWeek];
         if (MatchEngine.randomBool()) {
            GameState.userHome = 1;
            return;
         }

         GameState.userHome = 0;
      }
   }

   /**
    * Recolors the plain jersey for each team and gives the home jersey the home team's color; both
    * team images are reloaded.
    */
   private static void updateTeamImages() {
      userColor = SeasonSchedule.teamColors[GameState.userTeamId];
      cpuColor = SeasonSchedule.teamColors[GameState.cpuTeamId];
      userJerseySprite = recolorSprite(ResourceLoader.loadSprite(98), userColor, -1, false);
      cpuJerseySprite = recolorSprite(ResourceLoader.loadSprite(98), cpuColor, -1, false);
      homeJerseySprite = ResourceLoader.loadSprite(99);
      awayJerseySprite = ResourceLoader.loadSprite(100);
      if (GameState.userHome == 1) {
         homeJerseySprite = recolorSprite(homeJerseySprite, userColor, -1, false);
         awayJerseySprite = recolorSprite(awayJerseySprite, cpuColor, -1, false);
      } else {
         homeJerseySprite = recolorSprite(homeJerseySprite, cpuColor, -1, false);
         awayJerseySprite = recolorSprite(awayJerseySprite, userColor, -1, false);
      }

      userTeamImage = ResourceLoader.loadSprite(teamImageIds[GameState.userTeamId]);
      cpuTeamImage = ResourceLoader.loadSprite(teamImageIds[GameState.cpuTeamId]);
   }

   /**
    * True for indexes 0 to 21.
    */
   static final boolean isValidIndex(int index) {
      if (index < 22 && index >= 0) {
         return true;
      }
      return false;
   }

   /**
    * Squared distance between two points; it overflows an int once a delta passes 46340 in size.
    */
   static final int distanceSquared(int x1, int y1, int x2, int y2) {
      int dx = x2 - x1;
      int dy = y2 - y1;
      return dx * dx + dy * dy;
   }

   // Table based integer square root.
   static final int sqrt(int value) {
      // Normalizes the value into the table range by shifting it right by an even amount 2k, then
      // scales the table value by 2^(k-4). This scaling means sqrtTable[i] holds about 16 times
      // the square root of i, for i from 0 to 255. Values from 2^16 on pick the band by successive
      // halving; for example 1000000 lies below 2^20, so it uses index 1000000 >> 12 = 244 and
      // shifts the result left by 2. Negative input returns -1.
      if (value >= 65536) {
         if (value >= 16777216) {
            if (value >= 268435456) {
               if (value >= 1073741824) {
                  return sqrtTable[value >> 24] << 8;
               }
               return sqrtTable[value >> 22] << 7;
            }

            if (value >= 67108864) {
               return sqrtTable[value >> 20] << 6;
            }
            return sqrtTable[value >> 18] << 5;
         }

         if (value >= 1048576) {
            if (value >= 4194304) {
               return sqrtTable[value >> 16] << 4;
            }
            return sqrtTable[value >> 14] << 3;
         }

         if (value >= 262144) {
            return sqrtTable[value >> 12] << 2;
         }
         return sqrtTable[value >> 10] << 1;
      }

      if (value >= 256) {
         if (value >= 4096) {
            if (value >= 16384) {
               return sqrtTable[value >> 8];
            }
            return sqrtTable[value >> 6] >> 1;
         }

         if (value >= 1024) {
            return sqrtTable[value >> 4] >> 2;
         }
         return sqrtTable[value >> 2] >> 3;
      }

      if (value >= 0) {
         return sqrtTable[value] >> 4;
      }
      return -1;
   }

   /**
    * Picks one of 12 directions: a quadrant from the signs, where dy > 0 adds 1 and dx < 0 mirrors
    * it to 3 - q, then a sector for how steep the vector is. |dx| above 2|dy| gives 0, |dx| above
    * |dy| / 2 gives 1, steeper gives 2. dx = -5, dy = 3 gives quadrant 2 and sector 1, so entry 7.
    */
   static final int direction(int dx, int dy, boolean flag) {
      int absX = dx;
      if (dx < 0) {
         absX = -absX;
      }

      int absY = dy;
      if (dy < 0) {
         absY = -absY;
      }

      int quadrant = 0;
      if (dy > 0) {
         ++quadrant;
      }

      if (dx < 0) {
         quadrant = 3 - quadrant;
      }

      int sector;
      if (absX > absY << 1) {
         sector = 0;
      } else if (absX > absY / 2) {
         sector = 1;
      } else {
         sector = 2;
      }

      return directionTable[quadrant * 3 + sector];
   }

   private static void loadTeamBadge() {
      teamBadge = ResourceLoader.loadSprite(teamImageIds[GameState.badgeTeamId]);
   }

   /**
    * Resets all four counters; the next finishLoadStep allows the first step.
    */
   private static void resetLoadCounters() {
      loadCompleted = 0;
      loadTotal = 0;
      loadIndex = 0;
      loadPeak = 0;
   }

   // Loading is spread over frames: each frame runs at most one new step.
   static final boolean checkLoadStep() {
      if (loadIndex == loadCompleted && loadCompleted < loadTotal) {
         ++loadCompleted;
         ++loadIndex;
         return true;
      }

      ++loadIndex;
      return false;
   }

   /**
    * Undoes the completion that checkLoadStep recorded, so the same step runs again on the next
    * frame.
    */
   static final void logLoadFailure(String fileName, int line) {
      --loadCompleted;
      System.err.println(new StringBuffer().append("Loading failed").append(fileName).append(", line ").append(line).toString());
   }

   /**
    * Ends the previous loading frame and begins the next: it records the step count for the
    * loading bar, resets the index, and allows one more step only if every allowed step completed.
    * Otherwise the total stays, so the failed step is retried.
    */
   private static void finishLoadStep() {
      if (loadIndex > loadPeak) {
         loadPeak = loadIndex;
      }

      loadIndex = 0;
      if (loadCompleted == loadTotal) {
         ++loadTotal;
         return;
      }

      System.err.println("Last loading update failed");
   }
}
