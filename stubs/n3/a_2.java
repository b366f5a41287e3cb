// Stands in for a Google Play services internal (obfuscated n3.a_2): an API description, here only
// its nested client builder type a_3 and client type b_2 that gms/api names.
package n3;

public class a_2 {

    /**
     * Builds clients of type T with options O (no members of it are called)
     */
    public abstract static class a_3<T extends b_2, O> {
    }

    /**
     * An API client
     */
    public interface b_2 {

        /**
         * Whether the client needs a signed-in account before it can connect
         */
        boolean b();
    }
}
