/*
 * Supplies the four configuration flags that IBase leaves abstract, each injected by Spring from
 * an application property with a built-in fallback, so subclasses only have to provide the cache
 * channel and the PO class.
 */
package com.lc.ibps.base.framework;

import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;

import org.springframework.beans.factory.annotation.Value;

/**
 * 抽象基类
 */
public abstract class AbstractBase<PK extends Serializable, P extends PO<PK>> implements IBase<PK, P> {

	/**
	 * Fallback for the per-class cache switch; stays true unless cache.default.enabled is set
	 * otherwise.
	 */
	@Value("${cache.default.enabled:true}")
	private boolean cacheOpenningDefault;

	@Value("${cache.default.null-object:false}")
	private boolean cacheNullObjectDefault;

	@Value("${cache.for-update:false}")
	private boolean forUpdateOpenningDefault;

	/**
	 * When true, IBase puts the current tenant id into cache keys and index names.
	 */
	@Value("${db.tenant.enabled:false}")
	private boolean tenantEnabled;

	@Override
	public boolean isCacheOpenningDefault() {
		return this.cacheOpenningDefault;
	}

	@Override
	public boolean isCacheNullObjectDefault() {
		return this.cacheNullObjectDefault;
	}

	@Override
	public boolean isForUpdateOpenningDefault() {
		return forUpdateOpenningDefault;
	}

	@Override
	public boolean isTenantEnabled() {
		return tenantEnabled;
	}
}
