/*
 * Stand-in for the school server, which can't be had here. One HTTP server on 127.0.0.1:8080
 * answers every action the app calls, from stubs/school.json, and keeps what the app inserts while
 * it runs. stubs/hosts points the app's server hosts at it.
 */
package stub;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolServer {

	private static SchoolServer instance;

	/** The data: version, users, books, questions, classes, students, zuoye and detect. */
	public JSONObject data;
	private final HttpServer http;

	private SchoolServer() throws Exception {
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server once; later calls return the running one. */
	public static synchronized SchoolServer start() throws Exception {
		if (instance == null) {
			instance = new SchoolServer();
		}
		return instance;
	}

	/** Forgets what was inserted: the data is read again from the data file. */
	public synchronized void reset() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("school.data",
				"stubs/school.json"))), StandardCharsets.UTF_8));
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String action = path.substring(path.lastIndexOf('/') + 1);
		byte[] answer;
		try {
			answer = answer(action, form(ex.getRequestBody())).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			answer = null;
		}
		if (answer == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, answer.length);
			OutputStream os = ex.getResponseBody();
			os.write(answer);
			os.close();
		}
		ex.close();
	}

	private String answer(String action, Map<String, String> p) throws Exception {
		switch (action) {
		case "version.txt":
			JSONObject v = data.getJSONObject("version");
			StringBuilder line = new StringBuilder(v.getInt("code") + "|" + v.getString("name"));
			JSONArray notes = v.getJSONArray("notes");
			for (int i = 0; i < notes.length(); i++) {
				line.append('|').append(notes.getString(i));
			}
			return line + "\n";
		case "new_version.apk":
			return "PK new version " + data.getJSONObject("version").getString("name");
		case "user!queryUser.action":
			JSONObject user = first("users", "email", p.get("username"));
			if (user == null || !user.getString("password").equals(p.get("password"))) {
				return "{\"flag\":false}";
			}
			return new JSONObject(user.toString()).put("flag", true).toString();
		case "query!queryXueduan.action":
			return select("books", "order_id", "1").toString();
		case "queryNianji!query.action":
		case "queryKemu!query.action":
		case "queryBanben!query.action":
		case "queryMokuai!query.action":
		case "queryZhang!query.action":
		case "queryJie!query.action":
			return select("books", "order_id", p.get("id")).toString();
		case "queryShitiAnswer!query.action":
			return select("questions", "chapter_id", p.get("id")).toString();
		case "queryBanji!query.action":
			return select("classes", "user_id", p.get("id")).toString();
		case "queryXuesheng!query.action":
			return select("students", "class_id", p.get("id")).toString();
		case "detectAction!query.action":
			return select("detect", "zuoye_id", p.get("id")).toString();
		case "insertZuoye!query.action":
			for (JSONObject z : rows("zuoye")) {
				if (z.get("user_id").toString().equals(p.get("userId"))
						&& z.get("banji_id").toString().equals(p.get("banjiId"))
						&& z.get("jie_id").toString().equals(p.get("jie_id"))) {
					return z.toString();
				}
			}
			return "{}";
		case "insertZuoye!insert.action":
			int next = 1;
			for (JSONObject z : rows("zuoye")) {
				next = Math.max(next, z.getInt("zuoye_id") + 1);
			}
			data.getJSONArray("zuoye").put(new JSONObject().put("zuoye_id", next).put("user_id", Integer.parseInt(p.get("zuoye.uid")))
					.put("banji_id", Integer.parseInt(p.get("zuoye.banji_id")))
					.put("jie_id", Integer.parseInt(p.get("zuoye.j_id"))).put("name", p.get("zuoye.name"))
					.put("kemu", p.get("zuoye.kemu")).put("create_time", p.get("zuoye.create_time")));
			return "{\"flag\":true}";
		case "detectAction!insert.action":
			JSONArray results = new JSONArray(p.get("data"));
			for (int i = 0; i < results.length(); i++) {
				data.getJSONArray("detect").put(results.getJSONObject(i));
			}
			return "{\"flag\":true}";
		case "detectAction!refresh.action":
			return "{\"flag\":" + stale(new JSONObject(p.get("detail")), new JSONObject(p.get("mid"))) + "}";
		default:
			return null;
		}
	}

	/**
	 * The app's cache is stale when, under a parent it chose (fid), the server holds a row newer
	 * than the newest the app holds (mid).
	 */
	private boolean stale(JSONObject fid, JSONObject mid) throws Exception {
		String[][] levels = { { "xueduan", "books", "order_id" }, { "nianji", "books", "order_id" },
				{ "kemu", "books", "order_id" }, { "banben", "books", "order_id" },
				{ "mokuai", "books", "order_id" }, { "zhang", "books", "order_id" }, { "jie", "books", "order_id" },
				{ "shiti", "questions", "chapter_id" }, { "banji", "classes", "user_id" },
				{ "xuesheng", "students", "class_id" } };
		for (String[] level : levels) {
			JSONArray rows = select(level[1], level[2], fid.opt(level[0] + "_fid").toString());
			for (int i = 0; i < rows.length(); i++) {
				if (rows.getJSONObject(i).getInt("id") > mid.getInt(level[0] + "_mid")) {
					return true;
				}
			}
		}
		return false;
	}

	private JSONArray select(String table, String column, String value) throws Exception {
		JSONArray rows = new JSONArray();
		for (JSONObject row : rows(table)) {
			if (row.get(column).toString().equals(value)) {
				rows.put(row);
			}
		}
		return rows;
	}

	private List<JSONObject> rows(String table) throws Exception {
		JSONArray array = data.getJSONArray(table);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			rows.add(array.getJSONObject(i));
		}
		return rows;
	}

	private JSONObject first(String table, String column, String value) throws Exception {
		JSONArray rows = select(table, column, value);
		return rows.length() > 0 ? rows.getJSONObject(0) : null;
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : out.toString(StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** Runs the server alone, until the process is stopped. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("School server on http://127.0.0.1:8080/ with " + System.getProperty("school.data",
				"stubs/school.json"));
	}
}
