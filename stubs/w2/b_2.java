// Stands in for the AdMob SDK's AdListener (obfuscated w2.b_2): a(int) is onAdFailedToLoad(errorCode),
// d() is onAdLoaded().
package w2;

public abstract class b_2 {

    public void a(int errorCode) {
    }

    public void d() {
    }
}
