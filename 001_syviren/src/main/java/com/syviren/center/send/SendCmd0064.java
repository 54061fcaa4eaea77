/*
 * Re-wraps the content object of an incoming message body in a fresh $0064 envelope and publishes
 * it to the inhe-ami-control tag on the ws_node topic. Only the content is carried over; cmd,
 * source, timestamp and sign of the incoming body are replaced by new values. Send failures are
 * logged, not rethrown.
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
public class SendCmd0064 {
	private static final Logger logger = LoggerFactory
			.getLogger(SendCmd0064.class);
	@Value("${spring.application.name}")
	private String source;
	@Autowired
	ProducerNode producerNode;

	/*
	 * 发送0064
	 */
	public void send(JSONObject msgBody) {
		try {
			JSONObject taskJson = msgBody.getJSONObject("content");
			JSONObject rootJson = new JSONObject();
			rootJson.put("cmd", "$0064");
			rootJson.put("source", source);
			rootJson.put("content", taskJson);
			rootJson.put("timestamp", System.currentTimeMillis());
			// The new sign is computed over the new envelope, so it does not depend on any sign
			// the incoming body carried.
			rootJson.put("sign", DigestUtils.md5Hex(rootJson.toString()));
			Message msg_obj = new Message("ws_node",
					"inhe-ami-control", CodeUtil.getMqCode(),
					rootJson.toString().getBytes());
			SendResult result = producerNode.send(msg_obj);
			// Success is logged with the full packet; other statuses pass silently.
			if (result.getSendStatus().equals(SendStatus.SEND_OK)) {
				logger.info("center -> control 0064 success."
						+ rootJson.toString());
			}
		} catch (Exception e) {
			logger.error("center -> control 0064 fail.", e);
		}

	}

}
