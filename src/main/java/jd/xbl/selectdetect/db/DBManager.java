/*
 * Wraps the one writable SQLite handle from DBHelper with save and query methods for users,
 * textbooks, classes, questions, students, homework, detection results and per-question analysis
 * rows. getInstance lazily builds a shared instance whose constructor opens the database, and
 * every method works on that same handle; getInstance keeps returning this instance, whose handle
 * stays closed after closeDB. Saves are plain INSERTs guarded by a null check on one field, so
 * saving the same object twice stores two rows. Queries bind their arguments as strings, map each
 * cursor row onto a model object and close the cursor before returning.
 */
package jd.xbl.selectdetect.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jd.xbl.selectdetect.model.Banji;
import jd.xbl.selectdetect.model.Book;
import jd.xbl.selectdetect.model.DataAnalysis;
import jd.xbl.selectdetect.model.Detect;
import jd.xbl.selectdetect.model.Question;
import jd.xbl.selectdetect.model.Student;
import jd.xbl.selectdetect.model.User;
import jd.xbl.selectdetect.model.Zuoye;
import jd.xbl.selectdetect.utils.LogUtil;

public class DBManager {
	
	private static final String TAG = "DBManager";

	/**
	 * Opened once in the constructor and shared by every method until closeDB.
	 */
	private SQLiteDatabase db;
	
	private DBHelper dbHelper;
	
	/**
	 * Holds the instance built by getInstance; being public, it can also be read or replaced
	 * directly.
	 */
	public static DBManager dbManager;
	
	public DBManager(Context ctx){
		dbHelper = new DBHelper(ctx);
		// Opening may create the file and run DBHelper.onCreate, doing disk work on the calling
		// thread.
		db = dbHelper.getWritableDatabase();
		
	}
	
	/**
	 * Synchronized so two threads cannot each build an instance; ctx is used only on the first
	 * call, and later contexts are ignored.
	 */
	public static synchronized DBManager getInstance(Context ctx) {
		LogUtil.i(TAG, "获取数据库实例");
		if(dbManager == null){
			dbManager = new DBManager(ctx);
		}
		return dbManager;
	}

	/** 插入用户数据 */
	public void saveUser(User u) {
		if (u.getUserName() != null) {
				String sql = "DELETE FROM user WHERE user_name="+u.getUserName()+";";
				// Values are bound through placeholders. No earlier row with the same name is
				// removed, so saving a user twice leaves two rows.
				String sql1 = "INSERT INTO user(user_id,user_name,user_pasword,user_nickname) VALUES(?,?,?,?);";
				db.execSQL(sql1, new Object[] { u.getUserId(), u.getUserName(), u.getUserPassword(), u.getUserNickName() });
		}
	}

	/**
	 * 根据用户名查询此用户数据
	 * @return User
	 */
	public User queryUser(String USER_NAME) {
		User u = new User();

		// A null column list selects every column. The loop writes each matching row into the same
		// User, so with duplicates the fields come from the last row; with no match an empty User
		// is returned, never null.
		Cursor cursor = db.query("user", null, "user_name=?", new String[] { USER_NAME }, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				u.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
				u.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
				u.setUserPassword(cursor.getString(cursor.getColumnIndex("user_pasword")));
				u.setUserNickName(cursor.getString(cursor.getColumnIndex("user_nickname")));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return u;
	}
	
	/**
	 * 保存教材
	 */
	public void saveBook(Book b) {

		if (b.getBookname() != null) {
			//TODO 检查数据是否已经存在
				String sql = "INSERT INTO book(id,book_name,order_id) VALUES(?,?,?);";
				db.execSQL(sql, new Object[] { b.getBookid(), b.getBookname(), b.getOrderid() });
		}
	}

	/**
	 * 根据排序id查询教材
	 * @param orderid 排序id
	 * @return List<Book>
	 */
	public List<Book> queryBook(String orderid) {
		List<Book> list = new ArrayList<Book>();

		// The string argument is converted to a number when compared against the INTEGER column,
		// so "3" matches order_id 3.
		String sql = "SELECT * FROM book WHERE order_id=? ORDER BY id;";
		Cursor cursor = db.rawQuery(sql, new String[] { orderid });
		if (cursor.moveToFirst()) {
			do {
				Book b = new Book();
				b.setBookid(cursor.getInt(cursor.getColumnIndex("id")));
				b.setBookname(cursor.getString(cursor.getColumnIndex("book_name")));
				b.setOrderid(cursor.getInt(cursor.getColumnIndex("order_id")));
				list.add(b);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 根据orderid查询最大教材id
	 */
	public int queryBookMaxId(String orderid) {
		int bookId = 0;
		// Descending order with LIMIT 1 leaves at most one row, so the loop runs once. Rows with
		// ids 2 and 5 give 5, and no rows leave the result at 0.
		String sql = "SELECT id FROM book WHERE order_id=? ORDER BY id DESC LIMIT 1;";
		Cursor cursor = db.rawQuery(sql, new String[] { orderid });
		if (cursor.moveToFirst()) {
			do {
				bookId = cursor.getInt(cursor.getColumnIndex("id"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return bookId;
	}

	/**
	 * 保存班级
	 */
	public void saveBanji(Banji b) {

		if (b.getBanjiName() != null) {
			//TODO 检查数据是否已经存在
				String sql = "INSERT INTO class(id,user_id,class_name)" +
						"VALUES(?,?,?);";
				db.execSQL(sql, new Object[] { b.getBanjiId(), b.getUserId(), b.getBanjiName() });
		}
	}

	/**
	 * 根据用户id查询班级
	 * @param UserId 用户id
	 * @return List<Banji>
	 */
	public List<Banji> queryBanji(String UserId) {
		List<Banji> list = new ArrayList<Banji>();

		// Rows come back sorted by class id.
		String sql = "SELECT * FROM class WHERE user_id=? ORDER BY id;";
		Cursor cursor = db.rawQuery(sql, new String[] { UserId });
		if (cursor.moveToFirst()) {
			do {
				Banji b = new Banji();
				b.setBanjiId(cursor.getInt(cursor.getColumnIndex("id")));
				b.setBanjiName(cursor.getString(cursor.getColumnIndex("class_name")));
				b.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
				list.add(b);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 根据用户id查询最大班级id
	 */
	public int queryBanjiMaxId(String UserId) {
		int banjiId = 0;
		// Same pattern as queryBookMaxId: the largest class id for this user, or 0 when the user
		// has none.
		String sql = "SELECT id FROM class WHERE user_id=? ORDER BY id DESC LIMIT 1;";
		Cursor cursor = db.rawQuery(sql, new String[] { UserId });
		if (cursor.moveToFirst()) {
			do {
				banjiId = cursor.getInt(cursor.getColumnIndex("id"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return banjiId;
	}
	
	
	/**
	 * 保存题目答案
	 */
	public void saveQuestion(Question q) {
		if (q.getAnswer() != null) {
			//TODO 检查数据是否已经存在
				String sql = "INSERT INTO question(id,chapter_id,number,answer)" +
						"VALUES(?,?,?,?);";
				db.execSQL(sql, new Object[] { q.getId(), q.getChapterid(), q.getNumber(), q.getAnswer() });
		}
	}

	/**
	 * 根据chapter_id查询当前章的问题
	 * @param CHAPTER_ID 章id
	 */
	public List<Question> queryQuestion(String CHAPTER_ID) {
		List<Question> list = new ArrayList<Question>();

		// Rows are ordered by question id, not by the number column.
		String sql = "SELECT * FROM question WHERE chapter_id=? ORDER BY id;";
		Cursor cursor = db.rawQuery(sql, new String[] { CHAPTER_ID });

		if (cursor.moveToFirst()) {
			do {
				Question q = new Question();
				q.setId(cursor.getInt(cursor.getColumnIndex("id")));
				q.setChapterid(cursor.getInt(cursor.getColumnIndex("chapter_id")));
				q.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
				q.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
				list.add(q);
			} while (cursor.moveToNext());
		} 

		cursor.close();
		return list;
	}
	
	
	/**
	 * 根据chapter_id查询最大题目id
	 */
	public int queryQuestionMaxId(String chapter_id) {
		int id = 0;
		// Largest question id in the chapter, or 0 when the chapter has no questions.
		String sql = "SELECT id FROM question WHERE chapter_id=? ORDER BY id DESC LIMIT 1;";
		Cursor cursor = db.rawQuery(sql, new String[] { chapter_id });
		if (cursor.moveToFirst()) {
			do {
				id = cursor.getInt(cursor.getColumnIndex("id"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return id; //返回最大id
	}

	/**
	 * 保存学生信息
	 */
	public void saveStudent(Student s) {

		if (s.getName() != null) {
			//TODO 检查数据是否已经存在
				String sql = "INSERT INTO student(id,class_id,learn_number,name)" +
						"VALUES(?,?,?,?);";
				db.execSQL(sql, new Object[] {s.getId(), s.getBanjiId(), s.getLearnNum(), s.getName()});
		}
	}
	
	/**
	 * 根据班级id查询班级同学信息
	 * @param BANJI_ID 班级id
	 * @return List<Student>
	 */
	public List<Student> queryStudent(String BANJI_ID) {
		List<Student> list = new ArrayList<Student>();

		// Students are ordered by id; learn_number is TEXT and is returned unchanged.
		String sql = "SELECT * FROM student WHERE class_id=? ORDER BY id;";
		Cursor cursor = db.rawQuery(sql, new String[] { BANJI_ID });
		if (cursor.moveToFirst()){
			do {
				Student s = new Student();
				s.setId(cursor.getInt(cursor.getColumnIndex("id")));
				s.setBanjiId(cursor.getInt(cursor.getColumnIndex("class_id")));
				s.setLearnNum(cursor.getString(cursor.getColumnIndex("learn_number")));
				s.setName(cursor.getString(cursor.getColumnIndex("name")));
				list.add(s);
			} while (cursor.moveToNext());
		} 
		cursor.close();
		return list;
	}

	/**
	 * 根据班级id查询最大学生id
	 */
	public int queryStudentMaxId(String BANJI_ID) {
		int id = 0;
		// Largest student id in the class, or 0 for an empty class.
		String sql = "SELECT id FROM student WHERE class_id=? ORDER BY id DESC LIMIT 1;";
		Cursor cursor = db.rawQuery(sql, new String[] { BANJI_ID });
		if (cursor.moveToFirst()) {
			do {
				id = cursor.getInt(cursor.getColumnIndex("id"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return id; //返回最大id
	}
	
	
	/**
	 * 保存作业
	 */
	public void saveZuoye(Zuoye z) {
		if (z.getName() != null) {
				String sql = "INSERT INTO zuoye(zuoye_id,user_id,banji_id,name,jie_id)" +
						"VALUES(?,?,?,?,?);";	
				db.execSQL(sql, new Object[] { z.getZuoyeId(), z.getUserId(), z.getBanjiId(), z.getName(), z.getJieId() });
		}
	}
	
	/**
	 * 根据用户id、班级id和章节id查询作业数据
	 * @return Zuoye
	 */
	public Zuoye queryZuoye(String userid, String banjiid, String jieid) {
		Zuoye z = new Zuoye();

		// All three filters must match. As in queryUser, the last matching row fills the one
		// Zuoye, and an empty Zuoye is returned when nothing matches.
		String sql = "SELECT * FROM zuoye WHERE user_id=? AND banji_id=? AND jie_id=?;";
		Cursor cursor = db.rawQuery(sql, new String[] { userid, banjiid, jieid });
		if (cursor.moveToFirst()) {
			do {
				z.setZuoyeId(cursor.getInt(cursor.getColumnIndex("zuoye_id")));
				z.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
				z.setBanjiId(cursor.getInt(cursor.getColumnIndex("banji_id")));
				z.setName(cursor.getString(cursor.getColumnIndex("name")));
				z.setJieId(cursor.getInt(cursor.getColumnIndex("jie_id")));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return z;
	}
	
	/**
	 * 保存检测
	 */
	public void saveDetect(Detect d) {
		if (d.getXuehao() != null) {
				String sql = "INSERT INTO detect(zuoye_id,xuehao,zongshu,daduishu,content)" +
						"VALUES(?,?,?,?,?);";	
				db.execSQL(sql, new Object[] { d.getZuoyeId(), d.getXuehao(), d.getZongshu(), d.getDaduishu(), d.getContent() });
		}
	}
	
	/**
	 * 根据学号和作业id查询此学生是否检测过
	 * @param zuoyeid
	 * @param xuehao
	 * @return boolean
	 */
	public boolean queryDetectByXuehao(String zuoyeid, String xuehao) {
		Detect d = new Detect();

		String sql = "SELECT * FROM detect WHERE zuoye_id=? AND xuehao=?;";
		Cursor cursor = db.rawQuery(sql, new String[] { zuoyeid, xuehao });
		// Only the presence of a row matters here; the loaded fields are used just for the null
		// check below.
		if (cursor.moveToFirst()) {
			do {
				d.setZuoyeId(cursor.getInt(cursor.getColumnIndex("zuoye_id")));
				d.setXuehao(cursor.getString(cursor.getColumnIndex("xuehao")));
				d.setZongshu(cursor.getInt(cursor.getColumnIndex("zongshu")));
				d.setDaduishu(cursor.getInt(cursor.getColumnIndex("daduishu")));
				d.setContent(cursor.getString(cursor.getColumnIndex("content")));
			} while (cursor.moveToNext());
		}
		cursor.close();
		// saveDetect inserts only rows with a non-null xuehao, so any matching row fills xuehao
		// and the method returns true.
		if (d.getXuehao() == null) { 
			return false;
		} 
		return true;
	}

	/**
	 * 根据作业id查询检测结果
	 * @param zuoyeid 作业id
	 * @return List<Detect>
	 */
	public List<Detect> queryDetect(String zuoyeid) {
		List<Detect> list = new ArrayList<Detect>();

		// xuehao is TEXT, so it sorts as text: "10" comes before "9".
		String sql = "SELECT * FROM detect WHERE zuoye_id=? ORDER BY xuehao;";
		Cursor cursor = db.rawQuery(sql, new String[] { zuoyeid });
		if (cursor.moveToFirst()){
			do {
				Detect d = new Detect();
				d.setZuoyeId(cursor.getInt(cursor.getColumnIndex("zuoye_id")));
				d.setXuehao(cursor.getString(cursor.getColumnIndex("xuehao")));
				d.setZongshu(cursor.getInt(cursor.getColumnIndex("zongshu")));
				d.setDaduishu(cursor.getInt(cursor.getColumnIndex("daduishu")));
				d.setContent(cursor.getString(cursor.getColumnIndex("content")));
				list.add(d);
			} while (cursor.moveToNext());
		} 
		cursor.close();
		return list;
	}
	
	
	/**
	 * 保存数据分析
	 */
	public void saveShujufenxi(DataAnalysis d) {
		if (d.getXuehao() != null) {
				String sql = "INSERT INTO shujufenxi(zuoye_id,xuehao,tid,answer,duicuo,right_answer)" +
						"VALUES(?,?,?,?,?,?);";	
				db.execSQL(sql, new Object[] { d.getZuoyeId(), d.getXuehao(), d.getTid(), d.getAnswer(), d.getDuicuo(), d.getRightAnswer() });
		}
	}
	
	/**
	 * 根据作业id查询分析数据
	 * @param zuoyeid
	 * @return List<DataAnalysis>
	 */
	
	public List<DataAnalysis> queryShujufenxi(String zuoyeid){
		List<DataAnalysis> list = new ArrayList<DataAnalysis>();

		// There is no ORDER BY, so the row order is whatever SQLite yields.
		String sql = "SELECT * FROM shujufenxi WHERE zuoye_id=? ;";
		Cursor cursor = db.rawQuery(sql, new String[] { zuoyeid });
		if (cursor.moveToFirst()){
			do {
				DataAnalysis da = new DataAnalysis();
				da.setZuoyeId(cursor.getInt(cursor.getColumnIndex("zuoye_id")));
				da.setXuehao(cursor.getString(cursor.getColumnIndex("xuehao")));
				da.setTid(cursor.getInt(cursor.getColumnIndex("tid")));
				da.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
				da.setDuicuo(cursor.getInt(cursor.getColumnIndex("duicuo")));
				da.setRightAnswer(cursor.getString(cursor.getColumnIndex("right_answer")));
				list.add(da);
			} while (cursor.moveToNext());
		} 
		cursor.close();
		return list;
	}
	
	
	/**
	 * 根据作业id和题目id统计指定列等于给定值的数据条数
	 * @param tid 题目id
	 * @param zuoyeid 作业id
	 * @param column 列名
	 * @param value 列值
	 */
	public int queryShujufenxiCount(String tid, String zuoyeid, String column, String value) {
		// column is placed into the WHERE text as given, so it must name a shujufenxi column. The
		// arrays bind zuoyeid first and tid second, matching the clause and not the parameter
		// order. With column "duicuo" and value "0", the call counts the wrong answers to question
		// tid in homework zuoyeid. The long count is narrowed to int.
		return (int) DatabaseUtils.queryNumEntries(db, "shujufenxi", "zuoye_id=? AND tid=? AND "+column+"=?", new String[]{zuoyeid,tid,value});
		
	}
	
	/**
	 * 根据作业id和题目id查询错误的数据
	 * @param zuoyeid
	 * @param tid
	 */
	public List<DataAnalysis> queryWrongData(String zuoyeid, String tid){
		List<DataAnalysis> list = new ArrayList<DataAnalysis>();

		// duicuo=0 marks a wrong answer, the same value queryShujufenxiCount can count. Results
		// are sorted by student number as text.
		String sql = "SELECT * FROM shujufenxi WHERE zuoye_id=? AND tid=? AND duicuo=0 ORDER BY xuehao;";
		Cursor cursor = db.rawQuery(sql, new String[] { zuoyeid, tid });
		if (cursor.moveToFirst()){
			do {
				DataAnalysis da = new DataAnalysis();
				da.setZuoyeId(cursor.getInt(cursor.getColumnIndex("zuoye_id")));
				da.setXuehao(cursor.getString(cursor.getColumnIndex("xuehao")));
				da.setTid(cursor.getInt(cursor.getColumnIndex("tid")));
				da.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
				da.setDuicuo(cursor.getInt(cursor.getColumnIndex("duicuo")));
				da.setRightAnswer(cursor.getString(cursor.getColumnIndex("right_answer")));
				list.add(da);
			} while (cursor.moveToNext());
		} 
		cursor.close();
		return list;
	}
	
	
	
	/**
	 * 清空表中所有数据
	 */
	public void deleteTable(String tableName) {
		LogUtil.d(TAG, "数据库"+tableName+"删除了");
		// A null where clause deletes every row but keeps the table and its schema. tableName must
		// name one of the tables DBHelper creates.
		db.delete(tableName, null, null);
	}
	
	public void closeDB(){
		// After this the shared instance still points at the closed handle, so this call belongs
		// after the last database use.
		if(db != null){
			db.close();
		}
	}
}
