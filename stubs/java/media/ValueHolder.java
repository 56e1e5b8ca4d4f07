// Stand-in: a value holder (Firebase) (library code merged into the app; never run).
package media;

public class ValueHolder {
    public Object value;
}
