// Stand-in: the UMP consent SDK's failure listener of a retried update (kind 12): the retry is over.
package M1;

import app.dispatch.ConsentError;

public final class f_2 implements P2.b_2 {
    public final int kind;
    public final E2.X_2 info;

    public f_2(int kind, E2.X_2 info) {
        this.kind = kind;
        this.info = info;
    }

    @Override
    public void onConsentInfoUpdateFailure(ConsentError error) {
        synchronized (info.e) {
            info.g = false;
        }
    }
}
