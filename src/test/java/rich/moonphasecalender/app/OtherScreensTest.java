/*
 * Covers the notifications screen opened from MainActivity's drawer and the about-app screen. Both
 * are checked for their title and for the shared back-bar behaviour. The static helpers drive
 * MainActivity to capture the intent the drawer sends, read the title view, and send raw touch
 * events to the back bar. Language comes from the shared "language" preference, which must be
 * written before the screen is built.
 */
package rich.moonphasecalender.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * MainActivity's start queues a location permission request first, so that intent is popped
     * and discarded; the next one is the intent the drawer item sent.
     */
    static Intent notificationsFromDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity(); // the location permission request
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_notifications, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.titleView)).getText().toString();
    }

    static void touchBack(Activity screen, int action) {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; the same
        // timestamp for both makes a single instantaneous event at (10, 10) inside the bar.
        long t = SystemClock.uptimeMillis();
        screen.findViewById(R.id.frameBack).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    /** Only a touch down on the back bar closes the screen, with the slide to the right. */
    static void assertBackCloses(Activity screen) {
        // Move and up must leave the screen open; only the later down below finishes it.
        touchBack(screen, MotionEvent.ACTION_MOVE);
        touchBack(screen, MotionEvent.ACTION_UP);
        assertFalse(screen.isFinishing());
        touchBack(screen, MotionEvent.ACTION_DOWN);
        assertTrue(screen.isFinishing());
        ShadowActivity shadow = shadowOf(screen);
        // The enter and exit animations queued with finish must be the slide pair, not the system
        // default.
        assertEquals(R.anim.slide_in_left, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_out_right, shadow.getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void notificationsShowsTitleAndBackCloses() {
        Activity screen = Robolectric.buildActivity(notificationsActivity.class, notificationsFromDrawer()).setup().get();
        assertEquals("Notifications", title(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frameBack).getVisibility());
        assertBackCloses(screen);
    }

    @Test
    public void notificationsTitleFollowsLanguage() {
        // Committed before the screen is built so that it reads language 1 when it sets its title.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("language", 1).commit();
        Activity screen = Robolectric.buildActivity(notificationsActivity.class, notificationsFromDrawer()).setup().get();
        assertEquals("Уведомления", title(screen));
    }

    @Test
    public void appScreenShowsNameAndVersionAndBackCloses() {
        // Started from a plain explicit intent, with no extras from another screen.
        Activity screen = Robolectric.buildActivity(appActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), appActivity.class)).setup().get();
        assertEquals("Moon Phase Calendar App v1.1", title(screen));
        assertBackCloses(screen);
    }
}
