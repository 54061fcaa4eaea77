/*
 * Converts dates to and from strings using a caller-given pattern; null input returns null.
 */
package com.syviren.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期与字符串转换, 空值返回null
 */
public class DateUtil {

	public static String dateToString(Date date, String format) {
		if (date == null) {
			return null;
		}
		// A new SimpleDateFormat is made on each call, because one instance must not be shared
		// between threads.
		return new SimpleDateFormat(format).format(date);
	}

	public static Date stringToDate(String str, String format) throws ParseException {
		// Null or whitespace-only text returns null, but text that does not match the pattern
		// throws ParseException.
		if (str == null || "".equals(str.trim())) {
			return null;
		}
		return new SimpleDateFormat(format).parse(str);
	}
}
