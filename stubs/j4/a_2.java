// Stands in for a Google Play services internal (obfuscated j4.a_2): the sign-in client. With no
// service to ask, signing in answers from the account the client is connected for.
package j4;

import com.google.android.gms.common.ConnectionResult;

public class a_2 extends p3.b_2 implements i4.e_2 {

    public a_2() {
        super(false);
    }

    /**
     * Signs in and hands the response to the callbacks: a success with the account when the client
     * is connected for one, otherwise a sign-in-required (4) result.
     */
    public void a(j4.e_2 callbacks) {
        k_2 response;
        if (connected && account != null) {
            ConnectionResult success = new ConnectionResult(ConnectionResult.SUCCESS, null, null);
            response = new k_2(success, new p3.q_2(success, account));
        } else {
            response = new k_2(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null, "No account to sign in with"), null);
        }
        callbacks.a(response);
    }
}
