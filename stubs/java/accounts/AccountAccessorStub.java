// Stand-in: Play services IAccountAccessor.Stub (library code merged into the app; never run).
package accounts;

public final class AccountAccessorStub {
    public static int marker;
}
