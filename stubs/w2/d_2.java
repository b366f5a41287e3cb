// Stands in for the AdMob SDK's AdRequest (obfuscated w2.d_2) and its Builder (a_2; a() is build()).
// It carries nothing: there is no ad service to send it to.
package w2;

public class d_2 {

    public static class a_2 {

        public d_2 a() {
            return new d_2();
        }
    }
}
