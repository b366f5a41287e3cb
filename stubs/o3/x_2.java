// Stands in for a Google Play services internal (obfuscated o3.x_2): the receiver of a sign-in's
// outcome (SignInCoordinator.callbacks); o3.b_2.c_2 implements it.
package o3;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.util.Set;
import com.google.android.gms.common.ConnectionResult;

public interface x_2 {

    /**
     * The sign-in succeeded with this account and these scopes.
     */
    void a(IAccountAccessor account, Set<Scope> scopes);

    /**
     * The sign-in or connection ended with this result.
     */
    void b(ConnectionResult result);
}
