/*
 * An interface with a single method, get, which takes no arguments and returns any object.
 */
package unnamed;

public interface ValueSupplier {
    Object get();
}
