// Stand-in: a Media3 analytics event (library code merged into the app; never run).
package analytics;

public class CodedEvent {
    public CodedEvent(int kind) {}
}
