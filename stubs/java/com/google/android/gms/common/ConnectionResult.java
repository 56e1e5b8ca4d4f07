// Stand-in: the Play services ConnectionResult (only passed as null here).
package com.google.android.gms.common;

public final class ConnectionResult {
}
