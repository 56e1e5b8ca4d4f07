// Stand-in: Play services ConnectionResult (library code merged into the app; never run).
package apistatus;

public class ConnectionStatus {
    public final int code;

    public ConnectionStatus(int code) { this.code = code; }
}
