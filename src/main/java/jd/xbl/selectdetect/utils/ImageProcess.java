/*
 * Reads a photographed answer sheet and grades it, doing all the work synchronously inside the
 * constructor. process rotates the bitmap and fills large contours. It accepts the sheet only when
 * exactly four Shi-Tomasi corners are found, then myCorrect warps that quadrilateral upright and
 * myCut crops and scales it to 403 pixels wide, so the fixed template coordinates in Globals
 * apply. myAnswerDetectTest collects the centres of small blobs, and detect matches them to the
 * student-number grid and to the layout-A or layout-B answer grid, looks the student up and builds
 * a graded string. Results are left in the public static fields for callers to read after
 * construction.
 */
package jd.xbl.selectdetect.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jd.xbl.selectdetect.SelectActivity;
import jd.xbl.selectdetect.model.Detect;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * 图像预处理类
 * 
 */
public class ImageProcess {
	private static final String TAG="ImageProcess";
	private Context ctx;
	private Bitmap bmp;
	/**
	 * Size of the rotated bitmap; myCorrect warps into a Mat of this size and myCut rebuilds a
	 * bitmap of it.
	 */
	private int width;
	/**
	 * Top-left corner of the corrected sheet, set by myCorrect and used by myCut as the crop
	 * origin.
	 */
	private  double px;
	private  double py;
	/**
	 * Sheet size after correction, each the mean of two opposite edges; also the crop size in
	 * myCut.
	 */
	private  double imgDetectWidth; 
	private  double imgDetectHeight;
	/**
	 * Target size of the crop: width fixed at 403, height from the aspect ratio, snapped to a
	 * listed sheet height.
	 */
	private double imgWidth; 
	private double imgHeight;
	private int height;
	public static boolean flag;
	public static boolean flag_already;
	public static String stuName;
	public static Detect detect;
	/**
	 * Replaced for each question in detect, so afterwards it holds only the letters of the last
	 * question.
	 */
	public static StringBuffer answerDetect;
	public static StringBuffer learnNumDetect;
	private boolean flag_saomiao; //用于判断题是否扫描到
	public static int daduishu;
	public static boolean flag_saved; // 判断结果是否保存
	public static boolean all_detect_flag; //是否全检测到
	public static boolean flag_exist; //库中是否存在此学生
	public static boolean flag_right;
	/**
	 * Exclusive area bounds, in pixels of the 403-wide crop, for a contour to count as a filled
	 * mark.
	 */
	private int detect_answer_area_max;
	private int detect_answer_area_min;
	/**
	 * A mark matches a template point only when its x and y distances are both strictly below
	 * these.
	 */
	private int corner_offset_x;
	private int corner_offset_y;
	private StringBuffer result;
	private boolean aOrBFlag;

	/**
	 * Statics reset here start clean for each scan; flag_already becomes true once process
	 * returns, even when bmp is null or no sheet was found.
	 */
	public ImageProcess(Context ctx, Bitmap bmp) {
		this.ctx = ctx;
		this.bmp = bmp;
		flag_already=false;
		stuName=null;
		answerDetect=null;
		learnNumDetect=null;
		flag_exist=false;
		flag_right=false;
		LogUtil.i(TAG, "图像处理KAISHI----------------------------");
		myInit();
		process();
		flag_already=true;
		LogUtil.i(TAG, "图像删除----------------------------");
	}

	@SuppressWarnings("unused")
	private void process() {
		// With a null bitmap nothing is processed and flag_right stays false from the constructor.
		if (bmp != null) {
			//转UI顺时针旋转90度
			Matrix matrix = new Matrix();  
			matrix.postRotate(90);
			// Rotating by 90 degrees swaps the bitmap's width and height, so both are read after
			// this line.
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			
			width=bmp.getWidth();
			height=bmp.getHeight();
			Mat srcMat = new Mat();
			Utils.bitmapToMat(bmp, srcMat);
			Mat dstMat = new Mat();
			Imgproc.cvtColor(srcMat, srcMat, Imgproc.COLOR_BGR2GRAY); // 灰度化
			// The inverted threshold turns dark ink to 255, which findContours traces as
			// foreground.
			Imgproc.adaptiveThreshold(srcMat, dstMat, 255,
					Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY_INV,
					17, 20);
			List<MatOfPoint> contours=new ArrayList<MatOfPoint>();
			Mat hierarchy=new Mat();
			Imgproc.findContours(dstMat, contours, hierarchy, Imgproc.RETR_TREE, Imgproc.CHAIN_APPROX_SIMPLE);
			
			Mat drawing=Mat.zeros(srcMat.size(), CvType.CV_8UC3);
			for(int i=0;i<contours.size();i++){
				// Keeps contours between one eighth of the image and the whole image; for a
				// 1080×1920 frame the lower bound is 2073600 / 8 = 259200 pixels.
				if((int)Imgproc.contourArea(contours.get(i))>(height*width/8)
						&(int)Imgproc.contourArea(contours.get(i))<(height*width)){
					Imgproc.drawContours(drawing, contours, i, new Scalar(255.0,0.0,0.0), -1);//填充绘制面积符合的轮廓
				}
			}
			Imgproc.blur(drawing, drawing, new org.opencv.core.Size(5.0,5.0));//均值模糊
			MatOfPoint corners=new MatOfPoint();//角点检测
			Mat drawing_gray=new Mat();
			Imgproc.cvtColor(drawing, drawing_gray, Imgproc.COLOR_BGR2GRAY); // 灰度化
			//Shi-Tomasi 算法(=GFTT)
			Imgproc.goodFeaturesToTrack(drawing_gray, corners, 4, 0.01, 10);
			// Any count other than four skips grading, so detect, stuName and learnNumDetect are
			// not refreshed.
			if(corners.toArray().length==4){
				flag_right=true;
				// srcMat is the gray image here, and myCorrect warps it in place.
				Mat realMat=myCorrect(corners,srcMat);
				Mat cutMat=myCut(realMat, 0);
				myAnswerDetectTest(cutMat);
			}else{
				flag_right=false;
			}
			
		}
	}
	private void myInit(){
		detect_answer_area_max=300;
		detect_answer_area_min=80;
		corner_offset_x=10;
		corner_offset_y=8;
		// Layout A unless detect() finds a placeholder mark of layout B.
		aOrBFlag=true;
	}
	private void recycleBmp(Bitmap bmpRe) {
		// The isRecycled check avoids recycling twice; System.gc only requests a collection.
		if (bmpRe != null && !bmpRe.isRecycled()) {
			bmpRe.recycle();
		}
		System.gc();
	}
	
//---------------------答案检测------------------------------------
	private void myAnswerDetectTest(Mat src){
		Mat realMat= src;
		Mat realMat_gray=new Mat();
		Mat realMat_bi=new Mat();
		Imgproc.cvtColor(realMat, realMat_gray, Imgproc.COLOR_BGR2GRAY); // 灰度化
		Imgproc.blur(realMat_gray, realMat_gray, new org.opencv.core.Size(5.0,5.0));//均值模糊
		// On the blurred crop a non-inverted threshold with a smaller constant of 15 is used.
		Imgproc.adaptiveThreshold(realMat_gray, realMat_bi, 255,
				Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, 17, 15);

		List<MatOfPoint> drawing_contours=new ArrayList<MatOfPoint>();//检测轮廓
		Mat drawing_hierarchy=new Mat();
		Imgproc.findContours(realMat_bi, drawing_contours, drawing_hierarchy,Imgproc.RETR_CCOMP  ,Imgproc.CHAIN_APPROX_SIMPLE);
		
		float[] radius=null;
		List<Point> recodePoint=new ArrayList<Point>();
		for(int i=0;i<drawing_contours.size();i++){
			// Area filter example: a filled mark of radius 7 has area about 3.14 × 49 ≈ 154,
			// inside (80, 300).
			if((int)Imgproc.contourArea(drawing_contours.get(i))>detect_answer_area_min
					&&(int)Imgproc.contourArea(drawing_contours.get(i))<detect_answer_area_max){
				Point center=new Point();
				// Only the centre is kept; no radius array is supplied.
				Imgproc.minEnclosingCircle(new MatOfPoint2f(drawing_contours.get(i).toArray()), center, radius);//轮廓最小外接圆圆心
				recodePoint.add(new Point(center.x,center.y));
			}
		}
		detect(recodePoint);
	}
//---------------------答案检测------------------------------------
	private void detect(List<Point> recodePoint) {
		int daan_num=Globals.list_ti.size();
		result = new StringBuffer();
		detect = new Detect();
		List<Integer> learnNum = new ArrayList<Integer>();
		List<Integer> answerA = new ArrayList<Integer>();
		List<Integer> answerB = new ArrayList<Integer>();
		
		StringBuffer learn = new StringBuffer();
		//检测学号
		for (int i = 0; i < recodePoint.size(); i++) {
			// Student-number marks lie above y = 100 of the crop and answer marks below it, so a
			// centre at exactly 100 is in neither region.
			if (recodePoint.get(i).y < 100) {
				for (int findLearnNumPointIndex = 0; findLearnNumPointIndex < Globals.learnPointList
						.size(); findLearnNumPointIndex++) {
					double distanceX = Math.abs(recodePoint.get(i).x
							- Globals.learnPointList.get(findLearnNumPointIndex).x);
					double distanceY = Math.abs(recodePoint.get(i).y
							- Globals.learnPointList.get(findLearnNumPointIndex).y);
					// Each template point within tolerance is recorded, so one mark can add
					// several indices.
					if (distanceX < corner_offset_x && distanceY < corner_offset_y) {
						learnNum.add(findLearnNumPointIndex);
					}

				}
			}
		}
		int[] learnNumIndex = new int[learnNum.size()];
		for (int i = 0; i < learnNumIndex.length; i++) {
			learnNumIndex[i] = learnNum.get(i);
		}
		// Sorting makes the digits follow template-index order, not detection order.
		Arrays.sort(learnNumIndex);
		for (int i = 0; i < learnNumIndex.length; i++) {
			// 索引10、21、32为占位点，不计入学号
			if (learnNumIndex[i]==10|learnNumIndex[i]==21|learnNumIndex[i]==32) {
				aOrBFlag=false;
			} else {
				// The digit is the index's column. For example, index 25 gives 25 % 11 = 3.
				learn.append(learnNumIndex[i] % Globals.learn_num_column);
			}
		}
		
		learnNumDetect = learn;
		// The number counts as complete only with exactly three digits.
		if(learnNumDetect.length()==3){
			all_detect_flag=true;
		}else{
			all_detect_flag=false;
		}
		// There is no break, so the last matching student wins; with no match flag_exist stays
		// false and nothing is graded.
		for (int i = 0; i < Globals.list_xuesheng.size(); i++) {
			if (learnNumDetect.toString().equals(
					Globals.list_xuesheng.get(i).getLearnNum())) {
				stuName = Globals.list_xuesheng.get(i).getName();
				flag_exist = true;
			}
		}

		LogUtil.i("学号：", learn.toString());

		// 检查答案
		if(flag_exist){
			//是否A或B
			if(aOrBFlag){
				// Reached only for a known student; otherwise detect stays a new Detect with no
				// fields set.
				for (int i = 0; i < recodePoint.size(); i++) {
					if (recodePoint.get(i).y > 100) {
						for (int findAnswerPointIndex = 0; findAnswerPointIndex < Globals.answerPointAList.size(); findAnswerPointIndex++) {
							double distanceX = Math.abs(recodePoint.get(i).x
									- Globals.answerPointAList.get(findAnswerPointIndex).x);
							double distanceY = Math.abs(recodePoint.get(i).y
									- Globals.answerPointAList.get(findAnswerPointIndex).y);
							if (distanceX < corner_offset_x && distanceY < corner_offset_y) {
								answerA.add(findAnswerPointIndex);
							}
						}
					}
				}
			}else{
				for (int i = 0; i < recodePoint.size(); i++) {
					if (recodePoint.get(i).y > 100) {
						// Same matching as above, against the layout-B template points.
						for (int findAnswerPointIndex = 0; findAnswerPointIndex < Globals.answerPointBList.size(); findAnswerPointIndex++) {
							double distanceX = Math.abs(recodePoint.get(i).x
									- Globals.answerPointBList.get(findAnswerPointIndex).x);
							double distanceY = Math.abs(recodePoint.get(i).y
									- Globals.answerPointBList.get(findAnswerPointIndex).y);
							if (distanceX < corner_offset_x && distanceY < corner_offset_y) {
								answerB.add(findAnswerPointIndex);
							}
						}
					}
				}
			}
			
				detect.setZuoyeId(SelectActivity.zuoyeId);
				detect.setXuehao(learnNumDetect.toString());
				detect.setZongshu(Globals.list_ti.size());
				int datishu = 0; //统计填了的题的数目
				// daduishu is static, so it is reset here before counting for this scan.
				daduishu=0;
			if(aOrBFlag){
				int[] answerIndex = new int[answerA.size()];
				for (int i = 0; i < answerIndex.length; i++) {
					answerIndex[i] = answerA.get(i);
				}
				// Sorted indices give a question's letters in option order; a repeated index gives
				// a repeated letter, which then fails the comparison.
				Arrays.sort(answerIndex);
				for (int answerIndexCon = 0; answerIndexCon < Globals.list_ti.size(); answerIndexCon++) {
					int number = Globals.list_ti.get(answerIndexCon).getNumber();
					answerDetect = new StringBuffer();
					flag_saomiao = false;
					for (int i = 0; i < answerIndex.length; i++) {
						// In layout A each question has 4 slots. Index 9 gives question 9/4+1 = 3,
						// option 9%4 = 1, which is B.
						int q = answerIndex[i] / Globals.answer_rowA + 1;
						if (number == q) {
							flag_saomiao = true;
							switch (answerIndex[i] % Globals.answer_rowA) {
							case 0:
								answerDetect.append("A");
								break;
							case 1:
								answerDetect.append("B");
								break;
							case 2:
								answerDetect.append("C");
								break;
							case 3:
								answerDetect.append("D");
								break;
							}
						}
					}
					// Each question adds "number:", then the detected letters and ":" (an empty
					// field when unscanned), then "1:" or "0:", then the stored answer and "|". For
					// example: "3:B:1:B|", or "3::0:B|" for an unscanned question.
					result.append(number + ":");

					if (flag_saomiao) {
						// Globals.flag is shared across questions and scans; whenever letters were
						// found it is cleared, and an empty buffer here arises only when a
						// remainder matched no case of the switch.
						if (Globals.flag) {
							if (answerDetect.length() != 0) {
								result.append(answerDetect + ":");
								Globals.flag = false;
							} else {
								Globals.flag = false;
								result.append("未录入:");
							}
						}else{
							if (answerDetect.length() != 0) {
								result.append(answerDetect + ":");
								Globals.flag = false;
							} else {
								Globals.flag = true;
							}
						}
						datishu++;
					} else {
						result.append(":");
					}
					// Exact string comparison, so the stored answer must list its letters in the
					// same ascending order, for example "AC" and not "CA".
					if (answerDetect.toString().equals(
							Globals.list_ti.get(answerIndexCon).getAnswer())) {
						daduishu++;
						result.append("1:");
					} else {
						result.append("0:");
					}
					result.append(Globals.list_ti.get(answerIndexCon)
							.getAnswer() + "|");
				}
				detect.setDaduishu(daduishu);
				
			}else{
				// Mirrors the layout-A branch, with seven options per question.
				int[] answerIndex = new int[answerB.size()];
				for (int i = 0; i < answerIndex.length; i++) {
					answerIndex[i] = answerB.get(i);
				}
				Arrays.sort(answerIndex);
				for (int answerIndexCon = 0; answerIndexCon < Globals.list_ti.size(); answerIndexCon++) {
					int number = Globals.list_ti.get(answerIndexCon).getNumber();
					answerDetect = new StringBuffer();
					flag_saomiao = false;
					for (int i = 0; i < answerIndex.length; i++) {
						// In layout B each question has 7 slots. Index 16 gives question 16/7+1 =
						// 3, option 16%7 = 2, which is C.
						int q = answerIndex[i] / Globals.answer_rowB + 1;
						if (number == q) {
							flag_saomiao = true;
							switch (answerIndex[i] % Globals.answer_rowB) {
							case 0:
								answerDetect.append("A");
								break;
							case 1:
								answerDetect.append("B");
								break;
							case 2:
								answerDetect.append("C");
								break;
							case 3:
								answerDetect.append("D");
								break;
							case 4:
								answerDetect.append("E");
								break;
							case 5:
								answerDetect.append("F");
								break;
							case 6:
								answerDetect.append("G");
								break;
							}
						}
					}
					result.append(number + ":");
					//扫描到此题
					if (flag_saomiao) {
						if (Globals.flag) {
							//选项不是空，那么不要再未录入了
							if (answerDetect.length() != 0) {
								result.append(answerDetect + ":");
								Globals.flag = false;
							} else {
								Globals.flag = false;
								result.append("未录入:");
							}
						}else{
							//选项不是空，
							if (answerDetect.length() != 0) {
								result.append(answerDetect + ":");
								Globals.flag = false;
							} else {
								//开始写未录入，等到选项不是空的时候false
								Globals.flag = true;
							}
						}
						datishu++;
					} else {
						result.append(":");
					}
					if (answerDetect.toString().equals(
							Globals.list_ti.get(answerIndexCon).getAnswer())) {
						daduishu++;
						result.append("1:");
					} else {
						result.append("0:");
					}
					result.append(Globals.list_ti.get(answerIndexCon)
							.getAnswer() + "|");
				}
				detect.setDaduishu(daduishu);
				
			}
			
			// Only a known student's Detect gets its content; result is built only in that branch.
			detect.setContent(result.toString());
			LogUtil.d(TAG, "result---------" + result.toString());
		}
	}

//---------------------校正------------------------------------
	private Mat myCorrect(MatOfPoint corners,Mat src) {
		Point[] point=corners.toArray();
		// After sorting by x, the first two points are the left pair and the last two the right
		// pair.
		Arrays.sort(point, (a, b) -> Double.compare(a.x, b.x));//点x小到大排序
		// x and y of each point in that order, so two corners with the same x keep their own y.
		double[] x=new double[point.length];//四个点的X
		double[] y=new double[point.length];
		for(int i=0;i<point.length;i++){
			x[i]=point[i].x;
			y[i]=point[i].y;
		}
		
		Point p_leftTop,p_rightBottom;
		// Of the left pair, the smaller y is the top-left corner and the lower point is kept in
		// p_rightBottom.
		if(y[0]<y[1]){
			p_leftTop=new Point(x[0], y[0]);
			p_rightBottom=new Point(x[1], y[1]);
		}
		else{
			p_leftTop=new Point(x[1], y[1]);
			p_rightBottom=new Point(x[0], y[0]);
		}

		Point p_rightTop,p_leftBottom;
		// Of the right pair, the upper point goes to p_rightTop and the lower one to p_leftBottom.
		if(y[2]<y[3]){
			p_rightTop=new Point(x[2], y[2]);
			p_leftBottom=new Point(x[3], y[3]);
		}
		else{
			p_rightTop=new Point(x[3], y[3]);
			p_leftBottom=new Point(x[2], y[2]);
		}
		
		// Mean of the top and bottom edge widths, for example (300 + 296) / 2 = 298; the height
		// below is likewise the mean of the two side edges.
		imgDetectWidth=(p_rightTop.x-p_leftTop.x+p_leftBottom.x-p_rightBottom.x)/2;//校正后宽
		imgDetectHeight=(p_rightBottom.y-p_leftTop.y+p_leftBottom.y-p_rightTop.y)/2;//校正后高
		
		double imgDetectRate=imgDetectWidth/imgDetectHeight;
		imgWidth=403;
		// Example: a sheet of 300 by 200 gives a ratio of 1.5 and a height of 403 / 1.5 ≈ 268.7,
		// which lies within 10 of 278 and snaps to it; the listed heights are over 20 apart, so at
		// most one can match.
		imgHeight=imgWidth/imgDetectRate;
		int heightsrc[]={180,234,278,378,551,679};
		for(int j=0;j<heightsrc.length;j++){
			if(Math.abs(heightsrc[j]-imgHeight)<10){
				imgHeight=heightsrc[j];
			}
		}
		// Source and destination are paired in the same order: top-left, top-right, lower-left,
		// lower-right.
		MatOfPoint2f srcPts = new MatOfPoint2f(p_leftTop,p_rightTop,p_rightBottom,p_leftBottom);
		MatOfPoint2f dstPts = new MatOfPoint2f(p_leftTop, new Point(p_leftTop.x + imgDetectWidth, p_leftTop.y),
				new Point(p_leftTop.x, p_leftTop.y + imgDetectHeight), new Point(p_leftTop.x + imgDetectWidth,
						p_leftTop.y + imgDetectHeight));
		Mat rigMat = new Mat();
		// getPerspectiveTransform needs 32-bit float points.
		srcPts.convertTo(srcPts, CvType.CV_32FC1);
		dstPts.convertTo(dstPts, CvType.CV_32FC1);
		Mat transMat=Imgproc.getPerspectiveTransform(srcPts, dstPts);
		transMat.convertTo(rigMat, CvType.CV_32FC1);
		// The top-left corner maps to itself, so the upright sheet starts at (px, py) in an image
		// of the original size.
		Imgproc.warpPerspective(src, src, rigMat, new org.opencv.core.Size(width,height));
		px = p_leftTop.x;
		py = p_leftTop.y;
		return src;
	}

	private Mat myCut(Mat src, int i) {
		// matToBitmap needs a bitmap of the Mat's size; bitmapToMat later yields a 4-channel RGBA
		// Mat.
		Bitmap realBmp=Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Utils.matToBitmap(src, realBmp);
		
		Mat cutMat=new Mat();
		Bitmap teBmp;
		Bitmap haBmp;
		// The crop rectangle must lie inside realBmp, or Bitmap.createBitmap throws
		// IllegalArgumentException.
		teBmp=Bitmap.createBitmap(realBmp, (int)px, (int)py, (int)imgDetectWidth, (int)imgDetectHeight);
		// Scaling to 403 × imgHeight puts every sheet in the coordinate frame of the Globals
		// templates and the area bounds.
		haBmp=Bitmap.createScaledBitmap(teBmp, (int)imgWidth, (int)imgHeight, false);
		Utils.bitmapToMat(haBmp, cutMat);
		return cutMat;
	}

}
