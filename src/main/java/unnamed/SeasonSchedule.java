/*
 * Keeps the league's game log in parallel arrays and uses it to run a season: loading team,
 * schedule and roster data from asset streams, simulating the games the user does not play, and
 * deriving standings, division winners, wild cards and playoff pairings. loadMetaData must run
 * before anything reads teams or scheduleTable, and loadMatchupData fills the two rosters for the
 * teams chosen in GameState. After each user game, simulateGame plays the rest of that week or
 * playoff round, appends the user's result, rebuilds standings and writes an outcome code;
 * setNextMatchup or advanceToNextMatchup then picks the next opponent. GameState keeps the
 * season in seasonWeek, playoffRound and seasonOutcome; flags bits 1, 2, 32, 64, 128 and 256
 * track the season phase.
 * saveState and loadState must read and write the same fields in the same order.
 */
package unnamed;

import java.io.DataInputStream;

final class SeasonSchedule {
    /**
     * Twenty labels; the values in slotGroup run from 0 to 19, one per label.
     */
    static final Buffer[] positionNames = new Buffer[]{
            new Buffer("QB"),
            new Buffer("HB"),
            new Buffer("FB"),
            new Buffer("WR"),
            new Buffer("TE"),
            new Buffer("CE"),
            new Buffer("OG"),
            new Buffer("OT"),
            new Buffer("DT"),
            new Buffer("DE"),
            new Buffer("MLB"),
            new Buffer("SB"),
            new Buffer("WB"),
            new Buffer("CB"),
            new Buffer("SS"),
            new Buffer("FS"),
            new Buffer("PK"),
            new Buffer("PT"),
            new Buffer("PR"),
            new Buffer("KR")
    };
    /**
     * One group number for each of the 48 roster slots; loadMatchupData copies entry slot into
     * TeamEntry.group for both sides.
     */
    private static int[] slotGroup = new int[]{
            0,
            0,
            0,
            1,
            1,
            1,
            2,
            2,
            3,
            3,
            3,
            3,
            3,
            4,
            4,
            5,
            5,
            6,
            6,
            6,
            7,
            7,
            7,
            8,
            8,
            8,
            9,
            9,
            9,
            9,
            10,
            10,
            11,
            11,
            12,
            12,
            13,
            13,
            13,
            13,
            14,
            14,
            15,
            15,
            16,
            17,
            18,
            19
    };
    /**
     * Filled by loadMetaData; code throughout indexes it by team id, so entry i must hold the team
     * whose teamId is i.
     */
    static Team[] teams;
    /**
     * Row i of these five arrays describes one game; only rows below gameCount are live. Capacity
     * is 284 games and addGame writes at gameCount without checking it.
     */
    private static byte[] gameTeamA = new byte[284];
    private static byte[] gameTeamB = new byte[284];
    private static int[] gameScoreA = new int[284];
    private static int[] gameScoreB = new int[284];
    // bits 0-2: playoff round, bit 3: playoff game, bit 4: already used for a playoff pairing
    private static byte[] gameFlags = new byte[284];
    /**
     * Number of live rows; addGame increments it, while resetSeasonState and advanceToNextMatchup
     * set it back to 0 without clearing the rows.
     */
    private static int gameCount = 0;
    /**
     * First row of the current batch of random pairings; isTeamScheduled only scans from here, so
     * teams paired in earlier weeks are free again.
     */
    private static int unscheduledStart = 0;
    /**
     * Regular-season game count per stage, indexed by GameState.seasonStage: stage 1 plays 7 drawn
     * games, stage 2 plays 16 weeks from scheduleTable.
     */
    private static byte[] stageWeeks = new byte[]{1, 7, 16};
    /**
     * Indexed by GameState.playoffFormat; simulateGame treats the user as reaching the final round when
     * playoffRound equals the entry minus one.
     */
    private static byte[] playoffRounds = new byte[]{2, 4};
    private static byte[] quarterLengths = new byte[]{3, 5, 7};
    /**
     * Two bytes per entry (team A id, team B id), 16 entries per week, so week w occupies bytes
     * 32*w to 32*w+31.
     */
    private static byte[] scheduleTable;
    /**
     * Side 0 is the user's team, side 1 the cpu team; each has 48 slots.
     */
    protected static TeamEntry[][] rosters = new TeamEntry[2][48];
    private static byte[] selectedSlots = new byte[2];
    static int teamCount;
    static int[] teamColors = new int[]{
            12976169,
            16728320,
            16720896,
            537723,
            10350,
            5377048,
            13500440,
            11337761,
            2188717,
            13500440,
            533603,
            10350,
            20810,
            20560,
            13500440,
            531555,
            28019,
            3166274,
            545172,
            3166274,
            35509,
            10350,
            6579300,
            10350,
            1441907,
            9175073,
            13017690,
            2702435,
            16776960,
            13500440,
            4884157,
            1913974
    };
    /**
     * Reused for every name read; a name longer than its capacity depends on how ResourceLoader.readBuffer
     * handles it.
     */
    private static Buffer scratchBuffer = new Buffer(64);
    /**
     * Set together by markGameUsed so undoLastGameMark can undo only the most recent marking of
     * a playoff game as used.
     */
    private static int lastMarkedGame = -1;
    private static boolean lastMarkUsed = false;

    /**
     * Runs three load steps, each gated separately by GameStateManager.checkLoadStep and each
     * catching its own exception, so a failing step logs a tag and number and leaves later steps
     * to run.
     */
    static final void loadMetaData() {
        if (GameStateManager.checkLoadStep()) {
            try {
                DataInputStream stream;
                (stream = ResourceLoader.openStream(172)).readShort();
                // Header layout: a skipped short, then the team count, then the string pool
                // length; the Team records follow, and the pool bytes come after them.
                teamCount = stream.readShort();
                short stringPoolLength = stream.readShort();
                teams = new Team[teamCount];

                int i;
                for (i = 0; i < teamCount; ++i) {
                    teams[i] = new Team(stream);
                }

                ResourceLoader.readBuffer(stream, ResourceLoader.stringPool, stringPoolLength);

                for (i = 0; i < teamCount; ++i) {
                    Team team = teams[i];
                    Buffer pool = ResourceLoader.stringPool;
                    // name always spans three pool characters from nameStart; shortName spans
                    // team.nameLength characters from shortNameStart.
                    team.name = pool.slice(team.nameStart, team.nameStart + 3).copy();
                    team.shortName = pool.slice(team.shortNameStart, team.shortNameStart + team.nameLength).copy();
                    pool.slice(team.codeStart, team.codeStart + team.codeLength).copy();
                }

                stream.close();
                GameScreen.collectGarbage();
            } catch (Exception e) {
                GameStateManager.logLoadFailure("MetaGameData.java", 445);
            }
        }

        if (GameStateManager.checkLoadStep()) {
            try {
                // Win, loss and played counters are cleared before the schedule loads;
                // recomputeStandings later rebuilds them from the game log.
                for (int i = 0; i < teamCount; ++i) {
                    Team team = teams[i];
                    team.gamesPlayed = 0;
                    team.losses = 0;
                    team.wins = 0;
                }

                DataInputStream stream;
                (stream = ResourceLoader.openStream(173)).readShort();
                short gameEntries = stream.readShort();
                stream.skipBytes(2);
                // Two bytes per entry: for example 272 entries, the most playWeekGames can reach
                // with 17 weeks of 16, need 544 bytes.
                scheduleTable = new byte[gameEntries << 1];
                stream.read(scheduleTable, 0, gameEntries << 1);
                stream.close();
                GameScreen.collectGarbage();
            } catch (Exception e) {
                GameStateManager.logLoadFailure("MetaGameData.java", 468);
            }
        }

        if (GameStateManager.checkLoadStep()) {
            try {
                // selectedSlots starts at -1 for both sides, and every slot gets a fresh TeamEntry so
                // later parsing never meets a null.
                for (int side = 0; side < 2; ++side) {
                    selectedSlots[side] = -1;

                    for (int slot = 0; slot < 48; ++slot) {
                        rosters[side][slot] = new TeamEntry();
                    }
                }

                GameState.setTeams(28, 7);
                GameScreen.collectGarbage();
                return;
            } catch (Exception e) {
                GameStateManager.logLoadFailure("MetaGameData.java", 479);
                return;
            }
        }

    }

    /**
     * Reads all skill values for both sides from stream 65 first, then all names from stream 66;
     * any exception is swallowed and the affected players keep whatever values they had.
     */
    static final void loadMatchupData() {
        try {
            DataInputStream stream = ResourceLoader.openStream(65);

            for (int slot = 0; slot < 48; ++slot) {
                // RosterData.entries holds three bytes per slot and 48 slots per team, so the
                // team's rows start at teamId * 144; for team 3 slot 10 the entry byte is at 462
                // and the block byte at 463.
                rosters[0][slot] = parseRosterEntry(rosters[0][slot], RosterData.entries[GameState.userTeamId * 48 * 3 + slot * 3], RosterData.entries[GameState.userTeamId * 48 * 3 + slot * 3 + 1], stream);
            }

            int slot;
            for (slot = 0; slot < 48; ++slot) {
                rosters[1][slot] = parseRosterEntry(rosters[1][slot], RosterData.entries[GameState.cpuTeamId * 48 * 3 + slot * 3], RosterData.entries[GameState.cpuTeamId * 48 * 3 + slot * 3 + 1], stream);
            }

            stream.close();
            DataInputStream nameStream = ResourceLoader.openStream(66);

            for (slot = 0; slot < 48; ++slot) {
                rosters[0][slot] = parsePlayerName(rosters[0][slot], RosterData.entries[GameState.userTeamId * 48 * 3 + slot * 3], RosterData.entries[GameState.userTeamId * 48 * 3 + slot * 3 + 1], nameStream);
                rosters[0][slot].group = slotGroup[slot];
            }

            for (slot = 0; slot < 48; ++slot) {
                rosters[1][slot] = parsePlayerName(rosters[1][slot], RosterData.entries[GameState.cpuTeamId * 48 * 3 + slot * 3], RosterData.entries[GameState.cpuTeamId * 48 * 3 + slot * 3 + 1], nameStream);
                rosters[1][slot].group = slotGroup[slot];
            }

            nameStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the same TeamEntry it was given, with eight skills filled in and index set to entry, so
     * the roster can be reordered later by saved index.
     */
    private static TeamEntry parseRosterEntry(TeamEntry player, int entry, int block, DataInputStream stream) {
        try {
            stream.reset();
            stream.mark(-1);
            // Each block is 48 records of three bytes, which is 144 bytes; block 1 starts at byte
            // 144.
            stream.skipBytes(block * 144);
            int first = 0;
            int second = 0;
            int third = 0;

            // Reads entry + 1 records and keeps only the last; for entry 2 in block 1 the kept
            // bytes are 150, 151 and 152.
            for (int i = 0; i <= entry; ++i) {
                first = stream.readUnsignedByte();
                second = stream.readUnsignedByte();
                third = stream.readUnsignedByte();
            }

            // eight 3-bit skill values packed into three bytes
            byte skillC = (byte) ((first & 224) >> 5);
            // Worked example: a first byte of 180 gives skillC (180 & 224) >> 5 = 5 and skillD
            // (180 & 28) >> 2 = 5. skillE borrows the top bit of the second byte and skillH the
            // top two bits of the third, so every value falls in 0 to 7.
            byte skillD = (byte) ((first & 28) >> 2);
            byte skillE = (byte) ((first & 3) << 1 | (second & 128) >> 7);
            byte skillF = (byte) ((second & 112) >> 4);
            byte skillG = (byte) ((second & 14) >> 1);
            byte skillH = (byte) ((second & 1) << 2 | (third & 192) >> 6);
            byte skillI = (byte) ((third & 56) >> 3);
            byte skillJ = (byte) (third & 7);
            player.skillC = skillC;
            player.skillD = skillD;
            player.skillE = skillE;
            player.skillF = skillF;
            player.skillG = skillG;
            player.skillH = skillH;
            player.skillI = skillI;
            player.skillJ = skillJ;
            stream.close();
            player.index = entry;
        } catch (Exception e) {
        }

        return player;
    }

    /**
     * Stream 66 begins with one unsigned 16-bit offset per block; each block then holds records of
     * an initial byte, a length byte and that many name bytes.
     */
    private static TeamEntry parsePlayerName(TeamEntry player, int entry, int block, DataInputStream stream) {
        try {
            stream.reset();
            // Reads the block's offset at byte 2 * block, then rewinds again, because the offset
            // counts from the start of the stream.
            stream.skipBytes(block << 1);
            int offset = stream.readUnsignedShort();
            stream.reset();
            stream.skipBytes(offset);

            // Walks entry + 1 records, because records vary in length and cannot be reached by
            // arithmetic; only the last one read is kept.
            for (int i = 0; i <= entry; ++i) {
                player.initial = (char) stream.readByte();
                byte nameLength = stream.readByte();
                ResourceLoader.readBuffer(stream, scratchBuffer, nameLength);
                if (i == entry) {
                    player.name = scratchBuffer.copy();
                    // The label is the initial, a period and a space, then the name; a name of 2
                    // characters gives a 5-character label, hence the length + 3.
                    player.label = new Buffer(player.name.length() + 3);
                    player.label.append((new StringBuffer()).append(player.initial).append(". ").toString());
                    player.label.append(player.name);
                }
            }

            stream.close();
        } catch (Exception e) {
        }

        return player;
    }

    /**
     * Called once per finished user game. First it simulates the other teams' games for the
     * current week or playoff round, then it appends the user's own result, updates GameState
     * tallies, rebuilds standings and sets GameState.seasonOutcome to a code that tells callers
     * what happens next.
     */
    static final void simulateGame() {
        // Flag 256 is set only by the two season starters and is cleared at the end of this
        // method, so the first call after a season starts skips both the league simulation and the
        // outcome codes.
        if (!GameState.hasFlag(256) && isSeasonStage()) {
            if (!GameState.hasFlag(32)) {
                if (isFullSeason()) {
                    playWeekGames();
                } else {
                    // Stage 1 has no fixed schedule, so every team other than the user and cpu
                    // teams is paired at random for this week.
                    unscheduledStart = gameCount;
                    int userId = GameState.userTeam.teamId;
                    int cpuId = GameState.cpuTeam.teamId;

                    for (int team = 0; team != teamCount; ++team) {
                        if (team != userId && team != cpuId && !isTeamScheduled(team)) {
                            int opponent = MatchEngine.randomRange(team + 1, teamCount - 1);

                            // Candidates are only ids above team: the search starts at a random id
                            // in team+1 to teamCount-1 and wraps back to team+1. From week 4 on
                            // (seasonWeek >= 4) the opponent must share the team's division, which
                            // is the same 4 split assignOpponents uses for the user's slots.
                            do {
                                ++opponent;
                                if (opponent == teamCount) {
                                    opponent = team + 1;
                                }
                            } while (opponent == userId || opponent == cpuId || opponent == team || GameState.seasonWeek >= 4 && !sameDivision(team, opponent) || isTeamScheduled(opponent));

                            playGame(team, opponent, false);
                        }
                    }

                    // seasonWeek counts weeks in both regular-season stages; advanceUserGame reads
                    // drawnOpponents[seasonWeek] in stage 1.
                    ++GameState.seasonWeek;
                }
            } else if (isLargeBracket()) {
                // The larger bracket with wild cards; playPlayoffRound increments playoffRound itself.
                playPlayoffRound();
            } else {
                // In the smaller bracket only one game is simulated, between the other
                // conference's two best division winners, and it is tagged round 0.
                if (GameState.playoffRound == 0) {
                    byte[][] standings = rankDivisionWinners(otherConference());
                    playGame(standings[0][0], standings[1][0], true);
                }

                ++GameState.playoffRound;
            }
        }

        // The user's game is recorded with matchScore[0] and matchScore[1] as scores. A round of -1 is
        // masked by addGame to 7, a round pickPlayoffTeam never asks for, so the user's own
        // playoff games are never taken as another pairing's result.
        if (isSeasonStage()) {
            if (!GameState.hasFlag(32)) {
                ++GameState.seasonGamesPlayed;
                addGame(GameState.userTeam.teamId, GameState.cpuTeam.teamId, GameState.matchScore[0], GameState.matchScore[1], -1, false);
            } else {
                addGame(GameState.userTeam.teamId, GameState.cpuTeam.teamId, GameState.matchScore[0], GameState.matchScore[1], -1, true);
            }
        }

        // seasonWins goes up only on a user win and is compared further down with 10 or 4 to
        // decide a wild-card place.
        ++GameState.careerGames;
        GameState.careerPointsAgainst += GameState.matchScore[1];
        GameState.careerPointsFor += GameState.matchScore[0];
        if (GameState.matchScore[0] > GameState.matchScore[1]) {
            ++GameState.careerWins;
            ++GameState.seasonWins;
        } else if (GameState.matchScore[0] == GameState.matchScore[1]) {
            ++GameState.careerTies;
        }

        // Standings are rebuilt after the user's game is appended, so the division-winner test
        // below counts it.
        recomputeStandings();
        if (!GameState.hasFlag(256) && isSeasonStage()) {
            if (!GameState.hasFlag(32)) {
                System.out.println("- NOT IN PLAYOFF MODE");
                boolean inPlayoffs = false;
                // seasonOutcome becomes 1 while regular-season games remain. When seasonGamesPlayed
                // reaches the season length (7 in stage 1, 16 in stage 2), it becomes 3 if the
                // user qualifies and 2 if not.
                if (GameState.seasonGamesPlayed < stageWeeks[GameState.seasonStage]) {
                    System.out.println("- Starting a season game");
                    GameState.seasonOutcome = 1;
                } else if (GameState.seasonGamesPlayed == stageWeeks[GameState.seasonStage]) {
                    System.out.println("- Playoffs");
                    // The user qualifies as a division winner, or by win count: at least 10 wins
                    // in stage 2 or at least 4 in stage 1. Flag 128 marks the win-count route, and
                    // later methods use it to place the user on the wild-card side of the bracket.
                    if (GameState.userTeam.teamId == pickDivisionWinner(GameState.userTeam.conference, GameState.userTeam.division)) {
                        inPlayoffs = true;
                    } else if (isFullSeason() && GameState.seasonWins >= 10) {
                        inPlayoffs = true;
                        GameState.flags |= 128;
                    } else if (!isFullSeason() && GameState.seasonWins >= 4) {
                        inPlayoffs = true;
                        GameState.flags |= 128;
                    }

                    if (inPlayoffs) {
                        System.out.println("- Player is in the playoffs, getting playoff opponent");
                        GameState.flags |= 32;
                        GameState.seasonOutcome = 3;
                    } else {
                        System.out.println("- Player not in playoffs");
                        GameState.seasonOutcome = 2;
                    }
                }
            } else {
                System.out.println("- IN PLAYOFF MODE");
                if (!GameState.hasFlag(64)) {
                    System.out.println("- Not in championship");
                    // A loss in any playoff round gives code 4. playoffRound has already been advanced
                    // for this round, so with playoffFormat 1 (four rounds) the final round is reached
                    // when playoffRound is 3, and with playoffFormat 0 when it is 1.
                    if (GameState.matchScore[0] < GameState.matchScore[1]) {
                        GameState.seasonOutcome = 4;
                    } else {
                        System.out.println("- We won, getting next opponent");
                        if (GameState.playoffRound == playoffRounds[GameState.playoffFormat] - 1) {
                            System.out.println("- IN THE CHAMPIONSHIPS");
                            GameState.seasonOutcome = 5;
                            GameState.flags |= 64;
                        }
                    }
                } else if (GameState.matchScore[0] < GameState.matchScore[1]) {
                    GameState.seasonOutcome = 4;
                } else {
                    GameState.seasonOutcome = 7;
                }
            }
        }

        // 259 is 256 | 2 | 1, the three flag bits this class tests for the season-start and
        // locked-matchup states.
        GameState.setFlag(259, false);
    }

    /**
     * Both starters reset the season and set flag 256 so the first simulateGame skips the league
     * simulation; they differ only in the matchup, current ids here and the fixed pair 28 and 7 in
     * startNewSeason.
     */
    static final void startSeasonAtCurrent() {
        resetSeasonState();
        GameState.flags |= 256;
        GameState.setTeams(GameState.userTeamId, GameState.cpuTeamId);
        GameState.firstPossessionSide = 0;
    }

    static final void startNewSeason() {
        resetSeasonState();
        GameState.flags |= 256;
        GameState.setTeams(28, 7);
        GameState.firstPossessionSide = 0;
    }

    static final void resetSeasonState() {
        // 483 is 256 | 128 | 64 | 32 | 2 | 1, every flag bit this class reads or sets.
        GameState.setFlag(483, false);
        GameState.seasonGamesPlayed = 0;
        GameState.seasonWins = 0;
        GameState.playoffRound = 0;
        GameState.sacks = 0;
        GameState.seasonWeek = 0;
        GameState.ballOn = 0;
        GameState.pendingPlay = 0;
        GameState.seasonStage = 0;
        gameCount = 0;
        GameState.seasonOutcome = 0;
        // seasonStage was just set to 0, so seasonWeeks always becomes stageWeeks[0], which is 1;
        // quarterMinutes becomes 3, 5 or 7 depending on quarterLengthIndex.
        GameState.seasonWeeks = stageWeeks[GameState.seasonStage];
        GameState.quarterMinutes = quarterLengths[GameState.quarterLengthIndex];

        // A -1 in slot 0 is what tells assignOpponents that opponents have not yet been drawn.
        for (int i = 0; i < 7; ++i) {
            GameState.drawnOpponents[i] = -1;
        }

        GameState.setTeams(GameState.userTeamId, GameState.cpuTeamId);
    }

    /**
     * Picks the user's next pairing unless the matchup is locked. It always clears gameCount
     * afterwards, so every standings method sees an empty log until new games are added.
     */
    static final void advanceToNextMatchup() {
        GameState.seasonWeeks = stageWeeks[GameState.seasonStage];
        GameState.quarterMinutes = quarterLengths[GameState.quarterLengthIndex];
        GameState.userTeam = teams[GameState.userTeamId];
        // Codes 1, 3 and 5 are the ones simulateGame sets when another game follows right away;
        // with flags 1 or 2 set, those also keep the current teams.
        boolean matchupLocked = GameState.hasFlag(1) || GameState.hasFlag(2) || GameState.seasonOutcome == 1 || GameState.seasonOutcome == 3 || GameState.seasonOutcome == 5;
        if (!matchupLocked) {
            if (isSeasonStage()) {
                advanceUserGame();
                GameState.seasonOutcome = 1;
            } else {
                GameState.setTeams(GameState.userTeamId, GameState.cpuTeamId);
            }
        }

        gameCount = 0;
        GameState.setFlag(2, false);
    }

    // returns the two best non-division-winner teams of a conference, excluding the user's team
    private static byte[] pickWildCards(int conference) {
        // The array holds 16 records, so the conference must have exactly 16 teams: fewer leaves
        // null rows that the sort reads, and more overflows the array.
        byte[][] records = new byte[16][];
        int count = 0;

        int i;
        int j;
        for (i = 0; i < teamCount; ++i) {
            if (teams[i].conference == conference) {
                int teamId = teams[i].teamId;
                byte[] record;
                (record = new byte[6])[0] = (byte) teamId;

                for (int game = 0; game < gameCount; ++game) {
                    byte teamA = gameTeamA[game];
                    byte teamB = gameTeamB[game];
                    if (!isPlayoffGame(game)) {
                        if (teamId == teamA) {
                            // Only games against same-conference opponents count, and playoff
                            // games (bit 3 set) are skipped.
                            if (sameConference(teamId, teamB)) {
                                if (gameScoreA[game] > gameScoreB[game]) {
                                    ++record[1];
                                    record[4] = (byte) (record[4] + 2);
                                } else if (gameScoreA[game] < gameScoreB[game]) {
                                    ++record[2];
                                } else {
                                    ++record[3];
                                    ++record[4];
                                }
                            }
                        } else if (teamId == teamB) {
                            if (sameConference(teamId, teamA)) {
                                if (gameScoreB[game] > gameScoreA[game]) {
                                    ++record[1];
                                    record[4] = (byte) (record[4] + 2);
                                } else if (gameScoreB[game] < gameScoreA[game]) {
                                    ++record[2];
                                } else {
                                    ++record[3];
                                    ++record[4];
                                }
                            }
                        }
                    }
                }

                records[count] = record;
                ++count;
            }
        }

        // Fifteen passes of adjacent swaps sort the 16 rows by points, high to low. A swap needs
        // strictly fewer points, so teams with equal points keep their order in the teams array.
        for (i = 0; i < 15; ++i) {
            for (j = 0; j < 15; ++j) {
                if (records[j][4] < records[j + 1][4]) {
                    byte[] swap = records[j];
                    records[j] = records[j + 1];
                    records[j + 1] = swap;
                }
            }
        }

        byte[] divisionWinners = new byte[8];

        // Division number d splits into conference d >> 2 and division d & 3; for example, 6 is
        // conference 1, division 2. pickDivisionWinner may break ties at random, so these picks
        // can differ from those of another call.
        for (int division = 7; division >= 0; --division) {
            divisionWinners[division] = pickDivisionWinner(division >> 2, division & 3);
        }

        byte[] wildCards = new byte[2];
        int found = 0;

        // Walks down from the best record, skipping division winners and the user's team; if fewer
        // than two teams qualify, the remaining entries stay 0.
        for (int k = 0; found < 2 && k < records.length; ++k) {
            byte candidate = records[k][0];
            boolean isDivisionWinner = false;

            for (int w = 0; w < divisionWinners.length; ++w) {
                if (divisionWinners[w] == candidate) {
                    isDivisionWinner = true;
                    break;
                }
            }

            if (!isDivisionWinner && records[k][0] != GameState.userTeam.teamId) {
                wildCards[found++] = records[k][0];
            }
        }

        return wildCards;
    }

    /**
     * Seeds a conference's four division winners by their full record, which counts all
     * non-playoff games including those across conferences. Points 20, 24, 18, 24 for divisions 0
     * to 3 sort to division 1, division 3, division 0, division 2, because equal points keep
     * division order.
     */
    private static byte[][] rankDivisionWinners(int conference) {
        int i;
        byte[][] records = new byte[4][];

        for (i = 0; i < 4; ++i) {
            records[i] = buildTeamRecord(pickDivisionWinner(conference, i));
        }

        for (i = 0; i < 3; ++i) {
            for (int j = 0; j < 3; ++j) {
                if (records[j][4] < records[j + 1][4]) {
                    byte[] swap = records[j];
                    records[j] = records[j + 1];
                    records[j + 1] = swap;
                }
            }
        }

        return records;
    }

    private static byte pickDivisionWinner(int conference, int division) {
        byte winner = 0;
        byte count = 0;
        // Sized for exactly four teams per division; any other count breaks the sort or the
        // collection.
        byte[][] records = new byte[4][];

        for (int i = 0; i < teamCount; ++i) {
            if (teams[i].conference == conference && teams[i].division == division) {
                records[count++] = buildTeamRecord(teams[i].teamId);
            }
        }

        for (int pass = 0; pass < 3; ++pass) {
            for (int j = 0; j < 3; ++j) {
                if (records[j][4] < records[j + 1][4]) {
                    byte[] swap = records[j];
                    records[j] = records[j + 1];
                    records[j + 1] = swap;
                }
            }
        }

        byte[] first = records[0];
        byte[] second = records[1];
        byte[] third = records[2];
        // A clear points leader wins outright. A tie among the top three goes to division-only
        // records, and a tie between only the top two goes to head-to-head results.
        if (first[4] > second[4]) {
            winner = first[0];
        } else if (first[4] == second[4] && first[4] == third[4]) {
            // three-way tie: decide on division-only records, then at random
            winner = 0;
            // The division-only leader wins even if it was fourth overall, since all four rivals
            // are ranked again.
            byte[][] divisionRecords = rankTeamsInDivision(conference, division);
            byte[] divFirst = divisionRecords[0];
            byte[] divSecond = divisionRecords[1];
            byte[] divThird = divisionRecords[2];
            byte[] divFourth = divisionRecords[3];
            // One roll in 0 to 99 serves every tie size: two-way 0-49 and 50-99, three-way 0-32,
            // 33-65 and 66-99, four-way in quarters. A roll of 70 in a four-way tie picks
            // divThird.
            int roll = randomBelow(100);
            if (divFirst[4] > divSecond[4]) {
                winner = divFirst[0];
            } else if (divFirst[4] == divSecond[4]) {
                if (divFirst[4] != divThird[4]) {
                    if (roll < 50) {
                        winner = divFirst[0];
                    } else {
                        winner = divSecond[0];
                    }
                } else if (divFirst[4] == divFourth[4]) {
                    if (roll < 25) {
                        winner = divFirst[0];
                    } else if (roll >= 50) {
                        if (roll < 75) {
                            winner = divThird[0];
                        } else {
                            winner = divFourth[0];
                        }
                    } else {
                        winner = divSecond[0];
                    }
                } else if (roll < 33) {
                    winner = divFirst[0];
                } else if (roll >= 66) {
                    winner = divThird[0];
                } else {
                    winner = divSecond[0];
                }
            }
        } else if (first[4] == second[4]) {
            // two-way tie: head-to-head results first
            byte firstId = first[0];
            byte secondId = second[0];
            int firstWins = 0;
            int secondWins = 0;

            // Both orders of the pairing are counted, and playoff games are not filtered out here.
            for (int game = 0; game < gameCount; ++game) {
                if (gameTeamA[game] == firstId && gameTeamB[game] == secondId) {
                    if (gameScoreA[game] > gameScoreB[game]) {
                        ++firstWins;
                    } else {
                        ++secondWins;
                    }
                } else if (gameTeamA[game] == secondId && gameTeamB[game] == firstId) {
                    if (gameScoreB[game] > gameScoreA[game]) {
                        ++firstWins;
                    } else {
                        ++secondWins;
                    }
                }
            }

            // Outcome is 0 when first won more meetings, 1 when second did, and 2 when they are
            // level, which includes never having met; a 2-1 series gives 0.
            byte outcome = firstWins - secondWins > 0 ? 0 : firstWins - secondWins < 0 ? (byte) 1 : 2;
            switch (outcome) {
                case 0:
                    winner = first[0];
                    break;
                case 1:
                    winner = second[0];
                    break;
                default:
                    byte firstPoints = 0;
                    byte secondPoints = 0;
                    // When head-to-head is level, division-only points decide, and equal points
                    // fall to a coin flip on randomBelow(100) < 50.
                    byte[][] divisionTable = rankTeamsInDivision(getConference(firstId), getDivision(firstId));

                    for (int k = 0; k < 4; ++k) {
                        if (divisionTable[k][0] == firstId) {
                            firstPoints = divisionTable[k][4];
                        } else if (divisionTable[k][0] == secondId) {
                            secondPoints = divisionTable[k][4];
                        }
                    }

                    if (firstPoints > secondPoints) {
                        winner = firstId;
                    } else if (firstPoints >= secondPoints && randomBelow(100) < 50) {
                        winner = firstId;
                    } else {
                        winner = secondId;
                    }
            }
        }

        return winner;
    }

    // record layout: [0] team id, [1] wins, [2] losses, [3] ties, [4] points
    private static byte[] buildTeamRecord(int teamId) {
        // Points are two per win and one per tie over every non-playoff game; results W, W, T, L
        // give [id, 2, 1, 1, 5]. Index 5 is never written.
        byte[] record;
        (record = new byte[6])[0] = (byte) teamId;

        for (int game = 0; game < gameCount; ++game) {
            if (!isPlayoffGame(game)) {
                if (gameTeamA[game] == teamId) {
                    if (gameScoreA[game] > gameScoreB[game]) {
                        ++record[1];
                        record[4] = (byte) (record[4] + 2);
                    } else if (gameScoreA[game] < gameScoreB[game]) {
                        ++record[2];
                    } else {
                        ++record[3];
                        ++record[4];
                    }
                } else if (gameTeamB[game] == teamId) {
                    if (gameScoreB[game] > gameScoreA[game]) {
                        ++record[1];
                        record[4] = (byte) (record[4] + 2);
                    } else if (gameScoreB[game] < gameScoreA[game]) {
                        ++record[2];
                    } else {
                        ++record[3];
                        ++record[4];
                    }
                }
            }
        }

        return record;
    }

    /**
     * Indexes teams by id, relying on entry i holding team id i.
     */
    private static int getConference(int teamId) {
        return teams[teamId].conference;
    }

    private static int getDivision(int teamId) {
        return teams[teamId].division;
    }

    /**
     * Division numbers repeat in each conference (0 to 3), so the conference must match too.
     */
    private static boolean sameDivision(int teamA, int teamB) {
        return getConference(teamA) == getConference(teamB) && getDivision(teamA) == getDivision(teamB);
    }

    private static boolean sameConference(int teamA, int teamB) {
        return getConference(teamA) == getConference(teamB);
    }

    /**
     * Collects the same four teams as pickDivisionWinner but counts only games between division
     * rivals, and returns all four rows sorted by those points for the tie-break paths.
     */
    private static byte[][] rankTeamsInDivision(int conference, int division) {
        byte[][] records = new byte[4][];
        int count = 0;

        int i;
        for (i = 0; i < teamCount; ++i) {
            if (teams[i].conference == conference && teams[i].division == division) {
                int teamId = teams[i].teamId;
                byte[] record;
                (record = new byte[6])[0] = (byte) teamId;

                for (int game = 0; game < gameCount; ++game) {
                    byte teamA = gameTeamA[game];
                    byte teamB = gameTeamB[game];
                    if (!isPlayoffGame(game)) {
                        if (teamId == teamA) {
                            if (sameDivision(teamId, teamB)) {
                                if (gameScoreA[game] > gameScoreB[game]) {
                                    ++record[1];
                                    record[4] = (byte) (record[4] + 2);
                                } else if (gameScoreA[game] < gameScoreB[game]) {
                                    ++record[2];
                                } else {
                                    ++record[3];
                                    ++record[4];
                                }
                            }
                        } else if (teamId == teamB && sameDivision(teamId, teamA)) {
                            if (gameScoreB[game] > gameScoreA[game]) {
                                ++record[1];
                                record[4] = (byte) (record[4] + 2);
                            } else if (gameScoreB[game] < gameScoreA[game]) {
                                ++record[2];
                            } else {
                                ++record[3];
                                ++record[4];
                            }
                        }
                    }
                }

                records[count] = record;
                ++count;
            }
        }

        for (i = 0; i < 3; ++i) {
            for (int j = 0; j < 3; ++j) {
                if (records[j][4] < records[j + 1][4]) {
                    byte[] swap = records[j];
                    records[j] = records[j + 1];
                    records[j + 1] = swap;
                }
            }
        }

        return records;
    }

    /**
     * Returns the winner of the first unused playoff game of the given round whose team A is in
     * the conference, then marks that game used, so a second call for the same round yields the
     * next game. Rounds are tagged by playoffRound at play time: first-round games are 0, second 1,
     * third 2.
     */
    private static int pickPlayoffTeam(int conference, int round) {
        byte winner = -1;
        boolean found = false;

        for (int game = 0; game < gameCount && !found; ++game) {
            if (isPlayoffGame(game) && getGameRound(game) == round && (gameFlags[game] & 16) == 0 && getConference(gameTeamA[game]) == conference) {
                if (gameScoreA[game] > gameScoreB[game]) {
                    winner = gameTeamA[game];
                } else {
                    winner = gameTeamB[game];
                }

                // The mark is also recorded for undoLastGameMark, which can clear only the
                // latest one.
                markGameUsed(game, true);
                found = true;
            }
        }

        // With no matching unused game the result is team 0, a valid id.
        if (winner == -1) {
            winner = 0;
        }

        return winner;
    }

    /**
     * True only in the larger bracket and only for the top two seeds; playPlayoffRound leaves
     * those two seeds out of the first round.
     */
    static final boolean hasFirstRoundBye() {
        if (isLargeBracket()) {
            byte[][] standings = rankDivisionWinners(GameState.userTeam.conference);
            return GameState.userTeam.teamId == standings[0][0] || GameState.userTeam.teamId == standings[1][0];
        } else {
            return false;
        }
    }

    /**
     * Reports flag 128, which simulateGame sets when the user qualifies on the win count rather
     * than as a division winner.
     */
    static final boolean isWildCard() {
        return GameState.hasFlag(128);
    }

    /**
     * Stage 2 takes the opponent from scheduleTable; stage 1 takes it from the drawn slots. Other
     * stages do nothing.
     */
    private static void advanceUserGame() {
        if (stageWeeks[GameState.seasonStage] == 16) {
            // Week 3, for example, spans entries 48 to 63.
            int weekStart = GameState.seasonWeek << 4;
            int weekEnd = weekStart + 16;
            int opponent;
            // If the user has no game this week, the week is simulated for the others, which
            // advances seasonWeek, and the next week is searched.
            if ((opponent = findOpponent(weekStart, weekEnd, GameState.userTeam.teamId)) == -1) {
                playWeekGames();
                weekStart = GameState.seasonWeek << 4;
                weekEnd = weekStart + 16;
                opponent = findOpponent(weekStart, weekEnd, GameState.userTeam.teamId);
            }

            GameState.setTeams(GameState.userTeamId, opponent);
        } else if (stageWeeks[GameState.seasonStage] == 7) {
            if (GameState.seasonWeek < 7) {
                GameState.setTeams(GameState.userTeamId, GameState.drawnOpponents[GameState.seasonWeek]);
            }

            GameState.userHome ^= 1;
        }

    }

    // scans the schedule entries in [start, end) for the team and returns its opponent, or -1
    static final int findOpponent(int start, int end, int teamId) {
        // Returns the opponent id, not an index. userHome becomes 0 when the team is in the
        // first byte and 1 when it is in the second. If the team appears twice the later entry
        // wins, and if it never appears userHome is left alone.
        byte opponent = -1;

        while (start < end) {
            if (scheduleTable[start << 1] == teamId) {
                GameState.userHome = 0;
                opponent = scheduleTable[(start << 1) + 1];
            } else if (scheduleTable[(start << 1) + 1] == teamId) {
                GameState.userHome = 1;
                opponent = scheduleTable[start << 1];
            }

            ++start;
        }

        return opponent;
    }

    /**
     * A bound of 0 returns 0 without drawing; otherwise the draw spans 0 to bound - 1.
     */
    private static int randomBelow(int bound) {
        return bound == 0 ? 0 : MatchEngine.randomRange(0, bound - 1);
    }

    /**
     * Chooses the user's next opponent from the stage and playoff progress, then passes it to
     * GameState.setTeams. In the larger bracket the round is playoffRound + 1, and the rankings are
     * recomputed on each call, so random tie-breaks are drawn again.
     */
    static final void setNextMatchup() {
        if (isSeasonStage()) {
            if (GameState.seasonGamesPlayed >= stageWeeks[GameState.seasonStage]) {
                System.out.println("GetNextMatchup(): We are in the playoffs!");
                if (isLargeBracket()) {
                    int opponent = 0;
                    byte[][] standings = rankDivisionWinners(GameState.userTeam.conference);
                    byte[] wildCards = pickWildCards(GameState.userTeam.conference);
                    if (GameState.playoffRound == 0) {
                        System.out.println("GetRegularPlayOffOpponent(): PLAYOFFS ROUND 1");
                        // A wild-card user meets seed 4 directly, while playPlayoffRound simulates
                        // seed 3 against the first wild card.
                        if (GameState.hasFlag(128)) {
                            opponent = standings[3][0];
                        } else if (hasFirstRoundBye()) {
                            playPlayoffRound();
                            opponent = pickPlayoffTeam(GameState.userTeam.conference, 0);
                        } else {
                            // The user is seed 3 or 4 and meets the second wild card;
                            // playPlayoffRound pairs the first wild card with the other seed.
                            opponent = wildCards[1];
                        }
                    } else if (GameState.playoffRound == 1) {
                        System.out.println("GetRegularPlayOffOpponent(): PLAYOFFS ROUND 2");
                        // A wild-card user meets the winner of the round-0 game between the first
                        // wild card and seed 3, in either order; with no such game the result is
                        // team 0.
                        if (GameState.hasFlag(128)) {
                            int seed = wildCards[0];
                            byte divisionTeam = standings[2][0];
                            byte winner = -1;

                            for (int game = 0; game < gameCount; ++game) {
                                if (isPlayoffGame(game) && getGameRound(game) == 0) {
                                    if (gameTeamA[game] == seed && gameTeamB[game] == divisionTeam) {
                                        if (gameScoreA[game] > gameScoreB[game]) {
                                            winner = gameTeamA[game];
                                        } else {
                                            winner = gameTeamB[game];
                                        }
                                    } else if (gameTeamA[game] == divisionTeam && gameTeamB[game] == seed) {
                                        if (gameScoreA[game] > gameScoreB[game]) {
                                            winner = gameTeamA[game];
                                        } else {
                                            winner = gameTeamB[game];
                                        }
                                    }
                                }
                            }

                            if (winner == -1) {
                                winner = 0;
                            }

                            opponent = winner;
                        } else if (hasFirstRoundBye()) {
                            opponent = pickPlayoffTeam(GameState.userTeam.conference, 0);
                        } else {
                            opponent = standings[1][0];
                        }
                    } else if (GameState.playoffRound == 2) {
                        System.out.println("GetRegularPlayOffOpponent(): PLAYOFFS ROUND 3");
                        // The third round draws a round-1 winner from the user's conference, and
                        // the fourth draws the other conference's round-2 winner.
                        opponent = pickPlayoffTeam(GameState.userTeam.conference, 1);
                    } else if (GameState.playoffRound == 3) {
                        System.out.println("GetRegularPlayOffOpponent(): PLAYOFFS ROUND 4");
                        opponent = pickPlayoffTeam(otherConference(), 2);
                    }

                    GameState.setTeams(GameState.userTeamId, opponent);
                } else {
                    // In the smaller bracket the first opponent is the best division winner other
                    // than the user: seed 2 if the user is seed 1, otherwise seed 1.
                    boolean found = false;
                    int opponent = 0;
                    if (GameState.playoffRound == 0) {
                        byte[][] standings = rankDivisionWinners(GameState.userTeam.conference);

                        for (int i = 0; i < standings.length && !found; ++i) {
                            if (standings[i][0] != GameState.userTeam.teamId) {
                                opponent = standings[i][0];
                                found = true;
                            }
                        }
                    } else {
                        opponent = pickPlayoffTeam(otherConference(), 0);
                    }

                    GameState.setTeams(GameState.userTeamId, opponent);
                }
            } else {
                // Stage 1 draws seven opponents once per season (assignOpponents does nothing if
                // they exist), and stage 2 reads scheduleTable.
                System.out.println("GetNextMatchup(): Getting next season opponent!");
                if (!isFullSeason()) {
                    assignOpponents(GameState.userTeam.teamId, false);
                }

                advanceUserGame();
            }
        } else {
            // Stage 0 keeps the current pair of ids.
            GameState.setTeams(GameState.userTeamId, GameState.cpuTeamId);
        }

    }

    /**
     * Draws seven distinct opponents by rejection, retrying a slot by stepping slot back. Slots 0
     * to 3 must come from other divisions and slots 4 to 6 from the team's own, so with four-team
     * divisions the last three slots always hold the three division rivals in random order.
     */
    static final void assignOpponents(int teamId, boolean reset) {
        int candidate;
        int slot;
        if (!reset) {
            // Without reset, an already-filled slot 0 keeps the existing draw.
            if (GameState.drawnOpponents[0] != -1) {
                return;
            }
        } else {
            for (slot = 0; slot < 7; ++slot) {
                GameState.drawnOpponents[slot] = -1;
            }
        }

        // The week counter restarts, since advanceUserGame reads drawnOpponents[seasonWeek].
        GameState.seasonWeek = 0;

        for (slot = 0; slot != 7; ++slot) {
            while ((candidate = MatchEngine.randomRange(0, teamCount - 1)) == teamId) {
            }

            boolean alreadyPicked = false;

            for (int i = 0; i < 7; ++i) {
                if (GameState.drawnOpponents[i] == candidate) {
                    alreadyPicked = true;
                    break;
                }
            }

            // the first four opponents come from other divisions, the rest from the team's own
            if (alreadyPicked || slot < 4 && sameDivision(candidate, teamId) || slot >= 4 && !sameDivision(candidate, teamId)) {
                --slot;
            } else {
                GameState.drawnOpponents[slot] = (short) candidate;
            }
        }

    }

    /**
     * Simulates one round of the larger bracket for every game except the user's own, then
     * advances playoffRound. Games are tagged with playoffRound before the increment, so rounds 1, 2 and 3
     * are stored as 0, 1 and 2.
     */
    private static void playPlayoffRound() {
        int userConference = GameState.userTeam.conference;
        int otherConference = otherConference();
        byte[] userWildCards = pickWildCards(userConference);
        byte[] otherWildCards = pickWildCards(otherConference);
        byte[][] userStandings = rankDivisionWinners(userConference);
        byte[][] otherStandings = rankDivisionWinners(otherConference);
        // Round 1 in the other conference: first wild card at seed 3 and second wild card at seed
        // 4. Seeds 1 and 2 sit out.
        if (GameState.playoffRound == 0) {
            System.out.println("PlayRegularPlayOffRound(): PLAYOFFS ROUND 1");
            playGame(otherWildCards[0], otherStandings[2][0], true);
            playGame(otherWildCards[1], otherStandings[3][0], true);
            // A wild-card user plays seed 4 personally, so only seed 3 against the first wild card
            // is simulated.
            if (GameState.hasFlag(128)) {
                playGame(userStandings[2][0], userWildCards[0], true);
            } else if (hasFirstRoundBye()) {
                playGame(userWildCards[0], userStandings[2][0], true);
                playGame(userWildCards[1], userStandings[3][0], true);
            } else {
                // The user is seed 3 or 4, so the other of those two seeds hosts the first wild
                // card.
                byte wildCard = userWildCards[0];
                byte host;
                if (GameState.userTeam.teamId == userStandings[3][0]) {
                    host = userStandings[2][0];
                } else {
                    host = userStandings[3][0];
                }

                playGame(host, wildCard, true);
            }
        } else if (GameState.playoffRound == 1) {
            System.out.println("PlayRegularPlayOffRound(): PLAYOFFS ROUND 2");
            // Each pickPlayoffTeam call consumes one round-0 winner in game order: the first meets
            // seed 1 and the second meets seed 2.
            playGame(pickPlayoffTeam(otherConference(), 0), otherStandings[0][0], true);
            playGame(pickPlayoffTeam(otherConference(), 0), otherStandings[1][0], true);
            // In the user's conference only one game is simulated. The user's own round-1 game was
            // stored with round 7, so pickPlayoffTeam here returns the other round-0 winner; a
            // wild-card user meets that winner, so seeds 1 and 2 meet.
            if (GameState.hasFlag(128)) {
                playGame(userStandings[1][0], userStandings[0][0], true);
            } else if (hasFirstRoundBye()) {
                byte host;
                if (GameState.userTeam.teamId == userStandings[0][0]) {
                    host = userStandings[1][0];
                } else {
                    host = userStandings[0][0];
                }

                playGame(host, pickPlayoffTeam(GameState.userTeam.conference, 0), true);
            } else {
                playGame(userStandings[0][0], pickPlayoffTeam(GameState.userTeam.conference, 0), true);
            }
        } else if (GameState.playoffRound == 2) {
            System.out.println("PlayRegularPlayOffRound(): PLAYOFFS ROUND 3");
            // Round 3 is simulated only for the other conference; the user's conference decides it
            // in the user's own game.
            playGame(pickPlayoffTeam(otherConference(), 1), pickPlayoffTeam(otherConference(), 1), true);
        }

        ++GameState.playoffRound;
    }

    private static int otherConference() {
        return GameState.userTeam.conference == 0 ? 1 : 0;
    }

    /**
     * Plays all 16 entries of week seasonWeek except the user's pairing, then advances seasonWeek;
     * from week 17 on nothing happens.
     */
    private static void playWeekGames() {
        boolean done = false;
        int played = 0;
        int entry = GameState.seasonWeek << 4;
        if (GameState.seasonWeek < 17) {
            while (!done) {
                byte teamA = scheduleTable[entry << 1];
                byte teamB = scheduleTable[(entry << 1) + 1];
                if (teamA != GameState.userTeam.teamId && teamB != GameState.userTeam.teamId) {
                    playGame(teamA, teamB, false);
                }

                if (played == 15) {
                    done = true;
                }

                ++entry;
                ++played;
            }

            ++GameState.seasonWeek;
        }

    }

    /**
     * Negative ids skip the game entirely. Otherwise each side scores (own offense - rival defense
     * + roll 0..49) / 3, clamped at 0, and the pair is re-rolled until the scores differ.
     */
    private static void playGame(int teamA, int teamB, boolean playoff) {
        int edgeA = 0;
        int edgeB = 0;
        int rollA = 0;
        int rollB = 0;
        int scoreA = 0;
        int scoreB = 0;
        boolean decided = false;
        if (teamA > -1 && teamB > -1) {
            // reroll until the game does not end in a tie
            while (!decided) {
                edgeA = teams[teamA].offense - teams[teamB].defense;
                edgeB = teams[teamB].offense - teams[teamA].defense;
                rollA = randomBelow(50);
                rollB = randomBelow(50);
                // Example: offense 70 against defense 60 with roll 20 gives 30 / 3 = 10, and an
                // edge of -5 with roll 17 gives 12 / 3 = 4; after mapping the score is 10 to 3.
                scoreA = (edgeA + rollA) / 3;
                scoreB = (edgeB + rollB) / 3;
                if (scoreA < 0) {
                    scoreA = 0;
                }

                if (scoreB < 0) {
                    scoreB = 0;
                }

                if (scoreA != scoreB) {
                    decided = true;
                }
            }

            // mapScoreHigh never lowers a score and mapScoreLow never raises one, so the winner
            // stays strictly ahead after mapping.
            if (scoreA > scoreB) {
                scoreA = mapScoreHigh(scoreA);
                scoreB = mapScoreLow(scoreB);
            } else {
                scoreA = mapScoreLow(scoreA);
                scoreB = mapScoreHigh(scoreB);
            }

            // Simulated playoff games are tagged with the current playoffRound as their round; regular
            // games get -1.
            addGame(teamA, teamB, scoreA, scoreB, playoff ? GameState.playoffRound : -1, playoff);
        }

    }

    /**
     * Raises a raw winning score: 1 and 2 become 3, 4 and 5 become 6, 8 becomes 9, 11 and 12
     * become 13; 0, 3, 6, 7, 9, 10 and anything above 12 are kept.
     */
    private static int mapScoreHigh(int score) {
        switch (score) {
            case 1:
            case 2:
                score = 3;
                break;
            case 3:
            case 6:
            case 7:
            case 9:
            case 10:
            default:
                break;
            case 4:
            case 5:
                score = 6;
                break;
            case 8:
                score = 9;
                break;
            case 11:
            case 12:
                score = 13;
        }

        return score;
    }

    /**
     * Lowers a raw losing score: 1 and 2 become 0, 4 and 5 become 3, 8 becomes 7, 11 and 12 become
     * 10; other values are kept.
     */
    private static int mapScoreLow(int score) {
        switch (score) {
            case 1:
            case 2:
                score = 0;
                break;
            case 3:
            case 6:
            case 7:
            case 9:
            case 10:
            default:
                break;
            case 4:
            case 5:
                score = 3;
                break;
            case 8:
                score = 7;
                break;
            case 11:
            case 12:
                score = 10;
        }

        return score;
    }

    private static boolean isTeamScheduled(int teamId) {
        for (int game = unscheduledStart; game < gameCount; ++game) {
            if (gameTeamA[game] == teamId || gameTeamB[game] == teamId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Round 7 marks the user's playoff games, which are stored with round -1.
     */
    private static int getGameRound(int game) {
        return gameFlags[game] & 7;
    }

    /**
     * Bit 3 is set by addGame for playoff games, which is why the standings methods skip games
     * where this is true.
     */
    private static boolean isPlayoffGame(int game) {
        return (gameFlags[game] & 8) != 0;
    }

    private static void markGameUsed(int game, boolean used) {
        lastMarkedGame = game;
        lastMarkUsed = used;
        // 239 keeps every bit except 16, so only the used mark changes.
        gameFlags[game] = (byte) (gameFlags[game] & 239 | (used ? 16 : 0));
    }

    /**
     * Undoes only the most recent mark, and only once, since clearing it also clears
     * lastMarkUsed; addGame clears lastMarkUsed too, so a new game cancels any pending undo.
     */
    static final void undoLastGameMark() {
        if (lastMarkUsed && lastMarkedGame != -1) {
            markGameUsed(lastMarkedGame, false);
            GameState.saveGame();
        }

    }

    private static void addGame(int teamA, int teamB, int scoreA, int scoreB, int round, boolean playoff) {
        gameTeamA[gameCount] = (byte) teamA;
        gameTeamB[gameCount] = (byte) teamB;
        gameScoreA[gameCount] = scoreA;
        gameScoreB[gameCount] = scoreB;
        // Writes the round's low three bits, then bit 3 from playoff, then clears the used bit
        // through markGameUsed.
        gameFlags[gameCount] = (byte) (gameFlags[gameCount] & 248 | round & 7);
        gameFlags[gameCount] = (byte) (gameFlags[gameCount] & 247 | (playoff ? 8 : 0));
        markGameUsed(gameCount, false);
        ++gameCount;
    }

    /**
     * Rebuilds wins, losses and games played from every live row, playoff and user games included;
     * a tied game counts only toward games played.
     */
    static final void recomputeStandings() {
        int i;
        for (i = 0; i < teamCount; ++i) {
            Team team = teams[i];
            team.losses = 0;
            team.wins = 0;
            team.gamesPlayed = 0;
        }

        for (i = 0; i < gameCount; ++i) {
            if (gameScoreA[i] > gameScoreB[i]) {
                ++teams[gameTeamA[i]].wins;
                ++teams[gameTeamB[i]].losses;
            } else if (gameScoreA[i] < gameScoreB[i]) {
                ++teams[gameTeamB[i]].wins;
                ++teams[gameTeamA[i]].losses;
            }

            ++teams[gameTeamB[i]].gamesPlayed;
            ++teams[gameTeamA[i]].gamesPlayed;
        }

    }

    /**
     * Writes all 284 rows whatever gameCount is, then one roster index per slot of the user's
     * side, with -1 for an empty slot; loadState reads them back in the same order.
     */
    static final void saveState() {
        GameState.writeInt(gameCount);
        GameState.writeByte(unscheduledStart);

        int i;
        for (i = 0; i < 284; ++i) {
            GameState.writeByte(gameTeamA[i]);
            GameState.writeByte(gameTeamB[i]);
            GameState.writeInt(gameScoreA[i]);
            GameState.writeInt(gameScoreB[i]);
            GameState.writeByte(gameFlags[i]);
        }

        for (i = 0; i < 48; ++i) {
            if (rosters[0][i] != null) {
                GameState.writeByte(rosters[0][i].index);
            } else {
                GameState.writeByte(-1);
            }
        }

    }

    /**
     * Expects loadMatchupData to have run already, since the roster reordering matches players by
     * the index it set.
     */
    static final void loadState() {
        gameCount = GameState.readInt();
        unscheduledStart = GameState.readByte();

        int i;
        for (i = 0; i < 284; ++i) {
            gameTeamA[i] = GameState.readByte();
            gameTeamB[i] = GameState.readByte();
            gameScoreA[i] = GameState.readInt();
            gameScoreB[i] = GameState.readInt();
            gameFlags[i] = GameState.readByte();
        }

        // restore the saved roster order by swapping players back into their slots
        for (i = 0; i < 48; ++i) {
            int savedIndex;
            // Example: slot 0 saved index 5 but now holds index 2, while index 5 sits in slot 3,
            // so slots 0 and 3 are swapped.
            if ((savedIndex = GameState.readByte()) != -1 && rosters[0][i] != null && rosters[0][i].index != savedIndex) {
                for (int j = 0; j < 48; ++j) {
                    if (rosters[0][j] != null && rosters[0][j].index == savedIndex) {
                        TeamEntry swap = rosters[0][j];
                        rosters[0][j] = rosters[0][i];
                        rosters[0][i] = swap;
                    }
                }
            }
        }

    }

    /**
     * True for stages 1 and 2, the two stages that keep a schedule and playoffs here.
     */
    private static boolean isSeasonStage() {
        return GameState.seasonStage > 0;
    }

    private static boolean isFullSeason() {
        return GameState.seasonStage == 2;
    }

    /**
     * A nonzero playoffFormat selects the larger bracket with wild cards and byes.
     */
    private static boolean isLargeBracket() {
        return GameState.playoffFormat != 0;
    }
}
