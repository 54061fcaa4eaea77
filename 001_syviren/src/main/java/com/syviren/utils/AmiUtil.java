/*
 * Static helpers that sort data identifiers into event, day-frozen, month and data-type classes by
 * prefix, length and exact match. They also pull out readings and scale them by the PT/CT ratio.
 * Each check answers false or "0" for null, so callers need not test for null first.
 * getPtctValueEx and getPtctValue can be chained: the first takes the text after "=", and the
 * second multiplies it by the ratio.
 */
package com.syviren.utils;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据标识(8位, 末尾加W为设置命令)的分类与数据换算
 */
public class AmiUtil {

	/**
	 * Exact-match list of concentrator day identifiers; meter day identifiers are matched by
	 * prefix instead.
	 */
	private static final String[] DAY_FIELDS = { "CON0D229", "CON0D280", "CON0D281" };

	/**
	 * 事件数据标识: 电表事件记录(03开头, 如03000002)与集中器事件(CON0E开头)
	 */
	public static boolean isEvent(String field) {
		return field != null && (field.startsWith("03") || field.startsWith("CON0E"));
	}

	/**
	 * 日冻结数据标识: 集中器日冻结(CON0D229、CON0D280、CON0D281)与电表日冻结(0506开头)
	 */
	public static boolean isDayField(String field) {
		// equalsAny compares with case, so "con0d229" is not a day field.
		return field != null && (StringUtils.equalsAny(field, DAY_FIELDS) || field.startsWith("0506"));
	}

	/**
	 * 月(结算日)数据标识: 00开头、01结尾的8位电能量标识(上1结算日, 如00010001)
	 */
	public static boolean isMonthField(String field) {
		// Needs exactly 8 characters, so "00010001" passes and "0001000001" fails on length.
		return field != null && field.length() == 8 && field.startsWith("00") && field.endsWith("01");
	}

	/**
	 * 数据类型: 1 电能量(00开头), 4 冻结数据(05开头), 6 负荷曲线(06开头), 其他为0
	 */
	public static String checkDataType(String field) {
		// The length check runs first, so a set command such as "00010000W" has 9 characters and
		// gets "0" even though it starts with "00".
		if (field == null || field.length() != 8) {
			return "0";
		}
		if (field.startsWith("00")) {
			return "1";
		}
		if (field.startsWith("05")) {
			return "4";
		}
		if (field.startsWith("06")) {
			return "6";
		}
		return "0";
	}

	/**
	 * 取 "标识=值" 数据中的值(无"="时为整个数据), 返回[显示值, 用于PT/CT换算的值], 两者均为读取的原值
	 */
	public static String[] getPtctValueEx(Short flag, String data) {
		// indexOf gives -1 when there is no "=", so substring(0) keeps the whole string.
		// "00010000=12.5" gives "12.5", and only the first "=" splits the text. flag is not read.
		String value = data == null ? "" : data.substring(data.indexOf('=') + 1);
		return new String[] { value, value };
	}

	/**
	 * 换算标志非0且设备有PT/CT倍率时, 值中以逗号分隔的每个数乘以倍率, 否则返回原值
	 */
	public static String getPtctValue(String ptct, String value, Short flag) {
		if (flag == null || flag == 0 || StringUtils.isBlank(ptct) || value == null) {
			return value;
		}
		// The ratio is parsed outside the try, so a ratio that is not a number throws
		// NumberFormatException to the caller, while items that are not numbers stay unchanged.
		BigDecimal rate = new BigDecimal(ptct.trim());
		// The -1 limit keeps trailing empty items, so "1,," still gives three items and the commas
		// survive the join.
		String[] items = value.split(",", -1);
		for (int i = 0; i < items.length; i++) {
			try {
				items[i] = new BigDecimal(items[i].trim()).multiply(rate).toPlainString();
			} catch (NumberFormatException e) {
				// 非数值项保持原样
			}
		}
		return String.join(",", items);
	}

	/**
	 * 按条目分隔正则与键值分隔符把字符串拆为有序Map, 无分隔符的条目值为空串
	 */
	public static Map<String, String> strToMap(String str, String entryRegex, String kvSep) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (StringUtils.isEmpty(str)) {
			return map;
		}
		// entryRegex is a regular expression, so "|" must be escaped. A repeated key keeps its
		// first position but takes the last value, so "a=1;b;a=2" gives {a=2, b=""}.
		for (String entry : str.split(entryRegex)) {
			int i = entry.indexOf(kvSep);
			if (i < 0) {
				map.put(entry, "");
			} else {
				map.put(entry.substring(0, i), entry.substring(i + kvSep.length()));
			}
		}
		return map;
	}
}
