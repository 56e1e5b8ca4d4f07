// Stand-in: a Media3 analytics event (library code merged into the app; never run).
package events;

public class EventAction {
    public EventAction(int kind) {}
}
