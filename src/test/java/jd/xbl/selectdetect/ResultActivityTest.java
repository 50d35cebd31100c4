/*
 * Opens the results of the chosen homework and the screens behind them. The server is seeded with
 * homework 5 for class 3 and jie 70, plus two sheets of six questions: student 101 all right, and
 * student 102 blank on question 2 and wrong on 3 and 4. From the results list the tests go to a
 * student's answers, to per-question shares, and to one question's answer spread and the students
 * who got it wrong. Rows are read once the adapter has laid them out.
 */
package jd.xbl.selectdetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import jd.xbl.selectdetect.db.DBManager;
import jd.xbl.selectdetect.model.Detect;
import jd.xbl.selectdetect.utils.Globals;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Results, student details, analysis, question details and wrong answers. */
public class ResultActivityTest extends AppTest {

	/** The server holds the homework of the chosen class and jie with two scanned sheets. */
	private void scanned() throws Exception {
		// Homework 5 belongs to user 7, class 3 and jie 70, matching what the category choice
		// selects.
		server.data.getJSONArray("zuoye").put(new JSONObject().put("zuoye_id", 5).put("user_id", 7)
				.put("banji_id", 3).put("jie_id", 70).put("name", "数学手机检测"));
		server.data.getJSONArray("detect").put(detect("101", 6, "1:A:1:A|2:C:1:C|3:BD:1:BD|4:D:1:D|5:B:1:B|6:A:1:A|"))
				.put(detect("102", 3, "1:A:1:A|2::0:C|3:B:0:BD|4:C:0:D|5:B:1:B|6:A:1:A|"));
	}

	private static JSONObject detect(String xuehao, int daduishu, String content) throws Exception {
		return new JSONObject().put("zuoye_id", 5).put("xuehao", xuehao).put("zongshu", 6)
				.put("daduishu", daduishu).put("content", content);
	}

	/** 查询结果 on the category choice, as the app opens the results. */
	private ResultActivity results() throws Exception {
		return results(SelectActivityTest.choose(this));
	}

	private static ResultActivity results(SelectActivity select) throws Exception {
		select.findViewById(R.id.btn_start_query).performClick();
		return next(select, ResultActivity.class);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) throws Exception {
		// Waits until the adapter is set and the requested row has been laid out, since rows fill
		// in after the data loads.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > position);
		return list.getChildAt(position);
	}

	private static View click(ListView list, int position) throws Exception {
		View row = row(list, position);
		// Uses the position as the row id as well.
		list.performItemClick(row, position, position);
		return row;
	}

	@Test
	public void resultsShowEveryScannedStudent() throws Exception {
		scanned();
		ResultActivity result = results();
		// The results also name the chosen class.
		assertEquals("七年级一班", text(result.getWindow().getDecorView(), R.id.result_banji_name));
		ListView list = (ListView) result.findViewById(R.id.result_list);
		View row = row(list, 1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("102", text(row, R.id.result_xuehao));
		assertEquals("李四", text(row, R.id.result_xingming));
		assertEquals("3", text(row, R.id.result_chengji));
		// fetched from the server once, then cached
		assertEquals(2, DBManager.getInstance(context()).queryDetect("5").size());
	}

	@Test
	public void noResultsAnywhere() throws Exception {
		ResultActivity result = results();
		waitFor(() -> "还没有录入数据".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		// With nothing scanned, the analysis button repeats the toast instead of opening.
		result.findViewById(R.id.btn_data_analysis).performClick();
		assertEquals("还没有录入数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aJieWithoutHomeworkShowsNoneOfAnothersResults() throws Exception {
		scanned();
		SelectActivity select = SelectActivityTest.choose(this);
		// jie 70's homework shows its two results, then jie 71 has no homework yet
		row((ListView) results(select).findViewById(R.id.result_list), 1);
		SelectActivityTest.spinner(select, R.id.spinner_jie).setSelection(1);
		// Choosing the second jie reloads its two questions, and the screen waits for the chain to
		// finish.
		waitFor(() -> Globals.list_ti.size() == 2 && Globals.compFlag);
		ShadowToast.reset();
		ResultActivity other = results(select);
		waitFor(() -> "还没有录入数据".equals(ShadowToast.getTextOfLatestToast()));
		// The results for jie 71 show a toast and never set an adapter, rather than jie 70's rows.
		assertNull(((ListView) other.findViewById(R.id.result_list)).getAdapter());
	}

	@Test
	public void studentDetailsShowEachAnswer() throws Exception {
		scanned();
		// A third sheet from number 309, who is not in the class, with every answer blank.
		server.data.getJSONArray("detect").put(detect("309", 0, "1::0:A|2::0:C|3::0:BD|4::0:D|5::0:B|6::0:A|"));
		ResultActivity result = results();
		// a number that is not in the class has no name
		click((ListView) result.findViewById(R.id.result_list), 2);
		// The third row, number 309, opens with an empty name.
		assertEquals("", text(next(result, StuDetailsActivity.class).getWindow().getDecorView(), R.id.stu_name));
		click((ListView) result.findViewById(R.id.result_list), 1);
		StuDetailsActivity stu = next(result, StuDetailsActivity.class);
		View top = stu.getWindow().getDecorView();
		assertEquals("102", text(top, R.id.stu_xuehao));
		assertEquals("李四", text(top, R.id.stu_name));
		assertEquals("3", text(top, R.id.stu_daduishu));
		ListView list = (ListView) stu.findViewById(R.id.wrong_stu_list);
		assertEquals(6, list.getAdapter().getCount());
		View blank = row(list, 1);
		assertEquals("2", text(blank, R.id.data_analysis_tihao));
		// A blank answer shows empty text.
		assertEquals("", text(blank, R.id.data_analysis_account));
		int wrong = ((BitmapDrawable) blank.findViewById(R.id.data_analysis_tu).getBackground()).getBitmap().getPixel(8, 8);
		int right = ((BitmapDrawable) row(list, 0).findViewById(R.id.data_analysis_tu).getBackground()).getBitmap().getPixel(8, 8);
		// Wrong and right questions are told apart by their icon's colour, sampled at one pixel.
		assertEquals(Color.rgb(0xE5, 0x39, 0x35), wrong);
		assertEquals(Color.rgb(0x43, 0xA0, 0x47), right);
	}

	/** 数据分析 on the results. */
	private DataAnalysisActivity analysis() throws Exception {
		scanned();
		return analysis(results());
	}

	private static DataAnalysisActivity analysis(ResultActivity result) throws Exception {
		row((ListView) result.findViewById(R.id.result_list), 0);
		result.findViewById(R.id.btn_data_analysis).performClick();
		return next(result, DataAnalysisActivity.class);
	}

	@Test
	public void analysisShowsEachQuestionsCorrectShare() throws Exception {
		DataAnalysisActivity analysis = analysis();
		ListView list = (ListView) analysis.findViewById(R.id.data_analysis_list);
		View first = row(list, 0), third = row(list, 2);
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("1", text(first, R.id.data_list_tihao));
		assertEquals("100%", text(first, R.id.data_list_acc));
		// Question 3: student 101 answered BD (right) and student 102 answered B (wrong), so 1 of
		// 2 gives 50%.
		assertEquals("50%", text(third, R.id.data_list_acc));
		// A 100% bar is half the screen width less 10, and 50% gets half of that.
		int full = Globals.screen_width / 2 - 10;
		assertEquals(full, ((TextView) first.findViewById(R.id.data_text_tu)).getMaxWidth());
		assertEquals(full / 2, ((TextView) third.findViewById(R.id.data_text_tu)).getMaxWidth());
	}

	/** Question 2's share each time 数据分析 is opened anew on the same homework's results. */
	private static String secondShare(SelectActivity select) throws Exception {
		ListView list = (ListView) analysis(results(select)).findViewById(R.id.data_analysis_list);
		return text(row(list, 1), R.id.data_list_acc);
	}

	@Test
	public void analysisCountsALaterResultOnce() throws Exception {
		scanned();
		SelectActivity select = SelectActivityTest.choose(this);
		assertEquals("50%", secondShare(select));
		// 王五's sheet is submitted afterwards: right on question 2
		Detect wang = new Detect();
		wang.setZuoyeId(5);
		wang.setXuehao("215");
		wang.setZongshu(6);
		wang.setDaduishu(1);
		wang.setContent("1:B:0:A|2:C:1:C|3::0:BD|4::0:D|5::0:B|6::0:A|");
		DBManager.getInstance(context()).saveDetect(wang);
		// Question 2 now has 2 right of 3 sheets. 66% shows the share truncated, not rounded.
		assertEquals("66%", secondShare(select));
		// Opening the analysis again gives the same share, so the added sheet is counted once.
		assertEquals("66%", secondShare(select));
	}

	@Test
	public void questionDetailsThenWrongAnswers() throws Exception {
		DataAnalysisActivity analysis = analysis();
		// The fourth row is question 4, whose key is D.
		click((ListView) analysis.findViewById(R.id.data_analysis_list), 3);
		DataDetailsActivity details = next(analysis, DataDetailsActivity.class);
		View top = details.getWindow().getDecorView();
		assertEquals("4", text(top, R.id.data_details_tihao));
		assertEquals("D", text(top, R.id.data_details_daan));
		// Student 101 answered D and student 102 answered C, so one of each and a 50% share.
		assertEquals("50%", text(top, R.id.data_details_right_accuracy));
		waitFor(() -> "1".equals(text(top, R.id.d_acc)));
		assertEquals("0", text(top, R.id.a_acc));
		assertEquals("0", text(top, R.id.b_acc));
		assertEquals("1", text(top, R.id.c_acc));
		// The right option's bar is green and a chosen wrong option's bar is red.
		assertEquals(Color.GREEN, ((ColorDrawable) top.findViewById(R.id.d_text_height).getBackground()).getColor());
		assertEquals(Color.RED, ((ColorDrawable) top.findViewById(R.id.c_text_height).getBackground()).getColor());
		// One answer of D gives a bar a third of the screen height, and an option nobody chose
		// gets height 0.
		assertEquals(Globals.screen_height / 3, ((TextView) top.findViewById(R.id.d_text_height)).getMaxHeight());
		assertEquals(0, ((TextView) top.findViewById(R.id.a_text_height)).getMaxHeight());

		// who answered it wrong
		details.findViewById(R.id.question_wrong_stu).performClick();
		WrongDetailsActivity wrong = next(details, WrongDetailsActivity.class);
		ListView list = (ListView) wrong.findViewById(R.id.wrong_stu_list);
		// Only student 102 got question 4 wrong, answering C.
		assertEquals(1, list.getAdapter().getCount());
		View row = click(list, 0);
		assertEquals("102", text(row, R.id.result_xuehao));
		assertEquals("李四", text(row, R.id.result_xingming));
		assertEquals("C", text(row, R.id.result_chengji));
		// Clicking the only row, which is also the last, gives the last-page toast.
		assertEquals("当前已是最后一页！", ShadowToast.getTextOfLatestToast());
	}
}
