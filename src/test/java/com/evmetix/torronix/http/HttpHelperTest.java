/*
 * Runs HttpHelper's post and authPost against a com.sun HttpServer on a free loopback port inside
 * the test process. Before each test, listen() starts that server, points
 * Global.HTTP_SERVER_API_URL at it and puts a logged-in user into Global.userInfo. The server's
 * handler records every decoded form field into received, then replies with whatever answer and
 * status the test has set. call() sends one request and pumps the Robolectric main looper until a
 * listener callback fires. Each test then checks the callback's JSON against what the server
 * received.
 */
package com.evmetix.torronix.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evmetix.torronix.Global;
import com.evmetix.torronix.utils.CommonFunc;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HttpHelper's own rules against a local HTTP listener. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
	private HttpServer server;
	/**
	 * A TreeMap keeps the fields sorted by name, so values() comes back in key order; the sign
	 * check depends on this.
	 */
	private final Map<String, String> received = new TreeMap<String, String>();
	private String answer;
	private int status = 200;
	private JSONObject result, error;

	@Before
	public void listen() throws Exception {
		// Port 0 lets the system pick any free port, so the URL must be read back from
		// getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			for (String kv : body.split("&")) {
				String[] p = kv.split("=", 2);
				// A field with no '=' is stored with an empty value. An empty body still stores
				// one empty key, because "".split gives [""].
				received.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
			}
			byte[] b = answer.getBytes("UTF-8");
			ex.sendResponseHeaders(status, b.length);
			OutputStream os = ex.getResponseBody();
			os.write(b);
			os.close();
		});
		server.start();
		Global.HTTP_SERVER_API_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
		Global.userInfo = new JSONObject("{\"uid\":7,\"auth\":\"tok7\"}");
	}

	@After
	public void stop() {
		server.stop(0);
		Global.userInfo = null;
	}

	/**
	 * auth chooses authPost over post. p may be null, as the error tests pass.
	 */
	private void call(boolean auth, HashMap<String, Object> p) throws Exception {
		result = error = null;
		HttpHelperListener l = new HttpHelperListener() {
			public void onResult(JSONObject r) { result = r; }
			public void onError(JSONObject r) { error = r; }
			public void onProcess(int current, int count) { }
		};
		if (auth) {
			new HttpHelper().authPost(RuntimeEnvironment.getApplication(), "works/praise", p, l);
		} else {
			new HttpHelper().post(RuntimeEnvironment.getApplication(), "works/praise", p, l);
		}
		// Waits at most 500 rounds of 10 ms, about 5 s. If no callback arrives, result and error
		// both stay null and the test's next dereference fails.
		for (int i = 0; i < 500 && result == null && error == null; i++) {
			// Callbacks are posted to the main thread, and under Robolectric they only run when
			// its looper is idled here.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void authPostSignsSortedValuesAndSendsTheCallersIdentity() throws Exception {
		answer = "{\"errorno\":0,\"data\":5}";
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("id", 3);
		p.put("uid", 99);
		call(true, p);
		assertEquals(5, result.getInt("data"));
		// The caller's uid 99 has been replaced by the logged-in uid 7.
		assertEquals("7", received.get("uid"));
		assertEquals("tok7", received.get("auth"));
		assertEquals("10", received.get("appid"));
		// sign is removed so the remaining values, taken in key order (appid, auth, id, uid), join
		// into the string that, with the API key appended, should hash to it.
		String sign = received.remove("sign");
		StringBuilder values = new StringBuilder();
		for (String v : received.values()) {
			values.append(v);
		}
		assertEquals(CommonFunc.md5(values + Global.HTTP_SERVER_API_KEY), sign);
	}

	@Test
	public void errornoAboveZeroGoesToOnError() throws Exception {
		answer = "{\"errorno\":3,\"msg\":\"bad\"}";
		// With no logged-in user, post sends neither auth nor uid.
		Global.userInfo = null;
		call(false, null);
		assertEquals("bad", error.getString("msg"));
		assertTrue(result == null && !received.containsKey("auth") && !received.containsKey("uid"));
	}

	@Test
	public void anAnswerThatCantBeReadGoesToOnError() throws Exception {
		answer = "<html>busy</html>";
		call(false, null);
		assertEquals("数据错误", error.getString("msg"));
		// The same HTML body, now under status 502, is expected to give a different message, with
		// the status itself as errorno.
		status = 502;
		call(false, null);
		assertEquals("网络连接失败", error.getString("msg"));
		assertEquals(502, error.getInt("errorno"));
	}
}
