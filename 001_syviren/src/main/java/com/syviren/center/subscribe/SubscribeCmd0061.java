/*
 * Receives a 0061 package and hands the full body to Process0061Impl.execute, which caches, stores
 * and routes each command result. Errors in single commands are caught inside execute, so this
 * usually logs both lines and returns "0".
 */
package com.syviren.center.subscribe;

import com.alibaba.fastjson.JSONObject;
import com.syviren.build.rocketmq.IMessageProcessorCmd;
import com.syviren.center.service.impl.Process0061Impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 以供GPRS终端向主站发送数据时调用把其数据存入redis中  接收内容gprs_content(集中器抄表流程回报)：0061
 * @project inhe-ami-center
 * 
 */
@Service
public class SubscribeCmd0061 implements IMessageProcessorCmd {
	private static final Logger logger = LoggerFactory.getLogger(SubscribeCmd0061.class);
	@Autowired
	Process0061Impl process0061Impl;

	@Override
	public String process(JSONObject msgBody) {
		logger.info("center received 0061 success:"+msgBody.toString());
		process0061Impl.execute(msgBody);
		logger.info("center process 0061 success:"+msgBody.toString());
		return "0";
	}
}
