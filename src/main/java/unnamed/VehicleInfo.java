package unnamed;

/**
 * Plain holder for one vehicle's position, heading, speed, route and display name; the no-argument
 * constructor yields zeros and an empty name.
 */
public final class VehicleInfo {
	public double latitude;
	public double longitude;
	public int heading;
	public int speed;
	public String name;
	public int routeId;

	public VehicleInfo() {
		this.latitude = 0.0D;
		this.longitude = 0.0D;
		this.heading = 0;
		this.speed = 0;
		this.routeId = 0;
		this.name = "";
	}

	public VehicleInfo(int routeId, double latitude, double longitude,
			int speed, int heading, String name) {
		this.routeId = routeId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.speed = speed;
		this.heading = heading;
		this.name = name;
	}
}
