package unnamed;

// The on-field player (MatchEngine.players, 0..10 the user's team, 11..21 the CPU's) and the ball.
// Every frame MatchEngine.tickPlay ticks the 22 players and then moveBall() flies or rolls the ball. Before the snap a
// player stands in its formation spot; at the snap it follows its role and route (routes 56/57, the same data the
// play-call diagrams draw), then blocks, covers, pursues and tackles; the ball holder hands off, throws, kicks or runs.
// The play ends through MatchEngine.setEvent with the ball-event indices set for PlayScreen's result code.
// Field units: 288 = 1 yard; the snapping team (MatchEngine.snapTeam) moves toward -z.
final class Player {

	// tuning tables of resource 171 (GameStateManager loads them; tools/MakeResources.java playerTables() writes them)
	static int[] topSpeeds; // top speed by speed skill, units per tick
	static int[] accelerations; // acceleration by agility skill
	static int[] tackleChances; // tackle success by tackling skill, of 256
	static int[] brokenTackleChances; // broken tackle by ball security skill, of 256
	static int[] blockSheds; // block shed per tick by strength skill, of 1024
	static int[] fumbleChances; // fumble per tackle by ball security skill, of 1024
	static int[] ballSpeeds; // ball: bullet speed, lob speed, bullet height, lob height, kick speed, field goal speed
	static int[] passErrors; // pass error per 10 yards by accuracy skill
	static int[] reaches; // squared reach: catch, tackle, dive, block, pick-up, handoff
	static int[] kickYards; // kick yards: kick-off extra, punt extra, field goal extra, onside
	static int[] attack; // catch contest (MatchEngine.catchOutcome): receiver's chance by the defender's skill
	static int[] defense; // catch contest: interception by the defender's skill

	static final Point ball = new Point();
	static int ballState; // 0 carried or dead, 1 pass in the air, 2 kick in the air, 3 loose
	private static int ballKind; // 1 pass, 2 lob, 3 kick-off, 4 punt, 5 field goal, 6 onside kick, 7 pitch
	private static int fromX;
	private static int fromZ;
	private static int toX;
	private static int toZ;
	private static int flightTime;
	private static int flightLength;
	private static int peak;
	private static int rollX;
	private static int rollZ;
	private static int ballTarget = -1;
	private static int ballTeam;
	private static boolean touched;
	private static int playTicks;
	private static int kickType; // 0 scrimmage, 1 kick-off, 2 punt, 3 field goal/PAT, 4 onside kick
	private static boolean kicked;
	private static int kickQuality = -1;
	private static boolean aiming;
	private static boolean prompted;
	private static boolean runPlay;
	private static boolean kneel;
	private static int lineZ;
	private static final int[] DX = {0, 181, 256, 181, 0, -181, -256, -181};
	private static final int[] DZ = {-256, -181, 0, 181, 256, 181, 0, -181};
	private static final int[] KEYS = {513, 1024, 8200, 65536, 32770, 16384, 2052, 256};
	private static final int[] ACTION_KEYS = {4112, 131072, 128, 262144};
	private static final int[] nearest = new int[2];

	int index;
	int team;
	PlayerSpec spec;
	TeamEntry info;
	int flags;
	int state;
	final Point position = new Point();
	final Point motion = new Point();
	int facing;
	int phase;
	int cooldown;
	int energy;
	int pursuerCount;
	boolean selected;
	boolean candidate;
	boolean canReceive;
	boolean marked;
	int markedId = -1;
	boolean autoPilot = true;
	boolean sidelined;
	boolean engaged;
	int targetIndex = -1;
	int form;
	int formGain;
	final PlayerAction action = new PlayerAction();
	final PlayerActor actor = new PlayerActor();
	Actor figure = new Actor(null, null);
	private int mode;
	private int route;
	private boolean offenseSide;
	private int markIndex = -2;
	private final int[] path = new int[16];
	private int pathCount;
	private int pathPos;
	private int endDir;
	private int zone; // 1 short zone, 2 deep zone
	private boolean rush;
	private int keyDir = -1;
	private int runDir = -1;
	private int runTicks;
	private int sprintTicks;
	private int evadeTicks;
	private int jumpTicks;

	final void setIndex(short k) {
		index = k;
		team = k / 11;
	}

	// 0 = back in the huddle, 1 = lined up, 2 = live; any mode drops the state of the last play
	final void setMode(int newMode) {
		mode = newMode;
		keyDir = -1;
		runTicks = 0;
		sprintTicks = 0;
		evadeTicks = 0;
		jumpTicks = 0;
		cooldown = 0;
		phase = 0;
		engaged = false;
		sidelined = false;
		targetIndex = -1;
		canReceive = false;
		motion.x = 0;
		motion.z = 0;
		actor.target = -1;
		actor.slot = -1;
		actor.hold = 0;
		actor.flags = 0;
		actor.action = 0;
	}

	final void setFormationRole(int routeId) {
		setMode(1);
		route = routeId;
		offenseSide = team == GameState.possessionSide;
		action.pressing = false;
		action.slidingTackle = false;
		facing = team == MatchEngine.snapTeam ? 0 : 4;
		formGain = 1 + (skill(4) >> 2);
		ballState = 0;
	}

	final void setMarkIndex(int slot) {
		markIndex = slot;
		marked = slot >= 0;
		markedId = slot >= 0 && !offenseSide ? MatchEngine.markSlots[slot] : -1;
	}

	final void focus() {
		keyDir = -1;
		autoPilot = MatchEngine.userAutoPilot;
	}

	final void unfocus() {
		keyDir = -1;
		autoPilot = true;
	}

	final void pause() {
		keyDir = -1;
		runTicks = 0;
		motion.x = 0;
		motion.z = 0;
	}

	private final int skill(int which) {
		switch (which) {
			case 0:
				return info.skillC;
			case 1:
				return info.skillI;
			case 2:
				return info.skillD;
			case 3:
				return info.skillE;
			case 4:
				return info.skillF;
			default:
				return info.skillJ;
		}
	}

	// 0 strength, 1 hands / kick accuracy, 2 speed, 3 agility, 4 accuracy / tackling, 7 ball security: 30..256, lifted
	// by the run-up (energy); against = what an opponent gains from it
	final int effectiveSkill(int which, boolean against) {
		int value = (skill(which) + 1) * (240 + (energy >> 1)) >> 3;
		if (against) {
			return 288 - value;
		}
		return value;
	}

	final int distanceToBall() {
		if (ballState == 1 || ballState == 2) {
			return GameStateManager.distanceSquared(position.x, position.z, toX, toZ);
		}
		return GameStateManager.distanceSquared(position.x, position.z, ball.x, ball.z);
	}

	final int distanceTo(Point point) {
		return GameStateManager.distanceSquared(position.x, position.z, point.x, point.y);
	}

	final int distanceToPlayer(int other) {
		Point p = MatchEngine.players[other].position;
		return GameStateManager.distanceSquared(position.x, position.z, p.x, p.z);
	}

	// distance in whole yards
	final int proximity(Player other) {
		return GameStateManager.sqrt(distanceToPlayer(other.index)) / 288;
	}

	final boolean isKeeper() {
		return (flags & 1) != 0;
	}

	// the play's formation flags mark a kick (1 kick-off, 2 punt, 4 field goal)
	static final boolean isKickPlay(int playFlags) {
		return (playFlags & 7) != 0;
	}

	// the kicker of this kick play, before the kick
	final boolean canKick() {
		return kickType != 0 && !kicked && index == MatchEngine.snapTeam * 11;
	}

	final boolean isBusy() {
		return phase >= 2 || cooldown > 0;
	}

	final boolean isAvailable() {
		return (flags & 0x200) == 0;
	}

	final boolean hasStatus(int status) {
		if (status == 10) {
			EffectsManager.project(position, tmpPoint);
			return tmpPoint.x < 0 || tmpPoint.y < 0 || tmpPoint.x > GameStateManager.maxX || tmpPoint.y > GameStateManager.maxY;
		}
		return phase == status;
	}

	private static final Point tmpPoint = new Point();

	final int facingAngle() {
		return facing;
	}

	// a blocker that is free and can get to the player (any when -1)
	final boolean canReach(int other) {
		if (phase != 0 || cooldown > 0 || sidelined) {
			return false;
		}
		return other == -1 || distanceToPlayer(other) < 5308416;
	}

	// engaged by a blocker (or, when down counts, lying)
	final boolean isBlocked(boolean down) {
		return engaged || down && phase == 3;
	}

	// drops the current block
	final void reset() {
		phase = 0;
		targetIndex = -1;
		actor.target = -1;
	}

	// nearest opponent (or team-mate), skipping busy ones when free; out[0] = its squared distance
	final int pickTarget(int[] out, boolean opponents, boolean free) {
		int found = -1;
		out[0] = 536838144;
		for (int i = 0; i < 22; i++) {
			Player p = MatchEngine.players[i];
			if (i != index && (p.team != team) == opponents && !(free && p.isBusy()) && p.phase != 3) {
				int d = distanceToPlayer(i);
				if (d < out[0]) {
					out[0] = d;
					found = i;
				}
			}
		}
		return found;
	}

	final int directionToPlayer(Player other) {
		if (other == null || other == this) {
			return -1;
		}
		return GameStateManager.direction(other.position.x - position.x, other.position.z - position.z, false);
	}

	final int directionToIndex(int other) {
		if (!GameStateManager.isValidIndex(other)) {
			return -1;
		}
		return directionToPlayer(MatchEngine.players[other]);
	}

	// the direction this player means to go: the chosen receiver for a passer, else the steering
	final int intendedDirection() {
		if (MatchEngine.focusIndex == index && state == 4 && kickType == 0) {
			int r = bestReceiver();
			if (r != -1) {
				return directionToIndex(r);
			}
		}
		if (keyDir != -1) {
			return keyDir;
		}
		if (motion.x != 0 || motion.z != 0) {
			return facing;
		}
		return -1;
	}

	// per direction 0..7: nearest opponent (team-mate) squared distance, 536838144 when none
	final void fillDistances(int[] out, boolean mates) {
		for (int k = 0; k < 8; k++) {
			out[k] = 536838144;
		}
		for (int i = 0; i < 22; i++) {
			Player p = MatchEngine.players[i];
			if (i != index && (p.team == team) == mates) {
				int d = distanceToPlayer(i);
				int k = directionToPlayer(p);
				if (d < out[k]) {
					out[k] = d;
				}
			}
		}
	}

	// per direction 0..7: how many opponents (team-mates) are within the squared radius
	final void countNear(int[] out, boolean mates, int radius) {
		for (int k = 0; k < 8; k++) {
			out[k] = 0;
		}
		for (int i = 0; i < 22; i++) {
			Player p = MatchEngine.players[i];
			if (i != index && (p.team == team) == mates && distanceToPlayer(i) < radius) {
				out[directionToPlayer(p)]++;
			}
		}
	}

	private static int forward(int side) {
		if (side == MatchEngine.snapTeam) {
			return -1;
		}
		return 1;
	}

	private static Player carrier() {
		if (MatchEngine.focusIndex < 0) {
			return null;
		}
		return MatchEngine.players[MatchEngine.focusIndex];
	}

	private static void end(int type, int x, int z) {
		if (MatchEngine.eventType == 0) {
			MatchEngine.setEvent(type, x, z);
			CameraState.mode = 0;
		}
	}

	// ------------------------------------------------------------------ user input

	final void applyAction(int key) {
		MatchEngine.setAutoControl(0);
		for (int k = 0; k < 8; k++) {
			if ((KEYS[k] & key) != 0) {
				keyDir = k;
				runTicks = 0;
				return;
			}
		}
		if ((key & 4112) != 0 && MatchEngine.kicking) {
			aimKick();
			return;
		}
		if (MatchEngine.focusIndex == index) {
			if (state == 4 && kickType == 0) {
				for (int k = 0; k < 4; k++) {
					if ((ACTION_KEYS[k] & key) != 0 && GameStateManager.isValidIndex(MatchEngine.receiverSlots[k])) {
						throwTo(MatchEngine.players[MatchEngine.receiverSlots[k]], false);
						return;
					}
				}
			} else if ((key & 4112) != 0) {
				sprint();
			}
		} else if (team != GameState.possessionSide) {
			if ((key & 4112) != 0) {
				tackle();
			} else if ((key & 131200) != 0) {
				MatchEngine.chooseNextPlayer();
			}
		} else if ((key & 4112) != 0) {
			jumpForBall();
		}
	}

	final void releaseKey(int released) {
		if (keyDir != -1 && (KEYS[keyDir] & released) != 0) {
			keyDir = -1;
		}
	}

	// HUD action slots (CameraController.handleInput)
	final void pass() {
		int r = bestReceiver();
		if (r != -1) {
			throwTo(MatchEngine.players[r], false);
		}
	}

	final void lobPass() {
		int r = bestReceiver();
		if (r != -1) {
			throwTo(MatchEngine.players[r], true);
		}
	}

	final void shoot() {
		if (MatchEngine.kicking) {
			aimKick();
		}
	}

	final void tackle() {
		Player c = carrier();
		if (c == null || c.team == team || isBusy()) {
			return;
		}
		if (distanceToPlayer(c.index) <= reaches[2]) {
			tryTackle(c, distanceToPlayer(c.index) > reaches[1]);
		} else {
			sprint();
		}
	}

	final void slide() {
		Player c = carrier();
		if (c != null && c.team != team && !isBusy()) {
			tryTackle(c, true);
		}
	}

	final void sprint() {
		if (sprintTicks <= 0) {
			sprintTicks = 4500;
			energy = 32;
		}
	}

	// juke: a side step that beats the next tackle; for a defender, a shed of the block
	final void jukeStep() {
		if (MatchEngine.focusIndex == index) {
			evadeTicks = 1200;
			runDir = (facing + (MatchEngine.randomBool() ? 2 : 6)) & 7;
			runTicks = 600;
		} else {
			feint();
		}
	}

	final void feint() {
		if (MatchEngine.focusIndex == index) {
			evadeTicks = 1500;
			actor.setAction(5);
		} else if (MatchEngine.partners[index] != -1) {
			Player blocker = MatchEngine.players[MatchEngine.partners[index]];
			if (MatchEngine.randomByte() < effectiveSkill(0, false) - (blocker.effectiveSkill(0, false) >> 1)) {
				blocker.reset();
				blocker.cooldown = 1500;
			}
		}
	}

	// dive: a ball carrier dives ahead for the last yard (and goes down); anyone else dives at the ball
	final void diveForward() {
		if (MatchEngine.focusIndex == index) {
			position.z += forward(team) * 288;
			state = 3;
			MatchEngine.defenderIndex = -1;
			checkField();
			down(this);
		} else {
			jumpTicks = 600;
			actor.flags |= 0x200;
			actor.setAction(5);
		}
	}

	final void jumpForBall() {
		jumpTicks = 600;
		actor.flags |= 0x100;
		actor.setAction(6);
	}

	// run into the open field (the HUD works out the direction)
	final void chip() {
		runDir = CameraController.getBestRunDirection();
		runTicks = 1500;
	}

	// bounce outside, toward the nearer sideline
	final void switchSide() {
		runDir = position.x > 0 ? 2 : 6;
		runTicks = 1200;
	}

	final void runOff() {
		runDir = position.x > 0 ? 2 : 6;
		runTicks = 30000;
	}

	final void stepUp() {
		path[0] = position.x;
		path[1] = position.z + forward(team) * 576;
		pathCount = 1;
		pathPos = 0;
		actor.hold = 0;
	}

	// go down: the carrier gives himself up (in his own end zone after a catch: a touchback)
	final void giveSelfUp() {
		if (MatchEngine.focusIndex == index) {
			state = 3;
			MatchEngine.defenderIndex = -1;
			down(this);
		}
	}

	private void aimKick() {
		int total = MatchEngine.kickMeterTime();
		int left = MatchEngine.aimTimer;
		kickQuality = 256 - Math.abs(2 * left - total) * 256 / total;
		if (kickQuality < 0) {
			kickQuality = 0;
		}
		MatchEngine.stopKickMeter();
	}

	// the HUD's context actions for the user's player
	private void offerActions() {
		if (CameraController.actionCount != 0) {
			return;
		}
		if (MatchEngine.focusIndex == index) {
			if (canKick()) {
				CameraController.queueAction(1);
			} else if (state == 4 && kickType == 0) {
				CameraController.queueAction(0);
				CameraController.queueAction(6);
				CameraController.queueAction(15);
				CameraController.queueAction(5);
			} else {
				CameraController.queueAction(5);
				CameraController.queueAction(10);
				CameraController.queueAction(7);
				CameraController.queueAction(11);
				CameraController.queueAction(12);
				CameraController.queueAction(16);
			}
		} else if (team != GameState.possessionSide) {
			CameraController.queueAction(2);
			CameraController.queueAction(9);
			CameraController.queueAction(5);
			CameraController.queueAction(10);
			if (ballState == 1) {
				CameraController.queueAction(8);
			}
		} else if (ballState == 1) {
			CameraController.queueAction(8);
			CameraController.queueAction(7);
		}
	}

	// ------------------------------------------------------------------ the frame

	final void tick() {
		if (mode != 2) {
			if (mode != 1 || MatchEngine.state != 4) {
				motion.x = 0;
				motion.z = 0;
				return;
			}
			startPlay();
		}
		int speed = MatchEngine.speedPercent;
		cooldown = count(cooldown, speed);
		sprintTicks = count(sprintTicks, speed);
		evadeTicks = count(evadeTicks, speed);
		runTicks = count(runTicks, speed);
		if ((jumpTicks = count(jumpTicks, speed)) == 0) {
			actor.flags &= ~0x300;
		}
		actor.frame++;
		sidelined = position.x < -7680 || position.x > 7680;
		engaged = MatchEngine.partners[index] != -1;
		candidate = index < 11 && !isBusy() && (flags & 0x200) == 0 && distanceToBall() < 33177600;
		if (phase == 3) {
			if (cooldown > 0) {
				motion.x = 0;
				motion.z = 0;
				return;
			}
			phase = 0;
			actor.setAction(1);
		}
		if (MatchEngine.eventType != 0) {
			steer(position.x, position.z, 0);
			move(speed);
			return;
		}
		if (actor.hold > 0) {
			actor.hold--;
			pathPos = pathCount;
		}
		boolean user = index == MatchEngine.activeIndex && !autoPilot && !MatchEngine.isAutoControlled(index);
		if (user) {
			offerActions();
		}
		Player c = carrier();
		if (canKick()) {
			kicker();
		} else if (c == this) {
			carry(user);
		} else if (user) {
			int dir = runTicks > 0 ? runDir : keyDir;
			if (dir >= 0) {
				steer(position.x + DX[dir] * 16, position.z + DZ[dir] * 16, 256);
			} else {
				steer(position.x, position.z, 0);
			}
			if (c != null && c.team != team && distanceToPlayer(c.index) <= reaches[1] && cooldown <= 0 && phase == 0) {
				tryTackle(c, false);
			}
		} else if (ballState == 1) {
			chaseThrow();
		} else if (ballState == 2) {
			chaseKick();
		} else if (ballState == 3) {
			chaseLoose();
		} else if (c == null) {
			steer(position.x, position.z, 0);
		} else if (c.team != team) {
			defend(c);
		} else {
			support(c);
		}
		if (ballState == 3 && distanceToBall() < reaches[4] && ball.y < 200 && cooldown <= 0 && phase == 0) {
			pickUp();
		}
		move(speed);
		if (MatchEngine.focusIndex == index) {
			checkField();
		}
	}

	// the snap: every player starts its route, the ball goes to the player who takes it
	private static void startPlay() {
		Formation play = MatchEngine.currentPlay;
		playTicks = 0;
		kicked = false;
		kickQuality = -1;
		aiming = false;
		prompted = false;
		ballState = 0;
		ballTarget = -1;
		touched = false;
		ballKind = 0;
		lineZ = GameState.scrimmageZ;
		if ((play.flags & 1) != 0) {
			kickType = (MatchEngine.snapTeam == 0 ? PlayScreen.userPlay : PlayScreen.cpuPlay).name.charAt(0) == 'O' ? 4 : 1;
		} else if ((play.flags & 2) != 0) {
			kickType = 2;
		} else if ((play.flags & 4) != 0) {
			kickType = 3;
		} else {
			kickType = 0;
		}
		runPlay = kickType == 0 && play.typeFlags == 1;
		kneel = kickType == 0 && play.typeFlags == 0x80;
		MatchEngine.userAutoPilot = true;
		for (int i = 0; i < 22; i++) {
			Player p = MatchEngine.players[i];
			p.mode = 2;
			p.autoPilot = true;
			p.beginRoute();
		}
		int snapper = MatchEngine.snapTeam * 11;
		if (kickType != 1 && kickType != 4 && MatchEngine.focusIndex != snapper) {
			MatchEngine.focusPlayer(snapper);
		}
		if (MatchEngine.snapTeam == 0 && kickType != 0) {
			MatchEngine.selectPlayer(snapper);
			MatchEngine.setAutoControl(2);
		} else if (MatchEngine.snapTeam == 0 && runPlay) {
			MatchEngine.setAutoControl(1);
		}
	}

	private int[] routeData() {
		if (offenseSide) {
			if (route < 5) {
				return MatchEngine.sharedRoutes[route];
			}
			return route < MatchEngine.offenseRoutes.length ? MatchEngine.offenseRoutes[route] : null;
		}
		return route >= 0 && route < MatchEngine.defenseRoutes.length ? MatchEngine.defenseRoutes[route] : null;
	}

	// reads the route into way points; the opcodes are those the play-call diagrams draw (ActionMenu)
	private void beginRoute() {
		pathCount = 0;
		pathPos = 0;
		endDir = -1;
		zone = 0;
		rush = false;
		canReceive = offenseSide && (state == 2 || (flags & 0x78000) != 0);
		int[] ops;
		try {
			ops = routeData();
		} catch (Exception e) {
			ops = null;
		}
		if (ops == null) {
			return;
		}
		int x = position.x;
		int z = position.z;
		int side = offenseSide ? 1 : MatchEngine.direction;
		for (int op = 0; op < ops.length; ) {
			switch (ops[op]) {
				case 4101:
					canReceive |= offenseSide && ops[op + 1] == 5;
					op += 2;
					continue;
				case 4097:
				case 4110:
					x += ops[op + 2] * 96 * side;
					z -= ops[op + 1] * 96;
					addPoint(x, z);
					op += 3;
					continue;
				case 4114:
				case 4115:
				case 4116:
					x = GameState.ballX + ops[op + 2] * 96 * side;
					z = lineZ - ops[op + 1] * 96;
					zone = ops[op] == 4116 ? 0 : ops[op] - 4113;
					addPoint(x, z);
					op += 3;
					continue;
				case 4112:
					op += 3;
					continue;
				case 4117:
					rush = !offenseSide;
					op += 2;
					continue;
				case 4141:
					op += 2;
					continue;
				case 4103:
					endDir = 6;
					break;
				case 4105:
					endDir = 2;
					break;
				case 4109:
					endDir = offenseSide ? 0 : -1;
					break;
				case 4118:
					if (offenseSide) {
						endDir = 0;
					} else {
						rush = true;
					}
					break;
				case 4100:
				case 4104:
				case 4111:
					break;
				default:
					op++;
					continue;
			}
			break;
		}
		if (endDir > 0 && side < 0) {
			endDir = 8 - endDir;
		}
	}

	private void addPoint(int x, int z) {
		x = clamp(x, 7392);
		z = clamp(z, 16992);
		if (pathCount < 8) {
			path[pathCount << 1] = x;
			path[(pathCount << 1) + 1] = z;
			pathCount++;
		}
	}

	// heads for the next way point; false once the route is run
	private boolean followPath(int pace) {
		while (pathPos < pathCount) {
			int x = path[pathPos << 1];
			int z = path[(pathPos << 1) + 1];
			if (GameStateManager.distanceSquared(position.x, position.z, x, z) > 20736) {
				steer(x, z, pace);
				return true;
			}
			pathPos++;
		}
		return false;
	}

	// ------------------------------------------------------------------ ball carrier

	private void carry(boolean user) {
		int fwd = forward(team);
		if (state == 4 && fwd * (position.z - lineZ) > 0) {
			MatchEngine.breakFormation();
			state = 3;
		}
		if (state == 4 && kickType == 0) {
			boolean ai = index != MatchEngine.activeIndex;
			if (team == 0) {
				markReceiver();
			}
			if (kneel && !user && playTicks > 3) {
				giveSelfUp();
				return;
			}
			if (runPlay) {
				handOff();
			} else if (ai) {
				quarterback();
			}
			if (MatchEngine.focusIndex != index) {
				return;
			}
			if (user) {
				steerUser();
			} else if (!followPath(200)) {
				if (runPlay && ((flags & 0x2000) != 0 || playTicks > 30)) {
					MatchEngine.breakFormation();
					state = 3;
				} else if (ai && playTicks > 95) {
					runField(fwd);
				} else {
					steer(position.x, position.z, 0);
				}
			}
			return;
		}
		if (user) {
			steerUser();
			if (!prompted && pickTarget(nearest, true, true) != -1 && nearest[0] < 746496 && CameraController.actionCount != 0) {
				prompted = true;
				MatchEngine.startReplay();
			}
			return;
		}
		if (fwd * position.z < -14400 - 1152 && ballKind >= 3 && ballKind != 6 && MatchEngine.interceptIndex == index) {
			giveSelfUp();
			return;
		}
		if (!followPath(256)) {
			runField(fwd);
		}
	}

	// the kicker of a kick play: to the tee on a kick-off, then the user's kick meter or the CPU's timing
	private void kicker() {
		if (kickType == 1 || kickType == 4) {
			steer(GameState.ballX, lineZ + 96, 200);
			if (GameStateManager.distanceSquared(position.x, position.z, GameState.ballX, lineZ + 96) > 36864) {
				return;
			}
		} else {
			steer(position.x, position.z, 0);
		}
		if (MatchEngine.snapTeam != 0) {
			if (playTicks > 18) {
				kick(this);
			}
		} else if (!aiming) {
			aiming = true;
			state = 4; // PlayScreen stops the meter unless the user's player is the ball handler (state 4)
			MatchEngine.startKickMeter();
		} else if (!MatchEngine.kicking) {
			kick(this);
		}
	}

	private void steerUser() {
		int dir = runTicks > 0 ? runDir : keyDir;
		if (dir >= 0) {
			steer(position.x + DX[dir] * 16, position.z + DZ[dir] * 16, 256);
		} else if (!followPath(200)) {
			steer(position.x, position.z, 0);
		}
	}

	// open field: upfield, away from the nearest free tackler, inside the sidelines
	private void runField(int fwd) {
		int tx = position.x;
		int tz = position.z + fwd * 2880;
		int o = pickTarget(nearest, true, true);
		if (o != -1 && nearest[0] < 2073600) {
			Player d = MatchEngine.players[o];
			if (fwd * (d.position.z - position.z) > -288) {
				tx += d.position.x > position.x ? -1728 : 1728;
			}
		}
		tx = clamp(tx, 6912);
		if (o != -1 && nearest[0] < 746496 && (position.x > 6720 || position.x < -6720)) {
			// near the sideline with a tackler on him: step out of bounds
			tx = position.x > 0 ? 8064 : -8064;
		}
		steer(tx, tz, 256);
	}

	// touchdown, out of bounds
	private void checkField() {
		int fwd = forward(team);
		if (fwd * position.z > 14400) {
			end(4, position.x, fwd * 14400);
		} else if (position.x < -7680 || position.x > 7680 || position.z < -17280 || position.z > 17280) {
			if (fwd * position.z < -14400) {
				MatchEngine.defenderIndex = -1;
				down(this);
			} else {
				end(1, position.x, position.z);
			}
		}
	}

	// the carrier is down: a tackle in the field, a safety in his own end zone, a touchback when he took the ball there
	private static void down(Player c) {
		int fwd = forward(c.team);
		if (fwd * c.position.z < -14400) {
			end(MatchEngine.interceptIndex == c.index && fwd * MatchEngine.recoveryZ < -14400 ? 9 : 5, c.position.x, c.position.z);
		} else {
			end(3, c.position.x, c.position.z);
		}
		c.phase = 3;
		c.cooldown = 3000;
		c.actor.setAction(8);
	}

	// a run: hand the ball to the runner as he passes, or toss it to him once the passer's route is run
	private void handOff() {
		if (playTicks < 4) {
			return;
		}
		for (int i = team * 11; i < team * 11 + 11; i++) {
			Player p = MatchEngine.players[i];
			if (p != this && p.state == 4) {
				CameraController.hideSelect();
				MatchEngine.receiverIndex = i;
				if (distanceToPlayer(i) < reaches[5]) {
					MatchEngine.breakFormation();
					takeBall(p);
				} else if (pathPos >= pathCount) {
					ballTarget = i;
					launch(team, 7, p.position.x + p.motion.x * 4, p.position.z + p.motion.z * 4, 5, 200);
					actor.setAction(3);
					MatchEngine.breakFormation();
				} else {
					MatchEngine.receiverIndex = -1;
				}
				return;
			}
		}
	}

	// the receiver the passer would throw to now: most room around where the ball would arrive
	private int bestReceiver() {
		int best = -1;
		int bestRoom = 0;
		for (int k = 0; k < 4; k++) {
			int r = MatchEngine.receiverSlots[k];
			if (GameStateManager.isValidIndex(r) && r != index) {
				Player p = MatchEngine.players[r];
				if (p.canReceive && p.team == team && p.phase != 3) {
					int room = MatchEngine.nearestDistance(team, p.position.x + p.motion.x * 8, p.position.z + p.motion.z * 8);
					if (room > 8294400) {
						room = 8294400;
					}
					room += forward(team) * (p.position.z - position.z) * 64;
					if (best == -1 || room > bestRoom) {
						best = r;
						bestRoom = room;
					}
				}
			}
		}
		return best;
	}

	// the user's passer sees the receiver he would throw to, framed by how open he is
	private void markReceiver() {
		int r = bestReceiver();
		if (r == -1) {
			CameraController.hideSelect();
			return;
		}
		Player p = MatchEngine.players[r];
		int room = MatchEngine.nearestDistance(team, p.position.x, p.position.z);
		CameraController.setSelectFrame(p.position.x, p.position.z, room > 1327104 ? 0 : room > 331776 ? 1 : 2);
	}

	private void quarterback() {
		if (pathPos < pathCount && playTicks < 40) {
			return;
		}
		int r = bestReceiver();
		pickTarget(nearest, true, true);
		boolean pressure = nearest[0] < 331776;
		if (r != -1) {
			Player p = MatchEngine.players[r];
			int room = MatchEngine.nearestDistance(team, p.position.x, p.position.z);
			if (room > 746496 + (90 - playTicks) * 40000 || pressure && playTicks > 12 || playTicks > 90) {
				throwTo(p, room < 746496 && forward(team) * (p.position.z - position.z) > 4320);
			}
		}
	}

	private void throwTo(Player r, boolean lob) {
		if (MatchEngine.focusIndex != index || state != 4 || ballState != 0 || kickType != 0) {
			return;
		}
		int speedOfBall = ballSpeeds[lob ? 1 : 0];
		int x = r.position.x;
		int z = r.position.z;
		int time = 0;
		for (int k = 0; k < 2; k++) {
			time = GameStateManager.sqrt(GameStateManager.distanceSquared(position.x, position.z, x, z)) / speedOfBall + 1;
			x = r.position.x + r.motion.x * time;
			z = r.position.z + r.motion.z * time;
		}
		x = clamp(x, 7104);
		z = clamp(z, 16992);
		int length = GameStateManager.sqrt(GameStateManager.distanceSquared(position.x, position.z, x, z));
		int error = passErrors[skill(4)] * length / 2880;
		pickTarget(nearest, true, true);
		if (nearest[0] < 331776) {
			error = error * 3 >> 1;
		}
		if (motion.x != 0 || motion.z != 0) {
			error = error * 5 >> 2;
		}
		error = error * 8 / (8 + (form > 8 ? 8 : form));
		x += MatchEngine.randomRange(-error, error);
		z += MatchEngine.randomRange(-error, error) >> 1;
		MatchEngine.throwerIndex = index;
		ballTarget = r.index;
		r.canReceive = true;
		launch(team, lob ? 2 : 1, x, z, time, ballSpeeds[lob ? 3 : 2]);
		CameraController.hideSelect();
		CameraController.setFocusTarget(x, z, r.index);
		actor.setAction(3);
		cooldown = 600;
		MatchEngine.breakFormation();
		CameraState.mode = 2;
		CameraState.targetIndex = r.index;
	}

	private static void launch(int side, int kind, int x, int z, int time, int height) {
		ballTeam = side;
		ballKind = kind;
		fromX = ball.x;
		fromZ = ball.z;
		toX = x;
		toZ = z;
		flightTime = 0;
		flightLength = time * 100;
		peak = height;
		ballState = kind <= 2 || kind == 7 ? 1 : 2;
		MatchEngine.setFocus(-1);
		CameraState.focus = ball;
	}

	// kick-off, onside kick, punt, field goal or PAT
	private static void kick(Player k) {
		kicked = true;
		int quality = kickQuality;
		if (quality < 0) {
			quality = MatchEngine.snapTeam == 0 ? 0 : 255 - MatchEngine.randomRange(0, (8 - k.skill(1)) * 48);
		}
		if (MatchEngine.kicking) {
			MatchEngine.stopKickMeter();
		}
		MatchEngine.kickerIndex = k.index;
		MatchEngine.kickSpotZ = k.position.z;
		MatchEngine.setAutoControl(0);
		int leg = MatchEngine.kickerLeg(k.team);
		int yards;
		int kind;
		if (kickType == 4) {
			kind = 6;
			yards = kickYards[3] + MatchEngine.randomRange(0, 3);
		} else if (kickType == 1) {
			kind = 3;
			yards = (leg + kickYards[0]) * (192 + (quality >> 2)) >> 8;
		} else if (kickType == 2) {
			kind = 4;
			yards = (leg + kickYards[1]) * (176 + quality * 80 / 256) >> 8;
		} else {
			kind = 5;
			yards = (leg + kickYards[2]) * (160 + quality * 96 / 256) >> 8;
		}
		int miss = 256 - quality;
		// the CPU's field goal has no pre-snap aim (PlayScreen aims only the user's): it aims between the posts
		int x = (kind == 5 && k.team != 0 ? 0 : Animation.aimX) + MatchEngine.randomRange(-miss, miss) * yards / (kind == 5 ? 5 : 16);
		int z = k.position.z - yards * 288;
		if (z < -19000) {
			x = k.position.x + (x - k.position.x) * (k.position.z + 19000) / (k.position.z - z);
			z = -19000;
		}
		int speedOfBall = ballSpeeds[kind == 5 ? 5 : 4];
		launch(k.team, kind, x, z, yards * 288 / speedOfBall + 1, kind == 6 ? 400 : yards * 60);
		k.actor.setAction(4);
		int receiving = k.team ^ 1;
		ballTarget = nearestTo(receiving, x, z);
		if (kind == 4) {
			MatchEngine.possessionChanges++;
			MatchEngine.setTeam(receiving);
		}
		CameraController.setFocusTarget(x, z, ballTarget);
		CameraState.mode = kind == 5 ? 256 : 128;
		CameraState.targetIndex = kind == 5 ? k.index : ballTarget;
		if (k.team == 0 && kind != 5) {
			MatchEngine.chooseNextPlayer();
		}
	}

	private static int nearestTo(int side, int x, int z) {
		int best = -1;
		int bestDistance = 0;
		for (int i = side * 11; i < side * 11 + 11; i++) {
			int d = GameStateManager.distanceSquared(x, z, MatchEngine.players[i].position.x, MatchEngine.players[i].position.z);
			if (best == -1 || d < bestDistance) {
				best = i;
				bestDistance = d;
			}
		}
		return best;
	}

	// ------------------------------------------------------------------ everyone else

	private void chaseThrow() {
		Player r = MatchEngine.players[ballTarget];
		int d = GameStateManager.distanceSquared(position.x, position.z, toX, toZ);
		if (index == ballTarget || team != ballTeam && d < 7464960) {
			steer(toX, toZ, 256);
		} else if (team != ballTeam && ballKind != 7 && inLane()) {
			return;
		} else if (team == ballTeam) {
			support(r);
		} else {
			steer(r.position.x, r.position.z, 220);
		}
	}

	// a defender within two yards of the ball's line cuts across to it (MatchEngine.intersectSegments)
	private boolean inLane() {
		int dx = toX - fromX;
		int dz = toZ - fromZ;
		int length = GameStateManager.sqrt(dx * dx + dz * dz) + 1;
		int sideX = -dz * 576 / length;
		int sideZ = dx * 576 / length;
		if (MatchEngine.intersectSegments(fromX, fromZ, toX, toZ, position.x - sideX, position.z - sideZ, position.x + sideX,
				position.z + sideZ, tmpPoint)) {
			steer(tmpPoint.x, tmpPoint.y, 256);
			return true;
		}
		return false;
	}

	private void chaseKick() {
		if (team == ballTeam) {
			steer(position.x + (toX - position.x) / 3, toZ, 256);
		} else if (index == ballTarget) {
			steer(toX, toZ, 256);
		} else {
			steer(position.x + (toX - position.x) / 4, toZ + forward(team) * 3456, 160);
		}
	}

	private void chaseLoose() {
		if (distanceToBall() < 10368000 || nearestTo(team, ball.x, ball.z) == index) {
			steer(ball.x, ball.z, 256);
		} else {
			steer(position.x, position.z, 0);
		}
	}

	// a loose ball: fumble or kick
	private void pickUp() {
		boolean kickLoose = ballKind >= 3 && MatchEngine.fumbleIndex == -1;
		if (kickLoose && team == ballTeam) {
			if (ballKind == 4 && !touched) {
				end(3, ball.x, ball.z);
				return;
			}
			if (ballKind == 6 ? Math.abs(ball.z - lineZ) < 2880 && !touched : !touched) {
				return;
			}
		}
		if (MatchEngine.randomByte() >= 64 + skill(1) * 20) {
			return;
		}
		if (MatchEngine.fumbleIndex != -1) {
			MatchEngine.turnoverIndex = index;
		} else if (team != ballTeam) {
			MatchEngine.interceptIndex = index;
		}
		MatchEngine.recoveryZ = position.z;
		takeBall(this);
	}

	private void defend(Player c) {
		int fwd = forward(team);
		c.pursuerCount++;
		int near = pickTarget(nearest, true, false);
		if (engaged || near != c.index && nearest[0] < reaches[3] && MatchEngine.players[near].state == 1) {
			// held by a blocker, or in contact with one: pushes slowly toward the ball
			actor.setAction(2);
			steer(c.position.x, c.position.z, 24);
			if (cooldown <= 0 && c.phase == 0 && distanceToPlayer(c.index) <= reaches[1] && MatchEngine.randomByte() < 8) {
				tryTackle(c, false); // a hand free for a carrier in the pile
			}
			return;
		}
		if (kickType != 0 && !kicked && isKeeper()) {
			steer(position.x, position.z, 0);
			return;
		}
		if (c.state == 4 && kickType == 0) {
			if (rush || pathCount == 0 && markIndex < 0) {
				steer(c.position.x, c.position.z, 240);
			} else if (markIndex >= 0 && GameStateManager.isValidIndex(MatchEngine.markSlots[markIndex])) {
				// man cover: on top of the receiver; pressing = tight, else a yard and a half of cushion
				Player r = MatchEngine.players[MatchEngine.markSlots[markIndex]];
				steer(r.position.x + r.motion.x * 4, r.position.z + r.motion.z * 4 - fwd * (action.pressing ? 192 : 432), 256);
			} else if (!(zone != 0 && coverZone(fwd)) && !followPath(240)) {
				steer(position.x, position.z, 0);
			}
		} else {
			int lead = GameStateManager.sqrt(distanceToPlayer(c.index)) / (topSpeeds[skill(2)] + 1);
			if (lead > 12) {
				lead = 12;
			}
			steer(c.position.x + c.motion.x * lead, c.position.z + c.motion.z * lead, 256);
		}
		if (cooldown <= 0 && c.phase == 0) {
			int d = distanceToPlayer(c.index);
			if (d <= reaches[1] || d <= reaches[2] && (action.slidingTackle || c.state != 4 && MatchEngine.randomByte() < 12)) {
				tryTackle(c, d > reaches[1]);
			}
		}
	}

	// a zone: stay on top of the receiver nearest the zone's spot (a deep zone reaches further and sits deeper)
	private boolean coverZone(int fwd) {
		int spot = pathCount - 1 << 1;
		int best = -1;
		int bestDistance = 8294400 * zone;
		for (int i = (team ^ 1) * 11; i < (team ^ 1) * 11 + 11; i++) {
			Player p = MatchEngine.players[i];
			int d = GameStateManager.distanceSquared(p.position.x, p.position.z, path[spot], path[spot + 1]);
			if (p.canReceive && d < bestDistance) {
				best = i;
				bestDistance = d;
			}
		}
		if (best == -1) {
			return false;
		}
		Player r = MatchEngine.players[best];
		steer(r.position.x + r.motion.x * 4, r.position.z + r.motion.z * 4 - fwd * 288 * (zone * 2 - 1), 240);
		return true;
	}

	private void support(Player c) {
		int assigned = MatchEngine.blockAssignments[index % 11];
		if (targetIndex != -1 && (phase == 2 || assigned == -1)) {
			assigned = targetIndex;
		}
		if ((state == 1 || state == 5) && phase != 2 && cooldown <= 0) {
			// a free rusher in the blocker's face (or within two yards when nobody is his) is his man
			int o = pickTarget(nearest, true, false);
			if (o != -1 && nearest[0] < (assigned == -1 ? 331776 : reaches[3]) && !MatchEngine.players[o].engaged) {
				assigned = o;
			}
		}
		if (team == GameState.possessionSide && GameStateManager.isValidIndex(assigned)) {
			block(MatchEngine.players[assigned], c);
			return;
		}
		if (targetIndex != -1) {
			reset();
		}
		if (kickType != 0 && !kicked) {
			steer(position.x, position.z - forward(team) * 96, 120);
			return;
		}
		// the quarterback in the pocket: the routes are run; PlayScreen's walk-to orders are for a runner's escort
		if (c.state == 4 && kickType == 0) {
			if (state == 4 && !runPlay && playTicks > 25 && pathPos >= pathCount) {
				MatchEngine.addReceiver(this);
				canReceive = true;
				endDir = 0;
			}
			if (!followPath(state == 1 || state == 5 ? 160 : 256)) {
				if (endDir != -1 && forward(team) * (position.z - lineZ) < 7200 && position.z > -16704 && position.z < 16704
						&& position.x > -7104 && position.x < 7104) {
					steer(position.x + DX[endDir] * 4, position.z + DZ[endDir] * 4, state == 2 ? 256 : 120);
				} else {
					steer(position.x, position.z, 0);
				}
			}
			return;
		}
		if (actor.slot != -1) {
			steer(actor.goalX, actor.goalZ, 230);
			actor.slot = -1;
			return;
		}
		int side = (index & 1) == 0 ? 1 : -1;
		steer(c.position.x + side * (864 + (index % 5) * 288), c.position.z + forward(team) * 1152, 240);
	}

	private void block(Player target, Player c) {
		if (targetIndex != target.index) {
			reset();
			targetIndex = target.index;
			actor.target = target.index;
			phase = 1;
		}
		int d = distanceToPlayer(target.index);
		if (phase == 1) {
			steer(target.position.x + (c.position.x - target.position.x) / 8, target.position.z + (c.position.z - target.position.z) / 8, 256);
			if (d <= reaches[3] && target.phase != 3 && MatchEngine.partners[target.index] == -1 || MatchEngine.partners[target.index] == index) {
				phase = 2;
			}
			return;
		}
		if (d > reaches[3] * 4 || target.phase == 3) {
			reset();
			cooldown = 600;
			return;
		}
		int shed = blockSheds[target.skill(0)] - (blockSheds[skill(0)] >> 1);
		if (shed < 2) {
			shed = 2;
		}
		if (MatchEngine.randomRange(0, 1023) < shed) {
			reset();
			cooldown = 1500;
			return;
		}
		target.action.set(5, index);
		action.set(6, target.index);
		actor.setAction(2);
		steer(target.position.x + (c.position.x - target.position.x) / 6, target.position.z + (c.position.z - target.position.z) / 6, 96);
	}

	// a tackle try: the carrier goes down (or fumbles), breaks it, or a dive misses and the tackler lies
	private void tryTackle(Player c, boolean dive) {
		actor.setAction(5);
		if (c.evadeTicks > 0 && MatchEngine.randomByte() < c.effectiveSkill(3, false)) {
			c.evadeTicks = 0;
			cooldown = 900;
			return;
		}
		int chance = tackleChances[skill(4)] + c.pursuerCount * 12 - brokenTackleChances[c.skill(7)] - (dive ? 40 : 0);
		if (MatchEngine.randomByte() < chance) {
			MatchEngine.defenderIndex = index;
			if (MatchEngine.randomRange(0, 1023) < fumbleChances[c.skill(7)]) {
				fumble(c);
				return;
			}
			down(c);
			return;
		}
		if (dive) {
			phase = 3;
			cooldown = 1500;
			actor.setAction(8);
		} else {
			cooldown = 900;
			c.motion.x >>= 1;
			c.motion.z >>= 1;
		}
	}

	private static void fumble(Player c) {
		MatchEngine.fumbleIndex = c.index;
		MatchEngine.setFocus(-1);
		CameraState.focus = ball;
		CameraState.mode = 0;
		ballState = 3;
		ballTeam = c.team;
		rollX = MatchEngine.randomRange(-64, 64);
		rollZ = MatchEngine.randomRange(-64, 64);
		c.phase = 3;
		c.cooldown = 1500;
		c.actor.setAction(8);
	}

	// the ball changes hands; a change of team counts as a change of possession, except when the kicking team falls on
	// its own kick-off before anyone fumbled
	private static void takeBall(Player p) {
		if (p.team != GameState.possessionSide && (MatchEngine.snapKind != 1 || MatchEngine.fumbleIndex != -1)) {
			MatchEngine.possessionChanges++;
			if (MatchEngine.snapKind == 2) {
				// a try ends when the defence takes the ball; the trying team keeps it for PlayScreen's result
				end(6, GameState.ballX, GameState.scrimmageZ);
				return;
			}
		}
		MatchEngine.focusPlayer(p.index);
		MatchEngine.refreshRoles();
		if (ballState != 0) {
			p.pathPos = p.pathCount;
		}
		prompted = false;
		ballState = 0;
		ballTarget = -1;
		p.cooldown = 300;
		p.actor.setAction(6);
		CameraState.mode = 0;
		CameraState.targetIndex = -1;
		CameraController.endSelection();
	}

	// ------------------------------------------------------------------ movement

	// heads for (x, z) at pace/256 of top speed (0 = stop), turning with the player's acceleration
	private void steer(int x, int z, int pace) {
		int top = topSpeeds[skill(2)] * pace >> 8;
		if (sprintTicks > 0) {
			top = top * 5 >> 2;
		}
		top = top * (224 + energy) >> 8;
		int dx = x - position.x;
		int dz = z - position.z;
		while (dx > 16384 || dx < -16384 || dz > 16384 || dz < -16384) {
			dx >>= 1;
			dz >>= 1;
		}
		int length = GameStateManager.sqrt(dx * dx + dz * dz);
		int wantX = 0;
		int wantZ = 0;
		if (length > 0 && top > 0) {
			if (length < top) {
				top = length;
			}
			wantX = dx * top / length;
			wantZ = dz * top / length;
		}
		int step = accelerations[skill(3)];
		motion.x += clamp(wantX - motion.x, step);
		motion.z += clamp(wantZ - motion.z, step);
	}

	// a timer in hundredths of a tick, run down at the game speed
	private static int count(int timer, int speed) {
		return timer > speed ? timer - speed : 0;
	}

	private static int clamp(int value, int limit) {
		if (value > limit) {
			return limit;
		}
		if (value < -limit) {
			return -limit;
		}
		return value;
	}

	private void move(int speed) {
		position.x += motion.x * speed / 100;
		position.z += motion.z * speed / 100;
		if (motion.x != 0 || motion.z != 0) {
			facing = GameStateManager.direction(motion.x, motion.z, false);
			if (actor.action >= 16 || actor.action == 0 || actor.frame > 8 && actor.action != 8 && !(actor.action == 2 && (phase == 2 || engaged))) {
				actor.setAction(1);
			}
			int fast = motion.x * motion.x + motion.z * motion.z;
			int top = topSpeeds[skill(2)];
			if (fast * 16 > top * top * 9) {
				if (energy < 32) {
					energy++;
				}
			} else if (energy > 1) {
				energy -= 2;
			}
		} else if (energy > 0) {
			energy--;
		}
	}

	// ------------------------------------------------------------------ the ball (MatchEngine.tickPlay)

	static final void moveBall() {
		Player c = carrier();
		if (MatchEngine.players[0].mode == 2) {
			playTicks++;
		}
		if (ballState == 0) {
			if (c != null) {
				ball.x = c.position.x;
				ball.y = 192;
				ball.z = c.position.z;
			} else if (MatchEngine.players[0].mode != 2) {
				ball.x = GameState.ballX;
				ball.y = 0;
				ball.z = GameState.scrimmageZ;
			}
			return;
		}
		if (MatchEngine.eventType != 0 && ballState != 3) {
			ballState = 3;
			rollX = 0;
			rollZ = 0;
		}
		int speed = MatchEngine.speedPercent;
		if (ballState == 3) {
			ball.x += rollX * speed / 100;
			ball.z += rollZ * speed / 100;
			rollX = rollX * 15 / 16;
			rollZ = rollZ * 15 / 16;
			if (ball.y > 0) {
				ball.y -= ball.y / 4 + 8;
				if (ball.y < 0) {
					ball.y = 0;
				}
			}
			if (MatchEngine.eventType == 0) {
				boolean kickLoose = ballKind >= 3 && MatchEngine.fumbleIndex == -1;
				if (ball.x < -7680 || ball.x > 7680 || ball.z < -17280 || ball.z > 17280) {
					end(kickLoose && ball.z < -14400 ? 9 : 2, ball.x, ball.z);
				} else if (kickLoose && !touched && rollX == 0 && rollZ == 0 && ball.y == 0 && (ballKind == 4 || ball.z < -14400)) {
					end(ball.z < -14400 ? 9 : 3, ball.x, ball.z);
				}
			}
			return;
		}
		flightTime += speed;
		if (flightTime > flightLength) {
			flightTime = flightLength;
		}
		int t = flightTime * 256 / flightLength;
		int lastZ = ball.z;
		ball.x = fromX + ((toX - fromX) * t >> 8);
		ball.z = fromZ + ((toZ - fromZ) * t >> 8);
		ball.y = peak * t * (256 - t) >> 14;
		if (ballState == 1 && ballKind != 7 && ball.y < 288 && t < 192) {
			// a low pass can be batted down or picked off on its way
			for (int i = (ballTeam ^ 1) * 11; i < (ballTeam ^ 1) * 11 + 11; i++) {
				Player p = MatchEngine.players[i];
				int roll = MatchEngine.randomByte() << 1;
				if (p.phase != 3 && GameStateManager.distanceSquared(p.position.x, p.position.z, ball.x, ball.z) < reaches[3] >> 1
						&& roll < p.effectiveSkill(1, false)) {
					catchPass(roll < p.effectiveSkill(1, false) >> 2 ? 2 : 1, null, p);
					return;
				}
			}
		}
		if (ballKind == 5 && lastZ > -17280 && ball.z <= -17280) {
			end(ball.x > -888 && ball.x < 888 ? 7 : 8, GameState.ballX, GameState.scrimmageZ);
		}
		if (flightTime >= flightLength) {
			if (ballState == 1) {
				arrivePass();
			} else {
				arriveKick();
			}
		}
	}

	// a pass comes down: caught, dropped, broken up or intercepted (MatchEngine.catchOutcome judges a contest)
	private static void arrivePass() {
		Player r = MatchEngine.players[ballTarget];
		if (ballKind == 7) {
			if (r.phase != 3 && GameStateManager.distanceSquared(r.position.x, r.position.z, toX, toZ) <= reaches[0]) {
				takeBall(r);
			} else {
				MatchEngine.fumbleIndex = MatchEngine.receiverIndex;
				ballState = 3;
				ballTeam = r.team;
			}
			return;
		}
		Player defender = null;
		int best = reaches[0];
		for (int i = (ballTeam ^ 1) * 11; i < (ballTeam ^ 1) * 11 + 11; i++) {
			Player p = MatchEngine.players[i];
			int d = GameStateManager.distanceSquared(p.position.x, p.position.z, toX, toZ);
			if (d <= best && p.phase != 3) {
				best = d;
				defender = p;
			}
		}
		int outcome = 1;
		boolean inBounds = toX >= -7680 && toX <= 7680 && toZ >= -17280 && toZ <= 17280;
		if (inBounds && r.phase != 3 && GameStateManager.distanceSquared(r.position.x, r.position.z, toX, toZ) <= reaches[0]) {
			outcome = 0;
			if (defender != null) {
				defender.actor.flags = defender.actor.flags & 0x300 | contest(defender, r);
				outcome = MatchEngine.catchOutcome(defender, r);
			}
			if (outcome == 0 && MatchEngine.randomByte() >= 220 + (r.skill(1) << 2)) {
				outcome = 1;
				defender = null;
			}
		} else if (inBounds && defender != null && MatchEngine.randomByte() < defender.effectiveSkill(1, false) >> 2) {
			outcome = 2;
		}
		catchPass(outcome, r, defender);
	}

	// 0 caught by the receiver, 2 intercepted by the defender, else incomplete (broken up when a defender is given)
	private static void catchPass(int outcome, Player r, Player defender) {
		CameraController.hideFocus();
		if (outcome == 0) {
			MatchEngine.carrierIndex = MatchEngine.throwerIndex;
			MatchEngine.receiverIndex = r.index;
			takeBall(r);
		} else if (outcome == 2) {
			MatchEngine.carrierIndex = defender.index;
			MatchEngine.interceptIndex = defender.index;
			MatchEngine.receiverIndex = defender.index; // PlayScreen: a change of possession with a receiver = intercepted
			MatchEngine.recoveryZ = defender.position.z;
			MatchEngine.players[MatchEngine.throwerIndex].form = 0;
			takeBall(defender);
		} else {
			if (defender != null) {
				MatchEngine.tacklerIndex = defender.index;
			}
			ballState = 3;
			rollX = (toX - fromX) / 64;
			rollZ = (toZ - fromZ) / 64;
			end(6, GameState.ballX, GameState.scrimmageZ);
		}
	}

	// how the defender stands in the contest: a yard in front of the receiver (undercutting) or behind him (trailing)
	private static int contest(Player defender, Player r) {
		int dd = GameStateManager.sqrt(GameStateManager.distanceSquared(defender.position.x, defender.position.z, fromX, fromZ));
		int dr = GameStateManager.sqrt(GameStateManager.distanceSquared(r.position.x, r.position.z, fromX, fromZ));
		if (dd < dr - 288) {
			return 0x20;
		}
		if (dd > dr + 288) {
			return 0x10;
		}
		return 0;
	}

	// a kick comes down: caught by the receiving team, a touchback in the end zone, or it bounces loose
	private static void arriveKick() {
		CameraController.hideFocus();
		if (ballKind == 5) {
			end(8, GameState.ballX, GameState.scrimmageZ);
			return;
		}
		if (toX < -7680 || toX > 7680) {
			end(2, toX, toZ);
			return;
		}
		Player r = ballTarget < 0 ? null : MatchEngine.players[ballTarget];
		if (ballKind != 6 && r != null && r.phase != 3
				&& GameStateManager.distanceSquared(r.position.x, r.position.z, toX, toZ) <= reaches[0]) {
			if (MatchEngine.randomByte() < 216 + (r.skill(1) << 2)) {
				MatchEngine.interceptIndex = r.index;
				MatchEngine.recoveryZ = r.position.z;
				takeBall(r);
				return;
			}
			touched = true;
		} else if (toZ < -14400) {
			end(9, toX, toZ);
			return;
		}
		ballState = 3;
		rollX = (toX - fromX) / 48;
		rollZ = (toZ - fromZ) / 48;
		ball.y = 96;
	}
}
