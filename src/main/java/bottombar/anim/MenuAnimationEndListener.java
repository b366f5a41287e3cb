/*
 * Clears the bar's T field once the animator ends; Animator also calls onAnimationEnd after a
 * cancel, so this runs either way.
 */
package bottombar.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public class MenuAnimationEndListener extends AnimatorListenerAdapter {
    public final BottomAppBar bar;

    public MenuAnimationEndListener(BottomAppBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        bar.T = null;
    }
}
