// Stand-in: a Play services result (library code merged into the app; never run).
package app.dispatch;

public class DispatchResult {}
