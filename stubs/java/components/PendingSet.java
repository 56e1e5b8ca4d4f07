// Stand-in: Firebase components LazySet (library code merged into the app; never run).
package components;

import java.util.Set;

public class PendingSet {
    public Set<Object> values;
    public Set<Object> pending;
}
