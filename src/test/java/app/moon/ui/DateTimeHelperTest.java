/*
 * Checks DateTimeHelper with the default zone pinned to UTC and all preferences cleared before
 * each test, so a stored zone offset is the only thing that changes results. Covers the mapping
 * from offset to zone, the offset and duration texts, and calendar steps taken in the chosen zone.
 */
package app.moon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateTimeHelperTest {
    private TimeZone savedZone;
    private DateTimeHelper helper;

    @Before
    public void setUp() {
        // The default zone is process-wide. Saving it here and restoring it in tearDown keeps
        // later tests from running in UTC.
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Context context = RuntimeEnvironment.getApplication();
        // Clearing every preference removes any stored zone offset, so each test starts from the
        // default zone.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        helper = new DateTimeHelper(context);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    private static Date utc(String text) throws Exception {
        // Parses in UTC explicitly, so the expected instants do not depend on the default zone,
        // which a test may change.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(text);
    }

    @Test
    public void storedOffsetGivesFixedZoneAndClearingRestoresLocal() {
        assertEquals(0f, helper.getTimeZoneOffset(), 0);
        assertEquals(TimeZone.getDefault(), helper.getTimeZone());
        helper.setTimeZoneOffset(5);
        assertEquals(5f, helper.getTimeZoneOffset(), 0);
        assertEquals("GMT+05:00", helper.getTimeZone().getID());
        helper.setTimeZoneOffset(-5);
        assertEquals(-5 * 3600000, helper.getTimeZone().getRawOffset());
        // A half-hour offset stays fractional: -5.5 hours gives a raw offset of -19,800,000 ms.
        helper.setTimeZoneOffset(-5.5f);
        assertEquals(-5.5 * 3600000, helper.getTimeZone().getRawOffset(), 0);
        // An offset of 0 yields the default zone itself, not a fixed GMT zone.
        helper.setTimeZoneOffset(0);
        assertEquals(TimeZone.getDefault(), helper.getTimeZone());
        helper.clearTimeZoneOverride();
        assertEquals(0f, helper.getTimeZoneOffset(), 0);

        // With no override the offset follows the default zone: Asia/Kolkata is UTC+5:30, so it
        // reads back as 5.5.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals(5.5f, helper.getTimeZoneOffset(), 0);
        assertEquals(TimeZone.getDefault(), helper.getTimeZone());
    }

    @Test
    public void offsetAndDurationTexts() {
        assertEquals("UTC/GMT", helper.formatUtcOffset(0));
        assertEquals("UTC/GMT  +3 hours", helper.formatUtcOffset(3));
        assertEquals("UTC/GMT  -11 hours", helper.formatUtcOffset(-11));
        // Fractional hours print as hours and minutes, so 5.75 becomes 5:45 and -3.5 becomes
        // -3:30.
        assertEquals("UTC/GMT  +5:45 hours", helper.formatUtcOffset(5.75f));
        assertEquals("UTC/GMT  -3:30 hours", helper.formatUtcOffset(-3.5f));

        assertEquals("1:02:05", helper.formatDuration(3725));
        assertEquals("0:00:00", helper.formatDuration(0));
        assertEquals("23:59:59", helper.formatDuration(86399));
        assertEquals("10:10:00", helper.formatDuration(36600));
    }

    @Test
    public void midnightMonthAndSecondSteps() throws Exception {
        // Midnight (plus the documented 10 s) in the chosen zone: 01:30 at +5 is 20:30 UTC.
        helper.setTimeZoneOffset(5);
        assertEquals(utc("2024-04-15 19:00:10"), helper.toMidnight(utc("2024-04-15 20:30:00")));
        // The day of the month is also taken in the +5 zone, so this instant falls on the 16th.
        assertEquals(16, helper.getDayOfMonth(utc("2024-04-15 20:30:00")));
        helper.clearTimeZoneOverride();
        assertEquals(utc("2024-04-15 00:00:10"), helper.toMidnight(utc("2024-04-15 20:30:00")));
        assertNull(helper.toMidnight(null));

        // Adding a month to the 31st clamps to the last day of the shorter month, here the 29th of
        // a leap year.
        assertEquals(utc("2024-02-29 12:00:00"), helper.addMonths(utc("2024-01-31 12:00:00"), 1));
        assertEquals(utc("2023-12-31 12:00:00"), helper.addMonths(utc("2024-01-31 12:00:00"), -1));
        assertEquals(utc("2024-02-01 12:00:00"), helper.firstOfMonth(utc("2024-02-20 12:00:00")));
        Date leap = utc("2024-02-20 12:00:00");
        assertEquals(2, helper.getMonth(leap));
        assertEquals(29, helper.getMaxDayOfMonth(leap));
        assertEquals(2024, helper.getYear(leap));
        // A null date yields month 0 instead of throwing.
        assertEquals(0, helper.getMonth(null));

        // Fractional seconds are truncated, so adding 1.9 moves the time by one second.
        assertEquals(utc("2024-02-20 12:00:01"), helper.addSeconds(leap, 1.9));
        assertEquals(utc("2024-02-19 12:00:00"), helper.addSeconds(leap, -86400));
    }
}
