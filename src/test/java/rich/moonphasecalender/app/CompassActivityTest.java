/*
 * One Robolectric test opens the moon compass from the main screen's "openCompass" cell, after
 * giving the shadowed ActivityManager 1 GiB of free memory. It compares the shown azimuth and
 * altitude with MoonCalculator's values for the current moment. It then measures redraw timing
 * through the identity of the dial's bitmap, and checks that pausing the activity stops the
 * redraws.
 */
package rich.moonphasecalender.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.moon.ui.MoonCalculator;

/** The moon compass opened from the main screen's compass cell. */
@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {

    private static String text(compassActivity c, int id) {
        return ((TextView) c.findViewById(id)).getText().toString();
    }

    private static Bitmap dial(compassActivity c) {
        return ((BitmapDrawable) ((ImageView) c.findViewById(R.id.imageViewCompass)).getDrawable()).getBitmap();
    }

    /** A value of the moon's position now, from the same calculator, e.g. "azimuth". */
    private static double now(compassActivity c, String key) {
        // buildMoonDays returns the "LBAS" entry as text in the form "{key=value, ...}". The regex
        // matches the key after "{" or a space and captures up to the next comma or brace. The
        // find result is not checked, so a missing key makes group throw IllegalStateException.
        String values = new MoonCalculator(c).buildMoonDays(new Date(), null).get("LBAS");
        Matcher m = Pattern.compile("[{ ]" + key + "=([^,}]+)").matcher(values);
        m.find();
        return Double.parseDouble(m.group(1));
    }

    private static double shown(compassActivity c, int id) {
        String value = text(c, id);
        // Each shown value must end with a degree sign, which is stripped before the number is
        // parsed.
        assertEquals(value, '\u00B0', value.charAt(value.length() - 1));
        return Double.parseDouble(value.substring(0, value.length() - 1));
    }

    @Test
    public void moonAzimuthAndAltitudeRedrawnEveryFiveSeconds() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.scrollContent).findViewWithTag("openCompass").performClick();
        ActivityController<compassActivity> controller =
                Robolectric.buildActivity(compassActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        compassActivity c = controller.get();

        assertEquals("Azimuth:", text(c, R.id.textViewDirectionTitle));
        assertEquals("Altitude:", text(c, R.id.textViewAltitudeTitle));
        double azimuth = shown(c, R.id.textViewDirectionValue) - now(c, "azimuth");
        // The difference is wrapped into [-180, 180): 359.9 shown against 0.1 computed gives
        // (359.8 + 540) % 360 - 180 = -0.2.
        assertEquals(0, (azimuth + 540) % 360 - 180, 0.3);
        assertEquals(now(c, "altitude"), shown(c, R.id.textViewAltitudeValue), 0.3);
        assertNotNull(((ImageView) c.findViewById(R.id.imageViewMoon)).getDrawable());

        Bitmap drawn = dial(c);
        // The dial must be the same bitmap at 4.9 s and a new one at 5.1 s, so it is redrawn into
        // a new Bitmap about every 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertSame(drawn, dial(c));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotSame(drawn, dial(c));

        // Paused, the screen stops redrawing.
        controller.pause();
        drawn = dial(c);
        // Eleven seconds covers two redraw periods, and the same bitmap shows that no redraw ran
        // while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertSame(drawn, dial(c));
    }
}
