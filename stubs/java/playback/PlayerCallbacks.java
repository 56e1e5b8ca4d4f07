// Stand-in: Media3 ExoPlayerImpl.ComponentListener (library code merged into the app; never run).
package playback;

public class PlayerCallbacks {
    public Player player;
}
