// Stands in for the AdMob SDK's VideoController (obfuscated w2.k_2): a() is hasVideoContent(),
// a(callbacks) is setVideoLifecycleCallbacks(); a_2 stands in for VideoLifecycleCallbacks.
package w2;

public class k_2 {

    private a_2 callbacks;

    public boolean a() {
        // Fixed false; real ads may have video.
        return false;
    }

    public void a(a_2 callbacks) {
        this.callbacks = callbacks;
    }

    public static abstract class a_2 {

        public void a() {
        }
    }
}
