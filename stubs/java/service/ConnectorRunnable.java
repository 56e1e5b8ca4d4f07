// Stand-in: Play Core's task that runs a service call through its connector.
package service;

import tasks.ResultSource;

public final class ConnectorRunnable implements Runnable {
    public final ServiceConnector connector;
    public final ResultSource source;
    public final Runnable call;

    public ConnectorRunnable(ServiceConnector connector, ResultSource source, ResultSource taskSource,
            Runnable call) {
        this.connector = connector;
        this.source = source;
        this.call = call;
    }

    @Override
    public void run() {
        // Here the call runs at once on this thread; Play Core instead hands it to the connector,
        // which binds the service first.
        call.run();
    }
}
