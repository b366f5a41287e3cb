// Stands in for the AdMob SDK's internal wrapper (obfuscated w3.wu1) that forwards ad events to an
// AdListener (w2.b_2): a(errorCode) is a failed load.
package w3;

public class wu1 {

    public final w2.b_2 listener;

    public wu1(w2.b_2 listener) {
        this.listener = listener;
    }

    public void a(int errorCode) {
        listener.a(errorCode);
    }
}
