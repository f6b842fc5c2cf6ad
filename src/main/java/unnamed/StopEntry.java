package unnamed;

/**
 * One recorded viewing session: start hour, start minute and minutes elapsed.
 */
public final class StopEntry {
	public final int hour;
	public final int minute;
	public final int elapsed;

	/**
	 * No range check: values are stored and printed exactly as given, negatives included.
	 */
	public StopEntry(int hour, int minute, int elapsed) {
		this.hour = hour;
		this.minute = minute;
		this.elapsed = elapsed;
	}

	// The text sent in the stats upload, for example "15,45,12".
	@Override
	public final String toString() {
		return hour + "," + minute + "," + elapsed;
	}
}
