// Stand-in: Play services Status (library code merged into the app; never run).
package status;

public class Status {
    /**
     * The code is dropped here; Play services' Status keeps it.
     */
    public Status(int code) {}
}
