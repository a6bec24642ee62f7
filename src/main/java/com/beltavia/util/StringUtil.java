/*
 * Escapes HTML first and then JavaScript, so quotes get backslashes and markup becomes entities;
 * null gives an empty string.
 */
package com.beltavia.util;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 字符串放进页面时的转义
 */
public class StringUtil {
	/** 放进页面脚本的单引号字符串中 */
	public static String getHtmlString(String s) {
		return s == null ? "" : StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(s));
	}
}
