package gms.api;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Holds a client and a task for it
 */
public final class ConnectionRequest {

    public o3.c0_2<?> client;

    /**
     * The task is typed to complete with a Boolean.
     */
    public TaskCompletionSource<Boolean> listener;
}
