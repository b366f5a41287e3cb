package gms.api;

import com.google.android.gms.common.api.internal.BasePendingResult;

/**
 * A listener that is called with a pending result
 */
public interface PendingResultListener {

    /**
     * @param result
     * The pending result
     */
    void onPendingResultReady(BasePendingResult<?> result);

}
