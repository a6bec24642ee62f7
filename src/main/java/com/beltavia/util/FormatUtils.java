/*
 * Rounds a Double half-up to a given number of decimals by way of its decimal string, and null
 * passes through.
 */
package com.beltavia.util;

import java.math.BigDecimal;

/**
 * 数值的格式
 */
public class FormatUtils {
	/** 四舍五入到 decimal 位小数 */
	public static Double formatDouble2Double(Double d, int decimal) {
		if (d == null)
			return null;
		return new Double(new BigDecimal(d.toString()).setScale(decimal, BigDecimal.ROUND_HALF_UP).doubleValue());
	}
}
