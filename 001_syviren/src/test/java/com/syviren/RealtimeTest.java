/*
 * Follows a meter command from request to result. The centre sends a $0060 to the IoT topic, a
 * $0061 answer is fed back in, and the outcome is reported through exec, get, rexec and the web
 * socket. exec starts a command and returns its code. await0060 waits for the matching $0060 and
 * checks its sign, and answer turns that $0060 into a signed $0061 for the same head and cmd,
 * which send posts to the centre. Tests then check the stored result, the amr_cmd_history and
 * amr_cmd rows, and which service topics received the outcome.
 */
package com.syviren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syviren.build.redis.InheRedisTemplate;
import com.syviren.build.rocketmq.MessageProcessorImpl;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.rocketmq.common.message.MessageExt;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;

/** A command to a meter and its result. */
class RealtimeTest extends CenterTestBase {

	@LocalServerPort
	int port;

	@Autowired
	MessageProcessorImpl messageProcessor;

	@Autowired
	InheRedisTemplate redisTemplate;

	String exec(String dev, String field, String params) {
		return exec(dev, field, params, "");
	}

	/**
	 * params travel in value as Base64 of their UTF-8 bytes. other names an extra service topic
	 * that should also get the result, empty for none. The result field returned is the new
	 * command code.
	 */
	String exec(String dev, String field, String params, String other) {
		String value = Base64.getEncoder().encodeToString(params.getBytes(StandardCharsets.UTF_8));
		return getResult("/api/real/rest/exec?dev=" + dev + "&field=" + field + "&value=" + value + "&operator=test&other=" + other).getString("result");
	}

	/**
	 * The result is itself JSON text, so it is parsed a second time. Its result field is W while
	 * waiting, then S or F.
	 */
	JSONObject get(String code) {
		return JSON.parseObject(getResult("/api/real/rest/get?cmd=" + code).getString("result"));
	}

	/** The $0060 that carries the command, with its valid sign. */
	static JSONObject await0060(String code) {
		// Matches on the cmd of the first cmds entry, which carries the command code, so commands
		// from other tests are skipped. The sign is checked on a parsed copy after removing it.
		JSONObject body = awaitMessage(IOT, b -> "$0060".equals(b.getString("cmd"))
				&& code.equals(b.getJSONObject("content").getJSONArray("cmds").getJSONObject(0).getString("cmd")));
		JSONObject copy = JSON.parseObject(body.toString());
		assertEquals(copy.remove("sign"), DigestUtils.md5Hex(copy.toString()));
		return body;
	}

	/** The IoT server's $0061 answer to a $0060. */
	static JSONObject answer(JSONObject request, String data) {
		return answer(request, "S", data);
	}

	/**
	 * Copies head and cmd from the first task so the centre can match the answer to its command.
	 * result S marks success and F failure. The content array holds one answer, which callers may
	 * extend and then re-sign.
	 */
	static JSONObject answer(JSONObject request, String result, String data) {
		JSONObject task = request.getJSONObject("content").getJSONArray("cmds").getJSONObject(0);
		JSONObject rev = new JSONObject();
		rev.put("head", task.getString("head"));
		rev.put("cmd", task.getString("cmd"));
		rev.put("result", result);
		rev.put("data", data);
		rev.put("stime", "2026-12-01 10:00:00");
		rev.put("op_times", "1");
		JSONObject _0061 = new JSONObject();
		_0061.put("cmd", "$0061");
		_0061.put("source", IOT);
		_0061.put("content", new JSONArray(java.util.List.of(rev)));
		return sign(_0061);
	}

	@Test
	void readComesBackWithPtct() throws Exception {
		String code = exec("AAA", "00010000", "-");
		JSONObject request = await0060(code);
		// A read with params "-" goes out as the dev followed by |1.
		assertEquals("AAA|1", request.getJSONObject("content").getJSONArray("cmds").getJSONObject(0).getString("params"));
		assertEquals("CON001", request.getJSONObject("content").getString("con"));
		// Until the answer arrives, the stored result is W.
		assertEquals("W", get(code).getString("result"));

		send(CENTER, answer(request, "00010000=12.34"));
		await("result", () -> "S".equals(get(code).getString("result")));
		JSONObject result = get(code);
		assertEquals("00010000=12.34", result.getString("data"));
		// data_ptct is the value times the device's ratio: 12.34 × 60 = 740.40, as getPtctValue
		// gives in AmiUtilTest.
		assertEquals("00010000=740.40", result.getString("data_ptct"));
		assertEquals("S", jdbc.queryForObject("select op_result from amr_cmd_history where code = ?", String.class, code));
		awaitMessage("inhe-ami-store", b -> code.equals(b.getJSONObject("content").getString("code")));

		// With the CMD_INFO cache entry deleted, get still returns the ratio-applied data, so it
		// does not rest on that key alone.
		redisTemplate.delete("CMD_INFO" + code);
		assertEquals("00010000=740.40", get(code).getString("data_ptct"));
		// An unknown code is answered with -93051.
		assertEquals(-93051, getResult("/api/real/rest/get?cmd=nosuchcode").getIntValue("code"));
	}

	@Test
	void resultsReachTheServicesThatWantThem() throws Exception {
		// Because other is inhe-ami-control, that topic gets the $0061 itself. 03000002 is an
		// event field, so inhe-ami-event also gets its data, the part after =.
		String event = exec("AAA", "03000002", "-", "inhe-ami-control");
		send(CENTER, answer(await0060(event), "03000002=5"));
		awaitMessage("inhe-ami-control", b -> "$0061".equals(b.getString("cmd")) && b.toString().contains(event));
		assertEquals("5", awaitMessage("inhe-ami-event", b -> "03000002".equals(b.getJSONObject("content").getString("field"))).getJSONObject("content").getString("data"));

		String failed = exec("AAA", "00010000", "-");
		// A failed read with data -1 goes to inhe-ami-vee with source_code set to the command and
		// data_type 1, which is what checkDataType gives for 00010000.
		send(CENTER, answer(await0060(failed), "F", "-1"));
		assertEquals("1", awaitMessage("inhe-ami-vee", b -> failed.equals(b.getJSONObject("content").getString("source_code"))).getJSONObject("content").getString("data_type"));

		// two day-field results in one $0061 go to rcoll once, signed
		String day1 = exec("AAA", "05060101", "-"), day2 = exec("AAA", "05060102", "-");
		JSONObject batch = answer(await0060(day1), "05060101=1");
		// Appends the second answer to the first's content array. The edit breaks the old sign, so
		// the batch is signed again before sending.
		batch.put("content", new JSONArray(java.util.List.of(batch.getJSONArray("content").get(0), answer(await0060(day2), "05060102=2").getJSONArray("content").get(0))));
		send(CENTER, sign(batch));
		MessagesTest.assertSigned(awaitMessage("inhe-ami-rcoll", b -> b.toString().contains(day2)));
		// The pause gives any duplicate time to arrive before checking that day1 went to rcoll
		// only once.
		sleep(2000);
		assertEquals(1, sentTo("inhe-ami-rcoll", day1));
	}

	@Test
	void setCarriesPasswordAndMeasureCode() {
		// For a set field, the params become dev, 000000, the value and 1, joined by |.
		String code = exec("AAA", "04000101W", "20261215");
		JSONObject task = await0060(code).getJSONObject("content").getJSONArray("cmds").getJSONObject(0);
		assertEquals("AAA|000000|20261215|1", task.getString("params"));
		String apn = exec("AAA", "CONAPN18W", "apn|cmnet");
		// A value that contains | keeps its parts and gains ;$EMPTY before the closing |1.
		assertEquals("AAA|000000|apn|cmnet;$EMPTY|1", await0060(apn).getJSONObject("content").getJSONArray("cmds").getJSONObject(0).getString("params"));
	}

	@Test
	void unknownDeviceFails() {
		// No wait follows exec, so the F result with data -94030 must already be stored, both for
		// get and in amr_cmd_history, when exec returns.
		String code = exec("NOSUCH", "00010000", "-");
		JSONObject result = get(code);
		assertEquals("F", result.getString("result"));
		assertEquals("-94030", result.getString("data"));
		assertEquals("-94030", jdbc.queryForObject("select op_reslut_data from amr_cmd_history where code = ?", String.class, code));
	}

	@Test
	void rexecSendsStoredCommandAgain() throws Exception {
		String code = exec("AAA", "00010000", "-");
		send(CENTER, answer(await0060(code), "00010000=1"));
		// rexec works from the stored command, so the test first waits for its history row.
		await("history row", () -> jdbc.queryForObject("select count(*) from amr_cmd_history where code = ?", Integer.class, code) == 1);

		assertEquals(code, getResult("/api/real/rest/rexec?cmd=" + code).getString("result"));
		// rexec sends the same code to the IoT topic a second time.
		await("second $0060", () -> sentTo(IOT, code) == 2);
		assertEquals(-93051, getResult("/api/real/rest/rexec?cmd=nosuchcode").getIntValue("code"));
	}

	@Test
	void webSocketExecGetsResultPushed() throws Exception {
		BlockingQueue<String> inbox = new LinkedBlockingQueue<>();
		// Every text frame from the server goes into inbox, so replies are read in order with
		// timed polls.
		Session session = ContainerProvider.getWebSocketContainer().connectToServer(new Endpoint() {
			@Override
			public void onOpen(Session session, EndpointConfig config) {
				session.addMessageHandler(String.class, (MessageHandler.Whole<String>) inbox::add);
			}
		}, ClientEndpointConfig.Builder.create().build(), URI.create("ws://127.0.0.1:" + port + "/api/real/socket"));

		session.getBasicRemote().sendText("{\"type\":\"exec\",\"data\":{\"dev\":\"AAA\",\"field\":\"00010000\",\"params\":\"-\"}}");
		// The first reply answers the exec frame with the new code. The result arrives later as a
		// separate pushed frame.
		String code = JSON.parseObject(inbox.poll(10, TimeUnit.SECONDS)).getString("result");
		send(CENTER, answer(await0060(code), "00010000=2"));
		JSONObject pushed = JSON.parseObject(inbox.poll(30, TimeUnit.SECONDS));
		assertEquals(code, pushed.getString("code"));
		assertEquals("S", pushed.getString("result"));

		// A frame without a type is answered with code -110300.
		session.getBasicRemote().sendText("{\"data\":\"x\"}");
		assertEquals(-110300, JSON.parseObject(inbox.poll(10, TimeUnit.SECONDS)).getIntValue("code"));
		session.close();
	}

	@Test
	void command0069IsSent() throws Exception {
		// A fresh code without dashes, used to find both the $0060 and the amr_cmd row.
		String code = UUID.randomUUID().toString().replace("-", "");
		JSONObject fieldJson = new JSONObject();
		fieldJson.put("code", code);
		fieldJson.put("head", "inhe-ami-control/1");
		fieldJson.put("field", "00010000");
		fieldJson.put("cmd_type", "TASK");
		fieldJson.put("params", "-");
		JSONObject _0069 = new JSONObject();
		_0069.put("cmd", "$0069");
		_0069.put("addr", "AAA");
		_0069.put("field_json", fieldJson);
		// $0069 makes the centre issue the command described in field_json. It goes out as AAA|1
		// and is stored in amr_cmd with is_task Y.
		send(CENTER, sign(_0069));
		assertEquals("AAA|1", await0060(code).getJSONObject("content").getJSONArray("cmds").getJSONObject(0).getString("params"));
		await("amr_cmd row", () -> jdbc.queryForObject("select count(*) from amr_cmd where code = ? and is_task = 'Y'", Integer.class, code) == 1);
	}

	@Test
	void wrongSignChangesNothing() {
		String code = exec("AAA", "00010000", "-");
		JSONObject forged = answer(await0060(code), "00010000=1");
		forged.getJSONArray("content").getJSONObject(0).put("data", "00010000=999");
		// data was changed after signing, so the sign no longer matches. The message is handed
		// straight to handleMessage, without the broker.
		MessageExt msg = new MessageExt();
		msg.setBody(forged.toString().getBytes(StandardCharsets.UTF_8));
		// true means the message counts as consumed and is not redelivered. The result stays W, so
		// the forged answer was dropped.
		assertTrue(messageProcessor.handleMessage(msg));
		assertEquals("W", get(code).getString("result"));
	}
}
