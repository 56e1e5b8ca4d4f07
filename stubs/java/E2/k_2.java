// Stand-in: the UMP consent SDK's report that no privacy-options form was shown (code 0: no
// consent information, 1: form unavailable, 2: not required, 3: form not ready).
package E2;

import app.dispatch.ConsentError;
import forms.FormDismissedListener;

public final class k_2 implements Runnable {
    private static final String[] MESSAGES = {
        "No consentInformation.",
        "Privacy options form is unavailable.",
        "Privacy options form is not required.",
        "Privacy options form is not ready to be displayed.",
    };

    public final FormDismissedListener listener;
    public final int code;

    public k_2(FormDismissedListener listener, int code) {
        this.listener = listener;
        this.code = code;
    }

    /** FormError codes: 1 internal error (no consent information), 3 invalid operation. */
    @Override
    public void run() {
        listener.onDismissed(new ConsentError(code == 0 ? 1 : 3, MESSAGES[code]));
    }
}
