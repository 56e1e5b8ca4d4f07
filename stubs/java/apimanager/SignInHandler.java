// Stand-in: Play services SignInCoordinator (library code merged into the app; never run).
package apimanager;

import java.util.Set;
import services.ConnectionHelper;

public class SignInHandler {
    public ConnectionHelper helper;
    public Client signInClient;
    public Set<?> scopes;

    public static class Client {
        public void disconnect() {}
    }
}
