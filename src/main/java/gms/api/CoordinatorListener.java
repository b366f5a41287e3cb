package gms.api;

/**
 * A listener that holds a reference to the manager
 */
public final class CoordinatorListener implements o3.a_2.a_3 {

    /**
     * A reference to the manager
     */
    public final o3.b_2 coordinator;

    /**
     * Stores the given manager as is; a null argument is not rejected.
     */
    public CoordinatorListener(o3.b_2 coordinator) {
        this.coordinator = coordinator;
    }
}
