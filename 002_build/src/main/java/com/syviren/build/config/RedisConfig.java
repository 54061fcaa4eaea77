/*
 * Exposes the string, list and hash operation views of one injected String-typed RedisTemplate as
 * beans, so other components can inject the view they need directly.
 */
package com.syviren.build.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.ListOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ValueOperations;

/**
 * Redis配置
 */
@Configuration
public class RedisConfig {
	
	@Autowired
	private RedisTemplate<String, String> redisTemplate;
	
	@Bean
	public ValueOperations<String, String> getValueOperations(){
		return redisTemplate.opsForValue();
	}
	
	@Bean
	public ListOperations<String, String> getListOperations(){
		return redisTemplate.opsForList();
	}
	
	/**
	 * The bean name comes from the method name, so this bean is named HashOperations, unlike the
	 * get-prefixed names above.
	 */
	@Bean
	public HashOperations<String, String, String> HashOperations(){
		return redisTemplate.opsForHash();
	}
}
