// Stand-in: Guava SequentialExecutor (library code merged into the app; never run).
package sequential;

import java.util.ArrayDeque;
import java.util.logging.Logger;

public class SerialExecutor {
    public static Logger logger;
    public ArrayDeque<Runnable> queue;
    public int workerState;
    public long workerRunCount;
}
