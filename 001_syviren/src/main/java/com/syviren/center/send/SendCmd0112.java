/*
 * Builds a $0112 request about one device reading and publishes it on RocketMQ topic ws_node with
 * tag inhe-ami-vee. Inside content it puts the address, identifier, data type, time, data, source
 * command code, sort and type. Around that it wraps the service name, a timestamp and an MD5 sign.
 * A receiver checks the sign by dropping the sign key and hashing the rest again. Any exception,
 * including a failed send, is logged and swallowed, so callers never get an error back.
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
public class SendCmd0112 {
	private static final Logger logger = LoggerFactory
			.getLogger(SendCmd0112.class);
	@Value("${spring.application.name}")
	private String source;
	@Autowired
	ProducerNode producerNode;

	/*
	 * 发送0112至估算服务,对抄读失败的数据进行估算
	 */
	public void send(String addr, String cmd, String dataType, String time,
			String data, String sourceCode, String sort, String type) {
		try {
			JSONObject content = new JSONObject();
			content.put("dev", addr);
			content.put("field", cmd);
			content.put("data_type", dataType);
			content.put("time", time);
			content.put("data", data);
			content.put("source_code", sourceCode);
			content.put("sort", sort);
			content.put("type", type);
			JSONObject rootJson = new JSONObject();
			rootJson.put("cmd", "$0112");
			rootJson.put("source", source);
			rootJson.put("content", content);
			rootJson.put("timestamp", System.currentTimeMillis());
			// The digest covers cmd, source, content and timestamp only, because sign is added
			// after hashing; any put after this line would make the sign stop matching the body.
			rootJson.put("sign", DigestUtils.md5Hex(rootJson.toString()));
			Message msg_obj = new Message("ws_node", "inhe-ami-vee",
					CodeUtil.getMqCode(), rootJson.toString().getBytes());
			SendResult result = producerNode.send(msg_obj);
			// Only SEND_OK is logged as success; any other status passes silently, with no retry
			// and no error log.
			if (result.getSendStatus().equals(SendStatus.SEND_OK)) {
				logger.info("center -> vee 0112 success."
						+ rootJson.toString());
			}
		} catch (Exception e) {
			logger.error("center -> vee 0112 fail.", e);
		}
	}

}
