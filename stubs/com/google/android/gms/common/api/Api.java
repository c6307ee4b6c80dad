/* Stand-in for Google Play services' Api: one API a GoogleApiClient is built with (the stand-ins need no setup for any). */
package com.google.android.gms.common.api;

public class Api<O> {
}
