/*
 * Prototype-scoped Spring bean of the inner-variable validator. Each lookup gets its own name and
 * reservation set, while the value maps stay shared through the injected manager.
 */
package com.lc.ibps.base.framework.validation.handler.impl;

import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 唯一值验证器的Spring Bean，每次获取都是新的实例。
 */
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class UniqueHandlerValidator extends UniqueHandlerInnerVariableValidator {

	public UniqueHandlerValidator(IConcurrentCollectionManager collectionManager) {
		super(collectionManager);
	}
}
