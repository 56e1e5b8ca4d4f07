// Stand-in: Play services IAccountAccessor proxy (library code merged into the app; never run).
package accounts;

import android.os.IBinder;

public class AccountAccessorProxy implements AccountAccessor {
    public AccountAccessorProxy(IBinder remote, String descriptor, int kind) {}
}
