/*
 * Single-method contract for any class that supplies its entries as an untyped ArrayList.
 */
package unnamed;

import java.util.ArrayList;

public interface ListProvider {
	ArrayList items();
}
