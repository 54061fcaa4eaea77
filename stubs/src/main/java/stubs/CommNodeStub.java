/*
 * Stand-in for an inhe-iot-com comm node. Not the real service: GET /online-list answers a
 * ResultInfo whose result is the online addresses, comma separated, gzip-compressed and Base64
 * encoded; POST /online-list with a body such as "AAA,BBB" replaces them while it runs.
 * Usage: CommNodeStub [port=9101] [addresses, comma separated]
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syviren.build.result.ResultInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

public class CommNodeStub {

	private static volatile String addresses = "";

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9101;
		addresses = args.length > 1 ? args[1] : "";
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/online-list", CommNodeStub::handle);
		server.start();
		System.out.println("comm node stand-in on 127.0.0.1:" + port + ", online: " + addresses);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		if ("POST".equals(exchange.getRequestMethod())) {
			addresses = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			System.out.println("online: " + addresses);
		}
		String zip = addresses.isEmpty() ? "" : gzip(addresses);
		byte[] answer = JSON.toJSONString(new ResultInfo(zip)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private static String gzip(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}
}
