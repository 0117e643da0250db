/*
 * Status codes paired with message texts; callers and tests compare BaseException codes against
 * getCode. Texts with %s expect format arguments.
 */
package com.lc.ibps.api.base.constants;

/**
 * 状态码及其消息。
 */
public enum StateEnum {

	/**
	 * Takes two arguments: the class name, then the missing method name.
	 */
	ILLEGAL_KEY_PREFIX_METHOD(6010001, "类【%s】中找不到缓存key的方法【%s】"),
	ILLEGAL_KEY_REQUIRED(6010002, "缓存key的前缀不能为空"),
	ERROR_PARAMETER_ACTION_REQUIRED(6010003, "参数action不能为空"),
	ERROR_PARAMETER_CONSUMER_REQUIRED(6010004, "参数consumer不能为空"),
	ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE(6010005, "当前线程不在事务范围内");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
