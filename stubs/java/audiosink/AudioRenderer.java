// Stand-in: Media3 MediaCodecAudioRenderer (library code merged into the app; never run).
package audiosink;

public class AudioRenderer {
    public AudioEventDispatcher eventDispatcher;
    public boolean timedOut;
}
