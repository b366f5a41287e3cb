// Stands in for a Google Play services internal (obfuscated p3.q_2): the answer to resolving an
// account, a result (d) and the account it resolved (b()).
package p3;

import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.common.ConnectionResult;

public class q_2 {

    public final ConnectionResult d;

    private final IAccountAccessor account;

    public q_2(ConnectionResult result, IAccountAccessor account) {
        this.d = result;
        this.account = account;
    }

    public IAccountAccessor b() {
        return account;
    }
}
