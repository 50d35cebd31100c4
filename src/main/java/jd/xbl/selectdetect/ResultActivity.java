/*
 * Shows per-student results for the homework whose id is SelectActivity.zuoyeId. On creation it
 * starts a background task that loads the records from the local database and, only when that
 * returns none, from the server, saving the fetched rows locally. The background thread cannot
 * touch views, so it posts SHOW_DIALOG, DIS_DIALOG and NET_FAILED messages to a Handler on the
 * main thread, which shows, hides or reports on the progress dialog. When the task finishes, the
 * records fill the list. Tapping a row copies its fields into public static strings and opens the
 * student detail screen, and the analysis button opens only once records exist.
 */
package jd.xbl.selectdetect;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jd.xbl.selectdetect.adapter.ResultListAdapter;
import jd.xbl.selectdetect.model.CountResult;
import jd.xbl.selectdetect.model.Detect;
import jd.xbl.selectdetect.utils.BaseActivity;
import jd.xbl.selectdetect.utils.Globals;
import jd.xbl.selectdetect.utils.LogUtil;
import jd.xbl.selectdetect.utils.NetworkUtils;

public class ResultActivity extends BaseActivity {

	private List<Map<String, Object>> list_chaxun;
	private ListView result1;
	private Button btn;

	public static List<Detect> listZuoyeJilu;// 全局变量：作业记录
	public static List<CountResult> listQuery, listQuerytemp;
	/**
	 * Set to the number of loaded records in onPostExecute, including 0 when nothing was found.
	 */
	public static int detectAll=0;
	private List<Detect> temp;
	private static final String TAG = "ResultActivity";

	/**
	 * Filled from the tapped row just before StuDetailsActivity is started.
	 */
	public static String index_result,xingming_result,chengji_result,content;
	private TextView banji_name;
	/**
	 * Becomes true only after a non-empty load and gates the data analysis button.
	 */
	private boolean flag_exist = false;
	private ResultListAdapter adapter;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		init("结果统计", R.drawable.btn_back);
		dialog = new ProgressDialog(this);
		result1 = (ListView) findViewById(R.id.result_list);
		banji_name = (TextView) findViewById(R.id.result_banji_name);
		banji_name.setText(Globals.banji_name);
		btn = (Button) findViewById(R.id.btn_data_analysis);
		// 执行AsyncTask
		new QueryDetectTask().execute();

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flag_exist) {
					Intent in = new Intent(ResultActivity.this,
							DataAnalysisActivity.class);
					startActivity(in);
				} else {
					Toast.makeText(ResultActivity.this, "还没有录入数据", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

	}

	class QueryDetectTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// 从数据库或网络查询作业记录
			handler.sendEmptyMessage(Globals.SHOW_DIALOG);

			try {
				listZuoyeJilu = ResultActivity.this.queryDetect(
						"http://m1.quizserver.example:8080/detectAction!query.action", SelectActivity.zuoyeId + "");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			handler.sendEmptyMessage(Globals.DIS_DIALOG);

			detectAll=listZuoyeJilu.size();
			if (listZuoyeJilu.size() > 0) {
				// 执行存在操作
				flag_exist = true;

				list_chaxun = new ArrayList<Map<String, Object>>();

				for (int i = 0; i < listZuoyeJilu.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					// 学号
					String xuehao = listZuoyeJilu.get(i).getXuehao();
					map.put("xuehao", xuehao);
					// an empty name when the number is not in the class
					map.put("xingming", "");
					// The loop does not break, so if several students share the number, the last
					// match's name is kept.
					for (int k = 0; k < Globals.list_xuesheng.size(); k++) {
						if (Globals.list_xuesheng.get(k).getLearnNum()
								.equals(xuehao)) {
							map.put("xingming", Globals.list_xuesheng.get(k)
									.getName());
						}
					}
					// 成绩
					map.put("chengji",
							listZuoyeJilu
									.get(i).getDaduishu());
					map.put("content", listZuoyeJilu.get(i).getContent());
					list_chaxun.add(map);
				}

				LogUtil.d(TAG, "list_chaxun" + list_chaxun);

				adapter = new ResultListAdapter(ResultActivity.this,
						list_chaxun);
				result1.setAdapter(adapter);
				// Each position indexes list_chaxun directly, because the adapter was built from
				// the same list in the same order.
				result1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						index_result = list_chaxun.get(position).get("xuehao")
								.toString();
						xingming_result=list_chaxun.get(position).get("xingming").toString();
						chengji_result=list_chaxun.get(position).get("chengji").toString();
						content=list_chaxun.get(position).get("content").toString();
						LogUtil.d(TAG, "index_result" + index_result);
						LogUtil.d(TAG, "xingming_result" + xingming_result);
						LogUtil.d(TAG, "chengji" + chengji_result);
						Intent in = new Intent(ResultActivity.this,
								StuDetailsActivity.class);
						startActivity(in);
					}

				});
			} else {
				flag_exist = false;
				Toast.makeText(ResultActivity.this, "还没有录入数据",
						Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * 查询作业(按作业Id yaoqiu:数据库 scan 服务器 query)
	 * 
	 * @param url
	 * @param id
	 * @throws InterruptedException
	 */
	private List<Detect> queryDetect(String url, String id)
			throws InterruptedException {
		// A non-empty database result is returned as is, and the network is not queried.
		List<Detect> list = Globals.dbm.queryDetect(id);

		if (list.size() > 0) {
			LogUtil.d(TAG, "数据库存在");
		} else {
			ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conn.getActiveNetworkInfo();
			// With no active network, temp is left unset, so the code below turns list into an
			// empty list.
			if (info == null) {
				handler.sendEmptyMessage(Globals.NET_FAILED);
			} else {
				// 查询网络
				try {
					temp = NetworkUtils.queryDetect(url, id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 执行完网络操作，将temp清空
			list = temp;
			// Clearing the field keeps a later call that fails or has no network from returning
			// the previous call's records.
			temp = null;
			// 无网络或查询失败时返回空列表
			if (list == null) {
				list = new ArrayList<Detect>();
			}

			// 把网络查到的数据保存到数据库
			if (list.size() > 0) {
				for (Detect detect : list) {
					Globals.dbm.saveDetect(detect);
				}
			}
		}
		return list;
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may update the
	 * dialog and show toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Globals.NET_FAILED:
				// The dialog is closed here, and the later DIS_DIALOG calls dismDialog again,
				// which the isShowing check turns into a no-op.
				dismDialog();
				Toast.makeText(ResultActivity.this, "网络连接失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case Globals.SHOW_DIALOG:
				LogUtil.d(TAG, "dialog显示了");
				dialog.setMessage("正在查询");
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
				break;
			case Globals.DIS_DIALOG:
				LogUtil.d(TAG, "dialog消失了");
				dismDialog();
				break;
			default:
				break;
			}
		}
	};
	

	private void showDialog() {
		dialog.setMessage("正在查询");
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		LogUtil.d(TAG, "dialog显示了");
	}

	private void dismDialog() {
		// Makes repeated calls harmless when the dialog is already closed.
		if (dialog.isShowing()) {
			dialog.dismiss();
			dialog.cancel();
			LogUtil.d(TAG, "dialog消失了");
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Closes a dialog that may still be showing when the activity goes away.
		if (dialog != null)
			dialog.cancel();

	}

}
