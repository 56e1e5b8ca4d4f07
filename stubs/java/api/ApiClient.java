// Stand-in: Play services Api.Client (library code merged into the app; never run).
package api;

import accounts.AccountAccessor;
import java.util.Set;

public class ApiClient {
    public boolean requiresSignIn() { return false; }

    public void getRemoteService(AccountAccessor accessor, Set<?> scopes) {}

    public Set<?> defaultScopes() { return null; }

    public void disconnect(String reason) {}
}
