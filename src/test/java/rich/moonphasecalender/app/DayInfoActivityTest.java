/*
 * These Robolectric tests open the day-details activity with the intent that MainActivity's
 * moon-day block sends, rendered in native graphics mode under UTC and US defaults. blockIntent
 * builds MainActivity, discards the activities it started by itself, optionally moves the main
 * screen to a fixed date, and taps the block. The tests check the title, the time range or
 * countdown text above the table, and the section headers. They also check that sections switched
 * off in the settings screen disappear on resume, that day numbers are clamped, and how past days
 * are labelled.
 */
package rich.moonphasecalender.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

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
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Day details, opened by a tap on the main screen's moon-day block as the app does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DayInfoActivityTest {
    static final long APRIL_22 = 1713787200000L; // 2024-04-22 12:00 UTC, moon day 14
    /**
     * The countdown is the last line of the top text: a space, then H:MM:SS, then the moon day
     * number. Groups 1 to 3 hold the time and group 4 the day.
     */
    static final Pattern COUNTDOWN = Pattern.compile("\n (\\d+):(\\d\\d):(\\d\\d) until the end of day (\\d+)$");
    TimeZone savedZone;
    Locale savedLocale;
    ActivityController<DayInfoActivity> controller;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        savedLocale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
        Locale.setDefault(savedLocale);
    }

    /** The intent the main screen's moon-day block sends, at the given date or now. */
    static Intent blockIntent(Long date) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ; // the location permission request
        if (date != null) {
            // The static currentDate fixes the date, and initToday recomputes the main screen for
            // it before the block is tapped.
            MainActivity.currentDate = new Date(date);
            main.initToday();
        }
        ((View) main.findViewById(R.id.textViewMoonDay).getParent()).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DayInfoActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    DayInfoActivity start(Intent intent) {
        controller = Robolectric.buildActivity(DayInfoActivity.class, intent).setup();
        return controller.get();
    }

    static String title(DayInfoActivity d) {
        // The title is in the action bar's custom view, not in the layout.
        return ((TextView) d.getSupportActionBar().getCustomView().findViewById(R.id.titleView)).getText().toString();
    }

    static String top(DayInfoActivity d) {
        return ((TextView) d.findViewById(R.id.tableTopTextView)).getText().toString();
    }

    static List<String> headers(DayInfoActivity d) {
        TableLayout table = d.findViewById(R.id.table);
        List<String> headers = new ArrayList<>();
        // Each table child is one section, and its header text names it.
        for (int i = 0; i < table.getChildCount(); i++)
            headers.add(((TextView) table.getChildAt(i).findViewById(R.id.headerTtextView)).getText().toString());
        return headers;
    }

    @Test
    public void titleBoundsAndSections() {
        Intent intent = blockIntent(APRIL_22);
        assertEquals(14, intent.getIntExtra("dayNumber", 0));
        DayInfoActivity d = start(intent);
        assertEquals("Day 14", title(d));
        // The range runs from the start to the end of the moon day in short US format, joined by
        // an arrow. This day has already ended, so no countdown follows.
        assertEquals(" 4/21/24, 4:24 PM  ⇄  4/22/24, 5:03 PM ", top(d));
        assertEquals("[Symbols, Stones, Characteristics, Health, Business, Meditation, Recommended, "
                + "Precautions, Planting]", headers(d).toString());
        TableLayout table = d.findViewById(R.id.table);
        // Child 1 is the Stones section and child 8 the Planting section.
        assertEquals(d.getString(R.string.Day14Stones),
                ((TextView) table.getChildAt(1).findViewById(R.id.titleTtextView)).getText().toString());
        // The moon is in Libra (sign 7) that day.
        assertEquals(d.getString(R.string.Planting7),
                ((TextView) table.getChildAt(8).findViewById(R.id.titleTtextView)).getText().toString());
    }

    @Test
    public void countdownToEndOfCurrentDay() throws Exception {
        Intent intent = blockIntent(null);
        DayInfoActivity d = start(intent);
        Matcher m = COUNTDOWN.matcher(top(d));
        assertTrue(top(d), m.find());
        assertEquals(intent.getIntExtra("dayNumber", 0), Integer.parseInt(m.group(4)));
        // The time is converted to seconds, so 1:02:03 gives 3723. It must match the time left
        // until dateEndMoonDay in moonData, within 2 s.
        long left = Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3));
        long end = Long.parseLong(d.moonData.get("dateEndMoonDay"));
        assertEquals((end - System.currentTimeMillis()) / 1000.0, left, 2);

        // A real sleep moves the wall clock that the earlier comparison used, and idling the
        // looper lets the one-second update run. The countdown must therefore drop by between 1
        // and 4 s.
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        m = COUNTDOWN.matcher(top(d));
        assertTrue(top(d), m.find());
        long later = Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3));
        assertTrue(left + " then " + later, later <= left - 1 && later >= left - 4);
        assertTrue(d.refreshing);
    }

    @Test
    public void sectionSwitchedOffInSettingsDisappears() {
        DayInfoActivity d = start(blockIntent(APRIL_22));
        assertEquals(9, headers(d).size());
        // The activity is paused while the settings screen toggles two sections; after resume, the
        // same instance shows only the remaining headers.
        controller.pause();
        settingsDayInfoActivity settings = Robolectric.buildActivity(settingsDayInfoActivity.class).setup().get();
        TableLayout table = settings.findViewById(R.id.table);
        table.getChildAt(1).findViewById(R.id.switchLayout).performClick(); // Stones
        table.getChildAt(8).findViewById(R.id.switchLayout).performClick(); // Planting
        controller.resume();
        assertEquals("[Symbols, Characteristics, Health, Business, Meditation, Recommended, Precautions]",
                headers(d).toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pastDaysClampedNumbersAndTodayLabel() throws Exception {
        Intent intent = blockIntent(APRIL_22);
        DayInfoActivity d = start(intent);
        // A past moon day: no countdown, and the one-second loop ends after its first run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(top(d), top(d).contains("until"));
        assertFalse(d.refreshing);

        // An out-of-range dayNumber is clamped: 0 shows as Day 1 and 31 as Day 30.
        assertEquals("Day 1", title(start(new Intent(intent).putExtra("dayNumber", 0))));
        assertEquals("Day 30", title(start(new Intent(intent).putExtra("dayNumber", 31))));

        // The same day of the month, a month ago, is not "today".
        HashMap<String, String> data = (HashMap<String, String>) new ObjectInputStream(
                new ByteArrayInputStream(intent.getByteArrayExtra("data"))).readObject();
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        data.put("dateStartMoonDay", String.valueOf(monthAgo.getTimeInMillis()));
        data.put("dateEndMoonDay", String.valueOf(monthAgo.getTimeInMillis() + 3600000L));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(data);
        }
        d = start(new Intent(intent).putExtra("data", bytes.toByteArray()));
        // The start date has today's day of the month but last month's date, so the text must not
        // say "today".
        assertFalse(top(d), top(d).contains("today"));
    }
}
