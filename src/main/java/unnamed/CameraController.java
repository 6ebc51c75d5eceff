/*
 * Runs the in-match action menu and heads-up display through static state that every method
 * shares. queueAction fills up to six action slots while the menu is closed (mode 3), and
 * beginSelection opens it (mode 0). updateHud then slides slots[0] from its current value up to
 * 127 and switches to mode 1, while handleInput scrolls the cursor, and on confirm calls the
 * chosen Player action and endSelection; a cancel soft key sets mode 2, and the menu slides out
 * back to mode 3. drawHud draws the icon carousel, footer label and a direction cursor, and scores
 * eight directions for action 11. The class also drives the swap and receiver indicators, focus
 * and select markers, a name popup, a hint panel and the result pages. loadAssets must run before
 * any drawing or update, because it creates the actors, rectangles and sprites the other methods
 * dereference.
 */
package unnamed;

final class CameraController {
   /**
    * 100 * height / 100 is exactly the canvas height, so this is a fifth of it (a 320-pixel canvas
    * gives 64). It is computed at class initialisation, so GameScreen.canvas must exist before
    * this class is first touched.
    */
   private static int cellSize = 100 * GameScreen.canvas.getHeight() / 100 / 5;
   /**
    * Tick of the last endSelection; canInteract refuses for the next 9 ticks, though not on that
    * same tick. resetTimers pushes it far into the past so the check passes.
    */
   private static int lastActionTime;
   /**
    * Tick at which the menu was last opened. handleInput only accepts a confirm more than 10 ticks
    * later, and resetTimers sets a large value so confirms are blocked until beginSelection runs.
    */
   private static int lastSelectTime;
   /**
    * Overwritten by every icon loaded in loadAssets, so it ends up holding the size of the last
    * one, index 16.
    */
   private static int iconWidth;
   private static int iconHeight;
   /**
    * Written only by drawHud's action-11 case and read back through getBestRunDirection.
    */
   private static int bestRunDirection;
   private static Sprite popupSprite;
   private static Actor cursorActor;
   /**
    * One 64x64 frame per direction index 0..7, selected by the direction drawHud computes.
    */
   private static Sprite[] cursorFrames = new Sprite[8];
   /**
    * Resource id of each action's icon, or -1 when that action has no icon.
    */
   private static int[] iconIds = new int[18];
   /**
    * Output buffer for pickTarget; canInteract compares element 0 against 746496 to set
    * opponentNear.
    */
   private static int[] distanceBuf = new int[2];
   private static Buffer headerText;
   private static Sprite headerIcon;
   /**
    * 0 = sliding open, 1 = open, 2 = sliding closed, 3 = closed, as driven by updateHud,
    * beginSelection and endSelection.
    */
   private static int mode;
   /**
    * Index into the queued actions, so the action under the cursor is slots[1 + cursorPos].
    */
   private static int cursorPos;
   private static int currentIcon;
   /**
    * Number of filled entries in slots[1..6], from 0 to 6.
    */
   static int actionCount;
   /**
    * Entries 0 and 1 are the 6x11 left and right arrows at the ends of the carousel. Entries 2 and
    * 3 are the 11x6 arrows above and below popupSprite.
    */
   private static Sprite[] arrowIcons = new Sprite[4];
   /**
    * Label text per action index; entries 4 and 17 are never loaded and stay null.
    */
   private static Buffer[] labels = new Buffer[18];
   /**
    * Two 21x21 frames that drawHud alternates between while opponentNear is set.
    */
   private static Sprite[] toggleIcons = new Sprite[2];
   // slots[0] is the slide progress of the menu (0..127), slots[1..6] hold the queued actions
   private static int[] slots = new int[7];
   /**
    * Side result of canInteract. It is cleared on every call that gets past the cooldown check and
    * set when an opponent lies within the 746496 threshold.
    */
   private static boolean opponentNear;
   /**
    * Copy of the text last drawn in the footer band, emptied on frames without a label.
    */
   private static Buffer footerText = new Buffer(32);
   /**
    * Direction of the last scroll (-1, 0 or 1). It shifts the carousel while slots[0] grows back
    * to 127, and updateHud resets it to 0 once the slide completes.
    */
   private static int scrollDir;
   private static Sprite[] iconImages = new Sprite[18];
   private static Slot[] slotArray = new Slot[11];
   private static Slot overlaySlot;
   private static Indicator swapIndicator;
   static Indicator[] receiverIndicators;
   /**
    * Scratch rectangle that updateHud uses to merge the earlier receiver markers overlapping the
    * current one.
    */
   private static Rect unionRect;
   /**
    * Screen rectangles of the four receiver markers for the current tick; each is checked against
    * the lower-indexed ones.
    */
   private static Rect[] receiverMarkerRects;
   private static boolean swapActive;
   private static boolean active;
   private static Overlay2 leftOverlay;
   private static Overlay2 rightOverlay;
   /**
    * Countdown for the hint panel. While it is nonzero canInteract refuses, and updateHud hides
    * the hint when it reaches 0.
    */
   private static int hintTicks;
   static boolean hintVisible;
   /**
    * Player index whose distance to probePoint picks the focus frame, or -1 for the far frame.
    */
   private static int focusedSlot;
   /**
    * Ground position of the focus marker, with the z coordinate stored in the y field.
    */
   private static Point probePoint;
   private static Actor focusActor;
   private static Sprite[] focusFrames;
   private static Actor selectActor;
   /**
    * Reused output of EffectsManager.project, so no Point is allocated per tick.
    */
   private static Point tmpPoint;
   public static Sprite swapIcon;
   /**
    * While true, loadAssets builds the actors, overlays and indicators. Its fourth step clears it,
    * and releaseAssets sets it again.
    */
   private static boolean needsInit = true;
   private static Rect popupRect;
   private static int popupSlot;
   /**
    * Ticks left for the name popup; updateHud lowers it and hides the popup once it drops below 0.
    */
   private static int popupTimer;
   static boolean popupShown;
   /**
    * 0 draws the statistics page and 1 the scrolling leaders panel.
    */
   static int pageStep;
   /**
    * advanceResult returns true, so the result screen finishes, once this reaches 2.
    */
   private static int pagePhase;
   /**
    * 0..4 chooses the result title; prepareResult derives it from the quarter.
    */
   private static int resultKind;
   static boolean resultOpen;
   private static Rect resultRect;
   private static Buffer timeText = new Buffer(16);
   /**
    * Bottom edge of the statistics box, kept so the button on later pages stays in the same place.
    */
   private static int resultBottom = 0;

   /**
    * Draws the header text and icon centred horizontally while a kick is in progress with focus
    * active, except in match state 5. The text sits cellSize pixels above
    * GameStateManager.kickHeaderY and the icon at that y.
    */
   static final void drawKickHeader(Graphics2 canvas) {
      if(MatchEngine.state != 5) {
         if(MatchEngine.kicking && MatchEngine.focusActive) {
            canvas.setClip(0, 0, 100 * GameScreen.canvas.getWidth() / 100, 100 * GameScreen.canvas.getHeight() / 100);
            canvas.setColor(0);
            int centerX = 100 * GameScreen.canvas.getWidth() / 100 >> 1;
            GameCore.drawFontImageAt(canvas, MatchEngine.font, 16777215, headerText, centerX, GameStateManager.kickHeaderY - cellSize, 17);
            canvas.drawSprite(headerIcon, centerX, GameStateManager.kickHeaderY, 33);
         }
      }
   }

   /**
    * Handles one tick of key bits. It returns true only while the menu is closed, and false while
    * it opens, is open or closes.
    */
   static final boolean handleInput(int keys) {
      // Soft key 135 requests match state 5 whatever the menu mode; the code below still runs.
      if(GameCore.softKeyActive && GameCore.softKeyCode == 135) {
         MatchEngine.nextState = 5;
      }

      if(mode == 3) {
         // With the menu closed, only a key in the 4112 mask, with possessionSide 1 and
         // canInteract allowing it, turns on replay.
         if((keys & 4112) != 0 && GameState.possessionSide == 1 && canInteract()) {
            MatchEngine.setReplay(true);
         }

         return true;
      } else {
         // Scrolling waits until the slide has finished (127). Resetting slots[0] to 0 restarts
         // the slide, and updateHud grows it back while drawHud uses scrollDir to offset the
         // icons.
         if(slots[0] >= 127) {
            if((keys & 2052) != 0) {
               // Left wraps from the first action to the last: with 4 actions and cursorPos 0 the
               // cursor moves to 3. With no actions it stays at 0.
               scrollDir = -1;
               slots[0] = 0;
               if(cursorPos > 0) {
                  --cursorPos;
               } else if(actionCount > 0) {
                  cursorPos = actionCount - 1;
               }
            }

            if((keys & 8200) != 0) {
               // Right wraps past the end: with 4 actions, cursorPos 3 becomes 0. With no actions
               // the comparison against -1 fails and cursorPos is set to 0.
               scrollDir = 1;
               slots[0] = 0;
               if(cursorPos < actionCount - 1) {
                  ++cursorPos;
               } else {
                  cursorPos = 0;
               }
            }
         }

         // Any key is also passed raw to the active player when that player's team is not the
         // possession side.
         if(keys != 0 && MatchEngine.hasActivePlayer() && GameState.possessionSide != MatchEngine.activePlayerOrFirst().team) {
            MatchEngine.activePlayerOrFirst().applyAction(keys);
         }

         // Any soft key other than 135 cancels. It restores game speed and starts the slide-out
         // (mode 2), and updateHud calls endSelection when that slide finishes.
         if(GameCore.softKeyActive && GameCore.softKeyCode != 135) {
            MatchEngine.resetGameSpeed();
            mode = 2;
            MatchEngine.selecting = false;
            MatchEngine.aimActive = false;
            GameCore.clearSoftKey(13);
         }

         // The 10-tick gap since beginSelection stops the key that opened the menu from also
         // confirming an action.
         if((keys & 4112) != 0 && MatchEngine.stateTicks - lastSelectTime > 10) {
            // On side 0 the current candidate is not selected first; the action goes straight to
            // activePlayerOrFirst.
            if(GameState.possessionSide != 0) {
               MatchEngine.selectPlayer(MatchEngine.candidateOrder[MatchEngine.candidatePos]);
            }

            MatchEngine.selecting = false;
            MatchEngine.aimActive = false;
            // Dispatches the action under the cursor. An empty menu reads slots[1] as -1, so it
            // lands in default and does nothing, as do actions 3 and 13.
            switch(slots[1 + cursorPos]) {
            case 0:
               MatchEngine.activePlayerOrFirst().pass();
               break;
            case 1:
               MatchEngine.activePlayerOrFirst().shoot();
               break;
            case 2:
               MatchEngine.activePlayerOrFirst().tackle();
               break;
            case 3:
            case 13:
            default:
               break;
            case 4:
               MatchEngine.activePlayerOrFirst().jukeStep();
               break;
            case 5:
               MatchEngine.activePlayerOrFirst().sprint();
               break;
            case 6:
               MatchEngine.activePlayerOrFirst().lobPass();
               break;
            case 7:
               MatchEngine.activePlayerOrFirst().diveForward();
               break;
            case 8:
               MatchEngine.activePlayerOrFirst().jumpForBall();
               break;
            case 9:
               MatchEngine.activePlayerOrFirst().slide();
               break;
            case 10:
               MatchEngine.activePlayerOrFirst().feint();
               break;
            case 11:
               MatchEngine.activePlayerOrFirst().chip();
               break;
            case 12:
               MatchEngine.activePlayerOrFirst().switchSide();
               break;
            case 14:
               MatchEngine.activePlayerOrFirst().runOff();
               break;
            case 15:
               MatchEngine.activePlayerOrFirst().stepUp();
               break;
            case 16:
               MatchEngine.activePlayerOrFirst().giveSelfUp();
            }

            // Closes the menu at once (mode 3) without the slide-out that mode 2 plays. It also
            // stamps lastActionTime, which starts canInteract's cooldown.
            endSelection();
            MatchEngine.setAutoControl(0);
            GameCore.clearSoftKey(13);
         }
      }

      return false;
   }

   /**
    * Adds an action to the first free slot, only while the menu is closed and interaction is
    * allowed; action 4 is always refused. It returns false when all six slots are taken and does
    * not check for duplicates.
    */
   static final boolean queueAction(int action) {
      if(action == 4) {
         return false;
      } else if(mode != 3) {
         return false;
      } else if(!canInteract()) {
         return false;
      } else {
         for(int i = 0; i < 6; ++i) {
            if(slots[i + 1] == -1) {
               slots[i + 1] = action;
               // The cursor starts near the middle of the queue: after the third action
               // actionCount is 3 and cursorPos is 1.
               cursorPos = ++actionCount >> 1;
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Puts both timestamps far outside any real tick, so canInteract's cooldown passes and confirms
    * stay blocked until beginSelection.
    */
   static final void resetTimers() {
      lastActionTime = -100000;
      lastSelectTime = 100000;
   }

   /**
    * Empties the queue and closes the menu. Entry 0 of slots, the slide progress, also becomes -1,
    * so the next opening slide starts from -1.
    */
   static final void endSelection() {
      for(int i = 0; i < 7; ++i) {
         slots[i] = -1;
      }

      mode = 3;
      actionCount = 0;
      cursorPos = 0;
      lastActionTime = MatchEngine.stateTicks;
   }

   /**
    * Opens the menu only when canInteract allows it. It slows the game to speed 25, turns on
    * aiming with a 100-tick timer and shows soft key 13.
    */
   static final void beginSelection() {
      if(canInteract()) {
         mode = 0;
         lastSelectTime = MatchEngine.stateTicks;
         MatchEngine.selecting = true;
         MatchEngine.aimActive = true;
         MatchEngine.aimTimer = 100;
         MatchEngine.setGameSpeed(25);
         MatchEngine.setAutoControl(0);
         GameCore.setSoftKey(13, 4);
      }
   }

   /**
    * Returns the x that centres icon 0 on the canvas, or 0 before the icons are loaded. A
    * 240-pixel canvas and a 40-pixel icon give 100.
    */
   private static int computeCenterX() {
      int x = 0;
      if(iconImages[0] != null) {
         Sprite icon = iconImages[0];
         int width = icon.image.getWidth();
         x = 100 * GameScreen.canvas.getWidth() / 100 - width >> 1;
      }

      return x;
   }

   /**
    * Draws the candidate arrows, the footer label, and either the closed-menu toggle or the open
    * carousel with its direction cursor and blinking triangle. In mode 1 it also chooses the
    * cursor direction for the action under the cursor.
    */
   static final void drawHud(Graphics2 canvas) {
      canvas.setClip(0, 0, 100 * GameScreen.canvas.getWidth() / 100, 100 * GameScreen.canvas.getHeight() / 100);
      boolean hasLabel = false;
      // The cursor is hidden at the start of every frame and is made visible again only in the
      // open-menu path, once a direction is known.
      cursorActor.visible = false;
      ResourceLoader.labelText.setLength(0);
      int drawn = 0;
      int height = iconHeight;
      int step = iconWidth - 5;
      int halfStep = step >> 1;
      // Places three icon cells so the middle one is centred, shifted by up to one step while a
      // scroll slide runs. A 240-pixel canvas with 45-pixel icons gives step 40 and startX 120 -
      // 20 - 40 = 60. With scrollDir 1 and slots[0] 64 it shifts left by 20, to 40.
      int startX = (100 * GameScreen.canvas.getWidth() / 100 >> 1) - halfStep - step - scrollDir * step * slots[0] / 127;
      // The row sits above the 13-pixel footer band that drawFooter fills.
      int rowY = 100 * GameScreen.canvas.getHeight() / 100 - height - 13;
      // Up and down arrows around popupSprite appear in the top-right corner only while selecting
      // in state 4 with at least two candidates listed.
      if(MatchEngine.selecting && MatchEngine.state == 4 && MatchEngine.candidateOrder[1] != -1) {
         int arrowWidth = arrowIcons[2].image.getWidth();
         int arrowHeight = arrowIcons[2].image.getHeight();
         int popupWidth = popupSprite.image.getWidth();
         int popupHeight = popupSprite.image.getHeight();
         // Horizontal centre of the popup sprite, keeping a 5-pixel margin from the right edge.
         int centerX = 100 * GameScreen.canvas.getWidth() / 100 - (popupWidth >> 1) - 5;
         canvas.drawSprite(arrowIcons[2], centerX - (arrowWidth >> 1), 5, 0);
         int popupY = 5 + (arrowHeight + 2);
         canvas.drawSprite(popupSprite, centerX - (popupWidth >> 1), popupY, 0);
         canvas.drawSprite(arrowIcons[3], centerX - (arrowWidth >> 1), popupY + (popupHeight + 2), 0);
      }

      // Labels exist only while opening or open. An empty queue shows text 76; otherwise the label
      // of the action under the cursor is shown.
      if(mode != 3 && mode != 2) {
         if(actionCount == 0) {
            ResourceLoader.loadText(76, ResourceLoader.labelText);
         } else {
            ResourceLoader.labelText.append(labels[slots[1 + cursorPos]]);
         }

         hasLabel = true;
      }

      // canInteract runs before opponentNear is read because it recomputes that flag. (stateTicks
      // >> 1) & 1 flips every two ticks, so the toggle blinks while an opponent is near.
      if(canInteract() && mode == 3) {
         if(hasLabel) {
            drawFooter(canvas, ResourceLoader.labelText);
         } else {
            footerText.setLength(0);
         }

         int toggle = 0;
         if(opponentNear) {
            toggle = MatchEngine.stateTicks >> 1 & 1;
         }

         canvas.drawSprite(toggleIcons[toggle], 50 * GameScreen.canvas.getWidth() / 100, 100 * GameScreen.canvas.getHeight() / 100 - 3, 33);
      } else if(mode == 3) {
         if(hasLabel) {
            canvas.drawSprite(iconImages[currentIcon], startX + step, rowY, 0);
            drawFooter(canvas, ResourceLoader.labelText);
         } else {
            footerText.setLength(0);
         }
      } else {
         // Remembers which icon was under the cursor while the menu is open.
         currentIcon = slots[1 + cursorPos];
         // A single action is drawn alone and centred. With two or more, the previous, current and
         // next actions are drawn in a row.
         if(actionCount == 1) {
            canvas.drawSprite(iconImages[slots[1]], computeCenterX(), rowY, 0);
         } else if(actionCount != 0) {
            // Offsets 0..2 pick the previous, current and next entry. During a slide the window is
            // shifted back by scrollDir, so the icons move from their old places.
            for(int offset = 0; offset < 3; ++offset) {
               int index;
               if(slots[0] >= 127) {
                  index = cursorPos - 1 + offset;
               } else {
                  index = cursorPos - scrollDir - 1 + offset;
               }

               // Negative indices wrap from the end: with 5 actions and cursorPos 0 the window -1,
               // 0, 1 becomes 4, 0, 1.
               if(index < 0) {
                  int wrap = Math.abs(index) % actionCount;
                  index = actionCount - wrap;
               }

               // Indices past the end wrap to the start: with 5 actions and cursorPos 4 the window
               // 3, 4, 5 becomes 3, 4, 0. Below three actions the modulus is actionCount - 1.
               if(index >= actionCount) {
                  if(actionCount < 3) {
                     index %= actionCount - 1;
                  } else {
                     index %= actionCount;
                  }
               }

               int icon;
               // An empty slot is skipped without advancing drawn, so the icons after it close the
               // gap.
               if((icon = slots[index + 1]) != -1) {
                  int iconX = startX + drawn * step;
                  // Icons drop by half their horizontal distance from the centre cell, which bends
                  // the row. With step 40 on a 240-pixel canvas the centre cell is at x 100; an
                  // icon at x 60 sits 20 pixels lower, and the middle one is not lowered.
                  int iconY = rowY + Math.abs(iconX - (100 * GameScreen.canvas.getWidth() / 100 - step >> 1) >> 1);
                  canvas.drawSprite(iconImages[icon], iconX, iconY, 0);
                  ++drawn;
               }
            }

            // (height - 11) >> 1 centres the 11-pixel-tall arrows on the row. The right arrow is 6
            // pixels wide plus a 5-pixel margin from the edge.
            canvas.drawSprite(arrowIcons[0], 5, rowY + (height - 11 >> 1), 0);
            canvas.drawSprite(arrowIcons[1], 100 * GameScreen.canvas.getWidth() / 100 - 6 - 5, rowY + (height - 11 >> 1), 0);
         }

         if(hasLabel) {
            drawFooter(canvas, ResourceLoader.labelText);
         } else {
            footerText.setLength(0);
         }

         int frame;
         // The direction cursor exists only when the menu is fully open (mode 1) and a player is
         // active; otherwise frame -1 hides it.
         if(MatchEngine.hasActivePlayer() && mode == 1) {
            int target = -1;
            Player player = MatchEngine.players[MatchEngine.activeIndex];
            int action = slots[1 + cursorPos];
            boolean defending;
            // Only action 11 uses this flag, to mirror its base direction costs.
            if(player.team != MatchEngine.snapTeam) {
               defending = true;
            } else {
               defending = false;
            }

            // Each action picks a direction index 0..7 for the cursor frame. Most actions use the
            // player's intended direction and fall back to the facing angle.
            switch(action) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
            default:
               if((target = player.intendedDirection()) == -1) {
                  target = player.facingAngle();
               }
               break;
            case 2: {
               int picked;
               // Points at whatever pickTarget returns. When it finds nothing the target stays -1
               // and the cursor is hidden.
               if((picked = player.pickTarget(new int[2], true, true)) != -1) {
                  target = player.directionToIndex(picked);
               }
               break;
            }
            case 6:
            case 9:
            case 10:
               // Action 6 on possession side 0 skips aiming at the focus or camera player. Actions
               // 9 and 10, and action 6 on the other side, aim at the focus target first, then the
               // camera player.
               if(action != 6 || GameState.possessionSide != 0) {
                  if(MatchEngine.hasFocusTarget()) {
                     target = player.directionToIndex(MatchEngine.focusIndex);
                  } else if(MatchEngine.cameraPlayer() != null) {
                     target = player.directionToPlayer(MatchEngine.cameraPlayer());
                  }
               }

               if(target == -1 && (target = player.intendedDirection()) == -1) {
                  target = player.facingAngle();
               }
               break;
            case 7:
            case 8:
               // When CameraState.targetIndex is -1 nothing is evaluated, the target stays -1 and
               // the cursor is hidden. Otherwise the fallback chain is direction to that index,
               // then intended direction, then facing.
               if(CameraState.targetIndex != -1 && (target = player.directionToIndex(CameraState.targetIndex)) == -1 && (target = player.intendedDirection()) == -1) {
                  target = player.facingAngle();
               }
               break;
            case 11: {
               // score each of the 8 directions; the lowest score is chosen
               int[] scores;
               (scores = new int[8])[0] = 0;
               // Every constant in this case is a multiple of 82944, written u below. The base
               // costs are 0, 4u, 25u, 100u and 144u for directions 0..4, mirrored for 5..7, so
               // direction 0 starts cheapest.
               scores[1] = 331776;
               scores[2] = 2073600;
               scores[3] = 8294400;
               scores[4] = 11943936;
               scores[5] = 8294400;
               scores[6] = 2073600;
               scores[7] = 331776;
               // Swapping 0↔4, 1↔3 and 5↔7 mirrors the table to 144u, 100u, 25u, 4u, 0, 4u, 25u,
               // 100u, which makes direction 4 the cheapest when defending.
               if(defending) {
                  int swapFront = scores[0];
                  scores[0] = scores[4];
                  scores[4] = swapFront;
                  int swapBack = scores[7];
                  scores[7] = scores[5];
                  scores[5] = swapBack;
                  int swapSide = scores[1];
                  scores[1] = scores[3];
                  scores[3] = swapSide;
               }

               int posX;
               // Negative x adds costs to directions 5..7 and positive x to 1..3, rising as |x|
               // nears 7680. For x = -6000, depth is 1680, far is 2640 and near is 1488. Direction
               // 7 gains 1488²/4 = 553536 plus u, and direction 6 gains 2640² = 6969600 plus u.
               if((posX = player.position.x) < 0) {
                  int depth;
                  int far = (depth = posX < -7680?0:-(-7680 - posX)) < 4320?4320 - depth:0;
                  int near = depth < 3168?3168 - depth:0;
                  scores[7] += near * near / 4;
                  scores[7] += 82944;
                  scores[6] += far * far;
                  scores[6] += 82944;
                  scores[5] += near * near / 4;
                  scores[5] += 82944;
               } else {
                  int depth;
                  int far = (depth = posX > 7680?0:7680 - posX) < 4320?4320 - depth:0;
                  int near = depth < 3168?3168 - depth:0;
                  scores[1] += near * near / 4;
                  scores[1] += 82944;
                  scores[2] += far * far;
                  scores[2] += 82944;
                  scores[3] += near * near / 4;
                  scores[3] += 82944;
               }

               // The intended direction itself gets the largest penalty, 64u. The directions one
               // step away gain u, three steps away 4u, and the opposite direction 16u; the two
               // directions two steps away are untouched.
               int preferred = player.intendedDirection();
               if(0 <= preferred && preferred < 8) {
                  scores[preferred] += 5308416;
                  int next = (preferred + 1) % 8;
                  int nextThird = (preferred + 3) % 8;
                  int prevThird = (preferred + 5) % 8;
                  int prev = (preferred + 7) % 8;
                  int opposite = (preferred + 4) % 8;
                  scores[next] += 82944;
                  scores[nextThird] += 331776;
                  scores[prev] += 82944;
                  scores[prevThird] += 331776;
                  scores[opposite] += 1327104;
               }

               // Each direction's nearest distance is the smaller of its own value and four times
               // each neighbour's. Values at or above 536838144 are clamped before the shift so
               // that << 2 cannot overflow an int.
               int[] distances = new int[8];
               player.fillDistances(distances, false);

               for(int dir = 0; dir < 8; ++dir) {
                  int left = (dir + 7) % 8;
                  int right = (dir + 1) % 8;
                  int nearest = distances[dir];
                  int leftDist = distances[left];
                  int rightDist = distances[right];
                  int leftScaled;
                  if(leftDist < 536838144) {
                     leftScaled = leftDist << 2;
                  } else {
                     leftScaled = 2147352578;
                  }

                  int rightScaled;
                  if(rightDist < 536838144) {
                     rightScaled = rightDist << 2;
                  } else {
                     rightScaled = 2147352578;
                  }

                  if(leftScaled < nearest) {
                     nearest = leftScaled;
                  }

                  if(rightScaled < nearest) {
                     nearest = rightScaled;
                  }

                  // Only distances under 225u add a cost. The ladder takes the integer square root
                  // of the distance in units of u, and the cost is (15 - root)² u. A distance of
                  // 16u gives root 4, gap 11 and adds 121u = 10036224.
                  if(nearest < 18662400) {
                     // integer square root of the distance in units
                     int units = nearest / 82944;
                     int root;
                     if(units < 121) {
                        if(units < 36) {
                           if(units < 9) {
                              if(units < 1) {
                                 root = 0;
                              } else if(units < 4) {
                                 root = 1;
                              } else {
                                 root = 2;
                              }
                           } else if(units < 25) {
                              if(units < 16) {
                                 root = 3;
                              } else {
                                 root = 4;
                              }
                           } else {
                              root = 5;
                           }
                        } else if(units < 81) {
                           if(units < 64) {
                              if(units < 49) {
                                 root = 6;
                              } else {
                                 root = 7;
                              }
                           } else if(units < 81) {
                              root = 8;
                           } else if(units < 100) {
                              root = 9;
                           } else {
                              root = 10;
                           }
                        } else if(units < 100) {
                           root = 9;
                        } else {
                           root = 10;
                        }
                     } else if(units < 256) {
                        if(units < 169) {
                           if(units < 144) {
                              root = 11;
                           } else {
                              root = 12;
                           }
                        } else if(units < 225) {
                           if(units < 196) {
                              root = 13;
                           } else {
                              root = 14;
                           }
                        } else {
                           root = 15;
                        }
                     } else if(units < 361) {
                        if(units < 324) {
                           if(units < 289) {
                              root = 16;
                           } else {
                              root = 17;
                           }
                        } else {
                           root = 18;
                        }
                     } else if(units < 400) {
                        root = 19;
                     } else {
                        root = 20;
                     }

                     int gap = 15 - root;
                     scores[dir] += gap * gap * 82944;
                  }
               }

               // Counts within 51840000 in each direction, then weights each direction by its own
               // count plus half of each neighbour's (integer halves). Counts of 2, 1 and 3 give 2
               // + 0 + 1 = 3, which adds 9u.
               int[] crowding = new int[8];
               player.countNear(crowding, false, 51840000);

               for(int dir = 0; dir < 8; ++dir) {
                  int left = (dir + 7) % 8;
                  int right = (dir + 1) % 8;
                  int crowd = crowding[dir] + crowding[left] / 2 + crowding[right] / 2;
                  scores[dir] += crowd * crowd * 82944;
               }

               int lowest = 2147352578;

               // Takes the lowest score; the strict comparison keeps the lower direction index on
               // ties.
               for(int dir = 0; dir < 8; ++dir) {
                  if(scores[dir] < lowest) {
                     lowest = scores[dir];
                     target = dir;
                  }
               }

               // Saves the choice so getBestRunDirection can return it after the frame.
               bestRunDirection = target;
               break;
            }
            case 12:
               // Action 12 shows direction 2 for positive x and direction 6 otherwise.
               if(player.position.x > 0) {
                  target = 2;
               } else {
                  target = 6;
               }
            }

            frame = target;
         } else {
            frame = -1;
         }

         if(frame == -1) {
            cursorActor.visible = false;
         } else {
            // The cursor is placed on the ground plane (y = 0) under the active player.
            cursorActor.sprite = cursorFrames[frame];
            cursorActor.visible = true;
            cursorActor.position.x = MatchEngine.activePlayerOrFirst().position.x;
            cursorActor.position.y = 0;
            cursorActor.position.z = MatchEngine.activePlayerOrFirst().position.z;
         }

         // (stateTicks & 4) == 0 holds for 4 ticks and fails for the next 4, so the marker blinks.
         if(MatchEngine.hasActivePlayer() && mode != 3 && (MatchEngine.stateTicks & 4) == 0) {
            EffectsManager.project(MatchEngine.activePlayerOrFirst().position, tmpPoint);
            canvas.setColor(16776960);
            int lineLeft = tmpPoint.x - 4 - 3;
            int lineRight = lineLeft + 16;
            int lineY = tmpPoint.y - 2 - 35;

            // small downward triangle above the active player
            for(int row = 0; row < 8; ++row) {
               canvas.drawLine(lineLeft, lineY, lineRight, lineY);
               ++lineLeft;
               --lineRight;
               ++lineY;
            }
         }

      }
   }

   /**
    * Fills a 13-pixel band at the bottom and writes text into a 10-pixel rectangle inside it; in
    * match state 5 the text is skipped. It reuses resultRect as its text rectangle, so that
    * rectangle must already exist, and this overwrites its bounds.
    */
   private static void drawFooter(Graphics2 canvas, Buffer text) {
      footerText.setLength(0);
      footerText.append(text);
      canvas.setColor(0);
      canvas.fillRect(0, 100 * GameScreen.canvas.getHeight() / 100 - 13, 100 * GameScreen.canvas.getWidth() / 100, 13);
      resultRect.set(0, 100 * GameScreen.canvas.getHeight() / 100 - 10, 100 * GameScreen.canvas.getWidth() / 100, 10);
      if(MatchEngine.state != 5) {
         GameCore.drawFontImageRect(canvas, MatchEngine.font, 16777215, footerText, resultRect, 1);
      }

   }

   /**
    * Checks, in order, the post-action cooldown, match state 4, the excluded camera modes, a hint
    * on screen, and then a possession-specific test. It also recomputes opponentNear, which
    * drawHud reads right after calling it.
    */
   private static boolean canInteract() {
      if(MatchEngine.stateTicks != lastActionTime && MatchEngine.stateTicks - lastActionTime < 10) {
         return false;
      } else {
         opponentNear = false;
         if(MatchEngine.state != 4) {
            return false;
         } else {
            switch(CameraState.mode) {
            case 4:
            case 32:
            case 64:
            case 128:
            case 256:
               return false;
            default:
               if(hintTicks != 0) {
                  return false;
               } else if(GameState.possessionSide == 0) {
                  if(MatchEngine.hasFocusTarget()) {
                     Player carrier;
                     if((carrier = MatchEngine.ballCarrierOrFirst()).state == 4 && Player.isKickPlay(PlayScreen.userPlay.flags) && MatchEngine.kicking) {
                        return false;
                     } else if(carrier.index == MatchEngine.activeIndex && carrier.engaged) {
                        return false;
                     } else if(carrier.cooldown <= 0) {
                        carrier.pickTarget(distanceBuf, true, false);
                        if(distanceBuf[0] < 746496) {
                           opponentNear = true;
                        }

                        return true;
                     } else {
                        return false;
                     }
                  } else {
                     return false;
                  }
               } else {
                  // On the other side the result is true either way. The loop decides only whether
                  // opponentNear is computed, using the first of the 11 players whose distance
                  // score is below 33177600.
                  for(int i = 0; i < 11; ++i) {
                     if(MatchEngine.playerDistanceScore(MatchEngine.players[i]) < 33177600) {
                        Player candidate;
                        // Camera mode 2 also requires the camera player to be within 746496 of the
                        // ball before an opponent counts as near.
                        if(CameraState.mode == 2) {
                           candidate = MatchEngine.cameraPlayer();
                           candidate.pickTarget(distanceBuf, true, false);
                           if(distanceBuf[0] < 746496 && candidate.distanceToBall() < 746496) {
                              opponentNear = true;
                           }
                        } else if(MatchEngine.focusActive) {
                           candidate = MatchEngine.ballCarrierOrFirst();
                           candidate.pickTarget(distanceBuf, true, false);
                           if(distanceBuf[0] < 746496) {
                              opponentNear = true;
                           }
                        }

                        return true;
                     }
                  }

                  return true;
               }
            }
         }
      }
   }

   /**
    * Returns the direction last chosen for action 11 by drawHud, or its previous value if drawHud
    * has not chosen one since.
    */
   static final int getBestRunDirection() {
      return bestRunDirection;
   }

   /**
    * Runs each loading block only when GameStateManager.checkLoadStep allows it. A failing block
    * is logged and later blocks still run. It returns false only when a Slot fails to load and
    * true otherwise, and the order matters because later blocks and other methods use objects made
    * by earlier ones.
    */
   static final boolean loadAssets() {
      if(GameStateManager.checkLoadStep()) {
         try {
            // The actors, overlays and indicators are created only while needsInit is set, so
            // repeated loads reuse them.
            if(needsInit) {
               focusFrames = new Sprite[6];
               focusFrames[0] = GameStateManager.overlayImages[6];
               focusFrames[1] = GameStateManager.overlayImages[10];
               focusFrames[2] = GameStateManager.overlayImages[11];
               selectActor = new Actor(focusFrames[0], null);
               selectActor.animator.play(7, 4, true);
               selectActor.mirrored = true;
            }

            GameScreen.collectGarbage();
         } catch (Exception e) {
            GameStateManager.logLoadFailure("Hud.java", 192);
         }
      }

      if(GameStateManager.checkLoadStep()) {
         try {
            if(needsInit) {
               focusFrames[3] = GameStateManager.overlayImages[12];
               focusFrames[4] = GameStateManager.overlayImages[13];
               focusFrames[5] = GameStateManager.overlayImages[14];
               focusActor = new Actor(focusFrames[3], null);
               focusActor.animator.play(12, 8, true);
               focusActor.mirrored = true;
               focusActor.visible = false;
               probePoint = new Point();
            }

            GameScreen.collectGarbage();
         } catch (Exception e) {
            GameStateManager.logLoadFailure("Hud.java", 210);
         }
      }

      if(GameStateManager.checkLoadStep()) {
         try {
            if(needsInit) {
               leftOverlay = new Overlay2(0);
               rightOverlay = new Overlay2(4);
            }

            GameScreen.collectGarbage();
         } catch (Exception e) {
            GameStateManager.logLoadFailure("Hud.java", 218);
         }
      }

      if(GameStateManager.checkLoadStep()) {
         try {
            if(needsInit) {
               receiverIndicators = new Indicator[4];

               for(int i = 0; i < 4; ++i) {
                  receiverIndicators[i] = new Indicator(i);
               }

               unionRect = new Rect();
               receiverMarkerRects = new Rect[4];

               for(int i = 0; i < 4; ++i) {
                  receiverMarkerRects[i] = new Rect();
               }

               swapIndicator = new Indicator(5);
               tmpPoint = new Point();
               needsInit = false;
            }

            GameScreen.collectGarbage();
         } catch (Exception e) {
            GameStateManager.logLoadFailure("Hud.java", 244);
         }
      }

      if(GameStateManager.checkLoadStep()) {
         try {
            // Existing Slot objects are reused. A Slot that fails load(false) aborts the whole
            // call before initSlot runs for it.
            for(int i = 0; i < 11; ++i) {
               if(slotArray[i] == null) {
                  slotArray[i] = new Slot();
               }

               if(!slotArray[i].load(false)) {
                  return false;
               }

               Slot.initSlot(i);
            }

            if(overlaySlot == null) {
               overlaySlot = new Slot();
            }

            // The overlay slot loads with the other flag, and its result is not checked.
            overlaySlot.load(true);
            GameScreen.collectGarbage();
         } catch (Exception e) {
            GameStateManager.logLoadFailure("Hud.java", 287);
         }
      }

      if(GameStateManager.checkLoadStep()) {
         try {
            // Relies on selectActor from the first block. It resets the same flags as resetState
            // but calls initEffects instead of resetEffects.
            selectActor.visible = false;
            focusedSlot = -1;
            active = false;
            swapActive = false;
            EffectsManager.initEffects();
            hideHint();
            resultOpen = false;
            popupShown = false;
            GameScreen.collectGarbage();
         } catch (Exception e) {
            GameStateManager.logLoadFailure("Hud.java", 319);
         }
      }

      if(GameStateManager.checkLoadStep()) {
         try {
            swapIcon = ResourceLoader.loadSprite(137);
            GameScreen.collectGarbage();
         } catch (Exception e) {
            GameStateManager.logLoadFailure("Hud.java", 324);
         }
      }

      if(GameStateManager.checkLoadStep()) {
         try {
            if(resultRect == null) {
               resultRect = new Rect();
            }

            // Starts the menu closed with an empty queue; resultRect is created first because
            // drawFooter writes into it.
            mode = 3;
            cursorPos = 0;
            actionCount = 0;
            currentIcon = -1;

            for(int i = 0; i < 7; ++i) {
               slots[i] = -1;
            }

            popupSprite = ResourceLoader.loadSprite(138);
            GameScreen.collectGarbage();
         } catch (Exception e) {
            GameStateManager.logLoadFailure("ContextMenu.hpp", 158);
         }
      }

      if(GameStateManager.checkLoadStep()) {
         try {
            // Actions 3, 4, 13 and 17 keep id -1, so their icon images stay null.
            for(int i = 0; i < 18; ++i) {
               iconIds[i] = -1;
            }

            iconIds[0] = 139;
            iconIds[1] = 140;
            iconIds[2] = 141;
            iconIds[5] = 143;
            iconIds[6] = 144;
            iconIds[7] = 145;
            iconIds[8] = 146;
            iconIds[9] = 147;
            iconIds[10] = 148;
            iconIds[11] = 149;
            iconIds[12] = 150;
            iconIds[14] = 151;
            iconIds[15] = 152;
            iconIds[16] = 153;
            GameScreen.collectGarbage();
         } catch (Exception e) {
            GameStateManager.logLoadFailure("ContextMenu.hpp", 186);
         }
      }

      for(int i = 0; i < 18; ++i) {
         if(GameStateManager.checkLoadStep()) {
            try {
               if(iconIds[i] != -1) {
                  Sprite source;
                  // Each icon is loaded and copied through a full-size crop; its size also updates
                  // iconWidth and iconHeight.
                  iconWidth = (source = ResourceLoader.loadSprite(iconIds[i])).image.getWidth();
                  iconHeight = source.image.getHeight();
                  iconImages[i] = ResourceLoader.cropSprite(source, 0, 0, iconWidth, iconHeight);
               } else {
                  iconImages[i] = null;
               }

               GameScreen.collectGarbage();
            } catch (Exception e) {
               GameStateManager.logLoadFailure("ContextMenu.hpp", 201);
            }
         }
      }

      if(GameStateManager.checkLoadStep()) {
         try {
            // Labels are filled out of index order. Indexes 4 and 17 are never assigned.
            labels[0] = null;
            labels[0] = ResourceLoader.getText(317);
            labels[1] = ResourceLoader.getText(318);
            labels[2] = ResourceLoader.getText(319);
            labels[3] = ResourceLoader.getText(320);
            labels[5] = ResourceLoader.getText(322);
            labels[7] = ResourceLoader.getText(323);
            labels[8] = ResourceLoader.getText(324);
            labels[9] = ResourceLoader.getText(325);
            labels[10] = ResourceLoader.getText(326);
            labels[13] = ResourceLoader.getText(327);
            labels[14] = ResourceLoader.getText(328);
            labels[15] = ResourceLoader.getText(329);
            labels[12] = ResourceLoader.getText(330);
            labels[11] = ResourceLoader.getText(331);
            labels[16] = ResourceLoader.getText(332);
            labels[6] = ResourceLoader.getText(333);
            GameScreen.collectGarbage();
         } catch (Exception e) {
            GameStateManager.logLoadFailure("ContextMenu.hpp", 234);
         }
      }

      if(GameStateManager.checkLoadStep()) {
         try {
            Sprite arrows = ResourceLoader.loadSprite(132);
            // One sheet holds all four arrows: left at x 0 and right at x 17, each 6x11, and two
            // 11x6 arrows stacked at x 6.
            arrowIcons[0] = ResourceLoader.cropSprite(arrows, 0, 0, 6, 11);
            arrowIcons[1] = ResourceLoader.cropSprite(arrows, 17, 0, 6, 11);
            arrowIcons[2] = ResourceLoader.cropSprite(arrows, 6, 0, 11, 6);
            arrowIcons[3] = ResourceLoader.cropSprite(arrows, 6, 5, 11, 6);
            GameScreen.collectGarbage();
         } catch (Exception e) {
            GameStateManager.logLoadFailure("ContextMenu.hpp", 242);
         }
      }

      if(GameStateManager.checkLoadStep()) {
         try {
            Sprite toggles = ResourceLoader.loadSprite(157);
            // Two 21x21 frames stacked at x 84.
            toggleIcons[0] = ResourceLoader.cropSprite(toggles, 84, 0, 21, 21);
            toggleIcons[1] = ResourceLoader.cropSprite(toggles, 84, 21, 21, 21);
            GameScreen.collectGarbage();
         } catch (Exception e) {
            GameStateManager.logLoadFailure("ContextMenu.hpp", 248);
         }
      }

      if(GameStateManager.checkLoadStep()) {
         try {
            Sprite cursorSheet = ResourceLoader.loadSprite(154);

            for(int i = 0; i < 8; ++i) {
               // Eight 64-pixel frames side by side: frame i starts at x = i << 6, so frame 3
               // starts at 192.
               cursorFrames[i] = ResourceLoader.cropSprite(cursorSheet, i << 6, 0, 64, 64);
            }

            cursorActor = new Actor(cursorFrames[0], null);
            cursorActor.animator.play(32, 32, true);
            cursorActor.mirrored = true;
            scrollDir = 0;
            // Clears the timestamps so the first canInteract and confirm checks behave as after
            // resetTimers.
            resetTimers();
            GameScreen.collectGarbage();
         } catch (Exception e) {
            GameStateManager.logLoadFailure("ContextMenu.hpp", 268);
         }
      }

      if(GameStateManager.checkLoadStep()) {
         try {
            headerText = ResourceLoader.getText(338);
            // The header icon is the same 21x21 crop of sheet 157 as toggleIcons[0].
            headerIcon = ResourceLoader.cropSprite(ResourceLoader.loadSprite(157), 84, 0, 21, 21);
            GameScreen.collectGarbage();
         } catch (Exception e) {
            GameStateManager.logLoadFailure("Hud.java", 329);
         }
      }

      return true;
   }

   /**
    * Hides the markers and popups and clears the hint between plays. loadAssets must have created
    * selectActor before this is called.
    */
   static final void resetState() {
      selectActor.visible = false;
      focusedSlot = -1;
      active = false;
      swapActive = false;
      EffectsManager.resetEffects();
      hideHint();
      resultOpen = false;
      popupShown = false;
   }

   /**
    * Drops the actors, sprites and indicators, releasing overlays and indicators first. Setting
    * needsInit makes the next loadAssets rebuild them; toggleIcons, labels and slotArray are left
    * as they are.
    */
   static final void releaseAssets() {
      needsInit = true;
      focusFrames = null;
      focusActor = null;
      selectActor = null;
      probePoint = null;
      if(leftOverlay != null) {
         leftOverlay.release();
         leftOverlay = null;
      }

      if(rightOverlay != null) {
         rightOverlay.release();
         rightOverlay = null;
      }

      if(receiverIndicators != null) {
         for(int i = 0; i < 4; ++i) {
            if(receiverIndicators[i] != null) {
               receiverIndicators[i].release();
               receiverIndicators[i] = null;
            }
         }

         receiverIndicators = null;
      }

      if(swapIndicator != null) {
         swapIndicator.release();
         swapIndicator = null;
      }

      swapIcon = null;

      for(int i = 0; i < 18; ++i) {
         iconImages[i] = null;
      }

      popupSprite = null;

      for(int i = 0; i < 8; ++i) {
         cursorFrames[i] = null;
      }

      cursorActor = null;
      arrowIcons[0] = null;
      arrowIcons[1] = null;
      arrowIcons[2] = null;
      arrowIcons[3] = null;
      headerIcon = null;
      headerText = null;
   }

   /**
    * Per-tick update. It counts down the hint and popup, tracks the swap and receiver indicators,
    * picks the focus frame and animates the menu slide. It assumes loadAssets has created the
    * overlays, indicators and actors.
    */
   static final void updateHud() {
      if(hintTicks > 0 && --hintTicks == 0) {
         hideHint();
      }

      EffectsManager.tickEffects();
      leftOverlay.update();
      rightOverlay.update();
      if(popupShown && --popupTimer < 0) {
         popupShown = false;
      }

      Player current = MatchEngine.activePlayerOrFirst();
      // The swap indicator follows status 10 of the active player, and camera mode 32 forces it
      // off.
      if(swapActive) {
         if(!current.hasStatus(10)) {
            swapActive = false;
         }
      } else if(current.hasStatus(10)) {
         swapActive = true;
      }

      swapIndicator.setActive(swapActive);
      if(CameraState.mode == 32) {
         swapIndicator.setActive(false);
         swapActive = false;
      }

      if(swapActive) {
         EffectsManager.project(current.position, tmpPoint);
         int x = tmpPoint.x;
         int y = tmpPoint.y;
         y += 7;
         // The projected point is clamped to [9, maxX] x [9, maxY]. The direction from the clamped
         // point back to the real one lets an indicator at the edge point toward an off-screen
         // player: a projection at x = -20 clamps to 9, giving dx = -29.
         if(x < 9) {
            x = 9;
         }

         if(x > GameStateManager.maxX) {
            x = GameStateManager.maxX;
         }

         if(y < 9) {
            y = 9;
         }

         if(y > GameStateManager.maxY) {
            y = GameStateManager.maxY;
         }

         int direction = GameStateManager.direction(tmpPoint.x - x, tmpPoint.y - y, false);
         swapIndicator.show(direction, current.facingAngle(), x, y);
      }

      if(active) {
         int markerWidth;
         int markerHeight;
         // Markers are 21 pixels on possession side 0 and 17 otherwise.
         if(GameState.possessionSide == 0) {
            markerWidth = 21;
            markerHeight = 21;
         } else {
            markerWidth = 17;
            markerHeight = 17;
         }

         for(int i = 0; i < 4; ++i) {
            if(MatchEngine.receiverSlots[i] == -1) {
               receiverIndicators[i].setActive(false);
            } else {
               Player player;
               EffectsManager.project((player = MatchEngine.players[MatchEngine.receiverSlots[i]]).position, tmpPoint);
               int x = tmpPoint.x;
               int y = tmpPoint.y;
               y += 7;
               if(x < 9) {
                  x = 9;
               }

               if(x > GameStateManager.maxX) {
                  x = GameStateManager.maxX;
               }

               if(y < 9) {
                  y = 9;
               }

               if(y > GameStateManager.maxY) {
                  y = GameStateManager.maxY;
               }

               int direction = GameStateManager.direction(tmpPoint.x - x, tmpPoint.y - y, false);
               // Overlap tests use only the middle half of each marker: a 21-pixel marker gets a
               // 10-pixel box offset by 5.
               receiverMarkerRects[i].set(x + (markerWidth >> 2), y + (markerHeight >> 2), markerWidth >> 1, markerHeight >> 1);
               boolean overlaps = false;
               // The union covers every earlier marker that overlaps this one, so one shift clears
               // all of them.
               unionRect.clear();

               // merge every earlier marker that overlaps this one
               for(int other = 0; other < i; ++other) {
                  if(receiverMarkerRects[other].intersects(receiverMarkerRects[i])) {
                     Rect union = unionRect;
                     Rect rect = receiverMarkerRects[other];
                     if(!rect.isEmpty()) {
                        if(union.isEmpty()) {
                           union.set(rect);
                        } else {
                           union.y = union.y < rect.y?union.y:rect.y;
                           union.x = union.x < rect.x?union.x:rect.x;
                           union.bottom = union.bottom > rect.bottom?union.bottom:rect.bottom;
                           union.right = union.right > rect.right?union.right:rect.right;
                           union.width = union.right - union.x;
                           union.height = union.bottom - union.y;
                        }
                     }

                     overlaps = true;
                  }
               }

               if(overlaps) {
                  // (x + right) >> 1 is the union's midpoint. Left of the screen centre the marker
                  // moves to the union's right edge, otherwise to its left: a union from 100 to
                  // 130 on a 240-pixel canvas has midpoint 115, so the marker moves to x 130.
                  if(unionRect.x + unionRect.right >> 1 < 100 * GameScreen.canvas.getWidth() / 100 >> 1) {
                     receiverMarkerRects[i].place(unionRect.right, receiverMarkerRects[i].y, true);
                  } else {
                     receiverMarkerRects[i].place(unionRect.x - receiverMarkerRects[i].width, receiverMarkerRects[i].y, true);
                  }
               }

               // Subtracting the quarter offsets turns the half-size box back into the marker's
               // drawing origin.
               receiverIndicators[i].show(direction, player.facingAngle(), receiverMarkerRects[i].x - (markerWidth >> 2), receiverMarkerRects[i].y - (markerHeight >> 2));
            }
         }
      }

      if(focusActor.visible) {
         // A distance to probePoint below 36864 picks frame 0 and below 331776 frame 1. Otherwise,
         // or with no focused slot, frame 2 is used; focusFrames 3..5 hold these three frames.
         int frame = 2;
         if(focusedSlot != -1) {
            int distance;
            if((distance = MatchEngine.players[focusedSlot].distanceTo(probePoint)) < 36864) {
               frame = 0;
            } else if(distance < 331776) {
               frame = 1;
            }
         }

         focusActor.sprite = focusFrames[frame + 3];
      }

      // While the menu is not closed, aimTimer is held at 10.
      if(mode != 3) {
         MatchEngine.aimTimer = 10;
         if(mode == 0) {
            // Opening adds 33 per tick; from -1 the value goes 32, 65, 98, 131, then clamps to 127
            // and switches to mode 1.
            slots[0] += 33;
            if(slots[0] > 127) {
               slots[0] = 127;
               mode = 1;
               return;
            }
         } else if(mode == 2) {
            // Closing subtracts 33 per tick; from 127 it goes 94, 61, 28, -5, and endSelection
            // runs when it drops below 0.
            slots[0] -= 33;
            if(slots[0] < 0) {
               endSelection();
               return;
            }
         } else {
            // After a scroll resets it to 0, the value climbs 33, 66, 99, then clamps to 127 and
            // clears scrollDir.
            if(slots[0] < 127) {
               slots[0] += 33;
            }

            if(slots[0] >= 127) {
               scrollDir = 0;
               slots[0] = 127;
            }
         }
      }

   }

   static final void clearFigures() {
      for(int i = 0; i < 11; ++i) {
         Slot.clearAll();
      }

   }

   /**
    * Only the indicators of assigned receivers receive the flag here. While active, updateHud
    * switches off those whose slot is -1.
    */
   static final void setActive(boolean enabled) {
      active = enabled;

      for(int i = 0; i < 4; ++i) {
         if(MatchEngine.receiverSlots[i] != -1) {
            receiverIndicators[i].setActive(enabled);
         }
      }

   }

   static final void setVisible(boolean visible) {
      if(leftOverlay != null && rightOverlay != null) {
         // On possession side 1 the left overlay stays hidden whatever is requested.
         if(GameState.possessionSide == 1) {
            leftOverlay.visible = false;
         } else {
            leftOverlay.visible = visible;
         }

         rightOverlay.visible = visible;
      }
   }

   /**
    * frame indexes focusFrames 0..5 as loaded by loadAssets. The marker sits on the ground plane
    * at x, z.
    */
   static final void setSelectFrame(int x, int z, int frame) {
      selectActor.sprite = focusFrames[frame];
      selectActor.visible = true;
      selectActor.position.x = x;
      selectActor.position.y = 0;
      selectActor.position.z = z;
   }

   static final void hideSelect() {
      selectActor.visible = false;
   }

   static final void setFocusTarget(int x, int z, int slot) {
      focusedSlot = slot;
      focusActor.position.x = x;
      focusActor.position.y = 0;
      focusActor.position.z = z;
      focusActor.visible = true;
      // probePoint stores z in its y field; updateHud measures the focused player's distance from
      // it.
      probePoint.x = x;
      probePoint.y = z;
   }

   static final void hideFocus() {
      focusActor.visible = false;
   }

   /**
    * Sizes the popup to the player's label and shows it for 15 ticks of updateHud.
    */
   static final void showPopup(int slot) {
      popupSlot = slot;
      if(popupRect == null) {
         popupRect = new Rect();
      }

      int textWidth = GameStateManager.font.textWidth(MatchEngine.players[slot].info.label.text());
      popupRect.set(0, 0, textWidth, GameStateManager.font.height());
      popupTimer = 15;
      popupShown = true;
   }

   static final void drawPopup(Graphics2 canvas) {
      if(!MatchEngine.players[popupSlot].hasStatus(10)) {
         Actor actor = MatchEngine.players[popupSlot].figure;
         // Centres the label horizontally under the figure's anchor, 5 pixels plus the animator
         // offset below it. It is skipped while the player has status 10.
         popupRect.place(actor.anchor.x - popupRect.width / 2, actor.anchor.y + 5 + actor.animator.y, true);
         popupRect.setClip(canvas);
         GameCore.drawFontImageRect(canvas, GameStateManager.font, 16777215, MatchEngine.players[popupSlot].info.label.text(), popupRect, 3);
      }

   }

   static final void hideHint() {
      hintVisible = false;
      hintTicks = 0;
      // Also empties the shared GameCore text buffer that the hint panel draws from.
      GameCore.textBuffer.setLength(0);
   }

   /**
    * A count of 0 leaves the hint up until hideHint. Any positive count blocks canInteract until
    * updateHud counts it down.
    */
   static final void showHint(int ticks) {
      hintVisible = true;
      hintTicks = ticks;
      // The panel fills the effects area, moved down 5 pixels and 20 pixels shorter.
      ResourceLoader.bounds.set(EffectsManager.area.x, EffectsManager.area.y + 5, EffectsManager.area.width, EffectsManager.area.height - 20);
      GameCore.showPanel(MatchEngine.font, ResourceLoader.bounds, 33);
   }

   /**
    * Sets up the result screen for the current quarter. Quarters 0 and 2, or any value below 1,
    * use pagePhase 2 and show only the statistics page; other quarters use phase 1 and add the
    * leaders page.
    */
   static final void prepareResult() {
      if(resultRect == null) {
         resultRect = new Rect();
      }

      resultOpen = true;
      pageStep = 0;
      resultKind = GameState.quarter;
      if(resultKind != 1 && resultKind <= 2) {
         pagePhase = 2;
      } else {
         pagePhase = 1;
      }

      // Quarters above 4 use title 4. Quarter 3 keeps its own title only when the score is tied,
      // and quarter 4 shows 189: quarter 3 at 14-14 stays kind 3 (title 188), while 14-7 becomes
      // kind 4.
      if(resultKind > 4) {
         resultKind = 4;
      }

      if(resultKind == 3 && GameState.matchScore[0] != GameState.matchScore[1]) {
         resultKind = 4;
      }

   }

   /**
    * Formats seconds as minutes:seconds with each part padded to two digits, so 125 gives 02:05.
    * Minutes are not capped, so 6000 gives 100:00. The shared buffer is overwritten by the next
    * call.
    */
   static final Buffer formatTime(int totalSeconds) {
      int seconds = totalSeconds % 60;
      int minutes = totalSeconds / 60;
      timeText.setLength(0);
      if(minutes < 10) {
         timeText.append(0);
      }

      timeText.append(minutes);
      timeText.append(":");
      if(seconds < 10) {
         timeText.append(0);
      }

      timeText.append(seconds);
      return timeText;
   }

   static final void drawResult(Graphics2 canvas) {
      int title;
      switch(resultKind) {
      case 0:
         title = 185;
         break;
      case 1:
         title = 186;
         break;
      case 2:
         title = 187;
         break;
      case 3:
         title = 188;
         break;
      default:
         title = 189;
         break;
      }

      if(pageStep == 0) {
         // Three columns: labels at 2% of the width, the user team at 60%, and the CPU team at 2%
         // from the right edge.
         int labelX = 2 * GameScreen.canvas.getWidth() / 100;
         int rightX = 100 * GameScreen.canvas.getWidth() / 100 - 2 * GameScreen.canvas.getWidth() / 100;
         int leftX = 100 * GameScreen.canvas.getWidth() / 100 * 60 / 100;
         int lineHeight = MatchEngine.font.height() + 1 * GameScreen.canvas.getHeight() / 100;
         // Seven rows plus a 1% margin, centred vertically; the bottom edge is saved for the
         // button.
         int boxHeight = lineHeight * 7 + 1 * GameScreen.canvas.getHeight() / 100;
         int boxTop = 50 * GameScreen.canvas.getHeight() / 100 - boxHeight / 2;
         resultBottom = boxTop + boxHeight;
         int rowY = boxTop + 1 * GameScreen.canvas.getHeight() / 100 + MatchEngine.font.height() / 2;
         resultRect.set(0, boxTop, 100 * GameScreen.canvas.getWidth() / 100, boxHeight);
         GameCore.drawFrame(canvas, resultRect, 0, true);
         GameCore.drawFrame(canvas, resultRect, 16711680, false);
         GameCore.drawFontTextIndexed(canvas, MatchEngine.font, 16777215, title, 50 * GameScreen.canvas.getWidth() / 100, rowY, 3);
         rowY += lineHeight;
         GameCore.drawFontImageAt(canvas, MatchEngine.font, 16777215, GameState.userTeam.name, leftX, rowY, 10);
         GameCore.drawFontImageAt(canvas, MatchEngine.font, 16777215, GameState.cpuTeam.name, rightX, rowY, 10);
         rowY += lineHeight;
         GameCore.drawFontTextIndexed(canvas, MatchEngine.font, 16777215, 180, labelX, rowY, 6);
         GameCore.drawNumber(canvas, MatchEngine.font, 16777215, GameState.matchScore[0], leftX, rowY);
         GameCore.drawNumber(canvas, MatchEngine.font, 16777215, GameState.matchScore[1], rightX, rowY);
         rowY += lineHeight;
         GameCore.drawFontTextIndexed(canvas, MatchEngine.font, 16777215, 181, labelX, rowY, 6);
         GameCore.drawNumber(canvas, MatchEngine.font, 16777215, (GameState.passingYards[0] + GameState.rushingYards[0]) / 288, leftX, rowY);
         GameCore.drawNumber(canvas, MatchEngine.font, 16777215, (GameState.passingYards[1] + GameState.rushingYards[1]) / 288, rightX, rowY);
         rowY += lineHeight;
         GameCore.drawFontTextIndexed(canvas, MatchEngine.font, 16777215, 182, labelX, rowY, 6);
         GameCore.drawNumber(canvas, MatchEngine.font, 16777215, GameState.passingYards[0] / 288, leftX, rowY);
         GameCore.drawNumber(canvas, MatchEngine.font, 16777215, GameState.passingYards[1] / 288, rightX, rowY);
         rowY += lineHeight;
         GameCore.drawFontTextIndexed(canvas, MatchEngine.font, 16777215, 183, labelX, rowY, 6);
         GameCore.drawNumber(canvas, MatchEngine.font, 16777215, GameState.rushingYards[0] / 288, leftX, rowY);
         GameCore.drawNumber(canvas, MatchEngine.font, 16777215, GameState.rushingYards[1] / 288, rightX, rowY);
         rowY += lineHeight;
         GameCore.drawFontTextIndexed(canvas, MatchEngine.font, 16777215, 184, labelX, rowY, 6);
         GameCore.drawFontImageAt(canvas, MatchEngine.font, 16777215, formatTime(GameState.possessionSeconds[0]), leftX, rowY, 10);
         GameCore.drawFontImageAt(canvas, MatchEngine.font, 16777215, formatTime(GameState.possessionSeconds[1]), rightX, rowY, 10);
      } else if(pageStep == 1) {
         // Later pages scroll the panel filled by advanceResult by 4 each frame and draw it.
         GameCore.scrollBy(4);
         GameCore.drawPanel(canvas, 17, true);
      }

      // The button is as wide as text 147 plus 2% of the width on each side. It sits just below
      // resultBottom, the bottom edge of the statistics box.
      int buttonWidth = MatchEngine.font.textWidth(ResourceLoader.getText(147)) + (2 * GameScreen.canvas.getWidth() / 100 << 1);
      int buttonHeight = MatchEngine.font.height() + 1 * GameScreen.canvas.getHeight() / 100;
      resultRect.set(50 * GameScreen.canvas.getWidth() / 100 - buttonWidth / 2, resultBottom, buttonWidth, buttonHeight);
      resultRect.setClip(canvas);
      GameCore.drawFrame(canvas, resultRect, 0, true);
      GameCore.drawFontTextInRect(canvas, MatchEngine.font, 16777215, 147, resultRect, 3);
   }

   /**
    * Returns true once the result screen is done. With phase 1 the first call builds the leaders
    * text, shows page 1 and returns false; the next call returns true.
    */
   static final boolean advanceResult() {
      if(pagePhase == 2) {
         return true;
      } else {
         ++pageStep;
         ++pagePhase;
         if(pageStep == 1) {
            resultRect.set(15, 40, GameCore.screenRect.width - 30, GameCore.screenRect.height - 66);
            // Each category's row of playerStats holds a roster index at the returned position and
            // three statistics after it. Entries are separated by "|" characters and categories by
            // "||".
            int passer = MatchEngine.findBestPlayer(0);
            Buffer text;
            (text = GameCore.textBuffer).setLength(0);
            if(passer != -1) {
               text.append(SeasonSchedule.rosters[0][GameState.playerStats[0][passer]].label);
               text.append("|");
               text.append(GameState.playerStats[0][passer + 1] / 288);
               text.append(" YDS, ");
               text.append(GameState.playerStats[0][passer + 2]);
               text.append(" TD, ");
               text.append(GameState.playerStats[0][passer + 3]);
               text.append(" INT||");
            }

            int rusher;
            if((rusher = MatchEngine.findBestPlayer(1)) != -1) {
               text.append(SeasonSchedule.rosters[0][GameState.playerStats[1][rusher]].label);
               text.append("|");
               text.append(GameState.playerStats[1][rusher + 3]);
               text.append(" CAR, ");
               text.append(GameState.playerStats[1][rusher + 1] / 288);
               text.append(" YDS, ");
               text.append(GameState.playerStats[1][rusher + 2]);
               text.append(" TD||");
            }

            int receiver;
            if((receiver = MatchEngine.findBestPlayer(2)) != -1) {
               text.append(SeasonSchedule.rosters[0][GameState.playerStats[2][receiver]].label);
               text.append("|");
               text.append(GameState.playerStats[2][receiver + 3]);
               text.append(" REC, ");
               text.append(GameState.playerStats[2][receiver + 1] / 288);
               text.append(" YDS, ");
               text.append(GameState.playerStats[2][receiver + 2]);
               text.append(" TD||");
            }

            int defender;
            if((defender = MatchEngine.findBestPlayer(3)) != -1) {
               text.append(SeasonSchedule.rosters[0][GameState.playerStats[3][defender]].label);
               text.append("|");
               text.append(GameState.playerStats[3][defender + 3]);
               text.append(" INT, ");
               text.append(GameState.playerStats[3][defender + 1]);
               text.append(" SACK, ");
               text.append(GameState.playerStats[3][defender + 2]);
               text.append(" TKL");
            }

            GameCore.showPanel(MatchEngine.font, resultRect, 1);
         }

         return false;
      }
   }

   /**
    * True while the menu is opening, open or closing (modes 0, 1 and 2).
    */
   public static final boolean isSelecting() {
      if(mode != 3) {
         return true;
      } else {
         return false;
      }
   }
}
