package com.beltavia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期字符串的处理, 日期格式为 yyyy/MM/dd
 */
public class DateUtil {
	public static final String DATE_FORMAT = "yyyy/MM/dd";

	private static Date parse(String date) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		format.setLenient(false);
		return format.parse(date.trim().replace('-', '/').replace('.', '/'));
	}

	public static String getToday() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	/** 日期加 days 天 */
	public static String date_plus_day(String date, int days) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(parse(date));
			c.add(Calendar.DATE, days);
			return new SimpleDateFormat(DATE_FORMAT).format(c.getTime());
		} catch (ParseException e) {
			return date;
		}
	}

	/** 输入的日期(2024-1-5, 2024.1.5, 20240105)转成 yyyy/MM/dd; 不是日期则为空 */
	public static String getFormatDate(String date) {
		if (date == null || date.trim().length() == 0)
			return "";
		String d = date.trim();
		if (d.matches("\\d{8}"))
			d = d.substring(0, 4) + "/" + d.substring(4, 6) + "/" + d.substring(6);
		try {
			return new SimpleDateFormat(DATE_FORMAT).format(parse(d));
		} catch (ParseException e) {
			return "";
		}
	}
}
