// Stand-in: androidx.browser custom-tabs callback (library code merged into the app; never run).
package customtabs;

import android.os.Bundle;

public class CallbackForwarder {
    public Callback callback;

    public static class Callback {
        public void deliver(Bundle extras) {}
    }
}
