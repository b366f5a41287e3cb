/*
 * Compares MoonCalculator with known astronomical times. The default zone is pinned to UTC and
 * preferences are cleared, so each test sets its own place and zone offset through place. Times
 * are compared with near, which allows a tolerance in minutes because the lunar theory is
 * approximate. Covers the Julian day, phase names by 45-degree sector, phase-crossing searches,
 * moonrise and moonset, and the moon-day list and numbering built on them.
 */
package app.moon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/**
 * The moon maths against published facts (2024 phase times, moonrise and moonset at London and
 * Moscow, moon-day counts). Times are UTC unless marked MSK (UTC+3).
 */
@RunWith(RobolectricTestRunner.class)
public class MoonCalculatorTest {
    private static final long MIN = 60000L;
    private TimeZone savedZone;
    private Context context;
    private MoonCalculator calc;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        // LocalizedStrings keeps its package name in a static field; clearing it stops a value
        // from another test from carrying over.
        LocalizedStrings.packageName = null;
        calc = new MoonCalculator(context);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    private static Date utc(String text) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(text);
    }

    /**
     * Stores latitude, longitude and a zone offset in hours where the calculator reads them.
     * commit writes synchronously, so the next computation sees them.
     */
    private void place(float lat, float lon, float zoneOffset) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("lat", lat)
                .putFloat("lon", lon).putFloat("timeZone", zoneOffset).commit();
    }

    /**
     * Fails when actual is null or lies more than the given number of minutes from expected, and
     * reports the gap in whole minutes.
     */
    private static void near(String what, Date expected, Date actual, long minutes) {
        assertNotNull(what, actual);
        long off = Math.abs(actual.getTime() - expected.getTime());
        assertTrue(what + " off by " + off / MIN + " min: " + actual, off <= minutes * MIN);
    }

    /**
     * Result maps carry instants as decimal millisecond strings; this turns one back into a Date.
     */
    private static Date at(Map<String, String> map, String key) {
        return new Date(Long.parseLong(map.get(key)));
    }

    @Test
    public void julianDayIsForZeroHoursOfTheDate() throws Exception {
        // Documented: the time of day adds nothing (T0, the sidereal time at 0h, needs the 0h value).
        assertEquals(2451544.5, calc.toJulianDay(utc("2000-01-01 12:00")), 1e-9);
        // A Julian day begins at noon, so 0h of a date ends in .5, and times late in the day still
        // give that value.
        assertEquals(2451544.5, calc.toJulianDay(utc("2000-01-01 23:59")), 1e-9);
        assertEquals(2446895.5, calc.toJulianDay(utc("1987-04-10 19:21")), 1e-9);
        assertEquals(2460408.5, calc.toJulianDay(utc("2024-04-08 18:21")), 1e-9);
        // The first day of the Gregorian calendar gives 2299160.5, which checks dates at the
        // switchover.
        assertEquals(2299160.5, calc.toJulianDay(utc("1582-10-15 00:00")), 1e-9);
    }

    @Test
    public void phaseNameBySector() {
        String[] names = {"New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous",
                "Full Moon", "Waning Gibbous", "Last Quarter", "Waning Crescent"};
        for (int i = 0; i < 8; i++) {
            // Each name covers 45 degrees centred on a multiple of 45, so boundaries sit at 22.5 +
            // 45i. A value 0.001 below a boundary still gets the earlier name.
            double boundary = 22.5 + 45 * i;
            assertEquals("below " + boundary, names[i], calc.getPhaseName(boundary - 0.001));
            assertEquals("at " + boundary, names[(i + 1) % 8], calc.getPhaseName(boundary));
        }
        // -1 and 361 both give New Moon, the name whose sector spans 0.
        assertEquals("New Moon", calc.getPhaseName(-1));
        assertEquals("New Moon", calc.getPhaseName(361));
        assertEquals("Waning Crescent", calc.getPhaseName(Double.NaN));
    }

    @Test
    public void phaseCrossingsMatchPublishedTimes() throws Exception {
        // The simple lunar theory and a linear step over each day put the crossings within about
        // half an hour of the published ones (2024's worst: 35 min); these four are within 18 min.
        Date start = utc("2024-04-01 00:00");
        // Each nextTimeAt method searches forward from start for its phase angle. The two
        // last-quarter cases show that a later start yields the following cycle's crossing.
        near("new moon", utc("2024-04-08 18:21"), calc.nextTimeAt360(start), 20);
        near("first quarter", utc("2024-04-15 19:13"), calc.nextTimeAt90(start), 20);
        near("full moon", utc("2024-04-23 23:49"), calc.nextTimeAt180(start), 20);
        near("last quarter", utc("2024-04-02 03:15"), calc.nextTimeAt270(start), 20);
        near("last quarter", utc("2024-05-01 11:27"), calc.nextTimeAt270(utc("2024-04-24 00:00")), 20);
        // the day searches answer only for the day that holds the crossing
        Date day = calc.timeUtils.toMidnight(utc("2024-04-08 12:00"));
        assertEquals(calc.nextTimeAt360(start), calc.findTimeAt360(day));
        // One day earlier or later gives null, even though the crossing is less than a day away.
        assertNull(calc.findTimeAt360(calc.timeUtils.addSeconds(day, -86400)));
        assertNull(calc.findTimeAt360(calc.timeUtils.addSeconds(day, 86400)));
        // A different phase on the same day also gives null.
        assertNull(calc.findTimeAt180(day));
        assertNotNull(calc.findTimeAt180(calc.timeUtils.toMidnight(utc("2024-04-23 12:00"))));
        assertNull(calc.findTimeAt90(calc.timeUtils.toMidnight(utc("2024-04-14 12:00"))));
        // 2004-03-21 00:00 falls just after the new moon with the Moon's longitude past 360.
        near("new moon", utc("2004-03-20 22:41"), calc.nextTimeAt360(utc("2004-03-15 00:00")), 30);
        // The first quarter's own day is found, while the day before it gave null above.
        assertNotNull(calc.findTimeAt90(calc.timeUtils.toMidnight(utc("2024-04-15 12:00"))));
    }

    @Test
    public void moonRiseAndSetMatchPublishedTimes() throws Exception {
        // London, zone UTC. 2024-01-16 has the Moon's right ascension passing 0h before noon.
        place(51.5074f, -0.1278f, 0f);
        // computeMoonRiseSet returns millisecond strings under rise, set, sunRise and sunSet for
        // the day that starts at the given instant.
        Map<String, String> day = calc.computeMoonRiseSet(utc("2024-01-16 00:00"));
        near("rise", utc("2024-01-16 10:34"), at(day, "rise"), 5);
        near("set", utc("2024-01-16 23:16"), at(day, "set"), 5);
        day = calc.computeMoonRiseSet(utc("2024-04-15 00:00"));
        near("rise", utc("2024-04-15 09:21"), at(day, "rise"), 5);
        // The set can come before the rise on the same day, because the Moon sets in the early
        // hours after rising the morning before.
        near("set", utc("2024-04-15 02:28"), at(day, "set"), 5);
        near("sunrise", utc("2024-04-15 05:04"), at(day, "sunRise"), 5);
        near("sunset", utc("2024-04-15 18:58"), at(day, "sunSet"), 5);

        // Moscow through the stored zone offset +3: rise 09:06 MSK, set 03:30 MSK.
        place(55.7558f, 37.6173f, 3f);
        // 21:00 UTC is midnight at +3, so this names the local day. Results stay in UTC: 06:06 UTC
        // is 09:06 at +3.
        day = calc.computeMoonRiseSet(utc("2024-04-14 21:00"));
        near("rise", utc("2024-04-15 06:06"), at(day, "rise"), 5);
        near("set", utc("2024-04-15 00:30"), at(day, "set"), 5);
    }

    @Test
    public void moonDaysStartAtNewMoonThenAtEachMoonrise() throws Exception {
        // Moscow, offset +3. New moon 2024-04-08 21:21 MSK; moonrises 04-08 05:40, 04-09 05:47 and
        // 04-10 05:56 MSK; 28 moonrises since the new moon of 2024-03-10, so 04-08 holds days 28, 29, 1.
        place(55.7558f, 37.6173f, 3f);
        // Entries carry their start instant under point, in increasing order; the new moon's entry
        // has newMoon set to true.
        ArrayList<Map<String, String>> list = calc.buildMoonDayList(utc("2024-04-12 09:00"));
        int newMoon = -1;
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                assertTrue("sorted", Long.parseLong(list.get(i).get("point")) > Long.parseLong(list.get(i - 1).get("point")));
            }
            if (Boolean.parseBoolean(list.get(i).get("newMoon")) && newMoon < 0) {
                newMoon = i;
            }
        }
        assertTrue(newMoon > 0);
        near("new moon", utc("2024-04-08 18:21"), at(list.get(newMoon), "point"), 20);
        // The moonrises on either side of the new moon, 05:40 and 05:47 at +3, are 02:40 and 02:47
        // UTC.
        near("rise before", utc("2024-04-08 02:40"), at(list.get(newMoon - 1), "point"), 5);
        near("rise after", utc("2024-04-09 02:47"), at(list.get(newMoon + 1), "point"), 5);

        Map<String, String> d = calc.buildMoonDays(utc("2024-04-08 09:00"), null);
        // daysArray lists every moon-day number that occurs during the local day. Here day 28 runs
        // until the morning moonrise, day 29 follows, and day 1 starts at the evening new moon.
        assertEquals("[28, 29, 1]", d.get("daysArray"));
        assertEquals(29.0, Double.parseDouble(d.get("day")), 0);
        d = calc.buildMoonDays(utc("2024-04-08 20:00"), null);
        // After the new moon the count restarts at 1. That day runs from the new moon to the next
        // moonrise in the list.
        assertEquals(1.0, Double.parseDouble(d.get("day")), 0);
        assertEquals(at(list.get(newMoon), "point"), at(d, "dateStartMoonDay"));
        assertEquals(at(list.get(newMoon + 1), "point"), at(d, "dateEndMoonDay"));
        // At 03:00 at +3, before the next moonrise, the count stands at 1.
        assertEquals(1, calc.countMoonDaysBefore(utc("2024-04-09 00:00"), null));
        d = calc.buildMoonDays(utc("2024-04-09 09:00"), null);
        assertEquals(2.0, Double.parseDouble(d.get("day")), 0);
        assertEquals("[1, 2]", d.get("daysArray"));
        double age = Double.parseDouble(d.get("ageDays"));
        assertTrue("age " + age, age > 1 && age < 2);
        d = calc.buildMoonDays(utc("2024-04-10 09:00"), null);
        assertEquals("[2, 3]", d.get("daysArray"));
        // From the next moonrise on, the local day holds days 2 and 3, and day 3 starts at the
        // 05:56 moonrise at +3.
        near("day 3 starts", utc("2024-04-10 02:56"), at(d, "dateStartMoonDay"), 5);
    }

    @Test
    public void daysWithoutMoonriseKeepTheNewMoonAndTheCount() throws Exception {
        // 78° N: the Moon neither rises nor sets from 2024-01-06 to 01-14; new moon 01-11 11:57 UTC.
        place(78f, 15f, 0f);
        // At 78° N the Moon stays above or below the horizon all day, so there is no point, and
        // rise holds midnight plus one second.
        Map<String, String> day = calc.computeMoonRiseSet(utc("2024-01-10 00:00"));
        assertNull(day.get("point"));
        assertEquals(calc.timeUtils.toMidnight(utc("2024-01-10 00:00")).getTime() + 1000, Long.parseLong(day.get("rise")));
        ArrayList<Map<String, String>> list = calc.buildMoonDayList(utc("2024-01-20 12:00"));
        // In such a stretch moon days are counted from the new moon alone, so the list opens with
        // it and every entry still has a point.
        assertTrue(Boolean.parseBoolean(list.get(0).get("newMoon")));
        near("new moon", utc("2024-01-11 11:57"), at(list.get(0), "point"), 30);
        for (Map<String, String> entry : list) {
            assertNotNull(entry.get("point"));
        }
        Map<String, String> d = calc.buildMoonDays(utc("2024-01-13 12:00"), null);
        // Two days after the new moon, with no moonrise since, the day is still 1 and the only
        // number of the local day.
        assertEquals(1.0, Double.parseDouble(d.get("day")), 0);
        assertEquals("[1]", d.get("daysArray"));
    }
}
