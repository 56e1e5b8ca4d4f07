// Stand-in: Media3 AudioSink.AudioTrackConfig (library code merged into the app; never run).
package audiosink;

public class AudioTrackInfo {}
