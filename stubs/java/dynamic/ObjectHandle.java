// Stand-in: Play services IObjectWrapper (library code merged into the app; never run).
package dynamic;

public interface ObjectHandle {}
