/*
 * Clears the bar's S field once the animator ends; Animator also calls onAnimationEnd after a
 * cancel, so this runs either way.
 */
package bottombar.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public class FabAnimationEndListener extends AnimatorListenerAdapter {
    public final BottomAppBar bar;

    public FabAnimationEndListener(BottomAppBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        bar.S = null;
    }
}
