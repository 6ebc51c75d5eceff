/*
 * Holds the whole match state as static fields and the routines that change it. startMatch reads
 * each team's offensive and defensive play ids from resources, loads the matching formations and
 * route tables, and builds 22 players. Players 0 to 10 form team 0 and players 11 to 21 form team
 * 1, so possessionSide * 11 is the attacking team's first index. Per play, lineUp places both
 * teams from two formations, tickPlay steps every player and the ball, and advanceClock runs the
 * game and shot clocks. saveState snapshots the line, down and possession before a result is
 * resolved. restoreState then writes the snapshot back and credits points, yards and per-player
 * stats, so it must follow saveState or saveAndPause.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;

public final class MatchEngine {

    static int[] table0;
    static int[] table1;
    static int[] table2;
    static int[] table3;
    static int[] table4;
    static int[] table5;
    static int[] table6;
    static int[] table7;
    static int[] table8;
    static int[] table9;
    static int[] table10;
    static int[] table11;
    /**
     * True exactly while focusIndex names a player; setFocus keeps the two in step and
     * ballCarrierOrFirst reads this flag, not the index.
     */
    static boolean focusActive;
    /**
     * Current match state. advanceState copies a non-zero nextState into it; state 5 is the pause,
     * 2 turns the blink on and 7 stops sound.
     */
    static int state;
    /**
     * Pending state change; 0 means none, and advanceState clears it after applying it.
     */
    static int nextState;
    /**
     * The state that was active when state 5 was entered, recorded by advanceState.
     */
    static int pausedState;
    /**
     * While non-zero, tickPlay returns at once and no player or ball moves.
     */
    static int updateLock;
    /**
     * Incremented by each advanceState call and set back to 0 on a state change, except a change
     * into or out of state 5.
     */
    static int stateTicks;
    static int bannerClosedTick; // stateTicks when the last banner went away
    /**
     * When it holds a valid index it overrides activeIndex in hasTargetPlayer,
     * targetPlayerOrActive and targetOrActiveIndex.
     */
    static int overrideIndex;
    /**
     * Player chosen by setFocus; -1 means none.
     */
    static int focusIndex;
    /**
     * User-controlled player; -1 when selectPlayer refuses a player whose flags contain 0x200.
     * Only values 0 to 21 count as a player.
     */
    static int activeIndex;
    static int playCount;
    /**
     * Team that snaps the ball; -1 after resetMatch, and snapper reads player snapTeam * 11.
     */
    static int snapTeam;
    /**
     * Set by lineUp for ordinary plays so that breakFormation acts once per play.
     */
    static boolean formationPending;
    static boolean userAutoPilot; // the user's player runs on its own until a key is pressed
    static boolean inputHeld; // set when a scrimmage play goes live or resumes, cleared by pause and quit
    static boolean actionHeld; // set on resume, cleared by pause and quit
    /**
     * Shot clock in milliseconds, counted down by advanceClock; the game clock only runs while
     * this is non-zero.
     */
    private static int shotClock;
    /**
     * Shot clock value before stopClock added the game clock's sub-second remainder.
     */
    private static int previousShotClock;
    static boolean clockRunning;
    static boolean shotClockRunning;
    /**
     * Set by advanceClock when the game clock crosses 120000 ms in quarter 1 or 3.
     */
    static boolean twoMinuteWarning;
    static boolean enabled = true;
    /**
     * Set by setFirstDownZ and resetMatch, cleared by clearRefresh and by a new match.
     */
    static boolean viewChanged;
    static int receiverCount;
    private static Random random = new Random();
    static Formation[] formationPair = new Formation[2];
    /**
     * Eight flag bits, filled in a fixed order by resetMatch.
     */
    static int[] flagList = new int[8];
    static int[] blockAssignments = new int[11];
    /**
     * Four slots, indexed like markSlots: each holds the defender assigned to the offensive player
     * in the same markSlots entry, or -1.
     */
    static int[] defenderSlots = new int[4];
    /**
     * Four receiver slots, filled by lineUp from flag bits 0x8000 to 0x40000 or by addReceiver; -1
     * marks a free slot.
     */
    static int[] receiverSlots = new int[4];
    /**
     * Four offensive mark slots, filled by lineUp from flag bits 8 to 0x40 or by addReceiver;
     * defenders can only take a slot that is filled here.
     */
    static int[] markSlots = new int[4];
    /**
     * Lane boundaries across the field, built by lineUp. Entry 10 is the centre front player's x,
     * and the entries around it alternate between midpoints and player x values before widening by
     * 766 per entry.
     */
    static int[] laneBounds = new int[21];
    static Font font = null;
    /**
     * Sorted unique offensive play ids followed by two trailing formation indices; an entry's
     * position is also its index in offensePlays.
     */
    private static int[] offensePlayIds;
    /**
     * Sorted unique defensive play ids followed by four trailing formation indices; positions
     * match defensePlays.
     */
    private static int[] defensePlayIds;
    static Formation[] offensePlays;
    static Formation[] defensePlays;
    /**
     * The first five route tables of the offensive route resource; the defensive load never writes
     * them.
     */
    static int[][] sharedRoutes;
    static int[][] offenseRoutes;
    static int[][] defenseRoutes;
    /**
     * Home offensive play indices split into four buckets by each play's typeFlags; startMatch
     * sizes every bucket to fit exactly.
     */
    static int[][] offenseByType = new int[4][6];
    /**
     * Home defensive play indices split into four buckets by each play's category.
     */
    static int[][] defenseByGroup = new int[4][6];
    static int homeOffenseCount;
    private static int homeDefenseCount;
    static int awayDefenseCount;
    /**
     * Away offensive plays as pairs: even entries hold the play id and odd entries the byte that
     * follows it in the resource.
     */
    static int[] awayOffensePairs;
    static int[] awayDefenseIds;
    static int[] homeOffensePairs;
    static int[][] playGrid = new int[4][6];
    /**
     * Indices of the four defensive formations that loadTactics appends after the listed ones.
     */
    static int[][] specialDefensePlays = new int[1][4];
    /**
     * Indices of the two offensive formations that loadTactics appends after the listed ones.
     */
    static int[][] specialOffensePlays = new int[1][2];
    /**
     * The offensive formation last passed to lineUp; restoreState compares yardsGained with its
     * category.
     */
    static Formation currentPlay;
    /**
     * Each player's distance to the ball, refreshed at the start of every tickPlay.
     */
    static int[] playerScores = new int[22];
    /**
     * Paired player indices for the tick, -1 when unpaired; tickPlay writes each pair in both
     * directions.
     */
    static short[] partners = new short[22];
    static Player[] players = new Player[22];
    /**
     * Offensive players whose profileIndex is 13 to 22, collected by lineUp and sorted by x to
     * build the lanes.
     */
    private static Player[] frontPlayers = new Player[10];
    /**
     * Per-team value starting at 179; lineUp adds 20 to the defending team's value, capped at 255.
     */
    static int[] teamBoosts = new int[2];
    static boolean inProgress;
    /**
     * +1 or -1, depending on which side of the ball most offensive players line up; it mirrors
     * defensive x offsets and the lane order.
     */
    static int direction;
    static boolean speedOverride = false;
    static boolean aimActive = false;
    static int speedPercent = 100;
    static int aimTimer = 0;
    static boolean kicking = false;
    static boolean selecting;
    static boolean replaying;
    static int replayTimer;
    /**
     * Up to 11 team-0 player indices, ordered by playerDistanceScore, with -1 in unused entries;
     * candidatePos points at the selected one.
     */
    static int[] candidateOrder = new int[11];
    static int candidatePos;
    /**
     * 0 means no player is auto-controlled, 1 means only players in state 4, and 2 means every
     * player.
     */
    private static int autoControl;
    /**
     * Fixed-point multipliers over 256 for the catch chance, from 1.0 up to about 1.4, indexed by
     * a fatigue level from 0 to 4.
     */
    private static int[] fatigueScale = {256, 282, 307, 332, 358};
    /**
     * Reused point so that nearestDistance needs no allocation.
     */
    private static Point probe = new Point();
    /**
     * Ball-event player indices and result fields for the current play; resetBallState sets every
     * index to -1 and every count to 0.
     */
    static int throwerIndex;
    static int kickerIndex;
    static int carrierIndex;
    static int tacklerIndex;
    static int turnoverIndex;
    static int interceptIndex;
    static int fumbleIndex;
    static int defenderIndex;
    static int resultCode;
    static int possessionChanges;
    static int recoveryZ;
    static int kickSpotZ;
    static int resultPenalty;
    static int snapKind;
    static int receiverIndex;
    static int eventType;
    static int previousEventType;
    static int eventX;
    static int eventLine;
    static byte pendingEvent;
    static Player pendingEventPlayer;
    static boolean revertPlay;
    static boolean wasSacked;
    static int yardsGained;
    /**
     * Snapshot written by saveState and read back by restoreState, advanceDown, resetFirstDownZ,
     * distanceSteps and setSavedDepth.
     */
    static int savedSnapKind;
    static int savedDepth;
    static int savedFirstDownZ;
    static int savedOffset;
    static int savedSnapTeam;
    static int savedTeam;
    static int savedDown;
    /**
     * Points that restoreState adds per team; saveState sets both to 0.
     */
    static short[] pendingPoints = new short[2];

    static boolean isIdle() {
        if (eventType == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the smaller of the two shot clock values, which removes the remainder stopClock
     * adds. For example, with a shot clock of 15000 and a game clock of 12345, stopClock leaves
     * 15345 and 15000, and this returns 15000.
     */
    static int minShotClock() {
        if (shotClock > previousShotClock) {
            return previousShotClock;
        }
        return shotClock;
    }

    static int yardsToGo() {
        // Whole steps of 288 between the scrimmage line and the first-down line, truncated toward
        // zero. For example, (5760 - 2880) / 288 = 10.
        return (GameState.scrimmageZ - GameState.firstDownZ) / 288;
    }

    static int teamSideSign() {
        // Returns +1 when the team in possession is also the snapping team, and -1 otherwise,
        // including when snapTeam is -1.
        if (GameState.possessionSide != snapTeam) {
            return -1;
        }
        return 1;
    }

    static final void setAutoControl(int phase) {
        autoControl = phase;
    }

    static final boolean isAutoControlled(int index) {
        // Phase 1 hands over only players whose state is 4; any unknown phase counts as manual
        // control.
        switch (autoControl) {
            case 0:
                return false;
            case 1:
                if (players[index].state == 4) {
                    return true;
                }
                return false;
            case 2:
                return true;
            default:
                return false;
        }
    }

    static final boolean hasFocusTarget() {
        if (focusIndex != -1) {
            return true;
        }
        return false;
    }

    static final int currentClock() {
        return GameState.gameClock;
    }

    private static void addPoints(int team, short points) {
        // A zero amount changes neither the score nor any stat.
        if (points == 0) {
            return;
        }
        GameState.matchScore[team] += points;
        // Six points for team 0 also credit column 2 of a stat list. If the thrower also carried
        // the ball, list 0 is credited for player 0 and list 2 for the receiver; otherwise list 1
        // is credited for the receiver, or for the focus player when there is no receiver.
        if (team == 0 && points == 6) {
            if (throwerIndex == carrierIndex && throwerIndex != -1) {
                addStat(0, players[0].info.index, 2, 1);
                addStat(2, players[receiverIndex].info.index, 2, 1);
                return;
            }
            addStat(1, (receiverIndex != -1 ? players[receiverIndex] : ballCarrierOrFirst()).info.index, 2, 1);
        }
    }

    static void resetMatch(boolean keepPlayers) {
        // With flag 65536 set, the clock, score, down and yard totals are kept, and only the
        // boosts, flags and slots below are reset.
        if (!GameState.hasFlag(65536)) {
            updateLock = 0;
            stateTicks = 0;
            GameState.nextSnap = 0;
            focusIndex = -1;
            GameState.possessionSide = -1;
            GameState.scrimmageZ = 0;
            GameState.firstDownZ = 0;
            GameState.ballX = 0;
            playCount = 0;
            snapTeam = -1;
            GameState.down = 0;
            formationPending = false;
            state = 0;
            nextState = 0;
            // A fresh match starts with a 180000 ms game clock, a 15000 ms shot clock and three
            // timeouts.
            GameState.gameClock = 180000;
            shotClock = 15000;
            previousShotClock = 15000;
            GameState.quarter = 0;
            GameState.timeoutsLeft = 3;
            clockRunning = false;
            shotClockRunning = false;
            twoMinuteWarning = false;
            viewChanged = true;
            for (int i = 0; i < 2; i++) {
                GameState.matchScore[i] = 0;
                GameState.rushingYards[i] = 0;
                GameState.passingYards[i] = 0;
                GameState.possessionSeconds[i] = 0;
            }
        }
        // Clearing players leaves every entry null, so startMatch must create new players before
        // tickPlay or lineUp runs again.
        if (!keepPlayers) {
            for (int i = 0; i < 22; i++) {
                players[i] = null;
            }
        }
        teamBoosts[0] = 179;
        teamBoosts[1] = 179;
        flagList[0] = 512;
        flagList[1] = 1024;
        flagList[2] = 8192;
        flagList[3] = 65536;
        flagList[4] = 32768;
        flagList[5] = 16384;
        flagList[6] = 2048;
        flagList[7] = 256;
        receiverSlots[0] = -1;
        receiverSlots[1] = -1;
        receiverSlots[2] = -1;
        receiverSlots[3] = -1;
        defenderSlots[0] = -1;
        defenderSlots[1] = -1;
        defenderSlots[2] = -1;
        defenderSlots[3] = -1;
    }

    public static void clearPlayers() {
        for (int i = 0; i < 22; i++) {
            players[i] = null;
        }
    }

    static boolean startMatch() {
        // The CacheState boxes and key bits are set up only on the first call, while timeBox is
        // still null.
        if (CacheState.timeBox == null) {
            CacheState.editorStep = 0;
            CacheState.blinkTick = 0;
            CacheState.blinkEnabled = false;
            CacheState.editorOpen = false;
            CacheState.timeBox = new Rect();
            CacheState.downBox = new Rect();
            CacheState.scoreResetBox = new Rect();
            CacheState.homeScoreBox = new Rect();
            CacheState.awayScoreBox = new Rect();
            CacheState.keyUp = 256;
            CacheState.keyDown = 1024;
            CacheState.keyFire = 16384;
            CacheState.keyDone = 65536;
        }
        PlayScreen.matchOver = false;
        PlayScreen.resultShown = false;
        PlayScreen.retryOffered = false;
        overrideIndex = -1;
        // With flag 65536 set, the score and quarter are kept. The match counts as not in progress
        // only if the first quarter's clock is still full.
        if (GameState.hasFlag(65536)) {
            resetClock();
            state = 2;
            CacheState.blinkEnabled = true;
            stateTicks = 0;
            if (GameState.quarter == 0 && GameState.gameClock == GameState.quarterMinutes * 60 * 1000) {
                inProgress = false;
            } else {
                inProgress = true;
            }
        } else {
            inProgress = false;
            GameState.matchScore[0] = 0;
            GameState.matchScore[1] = 0;
            resetTimer();
            resetClock();
            // setTeam records firstPossessionSide when it is -1. Starting from -1, setTeam(0)
            // makes it 0, so snapTeam becomes 0 ^ 1 = 1.
            if (GameState.firstPossessionSide == -1) {
                setTeam(0);
            } else {
                setTeam(GameState.firstPossessionSide);
            }
            snapTeam = GameState.firstPossessionSide ^ 1;
            state = 1;
            GameState.down = 0;
            GameState.quarter = 0;
            GameState.nextSnap = 1;
            setDepth(5760);
            viewChanged = false;
            SoundManager.playSound(69);
            for (int i = 0; i < GameState.playerStats.length; i++) {
                GameState.playerStats[i] = null;
            }
            resetCamera();
        }
        font = GameCore.fonts[0];
        // Resource 61 starts with one 4-byte offset per team id. Each offset leads to a count byte
        // followed by that many byte pairs, the first byte of each pair being a play id. Every
        // reset rewinds before the stream is seeked to the next offset.
        try {
            DataInputStream stream = ResourceLoader.openStream(61);
            // Home ids fill the buffer first and away ids follow, so the shared buffer gives one
            // deduplicated id list for both teams.
            int[] ids = new int[100];
            int count = 0;
            stream.skipBytes(4 * GameState.userTeam.teamId);
            int homeOffset = stream.readInt();
            stream.reset();
            stream.skipBytes(homeOffset);
            int homeCount;
            homeOffensePairs = new int[(homeCount = stream.readUnsignedByte()) << 1];
            for (int k = 0; k < homeCount; k++) {
                ids[count] = stream.readUnsignedByte();
                homeOffensePairs[k << 1] = ids[count];
                homeOffensePairs[(k << 1) + 1] = stream.readUnsignedByte();
                count++;
            }
            // Home ids are copied before dedupeSort rearranges the shared buffer, so they can be
            // bucketed by type on their own.
            int[] homeIds = new int[count];
            System.arraycopy(ids, 0, homeIds, 0, count);
            stream.reset();
            stream.skipBytes(4 * GameState.cpuTeam.teamId);
            int awayOffset = stream.readInt();
            stream.reset();
            stream.skipBytes(awayOffset);
            awayOffensePairs = new int[stream.readUnsignedByte() << 1];
            for (int k = 0; k < awayOffensePairs.length; k += 2) {
                ids[count] = stream.readUnsignedByte();
                awayOffensePairs[k] = ids[count];
                awayOffensePairs[k + 1] = stream.readUnsignedByte();
                count++;
            }
            stream.close();
            int unique;
            // The two extra slots receive the last two formations of the resource inside
            // loadTactics.
            offensePlayIds = new int[(unique = dedupeSort(ids, count)) + 2];
            System.arraycopy(ids, 0, offensePlayIds, 0, unique);
            loadTactics(58, offensePlayIds, unique, 2);
            homeOffenseCount = dedupeSort(homeIds, homeIds.length);
            int[] typeCounts = new int[4];
            // A first pass counts plays per type, so each offenseByType row can be allocated at
            // its exact length before the second pass fills it. A typeFlags value of exactly 1
            // gives type 0, bit 4 gives type 2, bit 2 without bit 4 gives type 1, and anything
            // else gives type 3.
            for (int k = 0; k < homeOffenseCount; k++) {
                Formation play;
                // A formation that failed to load is null here, and offensePlays[0] stands in for
                // it when choosing the type.
                if ((play = offensePlays[offensePlayIndex(homeIds[k])]) == null) {
                    play = offensePlays[0];
                }
                int type;
                if (play.typeFlags == 1) {
                    type = 0;
                } else if ((play.typeFlags & 6) != 0) {
                    if ((play.typeFlags & 4) != 0) {
                        type = 2;
                    } else {
                        type = 1;
                    }
                } else {
                    type = 3;
                }
                typeCounts[type]++;
            }
            for (int k = 0; k < 4; k++) {
                offenseByType[k] = new int[typeCounts[k]];
                typeCounts[k] = 0;
            }
            for (int k = 0; k < homeOffenseCount; k++) {
                int playIndex = offensePlayIndex(homeIds[k]);
                Formation play;
                if ((play = offensePlays[playIndex]) == null) {
                    play = offensePlays[0];
                }
                int type;
                if (play.typeFlags == 1) {
                    type = 0;
                } else if ((play.typeFlags & 6) != 0) {
                    if ((play.typeFlags & 4) != 0) {
                        type = 2;
                    } else {
                        type = 1;
                    }
                } else {
                    type = 3;
                }
                offenseByType[type][typeCounts[type]] = playIndex;
                typeCounts[type]++;
            }
            (specialOffensePlays = new int[1][2])[0][0] = offensePlayIndex(offensePlays[offensePlays.length - 2].id);
            specialOffensePlays[0][1] = offensePlayIndex(offensePlays[offensePlays.length - 1].id);
        } catch (Exception exception) {
        }
        try {
            // Resource 60 has the same layout as 61, but each entry is a single id byte with no
            // paired value.
            DataInputStream stream = ResourceLoader.openStream(60);
            int[] ids = new int[48];
            int count = 0;
            stream.skipBytes(4 * GameState.userTeam.teamId);
            int homeOffset = stream.readInt();
            stream.reset();
            stream.skipBytes(homeOffset);
            int homeCount = stream.readUnsignedByte();
            for (int k = 0; k < homeCount; k++) {
                ids[count] = stream.readUnsignedByte();
                count++;
            }
            int[] homeIds = new int[homeCount];
            System.arraycopy(ids, 0, homeIds, 0, homeCount);
            stream.reset();
            stream.skipBytes(4 * GameState.cpuTeam.teamId);
            int awayOffset = stream.readInt();
            stream.reset();
            stream.skipBytes(awayOffset);
            int awayCount = stream.readUnsignedByte();
            for (int k = 0; k < awayCount; k++) {
                ids[count] = stream.readUnsignedByte();
                count++;
            }
            int[] awayIds = new int[awayCount];
            // Away ids are copied from the buffer position just after the home ids, before
            // dedupeSort reorders the buffer.
            System.arraycopy(ids, homeIds.length, awayIds, 0, awayCount);
            stream.close();
            int unique;
            defensePlayIds = new int[(unique = dedupeSort(ids, count)) + 4];
            System.arraycopy(ids, 0, defensePlayIds, 0, unique);
            loadTactics(59, defensePlayIds, unique, 4);
            homeDefenseCount = dedupeSort(homeIds, homeIds.length);
            int[] groupCounts = new int[4];
            // Same count-then-fill pattern as the offensive buckets, keyed on the formation's
            // category value.
            for (int k = 0; k < homeDefenseCount; k++) {
                groupCounts[defensePlays[defensePlayIndex(homeIds[k])].category]++;
            }
            for (int k = 0; k < 4; k++) {
                defenseByGroup[k] = new int[groupCounts[k]];
                groupCounts[k] = 0;
            }
            for (int k = 0; k < homeDefenseCount; k++) {
                int playIndex = defensePlayIndex(homeIds[k]);
                Formation play = defensePlays[playIndex];
                defenseByGroup[play.category][groupCounts[play.category]] = playIndex;
                groupCounts[play.category]++;
            }
            awayDefenseCount = dedupeSort(awayIds, awayIds.length);
            awayDefenseIds = awayIds;
            (specialDefensePlays = new int[1][4])[0][0] = defensePlayIndex(defensePlays[defensePlays.length - 4].id);
            specialDefensePlays[0][1] = defensePlayIndex(defensePlays[defensePlays.length - 3].id);
            specialDefensePlays[0][2] = defensePlayIndex(defensePlays[defensePlays.length - 2].id);
            specialDefensePlays[0][3] = defensePlayIndex(defensePlays[defensePlays.length - 1].id);
        } catch (Exception exception) {
        }
        // Every player is replaced by a new object, so any earlier Player references become stale.
        for (int i = 0; i < 22; i++) {
            players[i] = new Player();
        }
        focusIndex = -1;
        focusActive = false;
        updateLock = 0;
        nextState = 0;
        stateTicks = 0;
        GameCore.resetInput();
        setHorizontal(0);
        return true;
    }

    /**
     * Starts a new match with the play tables and Player objects already loaded. Setting flag
     * 65536 makes a later startMatch keep the score and clock.
     */
    static boolean restartMatch() {
        PlayScreen.matchOver = false;
        PlayScreen.resultShown = false;
        PlayScreen.retryOffered = false;
        overrideIndex = -1;
        inProgress = false;
        GameState.matchScore[0] = 0;
        GameState.matchScore[1] = 0;
        resetTimer();
        resetClock();
        if (GameState.firstPossessionSide == -1) {
            setTeam(0);
        } else {
            setTeam(GameState.firstPossessionSide);
        }
        snapTeam = GameState.firstPossessionSide ^ 1;
        state = 1;
        GameState.down = 0;
        GameState.quarter = 0;
        GameState.nextSnap = 1;
        setDepth(5760);
        viewChanged = false;
        SoundManager.playSound(69);
        for (int i = 0; i < GameState.playerStats.length; i++) {
            GameState.playerStats[i] = null;
        }
        GameState.setFlag(65536, true);
        resetCamera();
        focusIndex = -1;
        focusActive = false;
        updateLock = 0;
        nextState = 0;
        stateTicks = 0;
        GameCore.resetInput();
        setHorizontal(0);
        return true;
    }

    /**
     * Folds a random int into the non-negative range by negating negative values.
     */
    static final int nextRandomPositive() {
        int value;
        if ((value = random.nextInt()) < 0) {
            value = -value;
        }
        return value;
    }

    static final short randomByte() {
        return (short) randomRange(0, 255);
    }

    static final boolean randomBool() {
        if ((random.nextInt() & 1) != 0) {
            return true;
        }
        return false;
    }

    static final int randomRange(int min, int max) {
        if (min > max) {
            return min;
        }
        // Inclusive range, with min returned when the range is empty. For example, randomRange(0,
        // 255) takes value % 256, giving 0 to 255.
        return min + nextRandomPositive() % (max + 1 - min);
    }

    static void advanceClock(int elapsed) {
        // The shot clock runs down on its own flag and stops at 0.
        if (shotClockRunning) {
            if (shotClock > elapsed) {
                shotClock -= elapsed;
            } else if (shotClock != 0) {
                shotClock = 0;
            }
        }
        // The game clock stops as soon as the shot clock reaches 0.
        if (clockRunning && shotClock != 0) {
            int before = GameState.gameClock;
            if (GameState.gameClock > elapsed) {
                GameState.gameClock -= elapsed;
            } else if (GameState.gameClock != 0) {
                GameState.gameClock = 0;
            }
            // Possession time is credited per whole second crossed, with seconds rounded up. For
            // example, going from 10500 to 9800 ms crosses from 11 to 10 seconds and credits 1
            // second to the team in possession.
            int secondsBefore = (before + 999) / 1000;
            int secondsAfter = (GameState.gameClock + 999) / 1000;
            if (secondsBefore > secondsAfter) {
                GameState.possessionSeconds[GameState.possessionSide] += secondsBefore - secondsAfter;
            }
            if ((GameState.quarter == 1 || GameState.quarter == 3) && before > 120000 && GameState.gameClock <= 120000) {
                twoMinuteWarning = true;
            }
        }
    }

    static void tickPlay() {
        // A non-zero updateLock freezes the whole simulation for this tick.
        if (updateLock != 0) {
            return;
        }
        for (int i = 0; i < 22; i++) {
            playerScores[i] = players[i].distanceToBall();
            partners[i] = -1;
        }
        int index;
        // Pairs are taken only from the defending team's players in action state 5 or 6, and each
        // pair is recorded in both directions.
        int end = (index = (GameState.possessionSide ^ 1) * 11) + 11;
        for (; index < end; index++) {
            switch (players[index].action.state) {
                case 5:
                case 6:
                    {
                        int partner;
                        if ((partner = players[index].action.partner) != -1) {
                            partners[index] = (short) partner;
                            partners[partner] = (short) index;
                        }
                        break;
                    }
                default:
                    break;
            }
        }
        // Pursuer counts and actions are cleared for all 22 players before any of them ticks, so
        // each tick rebuilds them from scratch.
        for (int i = 21; i >= 0; i--) {
            Player player;
            (player = players[i]).pursuerCount = 0;
            player.action.reset();
        }
        for (int i = 21; i >= 0; i--) {
            players[i].tick();
        }
        // The ball moves after every player has ticked, so it uses this tick's player positions.
        Player.moveBall();
    }

    /**
     * Places all 22 players for a snap. Offensive players stand at (ballX + 96 * offsetX,
     * scrimmageZ + 96 * offsetZ). Defensive players take their x from the marked player or from a
     * mirrored offset, and stand offsetZ * 96 behind the line. Returns 2 when an ordinary play has
     * no player in mark slot 0, and 1 otherwise.
     */
    static int lineUp(Formation offense, Formation defense) {
        autoControl = 0;
        currentPlay = offense;
        // Offense flag bit 1 marks a special play: it gets no formation phase and no lanes, and
        // fixed actions and roles are used.
        int special = (offense.flags & 1) != 0 ? 1 : 0;
        int result = 1;
        int depth = GameState.scrimmageZ;
        int offset = GameState.ballX;
        int attackBase = GameState.possessionSide * 11;
        int defenseBase = (GameState.possessionSide ^ 1) * 11;
        for (int k = 3; k >= 0; k--) {
            receiverSlots[k] = -1;
            defenderSlots[k] = -1;
            markSlots[k] = -1;
        }
        receiverCount = 0;
        formationPending = special == 0;
        int frontCount = 0;
        direction = 0;
        for (int k = 0; k < 11; k++) {
            Player player;
            (player = players[attackBase + k]).spec = offense.players[k];
            try {
                player.info = SeasonSchedule.rosters[player.team][player.spec.profileIndex];
            } catch (Exception exception) {
                System.err.println("Crash while setting player info! Exception: " + exception.toString());
            }
            player.flags = player.spec.flags;
            int flags = player.flags;
            if (player.spec.profileIndex >= 13 && player.spec.profileIndex <= 22) {
                frontPlayers[frontCount++] = player;
            }
            int receiverSlot = -2;
            // When several receiver bits are set, the highest one wins because later checks
            // overwrite earlier ones; the same holds for the mark bits below.
            if ((flags & 0x8000) != 0) {
                receiverSlot = 0;
            }
            if ((flags & 0x10000) != 0) {
                receiverSlot = 1;
            }
            if ((flags & 0x20000) != 0) {
                receiverSlot = 2;
            }
            if ((flags & 0x40000) != 0) {
                receiverSlot = 3;
            }
            if (receiverSlot != -2) {
                receiverSlots[receiverSlot] = player.index;
                receiverCount++;
            }
            int markSlot = -2;
            if ((flags & 8) != 0) {
                markSlot = 0;
            }
            if ((flags & 0x10) != 0) {
                markSlot = 1;
            }
            if ((flags & 0x20) != 0) {
                markSlot = 2;
            }
            if ((flags & 0x40) != 0) {
                markSlot = 3;
            }
            if (markSlot != -2) {
                markSlots[markSlot] = player.index;
            }
            player.setMarkIndex(markSlot);
            // For example, with ballX 0 and offsetX 3, the player stands at x = 288.
            player.position.x = offset + 96 * offense.players[k].offsetX;
            player.position.y = 0;
            player.position.z = depth + 96 * offense.players[k].offsetZ;
            // Players of group 5 are not counted. Each other player adds 1 when standing at or
            // right of the ball and -1 when left of it.
            if (player.info.group != 5) {
                if (player.position.x >= offset) {
                    direction++;
                } else {
                    direction--;
                }
            }
            player.setFormationRole(player.spec.routeIndex);
            // Action 21 is the default; a special play forces 18, and the flag checks below pick
            // the first match in order. Bits 0x4000080 together with 0x2000 override all of these
            // with 146.
            int action = 21;
            if (special != 0) {
                action = 18;
            } else if ((flags & 0x200) != 0) {
                action = 17;
            } else if ((flags & 0x1000) != 0) {
                action = 128;
            } else if ((flags & 0x2000) != 0) {
                action = 129;
            } else if ((flags & 0x4000080) != 0) {
                action = 22;
            } else if ((flags & 1) != 0) {
                action = 19;
            }
            if ((flags & 0x4000080) != 0 && (flags & 0x2000) != 0) {
                action = 146;
            }
            player.actor.setAction(action);
            int role = 1;
            if ((offense.flags & 1) != 0) {
                role = 6;
            } else if ((flags & 0x4003080) != 0) {
                role = 4;
            } else if ((flags & 0x4000) != 0) {
                role = 5;
            } else if ((flags & 0x78) != 0) {
                role = 2;
            }
            player.state = role;
        }
        if ((offense.flags & 1) == 0) {
            // split the field into lanes around the front players, centred on the middle one
            sortFrontPlayers(frontCount);
            // The front player with profileIndex 15 is the centre; without one, the middle of the
            // sorted list is used, so at least one front player is needed.
            int found = 0;
            int center;
            for (center = 0; center < frontCount; center++) {
                if (frontPlayers[center].spec.profileIndex == 15) {
                    found = 1;
                    break;
                }
            }
            if (found == 0) {
                center = frontCount / 2;
            }
            laneBounds[10] = frontPlayers[center].position.x;
            int left = 9;
            // Moving left, each player adds a midpoint and then its own x. For example, with the
            // centre at 0 and a neighbour at -400, entry 9 is -200 and entry 8 is -400.
            for (int k = center - 1; k >= 0; k--) {
                int playerX = frontPlayers[k].position.x;
                int next = laneBounds[left + 1];
                laneBounds[left--] = next - (next - playerX) / 2;
                laneBounds[left--] = playerX;
            }
            for (int k = left; k >= 0; k--) {
                laneBounds[k] = laneBounds[k + 1] - 766;
            }
            int right = 11;
            for (int k = center + 1; k < frontCount; k++) {
                int playerX = frontPlayers[k].position.x;
                int previous = laneBounds[right - 1];
                laneBounds[right++] = previous + (playerX - previous) / 2;
                laneBounds[right++] = playerX;
            }
            for (int k = right; k < laneBounds.length; k++) {
                laneBounds[k] = laneBounds[k - 1] + 766;
            }
        }
        // An ordinary play with no player in mark slot 0 strengthens the defending team's boost:
        // +20, or 255 once it has reached 235 or more.
        if ((offense.flags & 1) == 0 && markSlots[0] == -1) {
            result = 2;
            if (teamBoosts[GameState.possessionSide ^ 1] >= 235) {
                teamBoosts[GameState.possessionSide ^ 1] = 255;
            } else {
                teamBoosts[GameState.possessionSide ^ 1] += 20;
            }
        }
        // A tie counts as +1.
        if (direction < 0) {
            direction = -1;
        } else {
            direction = 1;
        }
        // When most players stand left, the lanes are reversed so that their order follows the
        // play's direction.
        if (direction != 1) {
            int high = laneBounds.length - 1;
            for (int low = 0; low != high; low++, high--) {
                int swap = laneBounds[high];
                laneBounds[high] = laneBounds[low];
                laneBounds[low] = swap;
            }
        }
        for (int k = 0; k < 11; k++) {
            Player player;
            (player = players[defenseBase + k]).spec = defense.players[k];
            player.info = SeasonSchedule.rosters[player.team][player.spec.profileIndex];
            player.flags = player.spec.flags;
            int flags = player.flags;
            int markSlot = -2;
            // A defender only takes a mark slot that an offensive player filled.
            if ((flags & 8) != 0 && markSlots[0] != -1) {
                markSlot = 0;
            }
            if ((flags & 0x10) != 0 && markSlots[1] != -1) {
                markSlot = 1;
            }
            if ((flags & 0x20) != 0 && markSlots[2] != -1) {
                markSlot = 2;
            }
            if ((flags & 0x40) != 0 && markSlots[3] != -1) {
                markSlot = 3;
            }
            if (markSlot != -2) {
                defenderSlots[markSlot] = defenseBase + k;
            }
            // A defender's x offset is mirrored by direction so the defence faces the formation's
            // side.
            int x = offset + 96 * defense.players[k].offsetX * direction;
            if (markSlot != -2) {
                x = players[markSlots[markSlot]].position.x;
                int focusX = CameraState.focus.x;
                // A marking defender takes its player's x, but is pushed out to at least 1340 from
                // the camera focus x. For example, with the focus at 0, x = 500 becomes 1340 and x
                // = -500 becomes -1340.
                if (x > focusX - 1340 && x < focusX + 1340) {
                    if (x < focusX) {
                        x = focusX - 1340;
                    } else {
                        x = focusX + 1340;
                    }
                }
            }
            // On plays with offense flag 2, the last defender of a formation that isSpecialTactic
            // accepts stands on the ball's x, 8640 behind the line.
            if ((offense.flags & 2) != 0 && k == 10 && isSpecialTactic(defense)) {
                player.position.x = offset;
                player.position.y = 0;
                player.position.z = depth - 8640;
                // Depth never goes below -17280.
                if (player.position.z < -17280) {
                    player.position.z = -17280;
                }
            } else {
                player.position.x = x;
                player.position.y = 0;
                player.position.z = depth - 96 * defense.players[k].offsetZ;
                if (player.position.z < -17280) {
                    player.position.z = -17280;
                }
            }
            player.setFormationRole(defense.players[k].routeIndex);
            player.setMarkIndex(markSlot);
            if ((flags & 0x400) != 0) {
                player.action.pressing = true;
            }
            if ((flags & 0x800) != 0) {
                player.action.slidingTackle = true;
            }
            int action = 20;
            if (special != 0) {
                action = 19;
            } else if ((flags & 1) != 0) {
                action = 18;
            }
            player.actor.setAction(action);
            // Every defender starts in state 6, whatever its flags.
            player.state = 6;
        }
        return result;
    }

    static void setFocus(int index) {
        // The previous focus player is deselected first, so at most one player is marked selected
        // through this path.
        if (focusIndex != -1) {
            players[focusIndex].selected = false;
        }
        focusIndex = index;
        if (index != -1) {
            Player player;
            (player = players[focusIndex]).selected = true;
            focusActive = true;
            // The camera shares the player's position object, so it follows the player as it
            // moves.
            CameraState.focus = player.position;
            return;
        }
        focusActive = false;
        CameraState.focus = CameraState.defaultFocus;
    }

    static void focusPlayer(int index) {
        setFocus(index);
        // Possession switches to the player's team (index / 11), and the player is given action 7.
        setTeam(index / 11);
        players[index].action.set(7, 0);
        // Only team-0 players also become the active player, which turns auto control off.
        if (index < 11 && index != -1) {
            if (index == activeIndex) {
                return;
            }
            selectPlayer(index);
            autoControl = 0;
        }
    }

    static void selectPlayer(int index) {
        if (activeIndex == index) {
            return;
        }
        if (hasActivePlayer()) {
            activePlayerOrFirst().unfocus();
        }
        // A player whose flags contain 0x200 cannot be active, so activeIndex becomes -1 and no
        // player is focused.
        if (GameStateManager.isValidIndex(index) && (players[index].flags & 0x200) != 0) {
            activeIndex = -1;
            return;
        }
        activeIndex = index;
        if (hasActivePlayer()) {
            activePlayerOrFirst().focus();
        }
    }

    static void setTeam(int team) {
        // The first team to get possession is recorded once, and restartMatch and startMatch use
        // it for later kickoffs.
        if (GameState.firstPossessionSide == -1) {
            GameState.firstPossessionSide = team;
        }
        GameState.possessionSide = team;
        CameraController.setVisible(true);
    }

    static void setHorizontal(int offset) {
        GameState.ballX = offset;
        // Clamped to the range -960 to 960.
        if (offset < -960) {
            GameState.ballX = -960;
        }
        if (GameState.ballX > 960) {
            GameState.ballX = 960;
        }
    }

    static void setDepth(int depth) {
        GameState.scrimmageZ = depth;
        // Clamped to the range -14112 to 14112.
        if (depth < -14112) {
            GameState.scrimmageZ = -14112;
        }
        if (depth > 14112) {
            GameState.scrimmageZ = 14112;
        }
    }

    static void setFirstDownZ(int z) {
        GameState.firstDownZ = z;
        // Clamped to the range -14400 to 14400, a little wider than the scrimmage range, and the
        // view is marked for refresh.
        if (z < -14400) {
            GameState.firstDownZ = -14400;
        }
        if (z > 14400) {
            GameState.firstDownZ = 14400;
        }
        viewChanged = true;
    }

    static void clearRefresh() {
        viewChanged = false;
    }

    static final void setAllActions(int action) {
        int index;
        // The team in possession is set first and the defending team second, so all 22 players get
        // the same action.
        int end = (index = GameState.possessionSide * 11) + 11;
        for (; index < end; index++) {
            players[index].action.set(action, 0);
        }
        int otherIndex;
        int otherEnd = (otherIndex = (GameState.possessionSide ^ 1) * 11) + 11;
        for (; otherIndex < otherEnd; otherIndex++) {
            players[otherIndex].action.set(action, 0);
        }
    }

    static final void breakFormation() {
        // Acts once per lineUp; later calls in the same play do nothing.
        if (!formationPending) {
            return;
        }
        setAllActions(2);
        formationPending = false;
        int attackBase = GameState.possessionSide * 11;
        int defenseBase = (GameState.possessionSide ^ 1) * 11;
        for (int k = 10; k >= 0; k--) {
            Player player;
            // Offensive players with flag 0x80000 keep their formation state; the others become
            // state 1, or state 3 if selected.
            if (((player = players[attackBase + k]).flags & 0x80000) == 0) {
                player.state = 1;
                if (player.selected) {
                    player.state = 3;
                }
            }
            players[defenseBase + k].state = 6;
        }
    }

    static void resetTimer() {
        // A quarter length of 0 falls back to 180000 ms.
        GameState.gameClock = GameState.quarterMinutes != 0 ? GameState.quarterMinutes * 60 * 1000 : 180000;
        clockRunning = false;
    }

    static void resetClock() {
        shotClock = 15000;
        shotClockRunning = false;
    }

    static void startClock() {
        clockRunning = true;
    }

    // end of a period: the next save starts the new period with a full clock (GameState.packMatch)
    static void finishMatch() {
        inProgress = false;
    }

    static void stopClock() {
        // Does nothing while a timeout is called or while the shot clock is already running.
        if (PlayScreen.timeoutCalled) {
            return;
        }
        if (shotClockRunning) {
            return;
        }
        previousShotClock = shotClock;
        // The game clock's sub-second remainder is added to the shot clock. For example, 15000
        // with a game clock of 12345 becomes 15345, while previousShotClock keeps 15000.
        shotClock += GameState.gameClock % 1000;
        shotClockRunning = true;
    }

    static void roundClock() {
        // Stopping and rounding up means a stopped clock always shows a whole number of seconds.
        // For example, 9001 ms becomes 10000.
        clockRunning = false;
        // round the clock up to a whole second
        GameState.gameClock = (GameState.gameClock + 999) / 1000 * 1000;
    }

    static void refreshRoles() {
        // Attackers become state 3 if selected and state 1 otherwise; defenders become state 6.
        for (int i = 0; i < 22; i++) {
            if (players[i].team == GameState.possessionSide) {
                if (players[i].selected) {
                    players[i].state = 3;
                } else {
                    players[i].state = 1;
                }
            } else {
                players[i].state = 6;
            }
        }
    }

    static void clearActions(int ignored) {
        // The argument is not read, and null entries are skipped, so this is usable after
        // clearPlayers.
        for (int i = 0; i < 22; i++) {
            if (players[i] != null) {
                players[i].state = 6;
            }
        }
    }

    static void resetCamera() {
        // Sets flag 1 and clears flag 1024; resetCameraAlt clears both.
        GameState.setFlag(1, true);
        GameState.setFlag(1024, false);
    }

    static void resetCameraAlt() {
        GameState.setFlag(1, false);
        GameState.setFlag(1024, false);
    }

    static void resetPlayers() {
        for (int i = 0; i < 22; i++) {
            Player player;
            (player = players[i]).setMode(0);
            player.actor.setAction(16);
        }
    }

    static void chooseNextPlayer() {
        int chosen = -1;
        // In state 3 the choice cycles to the next available team-0 player after the active one,
        // wrapping around. The loop only ends at an available player, so at least one must exist.
        if (state == 3) {
            chosen = activeIndex;
            do {
                chosen = (chosen + 1) % 11;
            } while (!players[chosen].isAvailable());
        } else {
            int target;
            int x;
            int z;
            // In other states the nearest team-0 candidate to the camera target is picked, or to
            // the camera focus when there is no target. The active player is excluded.
            if (CameraState.mode == 2 && (target = CameraState.targetIndex) != -1) {
                x = players[target].position.x;
                z = players[target].position.z;
            } else {
                x = CameraState.focus.x;
                z = CameraState.focus.z;
            }
            int best = 0;
            for (short k = 0; k < 11; k++) {
                int distance;
                // The first candidate is accepted whatever its distance, and ties go to the later
                // index because of <=.
                if (players[k].candidate && k != activeIndex
                        && ((distance = GameStateManager.distanceSquared(x, z, players[k].position.x, players[k].position.z)) <= best
                                || chosen == -1)) {
                    best = distance;
                    chosen = k;
                }
            }
        }
        if (chosen == -1) {
            return;
        }
        // A chosen player in state 1 is moved to state 6 before being selected.
        if (players[chosen].state == 1) {
            players[chosen].state = 6;
        }
        selectPlayer(chosen);
        CameraController.showPopup(chosen);
    }

    static boolean advanceState() {
        stateTicks++;
        // Returns true only when a pending state was applied; input is reset on every change.
        if (nextState != 0) {
            GameCore.resetInput();
            if (state == 2) {
                CacheState.blinkEnabled = false;
            }
            // On entering pause the current state is remembered and the soft keys are changed.
            if (nextState == 5 && state != 5) {
                pausedState = state;
                GameCore.setSoftKey(1, 4);
                GameCore.setSoftKey(25, 2);
            }
            // Pausing and resuming keep stateTicks, so timers measured in ticks continue after a
            // pause.
            if (state != 5 && nextState != 5) {
                stateTicks = 0;
            }
            if (nextState == 7) {
                SoundManager.stopSound();
            }
            state = nextState;
            nextState = 0;
            if (state == 2) {
                CacheState.blinkEnabled = true;
            }
            return true;
        }
        return false;
    }

    static final boolean hasActivePlayer() {
        if (activeIndex < 22 && activeIndex >= 0) {
            return true;
        }
        return false;
    }

    static final boolean hasTargetPlayer() {
        if (GameStateManager.isValidIndex(overrideIndex)) {
            return true;
        }
        return hasActivePlayer();
    }

    static final Player activePlayerOrFirst() {
        // Falls back to player 0 when there is no active player, so callers always get a Player.
        if (hasActivePlayer()) {
            return players[activeIndex];
        }
        return players[0];
    }

    static final Player targetPlayerOrActive() {
        if (GameStateManager.isValidIndex(overrideIndex)) {
            return players[overrideIndex];
        }
        return activePlayerOrFirst();
    }

    static final Player ballCarrierOrFirst() {
        // Uses focusActive, not focusIndex, to decide whether a focus player exists.
        if (focusActive) {
            return players[focusIndex];
        }
        return players[0];
    }

    static final Player cameraPlayer() {
        return CameraState.targetPlayer();
    }

    static final int targetOrActiveIndex() {
        if (GameStateManager.isValidIndex(overrideIndex)) {
            return overrideIndex;
        }
        return activeIndex;
    }

    private static boolean sameSign(int first, int second) {
        // XOR has a non-negative result exactly when the sign bits match; zero counts as positive.
        if ((first ^ second) >= 0) {
            return true;
        }
        return false;
    }

    // intersection of segment (x1,y1)-(x2,y2) with (x3,y3)-(x4,y4), rounded to the nearest point
    static final boolean intersectSegments(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4,
            Point point) {
        // The first segment's x2 and y2 are overwritten with its larger ends, after the deltas
        // have been taken. Bounding boxes that do not overlap return false before any
        // multiplication.
        int dx1 = x2 - x1;
        int dx2 = x3 - x4;
        int minX1;
        if (dx1 < 0) {
            minX1 = x2;
            x2 = x1;
        } else {
            minX1 = x1;
        }
        if (dx2 > 0) {
            if (x2 < x4 || x3 < minX1) {
                return false;
            }
        } else if (x2 < x3 || x4 < minX1) {
            return false;
        }
        int dy1 = y2 - y1;
        int dy2 = y3 - y4;
        int minY1;
        if (dy1 < 0) {
            minY1 = y2;
            y2 = y1;
        } else {
            minY1 = y1;
        }
        if (dy2 > 0) {
            if (y2 < y4 || y3 < minY1) {
                return false;
            }
        } else if (y2 < y3 || y4 < minY1) {
            return false;
        }
        int offsetX = x1 - x3;
        int offsetY = y1 - y3;
        // The intersection lies at parameter numerator / denominator along the first segment, and
        // otherNumerator / denominator along the second. Both must lie within 0 to 1, which is
        // checked against the denominator's sign.
        int numerator = dy2 * offsetX - dx2 * offsetY;
        int denominator;
        if ((denominator = dy1 * dx2 - dx1 * dy2) > 0) {
            if (numerator < 0 || numerator > denominator) {
                return false;
            }
        } else if (numerator > 0 || numerator < denominator) {
            return false;
        }
        int otherNumerator = dx1 * offsetY - dy1 * offsetX;
        if (denominator > 0) {
            if (otherNumerator < 0 || otherNumerator > denominator) {
                return false;
            }
        } else if (otherNumerator > 0 || otherNumerator < denominator) {
            return false;
        }
        // A zero denominator means the segments are parallel or collinear, and no point is
        // written.
        if (denominator == 0) {
            return false;
        }
        int scaledX;
        // Half the denominator, given the sign of the product, is added so the division rounds to
        // the nearest point. For example, (0,0)-(10,10) against (0,10)-(10,0) gives numerator -100
        // and denominator -200, and x = 0 + (-1000 - 100) / -200 = 5, so the point is (5,5).
        int roundX = sameSign(scaledX = numerator * dx1, denominator) ? denominator / 2 : -denominator / 2;
        point.x = x1 + (scaledX + roundX) / denominator;
        int scaledY;
        int roundY = sameSign(scaledY = numerator * dy1, denominator) ? denominator / 2 : -denominator / 2;
        point.y = y1 + (scaledY + roundY) / denominator;
        return true;
    }

    /**
     * Resolves a receiver-against-defender contest to 0, 1 or 2. Early checks return fixed
     * results; otherwise a skill-based chance is rolled against a random byte, then a save roll is
     * made, and finally a fallback applies.
     */
    static final int catchOutcome(Player defender, Player receiver) {
        if (!receiver.canReceive) {
            return 0;
        }
        // A defender that marks a different player, or one that is standing still, never affects
        // the result.
        if (defender.marked && defender.markedId != receiver.index) {
            return 0;
        }
        if (defender.motion.x == 0 && defender.motion.z == 0) {
            return 0;
        }
        if ((defender.actor.flags & 0x300) != 0) {
            if (receiver.proximity(defender) <= 1) {
                return 2;
            }
        }
        if (receiver.isKeeper() && (defender.actor.flags & 0x10) != 0) {
            return 2;
        }
        // Actor flag 0x20 decides with a fair coin between 2 and 1.
        if ((defender.actor.flags & 0x20) != 0) {
            if (randomByte() < 128) {
                return 2;
            }
            return 1;
        }
        // The chance scales the receiver's skill by the defender's attack table entry, in fixed
        // point over 2^16. Because randomByte is 0 to 255, a chance of 256 or more always gives 0.
        int chance = 64 * receiver.effectiveSkill(1, false) * Player.attack[defender.info.skillF] >> 16;
        if ((defender.actor.flags & 0x20) != 0) {
            chance = chance * 9 / 10 * Player.attack[defender.info.skillG] >> 8;
        }
        if ((defender.actor.flags & 0x40) != 0) {
            chance = chance * 9 / 10 * Player.attack[defender.info.skillG] >> 8;
        }
        if ((defender.actor.flags & 0x10) != 0) {
            chance <<= 1;
        }
        // In state 4 a marked receiver's energy raises the chance. For example, energy 20 gives
        // level 1540 >> 9 = 3 and a multiplier of 332 / 256, about 1.3.
        if (state == 4) {
            int level = 0;
            if (receiver.marked) {
                level = receiver.energy * 77 >> 9;
            }
            if (level > 4) {
                level = 4;
            }
            chance = chance * fatigueScale[level] >> 8;
        }
        if (randomByte() < chance) {
            return 0;
        }
        // The save roll compares the defender's defence entry with the receiver's skill; success
        // gives 2.
        int save = 8 * Player.defense[defender.info.skillF] * receiver.effectiveSkill(1, true) >> 16;
        if (randomByte() < save) {
            return 2;
        }
        // A keeper that passes both rolls gets a coin flip between 2 and 0; any other receiver
        // gets 1.
        if (receiver.isKeeper()) {
            if (randomBool()) {
                return 2;
            }
            return 0;
        }
        return 1;
    }

    // sorts the first count ids and moves duplicates past the end; returns the number of unique ids
    private static final int dedupeSort(int[] ids, int count) {
        // Each duplicate becomes unique + 10000, which sorts after every real id. For example, [5,
        // 3, 5] becomes [3, 5, 10003] and the method returns 2.
        int unique = count;
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j != count; j++) {
                if (ids[j] == ids[i]) {
                    ids[j] = unique + 10000;
                    unique--;
                } else if (ids[j] < ids[i]) {
                    int swap = ids[i];
                    ids[i] = ids[j];
                    ids[j] = swap;
                }
            }
        }
        return unique;
    }

    // reads the formations whose ids are listed, then the route tables that belong to them
    private static final void loadTactics(int resource, int[] ids, int count, int extra) {
        // Resource 58 holds offensive formations and sets the tables for offense; any other
        // resource fills the defensive tables.
        int offense = resource == 58 ? 1 : 0;
        try {
            DataInputStream stream;
            byte total = (stream = ResourceLoader.openStream(resource)).readByte();
            for (int k = 0; k < extra; k++) {
                // The trailing ids are the resource's last formation indices, total - extra to
                // total - 1. They are larger than the listed ids, so the sorted order holds.
                ids[count + k] = total - (extra - k);
            }
            int size = count + extra;
            stream.skipBytes(2);
            Formation[] plays;
            if (offense != 0) {
                plays = offensePlays = new Formation[size];
            } else {
                plays = defensePlays = new Formation[size];
            }
            PlayerSpec[] specs = new PlayerSpec[11];
            int loaded = 0;
            // The walk over formation indices needs ids sorted ascending: only the formation
            // matching ids[loaded] is built, and the others are skipped.
            for (int k = 0; k < total; k++) {
                if (k != ids[loaded]) {
                    // The skip covers the name and the packed byte, then 11 slots of 5 bytes each
                    // (plus 3 more when a slot uses long flags), then 3 trailing bytes.
                    stream.skipBytes(stream.readByte() + 1);
                    for (int slot = 0; slot < 11; slot++) {
                        stream.skipBytes(4);
                        if ((stream.readUnsignedByte() & 0xc0) != 192) {
                            stream.skipBytes(3);
                        }
                    }
                    stream.skipBytes(3);
                } else {
                    byte nameLength = stream.readByte();
                    ResourceLoader.readBuffer(stream, ResourceLoader.formationName, nameLength);
                    int packed;
                    // The high nibble of the packed byte is the draw kind and the low nibble the
                    // play flags.
                    int drawKind = (packed = stream.readUnsignedByte()) >> 4;
                    int playFlags = packed & 0xf;
                    for (int slot = 0; slot < 11; slot++) {
                        byte offsetX = stream.readByte();
                        byte offsetZ = stream.readByte();
                        byte role = stream.readByte();
                        int profile = stream.readUnsignedByte();
                        int flagsByte;
                        int flags;
                        // A flag byte with both top bits set holds six short flag bits; otherwise
                        // it is the high byte of a 4-byte flag value.
                        if (((flagsByte = stream.readUnsignedByte()) & 0xc0) == 192) {
                            flags = flagsByte & 0x3f;
                        } else {
                            flags = flagsByte << 24 | stream.readUnsignedByte() << 16
                                    | stream.readUnsignedByte() << 8 | stream.readUnsignedByte();
                        }
                        specs[slot] = new PlayerSpec(offsetX, offsetZ, role, profile, flags);
                    }
                    byte category = stream.readByte();
                    int typeFlags = stream.readUnsignedByte();
                    int textOffset = stream.readUnsignedByte();
                    // The formation records its index k in the resource as its id, which is the
                    // value the play id lists refer to.
                    plays[loaded] = new Formation(ResourceLoader.formationName, drawKind, playFlags, specs, category, typeFlags, textOffset, k);
                    loaded++;
                }
            }
            stream.close();
            int routesResource;
            if (offense != 0) {
                routesResource = 56;
            } else {
                routesResource = 57;
            }
            int length = ResourceLoader.streamLength(routesResource);
            DataInputStream routes;
            // The route resource starts with a header size and a route count, followed by a table
            // of 16-bit start positions counted in 2-byte units from the stream start.
            int header = (routes = ResourceLoader.openStream(routesResource)).readUnsignedShort();
            int routeCount = routes.readUnsignedShort();
            int[][] table;
            if (offense != 0) {
                table = offenseRoutes = new int[routeCount][];
            } else {
                table = defenseRoutes = new int[routeCount][];
            }
            if (sharedRoutes == null) {
                sharedRoutes = new int[5][];
            }
            int position = 0;
            routes.reset();
            // The mark sits just after the header, so each reset returns there. A seek to an
            // absolute byte offset must therefore subtract the header size.
            routes.skipBytes(header);
            routes.mark(length);
            for (int k = 0; k < routeCount; k++) {
                routes.reset();
                routes.skipBytes(position);
                int start = routes.readUnsignedShort();
                int pointCount;
                // A route's length is the next start minus its own start; the last route runs to
                // the end of the stream. For example, starts of 100 and 112 give 12 shorts read
                // from byte 200.
                if (k == routeCount - 1) {
                    pointCount = (length - (start << 1)) / 2;
                } else {
                    pointCount = routes.readUnsignedShort() - start;
                }
                int byteOffset = start << 1;
                // The first five routes go only into sharedRoutes, and only from the offensive
                // load; entries 0 to 4 of both per-side tables stay null.
                if (k < 5) {
                    if (offense != 0) {
                        sharedRoutes[k] = new int[pointCount];
                    }
                } else {
                    table[k] = new int[pointCount];
                }
                routes.reset();
                routes.skipBytes(byteOffset - header);
                for (int m = 0; m < pointCount; m++) {
                    if (k < 5) {
                        if (offense != 0) {
                            sharedRoutes[k][m] = routes.readShort();
                        }
                    } else {
                        table[k][m] = routes.readShort();
                    }
                }
                position += 2;
            }
            routes.close();
            return;
        } catch (Exception exception) {
            return;
        }
    }

    static final int defensePlayIndex(int id) {
        // Linear search over the id list; an unknown id maps to index 0.
        for (int i = defensePlayIds.length - 1; i >= 0; i--) {
            if (defensePlayIds[i] == id) {
                return i;
            }
        }
        return 0;
    }

    static final int offensePlayIndex(int id) {
        for (int i = offensePlayIds.length - 1; i >= 0; i--) {
            if (offensePlayIds[i] == id) {
                return i;
            }
        }
        return 0;
    }

    static final boolean isOnsideKick() {
        // True when nextSnap is 1 and the name of the snapping team's chosen play begins with 'O'.
        if (GameState.nextSnap == 1 && (snapTeam == 0 ? PlayScreen.userPlay : PlayScreen.cpuPlay).name.charAt(0) == 'O') {
            return true;
        }
        return false;
    }

    private static void sortFrontPlayers(int count) {
        // Sorts the first count front players by ascending x, in place.
        for (int i = 0; i != count; i++) {
            for (int j = i + 1; j != count; j++) {
                if (frontPlayers[j].position.x < frontPlayers[i].position.x) {
                    Player swap = frontPlayers[j];
                    frontPlayers[j] = frontPlayers[i];
                    frontPlayers[i] = swap;
                }
            }
        }
    }

    static final int nearestDistance(int team, int x, int y) {
        probe.x = x;
        probe.y = y;
        int index;
        // Measures only from the opposite team (team ^ 1); 268435455 is the starting value before
        // any player is measured.
        int end = (index = (team ^ 1) * 11) + 11;
        int nearest = 268435455;
        for (; index < end; index++) {
            int distance = players[index].distanceTo(probe);
            if (nearest > distance) {
                nearest = distance;
            }
        }
        return nearest;
    }

    static final void addReceiver(Player player) {
        // The player takes the first free receiver slot and the first free mark slot, and the
        // slot's indicator is shown. With all slots full, nothing is stored, but the player still
        // switches to state 2.
        for (int i = 0; i != 4; i++) {
            if (receiverSlots[i] == -1) {
                receiverSlots[i] = player.index;
                receiverCount++;
                CameraController.receiverIndicators[i].setVisible(true);
                break;
            }
        }
        for (int i = 0; i != 4; i++) {
            if (markSlots[i] == -1) {
                markSlots[i] = player.index;
                player.setMarkIndex(i);
                break;
            }
        }
        player.state = 2;
    }

    static final int kickerLeg(int team) {
        // Adds 40 to skillH of roster entry 44 for the team.
        return 40 + SeasonSchedule.rosters[team][44].skillH;
    }

    static final void resetBallState() {
        throwerIndex = -1;
        kickerIndex = -1;
        carrierIndex = -1;
        receiverIndex = -1;
        tacklerIndex = -1;
        turnoverIndex = -1;
        interceptIndex = -1;
        fumbleIndex = -1;
        defenderIndex = -1;
        possessionChanges = 0;
        resultCode = 0;
        recoveryZ = 0;
        kickSpotZ = 0;
        resultPenalty = 0;
        snapKind = 0;
    }

    static void clearEvent() {
        // The previous type is kept so that the change from the last event can be seen.
        previousEventType = eventType;
        eventType = 0;
        snapEventLine();
    }

    static void setEvent(int type, int x, int line) {
        previousEventType = eventType;
        eventType = type;
        eventX = x;
        eventLine = line;
        snapEventLine();
    }

    // snaps the event line to the nearest multiple of 288
    private static void snapEventLine() {
        int line;
        // Values strictly inside -14112 to 14112 get half a step added away from zero before
        // truncating, which rounds them to the nearest step. For example, 400 gives 288, 100 gives
        // 0, and -400 gives -288; values at or beyond the bounds are only truncated.
        if ((line = eventLine) > 0 && line < 14112) {
            line += 144;
        }
        if (line < 0 && line > -14112) {
            line -= 144;
        }
        eventLine = line / 288 * 288;
    }

    static final void setPendingEvent(byte event, int x, int z) {
        // Without flag 8192, no event is recorded and no flag is thrown.
        if (!GameState.hasFlag(8192)) {
            return;
        }
        pendingEvent = event;
        pendingEventPlayer = null;
        // A zero event clears the pending event but throws no flag.
        if (event != 0) {
            EffectsManager.throwFlag(x, z);
        }
    }

    static final void setPendingPlayerEvent(byte event, Player player) {
        if (!GameState.hasFlag(8192)) {
            return;
        }
        pendingEvent = event;
        pendingEventPlayer = player;
        if (event != 0 && GameState.hasFlag(8192)) {
            EffectsManager.throwFlag(player.position.x, player.position.z);
        }
    }

    static final void saveState() {
        revertPlay = false;
        // A sack is counted when the focus player is in state 4, the event line lies past the
        // scrimmage line in +z, and the event type is not 1, 5 or 6.
        wasSacked = focusActive && ballCarrierOrFirst().state == 4 && eventLine > GameState.scrimmageZ
                && eventType != 6 && eventType != 5 && eventType != 1;
        // Yards are counted only for snapKind 3 plays with no possession change and no turnover.
        // They are the scrimmage line minus the clamped event line; for example, 5760 - 4320 =
        // 1440.
        if (possessionChanges == 0 && turnoverIndex == -1 && snapKind == 3 && eventType != 6) {
            int line;
            if ((line = eventLine) < -14400) {
                line = -14400;
            } else if (line > 14400) {
                line = 14400;
            }
            yardsGained = GameState.scrimmageZ - line;
        } else {
            yardsGained = 0;
        }
        savedSnapKind = snapKind;
        savedDepth = GameState.scrimmageZ;
        savedFirstDownZ = GameState.firstDownZ;
        savedOffset = GameState.ballX;
        savedSnapTeam = snapTeam;
        savedTeam = GameState.possessionSide;
        savedDown = GameState.down;
        pendingPoints[0] = 0;
        pendingPoints[1] = 0;
    }

    static final void saveAndPause() {
        // Takes the snapshot without gain or sack; revertPlay makes restoreState give the ball
        // back to the snapping team and skip the play's stats.
        saveState();
        yardsGained = 0;
        wasSacked = false;
        revertPlay = true;
    }

    static final void restoreState() {
        // Pending points are added before possession is restored, so touchdown stats read this
        // play's ball-event indices.
        addPoints(0, pendingPoints[0]);
        addPoints(1, pendingPoints[1]);
        GameState.down = savedDown;
        setTeam(revertPlay ? savedSnapTeam : savedTeam);
        snapTeam = savedSnapTeam;
        setHorizontal(savedOffset);
        setFirstDownZ(savedFirstDownZ);
        setDepth(savedDepth);
        GameState.nextSnap = savedSnapKind;
        // The play counts as a gain when yardsGained reaches the current offensive play's
        // category.
        int gained = yardsGained >= currentPlay.category ? 1 : 0;
        if (!revertPlay) {
            if (defenderIndex != -1) {
                int defendingTeam = GameState.possessionSide ^ 1;
                if (defendingTeam == 0) {
                    addStat(3, players[defenderIndex].info.index, 2, 1);
                }
            }
            // When possession changed after a throw to another carrier, list 3 column 3 goes to
            // the carrier if team 0 now has the ball; otherwise list 0 column 3 goes to player 0.
            if (possessionChanges != 0) {
                if (throwerIndex != -1 && carrierIndex != throwerIndex && carrierIndex != -1) {
                    if (GameState.possessionSide == 0) {
                        addStat(3, players[carrierIndex].info.index, 3, 1);
                    } else {
                        addStat(0, players[0].info.index, 3, 1);
                    }
                }
            } else if (throwerIndex != -1 && carrierIndex == throwerIndex && eventType != 6) {
                if (gained != 0) {
                    players[carrierIndex].form += players[carrierIndex].formGain;
                }
                int team = GameState.possessionSide;
                int yards = yardsGained;
                GameState.passingYards[team] += yards;
                if (team == 0) {
                    addStat(0, snapper().info.index, 1, yards);
                    Player runner;
                    if (receiverIndex != -1) {
                        runner = players[receiverIndex];
                    } else {
                        runner = ballCarrierOrFirst();
                    }
                    addStat(2, runner.info.index, 3, 1);
                    addStat(2, runner.info.index, 1, yards);
                }
            } else if (carrierIndex != -1 || throwerIndex == -1) {
                if (wasSacked) {
                    int team = GameState.possessionSide;
                    int yards = yardsGained;
                    GameState.passingYards[team] += yards;
                    if (team == 0) {
                        addStat(1, players[0].info.index, 3, 1);
                    } else if (defenderIndex != -1) {
                        // PS clears the ball events (resetBallState) before this when a try fails: no sack to credit
                        addStat(3, players[defenderIndex].info.index, 1, 1);
                    }
                } else if (turnoverIndex == -1 && interceptIndex == -1) {
                    int team = GameState.possessionSide;
                    int yards = yardsGained;
                    GameState.rushingYards[team] += yards;
                    if (team == 0) {
                        Player runner;
                        if (receiverIndex != -1) {
                            runner = players[receiverIndex];
                        } else {
                            runner = ballCarrierOrFirst();
                        }
                        addStat(1, runner.info.index, 3, 1);
                        addStat(1, runner.info.index, 1, yards);
                    }
                }
            }
        }
        // On a reverted play only the carrier's form bonus is applied, using the same gain test.
        if (revertPlay && yardsGained >= currentPlay.category && throwerIndex != -1 && carrierIndex == throwerIndex && eventType != 6) {
            players[carrierIndex].form += players[carrierIndex].formGain;
        }
        inProgress = true;
    }

    static final boolean advanceDown() {
        // Returns true on the last down (savedDown 3) and leaves the down unchanged; otherwise the
        // down advances.
        if (savedDown == 3) {
            return true;
        }
        savedDown++;
        return false;
    }

    static final void resetFirstDownZ() {
        // The new first-down line is 2880 toward -z from the saved depth, clamped at -14400. For
        // example, 5760 gives 2880.
        if ((savedFirstDownZ = savedDepth - 2880) < -14400) {
            savedFirstDownZ = -14400;
        }
    }

    static final int distanceSteps() {
        // Negative while the first-down line lies toward -z. For example, (2880 - 5760) / 288 =
        // -10.
        return (savedFirstDownZ - savedDepth) / 288;
    }

    static final void setSavedDepth(int depth) {
        // A depth at or past -14400 is replaced by a point halfway from the saved depth to -14400,
        // plus 96. For example, with savedDepth -10000 the result is -10000 - 2200 + 96 = -12104.
        if (depth <= -14400) {
            depth = savedDepth + (-14400 - savedDepth) / 2 + 96;
        }
        savedDepth = depth;
    }

    static final void vibrateIfEnabled() {
        // Vibrates for 200 only when flag 8 is set.
        if (GameState.hasFlag(8)) {
            ImageCache.getInstance().vibrate(200);
        }
    }

    // each event list holds records of four ints: the player id followed by three counters
    private static void addStat(int list, int id, int column, int amount) {
        // Records are searched by id in steps of four; columns 1 to 3 are the counters.
        int found = 0;
        int recordStart = 0;
        int empty = 0;
        if (GameState.playerStats[list] == null) {
            empty = 1;
        }
        if (empty == 0) {
            for (recordStart = 0; recordStart < GameState.playerStats[list].length; recordStart += 4) {
                if (GameState.playerStats[list][recordStart] == id) {
                    found = 1;
                    break;
                }
            }
        }
        if (found == 0) {
            int[] previous = GameState.playerStats[list];
            int records = 0;
            if (empty == 0) {
                records = previous.length / 4;
            }
            // A missing id grows the list by one 4-int record ((records + 1) << 2), with old
            // records copied first. An empty list becomes a single record.
            GameState.playerStats[list] = new int[records + 1 << 2];
            if (empty == 0) {
                System.arraycopy(previous, 0, GameState.playerStats[list], 0, previous.length);
            }
            recordStart = records << 2;
            GameState.playerStats[list][recordStart] = id;
        }
        GameState.playerStats[list][recordStart + column] += amount;
    }

    /**
     * Returns the offset of the best record in the list (its id is at that offset), or -1 when the
     * list is empty. Each list ranks by its own columns: list 0 by column 1, then 2, then the
     * lower column 3; list 1 by columns 1 then 2; list 2 by columns 1, 2 and 3, all higher; list 3
     * by the sum of columns 1 and 3, then column 2. Any other list returns 0.
     */
    static final int findBestPlayer(int list) {
        int[] records = GameState.playerStats[list];
        int best = 0;
        if (records == null) {
            return -1;
        }
        switch (list) {
            case 0:
                for (int i = 4; i < records.length; i += 4) {
                    if (records[i + 1] > records[best + 1]) {
                        best = i;
                    } else if (records[i + 1] == records[best + 1]) {
                        if (records[i + 2] > records[best + 2]) {
                            best = i;
                        } else if (records[i + 2] == records[best + 2] && records[i + 3] < records[best + 3]) {
                            best = i;
                        }
                    }
                }
                break;
            case 1:
                for (int i = 4; i < records.length; i += 4) {
                    if (records[i + 1] > records[best + 1]) {
                        best = i;
                    } else if (records[i + 1] == records[best + 1] && records[i + 2] > records[best + 2]) {
                        best = i;
                    }
                }
                break;
            case 2:
                for (int i = 4; i < records.length; i += 4) {
                    if (records[i + 1] > records[best + 1]) {
                        best = i;
                    } else if (records[i + 1] == records[best + 1]) {
                        if (records[i + 2] > records[best + 2]) {
                            best = i;
                        } else if (records[i + 2] == records[best + 2] && records[i + 3] > records[best + 3]) {
                            best = i;
                        }
                    }
                }
                break;
            case 3:
                for (int i = 4; i < records.length; i += 4) {
                    if (records[i + 1] + records[i + 3] > records[best + 1] + records[best + 3]) {
                        best = i;
                    } else if (records[i + 1] + records[i + 3] == records[best + 1] + records[best + 3]
                            && records[i + 2] > records[best + 2]) {
                        best = i;
                    }
                }
                break;
            default:
                break;
        }
        return best;
    }

    static final Formation currentTactic() {
        // Team 1 in possession uses the CPU play, and any other side uses the user's play.
        if (GameState.possessionSide != 1) {
            return PlayScreen.userPlay;
        }
        return PlayScreen.cpuPlay;
    }

    static final boolean isCurrentTeamReady() {
        Player player;
        // The snapper must be selected, unless the camera is in mode 4, before its canKick
        // decides.
        if (!(player = players[snapTeam * 11]).selected && CameraState.mode != 4) {
            return false;
        }
        return player.canKick();
    }

    private static Player snapper() {
        return players[snapTeam * 11];
    }

    static final boolean isSpecialTactic(Formation formation) {
        // True for names starting with 'P' and 'U' whose sixth character is not 'B'; such names
        // need at least six characters.
        if (formation.name.charAt(0) == 'P' && formation.name.charAt(1) == 'U' && formation.name.charAt(5) != 'B') {
            return true;
        }
        return false;
    }

    static final void setGameSpeed(int speed) {
        speedOverride = true;
        speedPercent = speed;
    }

    static final void resetGameSpeed() {
        speedOverride = false;
        speedPercent = 100;
    }

    static final void startKickMeter() {
        kicking = true;
        // The meter runs the game at 25% speed with a timer set by kickMeterTime.
        setGameSpeed(25);
        aimActive = true;
        aimTimer = kickMeterTime();
        CameraController.setActive(true);
    }

    static final void stopKickMeter() {
        kicking = false;
        aimTimer = 0;
        // Only the override is cleared, so speedPercent keeps its last value until resetGameSpeed.
        speedOverride = false;
        aimActive = false;
        if (activePlayerOrFirst().state == 4) {
            CameraController.setActive(true);
            return;
        }
        CameraController.setActive(false);
    }

    static final int kickMeterTime() {
        int rating = snapper().info.skillI;
        // Either of typeFlags bits 0x20 or 0x40 on the CPU play forces a rating of 3.
        if ((PlayScreen.cpuPlay.typeFlags & 0x20) != 0 || (PlayScreen.cpuPlay.typeFlags & 0x40) != 0) {
            rating = 3;
        }
        // For example, rating 7 gives 4000 and rating 3 gives 2000; each point below 7 removes
        // 500.
        return 4000 - (7 - rating) * 500;
    }

    static final void setReplay(boolean enable) {
        int found = 0;
        selecting = enable;
        replaying = false;
        aimActive = enable;
        speedOverride = enable;
        candidatePos = -1;
        if (enable) {
            CameraController.beginSelection();
        }
        if (enable) {
            setGameSpeed(25);
            aimTimer = 1000;
            int[] distances = new int[11];
            for (int i = 0; i < 11; i++) {
                candidateOrder[i] = -1;
                distances[i] = 268435455;
            }
            int closest = Integer.MAX_VALUE;
            int closestIndex = 0;
            // Insertion keeps candidateOrder sorted by score, with the closest first. Only players
            // scoring under 33177600 are listed, and an ineligible player never is.
            for (int i = 0; i < 11; i++) {
                Player player = players[i];
                int score;
                if ((score = playerDistanceScore(player)) < closest) {
                    closest = score;
                    closestIndex = i;
                }
                if (score < 33177600) {
                    for (int slot = 0; slot < 11; slot++) {
                        if (score < distances[slot]) {
                            for (int k = 10; k > slot; k--) {
                                candidateOrder[k] = candidateOrder[k - 1];
                                distances[k] = distances[k - 1];
                            }
                            candidateOrder[slot] = i;
                            distances[slot] = score;
                            found++;
                            break;
                        }
                    }
                }
            }
            // With no eligible player, the single closest one is used, so selection always has a
            // first candidate.
            if (found == 0) {
                candidateOrder[0] = closestIndex;
                distances[0] = closest;
                found = 1;
            }
            if (found > 0) {
                candidatePos = 0;
                // The first candidate becomes active and pauses until the selection ends.
                selectPlayer(candidateOrder[candidatePos]);
                CameraController.updateHud();
                activePlayerOrFirst().pause();
            }
        }
        // Disabling, or finding nobody, zeroes the timer and refreshes the HUD; finding nobody
        // also turns the selection flags off.
        if (!enable || found == 0) {
            if (found == 0) {
                selecting = false;
                aimActive = false;
                speedOverride = false;
            }
            aimTimer = 0;
            CameraController.updateHud();
        }
    }

    static final void startReplay() {
        replaying = true;
        CameraController.beginSelection();
        // Both the replay and aim timers start at 1500.
        replayTimer = 1500;
        aimTimer = 1500;
    }

    static final int playerDistanceScore(Player player) {
        // A player scores 33177600, the cutoff setReplay uses, when the camera is in mode 128, the
        // player is busy, or its cooldown is positive.
        if (CameraState.mode != 128 && !player.isBusy() && player.cooldown <= 0) {
            int score;
            // Distance is measured to the focus player, then to the camera target in mode 2, and
            // otherwise to the ball. Being at larger z than the reference multiplies the score by
            // 4 for the focus player and by 2 for the target.
            if (hasFocusTarget()) {
                score = player.distanceToPlayer(ballCarrierOrFirst().index);
                if (player.position.z > ballCarrierOrFirst().position.z) {
                    score <<= 2;
                }
            } else if (CameraState.mode == 2) {
                score = player.distanceToPlayer(CameraState.targetPlayer().index);
                if (player.position.z > CameraState.targetPlayer().position.z) {
                    score <<= 1;
                }
            } else {
                score = player.distanceToBall();
            }
            return score;
        }
        return 33177600;
    }
}
