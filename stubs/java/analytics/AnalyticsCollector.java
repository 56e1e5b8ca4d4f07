// Stand-in: Media3 DefaultAnalyticsCollector (library code merged into the app; never run).
package analytics;

import source.PeriodId;

/**
 * Event-time lookups give null; reporting and release do nothing.
 */
public class AnalyticsCollector {
    public PeriodQueue periodQueue;
    public ListenerSet listenerSet;

    public void reportEvent(EventTime time, int event, Object payload) {}

    public EventTime eventTimeFor(PeriodId periodId) { return null; }

    public EventTime currentEventTime() { return null; }

    public static class PeriodQueue {
        public Object readingPeriodId;
    }

    public static class ListenerSet {
        public void release() {}
    }
}
