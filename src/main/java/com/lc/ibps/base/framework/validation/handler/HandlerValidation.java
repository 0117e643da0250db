package com.lc.ibps.base.framework.validation.handler;

/**
 * 处理器验证对象的基类。
 */
public abstract class HandlerValidation {
}
