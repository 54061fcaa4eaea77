/*
 * Sends a $0063 packet whose content holds a type and an address to the inhe-iot-rfn tag on the
 * ws_node topic, the same target as the $0062 sender. The content is built first, then the
 * envelope fields, the timestamp and finally the MD5 sign, after which the text is queued.
 * Exceptions are logged and swallowed.
 */
package com.syviren.center.send;

import com.alibaba.fastjson.JSONObject;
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
public class SendCmd0063 {
	private static final Logger logger = LoggerFactory
			.getLogger(SendCmd0063.class);
	@Autowired
	ProducerNode producerNode;
	@Value("${spring.application.name}")
	private String source;

	public void send(String type, String addr) {
		try {
			JSONObject _0063 = new JSONObject();
			// Content keys are type and addr, not dev as in the $0050 and $0051 packets.
			JSONObject content = new JSONObject();
			content.put("type", type);
			content.put("addr", addr);
			_0063.put("cmd", "$0063");
			_0063.put("source", source);
			_0063.put("content", content);
			_0063.put("timestamp", System.currentTimeMillis());
			// The MD5 is taken over the envelope before sign exists, so the sign covers type, addr
			// and the timestamp.
			_0063.put("sign", DigestUtils.md5Hex(_0063.toString()));
			Message msg_obj = new Message("ws_node", "inhe-iot-rfn",
					CodeUtil.getMqCode(), _0063.toString().getBytes());
			SendResult result = producerNode.send(msg_obj);
			System.out.println("===start to send rfn message===");
			if (result.getSendStatus().equals(SendStatus.SEND_OK)) {
				logger.info("center -> rfn 0063 success. " + _0063.toString());
			}
		} catch (Exception e) {
			logger.error("center -> rfn 0063 fail.", e);
		}
	}
}
