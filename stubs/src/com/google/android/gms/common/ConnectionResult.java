/*
 * Stand-in for Google Play services' ConnectionResult: the status of a failed connection. The
 * stand-in GoogleApiClient never fails to connect, so none is made by the stand-ins.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public int getErrorCode() {
        return 0;
    }
}
