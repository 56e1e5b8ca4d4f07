// Stand-in: an AdMob app-event listener (library code merged into the app; never run).
package com.google.android.gms.internal.ads;

import android.os.Bundle;

public interface D9 {
    void C(Bundle bundle, String name);
}
