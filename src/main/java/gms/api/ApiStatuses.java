package gms.api;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * A collection of pre-built statuses
 */
public final class ApiStatuses {

    /**
     * A status that indicates a connection loss.
     */
    public static final Status connectionLostStatus = new Status(CommonStatusCodes.INTERNAL_ERROR, "The connection to Google Play services was lost");
}
