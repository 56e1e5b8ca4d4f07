// Stand-in: AdMob AdOverlay task (library code merged into the app; never run).
package services;

public class OverlayTask {
    public Object controller;
}
