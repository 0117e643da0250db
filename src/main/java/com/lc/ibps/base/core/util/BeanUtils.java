/*
 * Null-or-empty test for any object: null, zero-length strings, empty collections and maps, and
 * zero-length arrays are empty.
 */
package com.lc.ibps.base.core.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Bean工具类。
 */
public class BeanUtils {

	/**
	 * 判断对象是否为空：null、空字符串、空集合、空Map及空数组为空，其他对象不为空。
	 * @param o
	 * @return
	 */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof String) {
			// Only length zero counts, so "  " is not empty here, unlike StringUtil.isBlank.
			return ((String) o).isEmpty();
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		// Array.getLength also covers primitive arrays such as int[].
		if (o.getClass().isArray()) {
			return Array.getLength(o) == 0;
		}
		return false;
	}

	/**
	 * 判断对象是否不为空。
	 * @param o
	 * @return
	 */
	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}
}
