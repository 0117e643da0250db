package com.lc.ibps.base.framework.validation;

import java.util.Map;

/**
 * 并发集合管理器，按key提供整个JVM共享的并发Map。
 */
public interface IConcurrentCollectionManager {

	/**
	 * 获取key对应的并发Map，不存在时创建。
	 * @param key
	 * @return
	 */
	Map<String, Long> getConcurrentMap(String key);
}
