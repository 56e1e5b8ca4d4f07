// Stand-in: the UMP consent SDK's ConsentInformation.OnConsentInfoUpdateFailureListener.
package P2;

import app.dispatch.ConsentError;

public interface b_2 {
    void onConsentInfoUpdateFailure(ConsentError error);
}
