/*
 * Holds the game's mutable state in static fields and moves it between memory and numbered records
 * through ResourceLoader. Every read and write helper shares one cursor, ioBuffer plus bufferPos,
 * so each save or load points ioBuffer at a buffer, resets bufferPos, then walks the fields in a
 * fixed order that the matching reader must repeat exactly. Record 16 holds season and career
 * progress, 17 and 18 the in-progress match, 19 the persistent flags, and 20 and 21 the roster
 * table split in two. loadState restores these at startup, and setTeams builds the roster table
 * the first time an opponent is set.
 */
package unnamed;

final class GameState {

    static Team userTeam = null;
    static Team cpuTeam = null;
    /**
     * Saved one byte each in record 16; the -1 that resetState stores is written as 0xFF and read
     * back signed as -1.
     */
    static short[] drawnOpponents = new short[7];
    static short[] matchScore = new short[2]; // side 0 = user
    static short quarterMinutes;
    static int gameClock; // ms
    static int timeoutsLeft;
    static int quarter; // 0..3, 4 = overtime
    static int[] rushingYards = new int[2]; // x 288
    static int[] passingYards = new int[2]; // x 288
    static short[] possessionSeconds = new short[2];
    static int down; // 0..3, 4 = try after a touchdown
    static int scrimmageZ;
    static int firstDownZ;
    static int ballX;
    static int nextSnap; // 0 none, 1 kickoff, 2 try, 3 scrimmage
    static int firstPossessionSide;
    static int possessionSide; // -1 before the kickoff
    static short ballOn;
    static int seasonGamesPlayed;
    static int seasonWins;
    static int careerGames;
    static int careerWins;
    static int careerTies;
    static int careerPointsFor;
    static int careerPointsAgainst;
    static int seasonStage;
    static int quarterLengthIndex;
    static int userTeamId;
    static int cpuTeamId;
    static int playoffFormat;
    static int seasonWeeks;
    static int playoffRound;
    static int seasonOutcome;
    static int sacks;
    static int seasonWeek;
    static int pendingPlay;
    static int bannerPhase; // 0..3
    static int badgeTeamId;
    static short userHome;
    /**
     * Bit set used through hasFlag and setFlag; bits inside mask 139292 persist only through
     * record 19 (saveFlags), and the copy in record 16 never restores bits in that mask.
     */
    static int flags;
    /**
     * Four int lists once loadState allocates the array; packMatch and readSave both iterate it,
     * so it has to be non-null before either runs.
     */
    static int[][] playerStats;
    /**
     * Backing array for record 17. The fixed part of packMatch takes 48 bytes and each of the four
     * stats lists adds a 4-byte length, leaving 448 bytes, so the lists together can hold at most
     * 112 ints before a write runs past the end.
     */
    private static byte[] matchBuffer = new byte[512];
    static byte[] weightsBuffer = new byte[648];
    /**
     * Current target of every read and write helper; it is repointed between recordBuffer and
     * matchBuffer, so two serializations must not interleave.
     */
    static byte[] ioBuffer;
    static int bufferPos = 0;

    public GameState() {
    }

    /**
     * Runs up to four restore steps, each only when GameStateManager.checkLoadStep() returns true,
     * and each wrapped so that one failure is logged without stopping the others. Defaults are set
     * first, so a record that is missing or fails to parse still leaves usable values behind.
     */
    static void loadState() {
        // Initialize default state
        if (GameStateManager.checkLoadStep()) {
            try {
                userTeam = SeasonSchedule.teams[28];
                cpuTeam = SeasonSchedule.teams[7];
                resetState(true);

                possessionSide = 0;
                down = 0;
                quarterMinutes = 0;
                seasonWeeks = 0;
                playoffFormat = 0;
                quarterLengthIndex = 0;
                seasonStage = 0;
                careerPointsAgainst = 0;
                careerPointsFor = 0;
                careerWins = 0;
                careerGames = 0;
                nextSnap = 0;
                ballX = 0;
                firstDownZ = 0;
                scrimmageZ = 0;
                quarter = 0;
                timeoutsLeft = 0;
                gameClock = 0;
                badgeTeamId = 28;

                // Default bits are ORed onto the flags that resetState(true) just cleared; a
                // readable record 19 below replaces them wholesale.
                flags |= 139288;

                // Allocates the four stats slots that packMatch and readSave expect, all null
                // until a match fills them.
                playerStats = new int[4][];
                GameScreen.collectGarbage();
            } catch (Exception e) {
                GameStateManager.logLoadFailure("NflGameInfo.java", 170);
            }
        }

        // Read saved flags
        if (GameStateManager.checkLoadStep()) {
            try {
                try {
                    if (ResourceLoader.hasRecord(19)) {
                        ioBuffer = ResourceLoader.recordBuffer;
                        bufferPos = 0;
                        ResourceLoader.readRecord(19, ioBuffer, 0);
                        bufferPos = 0;
                        flags = readInt();
                        badgeTeamId = readByte();
                        // Only bits within this mask come from record 19, the same mask saveFlags
                        // writes with.
                        flags &= 139292;
                    }
                } catch (Exception e) {
                    // A record that throws while parsing is deleted before rethrowing, so the next
                    // start falls back to defaults instead of failing on the same data again.
                    ResourceLoader.deleteRecord(19);
                    throw e;
                }
                GameScreen.collectGarbage();
            } catch (Exception e) {
                GameStateManager.logLoadFailure("NflGameInfo.java", 182);
            }
        }

        // Load game state
        if (ResourceLoader.hasRecord(16)) {
            if (GameStateManager.checkLoadStep()) {
                try {
                    try {
                        ioBuffer = ResourceLoader.recordBuffer;
                        ResourceLoader.readRecord(16, ioBuffer, 0);
                        bufferPos = 0;

                        // Field order here must match saveGame byte for byte; adding or reordering
                        // a field in one without the other shifts every later value.
                        for (int i = 0; i < 7; i++) {
                            drawnOpponents[i] = readByte();
                        }

                        quarterMinutes = readByte();
                        seasonGamesPlayed = readInt();
                        seasonWins = readInt();
                        careerGames = readInt();
                        careerWins = readInt();
                        careerTies = readInt();
                        careerPointsFor = readInt();
                        careerPointsAgainst = readInt();
                        seasonStage = readByte();
                        quarterLengthIndex = readByte();
                        userTeamId = readByte();
                        cpuTeamId = readByte();
                        playoffFormat = readByte();
                        seasonWeeks = readByte();
                        playoffRound = readByte();
                        seasonOutcome = readByte();
                        sacks = readByte();
                        seasonWeek = readByte();
                        pendingPlay = readShort();

                        int loadedFlags = readInt();
                        // Masks out the record-19 bits and 6144, which is 2048|4096, the two clock
                        // bits saveGame adds; the saved clock state is therefore not restored, and
                        // both clocks are set stopped just below.
                        flags |= loadedFlags & ~(139292 | 6144);

                        // Rebuilds userTeam, cpuTeam and, on first use, the roster table from the
                        // ids just read.
                        setTeams(userTeamId, cpuTeamId);
                        SeasonSchedule.loadState();
                        MatchEngine.shotClockRunning = false;
                        MatchEngine.clockRunning = false;
                    } catch (Exception e) {
                        ResourceLoader.deleteRecord(16);
                        throw e;
                    }
                    GameScreen.collectGarbage();
                } catch (Exception e) {
                    GameStateManager.logLoadFailure("NflGameInfo.java", 196);
                }
            }

            // Load save data
            if (GameStateManager.checkLoadStep()) {
                try {
                    // Record 17 is read only while the flag that setActive sets is on.
                    if (hasFlag(65536)) {
                        try {
                            readSave();
                        } catch (Exception e) {
                            ResourceLoader.deleteRecord(17);
                            throw e;
                        }
                    }
                    GameScreen.collectGarbage();
                } catch (Exception e) {
                    GameStateManager.logLoadFailure("NflGameInfo.java", 212);
                }
            }
        }
    }

    /**
     * Clears season and career counters to a fresh-profile state; flags survive when clearFlags is
     * false. The playerStats slots are nulled but the array is kept, so packMatch can still
     * iterate it and writes zero lengths for them.
     */
    static final void resetState(boolean clearFlags) {
        if (clearFlags) {
            flags = 0;
        }

        ballOn = 0;
        pendingPlay = 0;
        careerPointsAgainst = 0;
        careerPointsFor = 0;
        careerTies = 0;
        careerWins = 0;
        careerGames = 0;
        seasonWeek = 0;
        sacks = 0;
        playoffRound = 0;
        seasonWins = 0;
        seasonGamesPlayed = 0;
        bannerPhase = 0;
        userHome = 1;
        seasonOutcome = 0;

        if (null != playerStats) {
            for (int i = 0; i < playerStats.length; i++) {
                playerStats[i] = null;
            }
        }

        for (int i = 0; i < 7; i++) {
            drawnOpponents[i] = -1;
        }
    }

    /**
     * Zeroes only the career totals and writes record 16 immediately, leaving season progress
     * intact.
     */
    static final void resetRecords() {
        careerPointsAgainst = 0;
        careerPointsFor = 0;
        careerTies = 0;
        careerWins = 0;
        careerGames = 0;
        saveGame();
    }

    /**
     * True when any bit of the mask is set, so a multi-bit mask does not need all of its bits.
     */
    static final boolean hasFlag(int flag) {
        if ((flags & flag) != 0) {
            return true;
        }
        return false;
    }

    static final void setFlag(int flag, boolean value) {
        // OR then XOR sets the bits and, when value is false, clears exactly those bits whatever
        // they were before; flags 5 with setFlag(4, false) gives 5|4 = 5, then 5^4 = 1.
        flags |= flag;
        if (!value) {
            flags ^= flag;
        }
    }

    // Marks a match as in progress (record 17 valid); ME.resetMatch keeps the score while it is set.
    static final void setActive(boolean active) {
        setFlag(65536, active);
    }

    /**
     * Looks up both Team objects by id and makes sure the roster table exists before
     * SeasonSchedule.loadMatchupData runs. A negative cpu id only logs an error, so userTeam
     * changes but cpuTeam and the roster stay as they were.
     */
    static final void setTeams(int newUserTeamId, int newCpuTeamId) {
        System.out.println("****** setTeams: userTeam = " + newUserTeamId + " cpuTeam = " + newCpuTeamId + " mbIsLoaded = " + RosterData.loaded);

        userTeamId = newUserTeamId;
        userTeam = SeasonSchedule.teams[newUserTeamId];

        if (newCpuTeamId >= 0) {
            cpuTeamId = newCpuTeamId;
            cpuTeam = SeasonSchedule.teams[newCpuTeamId];

            if (!RosterData.loaded) {
                RosterData.loaded = true;
                // Three bytes per roster slot and 48 slots per team, laid out team by team; slot s
                // of team t starts at t*144 + s*3.
                RosterData.entries = new byte[SeasonSchedule.teamCount * 48 * 3];

                if (ResourceLoader.hasRecord(20) && ResourceLoader.hasRecord(21)) {
                    System.out.println("Reading roster from Record Store..");
                    // loadRosterData ends by calling setTeams again; loaded is already true by
                    // then, so that call takes the else branch and loadMatchupData runs exactly
                    // once on every path.
                    loadRosterData(newUserTeamId, newCpuTeamId);
                } else {
                    System.out.println("Trade/Subst. Record store did not exist. Using default rosters.");
                    for (byte teamIdx = 0; teamIdx < SeasonSchedule.teamCount; teamIdx++) {
                        for (byte rosterIdx = 0; rosterIdx < 48; rosterIdx++) {
                            // The default layout stores (slot, team, slot) in each entry; team 2
                            // slot 5 sits at offset 2*144 + 15 = 303 and holds 5, 2, 5.
                            RosterData.entries[teamIdx * 48 * 3 + rosterIdx * 3] = rosterIdx;
                            RosterData.entries[teamIdx * 48 * 3 + rosterIdx * 3 + 1] = teamIdx;
                            RosterData.entries[teamIdx * 48 * 3 + rosterIdx * 3 + 2] = rosterIdx;
                        }
                    }
                    SeasonSchedule.loadMatchupData();
                }
            } else {
                SeasonSchedule.loadMatchupData();
            }
        } else {
            System.out.println("****** setTeams: ERROR!");
        }
    }

    /**
     * userTeam and cpuTeam switch to the new ids, but userTeamId is put back afterwards, so it no
     * longer matches userTeam and a later saveGame stores the previous id.
     */
    static final void setTeamsKeepUser(int newUserTeamId, int newCpuTeamId, boolean keepUser) {
        int savedUserId = userTeamId;
        setTeams(newUserTeamId, newCpuTeamId);
        userTeamId = savedUserId;
    }

    /**
     * Keeps only the low 8 bits; readByte returns them signed, so stored values round-trip only
     * within -128..127.
     */
    static final void writeByte(int value) {
        ioBuffer[bufferPos++] = (byte) value;
    }

    /**
     * Big-endian 16 bits; any higher bits of value are dropped.
     */
    private static void writeShort(int value) {
        ioBuffer[bufferPos++] = (byte) (value >> 8);
        ioBuffer[bufferPos++] = (byte) value;
    }

    static final void writeInt(int value) {
        ioBuffer[bufferPos++] = (byte) (value >> 24);
        ioBuffer[bufferPos++] = (byte) (value >> 16);
        ioBuffer[bufferPos++] = (byte) (value >> 8);
        ioBuffer[bufferPos++] = (byte) value;
    }

    static final byte readByte() {
        return ioBuffer[bufferPos++];
    }

    private static short readShort() {
        // Java evaluates operands left to right, so the first increment reads the high byte; that
        // byte stays sign-extended while the low one is masked, giving back the signed 16-bit
        // value writeShort stored.
        return (short) (ioBuffer[bufferPos++] << 8 | ioBuffer[bufferPos++] & 255);
    }

    static final int readInt() {
        // Each byte is masked with 255 before shifting; without that a negative byte would
        // sign-extend and set every higher bit.
        return (ioBuffer[bufferPos++] & 255) << 24
                | (ioBuffer[bufferPos++] & 255) << 16
                | (ioBuffer[bufferPos++] & 255) << 8
                | ioBuffer[bufferPos++] & 255;
    }

    /**
     * Persists matchBuffer as record 17 and weightsBuffer as record 18; packMatch is what fills
     * matchBuffer, so it goes first.
     */
    static final void saveBuffers() {
        ResourceLoader.writeRecord(17, matchBuffer, 0, matchBuffer.length);
        ResourceLoader.writeRecord(18, weightsBuffer, 0, weightsBuffer.length);
    }

    /**
     * Serializes the live match into matchBuffer in the order readSave reads it, then calls
     * ActionMenu.saveWeights. It writes to memory only; saveBuffers does the record writes.
     */
    static final void packMatch() {
        ioBuffer = matchBuffer;
        bufferPos = 0;

        writeShort(matchScore[0]);
        writeShort(matchScore[1]);

        if (!MatchEngine.inProgress) {
            // With no match running, the engine timer is reset first, so the value written next
            // comes from the reset state.
            MatchEngine.resetTimer();
        }

        writeInt(gameClock);
        writeInt(MatchEngine.minShotClock());
        writeShort(timeoutsLeft);
        writeByte(quarter);

        for (int i = 0; i < 2; i++) {
            writeInt(rushingYards[i]);
            writeInt(passingYards[i]);
            writeShort(possessionSeconds[i]);
        }

        writeByte(down);
        writeShort(scrimmageZ);
        writeShort(firstDownZ);
        writeShort(ballX);
        writeByte(nextSnap);
        writeByte(firstPossessionSide);
        writeByte(possessionSide);
        writeByte(ballOn);
        writeShort(userHome);

        // Each list is written as an int length followed by its ints; a null slot is written as
        // length 0.
        for (int i = 0; i < playerStats.length; i++) {
            int statsLength = 0;
            if (playerStats[i] != null) {
                statsLength = playerStats[i].length;
            }
            writeInt(statsLength);
            for (int j = 0; j < statsLength; j++) {
                writeInt(playerStats[i][j]);
            }
        }

        ActionMenu.saveWeights();
    }

    /**
     * Writes record 16 from recordBuffer in the exact order loadState reads it. The record length
     * is bufferPos after SeasonSchedule.saveState has run, which is where the record is cut.
     */
    static final void saveGame() {
        bufferPos = 0;
        ioBuffer = ResourceLoader.recordBuffer;

        for (int i = 0; i < 7; i++) {
            writeByte(drawnOpponents[i]);
        }

        writeByte(quarterMinutes);
        writeInt(seasonGamesPlayed);
        writeInt(seasonWins);
        writeInt(careerGames);
        writeInt(careerWins);
        writeInt(careerTies);
        writeInt(careerPointsFor);
        writeInt(careerPointsAgainst);
        writeByte(seasonStage);
        writeByte(quarterLengthIndex);
        writeByte(userTeamId);
        writeByte(cpuTeamId);
        writeByte(playoffFormat);
        writeByte(seasonWeeks);
        writeByte(playoffRound);
        writeByte(seasonOutcome);
        writeByte(sacks);
        writeByte(seasonWeek);
        writeShort(pendingPlay);

        // Adds the two MatchEngine clock states as bits 2048 and 4096 to the saved copy without
        // changing flags itself.
        int saveFlags = flags | (MatchEngine.shotClockRunning ? 2048 : 0) | (MatchEngine.clockRunning ? 4096 : 0);
        writeInt(saveFlags);

        SeasonSchedule.saveState();

        ResourceLoader.writeRecord(16, ioBuffer, 0, bufferPos);
    }

    /**
     * Serializes the whole roster table and splits it across two records at byte 3071. loadState
     * indexes teams[28], so there are at least 29 teams, which is 29*144 = 4176 bytes, and in that
     * case record 21 gets the remaining 1105 bytes.
     */
    static final void saveRosterData() {
        bufferPos = 0;
        ioBuffer = ResourceLoader.recordBuffer;

        for (int teamIdx = 0; teamIdx < SeasonSchedule.teamCount; teamIdx++) {
            for (int rosterIdx = 0; rosterIdx < 48; rosterIdx++) {
                writeByte(RosterData.entries[teamIdx * 48 * 3 + rosterIdx * 3]);
                writeByte(RosterData.entries[teamIdx * 48 * 3 + rosterIdx * 3 + 1]);
                writeByte(RosterData.entries[teamIdx * 48 * 3 + rosterIdx * 3 + 2]);
            }
        }

        ResourceLoader.writeRecord(20, ioBuffer, 0, 3071);
        ResourceLoader.writeRecord(21, ioBuffer, 3071, bufferPos - 3071);
    }

    /**
     * Record 19 is five bytes: the masked flags as an int, then badgeTeamId as one byte, the
     * layout that loadState's second step reads.
     */
    static final void saveFlags() {
        ioBuffer = ResourceLoader.recordBuffer;
        bufferPos = 0;
        writeInt(flags & 139292);
        writeByte(badgeTeamId);
        ResourceLoader.writeRecord(19, ioBuffer, 0, bufferPos);
    }

    /**
     * Mirrors packMatch field for field from record 17, then pushes the first-down line and ballX
     * into MatchEngine. It expects playerStats to be allocated already.
     */
    static final void readSave() {
        ioBuffer = matchBuffer;
        ResourceLoader.readRecord(17, ioBuffer, 0);
        bufferPos = 0;

        matchScore[0] = readShort();
        matchScore[1] = readShort();
        gameClock = readInt();
        // stored random value is skipped
        readInt();
        timeoutsLeft = readShort();
        quarter = readByte();

        for (int i = 0; i < 2; i++) {
            rushingYards[i] = readInt();
            passingYards[i] = readInt();
            possessionSeconds[i] = readShort();
        }

        down = readByte();
        scrimmageZ = readShort();
        firstDownZ = readShort();
        ballX = readShort();
        nextSnap = readByte();
        firstPossessionSide = readByte();
        possessionSide = readByte();
        ballOn = readByte();
        userHome = readShort();

        MatchEngine.setFirstDownZ(firstDownZ);
        MatchEngine.setHorizontal(ballX);

        for (int i = 0; i < playerStats.length; i++) {
            int statsLength;
            // A zero length leaves that slot holding whatever list it already had.
            if ((statsLength = readInt()) != 0) {
                playerStats[i] = new int[statsLength];
            }
            for (int j = 0; j < statsLength; j++) {
                playerStats[i][j] = readInt();
            }
        }
    }

    /**
     * Rejoins records 20 and 21 at offset 3071 of recordBuffer, the split saveRosterData used, and
     * copies the bytes back into the table in the same team, slot, field order.
     */
    static final void loadRosterData(int newUserTeamId, int newCpuTeamId) {
        ioBuffer = ResourceLoader.recordBuffer;
        ResourceLoader.readRecord(20, ioBuffer, 0);
        ResourceLoader.readRecord(21, ioBuffer, 3071);
        bufferPos = 0;

        for (byte teamIdx = 0; teamIdx < SeasonSchedule.teamCount; teamIdx++) {
            for (byte rosterIdx = 0; rosterIdx < 48; rosterIdx++) {
                RosterData.entries[teamIdx * 48 * 3 + rosterIdx * 3] = readByte();
                RosterData.entries[teamIdx * 48 * 3 + rosterIdx * 3 + 1] = readByte();
                RosterData.entries[teamIdx * 48 * 3 + rosterIdx * 3 + 2] = readByte();
            }
        }

        // loaded is already true here, so this call sets the teams and loads matchup data without
        // touching the roster again.
        setTeams(newUserTeamId, newCpuTeamId);
    }
}
