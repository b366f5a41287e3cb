/*
 * Reads and writes a user time-zone override, kept in the default shared preferences as a float
 * hour offset under "timeZone", and falls back to the device offset when none is set.
 * getTimeZone() turns that offset into a TimeZone, and each calendar and formatter below is built
 * from it, so changing the override shifts every day, month and time they report. The context and
 * preferences are static and shared by all instances, so one construction with a non-null context
 * serves the whole process.
 */
package app.moon.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeHelper {
	public static Context context = null;
	public static SharedPreferences prefs = null;

	public DateTimeHelper(Context context) {
		if (context != null) {
			DateTimeHelper.context = context;
		}
	}

	public Date now() {
		return new Date();
	}

	public TimeZone getTimeZone() {
		float offset = getTimeZoneOffset();

		// An override equal to the current device offset returns the default zone, which keeps its
		// daylight-saving rules; any other offset becomes a fixed GMT zone with no such rules.
		if (offset == getLocalOffsetHours()) {
			return TimeZone.getDefault();
		} else {
			int hoursPart = (int) offset;
			int minutePart = (int) Math.abs((offset - hoursPart) * 60);

			// Example: 5.5 gives hours 5 and minutes 30, so "GMT+05:30"; -5.5 gives "GMT-5:30".
			return TimeZone.getTimeZone(String.format("GMT%s%s%d:%s%d", hoursPart > 0 ? "+" : "", hoursPart < 10 && hoursPart >= 0 ? "0" : "", hoursPart, minutePart < 10 ? "0" : "", minutePart));
		}
	}

	public float getTimeZoneOffset() {
		if (context == null) {
			return getLocalOffsetHours();
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// 50 hours lies outside any real offset, so it marks a missing key; a stored 0 still
		// counts as an override for UTC.
		if (prefs.getFloat("timeZone", 50) != 50)
			return prefs.getFloat("timeZone", 50);
		else {
			return getLocalOffsetHours();
		}
	}

	public float getLocalOffsetHours() {
		// Milliseconds are converted to hours at the present instant, so daylight saving is
		// included; for example 19,800,000 ms gives 5.5.
		return (TimeZone.getDefault().getOffset(new Date().getTime()) / (float) 1000) / (float) 3600;
	}

	public String formatUtcOffset(float tzOffset) {
		if (tzOffset == 0) {
			return "UTC/GMT";
		} else {
			int hoursPart = (int) tzOffset;
			int minutePart = (int) Math.abs((tzOffset - hoursPart) * 60);

			// Example: 5.75 gives "UTC/GMT  +5:45 hours" and -3.5 "UTC/GMT  -3:30 hours". Minutes
			// are not zero-padded, and whole hours omit them.
			return String.format("UTC/GMT  " + "%s%d%s%s hours", hoursPart > 0 ? "+" : "", hoursPart, minutePart != 0 ? ":" : "", minutePart != 0 ? String.format("%d", minutePart) : "");
		}
	}

	public void clearTimeZoneOverride() {
		if (context == null) {
			return;
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("timeZone");
		editor.commit();
	}

	public void setTimeZoneOffset(float offset) {
		if (context == null) {
			return;
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("timeZone", offset);
		editor.commit();
	}

	public Calendar newCalendar() {
		return Calendar.getInstance(getTimeZone());
	}

	/**
	 * The int getters return 0 for a null date, which no valid day or month produces.
	 */
	public int getDayOfMonth(Date date) {
		if (date == null) {
			return 0;
		}

		Calendar calendar = newCalendar();
		calendar.setTime(date);
		return calendar.get(Calendar.DATE);
	}

	public int getDayOfWeek(Date date) {
		if (date == null) {
			return 0;
		}

		Calendar calendar = newCalendar();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public int getMonth(Date date) {
		if (date == null) {
			return 0;
		}

		Calendar calendar = newCalendar();
		calendar.setTime(date);
		// Calendar.MONTH counts from 0, so the +1 gives 1 for January through 12 for December.
		return calendar.get(Calendar.MONTH) + 1;
	}

	public int getMaxDayOfMonth(Date date) {
		if (date == null) {
			return 0;
		}

		Calendar calendar = newCalendar();
		calendar.setTime(date);
		// This is the real length of that month in the chosen zone, e.g. 29 for February of a leap
		// year.
		return calendar.getActualMaximum(Calendar.DATE);
	}

	public int getYear(Date date) {
		if (date == null) {
			return 0;
		}

		Calendar calendar = newCalendar();
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR);
	}

	public Date toMidnight(Date date) {
		if (date == null) {
			return null;
		}

		Calendar calendar = newCalendar();
		calendar.setTimeInMillis(date.getTime());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		// Hours and minutes are zeroed, but seconds become 10 and milliseconds are left as they
		// were, so the result lies a few seconds after the start of the day.
		calendar.set(Calendar.SECOND, 10);
		return calendar.getTime();
	}

	public Date addMonths(Date date, int months) {
		if (date == null) {
			return null;
		}

		Calendar calendar = newCalendar();
		calendar.setTimeInMillis(date.getTime());
		// Calendar.add clamps the day to the target month, so 31 January plus one month lands on
		// the last day of February.
		calendar.add(Calendar.MONTH, months);
		return calendar.getTime();
	}

	public Date firstOfMonth(Date date) {
		if (date == null) {
			return null;
		}

		Calendar calendar = newCalendar();
		calendar.setTimeInMillis(date.getTime());
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTime();
	}

	public Date addSeconds(Date date, double seconds) {
		Calendar calendar = newCalendar();
		calendar.setTimeInMillis(date.getTime() + (((long) seconds) * 1000));
		return calendar.getTime();
	}

	public long secondsUntil(Date futureDate) {
		if (futureDate == null) {
			return 0;
		}

		long difference = futureDate.getTime() - new Date().getTime();
		// The result is negative for past dates, and integer division drops the sub-second part
		// toward zero.
		return difference / 1000;
	}

	public String formatDuration(long seconds) {
		// For 3725 seconds: 1 hour leaves 125, then 2 minutes leave 5, giving "1:02:05"; hours are
		// not padded.
		int hoursPart = (int) Math.floor(seconds / 3600);
		seconds -= hoursPart * 3600;

		int minutes = (int) Math.floor(seconds / 60);
		seconds -= minutes * 60;

		return String.format("%d:%s%d:%s%d", hoursPart, (minutes < 10 ? "0" : ""), minutes, (seconds < 10 ? "0" : ""), seconds);
	}

	public String formatDate(Date date) {
		if (date == null) {
			return "";
		}

		DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);

		format.setTimeZone(getTimeZone());
		return format.format(date);
	}

	public String formatTime(Date date) {
		if (date == null) {
			return "";
		}

		DateFormat format = android.text.format.DateFormat.getTimeFormat(context);
		format.setTimeZone(getTimeZone());
		return format.format(date);
	}

	public String formatDateTime(Date date) {
		if (date == null) {
			return "";
		}

		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		dateFormat.setTimeZone(getTimeZone());
		// The date part uses the device's short date format while the time comes from
		// formatTime(), both in the chosen zone.
		return String.format("%s, %s", dateFormat.format(date), formatTime(date));
	}
}
