/*
 * Assembles a signed $0051 packet holding a device address and time, with no data field, and
 * publishes it to the ws_node topic under the inhe-ami-center tag. The sign is computed last, over
 * the packet text after the timestamp is set. Send errors are caught and logged, so callers never
 * see them.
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
public class SendCmd0051 {
	private static final Logger logger = LoggerFactory.getLogger(SendCmd0051.class);
	@Autowired
	ProducerNode producerNode;
	@Value("${spring.application.name}")
	private String source;

	/*
	 * 发送0051消息,包含设备编号，时间
	 */
	public void send(String addr, String time) {
		try {
			/**
			 * 组装Message
			 */
			JSONObject _0051 = new JSONObject();
			_0051.put("cmd", "$0051");
			_0051.put("source", this.source);
			JSONObject content = new JSONObject();
			content.put("dev", addr);
			content.put("time", time);
			_0051.put("content", content);
			_0051.put("timestamp", System.currentTimeMillis());
			// Hashing happens after the timestamp is put, so the sign depends on it: two packets
			// for the same device and time still get different signs when built in different
			// milliseconds.
			_0051.put("sign", DigestUtils.md5Hex(_0051.toString()));
			Message msg_obj = new Message("ws_node", "inhe-ami-center",
					CodeUtil.getMqCode(), _0051.toString().getBytes());
			SendResult result = producerNode.send(msg_obj);
			// Non-OK send statuses pass silently; only SEND_OK is logged.
			if (result.getSendStatus().equals(SendStatus.SEND_OK)) {
				logger.info("center->center-0051 success. " + _0051.toString());
			}
		} catch (Exception e) {
			logger.error("center send 0051 failed." + addr + "-" + time, e);
		}
	}
}
