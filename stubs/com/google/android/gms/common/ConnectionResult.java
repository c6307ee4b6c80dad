/* Stand-in for Google Play services' ConnectionResult: the outcome code of a connection attempt (the stand-in connection never fails, so none is made). */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
