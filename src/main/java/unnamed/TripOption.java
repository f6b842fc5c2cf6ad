package unnamed;

/**
 * Plain data for one trip option; transferStopIds starts empty so it is never null after construction.
 */
public final class TripOption {
    public int[] transferStopIds;
    public String transferRouteNumber;
    public String name;
    public String number;
    public int id;
    /**
     * Only values above 0 survive loading; TripOptionAdapter divides this by 1000 for its km text.
     */
    public int distanceMeters;
    public int endStopId;
    public int type;
    public boolean transferForward;
    public boolean forward;
    public int transferType;
    public int startStopId;
    public int transferRouteId;

    public TripOption() {
        transferStopIds = new int[0];
    }
}
