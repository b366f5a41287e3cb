// Stands in for a Google Play services internal (obfuscated o3.b_2): the manager of API client
// connections that gms/api reaches, with its per-client request (a_2) and sign-in session (c_2).
// Only the members gms/api uses, written from its callers.
package o3;

import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import gms.api.ApiCall;
import gms.api.ResolveTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;

public class b_2 {

    /**
     * The status that PendingResultManager.clearPending fails the flagged results and tasks with
     */
    public static final Status n = new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Sign-out occurred while this API call was in progress.");

    /**
     * The request of each session key
     */
    public final Map<Object, a_2<?>> i = new ConcurrentHashMap<>();

    /**
     * The thread on which sessions settle their connection results
     */
    public final Handler handler;

    public b_2(Looper looper) {
        this.handler = new Handler(looper);
    }

    /**
     * The request of one API client: the calls that wait to run through it
     */
    public static class a_2<O> {

        /**
         * The API client
         */
        public final n3.a_2.b_2 c;

        /**
         * The calls that wait for the client, in order
         */
        public final Queue<ApiCall> pending = new ConcurrentLinkedQueue<>();

        public a_2(n3.a_2.b_2 client) {
            this.c = client;
        }

        /**
         * The connection failed: every waiting call fails with the result's code, message and resolution.
         */
        public void a(ConnectionResult result) {
            failAll(new Status(result.getErrorCode(), result.getErrorMessage(), result.getResolution()));
        }

        /**
         * Cancels the request: every waiting call fails with the canceled status.
         */
        public void c() {
            failAll(Status.RESULT_CANCELED);
        }

        /**
         * Finishes the request: the waiting calls run through it in order; a call whose remote
         * object is dead fails with the status made from that exception.
         */
        public void d() {
            ApiCall call;
            while ((call = pending.poll()) != null) {
                try {
                    call.execute(this);
                } catch (DeadObjectException e) {
                    call.fail(ApiCall.statusFromRemote(e));
                }
            }
        }

        private void failAll(Status status) {
            ApiCall call;
            while ((call = pending.poll()) != null) {
                call.fail(status);
            }
        }
    }

    /**
     * A sign-in session: a client under a key, the account and scopes given to it, and whether its
     * connection result has been settled successfully (e)
     */
    public static class c_2 implements x_2 {

        public final b_2 manager;

        /**
         * The client
         */
        public final n3.a_2.b_2 a;

        /**
         * The key of the session's request in manager.i
         */
        public final Object b;

        /**
         * The account, once given
         */
        public IAccountAccessor c;

        /**
         * The scopes given with the account
         */
        public Set<Scope> d;

        /**
         * True once a successful connection result was settled
         */
        public boolean e;

        public c_2(b_2 manager, n3.a_2.b_2 client, Object key) {
            this.manager = manager;
            this.a = client;
            this.b = key;
        }

        /**
         * Keeps the account and scopes; when the session is already settled, the client is called
         * with them at once (otherwise ResolveTask does it when it settles).
         */
        @Override
        public void a(IAccountAccessor account, Set<Scope> scopes) {
            this.c = account;
            this.d = scopes;
            if (e && c != null) {
                ((p3.b_2) a).a(c, d);
            }
        }

        /**
         * Hands the connection result to the manager's thread, where a ResolveTask settles it.
         */
        @Override
        public void b(ConnectionResult result) {
            manager.handler.post(new ResolveTask(this, result));
        }
    }
}
