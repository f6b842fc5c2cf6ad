/*
 * Holds what RouteDetails.findNearestStop found: the stop id, an at-stop flag and the terminal
 * stop id.
 */
package unnamed;

public final class NearbyStopResult {

	public NearbyStopResult(int id) {
	    stopId = 0;
	    atStop = 0;
	    terminalStopId = 0;
		this.stopId = id;
		this.atStop = 0;
		this.terminalStopId = 0;
	}

	public int stopId;
	public int atStop;
	public int terminalStopId;
}
