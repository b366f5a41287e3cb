package gms.api;

/**
 * Holds the request whose client is affected by the connection
 */
public final class ConnectionListener implements p3.b_2.e_2 {

    public final o3.b_2.a_2 task;

    /**
     * Keeps the request so DisconnectTask can reach its client later.
     */
    public ConnectionListener(o3.b_2.a_2 task) {
        this.task = task;
    }
}
