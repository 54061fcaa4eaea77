/*
 * Registers a ServerEndpointExporter bean so that classes annotated with @ServerEndpoint, such as
 * the realtime socket, are published as WebSocket endpoints by the embedded container.
 */
package com.syviren.center.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

/**
 * @ServerEndpointExporter 作用
 *
 * 这个Bean会自动注册使用了@ServerEndpoint注解声明的
 *
 * Endpoint
 *
 * 要注意，如果使用独立的servlet容器，

 而不是直接使用springboot的内置容器，

 就不要注入ServerEndpointExporter，

 因为它将由容器自己提供和管理
 *
 *
 */
@Configuration
public class WebSocketConfig {
    @Bean
    public ServerEndpointExporter serverEndpointExporter(){
        return new ServerEndpointExporter();
    }
}
