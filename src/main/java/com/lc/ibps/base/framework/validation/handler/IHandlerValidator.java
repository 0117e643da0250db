package com.lc.ibps.base.framework.validation.handler;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * 处理器验证器的规范
 */
public interface IHandlerValidator<TValidation extends HandlerValidation> {

	/**
	 * 根据提供的值，验证所要验证的值是否有效
	 * 
	 * @param uniqueValues 一个或多个值
	 * @return 返回验证错误信息集合
	 */
	default HandlerValidationErrors validate(String... uniqueValues){
		// An empty varargs call becomes an empty list; a null array reaches Arrays.asList and
		// throws.
		return validate(Arrays.asList(uniqueValues));
	}

	/**
	 * 根据提供的值，验证所要验证的值是否有效
	 *
	 * @param uniqueValues 一个或多个值
	 * @return 返回验证错误信息集合
	 */
	default HandlerValidationErrors validate(List<String> uniqueValues){
		// By default every input passes, with no errors reported.
		return HandlerValidationErrors.NO_ERROR;
	}

	/**
	 * 验证器在方法执行完毕之后，需要处理的事情...
	 */
	default void processAfterInvoke(){

	}

	/**
	 * @return 返回有效验证的名称
	 */
	String getUniqueName();

	/**
	 * 返回有效性验证的对象
	 * @return 返回有效性验证的对象
	 */
	TValidation getValidation();

	/**
	 * 设置一个验证的对象到验证实例中
	 * @param validation 验证的对象
	 * @return 返回验证实例
	 */
	IHandlerValidator<?> setValidation(TValidation validation);

	/**
	 * 返回在整个上下文中的一个需要验证的唯一值集合
	 * @return 返回Set<String>集合
	 */
	Set<String> getContextUniqueValueSet();

	/**
	 * 设置Set<String>集合到上下文中
	 * @param validationContextSet 需要验证的唯一值集合
	 */
	void setContextUniqueValueSet(Set<String> validationContextSet);

	/**
	 * 返回一个用于执行错误的消息回调处理函数
	 */
	Function<String, String> getExecutionForMessage();

    /**
     * 会用于在收集错误时，处理提示消息的问题
     * @param executionForMessage 一个可以回调的错误消息
     */
    void setExecutionForMessage(Function<String, String> executionForMessage);

	/**
	 * 设置唯一的属性名称
	 * @param uniqueName 名称
	 */
	void setUniqueName(String uniqueName);

	/**
	 * 返回唯一的map集合
	 * @return 返回Map集合
	 */
	Map<String, Long> getUniqueValueMap();

	/**
	 * 创建一个唯一的map集合，用于存储需要验证的值
	 */
	void createUniqueValueMap();

	/**
	 * 返回在验证上下文存储中，寻找Map集合的key值
	 */
	String getUniqueValueMapKey();

	/**
	 * 根据{@link IHandlerValidator#getUniqueName()}生成一个ValidationContextVoca
	 * @return 返回一个ValidationContextVoca的字符串
	 */
	String genValueMapKey();

	/**
	 * 跳过通过IHandlerValidator#validate(java.lang.String...)生成的结果
	 */
	default boolean isSkipValidation(){
		// By default validation is never skipped; only implementations can turn skipping on.
		return false;
	}

	/**
	 * 跳过验证
	 */
	IHandlerValidator<?> setSkipValidation();

	/**
	 * 移除跳过验证
	 */
	void removeSkipValidation();
}
