/*
 * These Robolectric tests launch the calendar from MainActivity, either through its toolbar menu
 * item or a tagged cell in its scrolling content. Each test waits until the grid, built on a
 * worker thread, has been filled, then reads the table cells. Setup pins the default time zone to
 * UTC and the locale to US, and the after-method restores both. Several tests first store a month
 * under "selectedDayMonth" so that a fixed January 2027 is shown instead of today's month. The
 * helpers cells, firstOfMonth and text flatten the table into week-ordered cells and locate day 1
 * of the shown month, and most assertions index from that cell.
 */
package rich.moonphasecalender.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.moon.ui.DateTimeHelper;
import app.moon.ui.MoonCalculator;

/** The calendar, started from MainActivity as the app starts it (UTC, en-US). */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
    /**
     * Other instants are derived by adding whole days of 86400000 ms, so January d of 2027 is
     * JAN_2027 + (d - 1) days, still at 02:00:10.
     */
    private static final long JAN_2027 = 1798768810000L; // 2027-01-01 02:00:10 UTC, as the calendar keeps it
    private TimeZone zone;
    private Locale locale;
    private MainActivity main;

    @Before
    public void startMain() {
        // Both defaults are JVM-wide, so they are saved here and put back in restore; otherwise
        // UTC and US would leak into later tests.
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
        // The static field outlives each test, and blockIntent in the day-info test sets it, so it
        // is cleared before MainActivity is built.
        MainActivity.currentDate = null;
        // The shadowed ActivityManager reports 1 GiB of available memory before MainActivity is
        // created.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // setup() drives the activity through create, start and resume, so its views and menu
        // exist before open clicks them.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /** Opens the calendar from the toolbar item (tag null) or the top-menu cell with that tag. */
    private calendarActivity open(String tag) throws InterruptedException {
        if (tag == null) {
            assertTrue(shadowOf(main).clickMenuItem(R.id.actionOpenCalendar));
        } else {
            main.findViewById(R.id.scrollContent).findViewWithTag(tag).performClick();
        }
        // The calendar is built from the exact intent MainActivity started, so any extras that the
        // tapped cell added reach it unchanged.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return await(Robolectric.buildActivity(calendarActivity.class, intent).setup().get());
    }

    /**
     * Stores the instant as a decimal string in the default preferences; commit writes
     * synchronously, so a calendar opened right after reads this month.
     */
    private void keepMonth(long when) {
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString("selectedDayMonth", String.valueOf(when)).commit();
    }

    /** The grid is computed on a worker thread and filled on the main looper, which stops the spinner. */
    private static calendarActivity await(calendarActivity c) throws InterruptedException {
        // A short idle runs tasks already posted to the main looper. After that, the worker runs
        // on a real thread, so the loop sleeps in wall-clock time and drains the looper until the
        // spinner stops, failing after 120 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        long end = System.currentTimeMillis() + 120000;
        while (c.loadingCircle.spinning) {
            assertTrue("grid not filled in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return c;
    }

    /**
     * Each table child is a week row whose first child holds the day cells, so the list is row by
     * row and index i is week * 7 + column.
     */
    private static List<View> cells(calendarActivity c) {
        List<View> cells = new ArrayList<>();
        TableLayout table = c.findViewById(R.id.table);
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) ((ViewGroup) table.getChildAt(r)).getChildAt(0);
            for (int k = 0; k < row.getChildCount(); k++) cells.add(row.getChildAt(k));
        }
        return cells;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Index of the cell labelled 1 of the shown month. */
    private static int firstOfMonth(List<View> cells) {
        // Leading cells carry the previous month's high day numbers, so the first "1" belongs to
        // the shown month; with no "1" at all, cells.get throws IndexOutOfBoundsException.
        for (int i = 0; ; i++) if (text(cells.get(i), R.id.textViewDay).equals("1")) return i;
    }

    private static String monthTitle(Calendar cal) {
        SimpleDateFormat f = new SimpleDateFormat("MMMM yyyy", Locale.US);
        // The format uses the calendar's own zone, so the title matches the label for the same
        // instant.
        f.setTimeZone(cal.getTimeZone());
        return f.format(cal.getTime());
    }

    @Test
    public void phasesGridOfThisMonthWithTodayUnderlined() throws Exception {
        calendarActivity c = open(null);
        Calendar now = Calendar.getInstance();
        assertEquals(monthTitle(now), c.monthYearLabel.getText().toString());
        assertEquals("Sun", ((TextView) c.findViewById(R.id.textViewDW1)).getText().toString());
        List<View> cells = cells(c);
        int first = firstOfMonth(cells);
        Calendar day1 = (Calendar) now.clone();
        day1.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK counts Sunday as 1, and the grid here is Sunday-first: if the 1st is a
        // Wednesday (4), it sits at index 3.
        assertEquals(day1.get(Calendar.DAY_OF_WEEK) - 1, first);
        int days = now.getActualMaximum(Calendar.DAY_OF_MONTH);
        Resources res = c.getResources();
        for (int i = 0; i < cells.size(); i++) {
            View cell = cells.get(i);
            // Cells before first or at first + days and beyond belong to neighbouring months and
            // are drawn dimmed at 0.4 alpha.
            boolean inMonth = i >= first && i < first + days;
            assertEquals(inMonth ? 1f : .4f, cell.getAlpha(), 0.001);
            assertNotNull(((ImageView) cell.findViewById(R.id.imageViewMoon)).getDrawable());
            // Only the cell whose day number equals today's date in the shown month gets the red
            // bottom line; all others use the tint color.
            boolean today = inMonth && i - first + 1 == now.get(Calendar.DAY_OF_MONTH);
            int line = ((ColorDrawable) cell.findViewById(R.id.textViewBottomLine).getBackground()).getColor();
            assertEquals(res.getColor(today ? R.color.redColor : R.color.tintColor, null), line);
        }
        // Leading and trailing days of neighbouring months always pad the grid to whole weeks.
        assertEquals(0, cells.size() % 7);
    }

    @Test
    public void zodiacViewAndSegmentButtons() throws Exception {
        keepMonth(JAN_2027);
        calendarActivity c = open("openCalendarZodiac");
        List<View> cells = cells(c);
        int first = firstOfMonth(cells);
        List<String> signs = Arrays.asList("Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra",
                "Scorpio", "Sagittarius", "Capricorn", "Aquarius", "Pisces");
        for (View cell : cells) {
            // Every cell, including those of neighbouring months, must name one of the twelve
            // signs; the sign itself is the failure message.
            assertTrue(text(cell, R.id.textViewSignName), signs.contains(text(cell, R.id.textViewSignName)));
            assertNotNull(((ImageView) cell.findViewById(R.id.imageViewMoon)).getDrawable());
        }
        // The moon passes Aries near first quarter (Jan 15) and Cancer before full moon (Jan 22).
        assertEquals("Aries", text(cells.get(first + 14), R.id.textViewSignName));
        assertEquals("Cancer", text(cells.get(first + 21), R.id.textViewSignName));

        // After the segment button is tapped, the grid is rebuilt on the worker again. Segment
        // becomes 0, this button is fully opaque and the other is dimmed, sign names are blank and
        // phase text appears instead.
        c.findViewById(R.id.imageButtonNext1).performClick();
        await(c);
        assertEquals(0, c.segment);
        assertEquals(1f, c.findViewById(R.id.imageButtonNext1).getAlpha(), 0.001);
        assertEquals(.4f, c.findViewById(R.id.imageButtonNext0).getAlpha(), 0.001);
        assertEquals("", text(cells(c).get(first + 14), R.id.textViewSignName));
        assertTrue(text(cells(c).get(first + 21), R.id.textViewMoonInfo).startsWith("Full Moon"));

        // Tapping the other segment button restores the sign names in the same cells.
        c.findViewById(R.id.imageButtonNext0).performClick();
        await(c);
        assertEquals("Aries", text(cells(c).get(first + 14), R.id.textViewSignName));
    }

    @Test
    public void aReplacedWorkerLeavesTheGridToTheLaterOne() throws Exception {
        keepMonth(JAN_2027);
        calendarActivity c = open("openCalendarZodiac");
        TableLayout table = c.findViewById(R.id.table);
        View january = table.getChildAt(0);
        // A January worker finishes; before its grid is filled, February replaces its days.
        c.populateCalendar();
        long end = System.currentTimeMillis() + 120000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("worker not done in time", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        // The month moves to February and a second worker starts while January's result is still
        // queued.
        c.selectedDate = c.dateHelper.addMonths(c.selectedDate, 1);
        c.populateCalendar();
        // Runs exactly the queued January task; the identity check shows it left the table's first
        // row untouched, because a later worker replaced it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(january == table.getChildAt(0));
        // The first row changes only when February's result is applied, which is polled with the
        // same wall-clock deadline.
        while (january == table.getChildAt(0)) {
            assertTrue("grid not filled in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("February 2027", c.monthYearLabel.getText().toString());
        MoonCalculator calc = new MoonCalculator(c);
        List<View> cells = cells(c);
        for (int i = 0; i < cells.size(); i++) {
            // c.days lines up with the cells, so each cell must show the sign that the calculator
            // gives for its own day; moonSignNumber is a Double in the returned map.
            int sign = ((Double) calc.computeMoonPositions(c.days.get(i)).get("moonSignNumber")).intValue();
            assertEquals("cell " + i, c.strings.getLocalizedString("sign" + sign), text(cells.get(i), R.id.textViewSignName));
        }
    }

    @Test
    public void moonDaysAreThoseMoonDetailsShows() throws Exception {
        keepMonth(JAN_2027);
        calendarActivity c = open("openMoonDays");
        assertEquals("January 2027", c.monthYearLabel.getText().toString());
        MoonCalculator calc = new MoonCalculator(c);
        DateTimeHelper dates = new DateTimeHelper(c);
        List<View> cells = cells(c);
        int first = firstOfMonth(cells);
        for (int d = 1; d <= 31; d++) {
            View cell = cells.get(first + d - 1);
            // As MoonInfoActivity builds its day bar for that day at noon.
            Date noon = new Date(JAN_2027 + (d - 1) * 86400000L + 10 * 3600000L);
            ArrayList<Map<String, String>> list = calc.buildMoonDayList(noon);
            List<String> expected = new ArrayList<>();
            // The expected list starts with the moon day at that date's midnight, then adds the
            // moon day 5 s past each instant in pointsArray. pointsArray is a bracketed,
            // comma-separated list, stripped here of brackets and spaces; an empty list leaves
            // only the midnight entry.
            expected.add(day(calc.buildMoonDays(dates.toMidnight(noon), list)));
            String points = calc.buildMoonDays(noon, list).get("pointsArray").replaceAll("[\\[\\] ]", "");
            for (String p : points.split(",")) {
                if (!p.isEmpty()) expected.add(day(calc.buildMoonDays(new Date(Long.parseLong(p) + 5000), list)));
            }
            List<String> shown = new ArrayList<>();
            // Empty slots are skipped, so a date can show one, two or three moon days in order.
            for (int id : new int[]{R.id.textViewFirstDay, R.id.textViewNextDay, R.id.textViewThirdDay}) {
                if (!text(cell, id).isEmpty()) shown.add(text(cell, id));
            }
            assertEquals("January " + d, expected, shown);
        }
        // January 7 (first + 6) shows three moon days, and the count wraps from 30 back to 1.
        assertEquals(Arrays.asList("29", "30", "1"), Arrays.asList(text(cells.get(first + 6), R.id.textViewFirstDay),
                text(cells.get(first + 6), R.id.textViewNextDay), text(cells.get(first + 6), R.id.textViewThirdDay)));

        // Moon details opened from a late day shows the same numbers in its day bar.
        View late = cells.get(first + 29);
        // The cell at first + 29 is January 30; its details screen shows the same numbers,
        // prefixed with "Day ".
        late.performClick();
        MoonInfoActivity info = Robolectric.buildActivity(MoonInfoActivity.class,
                shadowOf(c).getNextStartedActivity()).setup().get();
        assertEquals("Day " + text(late, R.id.textViewFirstDay), info.firstDayView.getText().toString());
        assertEquals("Day " + text(late, R.id.textViewNextDay), info.nextDayView.getText().toString());
    }

    private static String day(Map<String, String> moonDays) {
        // The "day" value is parsed as a float and truncated, so "14.7" becomes "14".
        return String.valueOf((int) Float.parseFloat(moonDays.get("day")));
    }

    @Test
    public void arrowsMoveTheMonthAndItIsKept() throws Exception {
        calendarActivity c = open(null);
        Calendar month = Calendar.getInstance();
        // Calendar.add rolls the year over, so December moves to January of the next year.
        month.add(Calendar.MONTH, 1);
        c.findViewById(R.id.imageButtonNextMonth).performClick();
        await(c);
        assertEquals(monthTitle(month), c.monthYearLabel.getText().toString());
        // A new calendar opened from the toolbar shows the month left by the arrow, because the
        // calendar keeps it.
        c = open(null);
        assertEquals(monthTitle(month), c.monthYearLabel.getText().toString());

        c.findViewById(R.id.imageButtonPrevMonth).performClick();
        await(c);
        c.findViewById(R.id.imageButtonPrevMonth).performClick();
        await(c);
        // Two taps back from next month land on the month before today's.
        month.add(Calendar.MONTH, -2);
        assertEquals(monthTitle(month), c.monthYearLabel.getText().toString());
        // The last day sits at first - 1 + maxDays: with first = 2 in a 30-day month, index 31 is
        // labelled "30".
        assertEquals(String.valueOf(month.getActualMaximum(Calendar.DAY_OF_MONTH)),
                text(cells(c).get(firstOfMonth(cells(c)) - 1 + month.getActualMaximum(Calendar.DAY_OF_MONTH)), R.id.textViewDay));
        // The moon-days view opened from its own cell reads the same kept month.
        assertEquals(monthTitle(month), open("openMoonDays").monthYearLabel.getText().toString());
    }

    /** Picks February 2027 in the month title's picker. */
    private static void pickFebruary2027(calendarActivity c) throws InterruptedException {
        c.monthYearLabel.performClick();
        DatePickerDialog picker = c.datePickerDialog;
        assertTrue(picker.isShowing());
        // DatePicker months are zero-based, so 1 is February; the day of month is kept as the
        // picker shows it.
        picker.getDatePicker().updateDate(2027, 1, picker.getDatePicker().getDayOfMonth());
        // The positive button applies the pick and starts a rebuild, which await waits for.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        await(c);
    }

    @Test
    public void pickerShowsTheChosenMonth() throws Exception {
        calendarActivity c = open(null);
        pickFebruary2027(c);
        assertEquals("February 2027", c.monthYearLabel.getText().toString());
        List<View> cells = cells(c);
        assertEquals(1, firstOfMonth(cells)); // Monday, February 1
        // With day 1 at index 1, February 28 is at index 28; 35 cells make five weeks.
        assertEquals("28", text(cells.get(28), R.id.textViewDay));
        assertEquals(35, cells.size());
    }

    @Test
    public void dayTapOpensMoonDetailsAtNoon() throws Exception {
        calendarActivity c = open(null);
        List<View> cells = cells(c);
        // first + 14 is the 15th of the current month.
        cells.get(firstOfMonth(cells) + 14).performClick();
        Intent intent = shadowOf(c).getNextStartedActivity();
        assertEquals(MoonInfoActivity.class.getName(), intent.getComponent().getClassName());
        Calendar shown = Calendar.getInstance();
        // The extra is a millisecond count stored as a string, read here in the UTC default zone.
        shown.setTimeInMillis(Long.parseLong(intent.getStringExtra("currentDay")));
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.MONTH), shown.get(Calendar.MONTH));
        assertEquals(15, shown.get(Calendar.DAY_OF_MONTH));
        assertEquals(12, shown.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, shown.get(Calendar.MINUTE));
    }

    @Test
    public void gridFollowsWeekStartTimeZoneSettingAndPhaseDays() throws Exception {
        // Monday-first locale: a month starting on Sunday puts the 1st in the last column, 6 weeks.
        Locale.setDefault(Locale.UK);
        keepMonth(JAN_2027 + 212 * 86400000L); // August 2027
        calendarActivity c = open(null);
        assertEquals("Mon", ((TextView) c.findViewById(R.id.textViewDW1)).getText().toString());
        // In the Monday-first grid, August 1, 2027 falls in the last column (index 6); 31 days
        // from there end at index 36, so six rows make 42 cells.
        assertEquals(6, firstOfMonth(cells(c)));
        assertEquals(42, cells(c).size());
        pickFebruary2027(c); // 28 days from a Monday: exactly four weeks
        assertEquals(0, firstOfMonth(cells(c)));
        assertEquals(28, cells(c).size());
        // US is restored so the rest of the test uses Sunday-first weeks again.
        Locale.setDefault(Locale.US);

        // A time-zone setting 12 h east of the device: the picked month is still the one shown.
        PreferenceManager.getDefaultSharedPreferences(main).edit().remove("selectedDayMonth")
                .putFloat("timeZone", 12f).commit();
        c = open(null);
        pickFebruary2027(c);
        assertEquals("February 2027", c.monthYearLabel.getText().toString());
        assertEquals(1, firstOfMonth(cells(c)));
        // The setting is removed so the phase checks below use the device zone.
        PreferenceManager.getDefaultSharedPreferences(main).edit().remove("timeZone").commit();

        // January 2027: new moon Jan 7 20:24 UTC, full moon Jan 22 12:17 UTC, on their days only.
        keepMonth(JAN_2027);
        List<View> cells = cells(open(null));
        int first = firstOfMonth(cells);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd h:mm a", Locale.US);
        for (int d = 1; d <= 31; d++) {
            // Days without a listed phase must show no text. A phase day shows the phase name on
            // the first line and an "h:mm a" time on the second.
            String info = text(cells.get(first + d - 1), R.id.textViewMoonInfo);
            String phase = d == 7 ? "New Moon" : d == 22 ? "Full Moon" : null;
            if (phase == null) {
                assertEquals("January " + d, "", info);
                continue;
            }
            String[] lines = info.split("\n");
            assertEquals(phase, lines[0]);
            // The time is parsed with that day's date in the UTC default zone and must fall within
            // 30 minutes of the instant given in the comment above.
            long at = time.parse("2027-01-" + d + " " + lines[1]).getTime();
            long real = d == 7 ? 1799353440000L : 1800620220000L;
            assertEquals(info, real, at, 30 * 60000);
        }
    }
}
