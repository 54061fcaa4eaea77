/*
 * Shared base for the integration tests. Its static block runs once per JVM before any Spring
 * context starts. It empties Redis database 1, starts the comm node and platform stubs, starts a
 * producer for sending messages in, and starts a probe consumer that records every message on
 * ws_node under the listed tags. Tests then poll that record, or any condition, with await,
 * awaitMessage and sentTo for up to 30 seconds. They act as another service by signing with sign
 * and publishing with send.
 */
package com.syviren;

import static org.junit.jupiter.api.Assertions.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syviren.build.rocketmq.ConsumerNode;

import io.lettuce.core.RedisClient;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.common.message.MessageExt;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

import stubs.CommNodeStub;
import stubs.PlatformStub;

/**
 * Runs the centre on real Redis, MariaDB and RocketMQ, with the comm node and platform stand-ins on
 * 19101/19102. A probe consumer records what the centre sends to the other services' tags.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
public abstract class CenterTestBase {

	protected static final String CENTER = "inhe-ami-center-test";
	protected static final String IOT = "inhe-iot-server-test";
	protected static final String NAMESRV = "127.0.0.1:9876";
	/**
	 * Grows for the life of the JVM and is never cleared, so tests must match on unique codes and
	 * not count all messages. CopyOnWriteArrayList lets the consumer threads append while tests
	 * iterate over it.
	 */
	protected static final List<MessageExt> received = new CopyOnWriteArrayList<>();
	private static DefaultMQProducer producer;

	static {
		RedisClient redis = RedisClient.create("redis://127.0.0.1:6379/1");
		// Emptying database 1 stops queues and keys left by earlier runs from leaking into these
		// tests.
		redis.connect().sync().flushdb();
		redis.shutdown();
		try {
			CommNodeStub.main(new String[] { "19101", "" });
			PlatformStub.main(new String[] { "19102", "center-pwd", "30" });
			producer = new DefaultMQProducer("test_producer");
			producer.setNamesrvAddr(NAMESRV);
			producer.setInstanceName("test");
			producer.start();
			DefaultMQPushConsumer probe = new DefaultMQPushConsumer("test_probe");
			probe.setNamesrvAddr(NAMESRV);
			probe.setInstanceName("test");
			// "||" joins the tags, so the probe sees messages for the IoT server and for every
			// downstream service tag.
			probe.subscribe("ws_node", IOT + " || inhe-ami-event || inhe-ami-store || inhe-ami-rcoll || inhe-ami-control || inhe-ami-vee");
			probe.registerMessageListener((MessageListenerConcurrently) (msgs, context) -> {
				received.addAll(msgs);
				return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
			});
			probe.start();
		} catch (Exception e) {
			// A failure here fails class initialisation (ExceptionInInitializerError), so every
			// test in every subclass fails.
			throw new IllegalStateException(e);
		}
	}

	@Autowired
	protected TestRestTemplate rest;

	@Autowired
	protected JdbcTemplate jdbc;

	@Autowired
	private ApplicationContext context;

	/** Waits until the centre's consumers have their queues, so no message sent to them is missed. */
	@BeforeEach
	void awaitConsumers() {
		Map<String, ConsumerNode> consumers = context.getBeansOfType(ConsumerNode.class);
		// A consumer counts as ready once rebalancing has given it at least one process queue.
		await("consumers balanced", () -> consumers.values().stream()
				.allMatch(c -> !c.getDefaultMQPushConsumerImpl().getRebalanceImpl().getProcessQueueTable().isEmpty()));
	}

	protected static void await(String what, Supplier<Boolean> condition) {
		// The deadline is 30 seconds with a check every 200 milliseconds, about 150 checks. A null
		// from the condition counts as not yet true.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(condition.get())) {
				return;
			}
			sleep(200);
		}
		fail("timed out waiting for " + what);
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The body of the first message on the tag that matches, waiting for it. */
	protected static JSONObject awaitMessage(String tag, Predicate<JSONObject> match) {
		// A one-element array lets the lambda pass the match out, because local variables captured
		// by a lambda must be effectively final.
		JSONObject[] found = new JSONObject[1];
		await("a message on " + tag, () -> {
			// The first match in arrival order wins, which can be a message from an earlier test
			// if the predicate is not specific enough.
			for (MessageExt msg : received) {
				JSONObject body = JSON.parseObject(new String(msg.getBody(), StandardCharsets.UTF_8));
				if (tag.equals(msg.getTags()) && match.test(body)) {
					found[0] = body;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** How many messages the service on the tag got that name the command. */
	protected static long sentTo(String tag, String code) {
		// Counts by substring on the raw body, so a message counts if the code appears anywhere in
		// it.
		return received.stream().filter(m -> tag.equals(m.getTags()) && new String(m.getBody(), StandardCharsets.UTF_8).contains(code)).count();
	}

	/** Signs the message as the services do: md5 of the body without sign. */
	protected static JSONObject sign(JSONObject body) {
		// sign is removed first, so the digest covers the body without it, in the same way
		// SendCmd0112 hashes before adding sign; signing the same body twice gives the same
		// result.
		body.remove("sign");
		body.put("sign", DigestUtils.md5Hex(body.toString()));
		return body;
	}

	protected static void send(String tag, JSONObject body) throws Exception {
		// Each message gets a random key, and the body is encoded as UTF-8 explicitly.
		producer.send(new Message("ws_node", tag, UUID.randomUUID().toString(), body.toString().getBytes(StandardCharsets.UTF_8)));
	}

	/** The result of an endpoint that answers a ResultInfo. */
	protected JSONObject getResult(String url) {
		// The raw JSON is parsed so the caller can read the "result" field.
		return JSON.parseObject(rest.getForObject(url, String.class));
	}
}
