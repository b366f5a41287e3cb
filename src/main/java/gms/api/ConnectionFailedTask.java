package gms.api;

import com.google.android.gms.common.ConnectionResult;

/**
 * Reports a failed connection result to the coordinator's callbacks
 */
public final class ConnectionFailedTask implements Runnable {

    /**
     * The coordinator whose callbacks receive the result
     */
    public final SignInCoordinator coordinator;

    /**
     * Each run reports a new result with code 4, whatever state the coordinator is in.
     */
    public ConnectionFailedTask(SignInCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    @Override
    public final void run() {
        ((o3.b_2.c_2) coordinator.callbacks).b(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null, null));
    }
}
