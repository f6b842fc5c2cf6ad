/*
 * A named record holding a list of name strings and a list of StopEntry objects. Each list can be
 * flattened into one semicolon-joined string.
 */
package unnamed;

import java.util.ArrayList;

public final class SchemeRecord {
    public String name;
    public ArrayList<String> names;
    public ArrayList<StopEntry> stops;

    public SchemeRecord(String recordName) {
        name = recordName;
        names = new ArrayList();
        stops = new ArrayList();
    }

    /**
     * An empty list gives "". Otherwise a separator goes only between elements; for example, names
     * a, b, c give "a;b;c".
     */
    public final String joinNames() {
        String result = "";
        String current = "";
        for (int i = 0; i < names.size(); i++) {
            if (i == 0) {
                current = (String)names.get(i);
                result = current;
            }
            else {
                current = (String)names.get(i);
                result = result + ";" + current;
            }
        }
        return result;
    }

    /**
     * Uses the same format built from each StopEntry's toString. An empty list gives "" and one
     * stop gives its text alone.
     */
    public final String joinStops() {
        String result = "";
        StopEntry current;
        for (int i = 0; i < stops.size(); i++) {
            current = (StopEntry)stops.get(i);
            if (i == 0) result = current.toString();
            else result = result + ";" + current.toString();
        }
        return result;
    }
}
