/*
 * Keeps each device's online flag in the database in step with the live list from
 * OnlineMonitorTask. Two in-memory sets hold the addresses flagged online and offline; loadDevice
 * fills them at startup and at the top of every hour. check, run every five seconds, writes
 * offline the devices flagged online but no longer reported, then writes online the offline
 * devices now reported. Each write goes in chunks through the device table update and the online
 * history insert, and the sets are updated to match.
 */
package com.syviren.center.task;

import com.syviren.build.config.InheThreadPool;
import com.syviren.build.redis.InheRedisTemplate;
import com.syviren.build.redis.RedisDistributedLock;
import com.syviren.center.dao.AmrOnlineMapper;
import com.syviren.dao.AmDeviceMapper;
import com.syviren.dao.AmrDeviceComMapper;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class OnlineUpdateTask implements ApplicationRunner {

	private final Logger logger = LoggerFactory.getLogger(OnlineUpdateTask.class);

	@Autowired
	AmDeviceMapper amDeviceMapper;

	@Autowired
	AmrDeviceComMapper amrDeviceComMapper;
	
	@Autowired
	AmrOnlineMapper amrOnlineMapper;

	@Autowired
	OnlineMonitorTask onlineMonitorTask;

	@Autowired
	RedisDistributedLock redisDistributedLock;

	@Autowired
	InheRedisTemplate redisTemplate;
	
	/**
	 * Shared between the scheduled reload and the check loop; each reload replaces both sets.
	 */
	Set<String> onlineList = null;
	Set<String> offlineList = null;
	
	
	@Scheduled(cron = "0 0 0/1 * * ? ")
	public void loadDevice() {
		try {
			// An instance that does not get the lock keeps its previous sets.
			if(!redisDistributedLock.lockByLockTime("UPDATE-ONLINE001",1800 * 1000L)) {
				return;
			}
			onlineList = new HashSet<String>(amDeviceMapper.selectByOnline("Y"));
			offlineList = new HashSet<String>(amDeviceMapper.selectByOnline("N"));
		} catch(Exception e) {
			logger.error("selectAllAddr error.", e);
		}finally {
			redisDistributedLock.unlock("UPDATE-ONLINE001");
		}
	}
	
	private void check() {
		try {
			if(!redisDistributedLock.lockByLockTime("UPDATE-ONLINE002",1800 * 1000L)) {
				return;
			}
			
			// Example: online set {a,b,c} with reported {b,d} sends a and c offline; with offline
			// set {d,e} the later step sends d online.
			List<String> updateToOffline = subtractList(onlineList, onlineMonitorTask.getOnlineDevices());
		
			if(updateToOffline != null) {
				while(updateToOffline.size() > 0) {
					try {
						// Chunks hold at most 1000 addresses, so 2500 addresses go as 1000, 1000
						// and 500.
						List<String> subList = updateToOffline.subList(0, updateToOffline.size() > 1000 ? 1000 : updateToOffline.size());
						amrDeviceComMapper.updateOfflineBatch(subList);
						amrOnlineMapper.insertOfflineBatch(subList);
						onlineList.removeAll(subList);
						offlineList.addAll(subList);
						// Clearing the view removes the chunk from updateToOffline, which shrinks
						// the list and ends the loop.
						subList.clear();
					} catch(Exception e) {
						logger.error("update to offline error.", e);
						// The chunk stays in the sets, so the next pass writes it again.
						break;
					}
				}
			}
			
			// A reported device in neither set is not written until a reload places it in one.
			List<String> updateToOnline = intersectList(offlineList, onlineMonitorTask.getOnlineDevices());
			if(updateToOnline != null) {
				while(updateToOnline.size() > 0) {
					try {
						List<String> subList = updateToOnline.subList(0, updateToOnline.size() > 1000 ? 1000 : updateToOnline.size());
						amrDeviceComMapper.updateOnlineBatch(subList);
						amrOnlineMapper.insertOnlineBatch(subList);
						offlineList.removeAll(subList);
						onlineList.addAll(subList);
						subList.clear();
					} catch(Exception e) {
						logger.error("update to online error.", e);
						break;
					}
				}
				
				return;
			}
		} finally {
			redisDistributedLock.unlock("UPDATE-ONLINE002");
		}
	}
	
	private static List<String> subtractList(Set<String> first, Set<String> second) {
		Map<String, String> tempMap = second.parallelStream()
				.collect(Collectors.toMap(Function.identity(), Function.identity(), (oldData, newData) ->  newData));
		return first.parallelStream().filter(str -> !tempMap.containsKey(str)).collect(Collectors.toList());
	}

	public static List<String> intersectList(Set<String> first, Set<String> second) {
		Map<String, String> tempMap = second.parallelStream()
				.collect(Collectors.toMap(Function.identity(), Function.identity(), (oldData, newData) ->  newData));
		return first.parallelStream().filter(str -> tempMap.containsKey(str)).collect(Collectors.toList());
	}
	
	@Override
	public void run(ApplicationArguments args) throws Exception {
		InheThreadPool.threadPool.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// The first load runs before the loop, so check has sets to compare.
					loadDevice();
					
					while(true) {
						try {
							Thread.sleep(5000);
							// A load that failed at startup is tried again before the pass.
							if(offlineList == null) {
								loadDevice();
							}
							check();
						} catch(Exception e) {
							logger.error("check error.", e);
						}
					}
				} catch(Exception e) {
					logger.error("load device error.", e);
				}
			}
		});
	}
}
