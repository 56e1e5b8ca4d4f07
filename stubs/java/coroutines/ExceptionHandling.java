// Stand-in: kotlinx.coroutines handleCoroutineException (library code merged into the app; never run).
package coroutines;

import execution.ExecutionContext;

public final class ExceptionHandling {
    public static void handle(Throwable exception, ExecutionContext context) {}
}
