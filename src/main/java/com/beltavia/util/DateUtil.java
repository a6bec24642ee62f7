/*
 * Converts between date strings and Date values in two fixed patterns. Every string input goes
 * through parse, which turns - and . separators into / and reads only the date part, so any time
 * of day in the input is dropped. Each method that parses catches ParseException and returns a
 * fallback instead: the input unchanged, true, "0" or "".
 */
package com.beltavia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期字符串的处理: 日期为 yyyy/MM/dd, 带时间为 yyyy/MM/dd HH:mm:ss (new Date(String) 也读得懂); 输入也可以用 - 或 . 分隔
 */
public class DateUtil {
	public static final String DATE_FORMAT = "yyyy/MM/dd";

	public static final String TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";

	private static Date parse(String date) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		// Non-lenient parsing makes 2024/02/30 fail instead of rolling over into March.
		format.setLenient(false);
		String d = date.trim().replace('-', '/').replace('.', '/');
		// Cutting the string at 10 characters drops the time part of yyyy/MM/dd HH:mm:ss input.
		return format.parse(d.length() > 10 ? d.substring(0, 10) : d);
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	private static String plus(String date, int field, int n, String pattern) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(parse(date));
			// Calendar clamps to the end of the month; for example, 2024/01/31 plus one month
			// gives 2024/02/29.
			c.add(field, n);
			return format(c.getTime(), pattern);
		} catch (ParseException e) {
			return date;
		}
	}

	/** 今天 */
	public static String getTodayFormat() {
		return getToday();
	}

	/** 现在, yyyy/MM/dd HH:mm:ss */
	public static String getTodayTimeFormat() {
		return format(new Date(), TIME_FORMAT);
	}

	/** style 0 带时间, 其它只有日期 */
	public static String dateToString(Date date, int style) {
		return format(date, style == 0 ? TIME_FORMAT : DATE_FORMAT);
	}

	/** 日期加 days 天; 没有天数则为 null */
	public static String canTime(String date, Integer days) {
		return days == null ? null : plus(date, Calendar.DATE, days.intValue(), DATE_FORMAT);
	}

	/** 日期加 months 个月 */
	public static String date_plus_month(String date, int months) {
		return plus(date, Calendar.MONTH, months, DATE_FORMAT);
	}

	/** first 不晚于 second (只比日期); 有一个为空时也为 true */
	public static boolean checkDateSequence(String first, String second) {
		if (first == null || first.trim().length() == 0 || second == null || second.trim().length() == 0)
			return true;
		try {
			return !parse(first).after(parse(second));
		} catch (ParseException e) {
			return true;
		}
	}

	/** 日期格式转换: 1 为 yyyy/MM/dd, 2 为 yyyy-MM-dd */
	public static String doUseToStdDate(String date, int from, int to) {
		try {
			return format(parse(date), to == 1 ? DATE_FORMAT : "yyyy-MM-dd");
		} catch (ParseException e) {
			return date;
		}
	}

	/** 从 from 到 to 的天数 */
	public static String caldate(String from, String to) {
		try {
			// The extra hour keeps the integer division on whole days when a daylight-saving
			// change makes the gap between two midnights 23 hours. For example, 2024/01/01 to
			// 2024/01/05 gives (4*86400000+3600000)/86400000 = 4.
			return String.valueOf((parse(to).getTime() - parse(from).getTime() + 3600000L) / 86400000L);
		} catch (ParseException e) {
			return "0";
		}
	}

	public static String getToday() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	/** 日期加 days 天 */
	public static String date_plus_day(String date, int days) {
		return plus(date, Calendar.DATE, days, DATE_FORMAT);
	}

	/** 输入的日期(2024-1-5, 2024.1.5, 20240105)转成 yyyy/MM/dd; 不是日期则为空 */
	public static String getFormatDate(String date) {
		if (date == null || date.trim().length() == 0)
			return "";
		String d = date.trim();
		// Eight digits get slashes inserted first, so 20240105 becomes 2024/01/05; other forms go
		// straight to parse.
		if (d.matches("\\d{8}"))
			d = d.substring(0, 4) + "/" + d.substring(4, 6) + "/" + d.substring(6);
		try {
			return new SimpleDateFormat(DATE_FORMAT).format(parse(d));
		} catch (ParseException e) {
			return "";
		}
	}
}
