package unnamed;

/**
 * Carrier details of a route (name, phone, e-mail), shown on the route card.
 */
public final class RouteStyle {

	public RouteStyle() {
	}

	/**
	 * All three fields start null; nothing in this class fills or checks them.
	 */
	public String name;
	public String phone;
	public String email;
}
