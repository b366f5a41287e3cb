package gms.api;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import com.google.android.gms.common.ConnectionResult;

/**
 * Handles a connection result for a session
 * <p>
 * On success the session is marked ready and its client is called with the account and scopes;
 * otherwise the result is reported to the request of the session's key.
 * </p>
 */
public final class ResolveTask implements Runnable {

    /**
     * The connection result
     */
    public final ConnectionResult result;

    /**
     * The session to update
     */
    public final o3.b_2.c_2 signIn;

    public ResolveTask(o3.b_2.c_2 signIn, ConnectionResult result) {
        this.signIn = signIn;
        this.result = result;
    }

    @Override
    public final void run() {
        // A failed result goes to the request registered under the session's key, and the session
        // is left unmarked.
        if (!result.isSuccess()) {
            signIn.manager.i.get(signIn.b).a(result);
            return;
        }
        signIn.e = true;
        if (signIn.a.b()) {
            // e was just set to true, so only a non-null c leads to the call; with c null nothing
            // happens.
            if (signIn.e && signIn.c != null) {
                ((p3.b_2) signIn.a).a(signIn.c, signIn.d);
            }
            return;
        }
        // A SecurityException from the client call is reported as a result with code 10 instead of
        // propagating.
        try {
            ((p3.b_2) signIn.a).a(null, Collections.<Scope>emptySet());
        } catch (SecurityException error) {
            signIn.manager.i.get(signIn.b).a(new ConnectionResult(ConnectionResult.DEVELOPER_ERROR, null, null));
        }
    }
}
