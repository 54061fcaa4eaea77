/*
 * Drives the centre end to end with signed $0052, $0053 and $0064 messages and checks where each
 * one lands. $0053 flux reports are summed into one aa_flux_detail row per device and HOUR, while
 * $0052 and $0064 are passed on, re-signed, to the event and control topics. The test endpoints
 * read and clear the Redis command cache. Each test builds a message, signs it with the inherited
 * sign, sends it with send, and then polls with await or awaitMessage, because results appear only
 * after the message has been consumed.
 */
package com.syviren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syviren.build.redis.InheRedisTemplate;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** $0052, $0053, $0064 and the test endpoints. */
class MessagesTest extends CenterTestBase {

	/**
	 * The hour that every flux row here is keyed on. Each flux test first deletes rows with this
	 * now_time so the sums start from zero.
	 */
	static final String HOUR = "2001-02-03 04";

	@Autowired
	InheRedisTemplate redisTemplate;

	/**
	 * Builds a signed $0053 for one device and time span. Only up_times varies; up_flow 100,
	 * down_times 1 and down_flow 10 are fixed, so each call adds up_times+1 messages and 110
	 * bytes.
	 */
	static JSONObject flux(String dev, String stime, String etime, int up) {
		JSONObject content = new JSONObject();
		content.put("dev", dev);
		content.put("stime", stime);
		content.put("etime", etime);
		content.put("up_times", up);
		content.put("up_flow", 100);
		content.put("down_times", 1);
		content.put("down_flow", 10);
		JSONObject _0053 = new JSONObject();
		_0053.put("cmd", "$0053");
		_0053.put("content", content);
		return sign(_0053);
	}

	/**
	 * Reads the single row with time_type '2' for device M1, the device that dev AAA resolves to
	 * in the test data.
	 */
	Map<String, Object> fluxRow() {
		return jdbc.queryForMap("select * from aa_flux_detail where device_id = 'M1' and time_type = '2' and now_time = ?", HOUR);
	}

	static void assertSigned(JSONObject body) {
		JSONObject copy = JSON.parseObject(body.toString());
		// Arguments run left to right, so the sign is removed before the copy is serialised and
		// the md5 covers every other field. Working on a parsed copy leaves body untouched.
		assertEquals(copy.remove("sign"), DigestUtils.md5Hex(copy.toString()));
	}

	@Test
	void fluxIsAddedUpPerHour() throws Exception {
		jdbc.update("delete from aa_flux_detail where now_time = ?", HOUR);
		send(CENTER, flux("AAA", HOUR + ":00:00", HOUR + ":05:00", 2));
		// The first report spans five minutes, so the row starts with duration_min 5.
		await("flux row", () -> jdbc.queryForObject("select count(*) from aa_flux_detail where now_time = ?", Integer.class, HOUR) == 1);
		assertEquals(5, fluxRow().get("duration_min"));
		assertEquals("MTR-0001", fluxRow().get("device_num"));

		// A second report in the same hour adds to the existing row: up_msg 2+3=5, duration 5+3=8,
		// total_msg (2+1)+(3+1)=7, total_byte 2×110=220.
		send(CENTER, flux("AAA", HOUR + ":10:00", HOUR + ":13:00", 3));
		// Waits on up_msg because it reaches 5 only once the second report is merged.
		await("accumulated", () -> (Integer) fluxRow().get("up_msg") == 5);
		Map<String, Object> row = fluxRow();
		assertEquals(8, row.get("duration_min"));
		assertEquals(7, row.get("total_msg"));
		assertEquals(220, row.get("total_byte"));
	}

	@Test
	void requestTaskRunsFluxAndIgnoresUnknownDevices() {
		jdbc.update("delete from aa_flux_detail where now_time = ?", HOUR);
		// An unknown dev still gets the answer "0" but writes no row, so the reply alone does not
		// tell a processed report from a skipped one.
		assertEquals("0", rest.postForObject("/api/test/request_task", flux("NOSUCH", HOUR + ":00:00", HOUR + ":05:00", 1).toString(), String.class));
		assertEquals(0, jdbc.queryForObject("select count(*) from aa_flux_detail where now_time = ?", Integer.class, HOUR));
		assertEquals("0", rest.postForObject("/api/test/request_task", flux("AAA", HOUR + ":00:00", HOUR + ":05:00", 1).toString(), String.class));
		assertEquals(1, fluxRow().get("up_msg"));
	}

	@Test
	void eventGoesToEventService() throws Exception {
		String mark = UUID.randomUUID().toString();
		JSONObject _0052 = new JSONObject();
		_0052.put("cmd", "$0052");
		_0052.put("content", JSON.parseObject("{\"dev\":\"AAA\",\"mark\":\"" + mark + "\"}"));
		send(CENTER, sign(_0052));
		// The random mark picks this test's message out of anything else on the topic, and the
		// forwarded body must carry a valid sign of its own.
		assertSigned(awaitMessage("inhe-ami-event", b -> mark.equals(b.getJSONObject("content").getString("mark"))));
	}

	@Test
	void controlGoesToControlService() throws Exception {
		String mark = UUID.randomUUID().toString();
		JSONObject _0064 = new JSONObject();
		_0064.put("cmd", "$0064");
		_0064.put("source", "other");
		_0064.put("content", JSON.parseObject("{\"mark\":\"" + mark + "\"}"));
		send(CENTER, sign(_0064));
		JSONObject body = awaitMessage("inhe-ami-control", b -> mark.equals(b.getJSONObject("content").getString("mark")));
		// The source is rewritten to CENTER, so the sign checked next must have been computed
		// after that change.
		assertEquals(CENTER, body.getString("source"));
		assertSigned(body);
	}

	@Test
	void commandCacheEndpoints() {
		String key = "CMD_INFO" + UUID.randomUUID();
		// A random key keeps this entry apart from other runs. get_cmd lists it under the
		// CMD_DEVAAA heading, indented with five non-breaking spaces and opened with a bracket.
		assertEquals("success", rest.getForObject("/api/test/zset?v=" + key + "&s=1", String.class));
		assertTrue(rest.getForObject("/api/test/get_cmd", String.class).contains("CMD_DEVAAA<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;[" + key));
		// Passed as a URI variable so the < is encoded on the way; the listing must show it
		// escaped as &lt;.
		rest.getForObject("/api/test/zset?v={v}&s=1", String.class, "x<y");
		assertTrue(rest.getForObject("/api/test/get_cmd", String.class).contains("x&lt;y]"));
		// After clearing, the key is gone from get_cmd. get_all lists Redis keys with their
		// values, here one set directly with a one-minute expiry.
		assertEquals("clear success!", rest.getForObject("/api/test/clear_cmd", String.class));
		assertFalse(rest.getForObject("/api/test/get_cmd", String.class).contains(key));
		redisTemplate.set(key, "v", 1, TimeUnit.MINUTES);
		assertTrue(rest.getForObject("/api/test/get_all", String.class).contains(key + "<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;v"));
	}
}
