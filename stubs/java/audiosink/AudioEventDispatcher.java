// Stand-in: Media3 AudioRendererEventListener.EventDispatcher (library code merged into the app; never run).
package audiosink;

import android.os.Handler;
import playback.PlayerCallbacks;

public class AudioEventDispatcher {
    public PlayerCallbacks listener;
    public Handler handler;
}
