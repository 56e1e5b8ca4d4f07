// Stand-in: the UMP consent SDK's ConsentForm (a = show). The stand-in loads none, so none shows.
package E2;

import android.app.Activity;

import forms.FormDismissedListener;

public abstract class j_2 {
    public abstract void a(Activity activity, FormDismissedListener listener);
}
