/*
 * Replacement for the app's web service, which cannot be had here: a small HTTP server on
 * 127.0.0.1 that serves the paths the app calls from stubs/catalogue.json, keeps users,
 * collections, scores and votes as they arrive, and computes every answer from the request and
 * that state. Requests are POSTs with the form fields version, phoneType and params (JSON);
 * answers are {"code", "msg", "data"}, code 1 being success. Tests may have a path answered with
 * a given text instead (answerWith), to see how the app takes a broken or cut-short answer.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {

	static final int PAGE = 4;
	static final int SPECIAL_PAGE = 2;
	static final int HOME_VIDEOS = 4;
	static final int HOME_SPECIALS = 3;
	static final int RANK_SIZE = 10;

	private final HttpServer server;
	private JsonObject catalogue;
	private String version, minVersion;
	/** Requests per path, pictures included. */
	private final Map<String, Integer> hits = new HashMap<String, Integer>();
	/** Text answered as it stands for a path, in place of the computed answer. */
	private final Map<String, String> overrides = new HashMap<String, String>();

	private final Map<String, String> users = new HashMap<String, String>();
	private final Map<String, LinkedHashSet<String>> collections = new HashMap<String, LinkedHashSet<String>>();
	private final Map<String, Map<String, Integer>> scores = new HashMap<String, Map<String, Integer>>();
	private final Map<String, Integer> votes = new HashMap<String, Integer>();
	private final Set<String> votedToday = new HashSet<String>();
	private final Map<String, Integer> visits = new HashMap<String, Integer>();

	public StubServer(String cataloguePath) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(cataloguePath)), StandardCharsets.UTF_8);
		catalogue = JsonParser.parseString(text).getAsJsonObject();
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** Back to the catalogue's state: no users, collections, scores or new votes. */
	public synchronized void reset() {
		version = catalogue.get("version").getAsString();
		minVersion = catalogue.get("min_version").getAsString();
		users.clear();
		collections.clear();
		scores.clear();
		votes.clear();
		votedToday.clear();
		visits.clear();
		hits.clear();
		overrides.clear();
		for (JsonElement e : catalogue.getAsJsonArray("videos")) {
			JsonObject v = e.getAsJsonObject();
			String id = v.get("id").getAsString();
			votes.put(id, v.get("votes").getAsInt());
			visits.put(id, v.get("visits").getAsInt());
			Map<String, Integer> s = new LinkedHashMap<String, Integer>();
			int n = 0;
			for (JsonElement score : v.getAsJsonArray("scores")) {
				s.put("seed" + n++, score.getAsInt());
			}
			scores.put(id, s);
		}
	}

	/** The latest version the service offers and the oldest client it serves. */
	public synchronized void setVersions(String latest, String minimum) {
		version = latest;
		minVersion = minimum;
	}

	/** Answers the path with this text until the next reset, as a broken or cut-short service would. */
	public synchronized void answerWith(String path, String text) {
		overrides.put(path, text);
	}

	public synchronized int hits(String path) {
		Integer n = hits.get(path);
		return n == null ? 0 : n;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		byte[] body;
		String type;
		String override;
		synchronized (this) {
			Integer n = hits.get(path);
			hits.put(path, n == null ? 1 : n + 1);
			override = overrides.get(path);
		}
		if (override != null) {
			body = override.getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		} else if (path.startsWith("pic/")) {
			body = png(path);
			type = "image/png";
		} else if (path.startsWith("download/")) {
			body = ("package " + version).getBytes(StandardCharsets.UTF_8);
			type = "application/vnd.android.package-archive";
		} else {
			Map<String, String> form = form(ex);
			JsonObject params = form.containsKey("params")
					? JsonParser.parseString(form.get("params")).getAsJsonObject() : new JsonObject();
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			JsonObject answer;
			synchronized (this) {
				answer = answer(path, params, form.get("version"), base);
			}
			if (answer == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			body = answer.toString().getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int len;
		while ((len = in.read(b)) != -1) {
			buf.write(b, 0, len);
		}
		String text = buf.toString("UTF-8");
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			text = text + "&" + query;
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	JsonObject answer(String path, JsonObject p, String clientVersion, String base) {
		String userId = str(p, "userId");
		String videoId = str(p, "videoId");
		JsonObject video = videoId == null ? null : video(videoId);
		boolean userKnown = userId != null && users.containsValue(userId);
		switch (path) {
		case "User/getBase": {
			String name = str(p, "username");
			if (name == null || name.isEmpty()) {
				return result(2, "缺少设备标识", null);
			}
			if (!users.containsKey(name)) {
				users.put(name, String.valueOf(users.size() + 1));
			}
			JsonObject data = new JsonObject();
			data.addProperty("userId", users.get(name));
			data.add("phases", phases());
			return result(1, "ok", data);
		}
		case "Base/getInit": {
			JsonObject data = new JsonObject();
			data.add("version", versionInfo(base));
			data.add("phases", phases());
			data.add("subjects", subjectsByStage());
			data.add("specials", contestEntry());
			return result(older(clientVersion, minVersion) ? 100 : 1, "ok", data);
		}
		case "Base/getVersion":
			return result(older(clientVersion, minVersion) ? 100 : 1, "ok", versionInfo(base));
		case "Base/getAbout": {
			JsonObject data = new JsonObject();
			data.add("content", catalogue.get("about"));
			return result(1, "ok", data);
		}
		case "Keyword/getKeyword": {
			JsonArray data = new JsonArray();
			for (JsonElement k : catalogue.getAsJsonArray("keywords")) {
				JsonObject o = new JsonObject();
				o.add("keyword", k);
				data.add(o);
			}
			return result(1, "ok", data);
		}
		case "Video/getIndex":
			return result(1, "ok", index(base));
		case "Video/getSpecialList": {
			List<JsonObject> all = new ArrayList<JsonObject>();
			for (JsonElement e : catalogue.getAsJsonArray("specials")) {
				all.add(special(e.getAsJsonObject(), base));
			}
			Collections.reverse(all);
			return result(1, "ok", page(all, "specials", p, "last_time_id", SPECIAL_PAGE));
		}
		case "Video/searchVideo": {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject v : newestVideos()) {
				if (matches(v, p)) {
					found.add(card(v, base, false));
				}
			}
			return result(1, "ok", page(found, "videolist", p, "lastTimeId", PAGE));
		}
		case "Video/getRankList":
			return result(1, "ok", rank(str(p, "phaseId"), str(p, "subject"), base));
		case "Video/getInfo":
			if (video == null) {
				return result(2, "视频不存在", null);
			}
			visits.put(videoId, visits.get(videoId) + 1);
			return result(1, "ok", info(video, userId));
		case "Video/collectVideo":
		case "Video/cancelCollectVideo":
		case "Video/gradeVideo":
		case "Video/voteVideo":
			if (video == null || !userKnown) {
				return result(2, "用户或视频不存在", null);
			}
			return action(path, video, userId, str(p, "score"));
		case "Video/getCollectVideoByUser": {
			if (!userKnown) {
				return result(2, "用户不存在", null);
			}
			List<String> ids = new ArrayList<String>(collection(userId));
			Collections.reverse(ids);
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (String id : ids) {
				list.add(card(video(id), base, false));
			}
			return result(1, "ok", page(list, "videolist", p, "last_time_id", PAGE));
		}
		default:
			return null;
		}
	}

	private JsonObject action(String path, JsonObject video, String userId, String score) {
		String id = video.get("id").getAsString();
		JsonObject data = new JsonObject();
		switch (path) {
		case "Video/collectVideo":
			if (!collection(userId).add(id)) {
				return result(4, "已经收藏过该视频", null);
			}
			return result(1, "ok", null);
		case "Video/cancelCollectVideo":
			if (!collection(userId).remove(id)) {
				return result(5, "没有收藏该视频", null);
			}
			return result(1, "ok", null);
		case "Video/gradeVideo":
			if (scores.get(id).containsKey(userId)) {
				return result(6, "已经评分过该视频", null);
			}
			scores.get(id).put(userId, Math.round(Float.parseFloat(score)));
			data.addProperty("avg_score", average(id));
			return result(1, "ok", data);
		default:
			if (!video.get("match").getAsBoolean()) {
				return result(9, "没有参赛不能投票", null);
			}
			if (!votedToday.add(userId + "|" + id + "|" + LocalDate.now())) {
				return result(7, "今天已经投票过该视频", null);
			}
			votes.put(id, votes.get(id) + 1);
			data.addProperty("vote_count", String.valueOf(votes.get(id)));
			return result(1, "ok", data);
		}
	}

	private JsonObject info(JsonObject v, String userId) {
		String id = v.get("id").getAsString();
		JsonObject grade = grade(v.get("grade").getAsString());
		JsonObject phase = phaseOf(grade);
		int specialId = v.get("special").getAsInt();
		JsonObject o = new JsonObject();
		o.add("teacher", v.get("teacher"));
		o.add("school", v.get("school"));
		o.add("phase", phase.get("name"));
		o.add("phase_id", phase.get("id"));
		o.add("grade", grade.get("name"));
		o.add("grade_id", grade.get("id"));
		o.addProperty("subject", subjectName(v.get("subject").getAsString()));
		o.add("book_version", v.get("book_version"));
		o.add("section", v.get("section"));
		o.add("description", v.get("description"));
		o.addProperty("special", specialId > 0 ? specialById(specialId).get("name").getAsString() : "");
		o.addProperty("special_id", String.valueOf(specialId));
		o.addProperty("vote_count", String.valueOf(votes.get(id)));
		o.addProperty("avg_score", average(id));
		Integer mine = userId == null ? null : scores.get(id).get(userId);
		o.addProperty("is_score", mine == null ? "0" : "1");
		o.addProperty("score", String.valueOf(mine == null ? 0 : mine));
		o.addProperty("is_vote", votedToday.contains(userId + "|" + id + "|" + LocalDate.now()) ? "1" : "0");
		o.addProperty("is_match", v.get("match").getAsBoolean() ? "1" : "0");
		o.add("label_name", catalogue.getAsJsonObject("contest").get("label"));
		o.addProperty("is_collect", userId != null && collection(userId).contains(id) ? "1" : "0");
		return o;
	}

	private JsonObject index(String base) {
		JsonObject data = new JsonObject();
		JsonArray banners = new JsonArray();
		for (JsonElement b : catalogue.getAsJsonArray("banners")) {
			JsonObject o = new JsonObject();
			o.addProperty("thumb_pic", base + "pic/" + b.getAsString() + "_thumb.png");
			o.addProperty("pic_url", base + "pic/" + b.getAsString() + ".png");
			banners.add(o);
		}
		data.add("banners", banners);
		JsonArray phases = new JsonArray();
		for (JsonElement e : catalogue.getAsJsonArray("phases")) {
			JsonObject phase = e.getAsJsonObject();
			JsonObject row = new JsonObject();
			row.add("id", phase.get("id"));
			row.add("name", phase.get("name"));
			JsonArray videos = new JsonArray();
			for (JsonObject v : newestVideos()) {
				if (videos.size() < HOME_VIDEOS && phaseOf(grade(v.get("grade").getAsString())) == phase) {
					videos.add(card(v, base, true));
				}
			}
			row.add("videos", videos);
			phases.add(row);
		}
		data.add("phases", phases);
		JsonArray specials = new JsonArray();
		JsonArray all = catalogue.getAsJsonArray("specials");
		for (int i = all.size() - 1; i >= 0 && specials.size() < HOME_SPECIALS; i--) {
			specials.add(special(all.get(i).getAsJsonObject(), base));
		}
		data.add("specials", specials);
		return data;
	}

	/** Contest (the contest's id), a stage, or all; a subject of 全部 or none means all. */
	private JsonArray rank(String phaseId, String subject, String base) {
		String contestId = catalogue.getAsJsonObject("contest").get("id").getAsString();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject v : newestVideos()) {
			boolean inPhase = phaseId == null || phaseId.isEmpty()
					|| (phaseId.equals(contestId) ? v.get("match").getAsBoolean()
							: phaseOf(grade(v.get("grade").getAsString())).get("id").getAsString().equals(phaseId));
			boolean inSubject = subject == null || subject.isEmpty() || subject.equals("全部")
					|| subject.equals(subjectName(v.get("subject").getAsString()));
			if (inPhase && inSubject) {
				list.add(v);
			}
		}
		list.sort((a, b) -> {
			String x = a.get("id").getAsString(), y = b.get("id").getAsString();
			int byVotes = votes.get(y) - votes.get(x);
			return byVotes != 0 ? byVotes : visits.get(y) - visits.get(x);
		});
		JsonArray data = new JsonArray();
		for (int i = 0; i < list.size() && i < RANK_SIZE; i++) {
			data.add(card(list.get(i), base, true));
		}
		return data;
	}

	private boolean matches(JsonObject v, JsonObject p) {
		JsonObject grade = grade(v.get("grade").getAsString());
		String subject = subjectName(v.get("subject").getAsString());
		String keyword = str(p, "keyword");
		return same(p, "phaseId", phaseOf(grade).get("id").getAsString())
				&& same(p, "gradeId", grade.get("id").getAsString())
				&& same(p, "subjectId", v.get("subject").getAsString())
				&& same(p, "subject", subject)
				&& same(p, "teacher", v.get("teacher").getAsString())
				&& same(p, "school", v.get("school").getAsString())
				&& same(p, "specialId", v.get("special").getAsString())
				&& (keyword == null || (v.get("title").getAsString() + v.get("teacher").getAsString()
						+ v.get("school").getAsString() + subject).contains(keyword));
	}

	private static boolean same(JsonObject p, String key, String value) {
		String wanted = str(p, key);
		return wanted == null || wanted.equals(value);
	}

	/**
	 * A page of the list: after the item whose id the cursor names, else by page number; with
	 * is_more and the last item's id as the next cursor.
	 */
	private static JsonObject page(List<JsonObject> all, String key, JsonObject p, String cursorKey, int size) {
		String cursor = str(p, cursorKey);
		String page = str(p, "page");
		int start = page == null ? 0 : (Integer.parseInt(page) - 1) * size;
		if (cursor != null && !cursor.equals("-1")) {
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i).get("id").getAsString().equals(cursor)) {
					start = i + 1;
				}
			}
		}
		JsonArray items = new JsonArray();
		for (int i = start; i < all.size() && items.size() < size; i++) {
			items.add(all.get(i));
		}
		JsonObject data = new JsonObject();
		data.add(key, items);
		data.addProperty("is_more", start + items.size() < all.size());
		data.addProperty("last_time_id", items.size() == 0 ? -1
				: items.get(items.size() - 1).getAsJsonObject().get("id").getAsInt());
		return data;
	}

	/** A video as the lists show it; the home and ranking cards take is_match as a boolean. */
	private JsonObject card(JsonObject v, String base, boolean matchAsBoolean) {
		String id = v.get("id").getAsString();
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.add("title", v.get("title"));
		o.add("teacher", v.get("teacher"));
		o.addProperty("subject", subjectName(v.get("subject").getAsString()));
		o.addProperty("pic_path", base + "pic/video" + id + ".png");
		o.addProperty("video_path", base + "video/" + id + ".mp4");
		o.add("time_length", v.get("time"));
		o.addProperty("visit_count", String.valueOf(visits.get(id)));
		o.addProperty("vote", String.valueOf(votes.get(id)));
		boolean match = v.get("match").getAsBoolean();
		if (matchAsBoolean) {
			o.addProperty("is_match", match);
		} else {
			o.addProperty("is_match", match ? "1" : "0");
		}
		o.add("label_name", catalogue.getAsJsonObject("contest").get("label"));
		return o;
	}

	private JsonObject special(JsonObject s, String base) {
		JsonObject o = s.deepCopy();
		o.addProperty("pic_path", base + "pic/special" + s.get("id").getAsString() + ".png");
		return o;
	}

	private JsonObject versionInfo(String base) {
		JsonObject o = new JsonObject();
		o.addProperty("version", version);
		o.addProperty("url", base + "download/mswk.apk");
		return o;
	}

	/** Stages with their grades, each grade with its subjects. */
	private JsonArray phases() {
		JsonArray phases = new JsonArray();
		for (JsonElement e : catalogue.getAsJsonArray("phases")) {
			JsonObject phase = e.getAsJsonObject().deepCopy();
			for (JsonElement g : phase.getAsJsonArray("grades")) {
				JsonArray subjects = new JsonArray();
				for (JsonElement s : g.getAsJsonObject().getAsJsonArray("subjects")) {
					JsonObject o = new JsonObject();
					o.add("id", s);
					o.addProperty("name", subjectName(s.getAsString()));
					subjects.add(o);
				}
				g.getAsJsonObject().add("subjects", subjects);
			}
			phases.add(phase);
		}
		return phases;
	}

	/** Keyed by stage id; key "0" is all subjects, with id "-1". */
	private JsonObject subjectsByStage() {
		JsonObject all = new JsonObject();
		all.addProperty("id", "-1");
		all.addProperty("name", "全部");
		all.add("subjects", subjectList(null));
		JsonObject byStage = new JsonObject();
		byStage.add("0", all);
		for (JsonElement e : catalogue.getAsJsonArray("phases")) {
			JsonObject phase = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.add("id", phase.get("id"));
			o.add("name", phase.get("name"));
			o.add("subjects", subjectList(phase));
			byStage.add(phase.get("id").getAsString(), o);
		}
		return byStage;
	}

	/** The subjects taught in a stage, or in all stages for null, in catalogue order. */
	private JsonArray subjectList(JsonObject phase) {
		Set<String> ids = new HashSet<String>();
		for (JsonElement e : catalogue.getAsJsonArray("phases")) {
			if (phase == null || e == phase) {
				for (JsonElement g : e.getAsJsonObject().getAsJsonArray("grades")) {
					for (JsonElement s : g.getAsJsonObject().getAsJsonArray("subjects")) {
						ids.add(s.getAsString());
					}
				}
			}
		}
		return subjects(ids);
	}

	/** The catalogue's subjects with these ids, in catalogue order. */
	private JsonArray subjects(Set<String> ids) {
		JsonArray list = new JsonArray();
		for (JsonElement s : catalogue.getAsJsonArray("subjects")) {
			if (ids.contains(s.getAsJsonObject().get("id").getAsString())) {
				list.add(s.deepCopy());
			}
		}
		return list;
	}

	/** The contest entry: its id, name and the subjects of its videos. */
	private JsonObject contestEntry() {
		JsonObject contest = catalogue.getAsJsonObject("contest");
		Set<String> ids = new HashSet<String>();
		for (JsonObject v : newestVideos()) {
			if (v.get("match").getAsBoolean()) {
				ids.add(v.get("subject").getAsString());
			}
		}
		JsonObject o = new JsonObject();
		o.add("id", contest.get("id"));
		o.add("name", contest.get("name"));
		o.add("subjects", subjects(ids));
		return o;
	}

	private List<JsonObject> newestVideos() {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : catalogue.getAsJsonArray("videos")) {
			list.add(0, e.getAsJsonObject());
		}
		return list;
	}

	private JsonObject video(String id) {
		for (JsonElement e : catalogue.getAsJsonArray("videos")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject grade(String id) {
		for (JsonElement e : catalogue.getAsJsonArray("phases")) {
			for (JsonElement g : e.getAsJsonObject().getAsJsonArray("grades")) {
				if (g.getAsJsonObject().get("id").getAsString().equals(id)) {
					return g.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private JsonObject phaseOf(JsonObject grade) {
		for (JsonElement e : catalogue.getAsJsonArray("phases")) {
			if (e.getAsJsonObject().getAsJsonArray("grades").contains(grade)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private String subjectName(String id) {
		for (JsonElement s : catalogue.getAsJsonArray("subjects")) {
			if (s.getAsJsonObject().get("id").getAsString().equals(id)) {
				return s.getAsJsonObject().get("name").getAsString();
			}
		}
		return null;
	}

	private JsonObject specialById(int id) {
		for (JsonElement s : catalogue.getAsJsonArray("specials")) {
			if (s.getAsJsonObject().get("id").getAsInt() == id) {
				return s.getAsJsonObject();
			}
		}
		return null;
	}

	private LinkedHashSet<String> collection(String userId) {
		if (!collections.containsKey(userId)) {
			collections.put(userId, new LinkedHashSet<String>());
		}
		return collections.get(userId);
	}

	private String average(String id) {
		Map<String, Integer> s = scores.get(id);
		if (s.isEmpty()) {
			return "0";
		}
		int sum = 0;
		for (int score : s.values()) {
			sum += score;
		}
		return String.format("%.1f", sum / (float) s.size());
	}

	/** True when version a is older than b, comparing dotted numbers; a missing a is current. */
	static boolean older(String a, String b) {
		if (a == null || a.isEmpty()) {
			return false;
		}
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int u = i < x.length ? Integer.parseInt(x[i]) : 0;
			int w = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (u != w) {
				return u < w;
			}
		}
		return false;
	}

	private static String str(JsonObject p, String key) {
		JsonElement e = p.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static JsonObject result(int code, String msg, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		if (data != null) {
			o.add("data", data);
		}
		return o;
	}

	/** A small picture in one colour taken from its name. */
	private static byte[] png(String name) throws IOException {
		int w = 64, h = 40, rgb = name.hashCode();
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int at = y * (1 + w * 3) + 1 + x * 3;
				raw[at] = (byte) (0x40 | (rgb >> 16));
				raw[at + 1] = (byte) (0x40 | (rgb >> 8));
				raw[at + 2] = (byte) (0x40 | rgb);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] buf = new byte[raw.length + 64];
		int len = deflater.deflate(buf);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		ihdr.write(new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", Arrays.copyOf(buf, len));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(new byte[] { (byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length });
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}
}
