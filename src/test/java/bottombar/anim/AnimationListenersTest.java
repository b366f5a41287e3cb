/*
 * Checks three animator listeners on a BottomAppBar built in a themed context.
 * FabAnimationEndListener and MenuAnimationEndListener null the bar's S and T fields when their
 * animation ends or is cancelled. MenuAnimationListener sets the menu's translation and restores
 * full alpha only when its animation ends without a cancel.
 */
package bottombar.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Looper;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import rich.moonphasecalender.app.R;

/** The bar's animation listeners clear the running animators or re-place the menu at the end. */
@RunWith(RobolectricTestRunner.class)
public class AnimationListenersTest {

    /**
     * Material views read theme attributes, so the context is wrapped with AppTheme before the bar
     * and menu are built.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            R.style.AppTheme);
    private final BottomAppBar bar = new BottomAppBar(context);
    private final ActionMenuView menu = new ActionMenuView(context);

    /**
     * Gives each use a fresh 300 ms animator from 0 to 1, well inside the one second that finish
     * idles.
     */
    private static ValueAnimator animator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        return animator;
    }

    private static void finish() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void endedOrCancelledAnimationsClearTheBarsAnimators() {
        ValueAnimator fab = animator(), menuFade = animator();
        bar.S = fab;
        bar.T = menuFade;
        fab.addListener(new FabAnimationEndListener(bar));
        menuFade.addListener(new MenuAnimationEndListener(bar));
        fab.start();
        menuFade.start();
        // S keeps its animator while the animation runs and is cleared only once it ends.
        assertSame(fab, bar.S);
        finish();
        assertNull(bar.S);
        assertNull(bar.T);

        // A cancel also ends the animation, and the running animator is cleared then too.
        ValueAnimator cancelled = animator();
        bar.T = cancelled;
        cancelled.addListener(new MenuAnimationEndListener(bar));
        cancelled.start();
        // ValueAnimator.cancel also delivers onAnimationEnd, which is why T is null right after
        // cancel with no idling.
        cancelled.cancel();
        assertNull(bar.T);
    }

    @Test
    public void menuIsReplacedOnlyWhenItsAnimationEndsUncancelled() {
        ValueAnimator fade = animator();
        // 120 is the translation applied at the end; while the fade runs, the menu stays at 0.
        MenuAnimationListener listener = new MenuAnimationListener(bar, menu, 120, true);
        fade.addListener(listener);
        menu.setAlpha(0f);
        fade.start();
        assertEquals(0f, menu.getTranslationX(), 0f);
        finish();
        assertEquals(120f, menu.getTranslationX(), 0f);
        assertEquals(1f, menu.getAlpha(), 0f);
        assertFalse(listener.cancelled);

        // A cancelled animation leaves the menu where it is.
        ValueAnimator cancelled = animator();
        cancelled.addListener(new MenuAnimationListener(bar, menu, -40, false));
        cancelled.start();
        // The cancel marks the listener as cancelled before the end callback, so translation and
        // alpha stay where the first animation left them.
        cancelled.cancel();
        finish();
        assertEquals(120f, menu.getTranslationX(), 0f);
        assertEquals(1f, menu.getAlpha(), 0f);
    }
}
