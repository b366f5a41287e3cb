/*
 * Checks AlphaAnimator on a paused main looper. Out-of-range alphas, non-positive durations, or a
 * null or empty view list must leave its views field null and schedule nothing. Valid bounds must
 * hold the start alpha through the delay, pass through values in between, and land exactly on the
 * end alpha.
 */
package app.moon.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlphaAnimatorTest {

    /**
     * Wraps one view in a new mutable list, because the constructor takes an ArrayList.
     */
    static ArrayList<View> views(View v) {
        return new ArrayList<>(Arrays.asList(v));
    }

    @Test
    public void rejectedInputsLeaveTheViewsAlone() {
        View v = new View(RuntimeEnvironment.getApplication());
        v.setAlpha(0.5f);
        // Each pair puts only one bound just outside 0..1, showing that either bound alone is
        // enough to reject.
        float[][] alphas = {{-0.1f, 1f}, {0f, -0.1f}, {1.1f, 0f}, {0f, 1.1f}};
        for (float[] a : alphas) {
            assertNull(new AlphaAnimator(views(v), a[0], a[1], 0, 500).views);
        }
        assertNull(new AlphaAnimator(views(v), 0f, 1f, 0, 0).views);
        assertNull(new AlphaAnimator(views(v), 0f, 1f, 0, -100).views);
        assertNull(new AlphaAnimator(null, 0f, 1f, 0, 500).views);
        assertNull(new AlphaAnimator(new ArrayList<View>(), 0f, 1f, 0, 500).views);
        // Idling for two seconds and then finding the looper idle shows that no frame was ever
        // scheduled, so the view keeps its preset alpha of 0.5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0.5f, v.getAlpha(), 0f);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void boundsAreAcceptedAndReachedAfterTheDelay() {
        View v = new View(RuntimeEnvironment.getApplication());
        new AlphaAnimator(views(v), 1f, 0f, 300, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1f, v.getAlpha(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(v.getAlpha() > 0f && v.getAlpha() < 1f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0f, v.getAlpha(), 0f);
        // A duration shorter than one frame reaches the end in one step.
        new AlphaAnimator(views(v), 0f, 1f, 0, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1f, v.getAlpha(), 0f);
    }
}
