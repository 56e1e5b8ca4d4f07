// Stand-in: a Media3 track selection result (library code merged into the app; never run).
package selection;

public class SelectionResult {}
