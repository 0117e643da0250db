/*
 * Immutable pair of a context name and an action name, created only through the static factory.
 * Validators join the two with a dot to name their shared value map.
 */
package com.lc.ibps.base.framework.validation.handler.impl;

import com.lc.ibps.base.framework.validation.handler.HandlerValidation;

/**
 * 唯一值验证对象：上下文名称及操作名称。
 */
public class UniqueHandlerValidation extends HandlerValidation {

	private final String contextVoca;

	private final String action;

	private UniqueHandlerValidation(String contextVoca, String action) {
		this.contextVoca = contextVoca;
		this.action = action;
	}

	/**
	 * 创建唯一值验证对象。
	 * @param contextVoca 上下文的唯一名称
	 * @param action 操作的名称
	 * @return
	 */
	public static UniqueHandlerValidation createUniqueHandlerValidation(String contextVoca, String action) {
		// No null check is made; a null part is appended as the text "null" in the joined name.
		return new UniqueHandlerValidation(contextVoca, action);
	}

	public String getContextVoca() {
		return contextVoca;
	}

	public String getAction() {
		return action;
	}
}
