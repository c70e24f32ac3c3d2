/*
 * Stands in for the app's backend HTTP API: it answers every action the app sends (member/face, for the
 * avatar upload, among them). Listens on 127.0.0.1 on a free port, keeps its state in memory (seeded from seed.json)
 * and serves its own and uploaded files under /files/ (with Range support). SMS codes are printed, not sent.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServer implements HttpHandler {
	private static ApiServer instance;
	/** Actions the app sends through authPost (plus the two logged-in-only posts that change a user); a space's
	 * fanslist and followerlist are also sent logged out, so they are not here. */
	private static final Set<String> AUTH = new HashSet<>(Arrays.asList(("works/comment works/reward works/favorite works/praise "
			+ "works/list works/delete works/add member/password member/mood member/get member/follower member/sendflower "
			+ "member/flowerlist member/doyouwant member/newcommentlist member/rewardlist "
			+ "member/favoritelist member/deletereward member/deletefavorite member/glodlog member/silverlog member/deposit "
			+ "member/depositlist member/editaliid member/goodslist member/viplist member/face member/nickname member/feedback").split(" ")));
	private static final Pattern VIDEO = Pattern.compile("(?i).*\\.(mp4|flv|3gp|avi|mov|mkv|rmvb|wmv)$");

	private final HttpServer http;
	private final File dir;
	private final AtomicInteger inFlight = new AtomicInteger();
	private volatile long lastActivity = System.currentTimeMillis();
	private final JSONObject seed, config;
	private final Map<Integer, JSONObject> users = new TreeMap<>(), works = new TreeMap<>();
	private final Map<String, Integer> tokens = new HashMap<>(), keys = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	/** Relations "kind:a:b": follow (a follows b), praise / favorite / reward (user a, work b). */
	private final Set<String> rel = new LinkedHashSet<>();
	private final List<JSONObject> comments = new ArrayList<>(), flowers = new ArrayList<>(), logs = new ArrayList<>(),
			deposits = new ArrayList<>(), orders = new ArrayList<>(), feedbacks = new ArrayList<>();
	private int seq = 1000;
	private final Random random = new Random();

	// the request being answered (calls are serialized)
	private Map<String, String> q;
	private Map<String, Object[]> files;
	private Integer me;

	public static synchronized ApiServer get() {
		if (instance == null) {
			try {
				instance = new ApiServer();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return instance;
	}

	private ApiServer() throws Exception {
		try (InputStream in = ApiServer.class.getResourceAsStream("/seed.json")) {
			seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		config = seed.getJSONObject("config");
		dir = Files.createTempDirectory("apiserver").toFile();
		dir.deleteOnExit();
		byte[] apk = new byte[48 * 1024];
		for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
		Files.write(new File(dir, "update.apk").toPath(), apk);
		int now = now();
		for (JSONObject u : list(seed.getJSONArray("users"))) {
			u.put("password", md5(u.getString("password")));
			u.put("newcommontnum", 0).put("imgsize", 0).put("videsize", 0).put("ip", "127.0.0.1");
			users.put(u.getInt("uid"), u);
		}
		for (JSONObject w : list(seed.getJSONArray("works"))) {
			int id = w.getInt("id");
			w.put("createtime", now - (100 - id) * 3600).put("vip", w.optInt("vip")).put("validate", w.optInt("validate", 2));
			w.put("description", "这是《" + w.getString("title") + "》的介绍。").put("validatemsg", w.optString("validatemsg"));
			w.put("img", w.has("video") ? w.getString("poster") : w.getJSONArray("imgs").getString(0));
			w.put("videsize", w.has("video") ? kb(resource(w.getString("video")).length) : 0).put("filename", w.optString("video"));
			works.put(id, w);
		}
		for (int i = 0; i < seed.getJSONArray("rel").length(); i++) rel.add(seed.getJSONArray("rel").getString(i));
		for (JSONObject c : list(seed.getJSONArray("comments"))) {
			c.put("id", ++seq).put("owner", works.get(c.getInt("wid")).getInt("uid")).put("createtime", now - 60);
			users.get(c.getInt("owner")).put("newcommontnum", 1);
			comments.add(c);
		}
		for (JSONObject f : list(seed.getJSONArray("flowers"))) flowers.add(f.put("id", ++seq).put("createtime", now - 120));
		for (JSONObject l : list(seed.getJSONArray("logs"))) logs.add(l.put("id", ++seq).put("createtime", now - 86400));
		for (int i = 0; i < seed.getJSONArray("searchkeys").length(); i++) keys.put(seed.getJSONArray("searchkeys").getString(i), 1);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
		http.createContext("/", this);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ApiServer");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		System.out.println("[ApiServer] listening at " + baseUrl());
	}

	// ---- public API for tests and the start command

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The last SMS code made for this phone and way ("reg", "findpassword", "bindalipay"). */
	public synchronized String smsCode(String phone, String way) {
		return codes.get(phone + "/" + way);
	}

	/** Answers an action in-process with the form params k1, v1, k2, v2... */
	public JSONObject call(String action, String... kv) {
		Map<String, String> p = new HashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		return answer(action, p, new HashMap<>());
	}

	public int inFlight() {
		return inFlight.get();
	}

	public long lastActivity() {
		return lastActivity;
	}

	/** The version member/sysconfig reports (a higher one than the app's makes it offer the update). */
	public synchronized void setVersion(String v) {
		try {
			config.put("version", v);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---- HTTP

	@Override
	public void handle(HttpExchange x) throws IOException {
		inFlight.incrementAndGet();
		lastActivity = System.currentTimeMillis();
		try {
			String path = x.getRequestURI().getPath().replaceAll("/+", "/");
			if (path.startsWith("/files/")) {
				serveFile(x, path.substring(7));
				return;
			}
			Map<String, String> p = new HashMap<>();
			Map<String, Object[]> f = new HashMap<>();
			form(p, x.getRequestURI().getRawQuery());
			byte[] body = x.getRequestBody().readAllBytes();
			String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			if (ct.startsWith("multipart/")) multipart(p, f, body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			else form(p, new String(body, StandardCharsets.UTF_8));
			if (!path.startsWith("/api/")) {
				send(x, 404, "text/plain", "not found".getBytes(), 0, 9);
				return;
			}
			p.putIfAbsent("ip", x.getRemoteAddress().getAddress().getHostAddress());
			byte[] out = answer(path.substring(5), p, f).toString().getBytes(StandardCharsets.UTF_8);
			send(x, 200, "application/json; charset=utf-8", out, 0, out.length);
		} finally {
			x.close();
			lastActivity = System.currentTimeMillis();
			inFlight.decrementAndGet();
		}
	}

	private static void form(Map<String, String> p, String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void multipart(Map<String, String> p, Map<String, Object[]> f, byte[] body, String boundary) {
		byte[] d = new byte[body.length + 2], sep = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		d[0] = '\r';
		d[1] = '\n';
		System.arraycopy(body, 0, d, 2, body.length);
		for (int pos = indexOf(d, sep, 0); pos >= 0; ) {
			int start = pos + sep.length;
			if (start + 1 >= d.length || d[start] == '-') break;
			int head = indexOf(d, "\r\n\r\n".getBytes(), start), next = indexOf(d, sep, head);
			if (head < 0 || next < 0) break;
			String h = new String(d, start, head - start, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h), fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(h);
			if (name.find()) {
				byte[] content = Arrays.copyOfRange(d, head + 4, next);
				if (fn.find()) f.put(name.group(1), new Object[] { fn.group(1), content });
				else p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] d, byte[] s, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= d.length - s.length; i++) {
			for (int j = 0; j < s.length; j++) if (d[i + j] != s[j]) continue outer;
			return i;
		}
		return -1;
	}

	private void serveFile(HttpExchange x, String name) throws IOException {
		File file = new File(dir, name);
		byte[] data = name.contains("/") || name.contains("..") ? null : file.isFile() ? Files.readAllBytes(file.toPath()) : resource(name);
		if (data == null) {
			send(x, 404, "text/plain", "not found".getBytes(), 0, 9);
			return;
		}
		int from = 0, to = data.length - 1, code = 200;
		Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Range")));
		if (m.find() && !(m.group(1) + m.group(2)).isEmpty()) {
			if (m.group(1).isEmpty()) from = Math.max(0, data.length - Integer.parseInt(m.group(2)));
			else {
				from = Integer.parseInt(m.group(1));
				if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
			}
			if (from > to) {
				x.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				send(x, 416, "text/plain", new byte[0], 0, 0);
				return;
			}
			code = 206;
			x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		}
		x.getResponseHeaders().set("Accept-Ranges", "bytes");
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		send(x, code, ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg" : ext.equals("mp4") ? "video/mp4"
				: ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream", data, from, to - from + 1);
	}

	private static void send(HttpExchange x, int code, String type, byte[] data, int off, int len) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		if (x.getRequestMethod().equals("HEAD")) {
			x.getResponseHeaders().set("Content-Length", String.valueOf(len));
			x.sendResponseHeaders(code, -1);
			return;
		}
		x.sendResponseHeaders(code, len == 0 ? -1 : len);
		x.getResponseBody().write(data, off, len);
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = ApiServer.class.getResourceAsStream("/files/" + name)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	// ---- actions

	private static class Refused extends RuntimeException {
		final int no;

		Refused(int no, String msg) {
			super(msg);
			this.no = no;
		}
	}

	private static Refused err(String msg) {
		return new Refused(10000, msg);
	}

	private synchronized JSONObject answer(String action, Map<String, String> p, Map<String, Object[]> f) {
		lastActivity = System.currentTimeMillis();
		q = p;
		files = f;
		me = tokens.get(s("auth"));
		try {
			if (AUTH.contains(action) && (me == null || !s("uid").isEmpty() && !String.valueOf(me).equals(s("uid"))))
				throw new Refused(10001, "登录已失效，请重新登录");
			Object r = act(action);
			return new JSONObject((r instanceof JSONObject && ((JSONObject) r).has("errorno") ? (JSONObject) r : o("errorno", 0, "data", r)).toString());
		} catch (Refused e) {
			return json("errorno", e.no, "msg", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return json("errorno", 10500, "msg", "服务器错误：" + e);
		}
	}

	private Object act(String a) throws Exception {
		JSONObject u = me == null ? null : users.get(me);
		int viewer = me == null ? 0 : me; // the caller that auth names; 0: nobody
		JSONObject w = works.get(n("id", 0));
		String phone = s("phone");
		switch (a) {
		case "member/login": {
			u = byPhone(phone);
			if (u == null || !u.getString("password").equals(s("password"))) throw err("手机号或密码错误");
			return user(u, token(u));
		}
		case "member/smscode": {
			if (s("way").equals("reg") == (byPhone(phone) != null)) throw err(s("way").equals("reg") ? "该手机号已注册" : "该手机号未注册");
			String c = String.format("%06d", random.nextInt(1000000));
			codes.put(phone + "/" + s("way"), c);
			System.out.println("[ApiServer] SMS code for " + phone + " (" + s("way") + "): " + c);
			return "";
		}
		case "member/register": {
			if (!phone.matches("1\\d{10}")) throw err("请输入正确的手机号");
			if (byPhone(phone) != null) throw err("该手机号已注册");
			if (s("nickname").trim().isEmpty() || s("password").isEmpty()) throw err("请填写昵称和密码");
			checkCode(phone, "reg");
			int uid = users.keySet().stream().max(Integer::compare).orElse(0) + 1;
			u = o("uid", uid, "phone", phone, "password", s("password"), "nickname", s("nickname").trim(), "mood", "", "face", "",
					"glod", 0, "silver", 0, "vip", 0, "alipayId", "", "realname", "", "newcommontnum", 0, "imgsize", 0, "videsize", 0, "ip", s("ip"));
			users.put(uid, u);
			return user(u, token(u));
		}
		case "member/forget":
			u = byPhone(phone);
			if (u == null) throw err("该手机号未注册");
			if (s("password").isEmpty() || !s("password").equals(s("reppassword"))) throw err("两次输入的密码不一致");
			checkCode(phone, "findpassword");
			u.put("password", s("password"));
			return "";
		case "member/password":
			if (!u.getString("password").equals(s("oldpassword"))) throw err("原密码错误");
			if (s("password").isEmpty()) throw err("请输入新密码");
			u.put("password", s("password"));
			return "";
		case "member/nickname":
			if (s("nickname").trim().isEmpty()) throw err("昵称不能为空");
			u.put("nickname", s("nickname").trim());
			return "";
		case "member/mood":
			u.put("mood", s("mood"));
			return "";
		case "member/feedback":
			if (s("content").trim().isEmpty()) throw err("请输入反馈内容");
			feedbacks.add(o("id", ++seq, "uid", me, "content", s("content"), "link", s("link"), "createtime", now()));
			return "";
		case "member/agreement": {
			String text = seed.getJSONObject("agreements").optString(s("key").trim(), null);
			if (text == null) throw err("协议不存在");
			return text;
		}
		case "member/sysconfig":
			return o("serverurl", baseUrl(), "version", config.getString("version"), "downloadurl", baseUrl() + "/files/update.apk",
					"isrequire", config.getString("isrequire"), "minsilver", config.getInt("minsilver"),
					"silverratio", config.getInt("silverratio"), "flowerratio", config.getInt("flowerratio"));
		case "member/get":
			return user(u, s("auth"));
		case "member/getspaceinfo": {
			JSONObject s = userOf("spaceuid");
			int id = s.getInt("uid");
			return o("uid", id, "nickname", s.getString("nickname"), "mood", s.getString("mood"), "face", url(s.getString("face")),
					"worksnum", works(id, 2).size(), "followernum", rel("follow", id, null).size(), "fansnum", rel("follow", null, id).size(),
					"flower", flowersTo(id).size(), "isFollower", viewer == 0 || viewer == id ? -1 : has("follow", viewer, id)); // -1: no caller, or the owner
		}
		case "member/follower": {
			int to = userOf("touid").getInt("uid");
			if (to == me) throw err("不能关注自己");
			return toggle("follow", me, to);
		}
		case "member/sendflower": {
			JSONObject to = userOf("touid");
			if (to == u) throw err("不能给自己送花");
			int cost = config.getInt("flowerratio");
			pay(u, cost, "送花给" + to.getString("nickname"));
			flowers.add(o("id", ++seq, "uid", me, "touid", to.getInt("uid"), "createtime", now()));
			return u.getInt("glod");
		}
		case "member/flowerlist": {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject fl : flowersTo(me)) {
				JSONObject from = users.get(fl.getInt("uid"));
				rows.add(o("id", fl.getInt("id"), "uid", from.getInt("uid"), "nickname", from.getString("nickname"),
						"face", url(from.getString("face")), "createtime", fl.getInt("createtime")));
			}
			return page(rows, 15);
		}
		case "member/fanslist":
		case "member/followerlist": {
			int to = userOf("touid").getInt("uid");
			List<JSONObject> rows = new ArrayList<>();
			for (int id : a.equals("member/fanslist") ? rel("follow", null, to) : rel("follow", to, null))
				rows.add(userRow(users.get(id), viewer));
			return page(rows, 15);
		}
		case "member/doyouwant": {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject o : users.values())
				if (o != u && has("follow", me, o.getInt("uid")) == 0) rows.add(userRow(o, me));
			rows.sort((x, y) -> y.optInt("fansnum") - x.optInt("fansnum"));
			return page(rows, 1, n("num", 10));
		}
		case "member/newcommentlist": {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : newestFirst(comments))
				if (c.getInt("owner") == me && works.containsKey(c.getInt("wid"))) {
					JSONObject by = users.get(c.getInt("uid"));
					rows.add(o("id", c.getInt("wid"), "uid", me, "cid", c.getInt("id"), "cuid", by.getInt("uid"), "nickname", by.getString("nickname"),
							"face", url(by.getString("face")), "content", c.getString("content"),
							"title", works.get(c.getInt("wid")).getString("title"), "createtime", c.getInt("createtime")));
				}
			if (n("pageNo", 1) <= 1) u.put("newcommontnum", 0);
			return page(rows, 15);
		}
		case "member/rewardlist":
		case "member/favoritelist": {
			List<JSONObject> rows = new ArrayList<>();
			List<Integer> ids = rel(a.equals("member/rewardlist") ? "reward" : "favorite", me, null);
			Collections.reverse(ids);
			for (int id : ids)
				if (works.containsKey(id)) rows.add(row(works.get(id)));
			return page(rows, 10);
		}
		case "member/deletereward":
		case "member/deletefavorite":
			for (String id : s("ids").split(","))
				if (!id.trim().isEmpty()) rel.remove((a.endsWith("reward") ? "reward:" : "favorite:") + me + ":" + id.trim());
			return "";
		case "member/glodlog":
		case "member/silverlog": {
			List<JSONObject> rows = new ArrayList<>();
			String coin = a.equals("member/glodlog") ? "glod" : "silver";
			for (JSONObject l : newestFirst(logs))
				if (l.getInt("uid") == me && l.getString("coin").equals(coin) && (s("type").isEmpty() || s("type").equals(l.getString("type"))))
					rows.add(o("id", l.getInt("id"), "type", l.getInt("type"), "num", l.getInt("num"), "remark", l.getString("remark"),
							"createtime", l.getInt("createtime")));
			return page(rows, 15);
		}
		case "member/deposit": {
			int silver = n("silver", 0);
			if (u.getString("alipayId").isEmpty()) throw new Refused(11006, "请先绑定支付宝账号");
			if (silver < config.getInt("minsilver")) throw err("提现银币不能少于" + config.getInt("minsilver"));
			if (silver > u.getInt("silver")) throw err("银币余额不足");
			u.put("silver", u.getInt("silver") - silver);
			deposits.add(o("id", ++seq, "uid", me, "silver", silver, "amount", String.format("%.2f", silver / (double) config.getInt("silverratio")),
					"createtime", now(), "state", 0, "alipayId", u.getString("alipayId")));
			log(me, "silver", 2, silver, "提现");
			return "";
		}
		case "member/depositlist": {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject d : newestFirst(deposits))
				if (d.getInt("uid") == me) rows.add(d);
			return page(rows, 15);
		}
		case "member/editaliid":
			if (s("alipayId").trim().isEmpty() || s("realname").trim().isEmpty()) throw err("请填写支付宝账号和真实姓名");
			checkCode(u.getString("phone"), "bindalipay");
			u.put("alipayId", s("alipayId").trim()).put("realname", s("realname").trim());
			return "";
		case "member/goodslist":
			return seed.getJSONArray("goods");
		case "member/viplist":
			return seed.getJSONArray("vips");
		case "member/topay": {
			JSONObject g = null;
			for (JSONObject x : list(seed.getJSONArray("goods"))) if (x.getString("id").equals(s("goodsid"))) g = x;
			for (JSONObject x : list(seed.getJSONArray("vips"))) if (x.getString("id").equals(s("goodsid"))) g = x;
			if (g == null || !users.containsKey(n("uid", 0))) throw err("订单信息有误");
			JSONObject order = o("orderid", "T" + now() + (++seq), "uid", n("uid", 0), "goodsid", g.getString("id"), "title", g.getString("title"),
					"amount", g.getString("amount"), "paytype", s("paytype"), "orgin", s("orgin"), "state", 0, "createtime", now());
			orders.add(order);
			return order;
		}
		case "member/face": {
			Object[] file = files.get("uploadFile0");
			if (file == null) throw err("请选择头像");
			u.put("face", store("face" + me + "_" + (++seq), (String) file[0], (byte[]) file[1]));
			return url(u.getString("face"));
		}
		case "works/hottags":
			return new JSONArray(hotTags(n("num", 10)));
		case "works/indexlist": {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject x : works(s("uid").isEmpty() ? null : n("uid", 0), 2))
				if (n("isvip", -1) != 1 || x.getInt("vip") == 1) rows.add(row(x));
			if (s("sortkey").equals("praise") || s("ishot").equals("1")) rows.sort((x, y) -> y.optInt("praise") - x.optInt("praise"));
			return page(rows, 10);
		}
		case "works/detail": {
			if (w == null || w.getInt("validate") != 2 && w.getInt("uid") != viewer) throw err("作品不存在");
			int id = w.getInt("id"), owner = w.getInt("uid");
			JSONArray imgs = new JSONArray();
			for (int i = 0; i < w.getJSONArray("imgs").length(); i++)
				imgs.put(o("host", baseUrl(), "smaillimg", "/files/" + w.getJSONArray("imgs").getString(i), "bigimg", "/files/" + w.getJSONArray("imgs").getString(i)));
			JSONObject d = o("imgs", imgs, "works", o("id", id, "uid", owner, "title", w.getString("title"), "description", w.getString("description"),
					"tags", w.getString("tags"), "gold", w.getInt("gold"), "vip", w.getInt("vip"), "videsize", w.getLong("videsize"), "createtime", w.getInt("createtime")),
					"isPraise", has("praise", viewer, id), "isReward", owner == viewer ? 1 : has("reward", viewer, id),
					"isComment", commentsOn(id, viewer).isEmpty() ? 0 : 1, "isFavorite", has("favorite", viewer, id), "isFollower", has("follow", viewer, owner),
					"nickname", users.get(owner).getString("nickname"), "favoritenum", rel("favorite", null, id).size(),
					"praisenum", rel("praise", null, id).size(), "commentnum", commentsOn(id, null).size());
			if (w.getLong("videsize") > 0) {
				String host = baseUrl() + "/files";
				d.put("videofile", o("filename", w.getString("filename"), "host", host, "videoimg", w.getString("poster"), "videourl", w.getString("video"),
						"rtmp", host + "/", "rtmpvideo", w.getString("video")));
			}
			return d;
		}
		case "works/commentlist": {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : commentsOn(n("id", 0), null)) {
				JSONObject by = users.get(c.getInt("uid"));
				rows.add(o("id", c.getInt("id"), "uid", by.getInt("uid"), "nickname", by.getString("nickname"), "face", url(by.getString("face")),
						"content", c.getString("content"), "createtime", c.getInt("createtime")));
			}
			return page(rows, 10);
		}
		case "works/comment": {
			if (w == null) throw err("作品不存在");
			if (s("content").trim().isEmpty()) throw err("请输入评论内容");
			int owner = w.getInt("uid");
			comments.add(o("id", ++seq, "wid", w.getInt("id"), "uid", me, "owner", owner, "content", s("content"), "createtime", now()));
			if (owner != me) users.get(owner).put("newcommontnum", users.get(owner).getInt("newcommontnum") + 1);
			return "";
		}
		case "works/reward": {
			if (w == null) throw err("作品不存在");
			int id = w.getInt("id"), gold = w.getInt("gold");
			JSONObject owner = users.get(w.getInt("uid"));
			if (has("reward", me, id) == 0 && owner != u) {
				if (gold > 0) {
					pay(u, gold, "打赏作品《" + w.getString("title") + "》");
					owner.put("glod", owner.getInt("glod") + gold);
					log(owner.getInt("uid"), "glod", 1, gold, "作品《" + w.getString("title") + "》获得打赏");
				}
				rel.add("reward:" + me + ":" + id);
			}
			return u.getInt("glod");
		}
		case "works/favorite":
		case "works/praise":
			if (w == null) throw err("作品不存在");
			return toggle(a.substring(6), me, w.getInt("id"));
		case "works/search": {
			String text = s("keys").isEmpty() ? s("title") : s("keys");
			int type = n("searchtype", 0);
			List<JSONObject> found = new ArrayList<>(), people = new ArrayList<>();
			if (!text.trim().isEmpty()) keys.merge(text.trim(), 1, Integer::sum);
			for (JSONObject x : works(null, 2))
				if (type != 2 && (x.getString("title") + " " + x.getString("tags") + " " + x.getString("description")).contains(text)) found.add(row(x));
			if (s("order").equals("praise")) found.sort((x, y) -> y.optInt("praise") - x.optInt("praise"));
			for (JSONObject o : users.values())
				if (type != 1 && o.getString("nickname").contains(text)) people.add(userRow(o, viewer));
			String pageKey = q.containsKey("curPage") ? "curPage" : "pageNo";
			JSONObject r = o("errorno", 0, "workdata", page(found, n(pageKey, 1), n("pageSize", 10)));
			return r.put("usersdata", page(people, n("usercurPage", 1), n("pageSize", 10)));
		}
		case "works/searchkeylist": {
			List<String> all = new ArrayList<>(keys.keySet());
			all.sort((x, y) -> keys.get(y) - keys.get(x));
			return new JSONArray(all.subList(0, Math.min(all.size(), n("num", 10))));
		}
		case "works/searchkey": {
			Set<String> r = new LinkedHashSet<>();
			for (String k : keys.keySet()) if (k.contains(s("keys"))) r.add(k);
			for (String t : hotTags(100)) if (t.contains(s("keys"))) r.add(t);
			for (JSONObject x : works(null, 2)) if (x.getString("title").contains(s("keys"))) r.add(x.getString("title"));
			return new JSONArray(new ArrayList<>(r).subList(0, Math.min(r.size(), n("num", 10))));
		}
		case "works/workstags": {
			Set<String> tags = new LinkedHashSet<>();
			for (int id : rel(s("type").equals("favorite") ? "favorite" : "reward", n("uid", 0), null))
				if (works.containsKey(id)) tags.addAll(tags(works.get(id)));
			return new JSONArray(tags);
		}
		case "works/list": {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject x : works(me, n("validate", -1)))
				if (s("tags").isEmpty() || tags(x).contains(s("tags"))) rows.add(row(x));
			return page(rows, 10);
		}
		case "works/delete":
			for (String id : s("ids").split(",")) {
				JSONObject x = id.trim().matches("\\d+") ? works.get(Integer.parseInt(id.trim())) : null;
				if (x == null || x.getInt("uid") != me) continue;
				works.remove(x.getInt("id"));
				u.put("imgsize", Math.max(0, u.getInt("imgsize") - x.optInt("imgkb"))).put("videsize", Math.max(0, u.getInt("videsize") - x.optInt("videsize")));
				for (String fn : (x.getJSONArray("imgs") + "," + x.optString("video") + "," + x.optString("poster")).split("[\\[\\],\"]+"))
					if (!fn.isEmpty()) new File(dir, fn).delete();
			}
			return "";
		case "works/add":
			return add(u);
		default:
			throw err("未知的接口：" + a);
		}
	}

	private Object add(JSONObject u) throws Exception {
		JSONObject vc = vipconfig(u);
		if (s("title").trim().isEmpty()) throw err("请输入标题");
		if (n("gold", 0) < 0 || n("gold", 0) > vc.getInt("price")) throw err("价格不能超过" + vc.getInt("price") + "金币");
		if (n("isvip", 0) != 0 && vc.getInt("vip") == 0) throw err("开通VIP后才能发布VIP作品");
		int id = ++seq, imgkb = 0, vidkb = 0;
		JSONArray imgs = new JSONArray();
		String video = "", filename = "", poster = "video_800x450.png";
		for (int i = 0; files.containsKey("uploadFile" + i); i++) {
			String fn = (String) files.get("uploadFile" + i)[0];
			byte[] data = (byte[]) files.get("uploadFile" + i)[1];
			if (VIDEO.matcher(fn).matches()) {
				if (kb(data.length) > vc.getInt("maxvodesize")) throw err("视频文件过大");
				video = store("w" + id + "_" + i, fn, data);
				filename = fn;
				vidkb += kb(data.length);
			} else {
				if (kb(data.length) > vc.getInt("maxfilesize")) throw err("图片文件过大");
				imgs.put(store("w" + id + "_" + i + (video.isEmpty() ? "" : "_video"), fn, data));
				imgkb += kb(data.length);
			}
		}
		if (imgs.length() == 0 && video.isEmpty()) throw err("请上传图片或视频");
		if (imgs.length() > vc.getInt("maximgnum")) throw err("图片最多" + vc.getInt("maximgnum") + "张");
		if (!video.isEmpty() && imgs.length() > 0) poster = imgs.getString(0);
		works.put(id, o("id", id, "uid", me, "title", s("title").trim(), "description", s("description"), "tags", s("tags"), "gold", n("gold", 0),
				"vip", n("isvip", 0), "validate", 0, "validatemsg", "", "createtime", now(), "imgs", imgs, "video", video, "filename", filename,
				"poster", poster, "img", video.isEmpty() ? imgs.getString(0) : poster, "videsize", vidkb, "imgkb", imgkb));
		u.put("imgsize", u.getInt("imgsize") + imgkb).put("videsize", u.getInt("videsize") + vidkb);
		return o("id", id);
	}

	// ---- state helpers

	private String s(String k) {
		return q.getOrDefault(k, "");
	}

	private int n(String k, int def) {
		try {
			return Integer.parseInt(s(k).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	private static int kb(int bytes) {
		return (bytes + 1023) / 1024;
	}

	private JSONObject byPhone(String phone) {
		for (JSONObject u : users.values()) if (u.optString("phone").equals(phone)) return u;
		return null;
	}

	private JSONObject userOf(String key) {
		JSONObject u = users.get(n(key, 0));
		if (u == null) throw err("用户不存在");
		return u;
	}

	private String token(JSONObject u) throws Exception {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u.getInt("uid"));
		return t;
	}

	private void checkCode(String phone, String way) {
		String c = codes.get(phone + "/" + way);
		if (c == null || !c.equals(s("code"))) throw err("验证码错误");
		codes.remove(phone + "/" + way);
	}

	private void pay(JSONObject u, int gold, String remark) throws Exception {
		if (u.getInt("glod") < gold) throw err("金币不足，请先充值");
		u.put("glod", u.getInt("glod") - gold);
		log(u.getInt("uid"), "glod", 2, gold, remark);
	}

	private void log(int uid, String coin, int type, int num, String remark) throws Exception {
		logs.add(o("id", ++seq, "uid", uid, "coin", coin, "type", type, "num", num, "remark", remark, "createtime", now()));
	}

	/** The other side of relation kind for a fixed a (b == null) or a fixed b (a == null), oldest first. */
	private List<Integer> rel(String kind, Integer a, Integer b) {
		List<Integer> r = new ArrayList<>();
		for (String e : rel) {
			String[] p = e.split(":");
			if (p[0].equals(kind) && (a == null || p[1].equals(a.toString())) && (b == null || p[2].equals(b.toString())))
				r.add(Integer.parseInt(a == null ? p[1] : p[2]));
		}
		return r;
	}

	private int has(String kind, Integer a, int b) {
		return rel.contains(kind + ":" + a + ":" + b) ? 1 : 0;
	}

	private int toggle(String kind, int a, int b) {
		String e = kind + ":" + a + ":" + b;
		return rel.remove(e) ? 0 : rel.add(e) ? 1 : 0;
	}

	/** Works of an owner (null: all) in a state (-1: all), newest first. */
	private List<JSONObject> works(Integer owner, int validate) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject w : works.values())
			if ((owner == null || w.optInt("uid") == owner) && (validate == -1 || w.optInt("validate") == validate)) r.add(0, w);
		return r;
	}

	private List<JSONObject> commentsOn(int wid, Integer by) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject c : newestFirst(comments))
			if (c.optInt("wid") == wid && (by == null || c.optInt("uid") == by)) r.add(c);
		return r;
	}

	private List<JSONObject> flowersTo(int uid) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject f : newestFirst(flowers)) if (f.optInt("touid") == uid) r.add(f);
		return r;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> l) {
		List<JSONObject> r = new ArrayList<>(l);
		Collections.reverse(r);
		return r;
	}

	private static List<String> tags(JSONObject w) {
		List<String> r = new ArrayList<>();
		for (String t : w.optString("tags").split(",")) if (!t.trim().isEmpty()) r.add(t.trim());
		return r;
	}

	private List<String> hotTags(int num) {
		Map<String, Integer> count = new LinkedHashMap<>();
		for (JSONObject w : works(null, 2)) for (String t : tags(w)) count.merge(t, 1, Integer::sum);
		List<String> r = new ArrayList<>(count.keySet());
		r.sort((x, y) -> count.get(y) - count.get(x));
		return r.subList(0, Math.min(num, r.size()));
	}

	/** Stores an uploaded file as base + its extension, named _WxH for pictures; returns the stored name. */
	private String store(String base, String original, byte[] data) throws IOException {
		String ext = original.contains(".") ? original.substring(original.lastIndexOf('.')).toLowerCase() : "";
		java.awt.image.BufferedImage img = VIDEO.matcher(original).matches() ? null : javax.imageio.ImageIO.read(new ByteArrayInputStream(data));
		String name = base + (img == null ? "" : "_" + img.getWidth() + "x" + img.getHeight()) + ext;
		Files.write(new File(dir, name).toPath(), data);
		return name;
	}

	private String url(String file) {
		return file.isEmpty() || file.startsWith("http") ? file : baseUrl() + "/files/" + file;
	}

	// ---- shapes

	private JSONObject vipconfig(JSONObject u) throws Exception {
		return seed.getJSONArray("vipconfig").getJSONObject(u.getInt("vip") == 0 ? 0 : 1);
	}

	private JSONObject user(JSONObject u, String auth) throws Exception {
		int id = u.getInt("uid");
		JSONObject r = o("uid", id, "auth", auth, "face", url(u.getString("face")), "vipconfig", vipconfig(u), "worksnum", works(id, -1).size(),
				"followernum", rel("follow", id, null).size(), "fansnum", rel("follow", null, id).size(), "flower", flowersTo(id).size(),
				"spacesize", seed.getInt("spacesize"));
		for (String k : "phone nickname mood vip glod silver newcommontnum imgsize videsize ip alipayId realname".split(" ")) r.put(k, u.get(k));
		return r;
	}

	private JSONObject userRow(JSONObject u, int viewer) throws Exception {
		int id = u.getInt("uid");
		return o("uid", id, "nickname", u.getString("nickname"), "mood", u.getString("mood"), "face", url(u.getString("face")),
				"state", has("follow", viewer, id), "fansnum", rel("follow", null, id).size(), "worksnum", works(id, 2).size());
	}

	private JSONObject row(JSONObject w) throws Exception {
		int id = w.getInt("id");
		return o("id", id, "uid", w.getInt("uid"), "nickname", users.get(w.getInt("uid")).getString("nickname"), "title", w.getString("title"),
				"img", url(w.getString("img")), "gold", w.getInt("gold"), "vip", w.getInt("vip"), "tags", w.getString("tags"),
				"validate", w.getInt("validate"), "validatemsg", w.getString("validatemsg"), "createtime", w.getInt("createtime"),
				"praise", rel("praise", null, id).size(), "fnum", rel("favorite", null, id).size(), "cnum", commentsOn(id, null).size());
	}

	private JSONObject page(List<JSONObject> all, int size) throws Exception {
		return page(all, n("pageNo", n("curPage", 1)), n("pageSize", size));
	}

	private static JSONObject page(List<JSONObject> all, int pageNo, int size) throws Exception {
		JSONArray rows = new JSONArray();
		for (int i = (Math.max(pageNo, 1) - 1) * size; i < all.size() && i < Math.max(pageNo, 1) * size; i++) rows.put(all.get(i));
		return o("total", all.size(), "rows", rows);
	}

	private static List<JSONObject> list(JSONArray a) throws Exception {
		List<JSONObject> r = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) r.add(a.getJSONObject(i));
		return r;
	}

	private static JSONObject o(Object... kv) throws Exception {
		JSONObject r = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	private static JSONObject json(Object... kv) {
		try {
			return o(kv);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
		return b.toString();
	}
}
