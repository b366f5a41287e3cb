// Stands in for a Google Play services internal (obfuscated p3.c_2): a client's settings, here the
// scopes it asks for.
package p3;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public class c_2 {

    public final Set<Scope> b;

    public c_2(Set<Scope> scopes) {
        this.b = scopes;
    }
}
