// Stand-in: Media3 ExoPlayerImplInternal (library code merged into the app; never run).
package playback;

public class RecordTask {}
