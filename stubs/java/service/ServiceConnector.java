// Stand-in: Play Core's connection to the Play Store review service. The stand-in never makes one
// (there is no Play Store here), so ReviewService.connector stays null.
package service;

import android.os.Handler;

public final class ServiceConnector {
    private final Handler handler;

    public ServiceConnector(Handler handler) {
        this.handler = handler;
    }

    public Handler handler() { return handler; }
}
