package gms.api;

/**
 * Holds an API call together with a count and a result object
 */
public final class TaskState {

    /**
     * The reference to a pending task
     */
    public ApiCall task;

    public n3.d_2<?> result;

    public int count;
}
