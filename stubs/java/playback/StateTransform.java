// Stand-in: Media3 state update function (library code merged into the app; never run).
package playback;

public interface StateTransform {
    Object apply(Object state);
}
