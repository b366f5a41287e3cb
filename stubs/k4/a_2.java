// Stands in for a Google Play services internal (obfuscated k4.a_2): the source of a task (a) that
// can be failed with an exception.
package k4;

public class a_2<T> {

    public final b_2<T> a = new b_2<>();

    /**
     * A task that completes once
     */
    public static class b_2<T> {

        public boolean complete;

        public Exception exception;

        /**
         * Fails the task with the exception unless it has already completed; true when it failed it
         */
        public synchronized boolean b(Exception e) {
            if (complete) {
                return false;
            }
            complete = true;
            exception = e;
            return true;
        }
    }
}
