// Stand-in: the UMP consent SDK's retried consent-information update. It runs the stand-in's
// update again (X_2.requestConsentInfoUpdate), so it answers as the first update does.
package E2;

import android.app.Activity;

import consent.ConsentState;

public final class b0_2 implements Runnable {
    public final c_2 client;
    public final Activity activity;
    public final I2.D_2 params;
    public final ConsentState.UpdateListener onSuccess;
    public final P2.b_2 onFailure;

    public b0_2(c_2 client, Activity activity, I2.D_2 params, ConsentState.UpdateListener onSuccess,
            P2.b_2 onFailure, int kind) {
        this.client = client;
        this.activity = activity;
        this.params = params;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void run() {
        ((X_2) client.z.a()).requestConsentInfoUpdate(activity, params, onSuccess, onFailure);
    }
}
