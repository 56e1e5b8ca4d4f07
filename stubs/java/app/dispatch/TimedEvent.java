// Stand-in: a Media3 analytics event (library code merged into the app; never run).
package app.dispatch;

import analytics.EventTime;
import com.google.android.gms.internal.ads.JH;

public class TimedEvent {
    public TimedEvent(EventTime time, JH counters, int kind) {}
}
