/*
 * Builds per-question counts of correct answers for the current zuoye and shows them in a list.
 * AnalysisTask runs analysis on a worker thread over ResultActivity.listZuoyeJilu. Each record's
 * content is split into one stored row per question. Then each question in Globals.list_ti gets a
 * CountResult with the count of rows marked correct and the total ResultActivity.detectAll.
 * Tapping a row puts the question number and its rate in the static tid and rate and opens
 * DataDetailsActivity, which reads them. The ProgressDialog is shown and hidden through the
 * handler, so the worker thread never touches it.
 */
package jd.xbl.selectdetect;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jd.xbl.selectdetect.adapter.DataAnalysisAdapter;
import jd.xbl.selectdetect.model.DataAnalysis;
import jd.xbl.selectdetect.model.Detect;
import jd.xbl.selectdetect.model.CountResult;
import jd.xbl.selectdetect.utils.BaseActivity;
import jd.xbl.selectdetect.utils.Globals;
import jd.xbl.selectdetect.utils.LogUtil;

public class DataAnalysisActivity extends BaseActivity {
	private static final String TAG = "DataAnalysisActivity";

	private ListView listView;
	private List<CountResult> list;
	private DataAnalysisAdapter adapter;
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
	private ProgressDialog dialog;
	public static String rate;
	public static int tid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_analysis);
		init("数据分析", R.drawable.btn_back);

		dialog = new ProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在分析");
		listView = (ListView) findViewById(R.id.data_analysis_list);

		new AnalysisTask().execute();

	}

	/**
	 * 数据分析
	 * 
	 * @param list
	 *            结果
	 * @return 分析结果
	 */
	private List<CountResult> analysis(List<Detect> list) {
		List<CountResult> listShuju = new ArrayList<CountResult>();
		// The parsed rows are stored per zuoyeId. A record is parsed only while its student has no
		// rows yet, so later records for the same zuoye are added and none is counted twice.
		List<DataAnalysis> listData = Globals.dbm.queryShujufenxi(SelectActivity.zuoyeId + "");
		List<String> listXuehao = new ArrayList<String>();
		for (DataAnalysis da : listData) {
			listXuehao.add(da.getXuehao());
		}
		for (Detect d : list) {
			if (listXuehao.contains(d.getXuehao())) {
				LogUtil.d(TAG, "数据存在");
			}

			else {
				LogUtil.d(TAG, "数据不存在");
				// content holds one segment per question, split on '|'. Each segment has four
				// ':'-separated fields: question number, given answer, duicuo flag and right
				// answer. "1:A:1:A|2:C:0:B" saves two rows: question 1 answered A with flag 1, and
				// question 2 answered C with flag 0 and right answer B. Each segment needs four
				// fields with the first and third parsing as integers, or the task throws.
				String[] data = d.getContent().split("\\|");
				for (int i = 0; i < data.length; i++) {
					String[] da = data[i].split("\\:");
					DataAnalysis dataAnalysis = new DataAnalysis();
					dataAnalysis.setZuoyeId(SelectActivity.zuoyeId);
					dataAnalysis.setXuehao(d.getXuehao());
					dataAnalysis.setTid(Integer.parseInt(da[0]));
					dataAnalysis.setAnswer(da[1]);
					dataAnalysis.setDuicuo(Integer.parseInt(da[2]));
					dataAnalysis.setRightAnswer(da[3]);
					Globals.dbm.saveShujufenxi(dataAnalysis);

				}

			}
		}

		for (int i = 0; i < Globals.list_ti.size(); i++) {
			CountResult shuJufenxi = new CountResult();
			shuJufenxi.setTid(Globals.list_ti.get(i).getNumber());
			// Counts rows with this question number and zuoye id whose duicuo column equals 1.
			int count = Globals.dbm.queryShujufenxiCount(Globals.list_ti.get(i)
					.getNumber()
					+ "", SelectActivity.zuoyeId + "", "duicuo", 1 + "");
			shuJufenxi.setCountdui(count);
			// The total is the same for every question: ResultActivity.detectAll.
			shuJufenxi.setCountzong(ResultActivity.detectAll);
			listShuju.add(shuJufenxi);
		}

		return listShuju;
	}

	class AnalysisTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			handler.sendEmptyMessage(Globals.SHOW_DIALOG);

			// Reads ResultActivity's static list, so it must be non-null before this screen
			// starts.
			list = analysis(ResultActivity.listZuoyeJilu);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			handler.sendEmptyMessage(Globals.DIS_DIALOG);
			adapter = new DataAnalysisAdapter(DataAnalysisActivity.this, list);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					tid = list.get(position).getTid();
					int zong = list.get(position).getCountzong();
					int count = list.get(position).getCountdui();
					// The rate is truncated, not rounded: 1 of 4 gives 0.25, so "25%"; 2 of 3
					// gives 0.666…, so "66%".
					double d = (double) count / zong;
					rate = (int) (d * 100) + "%";
					Intent in = new Intent(DataAnalysisActivity.this, DataDetailsActivity.class);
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
