package unnamed;

/**
 * Result of a nearest-stop search; atStop is 1 when the point is within the at-stop threshold.
 */
public final class NearbyStopResult {

	public NearbyStopResult(int id) {
	    stopId = 0;
	    atStop = 0;
	    routeId = 0;
		this.stopId = id;
		this.atStop = 0;
		this.routeId = 0;
	}

	public int stopId;
	public int atStop;
	public int routeId;
}
