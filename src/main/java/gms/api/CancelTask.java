package gms.api;

/**
 * A task that invokes {@code c()} on a request
 */
public final class CancelTask implements Runnable {

    /**
     * The request to invoke
     */
    public final o3.b_2.a_2 task;

    @Override
    public final void run() {
        task.c();
    }

    /**
     * The request is fixed at construction; each run calls c() on that same request.
     */
    public CancelTask(o3.b_2.a_2 task) {
        this.task = task;
    }
}
