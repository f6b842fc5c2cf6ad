// Stand-in for Google Maps' runtime wrapper of a RemoteException.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

/**
 * Unchecked wrapper of a failed call into the map service.
 */
public class RuntimeRemoteException extends RuntimeException {
    public RuntimeRemoteException(RemoteException cause) {
        super(cause);
    }
}
