/*
 * A plain route list entry; toString returns the route number, which ArrayAdapter uses for
 * filtering.
 */
package unnamed;

public final class RouteSummary {

	public RouteSummary() {
	}

	public int id;
	public String routeNumber;
	public int variant;
	public String startStopName;
	public String endStopName;

	@Override
	public final String toString() {
		return routeNumber;
	}
}
