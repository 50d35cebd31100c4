/*
 * Shows one question's details: its number, its right answer from Globals.list_ti, the rate passed
 * on by DataAnalysisActivity, and a bar for each choice A to D. onCreate fills in the text and
 * colours the bars. CountTask then counts, on a worker thread, the stored rows for this question
 * and zuoye that gave each choice. Its onPostExecute writes the four counts and sizes the bars in
 * proportion to the largest. The dialog goes through the handler so only the UI thread touches it.
 */
package jd.xbl.selectdetect;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jd.xbl.selectdetect.utils.BaseActivity;
import jd.xbl.selectdetect.utils.Globals;

public class DataDetailsActivity extends BaseActivity {

	private Button btn;
	private TextView tihao;
	private TextView daan;
	private TextView acc;
	private TextView a_acc;
	private TextView b_acc;
	private TextView c_acc;
	private TextView d_acc;
	private TextView a_height;
	private TextView b_height;
	private TextView c_height;
	private TextView d_height;
	/**
	 * Both are set in onCreate: rate is copied from DataAnalysisActivity, and rightAnswer is the
	 * looked-up answer, or null when no question matched.
	 */
	public static String rate;
	public static String rightAnswer;
	private int tid;
	private Map<String, Object> map;
	private ProgressDialog dialog;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case Globals.SHOW_DIALOG:
				showDialog();
				break;

			case Globals.DIS_DIALOG:
				dismDialog();
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_details);
		init("数据详情", R.drawable.btn_back);

		dialog = new ProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在分析");

		tihao = (TextView) findViewById(R.id.data_details_tihao);
		daan = (TextView) findViewById(R.id.data_details_daan);
		acc = (TextView) findViewById(R.id.data_details_right_accuracy);

		a_acc = (TextView) findViewById(R.id.a_acc);
		b_acc = (TextView) findViewById(R.id.b_acc);
		c_acc = (TextView) findViewById(R.id.c_acc);
		d_acc = (TextView) findViewById(R.id.d_acc);
		a_height = (TextView) findViewById(R.id.a_text_height);
		b_height = (TextView) findViewById(R.id.b_text_height);
		c_height = (TextView) findViewById(R.id.c_text_height);
		d_height = (TextView) findViewById(R.id.d_text_height);

		tid = DataAnalysisActivity.tid;
		String daa = null;
		tihao.setText(tid + "");
		// If several entries share the number, the last one's answer is kept; if none matches, daa
		// stays null and daan shows empty text.
		for (int i = 0; i < Globals.list_ti.size(); i++) {
			if (tid == Globals.list_ti.get(i).getNumber()) {
				daa = Globals.list_ti.get(i).getAnswer();
			}
		}
		rightAnswer = daa;
		daan.setText(daa);
		rate = DataAnalysisActivity.rate;
		acc.setText(rate);
		// The right choice's bar turns green and the other three red. At most one branch matches;
		// an answer other than A to D leaves the bar backgrounds unchanged.
		if ("A".equals(daa)) {
			a_height.setBackgroundColor(Color.GREEN);
			b_height.setBackgroundColor(Color.RED);
			c_height.setBackgroundColor(Color.RED);
			d_height.setBackgroundColor(Color.RED);
		}
		if ("B".equals(daa)) {
			a_height.setBackgroundColor(Color.RED);
			b_height.setBackgroundColor(Color.GREEN);
			c_height.setBackgroundColor(Color.RED);
			d_height.setBackgroundColor(Color.RED);
		}
		if ("C".equals(daa)) {
			a_height.setBackgroundColor(Color.RED);
			b_height.setBackgroundColor(Color.RED);
			c_height.setBackgroundColor(Color.GREEN);
			d_height.setBackgroundColor(Color.RED);
		}
		if ("D".equals(daa)) {
			a_height.setBackgroundColor(Color.RED);
			b_height.setBackgroundColor(Color.RED);
			c_height.setBackgroundColor(Color.RED);
			d_height.setBackgroundColor(Color.GREEN);
		}

		new CountTask().execute();

	}

	/**
	 * Counts rows for this question and zuoye by the answer column, one count each for A to D,
	 * boxed in a map under counta to countd; onPostExecute unboxes them.
	 */
	private Map<String, Object> getCount() {
		Map<String, Object> map = new HashMap<String, Object>();
		int counta = Globals.dbm.queryShujufenxiCount(tid + "", SelectActivity.zuoyeId + "", "answer",
				"A");
		map.put("counta", counta);
		int countb = Globals.dbm.queryShujufenxiCount(tid + "", SelectActivity.zuoyeId + "", "answer",
				"B");
		map.put("countb", countb);
		int countc = Globals.dbm.queryShujufenxiCount(tid + "", SelectActivity.zuoyeId + "", "answer",
				"C");
		map.put("countc", countc);
		int countd = Globals.dbm.queryShujufenxiCount(tid + "", SelectActivity.zuoyeId + "", "answer",
				"D");
		map.put("countd", countd);
		return map;
	}

	class CountTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// Posted to the handler because the dialog may only be shown from the UI thread.
			handler.sendEmptyMessage(Globals.SHOW_DIALOG);
			map = getCount();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			handler.sendEmptyMessage(Globals.DIS_DIALOG);
			a_acc.setText(map.get("counta") + "");
			b_acc.setText(map.get("countb") + "");
			c_acc.setText(map.get("countc") + "");
			d_acc.setText(map.get("countd") + "");
			int counta = (Integer) map.get("counta");
			int countb = (Integer) map.get("countb");
			int countc = (Integer) map.get("countc");
			int countd = (Integer) map.get("countd");
			int[] heightall = new int[] { counta, countb, countc, countd };
			// Sorting this new array of the four counts puts the largest at index 3 and leaves
			// counta to countd as they are.
			Arrays.sort(heightall);
			int height = Globals.screen_height / 3;
			// all counts zero: every bar is zero high
			int m = heightall[3] > 0 ? height / heightall[3] : 0;
			// m is whole pixels per answer. With screen_height 1920, height is 640; counts 30, 10,
			// 5 and 0 give m = 640 / 30 = 21, so the bars are 630, 210, 105 and 0 high.
			a_height.setHeight(counta * m);
			b_height.setHeight(countb * m);
			c_height.setHeight(countc * m);
			d_height.setHeight(countd * m);
			// The button gets its listener only here, so it does nothing until the counts have
			// arrived.
			btn = (Button) findViewById(R.id.question_wrong_stu);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent in = new Intent(DataDetailsActivity.this, WrongDetailsActivity.class);
					startActivity(in);
				}

			});
			super.onPostExecute(result);
		}

	}

	private void showDialog() {

		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

	private void dismDialog() {

		if (dialog.isShowing()) {
			dialog.dismiss();
			dialog.cancel();
		} else {
			dialog.cancel();
		}

	}
}
