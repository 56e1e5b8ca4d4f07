// Stand-in: AdMob signal queue (library code merged into the app; never run).
package com.google.android.gms.internal.ads;

import java.util.ArrayDeque;

public class os {
    public ArrayDeque<Object> a;
}
