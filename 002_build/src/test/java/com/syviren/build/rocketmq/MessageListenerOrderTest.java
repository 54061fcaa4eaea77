/*
 * Checks that an orderly listener given a MessageProcessorImpl passes only correctly signed
 * messages to the bean registered for their command, keeping batch order, and that a handler
 * exception makes the batch answer SUSPEND_CURRENT_QUEUE_A_MOMENT. The context holds only the
 * processor, SpringUtil and the test's own handler, so a "$0001" command can reach only
 * SubscribeCmd0001. Each message is built here with an MD5 sign over its JSON body.
 */
package com.syviren.build.rocketmq;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.syviren.build.utils.SpringUtil;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.rocketmq.client.consumer.listener.ConsumeOrderlyStatus;
import org.apache.rocketmq.common.message.MessageExt;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.stereotype.Service;

/** Orderly consumption hands signed messages to the handler bean of their command. */
@SpringBootTest(classes = { MessageProcessorImpl.class, SpringUtil.class, MessageListenerOrderTest.SubscribeCmd0001.class })
class MessageListenerOrderTest {

	// The test expects cmd "$0001" to resolve to this bean name, so renaming the bean breaks the
	// routing under test.
	@Service("subscribeCmd0001")
	static class SubscribeCmd0001 implements IMessageProcessorCmd {
		/**
		 * Keeps accepted bodies in call order so the test can compare their n values with the
		 * expected sequence.
		 */
		final List<JSONObject> handled = new CopyOnWriteArrayList<>();

		@Override
		public String process(JSONObject msgBody) {
			// An n of "fail" is how the test provokes a handler exception and the suspend status.
			if ("fail".equals(msgBody.getString("n"))) {
				throw new IllegalStateException("handler failed");
			}
			handled.add(msgBody);
			return "0";
		}
	}

	@Autowired
	MessageProcessorImpl processor;

	@Autowired
	SubscribeCmd0001 handler;

	// The sign is the MD5 hex of the body text taken before the sign key is added, so it covers
	// only cmd and n; unsigned messages get the literal "bad".
	static MessageExt message(String n, boolean signed) {
		JSONObject body = new JSONObject();
		body.put("cmd", "$0001");
		body.put("n", n);
		body.put("sign", signed ? DigestUtils.md5Hex(body.toString()) : "bad");
		MessageExt msg = new MessageExt();
		msg.setBody(body.toString().getBytes(StandardCharsets.UTF_8));
		return msg;
	}

	@Test
	void signedMessagesReachTheirHandlerInOrder() {
		MessageListenerOrder listener = new MessageListenerOrder();
		listener.setMessageProcessor(processor);
		// The unsigned middle message is skipped without failing the batch, so the status is still
		// SUCCESS and only 1 and 3 are recorded.
		assertEquals(ConsumeOrderlyStatus.SUCCESS, listener.consumeMessage(List.of(message("1", true), message("2", false), message("3", true)), null));
		assertEquals(List.of("1", "3"), handler.handled.stream().map(b -> b.getString("n")).toList());
		// A separate batch, so the failing message cannot disturb the list already checked.
		assertEquals(ConsumeOrderlyStatus.SUSPEND_CURRENT_QUEUE_A_MOMENT, listener.consumeMessage(List.of(message("fail", true)), null));
	}
}
