/*
 * Guard checks that throw a BaseException with the caller's status code and message when a
 * condition fails; notNull delegates to isTrue.
 */
package com.lc.ibps.base.core.exception;

/**
 * 断言工具类，断言失败时抛出BaseException。
 */
public class Assert {

	/**
	 * 对象不能为null。
	 */
	public static void notNull(Object object, String message, int code) {
		isTrue(object != null, message, code);
	}

	/**
	 * 表达式必须为true。
	 */
	public static void isTrue(boolean expression, String message, int code) {
		if (!expression) {
			throw new BaseException(code, message);
		}
	}
}
