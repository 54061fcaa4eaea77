/*
 * Stores the Spring context in a static field when Spring creates this component, so objects
 * outside the container can look up beans by name and type.
 */
package com.syviren.build.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 供非Spring管理的对象获取容器中的Bean
 */
@Component
public class SpringUtil implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		applicationContext = context;
	}

	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public static <T> T getBean(String name, Class<T> clazz) {
		// A call made before Spring has set the context finds it null and throws
		// NullPointerException.
		return applicationContext.getBean(name, clazz);
	}
}
