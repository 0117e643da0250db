/*
 * Hands out one concurrent map per key from a static registry, so every caller using the same key
 * shares one map.
 */
package com.lc.ibps.base.framework.validation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * 基于ConcurrentHashMap的并发集合管理器，集合由整个JVM共享。
 */
@Component
public class ConcurrentCollectionManager implements IConcurrentCollectionManager {

	private static final Map<String, Map<String, Long>> MAPS = new ConcurrentHashMap<>();

	@Override
	public Map<String, Long> getConcurrentMap(String key) {
		// computeIfAbsent creates the map atomically, so racing first callers still get the same
		// map.
		return MAPS.computeIfAbsent(key, k -> new ConcurrentHashMap<>());
	}
}
