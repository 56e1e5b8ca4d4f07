// Stand-in: the UMP consent SDK's ConsentInformation (isAllowed = canRequestAds, status =
// getConsentStatus). E2.X_2 is the stand-in's only implementation.
package consent;

import android.app.Activity;

public interface ConsentState {
    int UNKNOWN = 0;
    int NOT_REQUIRED = 1;
    int REQUIRED = 2;
    int OBTAINED = 3;

    void requestConsentInfoUpdate(Activity activity, I2.D_2 params, UpdateListener onSuccess,
            P2.b_2 onFailure);

    int status();

    boolean isAllowed();

    /** ConsentInformation.OnConsentInfoUpdateSuccessListener. */
    interface UpdateListener {
        void onUpdated();
    }
}
