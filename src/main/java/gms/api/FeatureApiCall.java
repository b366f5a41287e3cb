package gms.api;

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
    public abstract m3.d_2[] getFeatures(o3.b_2.a_2<?> request);
}
