// Stands in for the AdMob SDK's internal parcel (obfuscated w3.s_2) that carries NativeAdOptions
// (y2.c_2) to the ad loader builder.
package w3;

public class s_2 {

    public final y2.c_2 options;

    public s_2(y2.c_2 options) {
        this.options = options;
    }
}
