package jd.xbl.selectdetect.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jd.xbl.selectdetect.model.Banji;
import jd.xbl.selectdetect.model.Book;
import jd.xbl.selectdetect.model.Detect;
import jd.xbl.selectdetect.model.Question;
import jd.xbl.selectdetect.model.Student;
import jd.xbl.selectdetect.model.Zuoye;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Talks to the school server. Every action is a form-encoded POST that answers JSON whose field
 * names are the columns of the local tables. Each method blocks, so it is called off the UI thread,
 * and throws when the server cannot be reached or answers an error.
 */
public class NetworkUtils {

	private static final String TAG = "NetworkUtils";
	private static final int TIMEOUT = 10000;

	private static String post(String url, Map<String, Object> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			is.close();
			String answer = out.toString("UTF-8");
			LogUtil.d(TAG, url + " " + params + " -> " + answer);
			return answer;
		} finally {
			conn.disconnect();
		}
	}

	/** Reads one row of an answer into a model. */
	private interface Row<T> {
		T read(JSONObject obj) throws Exception;
	}

	/** Posts params and reads each object of the answer's array with row. */
	private static <T> List<T> postList(String url, Map<String, Object> params, Row<T> row) throws Exception {
		JSONArray array = new JSONArray(post(url, params));
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			list.add(row.read(array.getJSONObject(i)));
		}
		return list;
	}

	private static Map<String, Object> idParam(String id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		return params;
	}

	/** Posts params and returns the answer's fields, such as flag, user_id and nickname. */
	public static Map<String, Object> postDataByUrl(String url, Map<String, Object> params) throws Exception {
		JSONObject obj = new JSONObject(post(url, params));
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, obj.get(key));
		}
		return map;
	}

	/** Sends the chosen parent ids and the newest cached ids; true when the cache is stale. */
	public static boolean postRefresh(String url, JSONObject detail, JSONObject mid) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("detail", detail.toString());
		params.put("mid", mid.toString());
		return new JSONObject(post(url, params)).getBoolean("flag");
	}

	/** Returns the homework for userId, banjiId and jie_id, or null when the server has none. */
	public static Zuoye queryZuoye(String url, Map<String, Object> params) throws Exception {
		JSONObject obj = new JSONObject(post(url, params));
		if (!obj.has("zuoye_id")) {
			return null;
		}
		Zuoye z = new Zuoye();
		z.setZuoyeId(obj.getInt("zuoye_id"));
		z.setUserId(obj.getInt("user_id"));
		z.setBanjiId(obj.getInt("banji_id"));
		z.setName(obj.getString("name"));
		z.setJieId(obj.getInt("jie_id"));
		return z;
	}

	public static void InsertData(String url, Map<String, Object> params) throws Exception {
		post(url, params);
	}

	public static List<Detect> queryDetect(String url, String id) throws Exception {
		return postList(url, idParam(id), obj -> {
			Detect d = new Detect();
			d.setZuoyeId(obj.getInt("zuoye_id"));
			d.setXuehao(obj.getString("xuehao"));
			d.setZongshu(obj.getInt("zongshu"));
			d.setDaduishu(obj.getInt("daduishu"));
			d.setContent(obj.getString("content"));
			return d;
		});
	}

	public static List<Book> queryXueduan(String url) throws Exception {
		return postList(url, new HashMap<String, Object>(), NetworkUtils::book);
	}

	/** The books whose parent is id. */
	public static List<Book> querySelect(String url, String id) throws Exception {
		return postList(url, idParam(id), NetworkUtils::book);
	}

	private static Book book(JSONObject obj) throws Exception {
		Book b = new Book();
		b.setBookid(obj.getInt("id"));
		b.setBookname(obj.getString("book_name"));
		b.setOrderid(obj.getInt("order_id"));
		return b;
	}

	/** The questions of the jie id. */
	public static List<Question> queryTi(String url, String id) throws Exception {
		return postList(url, idParam(id), obj -> {
			Question q = new Question();
			q.setId(obj.getInt("id"));
			q.setChapterid(obj.getInt("chapter_id"));
			q.setNumber(obj.getInt("number"));
			q.setAnswer(obj.getString("answer"));
			return q;
		});
	}

	/** The classes of the user id. */
	public static List<Banji> queryBanji(String url, String id) throws Exception {
		return postList(url, idParam(id), obj -> {
			Banji b = new Banji();
			b.setBanjiId(obj.getInt("id"));
			b.setUserId(obj.getInt("user_id"));
			b.setBanjiName(obj.getString("class_name"));
			return b;
		});
	}

	/** The students of the class id. */
	public static List<Student> queryXuesheng(String url, String id) throws Exception {
		return postList(url, idParam(id), obj -> {
			Student s = new Student();
			s.setId(obj.getInt("id"));
			s.setBanjiId(obj.getInt("class_id"));
			s.setLearnNum(obj.getString("learn_number"));
			s.setName(obj.getString("name"));
			return s;
		});
	}
}
