package com.lc.ibps.base.core.util.string;

import org.springframework.util.StringUtils;

/**
 * 字符串工具类。
 */
public class StringUtil {

	/**
	 * 字符串为null、空或只含空白字符。
	 * @param str
	 * @return
	 */
	public static boolean isBlank(String str) {
		// Whitespace-only counts as blank: " " is blank, " a" is not.
		return !StringUtils.hasText(str);
	}

	/**
	 * 字符串含有非空白字符。
	 * @param str
	 * @return
	 */
	public static boolean isNotBlank(String str) {
		return StringUtils.hasText(str);
	}

	/**
	 * 按顺序拼接参数。
	 * @param objects
	 * @return
	 */
	public static String build(Object... objects) {
		StringBuilder builder = new StringBuilder();
		for (Object object : objects) {
			// A null argument is appended as "null", so build("a", null) gives "anull".
			builder.append(object);
		}
		return builder.toString();
	}
}
