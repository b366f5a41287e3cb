// Stands in for a Google Play services internal (obfuscated n3.e_2): the callbacks of a client's
// connection, which gms.api.SignInCoordinator implements.
package n3;

import android.os.Bundle;

public interface e_2 {

    /**
     * The client connected.
     */
    void c(Bundle connectionHint);

    /**
     * The connection was suspended for the given cause.
     */
    void d(int cause);
}
