/*
 * Builds unique-value handler validators for a named context and action, and runs their
 * post-invocation step. Both factory methods create a UniqueHandlerValidation, attach it to a
 * validator, then optionally install a message callback and turn on skipping. The validator
 * returned is later handed to processAfterInvoke so it can do its after-execution work.
 */
package com.lc.ibps.base.framework.validation.handler;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerInnerVariableValidator;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidator;

import java.util.function.Function;

public class HandlerValidationUtil {

    /**
     * 创建字段验证
     *
     * @param contextVoca 上下文的唯一名称
     * @param action      操作的名称
     * @return 返回字段验证
     */
    public static UniqueHandlerValidation createUniqueHandlerValidation(String contextVoca, String action) {
        return UniqueHandlerValidation.createUniqueHandlerValidation(contextVoca, action);
    }

    /**
     * 创建UniqueHandlerValidator
     *
     * @param contextVoca          上下文属性名称
     * @param action               操作名称
     * @param skip                 跳过验证
     * @param executionForMessage  错误发生时，用户处理错误消息的函数回调
     * @return 返回创建的验证器
     */
    public static IHandlerValidator<UniqueHandlerValidation> createUniqueHandlerValidator(String contextVoca, String action, String skip, Function<String, String> executionForMessage) {
        // The validator is obtained from the application context via AppUtil.getBean instead of
        // being constructed here.
        UniqueHandlerValidator validator = AppUtil.getBean(UniqueHandlerValidator.class);
        UniqueHandlerValidation validation = createUniqueHandlerValidation(contextVoca, action);
        validator.setValidation(validation);
        // With no callback supplied, the validator keeps whatever message handling it already has.
        if(BeanUtils.isNotEmpty(executionForMessage)){
            validator.setExecutionForMessage(executionForMessage);
        }
        // Any non-blank skip string turns skipping on, and its content is never inspected, so even
        // "false" skips validation.
        if(StringUtil.isNotBlank(skip)){
            validator.setSkipValidation();
        }
        return validator;
    }

    public static IHandlerValidator<UniqueHandlerValidation> createUniqueHandlerValidator2(String contextVoca, String action, String skip, Function<String, String> executionForMessage) {
        IConcurrentCollectionManager collectionManager = AppUtil.getBean(IConcurrentCollectionManager.class);
        // Unlike the first factory, this validator is constructed directly on each call, with the
        // concurrent collection manager bean passed to it.
        UniqueHandlerInnerVariableValidator validator = new UniqueHandlerInnerVariableValidator(collectionManager);
        UniqueHandlerValidation validation = createUniqueHandlerValidation(contextVoca, action);
        validator.setValidation(validation);
        if(BeanUtils.isNotEmpty(executionForMessage)){
            validator.setExecutionForMessage(executionForMessage);
        }
        if(StringUtil.isNotBlank(skip)){
            validator.setSkipValidation();
        }
        return validator;
    }

    /**
     * 验证器在调用完成后，需要处理的事情
     */
    public static void processAfterInvoke(IHandlerValidator<UniqueHandlerValidation> validator) {
        // A null validator is tolerated, so callers can pass a factory result here without
        // checking it first.
        if (BeanUtils.isNotEmpty(validator)) {
            validator.processAfterInvoke();
        }
    }
}
