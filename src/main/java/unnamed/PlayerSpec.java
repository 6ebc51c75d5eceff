package unnamed;

// One player of a play (Formation.players): the spot in 96-unit steps from the ball (offsetZ > 0 = behind the
// line for the offense, downfield for the defense; the diagrams draw it 1 step = 1 pixel), the route (index into
// MatchEngine.offenseRoutes/defenseRoutes, 0..4 = MatchEngine.sharedRoutes), the roster slot and the flags.
final class PlayerSpec {
	short offsetX;
	short offsetZ;
	int routeIndex;
	int profileIndex;
	int flags;

	PlayerSpec(short offsetX, short offsetZ, byte route, int profileIndex, int flags) {
		this.offsetX = offsetX;
		this.offsetZ = offsetZ;
		this.routeIndex = route;
		this.profileIndex = profileIndex;
		this.flags = flags;
	}
}
