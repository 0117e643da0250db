/*
 * Reads the global Elasticsearch switch through AppUtil, so it needs the Spring context to be set
 * first.
 */
package com.lc.ibps.base.framework.utils;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * Elasticsearch配置工具类。
 */
public class ElasticsearchPropertyUtil {

	/**
	 * 全局Elasticsearch开关，配置项elasticsearch.enabled，默认关闭。
	 * @return
	 */
	public static boolean isElasticsearchEnabled() {
		return AppUtil.getProperty("elasticsearch.enabled", Boolean.class, false);
	}
}
