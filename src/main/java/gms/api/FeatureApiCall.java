package gms.api;

import com.google.android.gms.common.Feature;

/**
 * An API method invocation that also reports features
 */
public abstract class FeatureApiCall extends ApiCall {

    public FeatureApiCall(int type) {
        super(type);
    }

    /**
     * Returns the features for the given request
     */
    public abstract Feature[] getFeatures(o3.b_2.a_2<?> request);
}
