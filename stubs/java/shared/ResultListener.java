// Stand-in: a Play services result listener (library code merged into the app; never run).
package shared;

public interface ResultListener {
    void onResult(Object result);
}
