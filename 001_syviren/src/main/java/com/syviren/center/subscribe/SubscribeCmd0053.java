/*
 * Receives a 0053 minute-traffic message and hands the full body to Process0053Impl.execute, which
 * adds it to the hourly flux rows. It logs on receipt and after execute returns, and it returns
 * "0" whenever execute completes without throwing.
 */
package com.syviren.center.subscribe;

import com.alibaba.fastjson.JSONObject;
import com.syviren.build.rocketmq.IMessageProcessorCmd;
import com.syviren.center.service.impl.Process0053Impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 0053消息订阅，分钟流量跟踪
 * @project inhe-ami-center
 * 
 */
@Service
public class SubscribeCmd0053 implements IMessageProcessorCmd {
	private static final Logger logger = LoggerFactory.getLogger(SubscribeCmd0053.class);
	@Autowired
	Process0053Impl process0053Impl;
	
	@Override
	public String process(JSONObject msgBody) {
		logger.info("center received 0053 success:"+msgBody.toString());
		process0053Impl.execute(msgBody);
		logger.info("center process 0053 success:"+msgBody.toString());
		return "0";
	}
}
