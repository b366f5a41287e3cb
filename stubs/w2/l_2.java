// Stands in for the AdMob SDK's VideoOptions (obfuscated w2.l_2) and its Builder (a_2). No options
// are read: there is no ad service.
package w2;

public class l_2 {

    public l_2(a_2 builder, Object unused) {
    }

    public static class a_2 {
    }
}
