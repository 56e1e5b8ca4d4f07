// Stand-in: Play services GoogleApiManager client connection (library code merged into the app; never run).
package apimanager;

import apistatus.ConnectionStatus;

public class ClientConnection {
    public void handleFailure(ConnectionStatus status, Exception e) {}
}
