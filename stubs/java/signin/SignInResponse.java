// Stand-in: Play services SignInResponse (library code merged into the app; never run).
package signin;

import accounts.ResolveAccountResult;
import apistatus.ConnectionStatus;

public class SignInResponse {
    public ConnectionStatus status;
    public ResolveAccountResult resolution;
}
