/*
 * Receives a 0069 message and, after checking it, forwards the device address and the field_json
 * object to RealtimeImpl.sendToDevice.
 */
package com.syviren.center.subscribe;

import com.alibaba.fastjson.JSONObject;
import com.syviren.build.rocketmq.IMessageProcessorCmd;
import com.syviren.center.other.RealtimeImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 0069消息
 */
@Service
public class SubscribeCmd0069  implements IMessageProcessorCmd{
	private static final Logger logger = LoggerFactory.getLogger(SubscribeCmd0069.class);
	@Autowired
	RealtimeImpl realtimeImpl;
	
	@Override
	public String process(JSONObject msgBody) {
		logger.info("center received 0069 success:"+msgBody.toString());
		String addr = msgBody.getString("addr");
		JSONObject fieldJson = msgBody.getJSONObject("field_json");
		// An empty or absent addr, or a missing field_json object, is logged as an error and the
		// message is dropped, yet "0" is returned just as on success.
		if(addr==null||"".equals(addr)){
			logger.error("Addr can not null.");
			return "0";
		}
		if(fieldJson==null){
			logger.error("fieldJson can not null.");
			return "0";
		}
		realtimeImpl.sendToDevice(addr,fieldJson);
		logger.info("center process 0069 success:"+msgBody.toString());
		return "0";
	}
}
