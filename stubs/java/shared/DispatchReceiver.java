// Stand-in: Media3 NetworkTypeObserver.Receiver (library code merged into the app; never run).
package shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DispatchReceiver extends BroadcastReceiver {
    public final Object owner;

    public DispatchReceiver(int kind, Object owner) { this.owner = owner; }

    /**
     * Every broadcast is ignored here; Media3's receiver rechecks the network type on each one.
     */
    @Override
    public void onReceive(Context context, Intent intent) {}
}
