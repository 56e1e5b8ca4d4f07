// Stand-in: Media3 PlayerMessage (library code merged into the app; never run).
package playback;

public class PlayerMessage {
    public Target target;
    public int type;
    public Object payload;

    public void markProcessed(boolean processed) {}

    public interface Target {
        void handleMessage(int type, Object payload) throws StateUpdater;
    }
}
