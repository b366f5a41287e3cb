package gms.api;

import android.os.DeadObjectException;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * A generic API method invocation
 *
 * @see FeatureApiCall
 */
public abstract class ApiCall {

    /**
     * Builds a Status from the exception's message, prefixed with the exception type when the
     * exception is a TransactionTooLargeException.
     */
    public static Status statusFromRemote(RemoteException e) {
        StringBuilder sb = new StringBuilder();
        // Only TransactionTooLargeException gets a type prefix; other remote failures carry just
        // their message.
        if (e instanceof TransactionTooLargeException) {
            sb.append("TransactionTooLargeException: ");
        }
        // A null message is appended as the text "null".
        sb.append(e.getLocalizedMessage());
        // INTERNAL_ERROR (8) is the same code used by connectionLostStatus in ApiStatuses.
        return new Status(CommonStatusCodes.INTERNAL_ERROR, sb.toString());
    }

    public ApiCall(int type) {
    }

    /**
     * Executes this API method through the given request
     *
     * @param request
     * The request to execute through
     *
     * @throws DeadObjectException
     * In case the remote object is dead
     */
    public abstract void execute(o3.b_2.a_2<?> request)
            throws DeadObjectException;

    /**
     * Registers this call with the given manager
     *
     * @param notifier
     * The manager of pending results
     *
     * @param onProcess
     * The flag stored with this call
     */
    public abstract void notifyClearing(PendingResultManager notifier, boolean onProcess);

    /**
     * Informs the caller that something went wrong, particularly with a {@link Status}
     *
     * @param status
     * The cause of the error
     */
    public abstract void fail(Status status);
}
