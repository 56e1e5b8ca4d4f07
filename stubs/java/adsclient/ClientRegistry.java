// Stand-in: AdMob client registry (library code merged into the app; never run).
package adsclient;

import android.os.Bundle;

public final class ClientRegistry {
    public static ClientRegistry INSTANCE;
    public Helper helper;

    public static class Helper {
        public Object bundleToJson(Bundle bundle) { return null; }
    }
}
