package unnamed;

final class GameState {

    static Team userTeam = null;
    static Team cpuTeam = null;
    static short[] slots = new short[7];
    static short[] teamIds = new short[2]; // match score, side 0 = user
    static short lastSlot; // quarter length in minutes
    static int gameSeed; // game clock in ms
    static int weekNumber; // timeouts left
    static int quarter; // 0..3, 4 = overtime
    static int[] teamRatings = new int[2]; // rushing yards x 288
    static int[] teamScores = new int[2]; // passing yards x 288
    static short[] timeouts = new short[2]; // seconds of possession
    static int down; // 0..3, 4 = try after a touchdown
    static int clock; // line of scrimmage z
    static int quarterTime; // first-down line z
    static int possession; // ball x
    static int distance; // next snap: 0 none, 1 kickoff, 2 try, 3 scrimmage
    static int playCount; // side that got the first possession
    static int playClock; // side in possession, -1 before the kickoff
    static short ballOn;
    static int totalPlays;
    static int firstDowns;
    static int homeTouchdowns;
    static int awayTouchdowns;
    static int homeFieldGoals;
    static int awayFieldGoals;
    static int homePenalties;
    static int playerIndex;
    static int playerMode;
    static int userTeamId;
    static int cpuTeamId;
    static int homeStat;
    static int awayStat;
    static int fumbles;
    static int interceptions;
    static int sacks;
    static int turnovers;
    static int pendingPlay;
    static int passesCompleted; // banner slide state 0..3
    static int lastMode;
    static short optionFlags;
    static int flags;
    static int[][] playerRatings;
    private static byte[] saveBuffer = new byte[512];
    static byte[] rosterBuffer = new byte[648];
    static byte[] ioBuffer;
    static int bufferPos = 0;

    public GameState() {
    }

    static void loadState() {
        // Initialize default state
        if (GameStateManager.checkLoadStep()) {
            try {
                userTeam = SeasonSchedule.teams[28];
                cpuTeam = SeasonSchedule.teams[7];
                resetState(true);

                playClock = 0;
                down = 0;
                lastSlot = 0;
                awayStat = 0;
                homeStat = 0;
                playerMode = 0;
                playerIndex = 0;
                homePenalties = 0;
                awayFieldGoals = 0;
                awayTouchdowns = 0;
                homeTouchdowns = 0;
                distance = 0;
                possession = 0;
                quarterTime = 0;
                clock = 0;
                quarter = 0;
                weekNumber = 0;
                gameSeed = 0;
                lastMode = 28;

                flags |= 139288;

                playerRatings = new int[4][];
                GameScreen.refresh();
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
                        lastMode = readByte();
                        flags &= 139292;
                    }
                } catch (Exception e) {
                    ResourceLoader.deleteRecord(19);
                    throw e;
                }
                GameScreen.refresh();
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

                        for (int i = 0; i < 7; i++) {
                            slots[i] = (short) readByte();
                        }

                        lastSlot = (short) readByte();
                        totalPlays = readInt();
                        firstDowns = readInt();
                        homeTouchdowns = readInt();
                        awayTouchdowns = readInt();
                        homeFieldGoals = readInt();
                        awayFieldGoals = readInt();
                        homePenalties = readInt();
                        playerIndex = readByte();
                        playerMode = readByte();
                        userTeamId = readByte();
                        cpuTeamId = readByte();
                        homeStat = readByte();
                        awayStat = readByte();
                        fumbles = readByte();
                        interceptions = readByte();
                        sacks = readByte();
                        turnovers = readByte();
                        pendingPlay = readShort();

                        int loadedFlags = readInt();
                        flags |= loadedFlags & ~(139292 | 6144);

                        setTeams(userTeamId, cpuTeamId);
                        SeasonSchedule.loadState();
                        MatchEngine.shotClockRunning = false;
                        MatchEngine.clockRunning = false;
                    } catch (Exception e) {
                        ResourceLoader.deleteRecord(16);
                        throw e;
                    }
                    GameScreen.refresh();
                } catch (Exception e) {
                    GameStateManager.logLoadFailure("NflGameInfo.java", 196);
                }
            }

            // Load save data
            if (GameStateManager.checkLoadStep()) {
                try {
                    if (hasFlag(65536)) {
                        try {
                            readSave();
                        } catch (Exception e) {
                            ResourceLoader.deleteRecord(17);
                            throw e;
                        }
                    }
                    GameScreen.refresh();
                } catch (Exception e) {
                    GameStateManager.logLoadFailure("NflGameInfo.java", 212);
                }
            }
        }
    }

    static final void resetState(boolean clearFlags) {
        if (clearFlags) {
            flags = 0;
        }

        ballOn = 0;
        pendingPlay = 0;
        homePenalties = 0;
        awayFieldGoals = 0;
        homeFieldGoals = 0;
        awayTouchdowns = 0;
        homeTouchdowns = 0;
        turnovers = 0;
        sacks = 0;
        fumbles = 0;
        firstDowns = 0;
        totalPlays = 0;
        passesCompleted = 0;
        optionFlags = 1;
        interceptions = 0;

        if (null != playerRatings) {
            for (int i = 0; i < playerRatings.length; i++) {
                playerRatings[i] = null;
            }
        }

        for (int i = 0; i < 7; i++) {
            slots[i] = -1;
        }
    }

    static final void resetCounters() {
        homePenalties = 0;
        awayFieldGoals = 0;
        homeFieldGoals = 0;
        awayTouchdowns = 0;
        homeTouchdowns = 0;
        saveGame();
    }

    static final boolean hasFlag(int flag) {
        if ((flags & flag) != 0) {
            return true;
        }
        return false;
    }

    static final void setFlag(int flag, boolean value) {
        flags |= flag;
        if (!value) {
            flags ^= flag;
        }
    }

    // Marks a match as in progress (record 17 valid); ME.resetMatch keeps the score while it is set.
    static final void setActive(boolean active) {
        setFlag(65536, active);
    }

    static final void setTeams(int newUserTeamId, int newCpuTeamId) {
        System.out.println("****** setTeams: userTeam = " + newUserTeamId + " cpuTeam = " + newCpuTeamId + " mbIsLoaded = " + RosterData.loaded);

        userTeamId = newUserTeamId;
        userTeam = SeasonSchedule.teams[newUserTeamId];

        if (newCpuTeamId >= 0) {
            cpuTeamId = newCpuTeamId;
            cpuTeam = SeasonSchedule.teams[newCpuTeamId];

            if (!RosterData.loaded) {
                RosterData.loaded = true;
                RosterData.entries = new byte[SeasonSchedule.teamCount * 48 * 3];

                if (ResourceLoader.hasRecord(20) && ResourceLoader.hasRecord(21)) {
                    System.out.println("Reading roster from Record Store..");
                    loadRosterData(newUserTeamId, newCpuTeamId);
                } else {
                    System.out.println("Trade/Subst. Record store did not exist. Using default rosters.");
                    for (byte teamIdx = 0; teamIdx < SeasonSchedule.teamCount; teamIdx++) {
                        for (byte rosterIdx = 0; rosterIdx < 48; rosterIdx++) {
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

    static final void setTeamsKeepUser(int newUserTeamId, int newCpuTeamId, boolean keepUser) {
        int savedUserId = userTeamId;
        setTeams(newUserTeamId, newCpuTeamId);
        userTeamId = savedUserId;
    }

    static final void writeByte(int value) {
        ioBuffer[bufferPos++] = (byte) value;
    }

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
        return (short) ((short) (ioBuffer[bufferPos++] << 8) | ioBuffer[bufferPos++] & 255);
    }

    static final int readInt() {
        return (ioBuffer[bufferPos++] & 255) << 24
                | (ioBuffer[bufferPos++] & 255) << 16
                | (ioBuffer[bufferPos++] & 255) << 8
                | ioBuffer[bufferPos++] & 255;
    }

    static final void saveBuffers() {
        ResourceLoader.writeRecord(17, saveBuffer, 0, saveBuffer.length);
        ResourceLoader.writeRecord(18, rosterBuffer, 0, rosterBuffer.length);
    }

    static final void saveAll() {
        ioBuffer = saveBuffer;
        bufferPos = 0;

        writeShort(teamIds[0]);
        writeShort(teamIds[1]);

        if (!MatchEngine.inProgress) {
            MatchEngine.resetTimer();
        }

        writeInt(gameSeed);
        writeInt(MatchEngine.minRandomValue());
        writeShort(weekNumber);
        writeByte(quarter);

        for (int i = 0; i < 2; i++) {
            writeInt(teamRatings[i]);
            writeInt(teamScores[i]);
            writeShort(timeouts[i]);
        }

        writeByte(down);
        writeShort(clock);
        writeShort(quarterTime);
        writeShort(possession);
        writeByte(distance);
        writeByte(playCount);
        writeByte(playClock);
        writeByte(ballOn);
        writeShort(optionFlags);

        for (int i = 0; i < playerRatings.length; i++) {
            int ratingCount = 0;
            if (playerRatings[i] != null) {
                ratingCount = playerRatings[i].length;
            }
            writeInt(ratingCount);
            for (int j = 0; j < ratingCount; j++) {
                writeInt(playerRatings[i][j]);
            }
        }

        ActionMenu.saveWeights();
    }

    static final void saveGame() {
        bufferPos = 0;
        ioBuffer = ResourceLoader.recordBuffer;

        for (int i = 0; i < 7; i++) {
            writeByte(slots[i]);
        }

        writeByte(lastSlot);
        writeInt(totalPlays);
        writeInt(firstDowns);
        writeInt(homeTouchdowns);
        writeInt(awayTouchdowns);
        writeInt(homeFieldGoals);
        writeInt(awayFieldGoals);
        writeInt(homePenalties);
        writeByte(playerIndex);
        writeByte(playerMode);
        writeByte(userTeamId);
        writeByte(cpuTeamId);
        writeByte(homeStat);
        writeByte(awayStat);
        writeByte(fumbles);
        writeByte(interceptions);
        writeByte(sacks);
        writeByte(turnovers);
        writeShort(pendingPlay);

        int saveFlags = flags | (MatchEngine.shotClockRunning ? 2048 : 0) | (MatchEngine.clockRunning ? 4096 : 0);
        writeInt(saveFlags);

        SeasonSchedule.saveState();

        ResourceLoader.writeRecord(16, ioBuffer, 0, bufferPos);
    }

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

    static final void saveFlags() {
        ioBuffer = ResourceLoader.recordBuffer;
        bufferPos = 0;
        writeInt(flags & 139292);
        writeByte(lastMode);
        ResourceLoader.writeRecord(19, ioBuffer, 0, bufferPos);
    }

    static final void readSave() {
        ioBuffer = saveBuffer;
        ResourceLoader.readRecord(17, ioBuffer, 0);
        bufferPos = 0;

        teamIds[0] = readShort();
        teamIds[1] = readShort();
        gameSeed = readInt();
        // stored random value is skipped
        readInt();
        weekNumber = readShort();
        quarter = readByte();

        for (int i = 0; i < 2; i++) {
            teamRatings[i] = readInt();
            teamScores[i] = readInt();
            timeouts[i] = readShort();
        }

        down = (short) readByte();
        clock = readShort();
        quarterTime = readShort();
        possession = readShort();
        distance = readByte();
        playCount = readByte();
        playClock = (short) readByte();
        ballOn = (short) readByte();
        optionFlags = readShort();

        MatchEngine.setWidth(quarterTime);
        MatchEngine.setHorizontal(possession);

        for (int i = 0; i < playerRatings.length; i++) {
            int ratingCount;
            if ((ratingCount = readInt()) != 0) {
                playerRatings[i] = new int[ratingCount];
            }
            for (int j = 0; j < ratingCount; j++) {
                playerRatings[i][j] = readInt();
            }
        }
    }

    static final void loadRosterData(int userTeam, int cpuTeam) {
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

        setTeams(userTeam, cpuTeam);
    }
}
