// Stand-in: Media3 AudioBecomingNoisyManager receiver (library code merged into the app; never run).
package playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NoisyAudioReceiver extends BroadcastReceiver {
    public Manager manager;
    public PlayerCallbacks callback;

    @Override
    public void onReceive(Context context, Intent intent) {}

    public static class Manager {
        public boolean registered;
    }
}
