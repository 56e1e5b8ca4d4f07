// Stand-in: Play services GoogleApiManager connection helper (library code merged into the app; never run).
package services;

import apistatus.ConnectionStatus;

public class ConnectionHelper {
    public Object client, manager, apiKey, accountAccessor, scopes;
    public boolean connected;

    public void onConnectionFailed(ConnectionStatus status) {}
}
