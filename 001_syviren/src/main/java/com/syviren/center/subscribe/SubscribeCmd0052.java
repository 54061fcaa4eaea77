/*
 * Receives a 0052 message from the queue and passes the body unchanged to SendCmdProxy.send0052,
 * logging before and after the call. It returns "0" once the send returns; an exception from the
 * send goes up to the caller instead.
 */
package com.syviren.center.subscribe;

import com.alibaba.fastjson.JSONObject;
import com.syviren.build.rocketmq.IMessageProcessorCmd;
import com.syviren.center.send.SendCmdProxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SubscribeCmd0052 implements IMessageProcessorCmd {
	private static final Logger logger = LoggerFactory.getLogger(SubscribeCmd0052.class);
	@Autowired
	SendCmdProxy sendCmdProxy;

	@Override
	public String process(JSONObject msgBody) {
		logger.info("center received 0052 success:"+msgBody.toString());
		sendCmdProxy.send0052(msgBody);
		logger.info("center process 0052 success:"+msgBody.toString());
		return "0";
	}

}
