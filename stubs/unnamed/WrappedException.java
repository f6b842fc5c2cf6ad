// Stand-in for Google Maps' runtime wrapper of a RemoteException.
package unnamed;

import android.os.RemoteException;

/**
 * Unchecked wrapper of a failed call into the map service.
 */
public class WrappedException extends RuntimeException {
    public WrappedException(RemoteException cause) {
        super(cause);
    }
}
