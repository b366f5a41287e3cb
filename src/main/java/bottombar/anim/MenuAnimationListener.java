/*
 * Calls BottomAppBar.a with the stored bar, menu view, translation and show flag when the
 * animation ends without being cancelled.
 */
package bottombar.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public class MenuAnimationListener extends AnimatorListenerAdapter {
    public final ActionMenuView menuView;
    public final int translation;
    public final boolean show;
    public boolean cancelled;
    public final BottomAppBar bar;

    public MenuAnimationListener(BottomAppBar bar, ActionMenuView menuView, int translation, boolean show) {
        this.bar = bar;
        this.menuView = menuView;
        this.translation = translation;
        this.show = show;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Animator also calls onAnimationEnd after onAnimationCancel, so the flag set there is
        // what skips the call for a cancelled run.
        if (!cancelled) {
            BottomAppBar.a(this.bar, this.menuView, this.translation, this.show);
        }
    }
}
