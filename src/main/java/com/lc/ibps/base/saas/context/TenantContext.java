/*
 * Keeps the tenant ID and two ignore flags per thread in TransmittableThreadLocals. Unlike plain
 * ThreadLocals, these are passed on to child threads. Getters turn unset values into "-999" or
 * false, and clear removes all three values at once.
 */
package com.lc.ibps.base.saas.context;

import com.alibaba.ttl.TransmittableThreadLocal;

/**
 * 当前线程的租户上下文：租户ID及忽略租户的标识。
 */
public class TenantContext {

	/**
	 * 未设置租户时的租户ID。
	 */
	private static final String DEFAULT_TENANT_ID = "-999";

	private static final ThreadLocal<String> currentTenantId = new TransmittableThreadLocal<>();

	private static final ThreadLocal<Boolean> ignoreAll = new TransmittableThreadLocal<>();

	private static final ThreadLocal<Boolean> ignoreOne = new TransmittableThreadLocal<>();

	/**
	 * 获取当前租户ID，未设置时为"-999"。
	 * @return
	 */
	public static String getCurrentTenantId() {
		String tenantId = currentTenantId.get();
		// Only null maps to "-999"; an empty or blank ID is returned as it is, so callers decide
		// how to treat it.
		return tenantId == null ? DEFAULT_TENANT_ID : tenantId;
	}

	public static void setCurrentTenantId(String tenantId) {
		currentTenantId.set(tenantId);
	}

	/**
	 * 是否忽略所有租户。
	 * @return
	 */
	public static boolean isIgnoreAll() {
		// Boolean.TRUE.equals reads an unset (null) flag as false without unboxing null.
		return Boolean.TRUE.equals(ignoreAll.get());
	}

	public static void setIgnoreAll(boolean ignore) {
		ignoreAll.set(ignore);
	}

	/**
	 * 是否忽略一次租户。
	 * @return
	 */
	public static boolean isIgnoreOne() {
		return Boolean.TRUE.equals(ignoreOne.get());
	}

	public static void setIgnoreOne(boolean ignore) {
		ignoreOne.set(ignore);
	}

	/**
	 * 清理当前线程的租户上下文。
	 */
	public static void clear() {
		// remove drops the thread's entries entirely instead of storing null, so pooled threads
		// start clean.
		currentTenantId.remove();
		ignoreAll.remove();
		ignoreOne.remove();
	}
}
