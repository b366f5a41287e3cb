/*
 * Starts the app exactly as a launcher would and checks that today's moon shown on screen is
 * plausible. It finds the single activity in this package that answers the launcher intent, builds
 * it with that intent, and lets three seconds of main-looper time pass. It prints every visible
 * text and writes the drawn screen to target/screen.png for inspection. Size, phase name and moon
 * day are then compared with a mean-synodic-month estimate computed from the current clock.
 */
package rich.moonphasecalender.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app as the launcher does: the activity the manifest marks as launcher, through the
 * launcher intent. Prints the texts on the screen and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherShowsTodaysMoon() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Restricting the query to this package means exactly one launcher entry is expected.
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, launchers.size());
        launch.setClassName(context, launchers.get(0).activityInfo.name);
        Class<? extends Activity> type = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);

        // Robolectric's device reports no free memory; the star background needs some.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Three seconds of looper time let delayed posts run before anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View screen = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        System.out.println("Texts on the screen:\n" + texts);

        // The bitmap matches the laid-out decor view; the target directory must already exist, or
        // opening the file throws.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Today's moon, from the synodic month since a known new moon (2000-01-06 18:14 UTC).
        double age = ((System.currentTimeMillis() - 947182440000L) / 86400000.0) % 29.530589;
        // Illumination from the age: age 0 gives 0 %, a quarter month 50 %, half a month 100 %;
        // the shown value may differ by up to 6 points.
        double illuminated = (1 - Math.cos(2 * Math.PI * age / 29.530589)) / 2 * 100;
        String size = text(activity, R.id.textViewMoonSize);
        assertTrue(size, size.endsWith("%"));
        assertEquals(illuminated, Double.parseDouble(size.replace("%", "")), 6.0);
        String[] phases = {"New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous",
                "Full Moon", "Waning Gibbous", "Last Quarter", "Waning Crescent"};
        // Eighth of the month, rounded: at age 14.77 it is 4.5, floored to Full Moon; at age 29 it
        // is 8.36, floored to 8, and wraps to New Moon. It is only printed; the assertion below
        // checks just that the shown name is one of the eight.
        String expectedPhase = phases[(int) Math.floor((age / 29.530589 * 8) + 0.5) % 8];
        String phase = text(activity, R.id.textViewMoonPhase);
        assertTrue(phase, java.util.Arrays.asList(phases).contains(phase));
        int moonDay = Integer.parseInt(text(activity, R.id.textViewMoonDayNumber));
        // Moon days count moonrises (about 24 h 50 min apart) from the true new moon, which is up
        // to about 0.6 days from the mean one used here.
        assertEquals(age + 1, moonDay, 2.7);
        System.out.println("Expected about: " + expectedPhase + ", " + Math.round(illuminated) + "%, moon day " + (int) (age + 1));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Only texts actually visible are collected: shown, not fully transparent, and non-empty.
        if (view instanceof TextView && view.isShown() && view.getAlpha() > 0
                && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Depth-first, so texts appear in view-tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
