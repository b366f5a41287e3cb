package gms.api;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * The pending results and tasks that may be failed
 * <p>
 * Uses weak reference maps so that they will be garbage collected.
 * </p>
 */
public final class PendingResultManager {

    /**
     * The pending results and whether each one is flagged
     */
    public final Map<BasePendingResult<?>,Boolean> pendingResults;

    /**
     * The pending tasks and whether each one is flagged
     */
    public final Map<TaskCompletionSource<?>,Boolean> pendingClients;

    public PendingResultManager() {
        // Weak keys let results and tasks be collected without explicit removal. The synchronized
        // wrappers allow registration from several threads.
        this.pendingResults = Collections.synchronizedMap(new WeakHashMap<BasePendingResult<?>,Boolean>());
        this.pendingClients = Collections.synchronizedMap(new WeakHashMap<TaskCompletionSource<?>,Boolean>());
    }

    /**
     * Fails the flagged entries, or all of them when {@code local} is true, with the given status
     */
    public final void failPending(boolean local, final Status status) {
        final Map<BasePendingResult<?>, Boolean> heldResults;
        // Each map is copied under its own lock, and the entries are failed outside both locks. A
        // callback can then change the maps without a ConcurrentModificationException.
        synchronized (pendingResults) {
            heldResults = new HashMap<>(pendingResults);
        }
        final Map<TaskCompletionSource<?>, Boolean> heldClients;
        synchronized(pendingClients) {
            heldClients = new HashMap<>(pendingClients);
        }
        for (Map.Entry<BasePendingResult<?>, Boolean> entry : heldResults.entrySet()) {
            // A local call fails every entry. Otherwise only entries stored with true are failed.
            if (local || entry.getValue()) {
                entry.getKey().forceFailureUnlessReady(status);
            }
        }
        for (Map.Entry<TaskCompletionSource<?>, Boolean> entry : heldClients.entrySet()) {
            if (local || entry.getValue()) {
                entry.getKey().trySetException(new ApiException(status));
            }
        }
    }

    /**
     * Fails only the flagged pending results and tasks with the default status.
     */
    public void clearPending() {
        failPending(false, o3.b_2.n);
    }

    /**
     * Fails all pending results and tasks, flagged or not, with the connection-lost status.
     */
    public void clearAllPending() {
        failPending(true, ApiStatuses.connectionLostStatus);
    }
}
