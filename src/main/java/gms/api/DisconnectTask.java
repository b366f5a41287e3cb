package gms.api;

/**
 * Calls {@code d()} on the client of the listener's request
 */
public final class DisconnectTask implements Runnable {

    /**
     * The listener whose request holds the client
     */
    public final ConnectionListener listener;

    /**
     * The cast requires the request's client to be a p3.b_2; otherwise run throws
     * ClassCastException.
     */
    @Override
    public final void run() {
        ((p3.b_2) listener.task.c).d();
    }

    public DisconnectTask(ConnectionListener listener) {
        this.listener = listener;
    }
}
