// Stand-in: the UMP consent SDK's success listener of a retried update (kind 10): the retry is over.
package n3;

import consent.ConsentState;

public final class c_2 implements ConsentState.UpdateListener {
    public final int kind;
    public final E2.X_2 info;

    public c_2(int kind, E2.X_2 info) {
        this.kind = kind;
        this.info = info;
    }

    @Override
    public void onUpdated() {
        synchronized (info.e) {
            info.g = false;
        }
    }
}
