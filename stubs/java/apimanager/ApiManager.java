// Stand-in: Play services GoogleApiManager (library code merged into the app; never run).
package apimanager;

import java.util.Map;

public class ApiManager {
    public Map<Object, Object> clients;
}
