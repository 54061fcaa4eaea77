/*
 * Forwards a caller-built JSON body to the inhe-ami-event tag on the ws_node topic, but only while
 * NodeUtil reports at least one inhe-ami-event node. The body is signed in place before being
 * serialized, so the caller's object is changed. Failures are logged and swallowed.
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
public class SendCmd0052 {
	private static final Logger logger = LoggerFactory
			.getLogger(SendCmd0052.class);
	@Value("${spring.application.name}")
	private String name;
	@Autowired
	ProducerNode producerNode;
	@Autowired
	NodeUtil nodeUtil;

	/*
	 * 发送0052
	 */
	public void send(JSONObject body) {
		try {
			// With an empty node list the method returns before signing, so nothing is sent and
			// the body is left untouched.
			if (nodeUtil.getNodeList("inhe-ami-event").size() == 0) {
				return;
			}
			// Adds the sign key to the caller's object; the MD5 covers whatever keys the body
			// already holds.
			body.put("sign", DigestUtils.md5Hex(body.toString()));
			Message msg_obj = new Message("ws_node", "inhe-ami-event",
					CodeUtil.getMqCode(), body.toString().getBytes());
			SendResult result = producerNode.send(msg_obj);
			if (result.getSendStatus().equals(SendStatus.SEND_OK)) {
				logger.info("center-> event 0052 success." + body.toString());
			}
		} catch (Exception e) {
			logger.error("send 0052 fail.", e);
		}
	}

}
