// Stand-in: Firebase DelegatingScheduledFuture (library code merged into the app; never run).
package executors;

import futures.SettableResult;

public class TaskFuture extends SettableResult {}
