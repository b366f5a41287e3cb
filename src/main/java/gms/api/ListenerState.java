package gms.api;

/**
 * Holds a listener holder
 */
public final class ListenerState {

    public ListenerHolder<n3.a_2.b_2,?> holder;
}
