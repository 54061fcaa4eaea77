/*
 * Stand-in for the platform server (a sign-in service). Not the real service:
 * POST /api/client/register checks the sign and the password it was started with and answers a
 * new token with its lifetime in minutes; POST /api/client/<action> checks the Access-Token header
 * and the sign and answers the body it was sent. Every answer is a signed ResultInfo.
 * Usage: PlatformStub [port=9102] [password=center-pwd] [token lifetime in minutes=30]
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syviren.build.result.ResultInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;

public class PlatformStub {

	private static String pwd;
	private static int expire;
	private static volatile String token = null;
	private static volatile long tokenEnd = 0;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9102;
		pwd = args.length > 1 ? args[1] : "center-pwd";
		expire = args.length > 2 ? Integer.parseInt(args[2]) : 30;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/client/", PlatformStub::handle);
		server.start();
		System.out.println("platform stand-in on 127.0.0.1:" + port + ", token lifetime " + expire + " min");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestURI().getPath().substring("/api/client/".length());
		JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String sign = request.getString("sign");
		request.remove("sign");
		ResultInfo answer;
		if (!DigestUtils.md5Hex(request.toString()).equals(sign)) {
			answer = new ResultInfo(-101017, "sign error");
		} else if ("register".equals(action)) {
			if (!pwd.equals(request.getString("pwd"))) {
				answer = new ResultInfo(-101018, "wrong password");
			} else {
				token = UUID.randomUUID().toString().replace("-", "");
				tokenEnd = System.currentTimeMillis() + expire * 60 * 1000L;
				JSONObject detail = new JSONObject();
				detail.put("token", token);
				detail.put("expire", expire);
				answer = new ResultInfo(detail.toString());
			}
		} else if (token == null || !token.equals(exchange.getRequestHeaders().getFirst("Access-Token"))
				|| System.currentTimeMillis() > tokenEnd) {
			answer = new ResultInfo(-101019, "invalid token");
		} else {
			answer = new ResultInfo(request.getString("body"));
		}
		System.out.println(action + " " + request.getString("deploy_id") + " -> " + answer.getCode() + " " + answer.getMessage());
		byte[] bytes = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
