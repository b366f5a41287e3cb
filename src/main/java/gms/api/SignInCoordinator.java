package gms.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.Preconditions;

import java.util.Set;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.SignInOptions;

/**
 * Handles the sign-in responses and passes the outcome to the callbacks
 * <p>
 * When a response with a valid resolved account has been received, the callbacks are called
 * with the account and the scopes. Otherwise the failing result is passed to the callbacks.
 * </p>
 */
public final class SignInCoordinator extends j4.d_2 implements GoogleApiClient.ConnectionCallbacks,
                                                               GoogleApiClient.OnConnectionFailedListener {

    /**
     * Shared default builder. The constructor copies it, so changing it affects only coordinators
     * built afterwards.
     */
    public static n3.a_2.a_3<? extends i4.e_2, SignInOptions> signInBuilder = i4.b_2.c;

    /**
     * Receives the outcome of the sign-in
     */
    public o3.x_2 callbacks;

    public final Handler handler;

    /**
     * The sign-in client
     */
    public i4.e_2 signInClient;

    public final n3.a_2.a_3<? extends i4.e_2, SignInOptions> clientBuilder;

    /**
     * The settings for the client
     */
    public ClientSettings settings;

    public Set<Scope> scopes;

    public final Context context;

    /**
     * Constructs a new coordinator instance
     *
     * @param context
     * The context of the client
     *
     * @param handler
     * The handler on which responses are handled
     *
     * @param settings
     * The client settings, must not be null
     */
    public SignInCoordinator(Context context, Handler handler, ClientSettings settings) {
        this.context = context;
        this.handler = handler;
        // Checked before the scopes are read below.
        Preconditions.checkNotNull(settings, "ClientSettings must not be null");
        this.settings = settings;
        // Scopes are read once here; replacing the settings field later does not update them.
        this.scopes = settings.getRequiredScopes();
        this.clientBuilder = signInBuilder;
    }

    /**
     * Handles the sign-in response.
     * <p>
     * If both the response and the resolved account succeeded, the callbacks receive the account
     * and the scopes; otherwise the failing result is passed to the callbacks.
     * The sign-in client is then called with {@code d()}.
     * </p>
     *
     * @param response
     * The response which must be processed
     */
    public final void handleSignInResponse(j4.k_2 response) {
        ConnectionResult responseResult = response.c;
        if (responseResult.isSuccess()) {
            p3.q_2 resolveResponse = response.d;
            ConnectionResult resolveResult = resolveResponse.d;
            // Both the outer result and the nested resolve result must succeed before the account
            // and scopes are passed on.
            if (resolveResult.isSuccess()) {
                ((o3.b_2.c_2) callbacks).a(resolveResponse.b(), scopes);
            } else {
                String errorMessage = String.valueOf(resolveResult);
                // Success with a failed resolve is logged at wtf level, with a fresh exception to
                // capture the stack trace.
                Log.wtf(
                        "SignInCoordinator",
                        "Sign-in succeeded with resolve account failure: " + errorMessage,
                        new Exception());
                ((o3.b_2.c_2) callbacks).b(resolveResult);
            }
        } else {
            ((o3.b_2.c_2) callbacks).b(responseResult);
        }
        ((p3.b_2) signInClient).d();
    }

    /**
     * Static entry point used by SignInResponseTask to reach handleSignInResponse.
     */
    public static void handleResponse(SignInCoordinator coordinator, j4.k_2 response) {
        coordinator.handleSignInResponse(response);
    }

    // Handles the response on the handler's thread
    @Override
    public final void a(j4.k_2 response) {
        // Posting moves handling to the handler's thread; this method returns before the callbacks
        // run.
        handler.post(new SignInResponseTask(this, response));
    }

    /**
     * Errors go to the callbacks on the calling thread, unlike responses, which are posted.
     */
    @Override
    public final void onConnectionFailed(ConnectionResult error) {
        ((o3.b_2.c_2) callbacks).b(error);
    }

    /**
     * Any cause value has the same effect: d() on the sign-in client.
     */
    @Override
    public final void onConnectionSuspended(int cause) {
        ((p3.b_2) signInClient).d();
    }

    /**
     * The bundle is not read; the coordinator passes itself to the sign-in client.
     */
    @Override
    public final void onConnected(Bundle redirectBundle) {
        ((j4.a_2) signInClient).a((j4.e_2) this);
    }
}
