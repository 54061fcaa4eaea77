/*
 * Drains per-device command queues held in Redis and forwards each command as a $0060 message. A
 * startup loop calls check every ten seconds, and check takes a cluster-wide Redis lock, lists the
 * queue keys and hands them to sendBatch, either directly or split across the shared thread pool.
 * sendBatch keeps only devices that OnlineMonitorTask currently maps to a communication server.
 * sendCmd then reads up to 100 command keys per device, enriches each command with device data
 * from the database, rewrites it in Redis, sends it and removes it from the queue.
 */
package com.syviren.center.task;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syviren.build.config.InheThreadPool;
import com.syviren.build.redis.InheRedisTemplate;
import com.syviren.build.redis.RedisDistributedLock;
import com.syviren.center.send.SendCmdProxy;
import com.syviren.dao.AmrDeviceComMapper;
import com.syviren.dto.AmrDeviceCom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class ExecCmdTask implements ApplicationRunner {

	private final static Logger logger = LoggerFactory.getLogger(ExecCmdTask.class);

	@Autowired
	private InheRedisTemplate redisTemplate;

	@Autowired
	SendCmdProxy sendCmdProxy;

	@Autowired
	AmrDeviceComMapper amrDeviceComMapper;

	@Autowired
	OnlineMonitorTask onlineMonitorTask;
	
	@Autowired
	RedisDistributedLock redisDistributedLock;
	
	private Integer threadCount = 20;
	
	private Long checkCycle = 10000L;
	
	private void check() {
		try {
			// Only one instance runs a pass at a time; the lock time of 1,800,000 ms (30 minutes)
			// limits how long a stalled holder can block the others.
			if(!redisDistributedLock.lockByLockTime("EXEC-CMD-TASK-001", 1800 * 1000L)) {
				return;
			}
			
			Set<String> devSet = redisTemplate.getStringKeys("CMD_DEV");
			if(devSet.size() == 0) {
				return;
			}
			
			List<String> devList = new ArrayList<String>(devSet);
			
			// large key sets are split across the thread pool
			if(devList.size() >= 10000) {
				// For example, 12,000 keys over 20 threads gives 600 per thread, and thread j gets
				// indexes 600j up to 600(j+1); the last thread also takes the remainder. Each thread
				// works on its own copy, and the lock is held until all of them are done.
				Integer unitCount = devList.size() / threadCount.intValue();
				List<Future<?>> futures = new ArrayList<Future<?>>();
				
				for(int j = 0; j < threadCount; j++) {
					final Integer start = j * unitCount;
					final Integer end = j == threadCount - 1 ? devList.size() : (j + 1) * unitCount;
					futures.add(InheThreadPool.threadPool.submit(new Runnable() {
						@Override
						public void run() {
							sendBatch(new ArrayList<String>(devList.subList(start, end)));
						}
					}));
				}
				for(Future<?> future : futures) {
					// Waiting here keeps the lock held until every slice ends; a failure in any
					// slice ends the wait and is logged by the catch below.
					future.get();
				}
				
				return;
			}
			
			sendBatch(devList);
		} catch(Exception e) {
			logger.error("exec cmd check error.", e);
		} finally {
			redisDistributedLock.unlock("EXEC-CMD-TASK-001");
		}
	}
	
	private void sendBatch(List<String> devList) {
		for(String cmdDevKey : devList) {
			// Example: key CMD_DEV12345 gives address 12345, and sendCmd rebuilds the same queue
			// key from it.
			String addr = cmdDevKey.substring("CMD_DEV".length());
			String commSrv = onlineMonitorTask.getCommSrv(addr);
			
			// A blank result means the latest online snapshot has no server for this device, so
			// its queue is left for a later pass.
			if(StringUtils.isBlank(commSrv)) {
				continue;
			}
			
			sendCmd(addr);
		}
		
		devList.clear();
	}

	private void sendCmd(String deviceAddress) {
		// At most this many command keys are taken per device in one pass; the rest wait for later
		// passes.
		Integer count = 100;
		String cmdDev = new StringBuilder("CMD_DEV").append(deviceAddress).toString();
		
		Set<String> cmdKeys = redisTemplate.zgetRev(cmdDev, count);
		if(cmdKeys.size() == 0) {
			return;
		}
		
		AmrDeviceCom currDevice = amrDeviceComMapper.loadDeviceComEx(deviceAddress);
		// Both early returns leave the queue intact, so its commands are tried again on the next
		// pass.
		if(currDevice == null) {
			logger.debug(new StringBuilder("Can not found the device.").append(deviceAddress).toString());
			return;
		}
		
		if(!currDevice.getCanExecmd()) {
			logger.debug(new StringBuilder("The device is networking.").append(deviceAddress).toString());
			return;
		}
		
		// A command may name a device other than the queue's owner; the cache avoids loading one
		// device twice in a call.
		Map<String,AmrDeviceCom> tempCache = new HashMap<String,AmrDeviceCom>();
		tempCache.put(currDevice.getDeviceAddress(), currDevice);
		
		for(String cmdKey : cmdKeys) {
			JSONObject cmdJson = JSONObject.parseObject(redisTemplate.getValue(cmdKey));
			
			// A command whose value is gone has nothing to send, so only its queue entry is
			// dropped.
			if(cmdJson == null) {
				redisTemplate.zdelete(cmdDev, cmdKey);
				continue;
			}
			
			JSONObject taskJson = new JSONObject();
			
			String cmd = cmdJson.getString("code");
			
			String addr = cmdJson.getJSONObject("dev").getString("addr");
			
			AmrDeviceCom tempDevice = tempCache.get(addr);
			if(tempDevice == null) {
				tempDevice = amrDeviceComMapper.loadDeviceComEx(addr);
				if(tempDevice == null) {
					// An unknown target device skips the command without removing it from the
					// queue.
					continue;
				}
				
				tempCache.put(addr, tempDevice);
			}
			
			
			taskJson.put("head", cmdJson.getString("head"));
			taskJson.put("cmd", cmd);
			taskJson.put("field", cmdJson.getString("field"));
			
			String mCode;
			String params = cmdJson.getString("params");
			mCode= tempDevice.getMeserueCode();
			// With meter code 5, params "A|B" becomes "A|B|5" and "A|" becomes "A|5"; empty params
			// are replaced by the code alone below.
			if(mCode==null||mCode.equals("")){
				mCode="0";
			}
			if(params!=null&&!params.equals("")){
				String str=params.substring(params.length()-1, params.length());
				if(str.equals("|")){
					params+=mCode;
				}else{
					params=params+"|"+mCode;
				}
			}
			String dAddress=(tempDevice.getControllorCode()!=null && !"".equals(tempDevice.getControllorCode()))?tempDevice.getDeviceAddress()+","+tempDevice.getControllorCode():tempDevice.getDeviceAddress();
			// The address part is the device address or "address,controller code"; fields without
			// W give e.g. "D1|0", fields with W also carry the device password before the params.
			if(cmdJson.getString("field").indexOf("W")==-1){
				params=dAddress+"|"+((params!=null && !"".equals(params))?params:mCode);
			}else{
				params=dAddress+"|"+tempDevice.getDevicePwd()+"|"+((params!=null && !"".equals(params))?params:mCode);
			}
			taskJson.put("params", params);
			taskJson.put("cycle", cmdJson.getString("cycle"));
			taskJson.put("max_times", cmdJson.getString("times"));
			taskJson.put("op_times", "0");
			taskJson.put("priority", cmdJson.getString("priority"));
			
			JSONObject dev = cmdJson.getJSONObject("dev");
			dev.put("id", tempDevice.getId());
			dev.put("svn_type", tempDevice.getServiceTypeCode());
			dev.put("svn_no", tempDevice.getServiceID());
			dev.put("scheme", tempDevice.getDeviceID());
			dev.put("con", tempDevice.getConCode() == null ? "" : tempDevice.getConCode());
			dev.put("ptct", tempDevice.getPtct());
			
			Map<String, String> points = tempDevice.getPoints();
			if(points != null) {
				for(String key : points.keySet()) {
					dev.put(key, points.get(key));
				}
			}
			
			cmdJson.put("dev", dev);
			cmdJson.put("op_content", params);
			cmdJson.put("processed", "Y");
			
			Integer expire = cmdJson.getInteger("expire");
			// The enriched command is written back under its key with its own expire in minutes,
			// or 10 minutes when absent.
			redisTemplate.set(cmdKey, cmdJson.toString(), expire == null ? 10 : expire.intValue(), TimeUnit.MINUTES);
			
			JSONObject body = new JSONObject();
			
			body.put("cmd", "$0060");
			
			JSONObject comJson = new JSONObject();
			comJson.put("svc_no", tempDevice.getServiceID());
			comJson.put("scheme", tempDevice.getDeviceID());
			comJson.put("con", tempDevice.getConCode());
			comJson.put("dev", tempDevice.getDeviceAddress());
			comJson.put("sim", "");
			comJson.put("ip", "");
			comJson.put("port", 0);
			
			JSONArray cmds = new JSONArray();
			cmds.add(taskJson);
			comJson.put("cmds", cmds);
			
			body.put("timestamp", System.currentTimeMillis());
			
			body.put("content", comJson);
			
			try {
				sendCmdProxy.send0060(body, deviceAddress);
			} catch(Exception e) {
				logger.error(new StringBuilder("send 0060 failed: ").append(body.toString()).toString(), e);
			}
			
			// The entry is removed whether or not sending succeeded, so a failed send is not
			// retried from the queue.
			redisTemplate.zdelete(cmdDev, cmdKey);
		}
	}

	@Override
	public void run(ApplicationArguments args) throws Exception {
		// Sleeping first puts the first pass about ten seconds after startup; exceptions are
		// logged and the loop keeps running.
		InheThreadPool.threadPool.submit(new Runnable() {
			@Override
			public void run() {
				
				while(true) {
					try {
						Thread.sleep(checkCycle);
						check();
					} catch(Exception e) {
						logger.error("check error.", e);
					}
				}
			}
		});
	}
}
