// Stands in for the AdMob SDK's internal wrapper (obfuscated w3.k2_2) that hands the loader's
// unified native ad to an OnUnifiedNativeAdLoadedListener (y2.j_2.b_2).
package w3;

public class k2_2 {

    public final y2.j_2.b_2 listener;

    public k2_2(y2.j_2.b_2 listener) {
        this.listener = listener;
    }
}
