// Stand-in: androidx.activity ReportFullyDrawnExecutor (library code merged into the app; never run).
package androidx.activity;

public class j_2 {
    public Runnable u;
}
