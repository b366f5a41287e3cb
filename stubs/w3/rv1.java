// Stands in for the AdMob SDK's internal client registry (obfuscated w3.rv1): the singleton i holds
// in b the factory whose a(context, adUnitId, adapterCreator) makes an ad loader builder (zv1).
package w3;

import android.content.Context;

public class rv1 {

    public static final rv1 i = new rv1();

    public final a_2 b = new a_2();

    public static class a_2 {

        public zv1 a(Context context, String adUnitId, e8 adapterCreator) {
            return new zv1();
        }
    }
}
