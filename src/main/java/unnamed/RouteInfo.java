/*
 * Pairs a route's name with its description, both taken as given to the constructor.
 */
package unnamed;

public final class RouteInfo {
	public String name;
	public String description;

	public RouteInfo(String n, String e) {
		this.name = n;
		this.description = e;
	}
}
