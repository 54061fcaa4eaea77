/*
 * Wraps a caller-given content object in a $0062 envelope with source, timestamp and MD5 sign, and
 * publishes it to the ws_node topic with the inhe-iot-rfn tag. The content is placed as is, so its
 * keys are part of the signed text. Send errors are logged and not rethrown.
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
public class SendCmd0062 {
	private static final Logger logger = LoggerFactory.getLogger(SendCmd0062.class);
	@Autowired
	ProducerNode producerNode;
	
	@Value("${spring.application.name}")
	private String source;

	/**
	 * 向模块发送0062消息
	 */
	public void send(JSONObject content) {
		try {
			/*
			 * 封装0062json包
			 */
			JSONObject _0062 = new JSONObject();
			_0062.put("cmd", "$0062");
			_0062.put("source", source);
			_0062.put("content", content);
			_0062.put("timestamp", System.currentTimeMillis());
			// The sign covers cmd, source, content and timestamp; it must stay the last field
			// added before serialization.
			_0062.put("sign", DigestUtils.md5Hex(_0062.toString()));
			Message msg_obj = new Message("ws_node", "inhe-iot-rfn",
					CodeUtil.getMqCode(), _0062.toString().getBytes());
			SendResult result = producerNode.send(msg_obj);
			System.out.println("===start to send rfn or set message===");
			// Only a SEND_OK status is logged; other statuses are ignored.
			if (result.getSendStatus().equals(SendStatus.SEND_OK)) {
				logger.info("center send 0062 success: "+_0062.toJSONString());
			}
		} catch (Exception e) {
			logger.error("center send 0062 fail.", e);
		}
	}
}
