// Stand-in: the UMP consent SDK's ConsentInformation. The update succeeds at once (on the main
// thread), or fails at once when the system property "ump.updateFails" is "true". The consent
// status is a setting of the stand-in: the system property "ump.consentStatus" (default 1 "not
// required"; 3 "obtained"). Ads may be requested when it is 1 or 3. Privacy options count as
// required only where consent was obtained.
package E2;

import android.app.Activity;

import app.dispatch.ConsentError;
import consent.ConsentState;

public final class X_2 implements ConsentState {
    public static final String STATUS_PROPERTY = "ump.consentStatus";
    public static final String FAIL_PROPERTY = "ump.updateFails";

    public final c_2 b;
    public final l_2 c;
    /** Guards g. */
    public final Object e = new Object();
    /** A retried update is in progress. */
    public boolean g;
    /** Parameters of the last update. */
    public I2.D_2 h;
    private boolean updated;

    public X_2(c_2 client, l_2 forms) {
        this.b = client;
        this.c = forms;
    }

    @Override
    public void requestConsentInfoUpdate(Activity activity, I2.D_2 params, UpdateListener onSuccess,
            P2.b_2 onFailure) {
        h = params;
        updated = true;
        if (Boolean.getBoolean(FAIL_PROPERTY))  // FormError code 2: internet error
            D_2.a.post(() -> onFailure.onConsentInfoUpdateFailure(new ConsentError(2, "Error making request.")));
        else
            D_2.a.post(onSuccess::onUpdated);
    }

    @Override
    public int status() {
        return Integer.getInteger(STATUS_PROPERTY, NOT_REQUIRED);
    }

    @Override
    public boolean isAllowed() {
        int status = status();
        return status == NOT_REQUIRED || status == OBTAINED;
    }

    /** Privacy-options requirement: 2 not required, 3 required. */
    public int b() {
        return status() == OBTAINED ? 3 : 2;
    }

    /** Whether requestConsentInfoUpdate has been called. */
    public boolean c() {
        return updated;
    }
}
