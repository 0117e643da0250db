package com.lc.ibps.base.core.exception;

/**
 * 基础异常，携带状态码。
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int code;

	/**
	 * @param code 状态码
	 * @param message 异常消息
	 * @param args 消息参数
	 */
	public BaseException(int code, String message, Object... args) {
		super(message);
		// Tests compare this code with StateEnum.getCode().
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
