// Stands in for a Google Play services internal (obfuscated n3.f_2): the listener of a failed
// connection, which gms.api.SignInCoordinator implements.
package n3;

public interface f_2 {

    /**
     * The connection failed with this result.
     */
    void a(m3.b_2 result);
}
