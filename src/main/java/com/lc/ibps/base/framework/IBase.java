/*
 * Gives persistence components default cache, tenant and search-index behaviour on top of a
 * J2Cache channel. Cache keys come from getPKString as tenant id, optional namespace, optional
 * internal type and the key, joined with dots. Caching and eviction build keys through that same
 * method, so the keys they write and remove line up. Every cache operation first checks
 * isCacheOpenning, which needs a non-blank internal cache name, global caching and a per-class
 * property. Evicting a key also sweeps every key that starts with the PO class's simple name under
 * the current tenant.
 */
package com.lc.ibps.base.framework;

import cn.hutool.core.util.RandomUtil;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.utils.J2CacheUtil;
import com.lc.ibps.base.saas.context.TenantContext;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import net.oschina.j2cache.CacheChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基础接口，提供缓存、租户及索引相关的默认实现。
 */
@SuppressWarnings("unchecked")
public interface IBase<PK extends Serializable, P extends PO<PK>> {
	
	public static final Logger LOGGER = LoggerFactory.getLogger(IBase.class);

	/**
	 * 获取缓存对象。
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	CacheChannel getCache();

	/**
	 * 默认类是否开启缓存，此内容可以设置成类可配置。
	 * @return
	 */
	boolean isCacheOpenningDefault();

	/**
	 * 判断类是否开启缓存，如果内存缓存开始并且类也设置开启缓存则为开启。
	 *
	 * @return
	 */
	default boolean isCacheOpenning() {
		// Without an internal cache name caching stays off, so the cache methods below never reach
		// the "default" region that getCacheName falls back to.
		if (StringUtil.isBlank(getInternalCacheName())) return false;
		boolean isCacheOpenning = false;
		if (J2CacheUtil.isCaching()) {
			// The property name uses the runtime class, e.g. class a.b.Foo reads
			// cache.a.b.Foo.enabled; when it is absent, isCacheOpenningDefault decides.
			String propertyKey = StringUtil.build("cache", ".", this.getClass().getName(), ".enabled");
			isCacheOpenning = AppUtil.getProperty(propertyKey, Boolean.class, isCacheOpenningDefault());
			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace("<==Cache Object==> key {} is open {}.", propertyKey, isCacheOpenning);
			}
		}

		return isCacheOpenning;
	}
	
	boolean isCacheNullObjectDefault();
	
	/**
	 * 在缓存中是否允许缓存null的对象。
	 * @return
	 */
	default boolean isCacheNullObject() {
		boolean isCacheNullObject = false;
		if(J2CacheUtil.isCaching()) {
			// Same lookup scheme as the enabled switch, with the fallback from
			// isCacheNullObjectDefault.
			String propertyKey = StringUtil.build("cache", ".", this.getClass().getName(), ".null-object");
			isCacheNullObject = AppUtil.getProperty(propertyKey, Boolean.class, isCacheNullObjectDefault());
			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace("<==Cache Object==> key {} is allowed null object {}.", propertyKey, isCacheNullObject);
			}
		}
		return isCacheNullObject;
	}

	/**
	 * 是否启用 for update 锁机制。
	 * @return
	 */
	boolean isForUpdateOpenningDefault();

	/**
	 * 是否启用 for update 锁机制。
	 * @return
	 */
	default boolean isForUpdateOpenning() {
		return isForUpdateOpenningDefault();
	}

	/**
	 * 获取内存缓存的持久分区名称。
	 * @return
	 */
	default String getCacheName() {
		if (StringUtil.isNotBlank(getInternalCacheName())) {
			return getInternalCacheName();
		}
		return "default";
	}

	/**
	 * 获取内存缓存的持久分区名称。
	 * @return
	 */
	default String getInternalCacheName() {
		return null;
	}

	/**
	 * 是否启用租户SaaS模式。
	 * @return
	 */
	boolean isTenantEnabled();

	/**
	 * 获取索引的名称。
	 * @return
	 */
	default String getElasticsearchIndex() {
		String index = "ibps";
		if (StringUtil.isNotBlank(getInternalElasticsearchIndex())) {
			index = getInternalElasticsearchIndex();
		}
		// 判断当前是否为多租户设置的索引必须包含租户标识。
		if (isTenantEnabled() && !TenantContext.getCurrentTenantId().equals("-999") && !TenantContext.isIgnoreAll() && !TenantContext.isIgnoreOne()) {
			index = StringUtil.build(index, "_", TenantContext.getCurrentTenantId());
		}
		return index;
	}

	/**
	 * 获取索引的名称。
	 * @return
	 */
	default String getInternalElasticsearchIndex() {
		return null;
	}
	
	/**
	 * Elasticsearch 数据类型定义，默认使用索引的名称。
	 * @return
	 */
	default String getElasticsearchType() {
		// Because it reuses the index name, the type carries the same tenant suffix.
		return getElasticsearchIndex();
	}

	/**
	 * 获取PO的类型。
	 * @return
	 */
	Class<P> getPoClass();

	/**
	 * 通过主键删除缓存的内容。
	 * @param pk
	 */
	default void evict(PK pk) {
		this.evict(pk, false, null);
	}

	/**
	 * 通过主键删除缓存的内容。
	 * @param pk
	 * @param isDefault 默认租户标识。
	 * @param specId 如果isDefault为false，并且specId不为空时则使用specId作为租户使用。
	 */
	default void evict(PK pk, boolean isDefault, String specId) {
		if (this.isCacheOpenning()) {
			if (LOGGER.isDebugEnabled()) LOGGER.debug("<==Caching==> Evicting <{}> data from cache...", pk);
			// Builds the key with the isDefault and specId passed in; the prefix sweep below
			// always uses the current tenant instead.
			String cacheKey = this.getPKString(pk, isDefault, specId);
			if(StringUtil.isNotBlank(cacheKey)) {
				this.getCache().evict(getCacheName(), cacheKey);
			}
			// Runs after the exact key is removed and drops every remaining key that shares the PO
			// class prefix.
			this.evictByKeyPrefix();
		}
	}

	/**
	 * 构建缓存的前缀。
	 * @return
	 */
	default Serializable createCachePrefix() {
		return this.getPoClass().getSimpleName();
	}

	/**
	 * 通过缓存前缀删除缓存的内容。
	 */
	default void evictByKeyPrefix() {
		// The class's simple name is cast to PK without a check; getPKString handles it as a
		// String, which gives tenant[.namespace][.type].SimpleName.
		evictByKeyPrefix((PK)createCachePrefix());
	}

	/**
	 * 通过集合删除缓存。
	 * @param pks
	 */
	default void evict(PK... pks) {
		if (Objects.isNull(pks)) {
			return;
		}

		// Each element triggers its own eviction and prefix sweep, so n keys mean n scans of the
		// region's key list.
		this.evict(Arrays.asList(pks));
	}

	/**
	 * 通过集合删除缓存。
	 * @param pks
	 */
	default void evict(final List<PK> pks) {
		if (Objects.isNull(pks)) {
			return;
		}

		for (PK pk : pks) {
			this.evict(pk);
		}
	}

	/**
	 * 通过key前缀删除缓存。
	 */
	default void evictByKeyPrefix(PK keyPrefix) {
		evictByKeyPrefix(keyPrefix, false, null);
	}

	/**
	 * 通过key前缀删除缓存。
	 */
	default void evictByKeyPrefix(PK keyPrefix, boolean isDefault, String specId) {
		if (this.isCacheOpenning()) {
			if (LOGGER.isDebugEnabled()) LOGGER.debug("<==Caching==> Evicting <{}> data from cache...", keyPrefix);

			String cacheKey = this.getPKString(keyPrefix, isDefault, specId);
			if(StringUtil.isNotBlank(cacheKey)) {
				// Fetches the region's full key list and tests each key with startsWith, so the
				// cost grows with the size of the region; a prefix ending in "User" also matches
				// keys ending in "UserRole...".
				Collection<String> keys = this.getCache().keys(getCacheName());

				if(BeanUtils.isNotEmpty(keys)) {
					for (String key : keys) {
						if (key.startsWith(cacheKey)) {
							this.getCache().evict(getCacheName(), key);
						}
					}
				}
			}
		}
	}

	/**
	 * 通过主键添加缓存的内容。
	 * @param pk
	 */
	default void caching(PK pk, P data) {
		if(this.isCacheOpenning()) {
			if(LOGGER.isDebugEnabled()) LOGGER.debug("<==Caching==> Setting <{}> data to cache...", pk);

			String cacheKey = this.getPKString(pk);
			if(StringUtil.isNotBlank(cacheKey)) {
				// isCacheNullObject decides whether a null data value is stored; the key always
				// uses the current tenant.
				this.getCache().set(getCacheName(), cacheKey, data, isCacheNullObject());
			}
		}
	}

	/**
	 * 获取缓存key的命名空间。
	 * @return
	 */
	default String getNameSpace() {
		return "";
	}

	/**
	 * 子类可以根据需要重写内容定制获取
	 * 
	 * @return
	 */
	default String getInternalType() {
		return "";
	}

	/**
	 * 通过PK获取缓存的key。
	 * @param pk
	 * @return
	 */
	default String getPKString(PK pk) {
		return this.getPKString(pk, false, null);
	}

	/**
	 * 通过PK获取缓存的key。
	 * @param pk PK标识。
	 * @param isDefault 默认租户标识。
	 * @param specId 如果isDefault为false，并且specId不为空时则使用specId作为租户使用。
	 * @return
	 */
	default String getPKString(PK pk, boolean isDefault, String specId) {
		// A null or blank key yields a non-blank key with a random int, e.g.
		// "-999.empty.key.12345", so callers still go ahead, but the key almost surely matches
		// nothing stored.
		if (null == pk) {
			if (LOGGER.isDebugEnabled()) LOGGER.debug("PK is null, cannot to evict cache.");
			return StringUtil.build(getCurrentTenantId(isDefault, specId), ".empty.key.", RandomUtil.randomInt());
		}

		if (pk instanceof String) {
			if (StringUtil.isBlank((String) pk)) {
				return StringUtil.build(getCurrentTenantId(isDefault, specId), ".empty.key.", RandomUtil.randomInt());
			}

			// Example: tenant 7, namespace "bpm", blank internal type and pk "abc" give
			// "7.bpm.abc".
			StringBuilder pkBuilder = new StringBuilder();
			pkBuilder.append(getCurrentTenantId(isDefault, specId));
			if(StringUtil.isNotBlank(this.getNameSpace())) {
				pkBuilder.append(".").append(this.getNameSpace());
			}
			if(StringUtil.isNotBlank(this.getInternalType())) {
				pkBuilder.append(".").append(this.getInternalType());
			}
			pkBuilder.append(".").append((String) pk);
			return pkBuilder.toString();
		}

		// Non-String keys use toString, so a key type needs a stable toString for writes and
		// evictions to match.
		StringBuilder pkBuilder = new StringBuilder();
		pkBuilder.append(getCurrentTenantId(isDefault, specId));
		if(StringUtil.isNotBlank(this.getNameSpace())) {
			pkBuilder.append(".").append(this.getNameSpace());
		}
		if(StringUtil.isNotBlank(this.getInternalType())) {
			pkBuilder.append(".").append(this.getInternalType());
		}
		pkBuilder.append(".").append(pk.toString());
		return pkBuilder.toString();
	}

	/**
	 * 获取当前租户ID。
	 * @param isDefault 是否为默认租户。
	 * @param specId 指定租户ID。
	 * @return
	 */
	default String getCurrentTenantId(boolean isDefault, String specId) {
		// Order of precedence is an explicit specId, then isDefault, then the tenant from the
		// ITenantContext bean when tenancy is on; a blank tenant id or disabled tenancy gives
		// "-999".
		if (StringUtil.isNotBlank(specId)) {
			return specId;
		}
		if (isDefault) {
			return "-999";
		}
		if(isTenantEnabled()) {
			ITenantContext tenantContext = AppUtil.getBean(ITenantContext.class);
			String currentTenantId = tenantContext.getCurrentTenantId();
			return StringUtil.isBlank(currentTenantId) ? "-999" : currentTenantId;
		}
		return "-999";
	}
}
