// Stand-in: kotlin Function0 (library code merged into the app; never run).
package function;

public interface ResultCallable {
    Object invoke();
}
