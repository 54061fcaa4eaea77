/*
 * Integration tests for the centre's background work. They cover the online list taken from the
 * comm node stub, online changes written to am_device and logged in amr_online, and commands
 * queued until their device is online. They also cover waiting commands recorded in amr_cmd,
 * expired commands failing, and exec-task moving rows to history. Tests that change the online
 * list set it back to empty so that later tests start with every device offline.
 */
package com.syviren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syviren.build.redis.InheRedisTemplate;
import com.syviren.center.redis.RedisExpirationListener;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;

/** The loops that start with the program, and exec-task. */
class BackgroundTest extends CenterTestBase {

	@Autowired
	RedisExpirationListener redisExpirationListener;

	@Autowired
	InheRedisTemplate redisTemplate;

	void online(String addresses) {
		// Posts a comma-separated address list to the comm node stub, which then reports those
		// devices as online.
		new RestTemplate().postForObject("http://127.0.0.1:19101/online-list", addresses, String.class);
		// Waits until the centre reports the same number of devices. The empty string is counted
		// as 0 because "".split(",") gives one item.
		await("online list " + addresses, () -> getResult("/api/test/online-devs").getJSONArray("result").size() == (addresses.isEmpty() ? 0 : addresses.split(",").length));
	}

	String onlines(String addr) {
		// Reads the Y/N online flag that the centre writes for the device.
		return jdbc.queryForObject("select onlines from am_device where device_address = ?", String.class, addr);
	}

	String exec() {
		// The value is sent Base64-encoded, here as the encoding of "-", and the endpoint returns
		// the new command code.
		String value = Base64.getEncoder().encodeToString("-".getBytes(StandardCharsets.UTF_8));
		return getResult("/api/real/rest/exec?dev=AAA&field=00010000&value=" + value).getString("result");
	}

	void insertCmd(String code, String cmdType, String refCode, Timestamp invalid) {
		// Each row is a waiting command for AAA on 00010000, and the invalid time passed in
		// decides whether it has expired.
		jdbc.update("insert into amr_cmd (code, device_address, cmd, cmd_type, cmd_ref_code, op_status, op_result, op_time, invalid_time) "
				+ "values (?, 'AAA', '00010000', ?, ?, '1', 'W', now(), ?)", code, cmdType, refCode, invalid);
	}

	@Test
	void onlineDevicesFollowTheCommNode() {
		online("AAA,XYZ");
		assertTrue(getResult("/api/test/online-devs").getJSONArray("result").containsAll(java.util.List.of("AAA", "XYZ")));
		online("");
	}

	@Test
	void onlineChangesAreWrittenAndLogged() {
		online("");
		await("AAA offline", () -> "N".equals(onlines("AAA")));
		// The window starts one second before AAA comes online, so the row logged for that change
		// is counted, and exactly one row means one log entry per change.
		Timestamp since = new Timestamp(System.currentTimeMillis() - 1000);
		online("AAA");
		await("AAA online", () -> "Y".equals(onlines("AAA")));
		assertEquals(1, jdbc.queryForObject("select count(*) from amr_online where device_address = 'AAA' and onlines = 'Y' and cdate >= ?", Integer.class, since));
		online("");
		await("AAA offline again", () -> "N".equals(onlines("AAA")));
	}

	@Test
	void queuedCommandGoesOutOnlyWhileOnline() {
		online("");
		String code = exec();
		RealtimeTest.await0060(code);
		assertEquals("success", rest.getForObject("/api/test/zset?v=CMD_INFO" + code + "&s=9", String.class));
		// After 12 seconds with AAA still offline, the device queue must still hold the one
		// command, so the loop keeps it and does not drop it.
		sleep(12000);
		assertEquals(1L, redisTemplate.zsize("CMD_DEVAAA"));

		online("AAA");
		// Two messages on the IoT tag name the code: the first one and the one sent once AAA is
		// online.
		await("sent again", () -> sentTo(IOT, code) == 2);
		await("queue empty", () -> redisTemplate.zsize("CMD_DEVAAA") == 0);
		online("");
	}

	@Test
	void waitingCommandIsInsertedIntoAmrCmd() {
		String code = exec();
		// A command made by a realtime exec request is recorded as waiting ('W') and as not a task
		// ('N').
		await("amr_cmd row", () -> jdbc.queryForObject("select count(*) from amr_cmd where code = ? and op_result = 'W' and is_task = 'N'", Integer.class, code) == 1);

		// a command whose insert fails stays queued until a later round succeeds
		String failing = UUID.randomUUID().toString();
		// A row already exists under this code, which makes the centre's insert of the queued copy
		// fail until that row is deleted two seconds later.
		insertCmd(failing, "TASK", "-", new Timestamp(System.currentTimeMillis() + 600000));
		JSONObject cmd = JSON.parseObject(redisTemplate.getValue("CMD_INFO" + code));
		cmd.put("code", failing);
		redisTemplate.set("CMD_INFO" + failing, cmd.toString(), 10, TimeUnit.MINUTES);
		redisTemplate.zset("CMD_UPDATE", "CMD_INFO" + failing, 9d, 999999L, TimeUnit.DAYS);
		sleep(2000);
		jdbc.update("delete from amr_cmd where code = ?", failing);
		// The row that is finally inserted comes from the queued copy, so it has that copy's
		// cmd_type 'R-READ' and not the 'TASK' of the deleted row.
		await("inserted later", () -> jdbc.queryForObject("select count(*) from amr_cmd where code = ? and cmd_type = 'R-READ'", Integer.class, failing) == 1);
	}

	@Test
	void expiredCommandsFail() {
		String read = UUID.randomUUID().toString(), other = UUID.randomUUID().toString();
		Timestamp past = new Timestamp(System.currentTimeMillis() - 60000);
		insertCmd(read, "READ", "-", past);
		insertCmd(other, "R-READ", "-", past);

		// Called directly so the checks below can run at once without await.
		redisExpirationListener.clearExpir();

		// A READ command stays in amr_cmd and is marked F with -30200.
		assertEquals("F/-30200", jdbc.queryForObject("select concat(op_result, '/', op_reslut_data) from amr_cmd where code = ?", String.class, read));
		// An R-READ command is moved to amr_cmd_history with the same failure.
		assertEquals(0, jdbc.queryForObject("select count(*) from amr_cmd where code = ?", Integer.class, other));
		assertEquals("F/-30200", jdbc.queryForObject("select concat(op_result, '/', op_reslut_data) from amr_cmd_history where code = ?", String.class, other));
		JSONObject vee = awaitMessage("inhe-ami-vee", b -> other.equals(b.getJSONObject("content").getString("source_code")));
		// It also sends a $0112 to inhe-ami-vee with data_type "1", because 00010000 starts with
		// "00" in AmiUtil.checkDataType.
		assertEquals("1", vee.getJSONObject("content").getString("data_type"));
	}

	@Test
	void execTaskMovesPendingCommandsToHistory() {
		String ref = UUID.randomUUID().toString(), code = UUID.randomUUID().toString();
		insertCmd(code, "TASK", ref, new Timestamp(System.currentTimeMillis() + 600000));
		// exec-task with the reference code must empty amr_cmd of that code and leave the row in
		// history.
		assertEquals(true, getResult("/api/cmd/exec-task?refCode=" + ref + "&field=00010000").getBoolean("result"));
		assertEquals(0, jdbc.queryForObject("select count(*) from amr_cmd where cmd_ref_code = ?", Integer.class, ref));
		assertEquals(1, jdbc.queryForObject("select count(*) from amr_cmd_history where code = ?", Integer.class, code));
	}
}
