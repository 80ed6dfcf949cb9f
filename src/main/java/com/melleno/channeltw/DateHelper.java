/*
 * Static helpers that convert between yyyy-MM-dd or date-time strings, Date values and epoch
 * seconds. SimpleDateFormat and Calendar use the default time zone, so the results depend on the
 * device's zone.
 */
package com.melleno.channeltw;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateHelper {

	/**
	 * Turns a yyyy-MM-dd label into a weekday name plus the day of month; e.g. a Sunday the 5th
	 * gives 星期日(5). If parsing fails, the input is returned unchanged.
	 */
	static String weekdayLabel(String dateLabel) {
		String weekDay = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		Calendar calendar = Calendar.getInstance();

		try {
			calendar.setTime(sdf.parse(dateLabel));

			switch (calendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				weekDay += "星期日";
				break;
			case Calendar.MONDAY:
				weekDay += "星期一";
				break;
			case Calendar.TUESDAY:
				weekDay += "星期二";
				break;
			case Calendar.WEDNESDAY:
				weekDay += "星期三";
				break;
			case Calendar.THURSDAY:
				weekDay += "星期四";
				break;
			case Calendar.FRIDAY:
				weekDay += "星期五";
				break;
			case Calendar.SATURDAY:
				weekDay += "星期六";
				break;
			}

			dateLabel = weekDay + "(" + calendar.get(Calendar.DAY_OF_MONTH) + ")";

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateLabel;

	}

	/**
	 * @param attrType
	 *            0為dateTime,1為date
	 */
	static long toEpochSeconds(String sDate, int attrType) throws ParseException {
		SimpleDateFormat sdf;

		if (attrType == 1)
			sdf = new SimpleDateFormat("yyyy-MM-dd");
		else
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		Date msTime = sdf.parse(sDate);

		// Integer division truncates to whole seconds; a date-only string gives local midnight of
		// that day.
		return msTime.getTime() / 1000;
	}

	static String formatEpochDate(long epochSeconds) {
		// The seconds are multiplied as a long, and the day is taken in the default time zone, so
		// it can differ from the UTC day.
		Date date = new Date(epochSeconds * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	/**
	 * Parses and then formats again, so a month written as 1 comes back as 01, and lenient parsing
	 * rolls an out-of-range field such as month 13 into the next year.
	 */
	public static String normalizeDate(String sDate) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = sdf.parse(sDate);
		return sdf.format(date);
	}

	public static String today() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		return sdf.format(date);
	}

	public static Date parseDateTime(String sDate) throws ParseException {
		// Expects yyyy-MM-dd followed directly by HH:mm with no separator, as CalendarHelper
		// builds it.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddHH:mm");
		Date date = sdf.parse(sDate);
		return date;
	}
}
