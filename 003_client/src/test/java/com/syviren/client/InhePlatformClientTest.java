package com.syviren.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.alibaba.fastjson.JSON;
import com.syviren.build.exception.InheExceptionBase;
import com.syviren.build.result.ResultInfo;
import com.syviren.client.config.RestTemplateConfig;

import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

/** Registration, its renewal and retries, and the request checks. */
@SpringBootTest(classes = { InhePlatformClient.class, RestTemplateConfig.class }, properties = {
		"spring.application.name=test-app", "inhe.platformClient.svrUrl=http://127.0.0.1:1", "inhe.platformClient.pwd=pw" })
class InhePlatformClientTest {

	// Must equal the svrUrl property followed by /api/client/, since every expectation matches on
	// the full URL.
	static final String URL = "http://127.0.0.1:1/api/client/";

	@Autowired
	RestTemplate restTemplate;

	@Autowired
	InhePlatformClient client;

	// Wraps a result in a ResultInfo as the platform would answer it.
	static String answer(Object result) {
		return JSON.toJSONString(new ResultInfo(result));
	}

	static InheMessage message(String action, String target) {
		InheMessage message = new InheMessage();
		message.setAction(action);
		message.setTarget(target);
		message.setBody("ping");
		return message;
	}

	@Test
	void registersAfterRetryAgainAtExpiryAndRequestsWithToken() throws Exception {
		long start = System.currentTimeMillis();
		// No registration has succeeded yet, so there is no token and the request is refused with
		// -100905.
		assertEquals(-100905, assertThrows(InheExceptionBase.class, () -> client.request(message("echo", null))).getErrorCode());

		// the platform at 127.0.0.1:1 is down when the client starts: it tries again 5 s later
		MockRestServiceServer server = MockRestServiceServer.bindTo(restTemplate).build();
		// The register body must carry deploy_id from spring.application.name and pwd from
		// inhe.platformClient.pwd.
		server.expect(requestTo(URL + "register")).andExpect(jsonPath("$.deploy_id").value("test-app")).andExpect(jsonPath("$.pwd").value("pw"))
				.andRespond(withSuccess(answer("{\"token\":\"t1\",\"expire\":0}"), MediaType.APPLICATION_JSON));
		server.expect(requestTo(URL + "register")).andRespond(withSuccess(answer("{\"token\":\"t2\",\"expire\":5}"), MediaType.APPLICATION_JSON));
		// Waits up to 10 s for both registrations, enough to cover the 5 s retry delay.
		server.verify(Duration.ofSeconds(10));
		// More than 3 s elapsed shows the retry waited rather than firing at once.
		assertTrue(System.currentTimeMillis() - start > 3000);
		// the answer is recorded before the client thread stores its token
		for (int i = 0; i < 50 && !"t2".equals(ReflectionTestUtils.getField(client, "token")); i++) {
			Thread.sleep(100);
		}

		// Drops the register expectations so that only the echo call is expected next.
		server.reset();
		server.expect(requestTo(URL + "echo")).andExpect(header("Access-Token", "t2")).andExpect(jsonPath("$.body").value("ping"))
				.andRespond(withSuccess(answer("pong"), MediaType.APPLICATION_JSON));
		assertEquals("pong", client.request(message("echo", null)));

		// A null action gives -100906 from request and a null target gives -100907 from forward,
		// neither reaching the mock.
		assertEquals(-100906, assertThrows(InheExceptionBase.class, () -> client.request(message(null, null))).getErrorCode());
		assertEquals(-100907, assertThrows(InheExceptionBase.class, () -> client.forward(message(null, null))).getErrorCode());

		// Built with "pong" and changed to "forged" afterwards; the client must refuse it with
		// -100904, so its check of the answer covers the result.
		ResultInfo forged = new ResultInfo("pong");
		forged.setResult("forged");
		server.reset();
		server.expect(requestTo(URL + "echo")).andRespond(withSuccess(JSON.toJSONString(forged), MediaType.APPLICATION_JSON));
		assertEquals(-100904, assertThrows(InheExceptionBase.class, () -> client.request(message("echo", null))).getErrorCode());
	}
}
