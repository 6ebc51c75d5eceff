/*
 * Runs the play-selection menu and the CPU's weighted play choice, all through static state shared
 * by every method. `init` loads sprites, sets the frame geometry, reads the lookup tables from
 * streams 63 and 64, and builds or restores the learned weights. `tick` drives a phase machine:
 * phase 0 picks the starting selection, 1 waits for input, and 2 and 3 animate a column or row
 * change before `advancePhase` commits it. `onKey` only sets pending flags that `tick` acts on,
 * and `paint` draws whatever state that leaves. `chooseMove`, `chooseMoveFor` and `evaluateCond`
 * pick plays by cumulative weighted rolls, `updateWeights` adjusts those weights after a snap, and
 * `saveWeights` writes them in the same order `init` reads them back.
 */
package unnamed;

import java.io.DataInputStream;

public final class ActionMenu
{
    /**
     * Set from the background sprite's size in init; the centre, left and right frames (panels 5
     * to 7) all use this size.
     */
    private static int frameWidth;
    private static int frameHeight;
    /**
     * Vertical distance between menu rows: the primary font height plus twice 1% of the canvas
     * height. The vertical scroll covers exactly one rowHeight.
     */
    private static int rowHeight;
    /**
     * Horizontal distance from the centre frame to each neighbour frame: frameWidth plus four
     * times 2% of the canvas width. The horizontal scroll covers one cellWidth.
     */
    private static int cellWidth;
    
    /**
     * Text inset inside a frame, fixed in the static block from the canvas width. innerWidth
     * subtracts it on both sides.
     */
    private static int margin;
    private static int innerWidth;
    
    /**
     * padX and padY inset the diagram clip area from the frame edge. contentWidth and
     * contentHeight are the size of that area, and the diagram drawers use them to clamp player
     * markers.
     */
    private static int padX;
    private static int padY;
    private static int contentWidth;
    private static int contentHeight;
    
    /**
     * Set by init so that the next paint loads the tiled background sprite once and then clears
     * the flag.
     */
    private static boolean needsInit;
    
    /**
     * Text ids for the row labels, one per menu row; the array length is the number of navigable
     * rows. The kickoff set has a single row, which disables vertical movement and hides panel 0.
     */
    private static int[] offenseRowLabelIds;
    private static int[] defenseRowLabelIds;
    private static int[] kickoffRowLabelIds;
    
    /**
     * Eight pairs of (dx, dy) line ends used to draw a two-stroke head at the pen position for
     * route opcode 4117; the route value is masked with 7 to index it.
     */
    static byte[][] shapeOffsets;
    
    /**
     * Flattened (x, y) pairs, one per arrow panel 8 to 11, read at index i*2 and i*2+1 and added
     * to panel 5's position in layoutSlots.
     */
    static int[] arrowOffsets;
    
    /**
     * Top-left of the centre frame when row 0 is selected; init centres it on the canvas.
     */
    private static int menuX;
    private static int menuY;
    
    private static Font primaryFont;
    private static Font highlightFont;
    /**
     * Formation array that moveGrid entries index into: the offense or defense play list chosen in
     * tick's phase 0.
     */
    private static Formation[] moveDefs;
    
    private static int[] rowLabelIds;
    /**
     * Rows of play indices, one row per menu row. selRow and selCol address an entry, which
     * currentMove turns into a Formation via moveDefs.
     */
    private static int[][] moveGrid;
    
    private static int selRow;
    private static int selCol;
    
    /**
     * Inclusive column range the selection may use in the current row. Column moves wrap from
     * lastCol to firstCol and back, and clampSelection narrows the range for special rows.
     */
    private static int firstCol;
    private static int lastCol;
    
    /**
     * Panel slots: 0 is the menu origin, 1 to 4 hold the labels of rows 0 to 3, 5 is the centre
     * frame, 6 and 7 are its left and right neighbours, and 8 to 11 are the up, down, left and
     * right arrows. panelVisible gates drawing per slot.
     */
    private static Rect[] panels;
    private static boolean[] panelVisible;
    /**
     * 0 means the selection must be rebuilt on the next tick, 1 is idle and accepting keys, 2
     * scrolls columns and 3 scrolls rows. paint draws nothing while it is 0.
     */
    private static int phase;
    /**
     * Ticks spent in the current phase. It stops the scroll animations after 5 (column) or 3 (row)
     * ticks.
     */
    private static int phaseTicks;
    private static boolean exitRequested;
    
    /**
     * Direction flags set by onKey and consumed and cleared by advancePhase once the scroll
     * finishes. While phase 2 runs, prevColPending also chooses which neighbour frame paint fills.
     */
    private static boolean prevPending;
    private static boolean nextPending;
    private static boolean prevColPending;
    private static boolean nextColPending;
    
    /**
     * Non-null only during paint; drawMarker, setColor and the diagram drawers write through it,
     * so they must not run outside paint.
     */
    private static Graphics2 graphics;
    /**
     * Per-tick scroll distance in 1/256-pixel units. scrollAccum carries the fractional remainder
     * so the whole pixels add up over the animation.
     */
    private static int scrollStep;
    private static int scrollAccum;
    /**
     * Possession side seen by the last reset; a change resets the selection to row 0, column 0.
     */
    private static int lastPossessionSide;
    
    private static Sprite backgroundImage;
    private static Sprite arrowImage;
    private static Sprite[] receiverIcons;
    private static Sprite titleImage;
    private static Sprite footerImage;
    
    /**
     * Clamped screen positions of the 11 defenders, filled in the first pass of drawDefenseDiagram
     * and reused by its later passes.
     */
    private static int[] iconXs;
    private static int[] iconYs;
    
    /**
     * Situation being matched, built by evaluateCond. Bytes 1, 3, 5 and 7 hold score difference,
     * down, field position and distance. Byte 4 is a fallback right-hand value for table rows
     * whose byte 5 is -1.
     */
    private static byte[] condBuf;
    /**
     * conditionTable holds one 8-byte row per situation of the loaded time period, and
     * conditionValues holds one threshold byte per row. Both are replaced whenever evaluateCond
     * loads another period.
     */
    private static byte[][] conditionTable;
    private static byte[] conditionValues;
    
    /**
     * For each of the six time periods, the byte offset of its rows in stream 62 and the number of
     * rows it has.
     */
    static int[] dataOffsets;
    static int[] dataCounts;
    /**
     * A 4-bit group marking which period's tables are loaded; period p uses bits 4p to 4p+3.
     */
    private static int loadedMask;
    /**
     * Sum of the row counts of all earlier periods. Adding it to a row index gives the global
     * situation index used for codeTable and for conditionValues.
     */
    private static int valueBase;
    /**
     * Global situation index behind the last home (A) or away (B) CPU pick. -1 marks a forced kick
     * play, and updateWeights then skips learning. 280 marks the fourth-down case that bypasses
     * the table.
     */
    private static int situationA;
    private static int situationB;
    /**
     * Defense play ids whose positions are the columns of moveWeightTable and the values selIdx
     * refers to.
     */
    private static int[] moveIds;
    /**
     * Per-group, per-column weights of the user's offense plays, in the layout of
     * MatchEngine.offenseByType. updateWeights raises the weight of each play the user runs, and
     * chooseMove rolls against these weights.
     */
    private static int[][] moveWeights;
    /**
     * Scratch buffers for chooseMove's first roll. moveScores holds (id, weight) pairs, and
     * moveIdxMap maps each pair to its flat offense slot.
     */
    private static int[] moveIdxMap;
    private static int[] moveScores;
    /**
     * Rows are flat offense slots in offenseByType order, and columns follow moveIds. A zero entry
     * marks a defense that is never picked against that offense, because chooseMove skips zero
     * weights and updateWeights leaves them at zero.
     */
    private static int[][] moveWeightTable;
    /**
     * moveWeightTable column chosen by the last chooseMove, which updateWeights rewards or
     * penalises after the snap.
     */
    private static int selIdx;
    /**
     * Maps a global situation index (0 to 280) to a stats row plus one.
     */
    private static short[] codeTable;
    /**
     * The same array object as MatchEngine.homeOffensePairs, so weight changes made here are seen
     * there. It holds (play id, weight) pairs, with weights kept between 1 and 255 once learned.
     */
    private static int[] weightsA;
    /**
     * Per-situation rows of up to four (traits, minimum level, weight) triples. A zero weight ends
     * the triple list during selection.
     */
    private static byte[][] stats;
    /**
     * stats row and byte offset (0, 3, 6 or 9) of the triple used for the last home pick.
     */
    private static int condRowA;
    private static int condColA;
    /**
     * Byte position in weightsA of the last home pick; updateWeights adjusts weightsA[pickIndex +
     * 1].
     */
    private static int pickIndex;
    /**
     * Temporary holding the saved pair weights, home first and then away, while init restores
     * them.
     */
    private static int[] initWeights;
    /**
     * The same array object as MatchEngine.awayOffensePairs, used for the away CPU's offense
     * picks.
     */
    private static int[] weightsB;
    private static int condRowB;
    private static int condColB;
    /**
     * When set, the next init restores all weights from record 18 instead of building defaults,
     * and then clears the flag.
     */
    static boolean useSavedWeights;
    /**
     * Offense play whose typeFlags equal 8. chooseMoveFor returns it on fourth down unless the
     * score difference is in the listed set.
     */
    private static Formation kickPlay;
    
    /**
     * Drops the sprite references; the icon array itself stays allocated. init must run again
     * before the next paint.
     */
    static final void clearImages()
    {
        backgroundImage = null;
        arrowImage = null;
        for (int i = 0; i < receiverIcons.length; ++i)
        {
            receiverIcons[i] = null;
        }
        titleImage = null;
        footerImage = null;
    }
    
    /**
     * Must run before tick or paint. It fixes the layout from sprite and canvas sizes, creates all
     * 12 panels, and prepares every table and weight the choosers read.
     */
    static final void init()
    {
        // Stops the kick meter before the menu takes over.
        MatchEngine.stopKickMeter();
        needsInit = true;
        backgroundImage = ResourceLoader.loadSprite(131);
        arrowImage = ResourceLoader.loadSprite(132);
        Sprite receiverIconSheet = ResourceLoader.loadSprite(133);
        // Splits the sheet into equal columns, one per icon slot. A 48-pixel-wide sheet with 4
        // slots gives four 12-pixel icons, cropped at x = 0, 12, 24 and 36.
        int unit = receiverIconSheet.image.getWidth() / receiverIcons.length;
        int height = receiverIconSheet.image.getHeight();
        for (int idx = 0; idx < receiverIcons.length; ++idx)
        {
            receiverIcons[idx] = ResourceLoader.cropSprite(receiverIconSheet, idx * unit, 0, unit, height);
        }
        titleImage = ResourceLoader.loadSprite(134);
        // The returned sprite is not kept.
        ResourceLoader.loadSprite(135);
        footerImage = ResourceLoader.loadSprite(136);
        
        frameWidth = backgroundImage.image.getWidth();
        frameHeight = backgroundImage.image.getHeight();
        innerWidth = frameWidth - (margin << 1);
        // Example on a 240x320 canvas: padX = 4 and padY = 12 + 3 = 15, so contentWidth is
        // frameWidth - 8 and contentHeight is frameHeight - 12 - 6.
        padX  = 2 * GameScreen.canvas.getWidth() / 100;
        padY  = 12 + 1 * GameScreen.canvas.getHeight() / 100;
        contentWidth  = frameWidth  - (padX << 1);
        contentHeight = frameHeight - 12 - (1 * GameScreen.canvas.getHeight() / 100 << 1);
        
        primaryFont = GameCore.fonts[0];
        highlightFont = GameCore.fonts[2];
        rowHeight = primaryFont.height() + (1 * GameScreen.canvas.getHeight() / 100 << 1);
        cellWidth = frameWidth + (2 * GameScreen.canvas.getWidth() / 100 << 2);
        
        Rect rect = new Rect();
        
        // Centres the frame plus three extra rows in the space above the soft-key bar. With height
        // 320, bar 20, frameHeight 60 and rowHeight 18: (320 - 20 - 60 - 54) / 2 = 93.
        menuY = (100 * GameScreen.canvas.getHeight() / 100 - SoftKeys.barHeight - frameHeight - rowHeight * 3) / 2;
        menuX = (Animation.screen.width - frameWidth) / 2;
        
        // Label slots start empty at the origin; layoutSlots positions them once a row is
        // selected.
        rect.set(0, 0, 0, 0);
        for (int idx = 4; --idx >= 0;)
        {
            panels[idx + 1] = new Rect();
            panels[idx + 1].set(rect);
            panelVisible[idx + 1] = true;
        }
        
        rect.set(menuX, menuY, 0, 0);
        panels[0] = new Rect();
        panels[0].set(rect);
        panelVisible[0] = true;
        
        // Panels 5, 6 and 7 (the loop runs idx 7 down to 5) take the frame size; their positions
        // come later from layoutSlots.
        rect.set(0, 0, frameWidth, frameHeight);
        for (int idx = 8; --idx >= 5;)
        {
            panels[idx] = new Rect();
            panels[idx].set(rect);
            panelVisible[idx] = true;
        }
        
        // Arrow panels start at their raw offsets; layoutSlots re-places them relative to panel 5.
        for (int idx = 4; --idx >= 0;)
        {
            panels[idx + 8] = new Rect();
            panels[idx + 8].place(arrowOffsets[idx << 1], arrowOffsets[(idx << 1) + 1], true);
            panelVisible[idx + 8] = true;
        }
        
        // These assign the references, so every later write to weightsA or weightsB changes
        // MatchEngine's arrays directly.
        weightsA = MatchEngine.homeOffensePairs;
        weightsB = MatchEngine.awayOffensePairs;
        
        try
        {
            // Skips the first 281 bytes of stream 63, which evaluateCond reads as conditionValues,
            // then fills codeTable from the next 281 bytes.
            DataInputStream stream;
            (stream = ResourceLoader.openStream(63)).skipBytes(281);
            for (int idx = 0; idx < 281; ++idx)
            {
                codeTable[idx] = (short) stream.readUnsignedByte();
            }
            stream.close();
            DataInputStream numberDataStream = ResourceLoader.openStream(64);
            // Stream 64 starts with a row count. Each row then has a triple count followed by that
            // many 3-byte triples, read into a 12-byte row whose unused bytes stay 0.
            int statCount = numberDataStream.readUnsignedByte();
            stats = new byte[statCount][12];
            int statIdx = 0;
            while (statIdx != statCount)
            {
                int entryCount = numberDataStream.readUnsignedByte();
                numberDataStream.read(stats[statIdx], 0, entryCount * 3);
                // The padding loop runs only while pos < 4. With entryCount 0 the first triple
                // gets traits -1, with 1 the second does (bytes 3 to 5), and with 2 or 3 pos is
                // already 6 or 9, so nothing is written.
                if (entryCount < 4)
                {
                    for (int pos = entryCount * 3; pos < 4; pos += 3)
                    {
                        stats[statIdx][pos]     = -1;
                        stats[statIdx][pos + 1] = 0;
                        stats[statIdx][pos + 2] = 0;
                    }
                }
                ++statIdx;
            }
            numberDataStream.close();
        }
        catch (Exception e)
        {
        }
        moveIds = MatchEngine.awayDefenseIds;
        // New rows start at zero, so only the default rules or the restored bytes make a defense
        // pickable.
        moveWeightTable = new int[MatchEngine.homeOffenseCount][MatchEngine.awayDefenseCount];
        boolean restoredFromSave = false;
        // Restore order: pair weights (half of each pairs array), then moveWeightTable row by row,
        // then moveWeights group by group. This mirrors saveWeights, and masking with 0xFF gives 0
        // to 255.
        if (useSavedWeights)
        {
            initWeights = new int[weightsA.length / 2 + weightsB.length / 2];
            GameState.ioBuffer = GameState.weightsBuffer;
            ResourceLoader.readRecord(18, GameState.ioBuffer, 0);
            GameState.bufferPos = 0;
            for (int idx = 0; idx < initWeights.length; ++idx)
            {
                initWeights[idx] = 0xFF & GameState.readByte();
            }
            for (int row = 0; row < moveWeightTable.length; ++row)
            {
                int[] weightsForRow = moveWeightTable[row];
                for (int col = 0; col < weightsForRow.length; ++col)
                {
                    weightsForRow[col] = 0xFF & GameState.readByte();
                }
            }
            moveWeights = new int[4][];
            for (int group = 0; group < moveWeights.length; ++group)
            {
                moveWeights[group] = new int[MatchEngine.offenseByType[group].length];
                int[] groupWeights = moveWeights[group];
                for (int col = 0; col < groupWeights.length; ++col)
                {
                    moveWeights[group][col] = 0xFF & GameState.readByte();
                }
            }
            useSavedWeights = false;
            restoredFromSave = true;
        }
        if (!restoredFromSave)
        {
            // rowIdx advances in offenseByType order, so a moveWeightTable row matches the
            // flatCount that updateWeights computes for the same play.
            int rowIdx = 0;
            moveWeights = new int[4][];
            for (int group = 0; group != 4; ++group)
            {
                int[] groupIndices = MatchEngine.offenseByType[group];
                moveWeights[group] = new int[groupIndices.length];
                for (int idx = 0; idx != groupIndices.length; ++idx)
                {
                    int[] row = moveWeightTable[rowIdx++];
                    Formation candidate;
                    Formation anchor;
                    // A defense gets weight 20 against an offense when both have traits, they
                    // share a type bit, and either the offense has neither bit 2 nor bit 4, or its
                    // category picks the needed bit: category 6 and up needs defense bit 4, below
                    // 6 needs bit 2. Every other cell stays 0.
                    if ((anchor = MatchEngine.offensePlays[groupIndices[idx]]).typeFlags != -1)
                    {
                        for (int adj = 0; adj != moveIds.length; ++adj)
                        {
                            if ((candidate = MatchEngine.defensePlays[MatchEngine.defensePlayIndex(moveIds[adj])]).typeFlags != -1
                                    && (candidate.typeFlags & anchor.typeFlags) != 0
                                    && ((anchor.typeFlags & 6) == 0
                                        || (anchor.category >= 6 && (candidate.typeFlags & 4) != 0)
                                        || (anchor.category < 6 && (candidate.typeFlags & 2) != 0)))
                            {
                                row[adj] = 20;
                            }
                        }
                    }
                    if (anchor.typeFlags == 8)
                    {
                        kickPlay = anchor;
                    }
                    // Every user play starts equally likely in chooseMove's first roll.
                    moveWeights[group][idx] = 1;
                }
            }
            // Default weights by trait priority: bit 1 gives 100, else bit 4 gives 10, else bit 2
            // gives 100, else 50. The pair at idx belongs to offensePlays[idx / 2].
            for (int idx = 0, pos = 0; idx < weightsA.length; idx += 2, ++pos)
            {
                if ((MatchEngine.offensePlays[pos].typeFlags & 1) != 0)
                {
                    weightsA[idx + 1] = 100;
                }
                else if ((MatchEngine.offensePlays[pos].typeFlags & 4) != 0)
                {
                    weightsA[idx + 1] = 10;
                }
                else if ((MatchEngine.offensePlays[pos].typeFlags & 2) != 0)
                {
                    weightsA[idx + 1] = 100;
                }
                else
                {
                    weightsA[idx + 1] = 50;
                }
            }
            for (int idx = 0, pos = 0; idx < weightsB.length; idx += 2, ++pos)
            {
                if ((MatchEngine.offensePlays[pos].typeFlags & 1) != 0)
                {
                    weightsB[idx + 1] = 100;
                }
                else if ((MatchEngine.offensePlays[pos].typeFlags & 4) != 0)
                {
                    weightsB[idx + 1] = 10;
                }
                else if ((MatchEngine.offensePlays[pos].typeFlags & 2) != 0)
                {
                    weightsB[idx + 1] = 100;
                }
                else
                {
                    weightsB[idx + 1] = 50;
                }
            }
        }
        else
        {
            // Saved weights hold home pairs first, so the away pairs start at weightsA.length / 2
            // in initWeights.
            for (int idx = 0, pos = 0; idx < weightsA.length; ++pos, idx += 2)
            {
                weightsA[idx + 1] = initWeights[pos];
            }
            for (int idx = 0, pos = weightsA.length / 2; idx < weightsB.length; ++pos, idx += 2)
            {
                weightsB[idx + 1] = initWeights[pos];
            }
            // On the restored path kickPlay is searched for directly; if several plays qualify,
            // the last one wins.
            for (int idx = 0; idx < MatchEngine.offensePlays.length; ++idx)
            {
                if (MatchEngine.offensePlays[idx].typeFlags == 8)
                {
                    kickPlay = MatchEngine.offensePlays[idx];
                }
            }
        }
        // Sized for the case where every offense slot matches in chooseMove: two ints per slot in
        // moveScores and one in moveIdxMap.
        moveScores = new int[MatchEngine.homeOffenseCount << 1];
        moveIdxMap = new int[MatchEngine.homeOffenseCount];
    }
    
    /**
     * Nothing is drawn in phase 0, so the first tick must build the selection first. With
     * skipExtras set, the arrows and the unselected row labels are left out.
     */
    static final void paint(Graphics2 g, boolean skipExtras)
    {
        if (phase == 0)
        {
            return;
        }
        graphics = g;
        Animation.screen.setGraphics(graphics);
        
        if (needsInit)
        {
            GameStateManager.backgroundSprite = ResourceLoader.loadSprite(156);
            needsInit = false;
        }
        
        // Tile the background over the whole canvas.
        int tileWidth  = GameStateManager.backgroundSprite.image.getWidth();
        int tileHeight = GameStateManager.backgroundSprite.image.getHeight();
        // Ceiling division so the last partial tile still covers the edge. Width 240 with 64-pixel
        // tiles gives 3 remainder 48, so 4 columns.
        int cols = 100 * GameScreen.canvas.getWidth() / 100 % tileWidth == 0 ? 100 * GameScreen.canvas.getWidth() / 100 / tileWidth : 100 * GameScreen.canvas.getWidth() / 100 / tileWidth + 1;
        int rows = 100 * GameScreen.canvas.getHeight() / 100 % tileHeight == 0 ? 100 * GameScreen.canvas.getHeight() / 100 / tileHeight : 100 * GameScreen.canvas.getHeight() / 100 / tileHeight + 1;
        
        for (int col = 0; col < cols; ++col)
        {
            for (int row = 0; row < rows; ++row)
            {
                graphics.drawSprite(GameStateManager.backgroundSprite, col * tileWidth, row * tileHeight, 20);
            }
        }
        
        // The header is built right to left from a point near the centre: the timeout count, the
        // text with id 156 to its left, then the title image to the left of that, each separated
        // by 2% of the canvas width.
        int labelOffset = footerImage.image.getWidth() / 2;
        int centerX = 50 * GameScreen.canvas.getWidth() / 100 - labelOffset + 116;
        int contentTop = 0 + footerImage.image.getHeight();
        ResourceLoader.messageBuffer.setLength(0);
        ResourceLoader.messageBuffer.append(GameState.timeoutsLeft);
        GameCore.drawFontImage(graphics, primaryFont, 16777215, ResourceLoader.messageBuffer, centerX, contentTop, 36);
        
        Buffer credit = ResourceLoader.getText(156);
        int textX = centerX - (primaryFont.textWidth(credit) + 2 * GameScreen.canvas.getWidth() / 100);
        GameCore.drawFontImageAt(graphics, primaryFont, 16777215, credit, textX, contentTop, 36);
        
        int imageX = textX - (titleImage.image.getWidth() + 2 * GameScreen.canvas.getWidth() / 100);
        graphics.drawSprite(titleImage, imageX, contentTop, 36);
        
        // Draws the frame for panels 5, 6 and 7 wherever they currently are, which shows the
        // scroll in phases 2 and 3.
        for (int idx = 3; --idx >= 0;)
        {
            if (panelVisible[idx + 5])
            {
                graphics.drawSprite(backgroundImage, panels[idx + 5].x, panels[idx + 5].y, 20);
            }
        }
        
        Animation.drawScoreboard(graphics);
        
        if (!skipExtras)
        {
            // The four arrows are sub-regions of one arrow sheet, drawn at the middle of each side
            // of panel 5 and pushed 1% of the canvas height above or below it.
            if (panelVisible[8])
            {
                graphics.drawRegion(arrowImage, 6, 0, 11, 6, 0, panels[5].x + frameWidth / 2, panels[5].y - 1 * GameScreen.canvas.getHeight() / 100, 33);
            }
            if (panelVisible[9])
            {
                graphics.drawRegion(arrowImage, 6, 5, 11, 6, 0, panels[5].x + frameWidth / 2, panels[5].bottom + 1 * GameScreen.canvas.getHeight() / 100, 17);
            }
            if (panelVisible[10])
            {
                graphics.drawRegion(arrowImage, 0, 0, 6, 11, 0, panels[5].x, panels[5].y + frameHeight / 2, 6);
            }
            if (panelVisible[11])
            {
                graphics.drawRegion(arrowImage, 17, 0, 6, 11, 0, panels[5].right, panels[5].y + frameHeight / 2, 10);
            }
        }
        
        Animation.screen.setGraphics(graphics);
        int textLeft = panels[5].x + margin;
        Rect clipRect = GameStateManager.scratchRect;
        // The selected row's label sits at the top of the centre frame. The other labels show only
        // while idle (phase 1), because resetPhase hides their slots during scrolling.
        for (int row = rowLabelIds.length; --row >= 0;)
        {
            if (row == selRow)
            {
                clipRect.set(textLeft, panels[5].y, innerWidth, 12);
                GameCore.drawFontTextInRect(graphics, primaryFont, 16777215, rowLabelIds[row], clipRect, 6);
            }
            else if (phase == 1 && !skipExtras)
            {
                clipRect.set(textLeft, panels[row + 1].y, innerWidth, 12);
                GameCore.drawFontTextInRect(graphics, primaryFont, 16777215, rowLabelIds[row], clipRect, 6);
            }
        }
        
        // Shows the name of the highlighted play in the highlight font near the top-left.
        if (moveGrid[selRow] != null)
        {
            Formation currentMove = moveDefs[moveGrid[selRow][selCol]];
            GameCore.drawFontTextIndexed(graphics, highlightFont, 16776960, currentMove.textIndex, 10, contentTop + 6, 6);
        }
        
        // During a column scroll the incoming neighbour frame is labelled too: the left one when
        // moving to the previous column, otherwise the right one.
        if (phase == 2)
        {
            int titleLeft;
            if (prevColPending)
            {
                titleLeft = panels[6].x + margin;
            }
            else
            {
                titleLeft = panels[7].x + margin;
            }
            
            clipRect.set(titleLeft, panels[5].y, innerWidth, 12);
            GameCore.drawFontTextInRect(graphics, highlightFont, 16776960, rowLabelIds[selRow], clipRect, 6);
        }
        
        centerX = panels[5].x + panels[5].width / 2;
        int centerY = panels[5].y + panels[5].height / 2;
        
        // The +1 keeps the right and bottom edge pixels of the content area inside the clip.
        graphics.setClip(panels[5].x + padX, panels[5].y + padY, contentWidth + 1, contentHeight + 1);
        Formation currentMove;
        // drawKind 0 draws an offense diagram and 1 or 2 a defense diagram; any other kind draws
        // no diagram.
        if ((currentMove = moveDefs[moveGrid[selRow][selCol]]).drawKind == 0)
        {
            drawOffenseDiagram(currentMove, centerX, centerY);
        }
        else if (currentMove.drawKind == 1 || currentMove.drawKind == 2)
        {
            drawDefenseDiagram(currentMove, centerX, centerY);
        }
        
        // The neighbour frame shows the play that becomes selected next, using the same wrap as
        // advancePhase: stepping left from firstCol shows lastCol.
        if (phase == 2)
        {
            Formation neighborMove;
            if (prevColPending)
            {
                if (selCol == firstCol)
                {
                    neighborMove = moveDefs[moveGrid[selRow][lastCol]];
                }
                else
                {
                    neighborMove = moveDefs[moveGrid[selRow][selCol - 1]];
                }
                centerX = panels[6].x + panels[6].width / 2;
                centerY = panels[6].y + panels[6].height / 2;
                graphics.setClip(panels[6].x + padX, panels[6].y + padY, contentWidth, contentHeight);
            }
            else
            {
                if (selCol == lastCol)
                {
                    neighborMove = moveDefs[moveGrid[selRow][firstCol]];
                }
                else
                {
                    neighborMove = moveDefs[moveGrid[selRow][selCol + 1]];
                }
                centerX = panels[7].x + panels[7].width / 2;
                centerY = panels[7].y + panels[7].height / 2;
                graphics.setClip(panels[7].x + padX, panels[7].y + padY, contentWidth + 1, contentHeight + 1);
            }
            
            if (neighborMove.drawKind == 0)
            {
                drawOffenseDiagram(neighborMove, centerX, centerY);
            }
            else if (neighborMove.drawKind == 1 || neighborMove.drawKind == 2)
            {
                drawDefenseDiagram(neighborMove, centerX, centerY);
            }
        }
        
        // Cleared so the drawing helpers cannot run against a stale context outside paint.
        graphics = null;
    }
    
    /**
     * An open hint takes the key only to close it. Otherwise keys count only in phase 1 and before
     * exit. Each direction accepts two key codes, which are masks because the exit test uses a
     * bitwise AND.
     */
    static final void onKey(int key)
    {
        if (CameraController.hintVisible)
        {
            CameraController.hideHint();
            return;
        }
        if (exitRequested || phase != 1)
        {
            return;
        }
        if ((key & 0x1010) != 0)
        {
            exitRequested = true;
            return;
        }
        switch (key)
        {
            case 1:
            case 512:
                // Row moves stop at the first and last rows instead of wrapping.
                if (selRow == 0)
                {
                    return;
                }
                prevPending = true;
                break;
            case 2:
            case 32768:
                if (selRow == rowLabelIds.length - 1)
                {
                    return;
                }
                nextPending = true;
                break;
            case 4:
            case 2048:
                prevColPending = true;
                break;
            case 8:
            case 8192:
                nextColPending = true;
                break;
        }
        // Row movement wins if both kinds are pending. The scroll step makes the row animation
        // cover rowHeight in three ticks: rowHeight 18 gives 1536 per tick, which is 6 pixels.
        if (prevPending || nextPending)
        {
            scrollStep = (rowHeight << 8) / 3;
            if (prevPending)
            {
                scrollStep = -scrollStep;
            }
            phase = 3;
            resetPhase();
        }
        else if (prevColPending || nextColPending)
        {
            // Column scroll covers cellWidth in five ticks, and moving to the next column scrolls
            // with a negative step. With a single column nothing animates.
            scrollStep = (cellWidth << 8) / 5;
            if (nextColPending)
            {
                scrollStep = -scrollStep;
            }
            if (firstCol == lastCol)
            {
                return;
            }
            phase = 2;
            resetPhase();
        }
    }
    
    /**
     * Returns true once an exit key was pressed. Each call advances the phase machine by one step.
     */
    static final boolean tick()
    {
        if (exitRequested)
        {
            return true;
        }
        int prevPhase;
        if ((prevPhase = phase) == 0)
        {
            // -1 marks "no selection yet"; if the choosers leave it unset, the random fallback
            // below fills it.
            selRow = -1;
            selCol = -1;
            boolean handled = false;
            // On side 0's possession the menu shows offense plays and starts on the play the away
            // chooser would pick, located by id; if several cells share the id, the last match
            // wins.
            if (GameState.possessionSide == 0)
            {
                moveDefs = MatchEngine.offensePlays;
                moveGrid = MatchEngine.offenseByType;
                rowLabelIds = offenseRowLabelIds;
                Formation selected = chooseMoveFor(false);
                for (int group = 0; group < 4; ++group)
                {
                    int[] groupIndices = MatchEngine.offenseByType[group];
                    for (int col = 0; col < groupIndices.length; ++col)
                    {
                        if (moveDefs[moveGrid[group][col]].id == selected.id)
                        {
                            selRow = group;
                            selCol = col;
                        }
                    }
                }
            }
            else
            {
                // For nextSnap 1 on defense the menu uses the special defense grid with its single
                // label row, fixed at row 0.
                if (GameState.nextSnap == 1)
                {
                    moveDefs = MatchEngine.defensePlays;
                    moveGrid = MatchEngine.specialDefensePlays;
                    rowLabelIds = kickoffRowLabelIds;
                    selRow = 0;
                    handled = true;
                }
                else
                {
                    moveDefs = MatchEngine.defensePlays;
                    moveGrid = MatchEngine.defenseByGroup;
                    rowLabelIds = defenseRowLabelIds;
                    // The CPU's offense play for this snap is chosen now. The suggested defense is
                    // then drawn from weights built against it.
                    PlayScreen.cpuPlay = chooseMove(0);
                    int cumulative = 0;
                    // 576 is two of the 288-unit steps this class divides distances by.
                    int shortYardage = GameState.scrimmageZ - GameState.firstDownZ <= 576 ? 1 : 0;
                    if (PlayScreen.cpuPlay.typeFlags != -1)
                    {
                        // MatchEngine.playGrid ends up holding running totals for a weighted pick.
                        for (int group = 0; group < 4; ++group)
                        {
                            int[] groupIndices = MatchEngine.defenseByGroup[group];
                            for (int col = 0; col < groupIndices.length; ++col)
                            {
                                Formation cand = moveDefs[moveGrid[group][col]];
                                MatchEngine.playGrid[group][col] = 0;
                                // Cell (0,0) starts at 10 in short yardage and at -6 otherwise. A
                                // compatible cell then gains 1 for a shared trait bit and 5 more
                                // if the category rule also holds, so cell (0,0) can reach 16 in
                                // short yardage.
                                if (group == 0 && col == 0)
                                {
                                    if (shortYardage != 0)
                                    {
                                        MatchEngine.playGrid[group][col] = 10;
                                    }
                                    else
                                    {
                                        MatchEngine.playGrid[group][col] = -6;
                                    }
                                }
                                if (cand.typeFlags != -1 && (cand.typeFlags & PlayScreen.cpuPlay.typeFlags) != 0)
                                {
                                    ++MatchEngine.playGrid[group][col];
                                    if ((PlayScreen.cpuPlay.typeFlags & 6) == 0 || PlayScreen.cpuPlay.category >= 6 && (cand.typeFlags & 4) != 0 || (PlayScreen.cpuPlay.category < 6 && (cand.typeFlags & 2) != 0))
                                    {
                                        MatchEngine.playGrid[group][col] += 5;
                                    }
                                }
                                cumulative += MatchEngine.playGrid[group][col];
                                MatchEngine.playGrid[group][col] = cumulative;
                            }
                        }
                    }
                    // Takes the first cell whose running total reaches the roll. Setting group to
                    // 4 also ends the outer loop.
                    int roll = MatchEngine.randomRange(1, cumulative);
                    for (int group = 0; group < 4; ++group)
                    {
                        int[] groupIndices = MatchEngine.defenseByGroup[group];
                        for (int col = 0; col < groupIndices.length; ++col)
                        {
                            if (roll <= MatchEngine.playGrid[group][col])
                            {
                                selRow = group;
                                selCol = col;
                                group = 4;
                                break;
                            }
                        }
                    }
                }
            }
            // Fallback when no cell was found: a random row from 0 to 2 before third down (down
            // below 3), otherwise row 3. The column is drawn only after clampSelection has fixed
            // the column range.
            boolean randomPick = !handled && (selRow == -1 || selCol == -1);
            if (randomPick)
            {
                if (GameState.down < 3)
                {
                    selRow = MatchEngine.randomRange(0, 2);
                }
                else
                {
                    selRow = 3;
                }
            }
            // clampSelection must come before layoutSlots, because the arrow visibility there
            // reads firstCol and lastCol.
            clampSelection();
            layoutSlots();
            phase = 1;
            if (randomPick)
            {
                selCol = MatchEngine.randomRange(firstCol, lastCol);
            }
        }
        else if (prevPhase == 2)
        {
            if (phaseTicks >= 5)
            {
                advancePhase();
            }
            else
            {
                int steps = (scrollAccum + scrollStep) / 256;
                scrollAccum = scrollAccum + scrollStep - (steps << 8);
                if (steps != 0)
                {
                    shiftPanels(steps, 0);
                }
            }
        }
        else if (prevPhase == 3)
        {
            if (phaseTicks >= 3)
            {
                advancePhase();
            }
            else
            {
                int steps = (scrollAccum + scrollStep) / 256;
                scrollAccum = scrollAccum + scrollStep - (steps << 8);
                if (steps != 0)
                {
                    shiftPanels(0, steps);
                }
            }
        }
        // onKey changes phase outside tick and zeroes phaseTicks itself, so the first scroll tick
        // already sees prevPhase equal to the new phase and counts from there.
        if (phase == prevPhase)
        {
            ++phaseTicks;
        }
        else
        {
            phaseTicks = 0;
        }
        return exitRequested;
    }
    
    /**
     * Puts the three frames on the selected row. Unselected label slots sit at menuY + r *
     * rowHeight above the selection or stack below the frame's bottom. The selected row's own slot
     * is parked at menuY - rowHeight and hidden. Example: with selRow 1, row 0's label is at menuY
     * and rows 2 and 3 follow below the frame.
     */
    private static final void layoutSlots()
    {
        int baseY = menuY + selRow * rowHeight;
        panels[6].place(menuX - cellWidth, baseY, true);
        panels[5].place(menuX, baseY, true);
        panels[7].place(menuX + cellWidth, baseY, true);
        int belowY = panels[5].y + frameHeight;
        switch (selRow)
        {
            case 0:
                panels[1].place(menuX, menuY - rowHeight, true);
                panels[2].place(menuX, belowY,             true);
                panels[3].place(menuX, belowY + rowHeight, true);
                panels[4].place(menuX, belowY + 2 * rowHeight, true);
                break;
            case 1:
                panels[1].place(menuX, menuY,             true);
                panels[2].place(menuX, menuY - rowHeight, true);
                panels[3].place(menuX, belowY,            true);
                panels[4].place(menuX, belowY + rowHeight, true);
                break;
            case 2:
                panels[1].place(menuX, menuY,             true);
                panels[2].place(menuX, menuY + rowHeight, true);
                panels[3].place(menuX, menuY - rowHeight, true);
                panels[4].place(menuX, belowY,            true);
                break;
            case 3:
                panels[1].place(menuX, menuY,             true);
                panels[2].place(menuX, menuY + rowHeight, true);
                panels[3].place(menuX, menuY + 2 * rowHeight, true);
                panels[4].place(menuX, menuY - rowHeight,     true);
                break;
        }
        // Hides the slot of the selected row and any slot past the label count, such as rows 1 to
        // 3 for kickoff.
        for (int idx = 4; --idx >= 0;)
        {
            if (idx == selRow || idx > rowLabelIds.length - 1)
            {
                panelVisible[idx + 1] = false;
            }
            else
            {
                panelVisible[idx + 1] = true;
            }
        }
        // The up arrow hides on the first row, the down arrow on the last, and both side arrows
        // when the row has one column. Visible arrows are positioned from panel 5 plus their
        // arrowOffsets pair.
        for (int idx = 4; --idx >= 0;)
        {
            if (idx == 0 && selRow == 0)
            {
                panelVisible[8] = false;
            }
            else if (idx == 1 && selRow == rowLabelIds.length - 1)
            {
                panelVisible[9] = false;
            }
            else if (idx > 1 && firstCol == lastCol)
            {
                panelVisible[idx + 8] = false;
            }
            else
            {
                panels[idx + 8].place(panels[5].x + arrowOffsets[idx << 1], panels[5].y + arrowOffsets[(idx << 1) + 1], true);
                panelVisible[idx + 8] = true;
            }
        }
        // Panel 0 is shown only when there is more than one row to move between.
        if (rowLabelIds.length == 1)
        {
            panelVisible[0] = false;
            return;
        }
        panelVisible[0] = true;
    }
    
    /**
     * Starts an animation. Labels, arrows and panel 0 are hidden so only the three frames move,
     * and the counters restart so the scroll covers exactly one row or cell.
     */
    private static final void resetPhase()
    {
        phaseTicks = 0;
        scrollAccum = 0;
        panelVisible[0] = false;
        int idx = 4;
        while (--idx >= 0)
        {
            panelVisible[idx + 8] = false;
            panelVisible[idx + 1] = false;
        }
    }
    
    /**
     * Commits a finished scroll. A row change goes through clampSelection, which may move selCol
     * into the new row's range or onto a default. A column change wraps at either end. Layout and
     * idle phase follow, and all pending flags are cleared.
     */
    private static final void advancePhase()
    {
        if (prevPending || nextPending)
        {
            selRow += (prevPending ? -1 : 1);
            clampSelection();
        }
        if (prevColPending)
        {
            if (selCol == firstCol)
            {
                selCol = lastCol;
            }
            else
            {
                --selCol;
            }
        }
        else if (nextColPending)
        {
            if (selCol == lastCol)
            {
                selCol = firstCol;
            }
            else
            {
                ++selCol;
            }
        }
        layoutSlots();
        nextPending = (nextColPending = (prevColPending = false));
        nextPending = (prevPending = false);
        phase = 1;
    }
    
    /**
     * Moves only the three frames, by the same whole-pixel delta; the other panels are hidden
     * while scrolling.
     */
    private static final void shiftPanels(final int dx, final int dy)
    {
        for (int idx = 3; --idx >= 0;)
        {
            panels[idx + 5].place(dx, dy, false);
        }
    }
    
    /**
     * Valid once tick's phase 0 has set moveDefs, moveGrid and the selection.
     */
    static final Formation currentMove()
    {
        return moveDefs[moveGrid[selRow][selCol]];
    }
    
    /**
     * Prepares the next showing: phase 0 makes the next tick rebuild the selection from game
     * state. A possession change or a pending nextSnap of 2 or third down also moves the
     * remembered row.
     */
    static final void reset()
    {
        exitRequested = false;
        phase = 0;
        GameState.packMatch();
        if (lastPossessionSide != GameState.possessionSide)
        {
            lastPossessionSide = GameState.possessionSide;
            selRow = (selCol = 0);
        }
        if (GameState.nextSnap == 2 || GameState.down == 3)
        {
            selRow = 3;
        }
    }
    
    /**
     * Draws a 7x7 dark square with a 5x5 coloured square inside, both centred on (x, y), then
     * restores the colour that was set before.
     */
    private static final void drawMarker(int x, int y, int drawColor)
    {
        int savedColor = graphics.graphics.getColor();
        graphics.setColor(0);
        graphics.fillRect(x - 3, y - 3, 7, 7);
        graphics.setColor(drawColor);
        graphics.fillRect(x - 2, y - 2, 5, 5);
        graphics.setColor(savedColor);
    }
    
    /**
     * Each of the 11 players is drawn at the frame centre plus its offset, clamped into the
     * content area. Players with one of four receiver flags are drawn last as numbered icons on
     * top; everyone else gets a marker. Routes follow a small opcode list from
     * MatchEngine.offenseRoutes.
     */
    private static final void drawOffenseDiagram(Formation move, int centerX, int centerY)
    {
        // The bounds are inset 3 pixels on the left and top and 2 on the right and bottom.
        int left = centerX - contentWidth / 2 + 3;
        int right = centerX + contentWidth / 2 - 2;
        int top = centerY - contentHeight / 2 + 3;
        int bottom = centerY + contentHeight / 2 - 2;
        int receiverX0 = -1;
        int receiverY0 = -1;
        int receiverX1 = -1;
        int receiverY1 = -1;
        int receiverX2 = -1;
        int receiverY2 = -1;
        int receiverX3 = -1;
        int receiverY3 = -1;
        for (int idx = 0; idx < 11; ++idx)
        {
            int symbolX = move.players[idx].offsetX;
            int symbolY = move.players[idx].offsetZ;
            int shiftX = 0;
            int shiftY = 0;
            int posX = symbolX + centerX;
            int posY = symbolY + centerY;
            // Keep the marker inside the content area.
            if (posX < left)
            {
                shiftX = left - posX;
            }
            if (posX > right)
            {
                shiftX = right - posX;
            }
            if (posY < top)
            {
                shiftY = top - posY;
            }
            if (posY > bottom)
            {
                shiftY = bottom - posY;
            }
            // Players with flag 0x2000 are kept at least 4 pixels above the bottom bound. Example:
            // bottom 80 and posY 78 give shiftY = -2, so the marker lands at 76.
            if ((move.players[idx].flags & 0x2000) != 0 && posY + shiftY > bottom - 4)
            {
                shiftY += bottom - 4 - (posY + shiftY);
            }
            // Receiver positions are only recorded here, which keeps their icons above every route
            // line drawn later.
            int previousColor = graphics.graphics.getColor();
            if ((move.players[idx].flags & 0x8000) != 0)
            {
                receiverX0 = posX + shiftX;
                receiverY0 = posY + shiftY;
            }
            else if ((move.players[idx].flags & 0x10000) != 0)
            {
                receiverX1 = posX + shiftX;
                receiverY1 = posY + shiftY;
            }
            else if ((move.players[idx].flags & 0x20000) != 0)
            {
                receiverX2 = posX + shiftX;
                receiverY2 = posY + shiftY;
            }
            else if ((move.players[idx].flags & 0x40000) != 0)
            {
                receiverX3 = posX + shiftX;
                receiverY3 = posY + shiftY;
            }
            else
            {
                drawMarker(posX + shiftX, posY + shiftY, 16777215);
            }
            graphics.setColor(previousColor);
            // Scans forward to the first end opcode or to 4101; only 4101 starts a route, and the
            // value after it selects the style.
            int[] symbolOps = MatchEngine.offenseRoutes[move.players[idx].routeIndex];
            int op;
            for (op = 0; symbolOps[op] != 4109 && symbolOps[op] != 4100 && symbolOps[op] != 4118 && symbolOps[op] != 4101 && symbolOps[op] != 4111; ++op) { }
            if (symbolOps[op] == 4101)
            {
                switch (symbolOps[++op])
                {
                    // Style 3 starts one pixel above the marker. 4112 moves the pen without
                    // drawing, and 4110 draws relative to the pen. 4097 draws to the player's
                    // unclamped offset plus the accumulated steps, until 4113 lifts the pen.
                    // 4109/4104, 4103 and 4105 finish with a small straight, left or right end
                    // mark.
                    case 3:
                    {
                        boolean finished = false;
                        boolean penLifted = false;
                        int penX = symbolX + centerX + shiftX;
                        int penY = symbolY + centerY + shiftY - 1;
                        while (!finished)
                        {
                            if (symbolOps[op] == 4109 || symbolOps[op] == 4104)
                            {
                                graphics.drawLine(penX, penY, penX, penY - 1);
                                graphics.drawLine(penX - 1, penY - 2, penX + 1, penY - 2);
                                finished = true;
                            }
                            else if (symbolOps[op] == 4103)
                            {
                                graphics.drawLine(penX, penY, penX - 2, penY - 2);
                                graphics.drawLine(penX - 3, penY - 1, penX - 1, penY - 3);
                                finished = true;
                            }
                            else if (symbolOps[op] == 4105)
                            {
                                graphics.drawLine(penX, penY, penX + 2, penY - 2);
                                graphics.drawLine(penX + 1, penY - 3, penX + 3, penY - 1);
                                finished = true;
                            }
                            else if (symbolOps[op] == 4112)
                            {
                                penY += symbolOps[op + 1];
                                penX += symbolOps[op + 2];
                                op += 3;
                            }
                            else if (symbolOps[op] == 4097 && !penLifted)
                            {
                                // Route y steps point upward, so they are subtracted from screen
                                // y.
                                symbolY -= symbolOps[op + 1];
                                symbolX += symbolOps[op + 2];
                                op += 3;
                                int nextX = symbolX + centerX;
                                int nextY = symbolY + centerY;
                                graphics.drawLine(penX, penY, nextX, nextY);
                                penX = nextX;
                                penY = nextY;
                            }
                            else if (symbolOps[op] == 4110)
                            {
                                int nextY = penY - symbolOps[op + 1];
                                int nextX = penX + symbolOps[op + 2];
                                op += 3;
                                graphics.drawLine(penX, penY, nextX, nextY);
                                penX = nextX;
                                penY = nextY;
                            }
                            else if (symbolOps[op] == 4113)
                            {
                                ++op;
                                penLifted = true;
                            }
                            else if (symbolOps[op] == 4141)
                            {
                                ++op;
                                setColor(symbolOps[op]);
                                ++op;
                            }
                            else
                            {
                                ++op;
                            }
                        }
                        break;
                    }
                    // Styles 5 and 8 start 2 pixels right of and 3 above the marker. They share
                    // the move and line opcodes, add 4117 for a two-stroke head from shapeOffsets,
                    // and run until an end opcode.
                    case 5:
                    case 8:
                    {
                        boolean finished = false;
                        int penX = symbolX + centerX + (shiftX + 2);
                        int penY = symbolY + centerY + (shiftY - 3);
                        while (!finished)
                        {
                            if (symbolOps[op] == 4100 || symbolOps[op] == 4118 || symbolOps[op] == 4109 || symbolOps[op] == 4111)
                            {
                                finished = true;
                            }
                            else if (symbolOps[op] == 4097)
                            {
                                symbolY -= symbolOps[op + 1];
                                symbolX += symbolOps[op + 2];
                                op += 3;
                                int nextX = symbolX + centerX;
                                int nextY = symbolY + centerY;
                                graphics.drawLine(penX, penY, nextX, nextY);
                                penX = nextX;
                                penY = nextY;
                            }
                            else if (symbolOps[op] == 4110)
                            {
                                int nextY = penY - symbolOps[op + 1];
                                int nextX = penX + symbolOps[op + 2];
                                op += 3;
                                graphics.drawLine(penX, penY, nextX, nextY);
                                penX = nextX;
                                penY = nextY;
                            }
                            else if (symbolOps[op] == 4112)
                            {
                                penY += symbolOps[op + 1];
                                penX += symbolOps[op + 2];
                                op += 3;
                            }
                            else if (symbolOps[op] == 4117)
                            {
                                int shapeIndex = symbolOps[op + 1] & 7;
                                graphics.drawLine(penX, penY, penX + shapeOffsets[shapeIndex][0], penY + shapeOffsets[shapeIndex][1]);
                                graphics.drawLine(penX, penY, penX + shapeOffsets[shapeIndex][2], penY + shapeOffsets[shapeIndex][3]);
                                op += 2;
                            }
                            else if (symbolOps[op] == 4141)
                            {
                                ++op;
                                setColor(symbolOps[op]);
                                ++op;
                            }
                            else
                            {
                                ++op;
                            }
                        }
                        break;
                    }
                }
            }
        }
        // -1 marks a receiver slot that no player filled.
        if (receiverX0 != -1 && receiverY0 != -1)
        {
            graphics.drawSprite(receiverIcons[0], receiverX0, receiverY0, 3);
        }
        if (receiverX1 != -1 && receiverY1 != -1)
        {
            graphics.drawSprite(receiverIcons[1], receiverX1, receiverY1, 3);
        }
        if (receiverX2 != -1 && receiverY2 != -1)
        {
            graphics.drawSprite(receiverIcons[2], receiverX2, receiverY2, 3);
        }
        if (receiverX3 != -1 && receiverY3 != -1)
        {
            graphics.drawSprite(receiverIcons[3], receiverX3, receiverY3, 3);
        }
    }
    
    /**
     * Defenders are placed upward from a line one sixth of the content height below centre, so a
     * positive offsetZ is drawn higher. The method runs three passes: clamped positions, zone
     * bubbles, then route lines. Markers come last so they sit above the lines.
     */
    private static final void drawDefenseDiagram(Formation move, int centerX, int centerY)
    {
        int left = centerX - contentWidth / 2 + 3;
        // The bounds are inset 3 pixels horizontally and 2 vertically.
        int right = centerX + contentWidth / 2 - 3;
        int top = centerY - contentHeight / 2 + 2;
        int bottom = centerY + contentHeight / 2 - 2;
        int lineY = centerY + contentHeight / 6;
        for (int idx = 0; idx < 11; ++idx)
        {
            short symbolX = move.players[idx].offsetX;
            int symbolY = -move.players[idx].offsetZ;
            int shiftX = 0;
            int shiftY = 0;
            int posX = symbolX + centerX;
            int posY = symbolY + lineY;
            if (posX < left)
            {
                shiftX = left - posX;
            }
            if (posX > right)
            {
                shiftX = right - posX;
            }
            if (posY < top)
            {
                shiftY = top - posY;
            }
            // Kind 2 snaps a defender below the bottom bound back onto the line; other kinds clamp
            // to the bottom bound.
            if (posY > bottom)
            {
                if (move.drawKind != 2)
                {
                    shiftY = bottom - posY;
                }
                else
                {
                    shiftY = lineY - posY;
                }
            }
            iconXs[idx] = posX + shiftX;
            iconYs[idx] = posY + shiftY;
        }
        // Only the first zone opcode (4114 or 4115) in a route draws a bubble: a smaller or larger
        // rounded outline centred on the zone point. An end opcode first means no bubble.
        for (int bubbleIndex = 0; bubbleIndex < 11; ++bubbleIndex)
        {
            int op = 0;
            int[] symbolOps = MatchEngine.defenseRoutes[move.players[bubbleIndex].routeIndex];
            boolean found = false;
            while (!found)
            {
                switch (symbolOps[op])
                {
                    case 4100:
                    case 4109:
                    case 4118:
                        found = true;
                        continue;
                    case 4114:
                    {
                        int bubbleX = centerX + symbolOps[op + 2];
                        // Zone points are measured up from a base at two thirds of the content
                        // height, counted from the top of the content area. With contentHeight 60
                        // the base is lineY + 10, from which the op's y value is subtracted.
                        int bubbleY = lineY - contentHeight / 2 + (contentHeight << 1) / 3 - symbolOps[op + 1];
                        graphics.setColor(11184810);
                        graphics.drawRoundRect(bubbleX - 9, bubbleY - 7, 18, 14, 4, 4);
                        found = true;
                        continue;
                    }
                    case 4115:
                    {
                        int bubbleX = centerX + symbolOps[op + 2];
                        int bubbleY = lineY - contentHeight / 2 + (contentHeight << 1) / 3 - symbolOps[op + 1];
                        graphics.setColor(11184810);
                        graphics.drawRoundRect(bubbleX - 12, bubbleY - 10, 24, 20, 5, 5);
                        found = true;
                        continue;
                    }
                    default:
                        ++op;
                        continue;
                }
            }
        }
        // Lines start 4 pixels below the marker. Cases that end in continue step op themselves and
        // skip the shared ++op at the bottom; cases that break fall through to it.
        for (int lineIdx = 0; lineIdx < 11; ++lineIdx)
        {
            int drawX = iconXs[lineIdx];
            int drawY = iconYs[lineIdx] + 4;
            int op = 0;
            int[] stepOps = MatchEngine.defenseRoutes[move.players[lineIdx].routeIndex];
            boolean done = false;
            while (!done)
            {
                switch (stepOps[op])
                {
                    case 4100:
                    case 4109:
                    case 4118:
                        done = true;
                        continue;
                    case 4110:
                    {
                        // Kind 2 draws relative steps from 4 pixels above the marker instead.
                        if (move.drawKind == 2)
                        {
                            drawY = iconYs[lineIdx] - 4;
                        }
                        int symX = drawX + stepOps[op + 2];
                        int symY = drawY - stepOps[op + 1];
                        op += 3;
                        graphics.drawLine(drawX, drawY, symX, symY);
                        drawX = symX;
                        drawY = symY;
                        continue;
                    }
                    case 4114:
                    case 4115:
                    case 4116:
                    {
                        int symX = centerX + stepOps[op + 2];
                        int symY = lineY - contentHeight / 2 + (contentHeight << 1) / 3 - stepOps[op + 1];
                        op += 3;
                        // When the zone point lies above the start, the line leaves from 4 above
                        // the marker and ends 4 above the zone point.
                        if (drawY > symY)
                        {
                            drawY = iconYs[lineIdx] - 4;
                            symY -= 4;
                        }
                        graphics.drawLine(drawX, drawY, symX, symY);
                        drawX = symX;
                        drawY = symY;
                        continue;
                    }
                    case 4117:
                    {
                        int shapeIndex = stepOps[op + 1] & 7;
                        graphics.drawLine(drawX, drawY, drawX + shapeOffsets[shapeIndex][0], drawY + shapeOffsets[shapeIndex][1]);
                        graphics.drawLine(drawX, drawY, drawX + shapeOffsets[shapeIndex][2], drawY + shapeOffsets[shapeIndex][3]);
                        op += 2;
                        continue;
                    }
                    // Applies the colour code; the trailing ++op then skips past the code value.
                    case 4141:
                        ++op;
                        setColor(stepOps[op]);
                        break;
                    default:
                        break;
                }
                ++op;
            }
        }
        for (int dotIdx = 0; dotIdx < 11; ++dotIdx)
        {
            drawMarker(iconXs[dotIdx], iconYs[dotIdx], 16777215);
        }
    }
    
    /**
     * Maps a route colour code to an RGB value. Unlisted codes get 16776960, the value paint uses
     * for highlighted text.
     */
    private static final void setColor(int code)
    {
        int color = 0;
        switch (code)
        {
            case 249:
            {
                color = 9208837;
                break;
            }
            case 250:
            {
                color = 37133;
                break;
            }
            case 251:
            {
                color = 13290186;
                break;
            }
            case 254:
            {
                color = 2571383;
                break;
            }
            case 255:
            {
                color = 16744512;
                break;
            }
            case 253:
            {
                color = 65280;
                break;
            }
            default:
            {
                color = 16776960;
                break;
            }
        }
        graphics.setColor(color);
    }
    
    /**
     * Sets firstCol and lastCol for selRow and pulls selCol into range. Row 3 has its own ranges
     * and default columns. Example: leaving row 3 at column 5 for a row of three plays gives 5 >
     * 2, so selCol becomes 0.
     */
    private static final void clampSelection()
    {
        firstCol = 0;
        lastCol = moveGrid[selRow].length - 1;
        if (selRow == 3)
        {
            // With nextSnap 2, side 1's possession uses columns 4 to 5 starting at 4, and side 0's
            // uses 0 to 1 starting at 0.
            if (GameState.nextSnap == 2)
            {
                if (GameState.possessionSide != 0)
                {
                    firstCol = 4;
                    lastCol = 5;
                    selCol = 4;
                }
                else
                {
                    lastCol = 1;
                    selCol = 0;
                }
            }
            else
            {
                // Otherwise row 3 offers columns 0 to 5. On third down the start column depends on
                // possession side and on which side of zero scrimmageZ lies.
                lastCol = 5;
                if (GameState.down == 3)
                {
                    if (GameState.possessionSide == 0)
                    {
                        if (GameState.scrimmageZ >= 0)
                        {
                            selCol = 2;
                        }
                        else
                        {
                            selCol = 0;
                        }
                    }
                    else if (GameState.scrimmageZ < 0)
                    {
                        selCol = 5;
                    }
                    else
                    {
                        selCol = 0;
                    }
                }
            }
        }
        // The kickoff grid at that exact scrimmage position limits the choice to the first three
        // columns, matching the random pick in chooseMove.
        if (rowLabelIds == kickoffRowLabelIds && GameState.scrimmageZ == 8640)
        {
            lastCol = 2;
        }
        if (selCol > lastCol || selCol < firstCol)
        {
            selCol = firstCol;
        }
    }
    
    /**
     * Takes special offense column 1 when cpuGoesOnside holds, otherwise column 0.
     */
    static final Formation pickUserReturnPlay()
    {
        return MatchEngine.offensePlays[MatchEngine.specialOffensePlays[0][cpuGoesOnside() ? 1 : 0]];
    }
    
    /**
     * True only past the second quarter, with under 120000 on the clock, the previous event type
     * not 5, and score slot 0 ahead of slot 1.
     */
    private static final boolean cpuGoesOnside()
    {
        return GameState.quarter > 2 && GameState.gameClock < 120000 && MatchEngine.previousEventType != 5 && GameState.matchScore[0] > GameState.matchScore[1];
    }
    
    /**
     * Picks the CPU's play for the coming snap. Special snaps use fixed columns or random ones.
     * Side 1's possession delegates to chooseMoveFor. Otherwise the method makes two weighted
     * rolls: first the expected user play, then a defense from that play's moveWeightTable row,
     * whose column is remembered in selIdx.
     */
    static final Formation chooseMove(final int offensePlayId)
    {
        if (GameState.nextSnap == 1)
        {
            if (GameState.possessionSide == 1)
            {
                return MatchEngine.offensePlays[MatchEngine.specialOffensePlays[0][MatchEngine.isOnsideKick() ? 1 : 0]];
            }
            if (rowLabelIds == kickoffRowLabelIds && GameState.scrimmageZ == 8640)
            {
                return MatchEngine.defensePlays[MatchEngine.specialDefensePlays[0][MatchEngine.randomByte() % 3]];
            }
            return MatchEngine.defensePlays[MatchEngine.specialDefensePlays[0][cpuGoesOnside() ? 3 : (MatchEngine.randomByte() % 3)]];
        }
        if (GameState.possessionSide == 1)
        {
            return chooseMoveFor(true);
        }
        int slotIdx;
        int weightSum = 0;
        int scorePos = 0;
        int resultCount = 0;
        int globalSlot = 0;
        // Collects every offense slot whose play id equals the argument, with its moveWeights
        // weight and flat slot index. globalSlot counts every slot, so it lines up with
        // moveWeightTable rows.
        for (int row = 0; row != 4; ++row)
        {
            int[] groupIndices = MatchEngine.offenseByType[row];
            for (int col = 0; col != groupIndices.length; ++col)
            {
                Formation candidate = MatchEngine.offensePlays[groupIndices[col]];
                if (candidate.id == offensePlayId)
                {
                    int score = moveWeights[row][col];
                    weightSum += score;
                    moveIdxMap[resultCount] = globalSlot;
                    moveScores[scorePos] = candidate.id;
                    moveScores[scorePos + 1] = score;
                    scorePos += 2;
                    ++resultCount;
                }
                ++globalSlot;
            }
        }
        // Example: matching slots 3 (weight 2) and 7 (weight 5) give weightSum 7. A target of 4
        // passes slot 3 (2 < 4) and stops at slot 7 (7 ≥ 4). With no match, slot 0 is used.
        int target = MatchEngine.randomRange(0, weightSum);
        weightSum = 0;
        slotIdx = -1;
        int resultIdx = 0;
        for (int idx = 0; idx != scorePos; idx += 2, ++resultIdx)
        {
            weightSum += moveScores[idx + 1];
            if (target <= weightSum)
            {
                slotIdx = moveIdxMap[resultIdx];
                break;
            }
        }
        if (slotIdx == -1)
        {
            slotIdx = 0;
        }
        int[] row = moveWeightTable[slotIdx];
        int total = 0;
        // When set, the first entry counts twice and may be picked.
        int shortYardage;
        if ((shortYardage = (GameState.scrimmageZ - GameState.firstDownZ <= 576) ? 1 : 0) != 0)
        {
            total = row[0];
        }
        // Example with row [20, 0, 20] in short yardage: total is 20 + 40 = 60, but the reachable
        // running sums are 20 and 40, so a target above 40 falls through to defense id 0 with
        // selIdx 0.
        for (int idx = 0; idx != moveIds.length; ++idx)
        {
            total += row[idx];
        }
        target = MatchEngine.randomRange(0, total);
        weightSum = 0;
        for (int idx = 0; idx != moveIds.length; ++idx)
        {
            if (row[idx] == 0)
            {
                continue;
            }
            // Outside short yardage column 0 is never chosen, even though its weight is in the
            // total.
            if (shortYardage == 0 && idx == 0)
            {
                continue;
            }
            weightSum += row[idx];
            if (target <= weightSum)
            {
                selIdx = idx;
                return findMove(moveIds[idx], false);
            }
        }
        selIdx = 0;
        return findMove(0, false);
    }
    
    /**
     * Picks an offense play for the home (true) or away (false) CPU. The situation selects a stats
     * row; a weighted roll over that row's triples fixes the required traits and minimum category,
     * and a second roll draws a play from the pair weights among plays that qualify. A triple that
     * leaves no candidate is excluded and the process repeats.
     */
    private static final Formation chooseMoveFor(final boolean isHome)
    {
        if (GameState.down == 4)
        {
            int scoreDiff;
            if (isHome)
            {
                scoreDiff = GameState.matchScore[0] - GameState.matchScore[1];
            }
            else
            {
                scoreDiff = GameState.matchScore[1] - GameState.matchScore[0];
            }
            // On fourth down every score difference outside this list returns the kick play, and
            // situation -1 makes updateWeights skip learning for it.
            if (scoreDiff != 2 && scoreDiff != 5 && scoreDiff != 10 && scoreDiff != 16 && scoreDiff != 17 && scoreDiff != 18 && scoreDiff != -1 && scoreDiff != -4 && scoreDiff != -5 && scoreDiff != -11 && scoreDiff != -12 && scoreDiff != -19)
            {
                if (isHome)
                {
                    situationA = -1;
                }
                else
                {
                    situationB = -1;
                }
                return findMove(kickPlay.id, true);
            }
        }
        byte[] weights;
        if (isHome)
        {
            situationA = evaluateCond(isHome);
            // codeTable stores row numbers plus one, hence the -1.
            condRowA = codeTable[situationA] - 1;
            weights = stats[condRowA];
        }
        else
        {
            situationB = evaluateCond(isHome);
            condRowB = codeTable[situationB] - 1;
            weights = stats[condRowB];
        }
        // Triples whose second byte is below this threshold are excluded. The fourth-down
        // situation 280 uses 1.
        byte yardsNeeded;
        if (isHome)
        {
            if (situationA == 280)
            {
                yardsNeeded = 1;
            }
            else
            {
                yardsNeeded = conditionValues[situationA - valueBase];
            }
        }
        else if (situationB == 280)
        {
            yardsNeeded = 1;
        }
        else
        {
            yardsNeeded = conditionValues[situationB - valueBase];
        }
        if (isHome)
        {
            condColA = -1;
        }
        else
        {
            condColB = -1;
        }
        int skippedMask = 0;
        int pickedPlayId = -1;
        while (skippedMask != 31 && pickedPlayId == -1)
        {
            int cumulative = 0;
            int total = 0;
            for (int idx = 0, scanPos = 0; idx != 4; ++idx, scanPos += 3)
            {
                if (weights[scanPos + 1] >= yardsNeeded && (skippedMask & 1 << idx) == 0)
                {
                    total += weights[scanPos + 2];
                }
                else
                {
                    skippedMask |= 1 << idx;
                }
            }
            // Example with triples (level 5, weight 10), (2, 30), (8, 20) and threshold 4: the
            // second triple is skipped, so the total is 30. A roll of 15 passes the first (10) and
            // stops at the third (30), giving offset 6.
            int winnerIndex = MatchEngine.randomRange(0, total);
            int entryIdx = 0;
            int scanPos = 0;
            while (entryIdx != 4)
            {
                if ((skippedMask & 1 << entryIdx) == 0)
                {
                    // A zero weight marks the end of the stored triples.
                    if (weights[scanPos + 2] == 0)
                    {
                        break;
                    }
                    if (weights[scanPos + 1] >= yardsNeeded)
                    {
                        cumulative += weights[scanPos + 2];
                        if (winnerIndex <= cumulative)
                        {
                            if (isHome)
                            {
                                condColA = scanPos;
                                break;
                            }
                            condColB = scanPos;
                            break;
                        }
                    }
                }
                ++entryIdx;
                scanPos += 3;
            }
            // If no triple was chosen, the first triple (offset 0) is used.
            if (isHome)
            {
                if (condColA == -1)
                {
                    condColA = 0;
                }
            }
            else
            {
                condColB = ((condColB == -1) ? 0 : condColB);
            }
            int[] pool;
            byte requiredTraits;
            byte requiredLevel;
            if (isHome)
            {
                pool = weightsA;
                byte[] entry = stats[condRowA];
                requiredTraits = entry[condColA];
                requiredLevel = entry[condColA + 1];
            }
            else
            {
                pool = weightsB;
                byte[] entry = stats[condRowB];
                requiredTraits = entry[condColB];
                requiredLevel = entry[condColB + 1];
            }
            int poolTotal = 0;
            Formation firstPlay = MatchEngine.offensePlays[0];
            // preferBase applies only on second or third down in short yardage, and only when the
            // first offense play has all the required traits.
            boolean baseMatch = (firstPlay.typeFlags & requiredTraits) == requiredTraits;
            boolean preferBase = baseMatch && GameState.scrimmageZ - GameState.firstDownZ <= 576;
            if (preferBase && GameState.down != 2 && GameState.down != 3)
            {
                preferBase = false;
            }
            // With preferBase the first pair's weight is added in advance and the pick scan starts
            // at pair 0. Otherwise the scan starts at pair 1 (pos 2), although the total still
            // covers every qualifying pair.
            if (preferBase)
            {
                poolTotal = pool[1];
            }
            for (int pos = 0; pos != pool.length; pos += 2)
            {
                Formation candidate = MatchEngine.offensePlays[MatchEngine.offensePlayIndex(pool[pos])];
                if ((candidate.typeFlags & requiredTraits) == requiredTraits && candidate.category >= requiredLevel)
                {
                    poolTotal += pool[pos + 1];
                }
            }
            if (poolTotal == 0)
            {
                pickedPlayId = -1;
            }
            else
            {
                int roll = MatchEngine.randomRange(0, poolTotal);
                int poolCumulative = 0;
                boolean picked = false;
                for (int pos = preferBase ? 0 : 2; pos != pool.length; pos += 2)
                {
                    Formation candidate = MatchEngine.offensePlays[MatchEngine.offensePlayIndex(pool[pos])];
                    if ((candidate.typeFlags & requiredTraits) == requiredTraits && candidate.category >= requiredLevel)
                    {
                        poolCumulative += pool[pos + 1];
                        if (roll <= poolCumulative)
                        {
                            // Only the home pick is recorded, because updateWeights adjusts
                            // weightsA alone.
                            if (isHome)
                            {
                                pickIndex = pos;
                            }
                            pickedPlayId = pool[pos];
                            picked = true;
                            break;
                        }
                    }
                }
                // A roll past the last qualifying pair falls back to the first pair.
                if (!picked)
                {
                    if (isHome)
                    {
                        pickIndex = 0;
                    }
                    pickedPlayId = pool[0];
                }
            }
            if (pickedPlayId == -1)
            {
                skippedMask |= 1 << entryIdx;
            }
        }
        // If every triple failed, play id 0 is used.
        if (pickedPlayId == -1)
        {
            pickedPlayId = 0;
        }
        return findMove(pickedPlayId, true);
    }
    
    /**
     * Looks the id up in the offense or the defense list through MatchEngine's index functions.
     */
    private static final Formation findMove(final int moveId, final boolean offense)
    {
        if (offense)
        {
            return MatchEngine.offensePlays[MatchEngine.offensePlayIndex(moveId)];
        }
        return MatchEngine.defensePlays[MatchEngine.defensePlayIndex(moveId)];
    }
    
    /**
     * Returns the global index of the first row of the current period's table that matches the
     * game situation, or 280 on fourth down. The byte casts wrap values outside -128 to 127.
     */
    private static final int evaluateCond(final boolean isHome)
    {
        condBuf[0] = 4;
        if (isHome)
        {
            condBuf[1] = (byte) (GameState.matchScore[0] - GameState.matchScore[1]);
        }
        else
        {
            condBuf[1] = (byte) (GameState.matchScore[1] - GameState.matchScore[0]);
        }
        condBuf[2] = 4;
        condBuf[3] = (byte) GameState.down;
        condBuf[4] = (byte) (40 + SeasonSchedule.rosters[GameState.possessionSide][44].skillH);
        // Field position is 50 plus scrimmageZ in 288-unit steps: scrimmageZ 2880 gives 10 steps
        // and stores 60.
        condBuf[5] = (byte)(-(-50 - (GameState.scrimmageZ / 288)));
        condBuf[6] = 4;
        // Distance is scrimmage steps minus first-down steps, each truncated first: scrimmageZ
        // 2880 and firstDownZ 2304 give 10 - 8 = 2.
        condBuf[7] = (byte)(-((GameState.firstDownZ / 288) - (GameState.scrimmageZ / 288)));
        
        int periodIdx;
        // Six periods: early game, the late part of quarter 1, quarter 2, then quarter 3 and later
        // split at clock values 120000 and 20000.
        if (GameState.quarter == 0 || GameState.quarter == 1 && GameState.gameClock > 120000)
        {
            periodIdx = 0;
        }
        else if (GameState.quarter == 1)
        {
            periodIdx = 1;
        }
        else if (GameState.quarter == 2)
        {
            periodIdx = 2;
        }
        else if (GameState.gameClock > 120000)
        {
            periodIdx = 3;
        }
        else if (GameState.gameClock > 20000)
        {
            periodIdx = 4;
        }
        else
        {
            periodIdx = 5;
        }
        // Only one period's condition table is kept loaded at a time.
        int periodMask = 15 << (periodIdx << 2);
        // Switching period drops the old arrays and asks for garbage collection before allocating
        // the new ones.
        if ((loadedMask & periodMask) == 0)
        {
            loadedMask = periodMask;
            conditionTable = null;
            conditionValues = null;
            GameScreen.collectGarbage();
            try
            {
                // Rows come from stream 62 at the period's offset, and the thresholds from stream
                // 63 at valueBase. As in init, an exception leaves the tables as far as they were
                // filled.
                DataInputStream stream;
                (stream = ResourceLoader.openStream(62)).skipBytes(dataOffsets[periodIdx]);
                valueBase = 0;
                for (int idx = 0; idx < periodIdx; ++idx)
                {
                    valueBase += dataCounts[idx];
                }
                int bucket;
                conditionTable = new byte[bucket = dataCounts[periodIdx]][8];
                for (int idx = 0; idx < bucket; ++idx)
                {
                    stream.read(conditionTable[idx], 0, 8);
                }
                stream.close();
                DataInputStream stream2;
                (stream2 = ResourceLoader.openStream(63)).skipBytes(valueBase);
                conditionValues = new byte[bucket];
                stream2.read(conditionValues, 0, bucket);
                stream2.close();
            }
            catch (Exception e)
            {
            }
        }
        // Checked after loading, so a fourth-down call still loads the period's tables.
        if (condBuf[3] == 4)
        {
            return 280;
        }
        for (int idx = 0; idx < conditionTable.length; ++idx)
        {
            boolean matches;
            int leftValue = 0;
            int rightValue = 0;
            int opcode = 0;
            matches = true;
            byte[] entry;
            // Step 0 compares the score difference (op in byte 0, value in byte 1). Step 1 demands
            // the exact down in byte 3. Step 2 compares field position (op 4, value 5 or
            // condBuf[4] when byte 5 is -1). Step 3 compares distance (op 6, value 7).
            for (int step = 0; step < 4; ++step)
            {
                if (step == 0)
                {
                    leftValue = condBuf[1];
                    rightValue = (entry = conditionTable[idx])[1];
                    opcode = entry[0];
                }
                else if (step == 1)
                {
                    if (condBuf[3] != conditionTable[idx][3])
                    {
                        matches = false;
                        break;
                    }
                    continue;
                }
                else if (step == 2)
                {
                    leftValue = condBuf[5];
                    rightValue = (entry = conditionTable[idx])[5] == -1 ? condBuf[4] : entry[5];
                    opcode = entry[4];
                }
                else if (step == 3)
                {
                    leftValue = condBuf[7];
                    rightValue = (entry = conditionTable[idx])[7];
                    opcode = entry[6];
                }
                // Each opcode states what must hold for a match: 1 needs left > right, 2 left <
                // right, 4 equal, 5 left ≥ right and 6 left ≤ right; other opcodes accept.
                // Example: a score difference of 3 against opcode 1 and value 0 passes.
                switch (opcode)
                {
                    case 1:
                    {
                        if (leftValue <= rightValue)
                        {
                            matches = false;
                            break;
                        }
                        break;
                    }
                    case 2:
                    {
                        if (leftValue >= rightValue)
                        {
                            matches = false;
                            break;
                        }
                        break;
                    }
                    case 4:
                    {
                        if (leftValue != rightValue)
                        {
                            matches = false;
                            break;
                        }
                        break;
                    }
                    case 5:
                    {
                        if (leftValue < rightValue)
                        {
                            matches = false;
                            break;
                        }
                        break;
                    }
                    case 6:
                    {
                        if (leftValue > rightValue)
                        {
                            matches = false;
                            break;
                        }
                        break;
                    }
                }
                if (!matches)
                {
                    break;
                }
            }
            if (matches)
            {
                return idx + valueBase;
            }
        }
        // With no matching row, the first row of the period is used.
        return valueBase + 0;
    }
    
    /**
     * Called with a distance in raw units, converted to 288-unit steps. When team 1 snapped, the
     * home CPU's pair weight for its last pick moves by +8 or -10. When team 0 snapped, the user's
     * play count rises by 2 and the defense column used against it moves by +8 or -10. All results
     * stay between 1 and 255.
     */
    static final void updateWeights(int distanceUnits)
    {
        distanceUnits /= 288;
        if (MatchEngine.snapTeam == 1)
        {
            // Forced kick picks are not learned from.
            if (situationA == -1)
            {
                return;
            }
            int gainedEnough = 0;
            if (situationA != 280)
            {
                // The play counts as a success when the gain reaches its category, when eventType
                // is 4, or when savedDepth reached the first-down line. A failed play that still
                // reached the situation's threshold leaves the weight unchanged.
                gainedEnough = distanceUnits >= PlayScreen.cpuPlay.category ? 1 : 0;
                if (MatchEngine.eventType == 4 || MatchEngine.savedDepth <= GameState.firstDownZ)
                {
                    gainedEnough = 1;
                }
                if (gainedEnough == 0 && distanceUnits >= conditionValues[situationA - valueBase])
                {
                    return;
                }
            }
            else if (MatchEngine.eventType == 4)
            {
                gainedEnough = 1;
            }
            if (gainedEnough != 0)
            {
                // Example: 250 + 8 is capped at 255, 15 - 10 gives 5, and 8 - 10 is raised to 1.
                weightsA[pickIndex + 1] = Math.min(weightsA[pickIndex + 1] + 8, 255);
            }
            else if (weightsA[pickIndex + 1] - 10 <= 0)
            {
                weightsA[pickIndex + 1] = 1;
            }
            else
            {
                weightsA[pickIndex + 1] -= 10;
            }
        }
        if (MatchEngine.snapTeam == 0)
        {
            int flatCount = 0;
            int groupIdx = 0;
            int slotIdx = 0;
            boolean found = false;
            Formation offense = PlayScreen.userPlay;
            // Finds the group and column of the user's play; flatCount counts the slots before it,
            // giving the moveWeightTable row that chooseMove used.
            int flatIndex = MatchEngine.offensePlayIndex(offense.id);
            for (groupIdx = 0; groupIdx < 4; ++groupIdx)
            {
                int[] groupIndices = MatchEngine.offenseByType[groupIdx];
                for (slotIdx = 0; slotIdx < groupIndices.length; ++slotIdx)
                {
                    if (flatIndex == groupIndices[slotIdx])
                    {
                        found = true;
                        break;
                    }
                    ++flatCount;
                }
                if (found)
                {
                    break;
                }
            }
            moveWeights[groupIdx][slotIdx] += 2;
            if (moveWeights[groupIdx][slotIdx] > 255)
            {
                moveWeights[groupIdx][slotIdx] = 255;
            }
            int gainedEnough = 0;
            if (offense.category <= distanceUnits)
            {
                gainedEnough = 1;
            }
            if (gainedEnough == 0 && (MatchEngine.eventType == 4 || MatchEngine.savedDepth <= GameState.firstDownZ))
            {
                gainedEnough = 1;
            }
            int[] defenseWeights = moveWeightTable[flatCount];
            // Zero cells stay zero. For the others, a user failure rewards the chosen defense with
            // +8 and a user success costs it 10, with a floor of 1.
            if (defenseWeights[selIdx] != 0)
            {
                if (gainedEnough == 0)
                {
                    defenseWeights[selIdx] = Math.min(defenseWeights[selIdx] + 8, 255);
                    return;
                }
                if (defenseWeights[selIdx] <= 10)
                {
                    defenseWeights[selIdx] = 1;
                    return;
                }
                defenseWeights[selIdx] -= 10;
            }
        }
    }
    
    /**
     * Writes one byte per weight in the order init restores them: home pair weights, away pair
     * weights, moveWeightTable rows, then moveWeights groups. It does nothing before init has set
     * the pair arrays, and this method only fills GameState's buffer.
     */
    static final void saveWeights()
    {
        if (weightsA == null)
        {
            return;
        }
        if (weightsB == null)
        {
            return;
        }
        GameState.ioBuffer = GameState.weightsBuffer;
        GameState.bufferPos = 0;
        for (int idx = 0; idx < weightsA.length; idx += 2)
        {
            GameState.writeByte(weightsA[idx + 1]);
        }
        for (int idx = 0; idx < weightsB.length; idx += 2)
        {
            GameState.writeByte(weightsB[idx + 1]);
        }
        for (int row = 0; row < moveWeightTable.length; ++row)
        {
            int[] weightsForRow = moveWeightTable[row];
            for (int col = 0; col < weightsForRow.length; ++col)
            {
                GameState.writeByte(weightsForRow[col]);
            }
        }
        for (int group = 0; group < moveWeights.length; ++group)
        {
            int[] groupWeights = moveWeights[group];
            for (int col = 0; col < groupWeights.length; ++col)
            {
                GameState.writeByte(groupWeights[col]);
            }
        }
    }
    
    /**
     * Runs on first use of the class, so GameScreen.canvas must already exist for margin. The
     * array sizes fix the counts the rest of the code relies on: 12 panels, 4 receiver icons, 11
     * player slots, 6 periods and 281 situation codes.
     */
    static
    {
        margin = 2 * (2 * GameScreen.canvas.getWidth() / 100);
        needsInit = false;
        offenseRowLabelIds = new int[] { 148, 149, 150, 151 };
        defenseRowLabelIds = new int[] { 152, 153, 154, 151 };
        kickoffRowLabelIds = new int[] { 155 };
        shapeOffsets = new byte[8][4];
        menuX = 0;
        menuY = 0;
        primaryFont = null;
        highlightFont = null;
        panels = new Rect[12];
        panelVisible = new boolean[12];
        phase = 0;
        phaseTicks = 0;
        exitRequested = false;
        prevPending = false;
        nextPending = false;
        prevColPending = false;
        nextColPending = false;
        graphics = null;
        lastPossessionSide = 0;
        backgroundImage = null;
        arrowImage = null;
        receiverIcons = new Sprite[4];
        titleImage = null;
        footerImage = null;
        iconXs = new int[11];
        iconYs = new int[11];
        condBuf = new byte[8];
        dataOffsets = new int[6];
        dataCounts = new int[6];
        codeTable = new short[281];
        useSavedWeights = false;
    }
}
