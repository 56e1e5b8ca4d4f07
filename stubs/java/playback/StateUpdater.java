// Stand-in: Media3 ExoPlaybackException (library code merged into the app; never run).
package playback;

public class StateUpdater extends Exception {}
