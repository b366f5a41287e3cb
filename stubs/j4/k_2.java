// Stands in for a Google Play services internal (obfuscated j4.k_2): a sign-in response, its result
// (c) and the resolved account (d).
package j4;

import com.google.android.gms.common.ConnectionResult;

public class k_2 {

    public final ConnectionResult c;

    public final p3.q_2 d;

    public k_2(ConnectionResult result, p3.q_2 resolveResponse) {
        this.c = result;
        this.d = resolveResponse;
    }
}
