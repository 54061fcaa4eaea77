/*
 * Builds this instance's id from the client IP and server port properties, which default to
 * loopback and 8080.
 */
package com.syviren.build.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 当前实例ID: 主机地址(点换为下划线)_端口, 与NodeUtil中节点的命名一致
 */
@Component
public class InstanceIdConfig {

	@Value("${spring.cloud.client.ip-address:127.0.0.1}")
	private String host;

	@Value("${server.port:8080}")
	private String port;

	public String getInstanceId() {
		// Dots become underscores, so the defaults give 127_0_0_1_8080.
		return new StringBuilder(host.replace(".", "_")).append("_").append(port).toString();
	}
}
