package unnamed;

/**
 * Plain holder for one vehicle's position, heading, type and display name; the no-argument
 * constructor yields zeros and an empty name.
 */
public final class VehicleInfo {
	public double latitude;
	public double longitude;
	public int heading;
	public int vehicleType;
	public String name;
	public int id;

	public VehicleInfo() {
		this.latitude = 0.0D;
		this.longitude = 0.0D;
		this.heading = 0;
		this.vehicleType = 0;
		this.id = 0;
		this.name = "";
	}

	public VehicleInfo(int id, double latitude, double longitude,
			int vehicleType, int heading, String name) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.vehicleType = vehicleType;
		this.heading = heading;
		this.name = name;
	}
}
