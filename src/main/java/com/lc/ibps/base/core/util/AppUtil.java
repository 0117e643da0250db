package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 应用上下文工具类，保存Spring的ApplicationContext，提供静态的Bean及配置项获取。
 */
@Component
public class AppUtil implements ApplicationContextAware {

	/**
	 * Static so that code outside beans can reach Spring. It is null until Spring calls
	 * setApplicationContext, so getBean and getProperty must not run before that.
	 */
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		AppUtil.context = applicationContext;
	}

	/**
	 * 根据类型获取Bean。
	 * @param cls Bean的类型
	 * @return
	 */
	public static <T> T getBean(Class<T> cls) {
		return context.getBean(cls);
	}

	/**
	 * 从上下文的Environment中读取配置项，未配置时返回默认值。
	 * @param key 配置项
	 * @param type 值的类型
	 * @param defaultValue 默认值
	 * @return
	 */
	public static <T> T getProperty(String key, Class<T> type, T defaultValue) {
		// defaultValue is returned when the key is absent, and the Environment converts the value
		// to type.
		return context.getEnvironment().getProperty(key, type, defaultValue);
	}
}
