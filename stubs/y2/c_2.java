// Stands in for the AdMob SDK's NativeAdOptions (obfuscated y2.c_2) and its Builder (a_2; field e is
// the VideoOptions, a() is build()).
package y2;

public class c_2 {

    public final w2.l_2 videoOptions;

    private c_2(a_2 builder) {
        videoOptions = builder.e;
    }

    public static class a_2 {

        public w2.l_2 e;

        public c_2 a() {
            return new c_2(this);
        }
    }
}
