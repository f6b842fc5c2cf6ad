/*
 * Holds a card's display name and number.
 */
package unnamed;

public final class CardEntry {
	public String name;
	public String number;

	public CardEntry() {
		this.name = "";
		this.number = "";
	}

	public CardEntry(String name, String number) {
		this.name = name;
		this.number = number;
	}

	@Override
	public final String toString() {
		// A named card shows number characters 11 to 14 and the rest, so the number needs at least
		// 15 characters.
		if (this.name != null && this.name.length() > 0)
			return name + " (" + this.number.substring(11, 15) + " "
					+ this.number.substring(15) + ")";

		return this.number;
	}
}
