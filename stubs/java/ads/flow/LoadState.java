// Stand-in: a library load state (library code merged into the app; never run).
package ads.flow;

public interface LoadState {}
