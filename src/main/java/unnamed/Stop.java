/*
 * A stop with id, name and coordinates; snippet holds the "Rn" text shown on map markers.
 */
package unnamed;

public final class Stop {

	public Stop() {
	    id = 0;
	    name = "";
	    longitude = 0.0;
	    latitude = 0.0;
	}

	public int id;
	public String name;
	public double longitude;
	public double latitude;
	public String snippet;
}
