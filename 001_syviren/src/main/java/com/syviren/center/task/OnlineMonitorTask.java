/*
 * Keeps an in-memory map from each online device address to the communication node that reports
 * it. A startup loop rebuilds the map about every five seconds by asking every registered
 * inhe-iot-com node for its online list. ExecCmdTask and OnlineUpdateTask read the map through
 * getCommSrv and getOnlineDevices.
 */
package com.syviren.center.task;

import com.syviren.build.config.InheThreadPool;
import com.syviren.build.eureka.NodeUtil;
import com.syviren.build.result.ResultInfo;
import com.syviren.utils.ZipUtil;

import io.micrometer.core.instrument.util.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class OnlineMonitorTask implements ApplicationRunner {

	private final Logger logger = LoggerFactory.getLogger(OnlineMonitorTask.class);

	private RestTemplate restTemplate = new RestTemplate();
	
	@Autowired
	private NodeUtil nodeUtil;
	
	/**
	 * Replaced as a whole rather than edited, and volatile so reader threads see each new map.
	 */
	volatile Map<String,String> onlineDeviceMap = new HashMap<String,String>();
	
	public Set<String> getOnlineDevices() {
		return onlineDeviceMap.keySet();
	}
	
	public String getCommSrv(String addr) {
		if(!this.onlineDeviceMap.containsKey(addr)) {
			// A device absent from the latest snapshot has no server.
			return null;
		}
		
		return onlineDeviceMap.get(addr);
	}

	private void loadOnlineDevices(String comIp,Map<String,String> temp) {
		// node id is underscore separated: parts 1-4 hold the IP octets, part 5 the port
		String[] ips = comIp.split("_");
		String url = new StringBuilder(32).append("http://").append(ips[1]).append(".").append(ips[2]).append(".").append(ips[3]).append(".")
				.append(ips[4]).append(":").append(ips[5]).append("/online-list").toString();
		
		ResultInfo resultInfo = restTemplate.getForObject(url, ResultInfo.class);
		
		// The result is a gzip-compressed string of comma-separated addresses; a blank result adds
		// nothing.
		String zipStr = (String)resultInfo.getResult();
		if(StringUtils.isBlank(zipStr)) {
			return;
		}
		
		String devStr = ZipUtil.gunzip(zipStr);
		
		List<String> onlineDevices = Arrays.asList(devStr.split(","));
		for(String addr : onlineDevices) {
			// If two nodes report one address, the node handled later wins.
			temp.put(addr, comIp);
		}
	}

	private void checkOnlineDev() {
		List<String> comList = nodeUtil.getNodeList("inhe-iot-com");
		
		Map<String,String> temp = new HashMap<String,String>();
		
		for(String comIp : comList) {
			try {
				loadOnlineDevices(comIp,temp);
			} catch (Exception e) {
				// A failing node is logged and skipped, so its devices drop out of the new map
				// until it answers again.
				logger.error(new StringBuilder("load device list error.").append(comIp).toString(), e);
			}
		}
		
		// Swapping in the finished map means readers never see a half-built one.
		this.onlineDeviceMap = temp;
	}
	
	@Override
	public void run(ApplicationArguments args) throws Exception {
		InheThreadPool.threadPool.submit(new Runnable() {
			@Override
			public void run() {
				while(true) {
					try {
						checkOnlineDev();
					} catch(Exception e) {
						logger.error("load online device list fail", e);
					} finally {
						try {
							// Sleeping in finally keeps the five-second pace even after a failure.
							Thread.sleep(5000);
						} catch (Exception e) {
							logger.error("", e);
						}
					}
				}
			}
		});
	}
}
