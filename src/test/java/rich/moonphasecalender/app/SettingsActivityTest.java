/*
 * Tests the settings list opened from MainActivity's drawer, and provides static helpers that
 * SettingsScreensTest imports for all settings screens. Helpers locate table cells by row and id,
 * tap rows, capture the intent a tap sends and build that activity, read row texts and switch
 * states, and build MoonInfoActivity for a fixed time. Each test first clears static fields in
 * LocalizedStrings, DateTimeHelper and MainActivity and grants free memory, then must start
 * MainActivity through startMain before openSettings, so the started-activity queue holds only the
 * drawer's intent. The default zone is pinned to GMT+05:30 so the time zone row has a fractional
 * offset to show.
 */
package rich.moonphasecalender.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import app.moon.ui.DateTimeHelper;
import app.moon.ui.LocalizedStrings;

/** The settings list, started from MainActivity's drawer. Helpers here serve SettingsScreensTest too. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Default zone from before the test, put back in tearDown.
     */
    private TimeZone savedZone;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        resetStatics();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * These statics are not reset by Robolectric between tests, so without clearing them one
     * test's context, date or package name would carry into the next.
     */
    static void resetStatics() {
        LocalizedStrings.appContext = null;
        LocalizedStrings.packageName = null;
        DateTimeHelper.context = null;
        MainActivity.currentDate = null;
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Advances the main looper's clock by one second, running any delayed posts due by then as
     * well as pending ones.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Drops the permission request MainActivity queued at start, so the next popped intent is
        // the one a later drawer tap or row tap sends.
        shadowOf(main.get()).clearNextStartedActivities();
        return main;
    }

    /** The drawer's Settings item, then the intent it sends. */
    static ActivityController<settingsActivity> openSettings(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // Pops the drawer's intent; this works only if the queue was cleared first, as startMain
        // does.
        return Robolectric.buildActivity(settingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    static View cell(Activity screen, int row, int id) {
        // row is the table child index, so row 4 is the fifth row; id is then searched only inside
        // that row.
        return ((TableLayout) screen.findViewById(R.id.table)).getChildAt(row).findViewById(id);
    }

    /** Taps a row (selectTableRow) and returns the intent it sent, or null. */
    static Intent tapRow(Activity screen, int row) {
        cell(screen, row, R.id.rowLayout).performClick();
        // Rows that start nothing, such as the distance and bright-limb rows, leave the queue
        // empty and give null.
        return shadowOf(screen).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T openRow(Activity screen, int row) throws Exception {
        Intent intent = tapRow(screen, row);
        // The target class is read from the intent's component, so the caller's T must match the
        // screen the row opens; a row that starts nothing fails here with a null intent.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static List<String> texts(Activity screen, int id) {
        TableLayout table = screen.findViewById(R.id.table);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            texts.add(((TextView) table.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static boolean switchOn(Activity screen, int row) {
        View knob = cell(screen, row, R.id.centerButton);
        int on = (int) screen.getResources().getDimension(R.dimen.switchCenterButtonMarginLeftOn);
        // The knob is on when its left margin equals the "on" dimension, truncated to int the same
        // way a pixel margin is stored.
        return ((ViewGroup.MarginLayoutParams) knob.getLayoutParams()).leftMargin == on;
    }

    static String infoValue(Activity moonInfo, String title) {
        List<String> titles = texts(moonInfo, R.id.titleTtextView);
        int i = titles.indexOf(title);
        // Titles and values come from the same rows in the same order, so the index of the first
        // matching title picks its value. Null means the row is hidden, which the moon-data tests
        // rely on.
        return i < 0 ? null : texts(moonInfo, R.id.valueTtextView).get(i);
    }

    /** Moon details as MainActivity.openMoonInfo sends them, for a fixed date. */
    static Activity moonInfo(long time) {
        // The time travels as a string of epoch millis, and showCurrentDay false makes the details
        // describe that fixed time rather than now.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoonInfoActivity.class)
                .putExtra("currentDay", String.valueOf(time)).putExtra("showCurrentDay", false);
        Activity activity = Robolectric.buildActivity(MoonInfoActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void listRowsOpenScreensAndStoreUnitAndLimb() throws Exception {
        MainActivity main = startMain().get();
        settingsActivity settings = openSettings(main).get();

        assertEquals(Arrays.asList("Moon info", "Moon day info", "Zodiac signs", "Distance", "Time zone",
                "Angle of bright limb", "Top menu", "Language"), texts(settings, R.id.titleTtextView));
        assertEquals("UTC/GMT  +5:30 hours", ((TextView) cell(settings, 4, R.id.valueTtextView)).getText().toString());

        // Null marks rows whose tap opens no screen; for these tapRow must return null.
        Class<?>[] screens = {settingsMoonDataActivity.class, settingsDayInfoActivity.class,
                settingsZodiacSignsActivity.class, null, settingsTimeZoneActivity.class, null,
                settingsTopMenuActivity.class, settingsLanguageActivity.class};
        for (int row = 0; row < 8; row++) {
            Intent intent = tapRow(settings, row);
            if (screens[row] == null) assertNull("row " + row, intent);
            else assertEquals(screens[row].getName(), intent.getComponent().getClassName());
        }

        // km / miles segment: stored and used by moon details.
        long time = 1712577600000L; // 2024-04-08 12:00 UTC
        assertTrue(infoValue(moonInfo(time), "Distance").endsWith(" km"));
        // segment1 is the miles segment; its click stores 1 at once, and a MoonInfoActivity built
        // afterwards reads it.
        cell(settings, 3, R.id.segment1).performClick();
        assertEquals(1, prefs().getInt("kmOrMiles", -1));
        String miles = infoValue(moonInfo(time), "Distance");
        assertTrue(miles, miles.endsWith(" miles"));
        // Every non-digit is dropped, so for example "238,855 miles" becomes 238855; the bounds
        // bracket the moon's distance in miles.
        int value = Integer.parseInt(miles.replaceAll("[^0-9]", ""));
        assertTrue(miles, value > 220000 && value < 255000);

        // Bright-limb switch: tapping the track and then the knob flips the stored value each time.
        assertTrue(prefs().getBoolean("limbAngleEnable", false));
        cell(settings, 5, R.id.switchLayout).performClick();
        assertFalse(prefs().getBoolean("limbAngleEnable", true));
        cell(settings, 5, R.id.centerButton).performClick();
        assertTrue(prefs().getBoolean("limbAngleEnable", false));
    }

    @Test
    public void reopenedListShowsStoredChoices() {
        MainActivity main = startMain().get();
        // Written before the list is opened so that it builds from these values; -3 is a
        // whole-hour override.
        prefs().edit().putInt("kmOrMiles", 1).putBoolean("limbAngleEnable", false).putFloat("timeZone", -3).commit();
        settingsActivity settings = openSettings(main).get();

        View km = cell(settings, 3, R.id.segment0), miles = cell(settings, 3, R.id.segment1);
        // The selected segment carries a background and the other has none.
        assertNull(km.getBackground());
        assertNotNull(miles.getBackground());
        assertEquals(1, prefs().getInt("kmOrMiles", -1));
        assertFalse(switchOn(settings, 5));
        // A whole-hour offset shows without minutes, unlike the "+5:30" form of the pinned default
        // zone.
        assertEquals("UTC/GMT  -3 hours", ((TextView) cell(settings, 4, R.id.valueTtextView)).getText().toString());

        // Back on km; the switch's tag holds the row and its state.
        km.performClick();
        assertEquals(0, prefs().getInt("kmOrMiles", -1));
        assertNull(miles.getBackground());
        cell(settings, 5, R.id.switchLayout).performClick();
        // Index 1 of the int[] tag is the switch state, now 1 after the click.
        assertEquals(1, ((int[]) cell(settings, 5, R.id.switchLayout).getTag())[1]);
        assertTrue(prefs().getBoolean("limbAngleEnable", false));

        // A UTC override reads "UTC/GMT" without hours.
        prefs().edit().putFloat("timeZone", 0).commit();
        settings = openSettings(main).get();
        assertEquals("UTC/GMT", ((TextView) cell(settings, 4, R.id.valueTtextView)).getText().toString());
        // Still on from the click above, since the new list reads the stored value.
        assertTrue(switchOn(settings, 5));
    }
}
