/*
 * Builds a $0050 JSON packet carrying one device's address, time and data, signs it, and publishes
 * it through the shared RocketMQ producer. The packet fields are filled first, then the timestamp,
 * then the MD5 sign over the packet text so far, and only then is the message built. Any failure
 * is logged and not rethrown.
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
public class SendCmd0050 {
	private static final Logger logger = LoggerFactory.getLogger(SendCmd0050.class);
	@Autowired
	ProducerNode producerNode;
	/**
	 * Application name, written into each packet's source field.
	 */
	@Value("${spring.application.name}")
	private String source;

	/*
	 * 发送0050消息,包含设备编号，时间，数据
	 */
	public void send(String addr, String time, String data) {
		try {
			/**
			 * 组装Message
			 */
			JSONObject _0050 = new JSONObject();
			_0050.put("cmd", "$0050");
			_0050.put("source", this.source);
			JSONObject content = new JSONObject();
			content.put("dev", addr);
			content.put("time", time);
			content.put("data", data);
			_0050.put("content", content);
			_0050.put("timestamp", System.currentTimeMillis());
			// The sign is the MD5 hex of the packet text before a sign key exists, so every field
			// placed above is covered and anything added afterwards would not be.
			_0050.put("sign", DigestUtils.md5Hex(_0050.toString()));
			// Topic ws_node, tag inhe-ami-center, and a key from CodeUtil.getMqCode().
			Message msg_obj = new Message("ws_node", "inhe-ami-center",
					CodeUtil.getMqCode(), _0050.toString().getBytes());
			SendResult result = producerNode.send(msg_obj);
			// A status other than SEND_OK is neither logged nor reported; only exceptions reach
			// the error log.
			if (result.getSendStatus().equals(SendStatus.SEND_OK)) {
				logger.info("center->center-0050 success. " + _0050.toString());
			}
		} catch (Exception e) {
			logger.error("center send 0050 failed." + addr + "-" + time + "-"
					+ data, e);
		}
	}

}
