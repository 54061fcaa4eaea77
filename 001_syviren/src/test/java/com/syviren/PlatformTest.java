/*
 * Checks InhePlatformClient and the centre's own platform entry points. request answers whatever
 * the platform sends back, and forward delivers a signed message to this server's push path. push
 * and roleDetail refuse bad versions and signs with error codes. Tests that call the platform
 * first wait in awaitRegistered, because the client only answers once the centre has registered.
 */
package com.syviren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syviren.build.exception.InheExceptionBase;
import com.syviren.client.InheMessage;
import com.syviren.client.InhePlatformClient;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;

/** The platform client against the platform stand-in, and the platform's way in. */
class PlatformTest extends CenterTestBase {

	@LocalServerPort
	int port;

	@Autowired
	InhePlatformClient client;

	/**
	 * Builds a message with only action, target and body set; forwards pass a null action and
	 * requests a null target.
	 */
	InheMessage message(String action, String target, String body) {
		InheMessage message = new InheMessage();
		message.setAction(action);
		message.setTarget(target);
		message.setBody(body);
		return message;
	}

	/** The centre registers at start, and again while the platform stand-in answers no token. */
	void awaitRegistered() {
		// Any exception counts as not yet registered, so polling continues until an echo comes
		// back non-null.
		await("registered", () -> {
			try {
				return client.request(message("echo", null, "x")) != null;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	void requestAnswersWhatThePlatformReturns() throws Exception {
		awaitRegistered();
		assertEquals("hello", client.request(message("echo", null, "hello")));
		assertEquals("hello", getResult("/api/test/request?action=echo&body=hello").getString("result"));
		// Without an action, the request endpoint answers code -100906 instead of a result.
		assertEquals(-100906, getResult("/api/test/request?body=x").getIntValue("code"));
	}

	@Test
	void forwardRunsTheMessageThroughPush() throws Exception {
		awaitRegistered();
		String mark = UUID.randomUUID().toString();
		JSONObject _0052 = new JSONObject();
		_0052.put("cmd", "$0052");
		_0052.put("content", JSON.parseObject("{\"mark\":\"" + mark + "\"}"));
		// The target is this server's own address, so the forward comes back into its push path
		// and the $0052 is handled like one from the platform, ending on inhe-ami-event.
		assertEquals("0", client.forward(message(null, "127.0.0.1:" + port, sign(_0052).toString())));
		awaitMessage("inhe-ami-event", b -> mark.equals(b.getJSONObject("content").getString("mark")));

		// An unknown command number makes forward throw InheExceptionBase carrying -110002.
		String unknown = sign(JSON.parseObject("{\"cmd\":\"$0999\"}")).toString();
		assertEquals(-110002, assertThrows(InheExceptionBase.class, () -> client.forward(message(null, "127.0.0.1:" + port, unknown))).getErrorCode());
	}

	@Test
	void pushChecksVersionAndSign() {
		// Version 0 is refused with -101017. With version 1, the same body with its bad sign gets
		// -101016 from roleDetail.
		JSONObject request = JSON.parseObject("{\"version\":0,\"send\":\"1\",\"body\":\"{}\",\"sign\":\"bad\"}");
		assertEquals(-101017, JSON.parseObject(rest.postForObject("/api/client/push", request.toString(), String.class)).getIntValue("code"));
		request.put("version", 1);
		assertEquals(-101016, JSON.parseObject(rest.postForObject("/api/client/roleDetail", request.toString(), String.class)).getIntValue("code"));
	}
}
