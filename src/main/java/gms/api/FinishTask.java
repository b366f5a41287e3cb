package gms.api;

/**
 * A task that invokes {@code d()} on a request
 */
public final class FinishTask implements Runnable {

    /**
     * The request to invoke
     */
    public final o3.b_2.a_2 task;

    @Override
    public final void run() {
        task.d();
    }

    /**
     * The request is fixed at construction; each run calls d() on that same request.
     */
    public FinishTask(o3.b_2.a_2 task) {
        this.task = task;
    }
}
