/*
 * String-based date and time helpers that parse "yyyy-MM-dd HH:mm:ss" or compact "yyyyMMddHHmmss"
 * text, measure gaps in days, minutes or seconds, and render clock-style or Chinese-labelled
 * strings. formatRelativeTime is the main composite: it gets a year prefix from yearPrefix and a
 * day distance from daysBetween, then picks a label via prefixWithDayPeriod, weekdayOf or
 * formatMonthDay. No state is shared; each call builds its own SimpleDateFormat, mostly in the
 * default locale and time zone. Methods that read resource strings need the HeroApplication
 * singleton to exist. Most parse failures are swallowed and yield a fallback such as -1, 0, false
 * or "".
 */
package app.util2;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

	/**
	 * Uses the default locale and time zone.
	 */
	public static String format2(String formatStr, Date date) {

		String result;
		SimpleDateFormat format = new SimpleDateFormat(formatStr);
		result = format.format(date);

		return result;
	}

	/**
	 * Expects at least 8 leading characters in yyyyMMdd order; shorter input throws
	 * StringIndexOutOfBoundsException. Zero padding in month and day is kept.
	 */
	public static String formatDateChinese(String date) {
		if (date == null || "".equals(date))
			return null;

		String y = date.substring(0, 4);
		String m = date.substring(4, 6);
		String d = date.substring(6, 8);

		return y + HeroApplication.getInstance().getResources().getString(R.string.year_str) + m + HeroApplication.getInstance().getResources().getString(R.string.month_str) + d + HeroApplication.getInstance().getResources().getString(R.string.day_str);
	}

	/**
	 * Returns -1 when either string fails to parse or when dateString1 lies after the end of
	 * dateString2's day.
	 */
	public static int daysBetween(String dateString1, String dateString2) {
		int intDays = -1;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date1 = format.parse(dateString1);
			Date date2 = format.parse(dateString2);
			// Moving date2 to 23:59:59 of its own day counts calendar days rather than elapsed
			// 24-hour spans, so any time on the same day gives 0.
			date2.setHours(23);
			date2.setMinutes(59);
			date2.setSeconds(59);
			long time = date2.getTime() - date1.getTime();
			if (time >= 0) {
				// Truncating division: a start at 10:00 the previous day leaves 37h59m59s, which
				// gives 1.
				intDays = (int) (time / (1000 * 3600 * 24));
			}

		} catch (Exception ex) {
		}

		return intDays;
	}

	
	
	/**
	 * Takes "MM-dd" from characters 5 to 9 and strips each leading zero: "03-05" becomes "3-05",
	 * then "3-5", then "3月5日"; "12-05" becomes "12-5". Null or empty input returns "".
	 */
	private static String formatMonthDay(String time) {
		String md = "";
		if (time != null && time.length() > 0) {
			md = time.substring(5, 10);
			StringBuffer sb = new StringBuffer(md);
			if ("0".equals("" + sb.charAt(0))) {
				sb.replace(0, 1, "");
				if ("0".equals("" + sb.charAt(2))) {
					sb.replace(2, 3, "");
				}
			} else {
				if ("0".equals("" + sb.charAt(3))) {
					sb.replace(3, 4, "");
				}
			}

			md = sb.toString();
			md = md.replace("-", "月");
			md += "日";
		}

		return md;
	}

	/**
	 * The fractional minute count is compared, so a 90-second gap passes with minutes=2 but fails
	 * with minutes=1. An end before the start, null input or a parse failure gives false.
	 */
	public static boolean isWithinMinutes(String startDate, String endDate, int minutes) {
		boolean boo = false;

		if (null == startDate || null == endDate)
			return boo;

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			Date start = format.parse(startDate);
			Date end = format.parse(endDate);
			double s = end.getTime() * 1.0;
			double e = start.getTime();
			double m = (s - e) / 1000 / 60;
			if (m >= 0 && m <= minutes) {
				boo = true;
			}
		} catch (Exception ex) {
		}
		return boo;
	}

	/**
	 * time1 is the event and time2 the reference. daysBetween chooses the branch: -1 (time1 later
	 * than time2's day, or unparseable) and more than 5 days give month/day, 0 gives a day-period
	 * word, 1 and 2 give fixed words, 3 to 5 give the weekday. withTime is only used by the first
	 * and last of these. time1 must be at least 16 characters long.
	 */
	public static String formatRelativeTime(String time1, String time2, boolean withTime) {
		String str = "";

		if (null == time1 || null == time2 || time1.trim().length() <= 0 || time2.trim().length() <= 0)
			return str;

		String y = yearPrefix(time1, time2);

		int days = daysBetween(time1, time2);
		String hourAndMinute = time1.substring(11, 16);

		if (days < 0) {
			if (withTime)
				str = hourAndMinute;

			String md = formatMonthDay(time1);
			str = y + md + str;
			return str;
		} else if (days == 0) {
			str = hourAndMinute;

			str = prefixWithDayPeriod(str);
			return str;
		} else if (days == 1) {
			str = "昨天" + hourAndMinute;
			return str;
		} else if (days == 2) {
			str = "前天" + hourAndMinute;
			return str;
		} else {
			if (withTime)
				str = hourAndMinute;

			if (days <= 5) {
				int w = weekdayOf(time1, "yyyy-MM-dd HH:mm:ss");
				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. The default branch returns
				// only the year prefix.
				switch (w) {
					case 1:
						str = "星期日" + str;
						break;
					case 2:
						str = "星期一" + str;
						break;
					case 3:
						str = "星期二" + str;
						break;
					case 4:
						str = "星期三" + str;
						break;
					case 5:
						str = "星期四" + str;
						break;
					case 6:
						str = "星期五" + str;
						break;
					case 7:
						str = "星期六" + str;
						break;
					default:
						str = y;
				}
				return str;
			}

			String md = formatMonthDay(time1);
			str = y + md + str;
			return str;
		}
	}

	/**
	 * Reads hour and minute from characters 8 to 11 of a compact timestamp.
	 */
	public static String formatHourMinute(String secondTimeStr) {
		if (secondTimeStr == null || "".equals(secondTimeStr))
			return null;

		String h = secondTimeStr.substring(8, 10);
		String m = secondTimeStr.substring(10, 12);

		return h + ":" + m;
	}

	/**
	 * Truncates toward zero, then takes the absolute value, so the order of the arguments does not
	 * matter. Null input or a parse failure returns 0.
	 */
	public static int secondsBetween(String startStr, String endSte) {
		int intSeconds = 0;

		if (null == startStr || null == endSte)
			return intSeconds;

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date start = df.parse(startStr);
			Date end = df.parse(endSte);
			double s = end.getTime() * 1.0;
			double e = start.getTime();
			intSeconds = (int) ((s - e) / 1000);
			try {
				intSeconds = Math.abs(intSeconds);
			} catch (Exception ex) {
			}
		} catch (Exception e) {
		}

		return intSeconds;

	}

	public static String currentHourMinute() {
		final Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		// Only the minute is zero-padded, giving values like "9:05".
		String strHour = hour + ":" + ((minute < 10) ? "0" + minute : minute);
		return strHour;
	}

	/**
	 * Turns a count of seconds such as "125" into "02" plus min_str and "05" plus sec_str.
	 * Non-numeric text throws NumberFormatException.
	 */
	public static String formatMinutesSeconds(String time) {
		if (time == null || "".equals(time))
			return null;
		int totalSeconds = Integer.parseInt(time);

		int minute = totalSeconds / 60;

		String m = minute + HeroApplication.getInstance().getResources().getString(R.string.min_str);
		if (minute < 10) {
			m = "0" + m;
		}

		int second = totalSeconds % 60;

		String s = second + HeroApplication.getInstance().getResources().getString(R.string.sec_str);
		if (second < 10) {
			s = "0" + s;
		}

		return m + s;
	}

	public static String today() {

		String pattern = "yyyy-MM-dd";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);

		Date date = new Date();

		return dateFormat.format(date);
	}
	
	/**
	 * Produces the same pattern that the parsing helpers here expect.
	 */
	public static String now() {

		String pattern = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);

		Date date = new Date();

		return dateFormat.format(date);
	}

	/**
	 * Expects "HH:mm" text and buckets the hour: 0–5, 6–10, 11–12, 13–17 and 18–23.
	 */
	private static String prefixWithDayPeriod(String hourMinute) {
		String str = hourMinute;

		int h = Integer.parseInt(hourMinute.substring(0, 2));
		if (h >= 0 && h <= 5) {
			str = "凌晨" + str;
		} else if (h >= 6 && h <= 10) {
			str = "上午" + str;
		} else if (h >= 11 && h <= 12) {
			str = "中午" + str;
		} else if (h >= 13 && h <= 17) {
			str = "下午" + str;
		} else if (h >= 18 && h <= 23) {
			str = "晚上" + str;
		}

		return str;
	}
	
	

	public static int weekdayOf(String strTime, String formatStr) {

		SimpleDateFormat format = new SimpleDateFormat(formatStr);

		ParsePosition position = new ParsePosition(0);

		// The ParsePosition overload returns null instead of throwing when parsing fails.
		Date date = format.parse(strTime, position);

		Calendar cl = Calendar.getInstance();
		cl.setTime(date);

		int i = cl.get(Calendar.DAY_OF_WEEK);

		return i;
	}

	/**
	 * Returns time1's year followed by "年" only when the two years differ. A parse failure prints
	 * the stack trace and returns "".
	 */
	private static String yearPrefix(String time1, String time2) {
		String y = "";
		try {
			Calendar cl1 = Calendar.getInstance();
			Calendar cl2 = Calendar.getInstance();

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			Date date1 = format.parse(time1);
			Date date2 = format.parse(time2);
			cl1.setTime(date1);
			cl2.setTime(date2);
			int year1 = cl1.get(Calendar.YEAR);
			int year2 = cl2.get(Calendar.YEAR);
			if (year1 != year2) {
				y = year1 + "年";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return y;
	}

	public static boolean isSecondsElapsedAtLeast(String startStr, String endStr, int appointedSeconds) {
		boolean boo = false;

		if (null == startStr || null == endStr)
			return boo;

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			Date start = df.parse(startStr);
			Date end = df.parse(endStr);
			double s = end.getTime() * 1.0;
			double e = start.getTime();
			double second = (s - e) / 1000;
			// The first check keeps an end before the start false even when appointedSeconds is
			// negative.
			if (second >= 0 && second >= appointedSeconds) {
				boo = true;
			}
		} catch (Exception ex) {
		}
		return boo;
	}

	/**
	 * Compares the yyyyMMdd prefix of a compact timestamp with the current date; null input
	 * throws.
	 */
	public static boolean isToday(String time) {
		String nowTime = format2("yyyyMMddHHmmss", new Date());
		String day1 = time.substring(0, 8);
		String day2 = nowTime.substring(0, 8);
		if (day1.equals(day2)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static String formatMmSsMillis(long millis) {
		String time = "00:00";
		if (millis <= 0) {
			return time;
		}
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
			// The count is treated as an epoch instant in the default time zone, so only the
			// minute and second fields appear and the hours are dropped.
			time = formatter.format(Long.valueOf(millis));
		} catch (Exception e) {
		}
		return time;
	}

	/**
	 * Fixed GMT+8 and Locale.CHINA are used regardless of device settings. A null millis throws on
	 * unboxing.
	 */
	public static String formatTimestamp(String pattern, Long millis) {
		Date date = new Date(millis);
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String time = sdf.format(date);
		return time;
	}

	/**
	 * Under an hour this gives mm:ss, otherwise hh:mm:ss: 90 gives "01:30", and 3725 gives tmp 62,
	 * h 1, m 2, s 5, so "01:02:05". More than 99 hours is capped at "99:59:59".
	 */
	public static String formatDuration(int duration) {
		if (duration <= 0)
			return "00:00";
		
		String result = "";
		int tmp = duration / 60;
		if (tmp < 60) {
			// 分钟
			int m = tmp;
			int s = duration % 60;
			
			result = padTwo(m) + ":" + padTwo(s);
		}
		else {
			// 小时
			int h = tmp / 60;
			if (h > 99)
				return "99:59:59";

			int m = tmp % 60;
			int s = duration - h * 60 * 60 - m * 60;
			
			result = padTwo(h) + ":" + padTwo(m) + ":" + padTwo(s);
		}
		
		return result;
	}
	
	/**
	 * The minutes are not folded into hours, so 3725 gives "62:05".
	 */
	public static String formatMmSs(int second) {
		if (second == 0) {
			return "00:00";
		}
		int minute = second / 60;
		String min = minute + ":";
		if (minute < 10) {
			min = "0" + minute + ":";
		}
		second = second % 60;
		String sec = second + "";
		if (second < 10) {
			sec = "0" + second;
		}
		return min + sec;
	}
	
	/**
	 * Always uses three fields; hours above 99 simply widen, for example 360000 gives "100:00:00".
	 */
	public static String formatHms(long second) {
		String time = "00:00:00";
		if (second <= 0) {
			return time;
		}
		try {
			long h, m, s;
			
			h = second / 3600;
			if (h > 0) {
				m = (second - h * 3600) / 60;
				s = second - h * 3600 - m * 60;
			} else {
				m = second / 60;
				s = second - m * 60;
			}
			
			time = String.format("%02d:%02d:%02d", h, m, s);
		} catch (Exception e) {
		}
		return time;
	}

	/**
	 * Accepts "m:ss" with the colon after index 0, minutes followed by the min_str label, or a
	 * bare integer. Strings shorter than 5 characters give 0. "02:05" gives 125. In the label
	 * form, the seconds are the two characters that follow the label's first character.
	 */
	public static int parseDurationSeconds(String durationStr) {
		int seconds = 0;

		if (null == durationStr || durationStr.length() < 5)
			return seconds;

		int m = durationStr.indexOf(":");
		int m2 = durationStr.indexOf(HeroApplication.getInstance().getResources().getString(R.string.min_str));
		if (m > 0 && m2 <= 0) {
			String mStr = durationStr.substring(0, m);
			String sStr = durationStr.substring(m + 1, m + 3);

			seconds = Integer.parseInt(mStr) * 60 + Integer.parseInt(sStr);

		} else if (m <= 0 && m2 > 0) {
			String mStr = durationStr.substring(0, m2);
			String sStr = durationStr.substring(m2 + 1, m2 + 3);

			seconds = Integer.parseInt(mStr) * 60 + Integer.parseInt(sStr);
		} else {
			seconds = Integer.parseInt(durationStr);
		}

		return seconds;
	}

	public static long parseTimeMillis(String formatStr, String timeStr) {
		if (timeStr == null || timeStr.length() <= 0)
			return 0L;

		Date date = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
			date = formatter.parse(timeStr);
		}
		catch (ParseException ex) {
			AppLog.getInstance().logDebug(ex.toString());
		}

		// Null or empty text and parse failures both give 0, so 0 cannot be told apart from a
		// parsed epoch instant.
		return date == null ? 0L : date.getTime();
	}

	/**
	 * Pads only 0 to 9; negative values and values of 10 or more are returned unchanged.
	 */
	private static String padTwo(int i) {
		String result = "";
		if (i >= 0 && i < 10)
			result = "0" + Integer.toString(i);
		else
			result = "" + i;
		
		return result;
	}
}
