// Stands in for a Google Play services internal (obfuscated i4.b_2): holds the default builder of
// sign-in clients (c), which SignInCoordinator copies.
package i4;

import com.google.android.gms.signin.SignInOptions;

public class b_2 {

    public static final n3.a_2.a_3<j4.a_2, SignInOptions> c = new n3.a_2.a_3<j4.a_2, SignInOptions>() {
    };
}
