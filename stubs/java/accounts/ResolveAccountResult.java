// Stand-in: Play services ResolveAccountResponse (library code merged into the app; never run).
package accounts;

import android.os.IBinder;
import apistatus.ConnectionStatus;

public class ResolveAccountResult {
    public ConnectionStatus status;
    public IBinder accountBinder;
}
