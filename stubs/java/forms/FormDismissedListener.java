// Stand-in: the UMP consent SDK's ConsentForm.OnConsentFormDismissedListener.
package forms;

import app.dispatch.ConsentError;

public interface FormDismissedListener {
    void onDismissed(ConsentError error);
}
