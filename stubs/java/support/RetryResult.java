// Stand-in: WorkManager ListenableWorker.Result.retry() (library code merged into the app; never run).
package support;

public final class RetryResult {}
