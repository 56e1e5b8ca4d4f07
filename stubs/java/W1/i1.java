// Stand-in: the Google Mobile Ads request parcel and its factory a(context, request).
package W1;

import android.content.Context;

public final class i1 {
    public final G0_2 request;

    private i1(G0_2 request) {
        this.request = request;
    }

    public static i1 a(Context context, G0_2 request) {
        return new i1(request);
    }
}
