package com.lc.ibps.base.framework.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 短缓存注解，由CachableAop缓存方法的返回值。
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Cachable {

	/**
	 * 缓存分区。
	 */
	String region();

	/**
	 * 开关配置项，为空时使用cache.&lt;class&gt;.short.enabled。
	 */
	String property() default "";

	/**
	 * 生成key前缀的方法名。
	 */
	String keyPrefixMethod() default "createCachePrefix";

	/**
	 * 生成key的方法名。
	 */
	String keyMethod() default "getPKString";

	/**
	 * 存活时间（秒），0为分区自身的过期时间。
	 */
	long timeToLiveInSeconds() default 0;
}
