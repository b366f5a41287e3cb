/*
 * Checks the moon details screen, reached as in the app by tapping the moon area of a MainActivity
 * and starting the intent it sends. open() builds the main screen, sets the static currentDate and
 * calls initToday when a date is given, sends a DOWN and UP pair to the moon view, then builds
 * MoonInfoActivity from the captured intent. Tests read the action-bar title, text views and the
 * info table through rows(), move the time slider with drag() and follow taps into
 * DayInfoActivity. setUp fixes UTC and Locale.US so times, month names and comma-grouped numbers
 * are predictable, and tearDown restores both.
 */
package rich.moonphasecalender.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Moon details, opened by a tap on the main screen's moon area as the app does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoonInfoActivityTest {
    static final long DAY = 86400000L;
    static final long APRIL_22 = 1713787200000L; // 2024-04-22 12:00 UTC, full moon the next day
    static final long APRIL_8 = 1712577600000L;  // 2024-04-08 12:00 UTC, new moon that evening
    TimeZone savedZone;
    /**
     * Default locale from before setUp, restored in tearDown along with the zone.
     */
    Locale savedLocale;
    Context app;
    /**
     * Controller of the screen from the latest open(); pause and resume make it reread the
     * settings.
     */
    ActivityController<MoonInfoActivity> controller;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        savedLocale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The US locale gives "4:43 AM" and thousands commas such as "403,531 km".
        Locale.setDefault(Locale.US);
        app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
        Locale.setDefault(savedLocale);
    }

    /** Starts the main screen (at the given date, or now), taps the moon area, starts what it sends. */
    MoonInfoActivity open(Long date) {
        // Built without an explicit intent; the loop below drains every activity it started before
        // the tap.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ; // the location permission request
        if (date != null) {
            MainActivity.currentDate = new Date(date);
            // initToday redraws the main screen for the assigned date before the tap reads it.
            main.initToday();
        }
        View moon = main.findViewById(R.id.layoutMoonView);
        long t = SystemClock.uptimeMillis();
        // Both events go straight to the moon view at local (50, 50), 50 ms apart and with no
        // movement, which the screen treats as a tap.
        moon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        moon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails here if the tap started anything other than the details screen.
        assertEquals(MoonInfoActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(MoonInfoActivity.class, intent).setup();
        // Runs work that setup posted to the main looper before the test reads views.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static String text(MoonInfoActivity m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    static String title(MoonInfoActivity m) {
        // The title sits in the action bar's custom view, not in the activity title.
        return ((TextView) m.getSupportActionBar().getCustomView().findViewById(R.id.titleView)).getText().toString();
    }

    static List<String> rows(MoonInfoActivity m) {
        TableLayout table = m.findViewById(R.id.table);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            // Each row becomes "title=value", for example "Moonset=4:43 AM", so assertions can
            // match whole rows.
            View row = table.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.titleTtextView)).getText() + "="
                    + ((TextView) row.findViewById(R.id.valueTtextView)).getText());
        }
        return rows;
    }

    /** Drags the slider's button by dx px in ten moves. */
    static void drag(MoonInfoActivity m, int dx) {
        // The slider's draggable button receives the events directly, starting from local x 100.
        View button = m.slider.button;
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
        // Ten moves each dx/10 px further; dx = 100 gives 110, 120 up to 200, and float division
        // keeps steps such as -3 px exact for dx = -30.
        for (int k = 1; k <= 10; k++)
            button.dispatchTouchEvent(MotionEvent.obtain(t, t + k, MotionEvent.ACTION_MOVE, 100 + dx * k / 10f, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100 + dx, 5, 0));
    }

    @Test
    public void phaseNextPhasesImageAndTitle() {
        MoonInfoActivity m = open(APRIL_22);
        // The intent carries APRIL_22 as a decimal string and showCurrentDay false.
        assertEquals(String.valueOf(APRIL_22), m.getIntent().getStringExtra("currentDay"));
        assertFalse(m.getIntent().getBooleanExtra("showCurrentDay", true));
        // A screen opened for a chosen day is titled with the date; one opened for now is titled
        // "Moon info".
        assertEquals("April 22, 2024", title(m));
        assertEquals("Full Moon", text(m, R.id.textViewMoonPhase));
        assertEquals("97.9%", text(m, R.id.textViewMoonSize));
        // The next full moon (April 23) comes before the next new moon (May 8).
        assertEquals("Full Moon", text(m, R.id.textViewNextPhase1));
        // The phase dates have two spaces between month and day.
        assertEquals("April  23", text(m, R.id.textViewDatePhase1));
        assertEquals("New Moon", text(m, R.id.textViewNextPhase2));
        assertEquals("May  8", text(m, R.id.textViewDatePhase2));
        assertNotNull(((ImageView) m.findViewById(R.id.imageViewMoon)).getDrawable());

        MoonInfoActivity now = open(null);
        assertTrue(now.getIntent().getBooleanExtra("showCurrentDay", false));
        assertEquals("Moon info", title(now));
    }

    @Test
    public void infoRowsFollowMoonDataSettings() {
        MoonInfoActivity m = open(APRIL_22);
        List<String> rows = rows(m);
        // Moonset comes first on that day; then the 17 data rows switched on by default.
        assertEquals("Moonset=4:43 AM", rows.get(0));
        assertEquals("Moonrise=5:03 PM", rows.get(1));
        // Two rise and set rows plus the 17 default data rows.
        assertEquals(19, rows.size());
        assertTrue(rows.toString(), rows.contains("Local sidereal time=2h 04m 09s"));
        assertTrue(rows.toString(), rows.contains("Distance=403,531 km"));
        assertTrue(rows.toString(), rows.contains("Sun distance=150,405,860 km"));

        // Switching off local sidereal time and setting kmOrMiles to 1 drops one row and turns
        // 403,531 km into about 250,743 miles, the same distance divided by 1.609344.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("LSTSwitch", false).putInt("kmOrMiles", 1).commit();
        controller.pause().resume();
        rows = rows(m);
        assertEquals(18, rows.size());
        assertFalse(rows.toString().contains("Local sidereal time"));
        assertTrue(rows.toString(), rows.contains("Distance=250,743 miles"));
    }

    @Test
    public void sliderPicksTimeAndLiveUpdatesStop() {
        MoonInfoActivity m = open(APRIL_22);
        drag(m, 100);
        // 100 px of the 248 px travel from 12:00 lands at 21:40:29.
        assertEquals(new Date(APRIL_22 + 9 * 3600000L + 40 * 60000L + 29000L), m.selectedDate);
        assertEquals("9:40 PM", m.slider.tipView.getText().toString());
        assertEquals("98.9%", text(m, R.id.textViewMoonSize));
        assertTrue(rows(m).toString(), rows(m).contains("Altitude=65° 45′ 01″"));
        // After the drag, the next-day label is at full alpha and the first-day label is dimmed to
        // 0.38.
        assertEquals(1.0f, m.findViewById(R.id.textViewNextDay).getAlpha(), 0);
        assertEquals(0.38f, m.findViewById(R.id.textViewFirstDay).getAlpha(), 0.001);

        // Opened for now, the screen follows the clock until the slider moves; then it keeps the
        // picked time, with one update a second (each move must not add another loop).
        MoonInfoActivity now = open(null);
        drag(now, -30);
        Date picked = now.selectedDate;
        // A one-element array lets the anonymous watcher count text changes.
        final int[] updates = {0};
        now.moonSizeView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) { updates[0]++; }
            public void afterTextChanged(Editable e) {}
        });
        // 3500 ms allows exactly three one-second updates, and selectedDate must still hold the
        // picked time afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(picked, now.selectedDate);
        assertEquals(3, updates[0]);
    }

    /**
     * Opens April 8, whose day bar has three segments split at moonrise and at the new moon.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void dayBarSegmentsAndTapOpensDayInfo() throws Exception {
        MoonInfoActivity m = open(APRIL_8);
        // Moonrise at 05:34 starts day 29, the new moon at 18:23 starts day 1.
        assertEquals("Day 28", text(m, R.id.textViewFirstDay));
        assertEquals("Day 29", text(m, R.id.textViewNextDay));
        assertEquals("Day 1", text(m, R.id.textViewThirdDay));
        assertEquals(1.0f, m.findViewById(R.id.textViewNextDayColor).getAlpha(), 0);
        // The segment holding the shown time is at full alpha and the earlier one is dimmed to
        // 0.2.
        assertEquals(0.2f, m.findViewById(R.id.textViewFirstDayColor).getAlpha(), 0.001);
        int first = m.findViewById(R.id.textViewFirstDayColor).getLayoutParams().width;
        int next = m.findViewById(R.id.textViewNextDayColor).getLayoutParams().width;
        int third = m.findViewById(R.id.textViewThirdDayColor).getLayoutParams().width;
        int width = first + next + third;
        // The three segment widths fill the display width minus 40 dp of margin.
        assertEquals(m.getWindowManager().getDefaultDisplay().getWidth() - m.dpToPx(40), width);
        // The first segment ends at moonrise 05:34, so its share is 334.5/1440, about 0.232; the
        // third starts at 18:23, so its share is 337/1440, about 0.234.
        assertEquals((5 * 60 + 34.5) / 1440, first / (double) width, 0.01);
        assertEquals((24 * 60 - 18 * 60 - 23) / 1440.0, third / (double) width, 0.01);

        m.findViewById(R.id.textViewNextDay).performClick();
        Intent intent = shadowOf(m).getNextStartedActivity();
        assertEquals(DayInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(29, intent.getIntExtra("dayNumber", 0));
        // The "data" extra is a Java-serialized Map of strings, read back with an unchecked cast.
        Map<String, String> data = (Map<String, String>) new ObjectInputStream(
                new ByteArrayInputStream(intent.getByteArrayExtra("data"))).readObject();
        // The day's start time sent to DayInfoActivity is the first entry of pointsList.
        assertEquals(m.pointsList.get(0), data.get("dateStartMoonDay"));
        DayInfoActivity day = Robolectric.buildActivity(DayInfoActivity.class, intent).setup().get();
        // DayInfoActivity built from the intent titles itself with the same moon day.
        assertEquals("Day 29", ((TextView) day.getSupportActionBar().getCustomView()
                .findViewById(R.id.titleView)).getText().toString());

        // Tapping the third segment's colour bar opens moon day 1.
        m.findViewById(R.id.textViewThirdDayColor).performClick();
        assertEquals(1, shadowOf(m).getNextStartedActivity().getIntExtra("dayNumber", 0));
    }

    @Test
    public void adCardHidesWithoutAd() {
        MoonInfoActivity m = open(APRIL_22);
        // No ad is loaded in the test, so the ad card is GONE and its container has no children.
        assertEquals(View.GONE, m.findViewById(R.id.cv_native_ad).getVisibility());
        assertEquals(0, ((android.view.ViewGroup) m.findViewById(R.id.native_ad_container)).getChildCount());
    }

    @Test
    public void newMoonRowAndRowColours() {
        MoonInfoActivity m = open(APRIL_8);
        List<String> rows = rows(m);
        // Rise before set on that day, then the day's new moon time (at 360°, not a quarter).
        assertEquals("Moonrise=5:34 AM", rows.get(0));
        assertEquals("Moonset=6:00 PM", rows.get(1));
        assertEquals("New Moon=6:23 PM", rows.get(2));
        // April 8 has a new moon, so no full-moon row appears.
        assertFalse(rows.toString(), rows.toString().contains("Full Moon="));
        TableLayout table = m.findViewById(R.id.table);
        int red = ContextCompat.getColor(app, R.color.redColor);
        int sun = ContextCompat.getColor(app, R.color.sunColorLight);
        // The first row is not red, the new-moon row is red, sunrise and the last row use the
        // light sun colour, and distance does not.
        assertNotEquals(red, colour(table, 0));
        assertEquals(red, colour(table, 2));
        assertEquals(sun, colour(table, rows.indexOf("Sunrise=5:56 AM")));
        assertEquals(sun, colour(table, rows.size() - 1));
        assertNotEquals(sun, colour(table, rows.indexOf("Distance=364,958 km")));
    }

    static int colour(TableLayout table, int row) {
        // The colour is read from the value text view of the given row.
        return ((TextView) table.getChildAt(row).findViewById(R.id.valueTtextView)).getCurrentTextColor();
    }
}
