package unnamed;

/**
 * Told by the application state each time a new location fix arrives.
 */
public interface RouteChangeCallback {
	/**
	 * Carries no location; implementers must read the new fix from elsewhere.
	 */
	void onLocationUpdated();
}
