package unnamed;

/**
 * Plain data for one route; stopIds starts empty so it is never null after construction.
 */
public final class Route {
    public int[] stopIds;
    public String code;
    public String name;
    public String number;
    public int id;
    public int distanceMeters;
    public int duration;
    public int type;
    public boolean expanded;
    public boolean selected;
    public int fromStopId;
    public int toStopId;
    public int order;

    public Route() {
        stopIds = new int[0];
    }
}
