// Stand-in: Media3 audio EventDispatcher task (library code merged into the app; never run).
package audiosink;

public class AudioEventTask implements Runnable {
    public AudioEventTask(AudioEventDispatcher dispatcher, AudioTrackInfo info, int kind) {}

    @Override
    public void run() {}
}
