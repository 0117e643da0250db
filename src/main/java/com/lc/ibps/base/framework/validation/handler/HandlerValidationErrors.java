/*
 * Collects the error messages of one validation. NO_ERROR is a shared instance backed by an
 * immutable empty list.
 */
package com.lc.ibps.base.framework.validation.handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一次验证收集的错误信息。
 */
public class HandlerValidationErrors {

	/**
	 * 没有错误。
	 */
	public static final HandlerValidationErrors NO_ERROR = new HandlerValidationErrors(Collections.emptyList());

	/**
	 * Mutable for instances made with the public constructor; fixed empty for NO_ERROR.
	 */
	private final List<String> errors;

	public HandlerValidationErrors() {
		this(new ArrayList<>());
	}

	private HandlerValidationErrors(List<String> errors) {
		this.errors = errors;
	}

	/**
	 * 添加一条错误信息。
	 * @param message
	 */
	public void addError(String message) {
		// On NO_ERROR this throws UnsupportedOperationException, because Collections.emptyList
		// cannot be modified.
		errors.add(message);
	}

	public List<String> getErrors() {
		return errors;
	}

	/**
	 * 是否有错误。
	 * @return
	 */
	public boolean hasErrors() {
		// False for NO_ERROR and for a fresh instance.
		return !errors.isEmpty();
	}
}
