/*
 * Drives the main moon screen under Robolectric and checks what it shows and which screens it
 * opens. Each test starts the activity through launch(), which runs the full lifecycle and takes
 * away the activity started for the permission request. Tests then set the static
 * MainActivity.currentDate, click buttons, dispatch touch gestures or edit default shared
 * preferences and resume. They read back view text, view alpha and the intents the activity
 * started. Because currentDate is static and outlives a launch, tests that need a fixed day assign
 * it after launch() and before the first click that redraws the screen.
 */
package rich.moonphasecalender.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Milliseconds in a day and an hour, used to place currentDate a set distance from the current
     * clock.
     */
    static final long DAY = 86400000L, HOUR = 3600000L;
    // 2024-04-22 12:00 UTC; full moon 2024-04-23 23:49 UTC.
    static final Date APRIL_22 = new Date(1713787200000L);
    /**
     * Default zone from before setUp, put back in tearDown so the UTC override does not carry into
     * other test classes.
     */
    TimeZone savedZone;
    Context app;
    SharedPreferences prefs;
    /**
     * Controller of the most recent launch(); tests pause and resume it so the activity's onPause
     * and onResume logic runs again on the same instance.
     */
    ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        // With UTC both the app and day() cut days at the same midnight; in another zone APRIL_22
        // plus one day could print as a different date.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1L << 30 is 1,073,741,824 bytes free; starsStayHiddenWithoutFreeMemory overrides this
        // with an empty MemoryInfo, whose availMem is 0.
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    MainActivity launch() {
        // An explicit launcher intent aimed at MainActivity; setup() then takes the activity
        // through create, start and resume and makes it visible.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Discarding the request here leaves the started-activity queue empty, so later
        // getNextStartedActivity calls see only intents the test itself caused.
        shadowOf(controller.get()).getNextStartedActivity(); // the location permission request
        return controller.get();
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    static String text(MainActivity m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    /**
     * Formats a date the way the selected-date label does, with a fixed US locale and UTC, so
     * APRIL_22 gives "April 22, 2024" on any machine.
     */
    static String day(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    static void click(MainActivity m, int id, int times) {
        // performClick runs the listener at once, so after click(m, id, 2) the date has already
        // moved twice.
        for (int i = 0; i < times; i++) m.findViewById(id).performClick();
    }

    /** A gesture on the moon area through the window: down at xs[0], moves, up at the last x. */
    static void touch(MainActivity m, float... xs) {
        View moon = m.findViewById(R.id.layoutMoonView);
        int[] at = new int[2];
        moon.getLocationInWindow(at);
        // Vertical middle of the moon area in window coordinates, which is what the decor view
        // needs to hit-test the events down to it.
        float y = at[1] + moon.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // First point is DOWN, last is UP and any points between are MOVE, 20 ms apart; two
            // equal x values make a tap with no movement.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Going through the decor view sends each event down the whole hierarchy by position,
            // the way real input arrives.
            m.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0));
        }
    }

    @Test
    public void startWritesDefaultsOnceAndBuildsTheScreen() {
        MainActivity m = launch();
        // Both keys are read with false as the fallback, so true proves the activity wrote them on
        // its first start.
        assertTrue(prefs.getBoolean("LSTSwitch", false));
        assertTrue(prefs.getBoolean("topMenuMoonPhases", false));
        // Just after setup the star background is still fading in; idling the main looper for 3
        // seconds lets the fade reach full alpha.
        assertTrue(m.backgroundImageView.getAlpha() < 0.5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1f, m.backgroundImageView.getAlpha(), 0f);
        assertEquals(240, m.moonImageView.getLayoutParams().width);
        assertNotNull(m.moonImageView.getDrawable());
        // The screen opens on today, so the label matches day() of the current clock in UTC.
        assertEquals(day(new Date()), text(m, R.id.textViewSelectedDate));
        // Without a location the coordinates show as 0.00, with the two lines joined by CRLF.
        assertEquals("Lat: 0.00°\r\nLon: 0.00°", text(m, R.id.textViewGPSdata));
        ViewGroup cells = m.findViewById(R.id.scrollContent);
        // Five cells appear while every top-menu preference is at its default.
        assertEquals(5, cells.getChildCount());
        // The sign number counts from 1, so 1 picks signs[0], "Aries", and 12 picks "Pisces".
        int sign = m.moonCalculator.computeMoonPositions(new Date()).get("moonSignNumber").intValue();
        String[] signs = {"Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra", "Scorpio",
                "Sagittarius", "Capricorn", "Aquarius", "Pisces"};
        assertEquals(signs[sign - 1], ((TextView) cells.getChildAt(0).findViewById(R.id.textViewTitle)).getText().toString());
        assertNotNull(((android.widget.ImageView) cells.getChildAt(0).findViewById(R.id.imageViewIcon)).getDrawable());
        // A setting the user changed is kept at the next start.
        prefs.edit().putBoolean("LSTSwitch", false).commit();
        // The second launch shares the stored preferences; the false written just before must not
        // be reset to true.
        launch();
        assertFalse(prefs.getBoolean("LSTSwitch", true));
    }

    @Test
    public void starsStayHiddenWithoutFreeMemory() {
        // An empty MemoryInfo reports availMem 0.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(new ActivityManager.MemoryInfo());
        MainActivity m = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Even after the 3 seconds that bring the stars to alpha 1 in the first test, the
        // background stays fully transparent.
        assertEquals(0f, m.backgroundImageView.getAlpha(), 0f);
    }

    @Test
    public void riseAndSetShowTheEarlierFirst() {
        MainActivity m = launch();
        // Each Next click moves one day from APRIL_22, so the loop visits April 23 through May 22.
        MainActivity.currentDate = APRIL_22;
        SimpleDateFormat time = new SimpleDateFormat("h:mm a", Locale.US);
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        boolean riseFirst = false, setFirst = false, otherDay = false;
        // Across thirty straight days there are days with rise before set, days with set before
        // rise and events dated on another day; the last assertion needs all three to have
        // occurred.
        for (int i = 0; i < 30; i++) {
            click(m, R.id.imageButtonNext, 1);
            // moonData holds rise and set as epoch milliseconds in string form.
            long rise = Long.parseLong(m.moonData.get("moonRise")), set = Long.parseLong(m.moonData.get("moonSet"));
            riseFirst |= rise < set;
            setFirst |= set < rise;
            // The labels swap with the times, so the upper row always names the earlier event.
            assertEquals(rise < set ? "Moonrise" : "Moonset", text(m, R.id.textViewMoonrise));
            assertEquals(rise < set ? "Moonset" : "Moonrise", text(m, R.id.textViewMoonset));
            long[] shown = {Math.min(rise, set), Math.max(rise, set)};
            // The narrow no-break space U+202F becomes a plain space, so the text matches the
            // SimpleDateFormat output whichever space the app's formatter puts before AM or PM.
            String[] texts = {text(m, R.id.textViewMoonriseTime).replace('\u202F', ' '),
                    text(m, R.id.textViewMoosetTime).replace('\u202F', ' ')};
            for (int k = 0; k < 2; k++) {
                // An event on another day shows its date before the time.
                boolean sameDay = day(new Date(shown[k])).equals(day(MainActivity.currentDate));
                otherDay |= !sameDay;
                String hm = time.format(new Date(shown[k]));
                assertTrue(texts[k], sameDay ? texts[k].equals(hm) : texts[k].endsWith(", " + hm));
            }
        }
        assertTrue(riseFirst && setFirst && otherDay);
    }

    @Test
    public void prevNextAndDragChangeTheDay() {
        MainActivity m = launch();
        MainActivity.currentDate = APRIL_22;
        // April 23 is the full-moon day, so phase, illumination close to 99%, moon day 15 and age
        // near 14.74 days all follow from it.
        click(m, R.id.imageButtonNext, 1);
        assertEquals("April 23, 2024", text(m, R.id.textViewSelectedDate));
        assertEquals("Full Moon", text(m, R.id.textViewMoonPhase));
        assertEquals(99.0, Double.parseDouble(text(m, R.id.textViewMoonSize).replace("%", "")), 1.0);
        assertEquals("15", text(m, R.id.textViewMoonDayNumber));
        assertEquals(14.74, Double.parseDouble(text(m, R.id.textViewMoonAgeNumber).replace(" days", "")), 0.15);
        String rise = text(m, R.id.textViewMoonriseTime);
        // April 23, 2024 is far more than twelve hours from the current clock, so the Today button
        // is fully shown.
        assertEquals(1f, m.todayButton.getAlpha(), 0f);
        click(m, R.id.imageButtonPrev, 2);
        assertEquals("April 21, 2024", text(m, R.id.textViewSelectedDate));
        assertEquals("Waxing Gibbous", text(m, R.id.textViewMoonPhase));
        assertEquals(93.0, Double.parseDouble(text(m, R.id.textViewMoonSize).replace("%", "")), 1.5);
        // Moving two days back must change the moonrise text.
        assertNotEquals(rise, text(m, R.id.textViewMoonriseTime));
        // A day per 5% of the 320 px width (16 px): right goes back, left goes forward.
        touch(m, 100, 110, 120, 130, 140, 150);
        // A 50 px drag to the right from April 21 lands on April 19.
        assertEquals("April 19, 2024", text(m, R.id.textViewSelectedDate));
        // A 60 px drag to the left moves three days forward, from April 19 to April 22.
        touch(m, 200, 180, 160, 140, 140);
        assertEquals("April 22, 2024", text(m, R.id.textViewSelectedDate));
        touch(m, 100, 110, 110); // 3% and back: no day, no tap
        assertEquals("April 22, 2024", text(m, R.id.textViewSelectedDate));
        // No activity was started, so the small drag that returned was not taken as a tap on the
        // moon.
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void todayButtonShowsBeyondTwelveHoursAndGoesBack() {
        MainActivity m = launch();
        long now = System.currentTimeMillis();
        // One day and 11 hours ahead; one Prev click leaves currentDate 11 hours from now, inside
        // twelve hours, so the button gets alpha 0.
        MainActivity.currentDate = new Date(now + DAY + 11 * HOUR);
        click(m, R.id.imageButtonPrev, 1);
        assertEquals(0f, m.todayButton.getAlpha(), 0f);
        click(m, R.id.buttonToday, 1); // hidden: ignored
        // The hidden button changed nothing: currentDate is still exactly now plus 11 hours.
        assertEquals(now + 11 * HOUR, MainActivity.currentDate.getTime(), 0);
        // One day and 13 hours back; one Next click leaves currentDate 13 hours from now, beyond
        // twelve hours, so the button shows.
        MainActivity.currentDate = new Date(now - DAY - 13 * HOUR);
        click(m, R.id.imageButtonNext, 1);
        assertEquals(1f, m.todayButton.getAlpha(), 0f);
        click(m, R.id.buttonToday, 1);
        // Today resets currentDate to the clock, allowing 5 seconds for the test's own run time.
        assertEquals(System.currentTimeMillis(), MainActivity.currentDate.getTime(), 5000);
        assertEquals(day(new Date()), text(m, R.id.textViewSelectedDate));
        assertEquals(0f, m.todayButton.getAlpha(), 0f);
    }

    @Test
    public void tapOnMoonOpensDetailsOfTheShownDate() {
        MainActivity m = launch();
        // A tap while the screen shows the current day sends showCurrentDay true.
        touch(m, 150, 150);
        assertTrue(shadowOf(m).getNextStartedActivity().getBooleanExtra("showCurrentDay", false));
        MainActivity.currentDate = APRIL_22;
        click(m, R.id.imageButtonNext, 1);
        touch(m, 150, 150);
        Intent intent = shadowOf(m).getNextStartedActivity();
        assertEquals(MoonInfoActivity.class.getName(), intent.getComponent().getClassName());
        // 1713873600000 is APRIL_22 plus DAY, the date after the single Next click, sent as a
        // decimal string.
        assertEquals("1713873600000", intent.getStringExtra("currentDay"));
        assertFalse(intent.getBooleanExtra("showCurrentDay", true));
        // Starting the details screen from the captured intent checks that it shows the same phase
        // and illumination as the main screen.
        MoonInfoActivity info = Robolectric.buildActivity(MoonInfoActivity.class, intent).setup().get();
        assertEquals("Full Moon", ((TextView) info.findViewById(R.id.textViewMoonPhase)).getText().toString());
        assertEquals(text(m, R.id.textViewMoonSize), ((TextView) info.findViewById(R.id.textViewMoonSize)).getText().toString());
    }

    @Test
    public void moonDayBlockOpensDayDetails() {
        MainActivity m = launch();
        MainActivity.currentDate = APRIL_22;
        click(m, R.id.imageButtonNext, 1);
        ((View) m.findViewById(R.id.textViewMoonDayNumber).getParent()).performClick();
        // The click on the day number's parent block sends moon day 15 for April 23, the same
        // value the main screen shows for that date.
        Intent intent = shadowOf(m).getNextStartedActivity();
        assertEquals(15, intent.getIntExtra("dayNumber", 0));
        DayInfoActivity dayInfo = Robolectric.buildActivity(DayInfoActivity.class, intent).setup().get();
        assertEquals("Day 15", ((TextView) dayInfo.findViewById(R.id.titleView)).getText().toString());
    }

    @Test
    public void topMenuCellsOpenTheirScreensAndFollowSettings() {
        MainActivity m = launch();
        ViewGroup cells = m.findViewById(R.id.scrollContent);
        // Targets of the five default cells in order; the calendar screen appears twice, told
        // apart by selectedSegment.
        Class<?>[] screens = {calendarActivity.class, MoonInfoActivity.class, calendarActivity.class,
                moonPhasesActivity.class, compassActivity.class};
        for (int i = 0; i < 5; i++) {
            cells.getChildAt(i).performClick();
            Intent intent = shadowOf(m).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Cell 0 opens the calendar at segment 1 and cell 2 opens it at segment 2.
            if (i == 0 || i == 2) assertEquals(i == 0 ? 1 : 2, intent.getIntExtra("selectedSegment", -1));
        }
        prefs.edit().putBoolean("topMenuMoonDays", false).commit();
        // pause and resume rebuild the cells from the preferences; without the moon-days cell,
        // "Phases" moves up to the third place.
        controller.pause().resume();
        assertEquals(4, cells.getChildCount());
        assertEquals("Phases", ((TextView) cells.getChildAt(2).findViewById(R.id.textViewTitle)).getText().toString());
        prefs.edit().putBoolean("topMenuMoonData", false).putBoolean("topMenuMoonPhases", false).commit();
        controller.pause().resume();
        // With two more cells switched off only two remain, and the second one now opens the
        // compass.
        assertEquals(2, cells.getChildCount());
        cells.getChildAt(1).performClick();
        assertEquals(compassActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toolbarItemOpensCalendarPhases() {
        MainActivity m = launch();
        assertTrue(shadowOf(m).clickMenuItem(R.id.actionOpenCalendar));
        Intent intent = shadowOf(m).getNextStartedActivity();
        assertEquals(calendarActivity.class.getName(), intent.getComponent().getClassName());
        // The toolbar item opens the calendar at segment 0, unlike the top-menu cells.
        assertEquals(0, intent.getIntExtra("selectedSegment", -1));
    }

    @Test
    public void locationIsAskedThenTakenStoredAndShown() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location london = new Location(LocationManager.GPS_PROVIDER);
        london.setLatitude(51.5);
        london.setLongitude(-0.12);
        // A London fix is ready as the last known GPS location, but nothing shows it until
        // permission is granted.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, london);
        MainActivity m = launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(m).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        assertEquals("Lat: 0.00°\r\nLon: 0.00°", text(m, R.id.textViewGPSdata));
        String rise = text(m, R.id.textViewMoonriseTime);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The answer comes while the request pauses the screen, before it resumes.
        controller.pause();
        // Calling the callback directly stands for the user's answer, delivered between pause and
        // resume as on a device.
        m.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        // After the grant, resume registers exactly one update listener and shows the last known
        // fix, which also changes the moonrise time.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        assertEquals("Lat: 51.50°\r\nLon: -0.12°", text(m, R.id.textViewGPSdata));
        assertNotEquals(rise, text(m, R.id.textViewMoonriseTime));
        Location capeTown = new Location(LocationManager.GPS_PROVIDER);
        capeTown.setLatitude(-33.9);
        capeTown.setLongitude(18.4);
        shadowOf(lm).simulateLocation(capeTown);
        // Idling the main looper delivers the simulated Cape Town update to the listener.
        shadowOf(Looper.getMainLooper()).idle();
        // Each update is stored as floats under "lat" and "lon".
        assertEquals(-33.9f, prefs.getFloat("lat", 0), 0f);
        assertEquals(18.4f, prefs.getFloat("lon", 0), 0f);
        assertEquals("Lat: -33.90°\r\nLon: 18.40°", text(m, R.id.textViewGPSdata));
        controller.pause();
        // Pausing removes the listener and resuming adds it back, so there is never more than one.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        controller.resume();
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
    }

    @Test
    public void drawerItemsOpenSettingsAndNotifications() {
        MainActivity m = launch();
        NavigationView nav = m.findViewById(R.id.nav_view);
        // performIdentifierAction returns true when the item was handled.
        assertTrue(nav.getMenu().performIdentifierAction(R.id.nav_settings, 0));
        assertEquals(settingsActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertTrue(nav.getMenu().performIdentifierAction(R.id.nav_notifications, 0));
        assertEquals(notificationsActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        // Each drawer item started exactly one activity and nothing else is queued.
        assertNull(shadowOf(m).getNextStartedActivity());
    }
}
