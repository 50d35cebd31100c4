/*
 * Defines the app's SQLite database file and creates its eight tables the first time the file is
 * opened. SQLiteOpenHelper calls onCreate only when the file does not yet exist. Each statement
 * uses CREATE TABLE IF NOT EXISTS and declares no primary keys or constraints, so every table
 * accepts duplicate rows and nulls in any column. DBManager opens it through getWritableDatabase
 * and does all reads and writes on that handle.
 */
package jd.xbl.selectdetect.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jd.xbl.selectdetect.utils.LogUtil;

public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = "DBHelper";
	//数据库名称
	private static final String DB_NAME = "91ks.db";

	/**
	 * Schema version handed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on an
	 * existing file instead of onCreate.
	 */
	private static final Integer DB_VERSION = 1;

	public DBHelper(Context ctx) {
		// A null CursorFactory gives the default cursor type; the file is not opened here but on
		// the first getReadableDatabase or getWritableDatabase call.
		super(ctx, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No table refers to another through a foreign key, so the creation order is free.
		// SQLiteOpenHelper runs onCreate inside one transaction, so a failing statement leaves no
		// partial schema behind.
		db.execSQL(CREATE_TABLE_SQL_USER);
		db.execSQL(CREATE_TABLE_SQL_BOOK);
		db.execSQL(CREATE_TABLE_SQL_QUESTION);
		db.execSQL(CREATE_TABLE_SQL_CLASS);
		db.execSQL(CREATE_TABLE_SQL_STUDENT);
		db.execSQL(CREATE_TABLE_SQL_DETECT);
		db.execSQL(CREATE_TABLE_SQL_ZUOYE);
		db.execSQL(CREATE_TABLE_SQL_SHUJUFENXI);
		LogUtil.d(TAG, "数据库建立");
	}

	/**
	 * Runs when DB_VERSION exceeds the stored version; its body changes nothing, so edits to the
	 * table definitions below reach only fresh installs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
	}


	/**
	 * 创建数据库用户表
	 */
	private static final String CREATE_TABLE_SQL_USER = "CREATE TABLE IF NOT EXISTS "
			+ "user"
			+ "(" + "user_id" + "        INTEGER,"
			+ "user_name" + "       TEXT" + ","
			+ "user_pasword" + "    TEXT" + ","
			+ "user_nickname"
			+ "        TEXT" + ");";
	
	/**
	 * 创建数据库教材表
	 */
	private static final String CREATE_TABLE_SQL_BOOK = "CREATE TABLE IF NOT EXISTS "
			+ "book"
			+ "(" + "id" + "    INTEGER,"// 教材id
			+ "book_name" + "    TEXT" + ","// 教材名称
			+ "order_id"
			+ "    INTEGER);";// 排序id
	/**
	 * 创建数据库题目表
	 */
	private static final String CREATE_TABLE_SQL_QUESTION = "CREATE TABLE IF NOT EXISTS "
			+ "question"		// 题目表
			+ "(" + "id" + "\tINTEGER,"// 题目id
			+ "chapter_id" + "    INTEGER,"// 章节id
			+ "number" + "    INTEGER" + ","// 题目序号
			+ "answer"
			+ "    TEXT);";// 答案
			
	/**
	 * 创建数据库班级表
	 */
	private static final String CREATE_TABLE_SQL_CLASS = "CREATE TABLE IF NOT EXISTS "
			+ "class"
			+ "(" + "id" + "    INTEGER,"// 班级id
			+ "user_id" + "    INTEGER,"// 用户id
			+ "class_name"
			+ "    TEXT);";// 班级名称
	/**
	 * 创建数据库学生表
	 */
	private static final String CREATE_TABLE_SQL_STUDENT = "CREATE TABLE IF NOT EXISTS "
			+ "student"
			+ "(" + "id" + "\tINTEGER,"// 学生id
			+ "class_id" + "    INTEGER,"// 班级id
			+ "learn_number" + "    TEXT,"// 学号
			+ "name"
			+ "    TEXT);";// 姓名
	/**
	 * 创建数据库检测结果表
	 */
	private static final String CREATE_TABLE_SQL_DETECT = "CREATE TABLE IF NOT EXISTS "
			+ "detect"
			+ "(" + "zuoye_id" + "    INTEGER,"// 作业id
			+ "xuehao" + "    TEXT,"// 学号
			+ "zongshu" + "\tINTEGER,"// 作业总数
			+ "daduishu" + "\tINTEGER,"// 大对数
			+ "content"
			+ "    TEXT);";// 所有检测内容

	/**
	 * 创建作业表
	 */
	private static final String CREATE_TABLE_SQL_ZUOYE = "CREATE TABLE IF NOT EXISTS "
			+ "zuoye"
			+ "(" + "zuoye_id" + "        INTEGER,"// 作业ID
			+ "user_id" + "       INTEGER,"// 用户ID
			+ "banji_id" + "    INTEGER,"// 班级ID
			+ "name" + "        TEXT,"// 作业名
			+ "jie_id"
			+ "    INTEGER);";// 章节ID
	/**
	 * 创建作业题目内容表
	 */
	private static final String CREATE_TABLE_SQL_SHUJUFENXI = "CREATE TABLE IF NOT EXISTS "
			+ "shujufenxi"
			+ "(" + "zuoye_id" + "    INTEGER,"// 作业id
			+ "xuehao" + "    TEXT,"// 学号
			+ "tid" + "    INTEGER,"// 题目id
			+ "answer" + "    TEXT,"// 学生答案
			+ "duicuo" + "    INTEGER,"// 对错
			+ "right_answer" + "    TEXT);"; // 标准答案
}
