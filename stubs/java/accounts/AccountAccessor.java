// Stand-in: Play services IAccountAccessor (library code merged into the app; never run).
package accounts;

public interface AccountAccessor {}
