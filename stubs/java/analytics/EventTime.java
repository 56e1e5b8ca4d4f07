// Stand-in: Media3 AnalyticsListener.EventTime (library code merged into the app; never run).
package analytics;

public class EventTime {}
