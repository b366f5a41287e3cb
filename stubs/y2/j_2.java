// Stands in for the AdMob SDK's UnifiedNativeAd (obfuscated y2.j_2): a() advertiser, b() body,
// c() call to action, d() headline, e() price, f() star rating, g() store, h() video controller;
// b_2 stands in for OnUnifiedNativeAdLoadedListener.
package y2;

public abstract class j_2 {

    public abstract String a();

    public abstract String b();

    public abstract String c();

    public abstract String d();

    public abstract String e();

    public abstract Double f();

    public abstract String g();

    public abstract w2.k_2 h();

    public interface b_2 {
        void a(j_2 nativeAd);
    }
}
