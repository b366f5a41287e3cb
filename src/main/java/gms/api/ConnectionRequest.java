package gms.api;

/**
 * Holds a client and a task for it
 */
public final class ConnectionRequest {

    public o3.c0_2<?> client;

    /**
     * The task is typed to complete with a Boolean.
     */
    public k4.a_2<Boolean> listener;
}
