package gms.api;

/**
 * A task that passes a sign-in response to the coordinator.
 *
 * @see SignInCoordinator#handleSignInResponse(j4.k_2)
 */
public final class SignInResponseTask implements Runnable {

    /**
     * The coordinator that will handle the response
     */
    public final SignInCoordinator coordinator;

    public final j4.k_2 response;

    public SignInResponseTask(SignInCoordinator coordinator, j4.k_2 response) {
        this.coordinator = coordinator;
        this.response = response;
    }

    /**
     * Runs on whatever thread executes this task. SignInCoordinator.a posts it to the
     * coordinator's handler.
     */
    @Override
    public final void run() {
        SignInCoordinator.handleResponse(coordinator, response);
    }
}
