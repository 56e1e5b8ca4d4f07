// Stand-in: kotlinx.coroutines DefaultDelay (library code merged into the app; never run).
package coroutines;

public final class DelayDefaults {
    public static int value;
}
