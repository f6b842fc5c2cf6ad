/*
 * A plain mutable record of a map location: a name, latitude, longitude and integer id. toString
 * returns only the name, so list views display it.
 */
package unnamed;

public final class MapPoint {
    public String name = "";
    public double latitude = 0;
    public double longitude = 0;
    public int id = 0;

    public MapPoint() {
    }

    public MapPoint(String n, double lat, double lng, int i) {
        name = n;
        latitude = lat;
        longitude = lng;
        id = i;
    }

    @Override
    public final String toString() {
        return name;
    }
}
