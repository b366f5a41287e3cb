/*
 * Computes Sun and Moon positions from a series model and derives from them moon phases, rise and
 * set times and lunar day numbers, returning most results as string maps of epoch milliseconds.
 * computeMoonPositions is the core: getMoonElongation feeds the findTimeAt and nextTimeAt
 * searches, and computeMoonRiseSet calls it several times per day. buildMoonDayList walks back to
 * a new moon at least two days before the date, collects rise times and new moons for 35 days, and
 * merges them into one boundary list that countMoonDaysBefore and buildMoonDays scan. Observer
 * latitude and longitude come from default shared preferences under "lat" and "lon", so a non-null
 * Context must reach the constructor first.
 */
package app.moon.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MoonCalculator {

    /**
     * Handles every date operation here: midnight truncation, adding seconds, calendars, the
     * current time and the zone offset; set only when the constructor gets a Context.
     */
    public DateTimeHelper timeUtils;

    /**
     * Supplies the display text for the phase keys chosen in getPhaseName; null when no Context
     * was given.
     */
    public LocalizedStrings strings = null;

    /**
     * Source of the default SharedPreferences read for the observer's "lat" and "lon", which read
     * as 0 when unset.
     */
    public Context context = null;

    /**
     * With a null ctx all three fields stay null; the date and position methods all go through
     * timeUtils or the preferences, so a Context is a precondition for using them.
     */
    public MoonCalculator(Context ctx) {

        if (ctx != null) {
            context = ctx;

            strings = new LocalizedStrings(context);

            timeUtils = new DateTimeHelper(context);
        }
    }

    /**
     * Returns the number of the moon day containing dateBase: each entry with a "point" at or
     * before dateBase adds one, and a new-moon entry before dateBase first resets the count, so it
     * counts as day 1. Example: entries A, new moon, B, C, D with dateBase between C and D go 0
     * then 1 at the new moon, 2 at B, 3 at C, and D stops the scan, returning 3. A null list is
     * rebuilt from dateBase; entries without "point" are skipped.
     */
    public int countMoonDaysBefore(Date dateBase, ArrayList<Map<String, String>> moonDays) {
        int pos = 0;
        if (moonDays == null) {
            moonDays = buildMoonDayList(dateBase);
        }
        for (Map<String, String> point : moonDays) {
            if (point.get("point") == null) {
                continue;
            }
            if (Boolean.parseBoolean(point.get("newMoon")) && Long.parseLong(point.get("point")) < dateBase.getTime()) {
                pos = 0;
            }
            // The scan stops at the first later point, so entries must ascend by "point"; a point
            // equal to dateBase still counts, but a new moon exactly at dateBase does not reset.
            if (Long.parseLong(point.get("point")) > dateBase.getTime()) {
                break;
            } else {
                pos++;
            }
        }

        return pos;
    }

    // Returns the moon day boundaries ("point", "rise", "set") around the given date; entries that
    // mark a new moon also carry "newMoon".
    public ArrayList<Map<String, String>> buildMoonDayList(Date dateBase) {

        // A null date gives null, not an empty list.
        if (dateBase == null) {
            return null;
        }

        // moonPositions gets one computeMoonRiseSet map per day, 35 in all; newMoonTimes gets each
        // new moon found on those days, starting with the one that anchors the list.
        ArrayList<Map<String, String>> moonPositions = new ArrayList<>();
        ArrayList<Date> newMoonTimes = new ArrayList<>();

        Map<String, String> moonRiseSet;
        Map<String, String> keptEntry;

        //get current date by resetting hours, minutes and seconds;
        Date dateMidnight = timeUtils.toMidnight(dateBase);

        Date newMoonTime;

        // Step back day by day (up to 60 days) until a day with a new moon is found
        for (int daysBack = 0; daysBack <= 60; daysBack++) {

            // Each step goes one whole day back from midnight; daysBack 0 to 60 covers 61 days.
            Date date = timeUtils.addSeconds(dateMidnight, -daysBack * 86400);

            newMoonTime = findTimeAt360(date);

            // A new moon today or yesterday (daysBack 0 or 1) is passed over, so the anchor lies
            // at least two days before dateBase; the 34 following days reach past dateBase
            // whenever the anchor is fewer than 34 days back.
            if (newMoonTime != null && daysBack > 1) {

                newMoonTimes.add(newMoonTime);

                moonPositions.add(computeMoonRiseSet(date));

                // Collect the following 34 days
                for (int i = 0; i < 34; i++) {

                    // date advances in place, so each pass computes the next calendar day after
                    // the anchor.
                    date = timeUtils.addSeconds(date, 86400.0);

                    moonRiseSet = computeMoonRiseSet(date);

                    newMoonTime = findTimeAt360(date);

                    if (newMoonTime != null) {
                        newMoonTimes.add(newMoonTime);
                    }

                    moonPositions.add(moonRiseSet);
                }

                // Kept entries are fresh maps, so the per-day maps in moonPositions are not
                // changed by the filtering.
                ArrayList<Map<String, String>> moonPositionsLimit = new ArrayList<Map<String, String>>();

                // previous stays null until the first day with a "point" has been seen; while it
                // is null no gap check applies.
                Date previous = null;

                boolean existingNewMoon;

                // Iterate through all data points and drop duplicate and unnecessary ones.
                for (Map<String, String> moonPosition : moonPositions) {

                    //stop when we arrive to last position in the ArrayList
                    if (moonPositions.indexOf(moonPosition) == moonPositions.indexOf(moonPositions.get(moonPositions.size() - 1))) {
                        // Returns before the first entry equal to the last collected one, so the
                        // final computed day is never added. Days without a point mark no boundary.
                        moonPositionsLimit.removeIf(entry -> entry.get("point") == null);
                        return moonPositionsLimit;
                    }

                    // A day on which the Moon does not rise or set has no "point"; its "rise" still
                    // places it, so a new moon on that day is entered.
                    long currentDate = Long.parseLong(moonPosition.get("point") != null ? moonPosition.get("point") : moonPosition.get("rise"));

                    Date currentDatePivot = new Date(currentDate);

                    Date foundNewMoon = null;

                    // Reset per day so a match from an earlier day cannot carry over.
                    existingNewMoon = false;

                    for (Date newMoon : newMoonTimes) {

                        // Both bounds below are strict, so a new moon exactly at midnight matches
                        // no day. If two new moons fall on one day, the later one in newMoonTimes
                        // wins.
                        Date pivotMidnight = timeUtils.toMidnight(currentDatePivot);

                        //If there is a newMoon date in the same day as our current moon riseset date should happen differently.
                        if (newMoon.getTime() > pivotMidnight.getTime() && newMoon.getTime() < timeUtils.addSeconds(timeUtils.toMidnight(currentDatePivot), 86400.0).getTime()) {

                            foundNewMoon = newMoon;

                            existingNewMoon = true;
                        }
                    }

                    // On a new-moon day two entries are written in time order: the new moon,
                    // marked newMoon=true and given the day's rise and set, and the day's own
                    // entry. Example: a rise at 09:00 and a new moon at 14:00 put the rise entry
                    // first, then the new-moon entry.
                    if (existingNewMoon) {

                        if (previous != null) {

                            // A rise less than 6000 ms after the last raw point drops the day and
                            // its new moon together.
                            if (currentDatePivot.getTime() - previous.getTime() < 6000) {
                                //less than 6 seconds after the previous point: ignore this date point
                            } else if (foundNewMoon.getTime() < currentDatePivot.getTime()) {

                                keptEntry = new HashMap<>();
                                keptEntry.put("point", String.valueOf(foundNewMoon.getTime()));
                                keptEntry.put("rise", moonPosition.get("rise"));
                                keptEntry.put("set", moonPosition.get("set"));
                                keptEntry.put("newMoon", String.valueOf(existingNewMoon));
                                moonPositionsLimit.add(keptEntry);

                                keptEntry = new HashMap<>();
                                // The copied point is null on a day without rise or set; such
                                // entries are stripped before the list is returned.
                                keptEntry.put("point", moonPosition.get("point"));
                                keptEntry.put("rise", moonPosition.get("rise"));
                                keptEntry.put("set", moonPosition.get("set"));
                                moonPositionsLimit.add(keptEntry);

                            } else {

                                keptEntry = new HashMap<>();
                                keptEntry.put("point", moonPosition.get("point"));
                                keptEntry.put("rise", moonPosition.get("rise"));
                                keptEntry.put("set", moonPosition.get("set"));
                                moonPositionsLimit.add(keptEntry);

                                keptEntry = new HashMap<>();
                                keptEntry.put("point", String.valueOf(foundNewMoon.getTime()));
                                keptEntry.put("rise", moonPosition.get("rise"));
                                keptEntry.put("set", moonPosition.get("set"));
                                keptEntry.put("newMoon", String.valueOf(existingNewMoon));
                                moonPositionsLimit.add(keptEntry);
                            }
                        } else {

                            // Same ordering as above, without a gap check because there is no
                            // earlier point to compare with.
                            if (foundNewMoon.getTime() < currentDatePivot.getTime()) {

                                keptEntry = new HashMap<>();
                                keptEntry.put("point", String.valueOf(foundNewMoon.getTime()));
                                keptEntry.put("rise", moonPosition.get("rise"));
                                keptEntry.put("set", moonPosition.get("set"));
                                keptEntry.put("newMoon", String.valueOf(existingNewMoon));
                                moonPositionsLimit.add(keptEntry);

                                keptEntry = new HashMap<>();
                                keptEntry.put("point", moonPosition.get("point"));
                                keptEntry.put("rise", moonPosition.get("rise"));
                                keptEntry.put("set", moonPosition.get("set"));
                                moonPositionsLimit.add(keptEntry);

                            } else {

                                keptEntry = new HashMap<>();
                                keptEntry.put("point", moonPosition.get("point"));
                                keptEntry.put("rise", moonPosition.get("rise"));
                                keptEntry.put("set", moonPosition.get("set"));
                                moonPositionsLimit.add(keptEntry);

                                keptEntry = new HashMap<>();
                                keptEntry.put("point", String.valueOf(foundNewMoon.getTime()));
                                keptEntry.put("rise", moonPosition.get("rise"));
                                keptEntry.put("set", moonPosition.get("set"));
                                keptEntry.put("newMoon", String.valueOf(existingNewMoon));
                                moonPositionsLimit.add(keptEntry);
                            }
                        }

                    } else {

                        if (previous != null) {

                            // A point within one hour after the last raw point is dropped, and a
                            // negative difference also falls under the limit. Example: points at
                            // 10:00:00 and 10:30:00 differ by 1,800,000 ms, so the second is not
                            // kept.
                            if (currentDatePivot.getTime() - previous.getTime() < 3600000) {
                                //less than one hour difference? ignore this date point
                            } else {
                                keptEntry = new HashMap<>();
                                keptEntry.put("point", moonPosition.get("point"));
                                keptEntry.put("rise", moonPosition.get("rise"));
                                keptEntry.put("set", moonPosition.get("set"));
                                moonPositionsLimit.add(keptEntry);
                            }
                        } else {

                            // The first day has nothing to compare against and is kept here.
                            keptEntry = new HashMap<>();
                            keptEntry.put("point", moonPosition.get("point"));
                            keptEntry.put("rise", moonPosition.get("rise"));
                            keptEntry.put("set", moonPosition.get("set"));
                            moonPositionsLimit.add(keptEntry);
                        }
                    }

                    // previous moves on even when a point is skipped, so gaps are measured to the
                    // last raw point, not the last kept one; a day without a point leaves it.
                    if (moonPosition.get("point") != null) {
                        previous = currentDatePivot;
                    }
                }
                return moonPositionsLimit;
            }
        }

        // Reached only when none of the 61 days yields a usable new moon; moonPositions is still
        // empty then, so the loop ends at once and the caller gets an empty list.
        ArrayList<Map<String, String>> emptyResult = new ArrayList<>();
        Iterator<Map<String, String>> iterator = moonPositions.iterator();
        while (iterator.hasNext()) {
        }
        return emptyResult;
    }

    public double toRadians(double degree) {

        return degree * Math.PI / 180;

    }

    public double toDegrees(double radians) {

        return radians * 180 / Math.PI;

    }

    public double sinRad(double rad) {

        return Math.sin(rad);

    }

    public double cosine(double rad) {

        return Math.cos(rad);

    }

    // rounds towards zero
    public double truncate(double x) {
        if (x >= 0) {
            return Math.floor(x);
        }
        return Math.ceil(x);

    }

    /**
     * Returns the Julian day at 0h of the calendar date, reading fields from the calendar
     * timeUtils supplies. January and February count as months 13 and 14 of the previous year, and
     * b is the Gregorian correction, zero before 1582. Example for YEAR 2000, MONTH 0,
     * DAY_OF_MONTH 1: year 1999, month 13, c 19, b = 4 + 2 − 19 = −13, then 730134 + 428 − 13 + 1
     * = 730550, plus 1720994.5 gives 2451544.5.
     */
    public double toJulianDay(Date date) {

        Calendar calendar = timeUtils.newCalendar();

        calendar.setTime(date);

        double year;
        // MONTH is counted from 0.
        double calendarYear = calendar.get(Calendar.YEAR);
        double monthIndex = calendar.get(Calendar.MONTH);

        double month = 1 + monthIndex;
        // HOUR is 0..11, and both divisions are on ints (MINUTE / 24 is at most 2, then / 60 is
        // 0). The time terms therefore add 0, and the result is always the value for 0h of that
        // date.
        int day = calendar.get(Calendar.HOUR) / 24 + calendar.get(Calendar.DAY_OF_MONTH);
        double dayWithTime = calendar.get(Calendar.MINUTE) / 24 / 60 + day;

        if (month != 1 && month != 2) {
            year = calendarYear;
        } else {
            year = calendarYear - 1;
            month += 12;
        }

        double c = truncate(year / 100);
        // The cut-off tests calendarYear, not the shifted year, so January and February of 1582
        // already take the correction.
        double b = calendarYear < 1582 ? 0 : truncate(c / 4) + (2 - c);

        // For negative years 0.75 is subtracted before truncating, since truncate rounds toward
        // zero.
        double dayNumber = (b + (year < 0 ? truncate(365.25 * year - 0.75) :
                truncate(365.25 * year))) + truncate(30.6001 * (month + 1));
        dayNumber += dayWithTime;

        return dayNumber + 1720994.5;
    }

    /**
     * Describes the moon day at dateBase and the moon day numbers active during its calendar day,
     * all as strings. A null moonDays is rebuilt from dateBase; a passed list is reused as is and
     * needs an entry before the first point after dateBase.
     */
    public Map<String, String> buildMoonDays(Date dateBase, ArrayList<Map<String, String>> moonDays) {

        ArrayList<Map<String, String>> moonDayPoints;

        if (moonDays == null) {

            moonDayPoints = buildMoonDayList(dateBase);

        } else {

            moonDayPoints = moonDays;
        }

        // Both ends default to the current time and stay so when no point after dateBase is found.
        Date dateStartMoonDay = timeUtils.now();

        Date dateEndMoonDay = timeUtils.now();

        ArrayList<String> pointsInDay = new ArrayList<>();

        //get current date by resetting hours, minutes and seconds;
        Date date = timeUtils.toMidnight(dateBase);
        // dateEnd is 23:59:59 of the same day, the inclusive upper bound for pointsInDay.
        Date dateEnd = timeUtils.addSeconds(date, 86399.0);

        int index = -1;

        // currentDayResult counts points up to the first one after dateBase, restarting at each
        // earlier new moon as countMoonDaysBefore does, and becomes "day".
        double currentDayResult = 0;
        double relativeDay = 0;

        boolean existingMoonPhase = false;

        for (Map<String, String> point : moonDayPoints) {

            index++;

            if (point.get("point") != null) {

                if (Boolean.parseBoolean(point.get("newMoon")) && Long.parseLong(point.get("point")) < dateBase.getTime()) {
                    currentDayResult = 0;
                }

                // points that fall within the day of dateBase
                if (Long.parseLong(point.get("point")) >= date.getTime() && Long.parseLong(point.get("point")) <= dateEnd.getTime()) {

                    pointsInDay.add(point.get("point"));
                }

                // first point after dateBase: the current moon day lies between it and the previous point
                if (Long.parseLong(point.get("point")) > dateBase.getTime() && !existingMoonPhase) {
                    // Needs an entry before index, so the first entry of the list must not
                    // already lie after dateBase.
                    dateStartMoonDay = new Date(Long.parseLong(moonDayPoints.get(index - 1).get("point")));
                    dateEndMoonDay = new Date(Long.parseLong(moonDayPoints.get(index).get("point")));
                    // relativeDay is the elapsed fraction of the current moon day plus the
                    // completed days. Example: currentDayResult 3, start 10:00, end 10:50 the next
                    // day (89,400,000 ms) and dateBase 22:25 (44,700,000 ms in) give 0.5 + 2 =
                    // 2.5.
                    relativeDay = (dateBase.getTime() - dateStartMoonDay.getTime()) / (double) (dateEndMoonDay.getTime() - dateStartMoonDay.getTime()) + (currentDayResult - 1);
                    existingMoonPhase = true;
                }

                // Counting stops once the current moon day is found, so later points only add to
                // pointsInDay.
                if (!existingMoonPhase) {
                    currentDayResult++;
                }

                //we're only interested on the results that are happening up to the end of the day of dateBase;
                if (Long.parseLong(point.get("point")) > dateEnd.getTime()) {
                    break;
                }
            }
        }

        // daysArray holds the moon day number at midnight and just after each point inside the
        // day; with three or more points in the day it stays empty.
        ArrayList<Integer> daysArray = new ArrayList<>();

        int startDay;
        int endDay;

        if (pointsInDay.size() == 0) {

            startDay = countMoonDaysBefore(date, moonDayPoints);
            daysArray.add(startDay);

        } else if (pointsInDay.size() == 1) {

            startDay = countMoonDaysBefore(date, moonDayPoints);
            daysArray.add(startDay);

            // Probing 5 s past the point makes countMoonDaysBefore count that point and so return
            // the day it starts.
            Date probeDate = new Date(Long.parseLong(pointsInDay.get(0)) + 5000L);

            endDay = countMoonDaysBefore(probeDate, moonDayPoints);

            daysArray.add(endDay);

        } else if (pointsInDay.size() == 2) {

            startDay = countMoonDaysBefore(date, moonDayPoints);
            daysArray.add(startDay);

            startDay = countMoonDaysBefore(new Date(Long.parseLong(pointsInDay.get(0)) + 5000L), moonDayPoints);
            daysArray.add(startDay);

            Date probeDate = new Date(Long.parseLong(pointsInDay.get(1)) + 5000L);

            endDay = countMoonDaysBefore(probeDate, moonDayPoints);

            daysArray.add(endDay);
        }

        // Rise, set and sun times come from a fresh computation for dateBase, not from the list;
        // in the no-rise case "sunRise" and "sunSet" are absent there, so those keys map to null.
        Map<String, String> moonRiseSet = computeMoonRiseSet(dateBase);

        Map<String, String> moonDaysReturn = new HashMap<>();
        // Lists are stored in their toString form such as "[3, 4]" and numbers as decimal text, so
        // "day" reads like "3.0".
        moonDaysReturn.put("daysArray", String.valueOf(daysArray));
        moonDaysReturn.put("day", String.valueOf(currentDayResult));
        moonDaysReturn.put("ageDays", String.valueOf(relativeDay));
        moonDaysReturn.put("dateStartMoonDay", String.valueOf(dateStartMoonDay.getTime()));
        moonDaysReturn.put("dateEndMoonDay", String.valueOf(dateEndMoonDay.getTime()));
        moonDaysReturn.put("moonRise", moonRiseSet.get("rise"));
        moonDaysReturn.put("moonSet", moonRiseSet.get("set"));
        moonDaysReturn.put("sunRise", moonRiseSet.get("sunRise"));
        moonDaysReturn.put("sunSet", moonRiseSet.get("sunSet"));
        moonDaysReturn.put("LBAS", moonRiseSet.get("LBAS"));
        moonDaysReturn.put("pointsArray", String.valueOf(pointsInDay));

        return moonDaysReturn;
    }


    public Map<String, String> getMoonDaysDefault(Date dt) {
        return buildMoonDays(dt, null);
    }

    /**
     * NaN is the only double not equal to itself, so this matches Double.isNaN.
     */
    public boolean isNaNValue(double val) {

        if (val != val) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Dates whose Julian day from toJulianDay is at least gregorianReform are returned unchanged
     * as the same object; earlier ones move forward by 10 days plus 0.0078 day per year after
     * 1582. Example: a date in 1500 gives −82 × 0.0078 + 10 = 9.3604 days, or 808,738.56 seconds.
     */
    public Date toGregorian(Date dayBase) {

        double gregorianReform = 2299160.5;

        double julianDayDate = toJulianDay(dayBase);

        if (julianDayDate >= gregorianReform) {
            return dayBase;
        }

        Calendar calendar = timeUtils.newCalendar();
        calendar.setTime(dayBase);
        double yearsSinceReform = calendar.get(Calendar.YEAR) - 1582;
        double seconds = (yearsSinceReform * 0.0078D + 10) * 86400D;

        return timeUtils.addSeconds(dayBase, seconds);
    }

    /**
     * Maps an elongation in degrees to one of eight 45° sectors centred on 0, 45, …, 315 and
     * returns the localized text for "Phase0" to "Phase7". Phase0 takes everything below 22.5 or
     * from 337.5 up, negative angles included, while NaN fails every test and ends as Phase7.
     * Example: 100 falls in [67.5, 112.5) and gives Phase2.
     */
    public String getPhaseName(double angle) {
        String key;
        if (!(angle < 22.5) && !(angle >= 337.5)) {
            if (angle >= 22.5 && angle < 67.5) {
                key = "Phase1";
            } else if (angle >= 67.5 && angle < 112.5) {
                key = "Phase2";
            } else if (angle >= 112.5 && angle < 157.5) {
                key = "Phase3";
            } else if (angle >= 157.5 && angle < 202.5) {
                key = "Phase4";
            } else if (angle >= 202.5 && angle < 247.5) {
                key = "Phase5";
            } else if (angle >= 247.5 && angle < 292.5) {
                key = "Phase6";
            } else {
                if (angle < 292.5 || angle >= 337.5) {
                    return "*";
                }
                key = "Phase7";
            }
        } else {
            key = "Phase0";
        }
        return strings.getLocalizedString(key);
    }

    // Time within the day starting at dayBase at which the moon's elongation reaches 90 degrees, or null
    public Date findTimeAt90(Date dayBase) {
        double elongation = getMoonElongation(dayBase);
        double elongationNext = getMoonElongation(timeUtils.addSeconds(dayBase, 86400.0));
        double rate = elongationNext - elongation;
        if (!(elongation < 90.0 - rate) && !(elongationNext > rate + 90.0)) {
            // Integer division drops the milliseconds of dayBase, and the cast comes before the
            // multiplication by 1000, so the result is a whole second.
            double seconds = dayBase.getTime() / 1000L;
            return new Date((long) ((90.0 - elongation) * 86400.0 / rate + seconds) * 1000L);
        }
        return null;
    }

    // Time within the day starting at dayBase at which the moon's elongation reaches 180 degrees, or null
    public Date findTimeAt180(Date dayBase) {
        double elongation = getMoonElongation(dayBase);
        double elongationNext = getMoonElongation(timeUtils.addSeconds(dayBase, 86400.0));
        double rate = elongationNext - elongation;
        if (!(elongation < 180.0 - rate) && !(elongationNext > rate + 180.0)) {
            double seconds = dayBase.getTime() / 1000L;
            return new Date((long) ((180.0 - elongation) * 86400.0 / rate + seconds) * 1000L);
        }
        return null;
    }

    // Time within the day starting at dayBase at which the moon's elongation reaches 270 degrees, or null
    public Date findTimeAt270(Date dayBase) {
        double elongation = getMoonElongation(dayBase);
        double elongationNext = getMoonElongation(timeUtils.addSeconds(dayBase, 86400.0));
        double rate = elongationNext - elongation;
        if (!(elongation < 270.0 - rate) && !(elongationNext > rate + 270.0)) {
            double seconds = dayBase.getTime() / 1000L;
            return new Date((long) ((270.0 - elongation) * 86400.0 / rate + seconds) * 1000L);
        }
        return null;
    }

    // Time of the new moon (elongation 360 degrees) within the day starting at dayBase, or null
    public Date findTimeAt360(Date dayBase) {
        // At new moon the elongation wraps from near 360 to near 0, so the rate adds 360 when it
        // decreased. The test passes only on a wrapped day starting above 345: without the wrap,
        // elongationNext ≤ rate would need elongation ≤ 0. Example: 352 then 4 give rate 12 and
        // (360 − 352) × 86400 / 12 = 57600 s, 16:00 for a midnight start.
        double elongation = getMoonElongation(dayBase);
        double elongationNext = getMoonElongation(timeUtils.addSeconds(dayBase, 86400.0));
        double rate;
        if (elongationNext > elongation) {
            rate = elongationNext - elongation;
        } else {
            rate = elongationNext + 360.0 - elongation;
        }
        if (!(elongation > 360.0) && !(elongation <= 345.0) && !(elongationNext < 0.0) && !(elongationNext > rate)) {
            double seconds = dayBase.getTime() / 1000L;
            return new Date((long) ((360.0 - elongation) * 86400.0 / rate + seconds) * 1000L);
        }
        return null;
    }

    /**
     * Steps a day at a time from dayBase's midnight, with no day limit, until findTimeAt90 yields
     * a time, then computes it once more to return it; the result can fall earlier on the start
     * day than dayBase itself.
     */
    public Date nextTimeAt90(Date dayBase) {
        if (dayBase == null) {
            return null;
        }
        Date day;
        for (day = timeUtils.toMidnight(dayBase); findTimeAt90(day) == null; day = timeUtils.addSeconds(day, 86400.0)) {
        }
        return findTimeAt90(day);
    }

    /**
     * Same day-by-day search as nextTimeAt90, for 180 degrees.
     */
    public Date nextTimeAt180(Date dayBase) {
        if (dayBase == null) {
            return null;
        }
        Date day;
        for (day = timeUtils.toMidnight(dayBase); findTimeAt180(day) == null; day = timeUtils.addSeconds(day, 86400.0)) {
        }
        return findTimeAt180(day);
    }

    /**
     * Same day-by-day search as nextTimeAt90, for 270 degrees.
     */
    public Date nextTimeAt270(Date dayBase) {
        if (dayBase == null) {
            return null;
        }
        Date day;
        for (day = timeUtils.toMidnight(dayBase); findTimeAt270(day) == null; day = timeUtils.addSeconds(day, 86400.0)) {
        }
        return findTimeAt270(day);
    }

    /**
     * Same day-by-day search as nextTimeAt90, for the new moon.
     */
    public Date nextTimeAt360(Date dayBase) {
        if (dayBase == null) {
            return null;
        }
        Date day;
        for (day = timeUtils.toMidnight(dayBase); findTimeAt360(day) == null; day = timeUtils.addSeconds(day, 86400.0)) {
        }
        return findTimeAt360(day);
    }

    // Angle between the moon's and the sun's longitude, in [0, 360)
    public double getMoonElongation(Date dayBase) {
        // Each call runs the whole of computeMoonPositions, preference reads included.
        Map<String, Double> positions = computeMoonPositions(dayBase);
        // l2 is never wrapped, so the difference is brought into [0, 360) from both sides.
        double elongation = positions.get("l2") - positions.get("lambdaSun");
        while (elongation < 0.0) {
            elongation = elongation + 360.0;
        }
        while (elongation >= 360.0) {
            elongation = elongation - 360.0;
        }
        return elongation;
    }

    /**
     * Runs the full model for one instant: the Sun's position from D, the Moon's longitude with
     * its periodic corrections, equatorial coordinates for both, then altitude and azimuth for the
     * stored observer through local sidereal time. All angles are in degrees, and each call builds
     * a new map.
     */
    public Map<String, Double> computeMoonPositions(Date dayBase) {

        // days since 2010-01-01 00:00 UTC, counted from 1
        double D = (dayBase.getTime() / 1000.0 - 1.262304E09) / 86400.0 + 1.0;

        //Julian Time
        double JD = toJulianDay(dayBase);

        double N = 0.9856473563866011 * D;

        while (N < 0D) {
            N = N + 360D;
        }
        while (N > 360D) {
            N = N - 360D;
        }

        // mean anomaly of the Sun
        double M = 279.557208 + N - 283.112438;

        // Only the lower bound is enforced; M can exceed 360, which the sine treats the same.
        while (M < 0D) {
            M = M + 360D;
        }

        // true anomaly of the Sun
        double v = Math.sin(toRadians(M)) * 1.9142519652531662 + M;

        // The Sun's ecliptic longitude, brought into [0, 360] below.
        double lambda = 283.112438 + v;

        while (lambda > 360D) {
            lambda = lambda - 360D;
        }
        while (lambda < 0D) {
            lambda = lambda + 360D;
        }

        // T counts Julian centuries of 36525 days from 2451545.0; since JD is taken at 0h of the
        // date, T stays constant through a calendar day.
        double T = (JD - 2451545.0) / 36525.0;

        //Obliquity of the ecliptic
        double epsilon = 23.439292 - (0.0006 * T * T + 46.815 * T - 0.00181 * T * T * T) / 3600.0;

        // The tan(0) and sin(0) terms are the Sun's ecliptic latitude, fixed at zero and stored as
        // "betaSun".
        double y1 = Math.sin(toRadians(lambda)) * Math.cos(toRadians(epsilon)) -
                Math.tan(toRadians(0.0)) * Math.sin(toRadians(epsilon));

        double x1 = Math.cos(toRadians(lambda));

        // Example for the quadrant step below: y1 0.5 and x1 −0.866 give an arctangent of −30°,
        // which the first block raises to 150°.
        double alpha = toDegrees(Math.atan(y1 / x1));

        // bring the arctangent into the quadrant given by the signs of y1 and x1
        if ((y1 > 0) && (x1 < 0)) {
            while (alpha < 90) {
                alpha = alpha + 180;
            }
            while (alpha > 180) {
                alpha = alpha - 180;
            }
        }
        if ((y1 > 0) && (x1 > 0)) {
            while (alpha < 0) {
                alpha = alpha + 180;
            }
            while (alpha > 90) {
                alpha = alpha - 180;
            }
        }
        if ((y1 < 0) && (x1 > 0)) {
            while (alpha < 270) {
                alpha = alpha + 180;
            }
            while (alpha > 360) {
                alpha = alpha - 180;
            }
        }
        if ((y1 < 0) && (x1 < 0)) {
            while (alpha < 180) {
                alpha = alpha + 180;
            }
            while (alpha > 270) {
                alpha = alpha - 180;
            }
        }

        // sigma is the Sun's declination, from the same formula as sigmaMoon with zero latitude.
        double sigma = toDegrees(Math.asin(Math.cos(toRadians(0.0)) * Math.sin(toRadians(epsilon)) * Math.sin(toRadians(lambda))
                + Math.sin(toRadians(0.0)) * Math.cos(toRadians(epsilon))));

        //Distance of the Sun in kilometers (from the Earth)
        double distanceToSun = (1.0 - Math.pow(0.016705, 2.0)) * 1.495985E08 / (Math.cos(toRadians(v)) * 0.016705 + 1.0);
        //The angle in arcdegrees covered by the Sun's disk
        double sunSizeAngle = (Math.cos(toRadians(v)) * 0.016705 + 1.0) * 0.533128 / (1.0 - Math.pow(0.016705, 2.0));

        // Moon: mean longitude
        double l = 13.1763966 * D + 91.929336;

        while (l < 0) {
            l = l + 360;
        }
        while (l > 360) {
            l = l - 360;
        }

        // Moon: mean anomaly
        double Mm = l - 0.1114041 * D - 130.143076;

        while (Mm < 0) {
            Mm = Mm + 360;
        }
        while (Mm > 360) {
            Mm = Mm - 360;
        }

        // Moon: mean longitude of the ascending node
        double nodeLongitude = 291.682547 - 0.0529539 * D;

        while (nodeLongitude < 0) {
            nodeLongitude = nodeLongitude + 360;
        }
        while (nodeLongitude > 360) {
            nodeLongitude = nodeLongitude - 360;
        }

        // evection, annualEquation and the 0.37 term correct the mean anomaly into M1m; EcMoon and
        // the 0.214 term then give l1, and the 0.6583 term gives l2.
        double evection = Math.sin(toRadians((l - lambda) * 2.0 - Mm)) * 1.2739;
        double annualEquation = Math.sin(toRadians(M)) * 0.1858;
        double M1m = Mm + evection - annualEquation - Math.sin(toRadians(M)) * 0.37;
        double EcMoon = Math.sin(toRadians(M1m)) * 6.2886;
        double l1 = Math.sin(toRadians(M1m * 2.0)) * 0.214 + (l + evection + EcMoon - annualEquation);
        // l2 is not wrapped, so it can lie a few degrees outside [0, 360]; getMoonElongation
        // wraps the difference.
        double l2 = Math.sin(toRadians((l1 - lambda) * 2.0)) * 0.6583 + l1;
        // N1 is the node longitude corrected by the Sun's mean anomaly; l2 − N1 is the Moon's
        // angle from that node.
        double N1 = nodeLongitude - Math.sin(toRadians(M)) * 0.16;

        double moonY1 = Math.sin(toRadians(l2 - N1)) * Math.cos(toRadians(5.145396));
        double moonX1 = Math.cos(toRadians(l2 - N1));
        double atanY1X1 = toDegrees(Math.atan(moonY1 / moonX1));

        double longitudeFromNode = atanY1X1;

        if ((moonY1 > 0) && (moonX1 < 0)) {
            while (longitudeFromNode < 90) {
                longitudeFromNode = longitudeFromNode + 180;
            }
            while (longitudeFromNode > 180) {
                longitudeFromNode = longitudeFromNode - 180;
            }
        }
        if ((moonY1 > 0) && (moonX1 > 0)) {
            while (longitudeFromNode < 0) {
                longitudeFromNode = longitudeFromNode + 180;
            }
            while (longitudeFromNode > 90) {
                longitudeFromNode = longitudeFromNode - 180;
            }
        }
        if ((moonY1 < 0) && (moonX1 > 0)) {
            while (longitudeFromNode < 270) {
                longitudeFromNode = longitudeFromNode + 180;
            }
            while (longitudeFromNode > 360) {
                longitudeFromNode = longitudeFromNode - 180;
            }
        }
        if ((moonY1 < 0) && (moonX1 < 0)) {
            while (longitudeFromNode < 180) {
                longitudeFromNode = longitudeFromNode + 180;
            }
            while (longitudeFromNode > 270) {
                longitudeFromNode = longitudeFromNode - 180;
            }
        }

        // lambdaMoon is reduced only from above, never raised from a negative value.
        double lambdaMoon = longitudeFromNode + N1;

        while (lambdaMoon > 360) {
            lambdaMoon = lambdaMoon - 360;
        }

        double beta = toDegrees(Math.asin(Math.sin(toRadians(l2 - N1)) * Math.sin(toRadians(5.145396))));

        // Same equatorial conversion as for the Sun, now with the Moon's latitude beta in the
        // tangent term.
        double y2 = Math.sin(toRadians(lambdaMoon)) * Math.cos(toRadians(epsilon)) - Math.tan(toRadians(beta)) * Math.sin(toRadians(epsilon));
        double x2 = Math.cos(toRadians(lambdaMoon));
        double alphaMoon = toDegrees(Math.atan(y2 / x2));

        if ((y2 > 0) && (x2 < 0)) {
            while (alphaMoon < 90) {
                alphaMoon = alphaMoon + 180;
            }
            while (alphaMoon > 180) {
                alphaMoon = alphaMoon - 180;
            }
        }
        if ((y2 > 0) && (x2 > 0)) {
            while (alphaMoon < 0) {
                alphaMoon = alphaMoon + 180;
            }
            while (alphaMoon > 90) {
                alphaMoon = alphaMoon - 180;
            }
        }
        if ((y2 < 0) && (x2 > 0)) {
            while (alphaMoon < 270) {
                alphaMoon = alphaMoon + 180;
            }
            while (alphaMoon > 360) {
                alphaMoon = alphaMoon - 180;
            }
        }
        if ((y2 < 0) && (x2 < 0)) {
            while (alphaMoon < 180) {
                alphaMoon = alphaMoon + 180;
            }
            while (alphaMoon > 270) {
                alphaMoon = alphaMoon - 180;
            }
        }

        double sigmaMoon = toDegrees(Math.asin(Math.cos(toRadians(beta)) * Math.sin(toRadians(epsilon)) * Math.sin(toRadians(lambdaMoon))
                + Math.sin(toRadians(beta)) * Math.cos(toRadians(epsilon))));

        //Distance of the Moon in kilometers (from the Earth)
        double distanceToMoon = (1.0 - Math.pow(0.0549, 2.0)) * 384401.0 / (Math.cos(toRadians(M1m + EcMoon)) * 0.0549 + 1.0);
        double distanceRatio = distanceToMoon / 384401.0;
        // Apparent size and parallax scale inversely with the distance ratio; a ratio of 0.95
        // gives 0.5181 / 0.95 ≈ 0.5454.
        double moonSizeAngle = 0.5181 / distanceRatio;
        double moonHorizontalParallax = 0.9507 / distanceRatio;

        // Coordinates are read from preferences on every call; unset keys read as 0.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        double latitude = prefs.getFloat("lat", 0.0F);
        double longitude = prefs.getFloat("lon", 0.0F);

        // sidereal time at 0h UT, in hours
        double T0 = 2.5862e-05 * T * T + (2400.051336 * T + 6.697374558);

        while (T0 < 0) {
            T0 = T0 + 24;
        }
        while (T0 > 24) {
            T0 = T0 - 24;
        }

        // timeZoneOffset is subtracted from clock hours, so it is used in hours.
        double timeZoneOffset = timeUtils.getTimeZoneOffset();

        Calendar calendar = timeUtils.newCalendar();
        calendar.setTime(dayBase);

        // HOUR_OF_DAY keeps the full clock time, unlike the HOUR used in toJulianDay, so sidereal
        // time changes within the day.
        double hour = calendar.get(Calendar.HOUR_OF_DAY);
        double minute = calendar.get(Calendar.MINUTE);
        double second = calendar.get(Calendar.SECOND);

        // Clock time becomes UT hours, is scaled to the sidereal rate and added to T0. Example:
        // 21:00 at offset 2 with T0 6.5 gives 19 × 1.002737909 + 6.5 ≈ 25.552, wrapped to 1.552.
        double greenwichSiderealTime = (second / 60.0 / 60.0 + (minute / 60.0 + hour) - timeZoneOffset) * 1.002737909 + T0;

        while (greenwichSiderealTime < 0) {
            greenwichSiderealTime = greenwichSiderealTime + 24;
        }
        while (greenwichSiderealTime > 24) {
            greenwichSiderealTime = greenwichSiderealTime - 24;
        }

        // longitude / 15 converts degrees to hours; 15 degrees adds 1 h.
        double LST = longitude / 15.0 + greenwichSiderealTime;

        while (LST < 0) {
            LST = LST + 24;
        }
        while (LST > 24) {
            LST = LST - 24;
        }

        double lstDegrees = 15.0 * LST;

        // hour angle of the Moon
        double H = lstDegrees - alphaMoon;

        double altitude = toDegrees(Math.asin(Math.cos(toRadians(sigmaMoon)) * Math.cos(toRadians(latitude)) * Math.cos(toRadians(H))
                + Math.sin(toRadians(sigmaMoon)) * Math.sin(toRadians(latitude))));
        // acos yields only 0 to 180; a positive sine of H places the Moon west of the meridian,
        // and the azimuth is mirrored to 360 − azimuth.
        double azimuth = toDegrees(Math.acos((Math.sin(toRadians(sigmaMoon)) - Math.sin(toRadians(latitude)) * Math.sin(toRadians(altitude)))
                / (Math.cos(toRadians(latitude)) * Math.cos(toRadians(altitude)))));

        if (Math.sin(toRadians(H)) > 0.0) {
            azimuth = 360.0 - azimuth;
        }

        // zodiac sign of the Moon (1..12, 30 degrees each)
        int moonSign;
        // Sign 0 is left for a longitude outside [0, 360), which can occur as lambdaMoon is
        // wrapped only from above.
        if (lambdaMoon >= 0.0 && lambdaMoon < 30.0) {
            moonSign = 1;
        } else if (lambdaMoon >= 30.0 && lambdaMoon < 60.0) {
            moonSign = 2;
        } else if (lambdaMoon >= 60.0 && lambdaMoon < 90.0) {
            moonSign = 3;
        } else if (lambdaMoon >= 90.0 && lambdaMoon < 120.0) {
            moonSign = 4;
        } else if (lambdaMoon >= 120.0 && lambdaMoon < 150.0) {
            moonSign = 5;
        } else if (lambdaMoon >= 150.0 && lambdaMoon < 180.0) {
            moonSign = 6;
        } else if (lambdaMoon >= 180.0 && lambdaMoon < 210.0) {
            moonSign = 7;
        } else if (lambdaMoon >= 210.0 && lambdaMoon < 240.0) {
            moonSign = 8;
        } else if (lambdaMoon >= 240.0 && lambdaMoon < 270.0) {
            moonSign = 9;
        } else if (lambdaMoon >= 270.0 && lambdaMoon < 300.0) {
            moonSign = 10;
        } else if (lambdaMoon >= 300.0 && lambdaMoon < 330.0) {
            moonSign = 11;
        } else if (!(lambdaMoon < 330.0) && !(lambdaMoon >= 360.0)) {
            moonSign = 12;
        } else {
            moonSign = 0;
        }

        // hour angle of the Sun
        double Hsun = lstDegrees - alpha;

        double sunAltitude = toDegrees(Math.asin(Math.cos(toRadians(sigma)) * Math.cos(toRadians(latitude)) * Math.cos(toRadians(Hsun))
                + Math.sin(toRadians(sigma)) * Math.sin(toRadians(latitude))));
        double sunAzimuthRaw = toDegrees(Math.acos((Math.sin(toRadians(sigma)) - Math.sin(toRadians(latitude)) * Math.sin(toRadians(sunAltitude)))
                / (Math.cos(toRadians(latitude)) * Math.cos(toRadians(sunAltitude)))));
        // Mirrored by the sign of the Sun's hour angle, as the Moon's azimuth is.
        double sunAzimuth = Math.sin(toRadians(Hsun)) > 0.0 ? 360.0 - sunAzimuthRaw : sunAzimuthRaw;

        // position angle of the Moon's bright limb
        double alphaDifference = alpha - alphaMoon;
        double chiY = Math.cos(toRadians(sigma)) * Math.sin(toRadians(alphaDifference));
        double chiX = Math.cos(toRadians(sigmaMoon)) * Math.sin(toRadians(sigma))
                - Math.sin(toRadians(sigmaMoon)) * Math.cos(toRadians(sigma)) * Math.cos(toRadians(alphaDifference));
        // Same quadrant step as for alpha and alphaMoon.
        double chi = toDegrees(Math.atan(chiY / chiX));

        if ((chiY > 0) && (chiX < 0)) {
            while (chi < 90) {
                chi = chi + 180;
            }
            while (chi > 180) {
                chi = chi - 180;
            }
        }
        if ((chiY > 0) && (chiX > 0)) {
            while (chi < 0) {
                chi = chi + 180;
            }
            while (chi > 90) {
                chi = chi - 180;
            }
        }
        if ((chiY < 0) && (chiX > 0)) {
            while (chi < 270) {
                chi = chi + 180;
            }
            while (chi > 360) {
                chi = chi - 180;
            }
        }
        if ((chiY < 0) && (chiX < 0)) {
            while (chi < 180) {
                chi = chi + 180;
            }
            while (chi > 270) {
                chi = chi - 180;
            }
        }

        // chiZ depends on the observer through latitude and the Moon's azimuth; chi does not.
        double chiZ = chi - (90.0 - latitude) * Math.sin(toRadians(azimuth - 180.0));

        // Keys "y1" and "x1" hold the Moon's moonY1 and moonX1, not the Sun's y1 and x1. Callers
        // here read "l2", "lambdaSun", "alphaMoon", "sigmaMoon", "H", "T0", "M1m", "EcMoon",
        // "altitude", "alphaSun", "sigmaSun" and "sunAltitude".
        Map<String, Double> result = new HashMap<>();
        result.put("lambdaMoon", lambdaMoon);
        result.put("betaMoon", beta);
        result.put("alphaMoon", alphaMoon);
        result.put("sigmaMoon", sigmaMoon);
        result.put("M1m", M1m);
        result.put("EcMoon", EcMoon);
        result.put("lambdaSun", lambda);
        result.put("D", D);
        result.put("JD", JD);
        result.put("l2", l2);
        result.put("v", v);
        result.put("Nsun", N);
        result.put("MSun", M);
        result.put("H", H);
        result.put("Hsun", Hsun);
        result.put("lambdaSun", lambda);
        result.put("betaSun", 0.0);
        result.put("alphaSun", alpha);
        result.put("sigmaSun", sigma);
        result.put("distanceToSun", distanceToSun);
        result.put("sunSizeAngle", sunSizeAngle);
        result.put("sunAzimuth", sunAzimuth);
        result.put("sunAltitude", sunAltitude);
        result.put("distanceToMoon", distanceToMoon);
        result.put("moonSizeAngle", moonSizeAngle);
        result.put("moonHorizontalParallax", moonHorizontalParallax);
        result.put("azimuth", azimuth);
        result.put("altitude", altitude);
        result.put("epsilon", epsilon);
        result.put("y1", moonY1);
        result.put("x1", moonX1);
        result.put("atanY1X1", atanY1X1);
        result.put("N1", N1);
        result.put("LST", LST);
        result.put("T0", T0);
        result.put("moonSignNumber", (double) moonSign);
        result.put("chi", chi);
        result.put("chiZ", chiZ);
        return result;
    }

    /**
     * Estimates moonrise, moonset, sunrise and sunset for the calendar day of dayBase from
     * positions at midnight and noon, then refines each with a linear altitude step. Times are
     * epoch milliseconds as text, and rise, set and sun times pass through toGregorian. Each call
     * runs computeMoonPositions three times in the no-rise case and six or nine times otherwise.
     */
    public Map<String, String> computeMoonRiseSet(Date dayBase) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        double longitude = prefs.getFloat("lon", 0.0F);
        double latitude = prefs.getFloat("lat", 0.0F);

        //get current date by resetting hours, minutes and seconds;
        Date date = timeUtils.toMidnight(dayBase);
        // Whole seconds of midnight; the milliseconds are dropped.
        double dateSeconds = date.getTime() / 1000L;

        Map<String, Double> positionsMidnight = computeMoonPositions(date);
        Map<String, Double> positionsNoon = computeMoonPositions(timeUtils.addSeconds(date, 43200.0));
        // positionsNow serves only the distance terms M1m and EcMoon and the "LBAS" entry.
        Map<String, Double> positionsNow = computeMoonPositions(dayBase);

        double alpha0 = positionsMidnight.get("alphaMoon");
        // Example for the step below: 359 at midnight and 5 at noon; 5 < 179, so alpha12 becomes
        // 365 and the mean is 362 rather than 182.
        double alpha12 = positionsNoon.get("alphaMoon");
        // Across 0h of right ascension the noon value is taken past 360, so means of the two hold.
        if (alpha12 < alpha0 - 180.0) {
            alpha12 = alpha12 + 360.0;
        }
        double sigma0 = positionsMidnight.get("sigmaMoon");
        double sigma12 = positionsNoon.get("sigmaMoon");
        double M1m = positionsNow.get("M1m");
        double EcMoon = positionsNow.get("EcMoon");

        // observer position relative to the Earth's centre
        double u = toDegrees(Math.atan(Math.tan(toRadians(latitude)) * 0.996647));
        double rhoSin = Math.sin(toRadians(latitude)) * 9.407131232616406e-06 + Math.sin(toRadians(u)) * 0.996647;
        double rhoCos = Math.cos(toRadians(latitude)) * 9.407131232616406e-06 + Math.cos(toRadians(u));

        // distance of the Moon in Earth radii
        double moonDistance = (1.0 - Math.pow(0.0549, 2.0)) / (Math.cos(toRadians(M1m + EcMoon)) * 0.0549 + 1.0) * 60.268322;

        double sigmaMean = (sigma0 + sigma12) / 2.0;
        // H is the Moon's hour angle at midnight; the parallax correction computed from it is
        // applied to both the midnight and noon values.
        double H = positionsMidnight.get("H");

        // topocentric corrections
        double parallaxH = toDegrees(Math.atan(Math.sin(toRadians(H)) * rhoCos
                / (Math.cos(toRadians(sigmaMean)) * moonDistance - Math.cos(toRadians(H)) * rhoCos)));
        double Hcorrected = H + parallaxH;
        double alphaCorrection = parallaxH / 15.0;
        double alpha0Topo = alpha0 - alphaCorrection;
        double alpha12Topo = alpha12 - alphaCorrection;

        double sigma0Topo = toDegrees(Math.atan((Math.sin(toRadians(sigma0)) * moonDistance - rhoSin) * Math.cos(toRadians(Hcorrected))
                / (Math.cos(toRadians(sigma0)) * moonDistance * Math.cos(toRadians(H)) - rhoCos)));
        double sigma12Topo = toDegrees(Math.atan((Math.sin(toRadians(sigma12)) * moonDistance - rhoSin) * Math.cos(toRadians(Hcorrected))
                / (Math.cos(toRadians(sigma12)) * moonDistance * Math.cos(toRadians(H)) - rhoCos)));

        // These use geocentric declinations and are written only in the no-rise branch, as Ar1,
        // Ar2, As1 and As2; outside acos's range they come out NaN.
        double riseAzimuth0 = toDegrees(Math.acos(Math.sin(toRadians(sigma0)) / Math.cos(toRadians(latitude))));
        double riseAzimuth12 = toDegrees(Math.acos(Math.sin(toRadians(sigma12)) / Math.cos(toRadians(latitude))));
        double setAzimuth0 = 360.0 - riseAzimuth0;
        double setAzimuth12 = 360.0 - riseAzimuth12;

        // key and value carry the one branch-specific entry written after the branches, either
        // "As2" or "reverseRiseSet".
        Map<String, String> result = new HashMap<>();
        String value;
        String key;

        // The product exceeds 1 exactly when acos(-tan φ tan δ) below has no real value, so the
        // mean declination of midnight and noon decides the branch for the whole day. In this
        // branch "rise" and "set" are the day's first and last second, in milliseconds as in the
        // other branch, and no "point", "mid", "sunRise" or "sunSet" key is written.
        if (Math.abs(Math.tan(toRadians(latitude)) * Math.tan(toRadians(sigmaMean))) > 1.0) {
            // the Moon does not rise or set on this day
            result.put("rise", String.valueOf((long) (dateSeconds + 1.0) * 1000L));
            result.put("set", String.valueOf((long) (dateSeconds + 86399.0) * 1000L));
            result.put("Ar1", String.valueOf(riseAzimuth0));
            result.put("Ar2", String.valueOf(riseAzimuth12));
            result.put("As1", String.valueOf(setAzimuth0));
            value = String.valueOf(setAzimuth12);
            key = "As2";
        } else {
            double alpha0Hours = alpha0Topo / 15.0;
            // Rise in sidereal hours is the right ascension plus 24 minus the semi-diurnal arc
            // acos(−tan φ tan δ) / 15, and set is the right ascension plus that arc; midnight and
            // noon values are averaged.
            double rise0 = alpha0Hours + 24.0 - toDegrees(Math.acos(-Math.tan(toRadians(latitude)) * Math.tan(toRadians(sigma0Topo)))) / 15.0;
            double alpha12Hours = alpha12Topo / 15.0;
            double riseMean = (alpha12Hours + 24.0 - toDegrees(Math.acos(-Math.tan(toRadians(latitude)) * Math.tan(toRadians(sigma12Topo)))) / 15.0 + rise0) / 2.0;
            double set0 = toDegrees(Math.acos(Math.tan(toRadians(latitude)) * -1.0 * Math.tan(toRadians(sigma0Topo)))) / 15.0 + alpha0Hours;
            double setMean = (toDegrees(Math.acos(Math.tan(toRadians(latitude)) * -1.0 * Math.tan(toRadians(sigma12Topo)))) / 15.0 + alpha12Hours + set0) / 2.0;

            // Only riseMean is wrapped here; both are wrapped again after conversion to clock
            // time.
            while (riseMean < 0.0) {
                riseMean = riseMean + 24.0;
            }

            double T0 = positionsMidnight.get("T0");
            double longitudeHours = longitude / 15.0;
            double timeZoneOffset = timeUtils.getTimeZoneOffset();

            // Sidereal hours become local clock hours by removing longitude and T0, dividing by
            // the sidereal rate and adding the zone offset. Example: riseMean 30, longitude 15° (1
            // h), T0 6.5 and offset 2 give 22.5 / 1.002737909 + 2 ≈ 24.439, wrapped to 0.439 h,
            // about 26 minutes after midnight.
            double riseLocal = (riseMean - longitudeHours - T0) / 1.002737909 + timeZoneOffset;
            double setLocal = (setMean - longitudeHours - T0) / 1.002737909 + timeZoneOffset;

            while (riseLocal < 0.0) {
                riseLocal = riseLocal + 24.0;
            }
            while (setLocal < 0.0) {
                setLocal = setLocal + 24.0;
            }
            while (riseLocal > 24.0) {
                riseLocal = riseLocal - 24.0;
            }
            while (setLocal > 24.0) {
                setLocal = setLocal - 24.0;
            }

            double riseSeconds = riseLocal * 3600.0;
            Date riseDate = timeUtils.addSeconds(date, riseSeconds);
            double setSeconds = setLocal * 3600.0;
            Date setDate = timeUtils.addSeconds(date, setSeconds);
            // midDate is two hours after the first rise estimate; if the Moon is below the horizon
            // then, the two estimates are exchanged and reverseRiseSet records it.
            Date midDate = timeUtils.addSeconds(date, (riseLocal + 2.0) * 3600.0);

            Map<String, Double> midPositions = computeMoonPositions(midDate);
            double midAltitude = midPositions.get("altitude");

            boolean reverseRiseSet;
            if (midAltitude < 0.0) {
                setDate = timeUtils.addSeconds(date, riseSeconds);
                riseDate = timeUtils.addSeconds(date, setSeconds);
                reverseRiseSet = true;
            } else {
                reverseRiseSet = false;
            }

            Map<String, Double> risePositions = computeMoonPositions(riseDate);
            Map<String, Double> setPositions = computeMoonPositions(setDate);

            // altitude change per second, used to refine rise and set to the horizon crossing
            double altitudeRate = (midPositions.get("altitude") - risePositions.get("altitude")) / 2.0 / 3600.0;
            // Each time moves by its altitude divided by the rate. Example: rise altitude 0.5° and
            // mid altitude 20.5° give 20 / 7200 ≈ 0.00278° per second, moving the rise 180 s
            // earlier; the set uses the same rate with the sign reversed.
            Date moonRise = timeUtils.addSeconds(riseDate, -risePositions.get("altitude") / altitudeRate);
            Date moonSet = timeUtils.addSeconds(setDate, setPositions.get("altitude") / altitudeRate);

            // Sun times use only the noon positions, with the same sidereal-to-clock conversion as
            // the Moon.
            double alphaSun = positionsNoon.get("alphaSun");
            double sigmaSun = positionsNoon.get("sigmaSun");
            double alphaSunHours = alphaSun / 15.0;

            double sunRiseLocal = (alphaSunHours + 24.0 - toDegrees(Math.acos(-Math.tan(toRadians(latitude)) * Math.tan(toRadians(sigmaSun)))) / 15.0 - longitudeHours
                    - positionsNoon.get("T0")) / 1.002737909 + timeZoneOffset;
            double sunSetLocal = (toDegrees(Math.acos(Math.tan(toRadians(latitude)) * -1.0 * Math.tan(toRadians(sigmaSun)))) / 15.0 + alphaSunHours - longitudeHours
                    - positionsNoon.get("T0")) / 1.002737909 + timeZoneOffset;

            while (sunRiseLocal < 0.0) {
                sunRiseLocal = sunRiseLocal + 24.0;
            }
            while (sunSetLocal < 0.0) {
                sunSetLocal = sunSetLocal + 24.0;
            }
            while (sunRiseLocal > 24.0) {
                sunRiseLocal = sunRiseLocal - 24.0;
            }
            while (sunSetLocal > 24.0) {
                sunSetLocal = sunSetLocal - 24.0;
            }

            Date sunRise = timeUtils.addSeconds(date, sunRiseLocal * 3600.0);
            Date sunSet = timeUtils.addSeconds(date, sunSetLocal * 3600.0);
            // The altitude one hour after the rough sunrise gives the Sun's altitude rate, taken
            // as an absolute value.
            Date sunRiseHourLater = timeUtils.addSeconds(date, (sunRiseLocal + 1.0) * 3600.0);

            // NaN in polar day or night, where the sun's hour angle has no value.
            double sunDayLength = sunSetLocal - sunRiseLocal;
            if (!isNaNValue(sunDayLength)) {
                Map<String, Double> sunRisePositions = computeMoonPositions(sunRise);
                Map<String, Double> sunSetPositions = computeMoonPositions(sunSet);
                double sunAltitudeRate = Math.abs(computeMoonPositions(sunRiseHourLater).get("sunAltitude")
                        - sunRisePositions.get("sunAltitude")) / 1.0 / 3600.0;
                // Each sun time is pulled onto the horizon by its altitude over the rate, then
                // widened by a fixed 330 s, earlier for sunrise and later for sunset.
                sunRise = timeUtils.addSeconds(sunRise, -330.0 - sunRisePositions.get("sunAltitude") / sunAltitudeRate);
                sunSet = timeUtils.addSeconds(sunSet, sunSetPositions.get("sunAltitude") / sunAltitudeRate + 330.0);
            }

            // midDate is stored without this adjustment.
            Date moonRiseGregorian = toGregorian(moonRise);
            Date moonSetGregorian = toGregorian(moonSet);
            Date sunRiseGregorian = toGregorian(sunRise);
            Date sunSetGregorian = toGregorian(sunSet);

            // point repeats rise; buildMoonDayList keys its boundaries on this field, and only
            // days in this branch have it.
            result.put("point", String.valueOf(moonRiseGregorian.getTime()));
            result.put("rise", String.valueOf(moonRiseGregorian.getTime()));
            result.put("set", String.valueOf(moonSetGregorian.getTime()));
            result.put("mid", String.valueOf(midDate.getTime()));
            result.put("sunRise", String.valueOf(sunRiseGregorian.getTime()));
            result.put("sunSet", String.valueOf(sunSetGregorian.getTime()));
            value = String.valueOf(reverseRiseSet);
            key = "reverseRiseSet";
        }

        result.put(key, value);
        // LBAS is the text form of the positions map at dayBase, entries as key=value in braces,
        // and is written in both branches.
        result.put("LBAS", positionsNow.toString());
        return result;
    }
}
