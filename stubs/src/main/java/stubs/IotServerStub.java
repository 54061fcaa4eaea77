/*
 * Stand-in for the IoT server and for the services the centre sends to (event, store, rcoll,
 * control, vee). Not the real service: it prints every message it receives on their tags, and for
 * each command of a $0060 sends a signed $0061 back to the sender's tag with result S and data
 * "<field>=<value>".
 * Usage: IotServerStub [namesrv=127.0.0.1:9876] [iot tag=inhe-iot-server] [value=12.34]
 */
package stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.common.message.MessageExt;

public class IotServerStub {

	public static void main(String[] args) throws Exception {
		String namesrv = args.length > 0 ? args[0] : "127.0.0.1:9876";
		String iotTag = args.length > 1 ? args[1] : "inhe-iot-server";
		String value = args.length > 2 ? args[2] : "12.34";

		DefaultMQProducer producer = new DefaultMQProducer("stub_iot_producer");
		producer.setNamesrvAddr(namesrv);
		producer.setInstanceName("stub_iot");
		producer.start();

		DefaultMQPushConsumer consumer = new DefaultMQPushConsumer("stub_iot_consumer");
		consumer.setNamesrvAddr(namesrv);
		consumer.setInstanceName("stub_iot");
		consumer.subscribe("ws_node", String.join(" || ", iotTag, "inhe-ami-event", "inhe-ami-store",
				"inhe-ami-rcoll", "inhe-ami-control", "inhe-ami-vee"));
		consumer.registerMessageListener((MessageListenerConcurrently) (msgs, context) -> {
			for (MessageExt msg : msgs) {
				String body = new String(msg.getBody(), StandardCharsets.UTF_8);
				System.out.println("[" + msg.getTags() + "] " + body);
				JSONObject json = JSONObject.parseObject(body);
				if (iotTag.equals(msg.getTags()) && "$0060".equals(json.getString("cmd"))) {
					try {
						reply(producer, iotTag, json, value);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
		});
		consumer.start();
		System.out.println("IoT stand-in listening on ws_node, tag " + iotTag);
	}

	private static void reply(DefaultMQProducer producer, String iotTag, JSONObject request, String value) throws Exception {
		JSONObject com = request.getJSONObject("content");
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		JSONArray content = new JSONArray();
		for (Object o : com.getJSONArray("cmds")) {
			JSONObject task = (JSONObject) o;
			JSONObject rev = new JSONObject();
			rev.put("head", task.getString("head"));
			rev.put("cmd", task.getString("cmd"));
			rev.put("dev", com.getString("dev"));
			rev.put("result", "S");
			rev.put("data", task.getString("field") + "=" + value);
			rev.put("packet", "");
			rev.put("stime", now);
			rev.put("rtime", now);
			rev.put("ptime", now);
			rev.put("etime", now);
			rev.put("op_times", "1");
			content.add(rev);
		}
		JSONObject _0061 = new JSONObject();
		_0061.put("cmd", "$0061");
		_0061.put("source", iotTag);
		_0061.put("content", content);
		_0061.put("timestamp", System.currentTimeMillis());
		_0061.put("sign", DigestUtils.md5Hex(_0061.toString()));
		String tag = request.getString("source");
		producer.send(new Message("ws_node", tag, UUID.randomUUID().toString(), _0061.toString().getBytes(StandardCharsets.UTF_8)));
		System.out.println("-> [" + tag + "] " + _0061);
	}
}
