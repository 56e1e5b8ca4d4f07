// Stand-in: a Media3 audio stall check (library code merged into the app; never run).
package audiosink;

public class StallMonitor {
    public long elapsedCount;
    public Owner owner;

    public static class Owner {
        public Object renderer;
    }
}
