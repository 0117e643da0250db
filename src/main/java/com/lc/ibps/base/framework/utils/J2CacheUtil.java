/*
 * Holds the global cache switch and one J2Cache channel per class loader. The channel is built
 * lazily from the classpath configuration on the first getChannel call and is then reused by every
 * caller.
 */
package com.lc.ibps.base.framework.utils;

import com.lc.ibps.base.core.util.AppUtil;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.oschina.j2cache.CacheChannel;
import net.oschina.j2cache.J2CacheBuilder;
import net.oschina.j2cache.J2CacheConfig;

/**
 * J2Cache工具类：全局缓存开关及唯一的缓存通道。
 */
public class J2CacheUtil {

	/**
	 * 随库发布的J2Cache配置。
	 */
	private static final String CONFIG = "/ibps-j2cache.properties";

	/**
	 * volatile so that a thread reading a non-null channel also sees it fully built, as
	 * double-checked locking requires.
	 */
	private static volatile CacheChannel channel;

	/**
	 * 全局缓存开关，配置项cache.enabled，默认开启。
	 * @return
	 */
	public static boolean isCaching() {
		return AppUtil.getProperty("cache.enabled", Boolean.class, true);
	}

	/**
	 * 获取缓存通道，首次使用时创建。
	 * @return
	 */
	public static CacheChannel getChannel() {
		if (channel == null) {
			synchronized (J2CacheUtil.class) {
				// Second check under the lock stops two threads that both saw null from building
				// two channels.
				if (channel == null) {
					try {
						channel = J2CacheBuilder.init(J2CacheConfig.initFromConfig(CONFIG)).getChannel();
					} catch (IOException e) {
						// The channel stays null after a failed read, so the next call tries
						// again.
						throw new UncheckedIOException(e);
					}
				}
			}
		}
		return channel;
	}
}
