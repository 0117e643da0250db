/*
 * Exposes TenantContext's thread-bound tenant ID as an ITenantContext bean; it returns "-999" when
 * no tenant is set.
 */
package com.lc.ibps.base.saas.context;

import com.lc.ibps.base.framework.ITenantContext;

import org.springframework.stereotype.Component;

/**
 * 从TenantContext获取当前租户的租户上下文。
 */
@Component
public class DefaultTenantContext implements ITenantContext {

	@Override
	public String getCurrentTenantId() {
		return TenantContext.getCurrentTenantId();
	}
}
