/*
 * Wraps each method that carries Cachable: when short caching is switched on, it returns a value
 * found in a J2Cache region, and otherwise runs the method and stores its result with the
 * annotation's time-to-live. The switch combines cache.short.enabled, a per-method or per-class
 * short-cache property, global caching, and the per-class enabled and null-object properties that
 * IBase also reads. Keys come from two methods on the declaring class: a no-argument prefix
 * method, and a key method taking Serializable that receives the prefix joined with the call
 * arguments; the result is MD5-hashed.
 */
package com.lc.ibps.base.framework.cache;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.utils.J2CacheUtil;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Optional;

import net.oschina.j2cache.CacheObject;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

/**
 * 短缓存切面，缓存带有@Cachable注解的方法的返回值，<br>
 * 不控制缓存一致性，不检测缓存的有效性，不提供缓存刷新机制。<br>
 * 
 */
@Aspect
@Component
@ConditionalOnProperty(prefix="cache.short", name = "enabled", havingValue = "true", matchIfMissing = false)
public class CachableAop {

	private static Logger logger = LoggerFactory.getLogger(CachableAop.class);

	/**
	 * 是否开启短缓存。
	 */
	@Value("${cache.short.enabled:false}")
	private boolean cachable;

	/**
	 * 默认类是否允许持久缓存中包含null缓存，此内容可以设置成类可配置。<br/>
	 * ==> 仅限于默认缓存配置。
	 */
	@Value("${cache.default.null-object:false}")
	private boolean cacheNullableDefault;

	/**
	 * 默认类是否开启缓存，此内容可以设置成类可配置。<br/>
	 * ==> 如果有向使用短缓存，则必须打开持久缓存！
	 */
	@Value("${cache.default.enabled:true}")
	private boolean cacheOpenningDefault;

	/**
	 * 切入点
	 */
	@Pointcut("@annotation(com.lc.ibps.base.framework.cache.Cachable)")
	public void aroundCut() {
	}

	/**
	 * 缓存环绕处理：命中缓存则直接返回，否则执行方法并写入缓存。
	 */
	@Around("aroundCut()")
	public Object doAround(ProceedingJoinPoint joinPoint) throws Throwable {
		// First element says whether to cache this call, second whether nulls may be stored; both
		// are false when any switch is off.
		Pair<Boolean, Boolean> openPair = isOpen(joinPoint);		// 是否启动cache?

		boolean isOpen = openPair.getFirst();

		CacheVo cacheVo = null;
		if(isOpen) {
			boolean isCacheNullObject = openPair.getSecond();			// 是否允许缓存为null的对象？
			
			// Key creation runs before proceed, so a missing or failing key method throws without
			// the intercepted method ever running.
			cacheVo = createCacheKey(joinPoint);
			String region = cacheVo.getRegion();
			String cacheKey = cacheVo.getCacheKey();
			CacheObject cacheObject = J2CacheUtil.getChannel().get(region, cacheKey, isCacheNullObject);
			Object value = cacheObject.getValue();
			// Only a value BeanUtils reports as non-empty counts as a hit; a cached null or empty
			// value falls through and the method runs again.
			if (BeanUtils.isNotEmpty(value)) {
				if (logger.isDebugEnabled()) {
					logger.debug("load from cache {}", value);
				}
				return value;
			}
		}

		// 执行真实方法
		Object retVal = joinPoint.proceed();

		// cacheVo is always set when isOpen is true, so it is reused here. If proceed throws, the
		// exception propagates and nothing is stored.
		if(isOpen) {
			boolean isCacheNullObject = openPair.getSecond();			// 是否允许缓存为null的对象？

			String region = cacheVo.getRegion();
			String cacheKey = cacheVo.getCacheKey();
			// The store uses the annotation's TTL; a null result is passed on with the null-object
			// flag, which governs whether it is kept.
			J2CacheUtil.getChannel().set(region, cacheKey, retVal, cacheVo.getTimeToLiveInSeconds(), isCacheNullObject);
			if (logger.isDebugEnabled()) {
				logger.debug("set cache {}", retVal);
			}
		}
		return retVal;
	}
	private boolean isCachable() {
		return this.cachable;
	}
	
	/**
	 * 判断缓存是否启用。
	 * @param joinPoint
	 * @return
	 */
	private Pair<Boolean, Boolean> isOpen(JoinPoint joinPoint) {
		
		boolean isCacheOpenning = false;					// 当前的方法是否开启缓存
		boolean isCacheNullObject = false;					// 缓存中是否支持NUll
		
		boolean isShortCachable = isShortCachable(joinPoint);		// 是否允许使用短缓存？
		// isShortCachable runs before this check, so the annotation and its property are read on
		// every intercepted call, even when caching is globally off.
		if(isCachable() && isShortCachable && J2CacheUtil.isCaching()) {
			String className = getClassName(joinPoint);
			isCacheOpenning = isCacheOpenning(className);
			isCacheNullObject = isCacheNullObject(className);
		}
		
		return Pair.of(isCacheOpenning, isCacheNullObject);
	}
	
	/**
	 * 获取携带有Cachable的class。
	 * @param joinPoint
	 * @return
	 */
	private String getClassName(JoinPoint joinPoint) {
		MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
		Method method = methodSignature.getMethod();
		// Uses the class that declares the signature's method, which may differ from the runtime
		// class IBase uses to build the same property names.
		return method.getDeclaringClass().getName();
	}

	/**
	 * 是否开启短缓存。<br>
	 * 配置项：注解指定的配置项 > 类的配置项，未配置时为true
	 * @param joinPoint
	 * @return
	 */
	private boolean isShortCachable(JoinPoint joinPoint) {
		Cachable annotation = getCachableAnnotation(joinPoint);
		
		// 注解中配置的Key
		String property = annotation.property();
		// A blank property on the annotation falls back to cache.<declaring class>.short.enabled;
		// if that property is absent too, short caching counts as enabled.
		if (StringUtil.isBlank(property)) {
			String className = getClassName(joinPoint);
			property = StringUtil.build("cache", ".", className, ".short.enabled");
		}
		
		return AppUtil.getProperty(property, Boolean.class, true);
	}
	
	/**
	 * 获取@Cachable注解。
	 * @param joinPoint 切入点。
	 * @return
	 */
	private Cachable getCachableAnnotation(JoinPoint joinPoint) {
		MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
		Method method = methodSignature.getMethod();
		return method.getAnnotation(Cachable.class);
	}
	
	/**
	 * 是否默认允许缓存NULL对象。
	 * @return
	 */
	private boolean isCacheNullableDefault() {
		return this.cacheNullableDefault;
	}
	
	/**
	 * 缓存中是否允许缓存NULL对象。
	 * @return
	 */
	private boolean isCacheNullObject(final String className) {
		String propertyNullableKey = StringUtil.build("cache", ".", className, ".null-object");
		return AppUtil.getProperty(propertyNullableKey, Boolean.class, isCacheNullableDefault());
	}
	
	/**
	 * 默认是否开启缓存。<br>
	 * 此属性是为了在没有配置客户配置文件中的缓存配置项目
	 * @return
	 */
	private boolean isCacheOpenningDefault() {
		return this.cacheOpenningDefault;
	}

	/**
	 * 当前的方法是否启用缓存。<br>
	 * @param className
	 * @return
	 */
	private boolean isCacheOpenning(final String className) {
		String propertyKey = StringUtil.build("cache", ".", className, ".enabled");
		return AppUtil.getProperty(propertyKey, Boolean.class, isCacheOpenningDefault());
	}
	
	/**
	 * 创建缓存的key。
	 * 
	 * @param joinPoint   方法切面
	 * @return
	 */
	private CacheVo createCacheKey(JoinPoint joinPoint) {
		Cachable annotation = getCachableAnnotation(joinPoint);
		String region = annotation.region();
		String cacheKey = createCacheKey0(joinPoint);
		long timeToLiveInSeconds = annotation.timeToLiveInSeconds();
		
		// Hashing gives keys a fixed length whatever the argument text; region and TTL come
		// straight from the annotation.
		return new CacheVo(region, EncryptUtil.encryptMd5(cacheKey), timeToLiveInSeconds);
	}
	
	private String createCacheKey0(JoinPoint joinPoint) {
		MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
		Method method = methodSignature.getMethod();
		Class<?> declaringClass = method.getDeclaringClass();
		String className = declaringClass.getName();
		// The bean resolved for the declaring class is the receiver for both key methods, so the
		// class must be obtainable through AppUtil.getBean.
		Object bean = AppUtil.getBean(declaringClass);
		
		Cachable annotation = getCachableAnnotation(joinPoint);
		String keyPrefixMethod = annotation.keyPrefixMethod();
		
		// 获取生成key前缀的方法
		Method targetKeyPrefixMethod = ReflectionUtils.findMethod(declaringClass, keyPrefixMethod);
		// The prefix method is looked up with no parameters; if it is absent, the call aborts with
		// ILLEGAL_KEY_PREFIX_METHOD.
		if(BeanUtils.isEmpty(targetKeyPrefixMethod)) {
			throw new BaseException(StateEnum.ILLEGAL_KEY_PREFIX_METHOD.getCode(), String.format(StateEnum.ILLEGAL_KEY_PREFIX_METHOD.getText(), className, keyPrefixMethod), className, keyPrefixMethod);
		}
		
		Object keyPrefixObject = ReflectionUtils.invokeMethod(targetKeyPrefixMethod, bean);
		// An empty prefix is rejected with ILLEGAL_KEY_REQUIRED before any arguments are added.
		if(BeanUtils.isEmpty(keyPrefixObject)) {
			throw new BaseException(StateEnum.ILLEGAL_KEY_REQUIRED.getCode(), StateEnum.ILLEGAL_KEY_REQUIRED.getText());
		}
		
		String keyMethod = annotation.keyMethod();
		
		// 获取生成key的方法。
		Method targetKeyMethod = ReflectionUtils.findMethod(declaringClass, keyMethod, Serializable.class);
		// The key method must declare exactly one Serializable parameter; if it is absent, the
		// same state code as for the prefix method is raised.
		if(BeanUtils.isEmpty(targetKeyMethod)) {
			throw new BaseException(StateEnum.ILLEGAL_KEY_PREFIX_METHOD.getCode(), String.format(StateEnum.ILLEGAL_KEY_PREFIX_METHOD.getText(), className, keyMethod), className, keyMethod);
		}
		
		// 用key前缀和方法参数组合主键。
		StringBuilder builder = new StringBuilder();
		builder.append(keyPrefixObject);

		// Each argument, with null replaced by "$$", is appended after a dot; e.g. prefix "Org"
		// and arguments ("a", null) give "Org.a.$$", which is passed to the key method.
		Object[] args = joinPoint.getArgs();
		if(BeanUtils.isNotEmpty(args)) {
			for (Object arg : args) {
				arg = Optional.ofNullable(arg).orElse("$$"); 
				builder.append(".").append(arg.toString());
			}
		}
		
		Object keyObject = ReflectionUtils.invokeMethod(targetKeyMethod, bean, builder.toString());
		// The key method must return a non-null value, since its toString becomes the key before
		// hashing.
		return keyObject.toString();
	}
	
	/**
	 * Carries region, hashed key and TTL from createCacheKey to both the lookup and the store in
	 * doAround.
	 */
	protected static class CacheVo {
		private String region;
		private String cacheKey;
		private long timeToLiveInSeconds;
		
		public CacheVo(String region, String cacheKey, long timeToLiveInSeconds) {
			this.region = region;
			this.cacheKey = cacheKey;
			this.timeToLiveInSeconds = timeToLiveInSeconds;
		}

		public String getRegion() {
			return region;
		}

		public String getCacheKey() {
			return cacheKey;
		}

		public long getTimeToLiveInSeconds() {
			return timeToLiveInSeconds;
		}
	}
}
