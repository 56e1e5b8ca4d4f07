// Stand-in: a Media3 VideoSink holder (library code merged into the app; never run).
package support;

public class Binding {
    public Object value;
}
