/*
 * Holds one expected arrival of a route's vehicle at a stop. The seconds left are counted down
 * from timestamp, and arrivals sort soonest first by secondsLeft.
 */
package unnamed;

public final class Arrival implements Comparable {
	public int stopId;
	public String label = "";
	public int secondsLeft;
	public long timestamp;
	public String direction = "";
	public String vehicleId = "";

	// whole minutes left, never shown as less than one
	public final String minutes() {
		// Integer division truncates, so for example 59 seconds gives 0 and is shown as 1, and 119
		// seconds gives 1.
		int m = this.secondsLeft / 60;
		return String.valueOf(m == 0 ? 1 : m);
	}

	@Override
	public final int compareTo(Object o) {
		Arrival a = (Arrival) o;
		return this.secondsLeft - a.secondsLeft;
	}
}
