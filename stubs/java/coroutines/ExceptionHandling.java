// Stand-in: kotlinx.coroutines handleCoroutineException (library code merged into the app; never run).
package coroutines;

import kotlin.coroutines.CoroutineContext;

public final class ExceptionHandling {
    /**
     * Drops the exception; kotlinx.coroutines passes it to the context's handler or the thread's
     * uncaught handler.
     */
    public static void handle(Throwable exception, CoroutineContext context) {}
}
