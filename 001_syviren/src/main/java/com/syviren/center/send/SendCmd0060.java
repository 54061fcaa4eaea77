/*
 * Signs a caller-supplied packet and publishes it to the ws_node topic, tagged with the configured
 * inhe.iotServer.id. Unlike the other senders here, a failure is not only logged but also turned
 * into an InheExceptionBase with code -1408, so callers must be ready for it.
 */
package com.syviren.center.send;

import com.alibaba.fastjson.JSONObject;
import com.syviren.build.exception.InheExceptionBase;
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
public class SendCmd0060 {
	private static final Logger logger = LoggerFactory
			.getLogger(SendCmd0060.class);
	@Value("${spring.application.name}")
	private String name;
	/**
	 * Taken from the inhe.iotServer.id property and used as the message tag, so the target is
	 * chosen by configuration.
	 */
	@Value("${inhe.iotServer.id}")
	private String iotId;
	@Autowired
	ProducerNode producerNode;

	public void send(JSONObject jobj, String addr) {
		try {
			jobj.put("source", name);
			// Any sign already present is dropped first, so the new MD5 is taken over the packet
			// without it, including the source just set.
			jobj.remove("sign");
			jobj.put("sign", DigestUtils.md5Hex(jobj.toString()));
			Message msg_obj = new Message("ws_node", iotId,
					CodeUtil.getMqCode(), jobj.toString().getBytes());
			SendResult result = producerNode.send(msg_obj);
			if (result.getSendStatus().equals(SendStatus.SEND_OK)) {
				logger.info("center -> iot 0060: " + jobj.toString());
			}
		} catch (Exception e) {
			logger.error("send 0060 fail.", e);
			throw new InheExceptionBase(-1408, "The device is offline.");
		}
	}
}
