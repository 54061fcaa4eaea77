/*
 * Turns the instances that service discovery lists under an application name into id strings that
 * combine name, host and port.
 */
package com.syviren.build.eureka;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.discovery.DiscoveryClient;
import org.springframework.stereotype.Component;

/**
 * 从注册中心获取当前项目所有节点
 */
@Component
public class NodeUtil {
	
	@Autowired
	private DiscoveryClient discoveryClient;
	
	/**
	 * 根据应用名获取当前应用节点
	 * @param appName
	 * @return
	 */
	public List<String> getNodeList(String appName){
		List<String> result = new ArrayList<String>();
		List<ServiceInstance> services = discoveryClient.getInstances(appName);
		for (ServiceInstance serviceInstance : services) {
			
			String id = appName + "_" + serviceInstance.getHost().replace(".", "_") + "_" + serviceInstance.getPort();
			
			result.add(id);
		}
		// The order follows the discovery client; if it returns no instances, the list is empty.
		return result;
	}

}
