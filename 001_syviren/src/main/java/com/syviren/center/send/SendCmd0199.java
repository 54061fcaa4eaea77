/*
 * Sends a $0199 packet carrying a single code to the inhe-ami-store tag on the ws_node topic, but
 * only when NodeUtil lists at least one inhe-ami-store node. The packet has no source field,
 * unlike the other senders here. The node check and the JSON building sit outside the try block,
 * so only failures while creating or sending the message are caught and logged.
 */
package com.syviren.center.send;

import com.alibaba.fastjson.JSONObject;
import com.syviren.build.eureka.NodeUtil;
import com.syviren.build.rocketmq.ProducerNode;
import com.syviren.utils.CodeUtil;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.client.producer.SendStatus;
import org.apache.rocketmq.common.message.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SendCmd0199 {
	private static final Logger logger = LoggerFactory
			.getLogger(SendCmd0199.class);
	@Value("${spring.application.name}")
	private String name;
	@Autowired
	ProducerNode producerNode;
	@Autowired
	NodeUtil nodeUtil;

	/**
	 * 向存储发送0199包
	 * @param cmd 写入content的code
	 */
	public void send(String cmd) {
		// An empty node list ends the call before any packet is built.
		if (nodeUtil.getNodeList("inhe-ami-store").size() == 0) {
			return;
		}
		JSONObject rootJson = new JSONObject();
		JSONObject taskJson = new JSONObject();
		taskJson.put("code", cmd);
		rootJson.put("cmd", "$0199");
		rootJson.put("content", taskJson);
		rootJson.put("timestamp", System.currentTimeMillis());
		// Signed after the timestamp, so the MD5 covers cmd, content and timestamp.
		rootJson.put("sign", DigestUtils.md5Hex(rootJson.toString()));
		try {
			Message msg_obj = new Message("ws_node", "inhe-ami-store",
					CodeUtil.getMqCode(), rootJson.toString().getBytes());
			SendResult result = producerNode.send(msg_obj);
			if (result.getSendStatus().equals(SendStatus.SEND_OK)) {
				logger.info("center->store 0199 success:"
						+ rootJson.toJSONString());
			}
		} catch (Exception e) {
			logger.error("center->store 0199 faid: " + cmd, e);
		}
	}

}
