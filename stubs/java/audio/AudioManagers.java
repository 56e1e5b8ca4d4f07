// Stand-in: Media3 AudioManagerCompat (library code merged into the app; never run).
package audio;

import android.content.Context;
import android.media.AudioManager;

public final class AudioManagers {
    public static AudioManager audioManager;

    /**
     * Ignores the context and returns the static field, which stays null until something assigns
     * it; Media3 instead gets the system AudioManager from the context.
     */
    public static AudioManager get(Context context) { return audioManager; }
}
