package com.lc.ibps.base.framework;

/**
 * 租户上下文接口。
 */
public interface ITenantContext {

	/**
	 * 获取当前租户ID。
	 * @return
	 */
	String getCurrentTenantId();
}
