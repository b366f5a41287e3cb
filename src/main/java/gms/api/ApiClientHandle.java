/*
 * Adds no members to the GoogleApiClient connection callbacks it extends.
 */
package gms.api;

import com.google.android.gms.common.api.GoogleApiClient;

public interface ApiClientHandle extends GoogleApiClient.ConnectionCallbacks {}
