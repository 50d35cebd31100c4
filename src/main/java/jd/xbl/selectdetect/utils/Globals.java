/*
 * Holds app-wide static state: the database manager, screen size, selection indices and ids,
 * message codes, and the pixel grids of answer-sheet bubbles. init must be called once from an
 * activity before these values are used. It reads the screen size and expands the fixed origin
 * points below into full coordinate lists with learnPoint and answerPoint.
 */
package jd.xbl.selectdetect.utils;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jd.xbl.selectdetect.db.DBManager;
import jd.xbl.selectdetect.model.Question;
import jd.xbl.selectdetect.model.Student;

import org.opencv.core.Point;

public class Globals {

	public static final String TAG = "Globals";

	public static DBManager dbm;

	public static List<Student> list_xuesheng;
	
	public static List<Question> list_ti;
	
	public static String banji_name;
	
	public  static  boolean update_flag;
	
	public static boolean zuoye_exists;
	
	public  static  String kemu_name,zhang_name,jie_name;
	
	public static boolean compFlag = false;
	
	/**
	 * Ten distinct codes from 0 to 9, so a new code needs a value not already taken.
	 */
	public static final int VERSION_UPDATE = 0;
	public static final int NET_SUCCESS = 1;
	public static final int NET_FAILED = 2;
	public static final int LOGIN_SUCCESS = 3;
	public static final int LOGIN_FAILED = 4;
	public static final int SHOW_DIALOG = 5;
	public static final int DIS_DIALOG = 6;
	public static final int CANCEL_DIALOG = 7;
	public static final int LOGIN_EMPTY = 8;
	public static final int LOGIN_ING = 9;
	
	public static int index_user,index_xueduan,index_nianji,index_kemu,index_banben,
	                  index_mokuai,index_zhang,index_jie,index_banji;
	
	public static int index_zuoye;
	
	public static int kemuId,xueduanId,nianjiId,mokuaiId,zhangId,jieId,xueshengId,banbenId,banjiId;
	
	public static int shitiId;
	
	public static int screen_width,screen_height;
	
	public static boolean flag = false;
	
	public static boolean refreshflag;
	
	public static int tihao;
	
	public static final String URLFORMAT = "http://m1.service.example:8080/";
	public static final String URLTEST =  "http://192.168.1.30:8080/DetectDatabaseConnection/";

	public static final String PATH   =   Environment.getExternalStorageDirectory().getPath() + "/wodeimg/";


	
	/**
	 * Each point is the origin of one question block. answerPoint expands each origin into
	 * answer_column by answer_rowA bubbles, so 18 origins give 18 × 5 × 4 = 360 points.
	 */
	public static final Point[] pointAnswerA = new Point[] { new Point(9, 101),
			new Point(142, 101), new Point(276, 101), new Point(9, 201),
			new Point(142, 201), new Point(276, 201), new Point(9, 301),
			new Point(142, 301), new Point(276, 301), new Point(9, 401),
			new Point(142, 401), new Point(276, 401), new Point(9, 501),
			new Point(142, 501), new Point(276, 501), new Point(9, 601),
			new Point(142, 601), new Point(276, 601),

	};

	/**
	 * With answer_rowB rows, these eight origins give 8 × 5 × 7 = 280 points.
	 */
	public static final Point[] pointAnswerB = new Point[] {
			new Point(9, 101), new Point(142, 101), new Point(276, 101),
			new Point(9, 252), new Point(142, 252), new Point(276, 252),
			new Point(9, 403), new Point(142, 403),

	};
	//单个题目涂点行数与列数
	public static final int answer_rowA = 4, answer_column = 5;
	public static final int answer_rowB = 7;
	/**
	 * A single origin, which learnPoint expands into learn_num_row × learn_num_column = 3 × 11 =
	 * 33 points.
	 */
	private static Point[] pointNum = new Point[] { new Point(43, 17) };

	// A题学号考号点坐标链表
	public static List<Point> learnPointList;
	// 答案A涂点涂点坐标链表
	public static List<Point> answerPointAList;
	//答案B涂点坐标链表
	public static List<Point> answerPointBList;

	public static final int learn_num_row = 3, learn_num_column = 11;

	/**
	 * Must run before any list below is read, and before BaseActivity's settings popup takes its
	 * size from screen_width and screen_height.
	 */
	public static void init(Activity activity) {
		dbm = DBManager.getInstance(activity);
		screen_width = activity.getWindowManager().getDefaultDisplay().getWidth();
		screen_height = activity.getWindowManager().getDefaultDisplay().getHeight();
		learnPointList = learnPoint(pointNum, learn_num_row, learn_num_column);
		answerPointAList = answerPoint(pointAnswerA, answer_rowA, answer_column);
		answerPointBList = answerPoint(pointAnswerB, answer_rowB, answer_column);
	}
    private static final int cell_spacing_row = 6, cell_spacing_column=7,cell_learn_width = 17, cell_learn_height = 11,
    		cell_answer_width = 18, cell_answer_height = 11;
	/**
	 * 生成学号或考号涂点坐标链表,竖间距17px,横间距24px
	 * 
	 * @param point
	 *            起始坐标
	 * @param row_num
	 *            涂点行数
	 * @param line_num
	 *            涂点列数
	 */
	public static List<Point> learnPoint(Point[] point, int row_num,
			int line_num) {
		List<Point> pointList = new ArrayList<Point>();
		for (int i = 0; i < point.length; i++) {
			// Starting one step back makes the first += land on the first bubble. For origin (43,
			// 17), y = 17 − 17 + 5 + 17 = 22 and x = 43 − 24 + 8 + 24 = 51, so the first point is
			// (51, 22), followed by (75, 22) along the row.
			double y = point[i].y - 17.0 + 5.0;
			for (int jy = 0; jy < row_num; jy++) {
				y += 17.0;
				double x = point[i].x - 24.0 + 8.0;
				// Columns vary fastest, so the points come out row by row within each origin.
				for (int jx = 0; jx < line_num; jx++) {
					x += 24.0;
					pointList.add(new Point(x, y));
				}
			}
		}
		Log.i("GLOBALS LIST POINT", pointList + "");
		return pointList;
	}

	/**
	 * 生成答案涂点坐标链表,按列排列,横间距25px,竖间距17px
	 */
	public static List<Point> answerPoint(Point[] point, int row_num,
			int line_num) {
		List<Point> pointList = new ArrayList<Point>();
		for (int i = 0; i < point.length; i++) {
			// The same one-step-back start applies here. For origin (9, 101), x = 9 − 25 + 9 + 25
			// = 18 and y = 101 − 17 + 5 + 17 = 106, giving (18, 106), then (18, 123) down the
			// column.
			double x = point[i].x - 25.0 + 9.0;
			for (int jx = 0; jx < line_num; jx++) {
				x += 25.0;
				double y = point[i].y - 17.0 + 5.0;
				// Rows vary fastest here, unlike in learnPoint, so the points come out column by
				// column; code that indexes the list has to follow this order.
				for (int jy = 0; jy < row_num; jy++) {
					y += 17.0;
					pointList.add(new Point(x, y));
				}
			}
		}
		Log.i("GLOBALS LIST POINT", pointList + "");
		return pointList;
	}

}
