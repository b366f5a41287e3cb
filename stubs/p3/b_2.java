// Stands in for a Google Play services internal (obfuscated p3.b_2): the base of API clients. With
// no service to bind, connecting keeps the account and scopes it is given; disconnecting drops them.
package p3;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.util.HashSet;
import java.util.Set;

public class b_2 implements n3.a_2.b_2 {

    public final boolean signInRequired;

    public boolean connected;

    public IAccountAccessor account;

    public Set<Scope> scopes;

    public b_2(boolean signInRequired) {
        this.signInRequired = signInRequired;
    }

    @Override
    public boolean b() {
        return signInRequired;
    }

    /**
     * Connects the client for the account and scopes; a client that needs sign-in refuses to
     * connect without an account.
     */
    public void a(IAccountAccessor account, Set<Scope> scopes) {
        if (signInRequired && account == null) {
            throw new SecurityException("This client needs a signed-in account");
        }
        this.account = account;
        this.scopes = new HashSet<>(scopes);
        this.connected = true;
    }

    /**
     * Disconnects the client.
     */
    public void d() {
        this.connected = false;
        this.account = null;
        this.scopes = null;
    }

    /**
     * Told when a sign-out has finished (no members of it are called)
     */
    public interface e_2 {
    }
}
