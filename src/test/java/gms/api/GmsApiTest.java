/*
 * Exercises the Play services connection code. Covers pending results and task sources failed on
 * sign-out or lost connection, statuses built from remote exceptions, key equality, and the tasks
 * and sign-in coordinator that either connect a client or fail the calls queued for it. Every
 * request is put into manager.i under one shared key, so a failure reported for that key reaches
 * the Call queued by waitingCall. Call records the status it was failed with, and Result records
 * the status given to createFailedResult, so each test can check which status reached which
 * waiter.
 */
package gms.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.internal.IAccountAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.ClientSettings;
import java.util.HashMap;
import com.google.android.gms.tasks.TaskCompletionSource;

/** The Play services glue in gms/api, run on the stand-ins of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class GmsApiTest {

    /** A pending result that keeps the status it was failed with. */
    static class Result extends BasePendingResult<Status> {
        Status failedWith;
        Result() { super(Looper.getMainLooper()); }
        /**
         * Storing the exact status lets the tests compare it by identity with the one clearPending
         * uses.
         */
        @Override protected Status createFailedResult(Status status) { failedWith = status; return status; }
    }

    /** A call waiting on a request: records the status it fails with, or that it ran. */
    static class Call extends ApiCall {
        final List<String> log;
        final boolean dead;
        Status failedWith;
        /**
         * The log list may be shared by several calls, so its entries record their overall order
         * as ran0, ran1 and so on.
         */
        Call(List<String> log, boolean dead) { super(0); this.log = log; this.dead = dead; }
        @Override public void execute(o3.b_2.a_2<?> request) throws DeadObjectException {
            // A dead call throws the binder-death exception, which running the queue has to turn
            // into a failed status.
            if (dead) throw new DeadObjectException("binder died");
            log.add("ran" + log.size());
        }
        /**
         * Clearing notices are ignored; only execute and fail matter to these tests.
         */
        @Override public void notifyClearing(PendingResultManager notifier, boolean onProcess) {}
        @Override public void fail(Status status) { failedWith = status; }
    }

    private final IAccountAccessor account = new IAccountAccessor() {
        @Override public android.accounts.Account zzb() { return new android.accounts.Account("a@b.c", "com.google"); }
        @Override public android.os.IBinder asBinder() { return null; }
    };
    private final Set<Scope> scopes = Collections.singleton(new Scope("profile"));
    private final o3.b_2 manager = new o3.b_2(Looper.getMainLooper());
    /**
     * One key for every request and session, so a failure reported through a session reaches the
     * request that waitingCall registered.
     */
    private final Object key = new Object();

    /**
     * Registers a request for client under key with one live Call queued, and returns that call so
     * its failedWith can be read.
     */
    private Call waitingCall(p3.b_2 client) {
        o3.b_2.a_2<Object> request = new o3.b_2.a_2<>(client);
        manager.i.put(key, request);
        Call call = new Call(new ArrayList<String>(), false);
        request.pending.add(call);
        return call;
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    @Test
    public void clearPendingFailsFlaggedAndClearAllFailsTheRestWithConnectionLost() {
        PendingResultManager pending = new PendingResultManager();
        Result flagged = new Result(), unflagged = new Result();
        TaskCompletionSource<Boolean> flaggedTask = new TaskCompletionSource<>(), unflaggedTask = new TaskCompletionSource<>();
        // Each map pairs an entry with a flag. clearPending fails only entries flagged true, and
        // the others survive until clearAllPending.
        pending.pendingResults.put(flagged, true);
        pending.pendingResults.put(unflagged, false);
        pending.pendingClients.put(flaggedTask, true);
        pending.pendingClients.put(unflaggedTask, false);

        pending.clearPending();
        // Flagged entries fail with o3.b_2.n; the task form of that status reads as code 4 with
        // the sign-out message.
        assertSame(o3.b_2.n, flagged.failedWith);
        assertEquals("4: Sign-out occurred while this API call was in progress.", flaggedTask.getTask().getException().getMessage());
        assertFalse(unflagged.isReady());
        assertFalse(unflaggedTask.getTask().isComplete());

        pending.clearAllPending();
        assertEquals(8, unflagged.failedWith.getStatusCode());
        assertEquals("8: The connection to Google Play services was lost", unflaggedTask.getTask().getException().getMessage());
        // Already failed entries keep their first status.
        assertSame(o3.b_2.n, flagged.failedWith);
        assertTrue(flaggedTask.getTask().getException().getMessage().startsWith("4:"));
    }

    @Test
    public void statusFromRemotePrefixesOnlyTransactionTooLarge() {
        Status big = ApiCall.statusFromRemote(new TransactionTooLargeException("parcel 2 MB"));
        assertEquals(8, big.getStatusCode());
        assertEquals("TransactionTooLargeException: parcel 2 MB", big.getStatusMessage());
        assertEquals("binder died", ApiCall.statusFromRemote(new DeadObjectException("binder died")).getStatusMessage());
        // An exception without a message yields the literal text null.
        assertEquals("null", ApiCall.statusFromRemote(new RemoteException()).getStatusMessage());
    }

    @Test
    public void clientKeysAreEqualBySameOwnerAndEqualName() {
        Object owner = new Object();
        // new String makes a name that is a different object with equal contents, so names are
        // compared with equals while owners are compared by identity.
        ClientKey<Object> a = key(owner, "listener"), b = key(owner, new String("listener"));
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, key(owner, "other"));
        // Owners that are equal but not the same object give different keys.
        assertNotEquals(key(new String("o"), "listener"), key(new String("o"), "listener"));
        // Comparing with something that is not a key returns false instead of throwing.
        assertFalse(a.equals("listener"));
    }

    private static ClientKey<Object> key(Object owner, String name) {
        ClientKey<Object> k = new ClientKey<>();
        k.owner = owner;
        k.name = name;
        return k;
    }

    @Test
    public void resolveTaskReportsFailureOrConnectsTheSessionClient() {
        // A failed result goes to the request of the session's key; the session stays unsettled.
        p3.b_2 signInClient = new p3.b_2(true);
        Call call = waitingCall(signInClient);
        o3.b_2.c_2 session = new o3.b_2.c_2(manager, signInClient, key);
        // Code 7 and its message network pass unchanged to the queued call.
        new ResolveTask(session, new ConnectionResult(7, null, "network")).run();
        assertEquals(7, call.failedWith.getStatusCode());
        assertEquals("network", call.failedWith.getStatusMessage());
        assertFalse(session.e);

        // Success for a client that needs sign-in: it connects only once an account is given.
        new ResolveTask(session, new ConnectionResult(0, null, null)).run();
        // Success sets session.e, but the client stays disconnected until session.a supplies an
        // account and scopes.
        assertTrue(session.e);
        assertFalse(signInClient.connected);
        session.a(account, scopes);
        assertSame(account, signInClient.account);
        assertEquals(scopes, signInClient.scopes);

        // Success for a client without sign-in: it connects with no account and no scopes.
        p3.b_2 plain = new p3.b_2(false);
        // For this client the connection happens inside run, with a null account and an empty
        // scope set.
        new ResolveTask(new o3.b_2.c_2(manager, plain, key), new ConnectionResult(0, null, null)).run();
        assertTrue(plain.connected);
        assertNull(plain.account);
        assertTrue(plain.scopes.isEmpty());

        // A client that refuses the connection reports code 10 to the key's request.
        p3.b_2 refusing = new p3.b_2(false) {
            // Throwing SecurityException from the connect call makes ResolveTask report code 10
            // instead of letting the exception escape.
            @Override public void a(IAccountAccessor a, Set<Scope> s) { throw new SecurityException("no"); }
        };
        Call refused = waitingCall(refusing);
        new ResolveTask(new o3.b_2.c_2(manager, refusing, key), new ConnectionResult(0, null, null)).run();
        assertEquals(10, refused.failedWith.getStatusCode());
    }

    /**
     * Builds a coordinator on the main looper with settings that carry the test scopes, then puts
     * in a fresh session for client and the given sign-in object.
     */
    private SignInCoordinator coordinator(p3.b_2 client, j4.a_2 signIn) {
        SignInCoordinator coordinator = new SignInCoordinator(RuntimeEnvironment.getApplication(),
                new Handler(Looper.getMainLooper()), new ClientSettings(null, scopes, new HashMap<>(), 0, null, "", "", null));
        coordinator.callbacks = new o3.b_2.c_2(manager, client, key);
        coordinator.signInClient = signIn;
        return coordinator;
    }

    @Test
    public void signInHandsTheAccountToTheSessionOrFailsTheWaitingCall() {
        // Connected sign-in client: the response is posted, the session gets the account and the
        // settings' scopes, the sign-in client is disconnected; settling the session connects.
        p3.b_2 client = new p3.b_2(true);
        j4.a_2 signIn = new j4.a_2();
        // Here j4.a_2 is given the account first; the case below builds one without that call and
        // takes the failure path.
        signIn.a(account, scopes);
        SignInCoordinator coordinator = coordinator(client, signIn);
        // onConnected only posts its work, so session.c stays null until the looper is idled.
        coordinator.onConnected(null);
        o3.b_2.c_2 session = (o3.b_2.c_2) coordinator.callbacks;
        assertNull(session.c);
        idle();
        assertSame(account, session.c);
        assertEquals(scopes, session.d);
        assertFalse(signIn.connected);
        // Passing success to session.b, then idling, is what finally connects the client with the
        // account.
        session.b(new ConnectionResult(0, null, null));
        idle();
        assertTrue(client.connected);
        assertSame(account, client.account);

        // No account to sign in with: the call waiting on the client fails with code 4.
        Call call = waitingCall(client);
        // With no account given to j4.a_2, there is nothing to hand over, and the queued call
        // fails with code 4.
        coordinator(client, new j4.a_2()).onConnected(null);
        idle();
        assertEquals(4, call.failedWith.getStatusCode());

        // Sign-in succeeded but resolving the account failed: the resolve result is reported.
        Call resolveCall = waitingCall(client);
        j4.a_2 connected = new j4.a_2();
        connected.a(account, scopes);
        ConnectionResult ok = new ConnectionResult(0, null, null);
        // The outer result is success but wraps a resolve failure with code 13. The inner code is
        // what reaches the call, and the sign-in object ends up disconnected.
        coordinator(client, connected).handleSignInResponse(
                new j4.k_2(ok, new p3.q_2(new ConnectionResult(13, null, "resolve"), account)));
        idle();
        assertEquals(13, resolveCall.failedWith.getStatusCode());
        assertFalse(connected.connected);

        // A connection failure goes to the session; a suspension disconnects the sign-in client.
        Call failedCall = waitingCall(client);
        j4.a_2 suspended = new j4.a_2();
        suspended.a(account, scopes);
        SignInCoordinator other = coordinator(client, suspended);
        // onConnectionFailed posts the failure, so code 17 reaches the call only after idling.
        other.onConnectionFailed(new ConnectionResult(17, null, null));
        idle();
        assertEquals(17, failedCall.failedWith.getStatusCode());
        // onConnectionSuspended acts at once, with no idling needed.
        other.onConnectionSuspended(1);
        assertFalse(suspended.connected);
    }

    @Test
    public void runOnceTasksCancelFinishDisconnectOrFailTheRequest() {
        p3.b_2 client = new p3.b_2(false);
        client.a(account, scopes);
        List<String> log = new ArrayList<>();
        o3.b_2.a_2<Object> request = new o3.b_2.a_2<>(client);
        // The dead call sits between two live ones. The log shows that the first runs, the dead
        // one adds no entry, and the last still runs as ran1.
        Call first = new Call(log, false), dead = new Call(log, true), last = new Call(log, false);
        request.pending.addAll(java.util.Arrays.asList(first, dead, last));
        new FinishTask(request).run();
        assertEquals(java.util.Arrays.asList("ran0", "ran1"), log);
        // The DeadObjectException becomes a code 8 status that carries the exception's message.
        assertEquals(8, dead.failedWith.getStatusCode());
        assertEquals("binder died", dead.failedWith.getStatusMessage());
        assertNull(first.failedWith);

        Call cancelled = new Call(log, false);
        request.pending.add(cancelled);
        // CancelTask fails a newly queued call with the standard canceled status.
        new CancelTask(request).run();
        assertEquals(Status.RESULT_CANCELED.getStatusCode(), cancelled.failedWith.getStatusCode());

        // DisconnectTask reaches the client through a ConnectionListener that wraps the request.
        new DisconnectTask(new ConnectionListener(request)).run();
        assertFalse(client.connected);

        Call call = waitingCall(new p3.b_2(true));
        // ConnectionFailedTask, on a coordinator whose j4.a_2 has no account, fails the waiting
        // call with code 4 once the looper runs.
        new ConnectionFailedTask(coordinator(client, new j4.a_2())).run();
        idle();
        assertEquals(4, call.failedWith.getStatusCode());
    }
}
