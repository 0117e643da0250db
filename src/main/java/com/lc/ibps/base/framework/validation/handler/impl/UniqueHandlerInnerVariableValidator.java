/*
 * Reserves values in a map fetched from the collection manager, shared by every validator with the
 * same context and action. A value that is already held is reported as an error. setValidation
 * must be called first: it sets the unique name, and that lookup fixes the shared map that
 * validate and processAfterInvoke use. validate records each value it wins in this instance's own
 * set. processAfterInvoke removes exactly those values, so reservations held by other validators
 * stay in place. While the skip flag is set, validate returns NO_ERROR without touching the map.
 */
package com.lc.ibps.base.framework.validation.handler.impl;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * 唯一值验证器，状态保存在自身的字段中。<br>
 * 同一上下文及操作的值在未释放前只能被占用一次。
 */
public class UniqueHandlerInnerVariableValidator implements IHandlerValidator<UniqueHandlerValidation> {

	private final IConcurrentCollectionManager collectionManager;

	private UniqueHandlerValidation validation;

	private String uniqueName;

	/**
	 * Null until setUniqueName runs; validate and processAfterInvoke need it set.
	 */
	private Map<String, Long> uniqueValueMap;

	/**
	 * Only values this instance actually reserved; duplicates it reported are never added.
	 */
	private Set<String> contextUniqueValueSet = new HashSet<>();

	private Function<String, String> executionForMessage;

	private boolean skipValidation;

	public UniqueHandlerInnerVariableValidator(IConcurrentCollectionManager collectionManager) {
		this.collectionManager = collectionManager;
	}

	@Override
	public HandlerValidationErrors validate(List<String> uniqueValues) {
		if (isSkipValidation()) {
			// Nothing is reserved, so processAfterInvoke has nothing of this call to release.
			return HandlerValidationErrors.NO_ERROR;
		}
		HandlerValidationErrors errors = new HandlerValidationErrors();
		for (String value : uniqueValues) {
			// 值 -> 占用的时间
			if (getUniqueValueMap().putIfAbsent(value, System.currentTimeMillis()) == null) {
				getContextUniqueValueSet().add(value);
			} else if (executionForMessage != null) {
				// A message function, when set, replaces the default text for every duplicate.
				errors.addError(executionForMessage.apply(value));
			} else {
				// For value A this gives 值【A】已存在.
				errors.addError(StringUtil.build("值【", value, "】已存在"));
			}
		}
		return errors;
	}

	@Override
	public void processAfterInvoke() {
		// 释放本验证器占用的值
		for (String value : getContextUniqueValueSet()) {
			// A value another validator holds was never added to this set, so its reservation
			// survives.
			getUniqueValueMap().remove(value);
		}
		// Emptied so that a reused instance does not release the same values twice.
		getContextUniqueValueSet().clear();
	}

	@Override
	public String getUniqueName() {
		return uniqueName;
	}

	@Override
	public UniqueHandlerValidation getValidation() {
		return validation;
	}

	@Override
	public UniqueHandlerInnerVariableValidator setValidation(UniqueHandlerValidation validation) {
		this.validation = validation;
		// Example: contextVoca "user" and action "save" give "user.save", and the map key becomes
		// "ValidationContextVoca:user.save".
		setUniqueName(StringUtil.build(validation.getContextVoca(), ".", validation.getAction()));
		return this;
	}

	@Override
	public Set<String> getContextUniqueValueSet() {
		return contextUniqueValueSet;
	}

	@Override
	public void setContextUniqueValueSet(Set<String> validationContextSet) {
		// Replacing the set drops tracking of values reserved so far; processAfterInvoke releases
		// only what the new set holds.
		this.contextUniqueValueSet = validationContextSet;
	}

	@Override
	public Function<String, String> getExecutionForMessage() {
		return executionForMessage;
	}

	@Override
	public void setExecutionForMessage(Function<String, String> executionForMessage) {
		this.executionForMessage = executionForMessage;
	}

	@Override
	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
		// Each name change fetches the map again, so the map always matches the current name.
		createUniqueValueMap();
	}

	@Override
	public Map<String, Long> getUniqueValueMap() {
		return uniqueValueMap;
	}

	@Override
	public void createUniqueValueMap() {
		this.uniqueValueMap = collectionManager.getConcurrentMap(getUniqueValueMapKey());
	}

	@Override
	public String getUniqueValueMapKey() {
		return genValueMapKey();
	}

	@Override
	public String genValueMapKey() {
		return StringUtil.build("ValidationContextVoca:", getUniqueName());
	}

	@Override
	public boolean isSkipValidation() {
		return skipValidation;
	}

	@Override
	public UniqueHandlerInnerVariableValidator setSkipValidation() {
		// Returns this for chaining; the flag stays until removeSkipValidation.
		this.skipValidation = true;
		return this;
	}

	@Override
	public void removeSkipValidation() {
		this.skipValidation = false;
	}
}
