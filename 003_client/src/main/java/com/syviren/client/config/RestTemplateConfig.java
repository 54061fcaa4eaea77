/*
 * Supplies one shared RestTemplate with default settings; the client test binds its mock server to
 * this instance.
 */
package com.syviren.client.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * 平台客户端使用的RestTemplate
 */
@Configuration
public class RestTemplateConfig {

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }
}
