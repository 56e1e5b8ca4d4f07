// Stand-in: AdMob click signals (library code merged into the app; never run).
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;

public class hs {
    public Uri a(Uri uri, Context context, View view, Activity activity) throws c5 { return uri; }
}
