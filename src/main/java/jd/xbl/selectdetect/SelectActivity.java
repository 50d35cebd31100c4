/*
 * Lets the user start a detection or a results query for the selection held in Globals, and first
 * prepares the matching zuoye and detect records. A button press runs QueryTask off the main
 * thread, which calls queryZuoye and, as needed, insertZuoye and queryDetect. Each helper checks
 * Globals.dbm first, falls back to NetworkUtils, and saves what it fetches. Background code
 * reaches the progress dialog and toasts only through handler messages, while zuoye_exists and
 * btnflag pass state between steps. Pull-to-refresh posts the selection to the server and then
 * clears stored tables and preferences.
 */
package jd.xbl.selectdetect;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jd.xbl.selectdetect.adapter.SelectAdapter;
import jd.xbl.selectdetect.model.Detect;
import jd.xbl.selectdetect.model.Zuoye;
import jd.xbl.selectdetect.utils.BaseActivity;
import jd.xbl.selectdetect.utils.Globals;
import jd.xbl.selectdetect.utils.LogUtil;
import jd.xbl.selectdetect.utils.NetworkUtils;
import jd.xbl.selectdetect.utils.RefreshableView;

import org.json.JSONObject;

public class SelectActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SelectActivity";
	private ListView listView;
	private SelectAdapter adapter;
	private TextView btn_start_detect;
	private TextView btn_start_query;
	private List<Detect> temp;
	private Zuoye zuoyetemp;
	private boolean flag;
	/**
	 * Set as a side effect of every queryZuoye call; QueryTask and onPostExecute read it right
	 * after that call, so it reflects only the latest lookup.
	 */
	private boolean zuoye_exists;
	private Zuoye zuoye;
	private RefreshableView refreshableView;
	private ProgressDialog dialog;
	/**
	 * Static so other screens, such as WrongDetailsActivity, can read the zuoye chosen here; the
	 * query path resets it to 0 when no record is found.
	 */
	public static int zuoyeId;// 作业表id
	/**
	 * True means the detect button (go to CameraActivity), false means the query button (go to
	 * ResultActivity); it must be set before the task starts because both doInBackground and
	 * onPostExecute read it.
	 */
	private boolean btnflag;
	private SharedPreferences s;

	/**
	 * Background work posts here so dialog and Toast calls run on the main thread. NET_FAILED
	 * closes the dialog and reports a network failure, SHOW_DIALOG shows it, DIS_DIALOG closes it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Globals.NET_FAILED:
				// NET_FAILED can arrive when the dialog was never shown, so dismiss only if it is
				// visible.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(SelectActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
				break;
			case Globals.SHOW_DIALOG:
				showDialog();
				break;
			case Globals.DIS_DIALOG:
				dismDialog();
				break;
			}
		}
	};

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select);
		
		init("类目选择", R.drawable.btn_back);
		
		dialog = new ProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在查询");
		flag = false;
		// This local array of length 1 hides the temp field and is handed to the adapter as is.
		int[] temp = new int[1];
		listView = (ListView) findViewById(R.id.list_view);
		adapter = new SelectAdapter(this, temp);
		listView.setAdapter(adapter);
		btn_start_detect = (TextView) findViewById(R.id.btn_start_detect);
		btn_start_query = (TextView) findViewById(R.id.btn_start_query);
		btn_start_detect.setOnClickListener(this);
		btn_start_query.setOnClickListener(this);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// Builds two JSON objects from the Globals selection fields and posts them
				// together in a single call.
				try {
					JSONObject detail = new JSONObject();
					detail.put("xueduan_fid", 1);
					detail.put("nianji_fid", Globals.index_xueduan);
					detail.put("kemu_fid", Globals.index_nianji);
					detail.put("banben_fid", Globals.index_kemu);
					detail.put("mokuai_fid", Globals.index_banben);
					detail.put("zhang_fid", Globals.index_mokuai);
					detail.put("jie_fid", Globals.index_zhang);
					detail.put("shiti_fid", Globals.index_jie);
					detail.put("banji_fid",Globals.index_user);
					detail.put("xuesheng_fid", Globals.index_banji);
					
					JSONObject mid = new JSONObject();
					mid.put("xueduan_mid", Globals.xueduanId);
					mid.put("nianji_mid", Globals.nianjiId);
					mid.put("kemu_mid", Globals.kemuId);
					mid.put("banben_mid", Globals.banbenId);
					mid.put("mokuai_mid", Globals.mokuaiId);
					mid.put("zhang_mid", Globals.zhangId);
					mid.put("jie_mid", Globals.jieId);
					mid.put("shiti_mid", Globals.shitiId);
					mid.put("banji_mid", Globals.banjiId);
					mid.put("xuesheng_mid", Globals.xueshengId);
					
					boolean postRefresh = NetworkUtils.postRefresh("http://service.example:8080/detectAction!refresh.action", detail, mid);
					// On success the stored tables and the selection preferences are both cleared;
					// on failure only the preferences are. Every path, including an exception,
					// calls finishRefreshing so the view leaves its refreshing state.
					if (postRefresh) {
						deleteDatabase();
						deleteSP();
						refreshableView.finishRefreshing();
					}else {
						deleteSP();
						refreshableView.finishRefreshing();
					}
				} catch (Exception e) {
					e.printStackTrace();
					refreshableView.finishRefreshing();
				}
			}
		}, 0);
	}

	/**
	 * Empties the seven tables one by one through Globals.dbm; the next queryZuoye or queryDetect
	 * then misses locally and goes to the network.
	 */
	private void deleteDatabase() {
		Globals.dbm.deleteTable("book");
		Globals.dbm.deleteTable("class");
		Globals.dbm.deleteTable("detect");
		Globals.dbm.deleteTable("question");
		Globals.dbm.deleteTable("shujufenxi");
		Globals.dbm.deleteTable("student");
		Globals.dbm.deleteTable("zuoye");
	}

	@SuppressWarnings("static-access")
	private void deleteSP() {
		SharedPreferences s = getSharedPreferences("jd_answer", MODE_PRIVATE);
		SharedPreferences.Editor e = s.edit();
		e.remove("xueduan_index");
		e.remove("index_xueduan");
		e.remove("nianji_index");
		e.remove("index_nianji");
		e.remove("kemu_index");
		e.remove("index_kemu");
		e.remove("banben_index");
		e.remove("index_banben");
		e.remove("mokuai_index");
		e.remove("index_mokuai");
		e.remove("zhang_index");
		e.remove("index_zhang");
		e.remove("jie_index");
		e.remove("index_jie");
		e.remove("banji_index");
		e.remove("index_banji");
		e.commit();
	}

	@Override
	public void onBackPressed() {
		// Asks for confirmation before leaving; only the positive button finishes the activity,
		// and cancel just closes the dialog.
		AlertDialog.Builder thework = new AlertDialog.Builder(this);
		thework.setTitle("提示");
		thework.setMessage("确定要离开我吗？");
		thework.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					// 点击后触发
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		// 设置取消按钮
		thework.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// 创建一个提示框并显示
		thework.create().show();
	}// 退出提示

	@Override
	public void onClick(View v) {
		// Both buttons run the same QueryTask and are refused until Globals.compFlag is set; they
		// differ only in the btnflag value that picks the next screen.
		switch (v.getId()) {
		case R.id.btn_start_detect:
			if (Globals.compFlag) {// 得到数据
				btnflag = true;
				new QueryTask().execute();
			} else {
				Toast.makeText(this, "查询未完成", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_start_query:
			if (Globals.compFlag) {// 得到数据
				btnflag = false;
				new QueryTask().execute();
			} else {
				Toast.makeText(this, "查询未完成", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the lookup chain off the main thread, then navigates in onPostExecute, which runs on
	 * the main thread.
	 */
	class QueryTask extends AsyncTask<View, Void, Void> {

		@Override
		protected Void doInBackground(View... params) {
			try {
				// doInBackground is not on the main thread, so the dialog is shown by posting a
				// message rather than by calling showDialog directly.
				Message msg = new Message();
				msg.what = Globals.SHOW_DIALOG;
				handler.sendMessage(msg);
				zuoye = queryZuoye("http://service.example:8080/insertZuoye!query.action", Globals.index_user + "",
						Globals.index_banji + "", Globals.index_jie + "");
				// Detect path: when no zuoye exists, one is created with a name built from kemu,
				// zhang and jie, then looked up again. The second lookup sets zuoye_exists again
				// and may save the new record.
				if (btnflag) {
					if (zuoye_exists) {
						// The returned list is not used here; the call only makes sure the detect
						// rows are stored in Globals.dbm for the next screen.
						queryDetect("http://service.example:8080/detectAction!query.action", zuoye.getZuoyeId() + "");
					} else {
						String zuoye_name = Globals.kemu_name
								+ Globals.zhang_name + Globals.jie_name
								+ "手机检测";
						insertZuoye(Globals.index_user + "", Globals.index_banji
								+ "", Globals.kemu_name, zuoye_name,
								Globals.index_jie + "");
						zuoye = queryZuoye("http://service.example:8080/insertZuoye!query.action", Globals.index_user
								+ "", Globals.index_banji + "",
								Globals.index_jie + "");
						
					}
					// zuoye may still be null if the insert or the second lookup failed, so
					// zuoyeId then keeps its previous value.
					if (zuoye != null) {
						zuoyeId = zuoye.getZuoyeId();
					}
				} else {
					// Query path: it never creates a zuoye, it only loads the detect rows of an
					// existing one.
					if (zuoye_exists) {
						queryDetect("http://service.example:8080/detectAction!query.action", zuoye.getZuoyeId() + "");
						Message msg1 = new Message();
						msg1.what = Globals.DIS_DIALOG;
						handler.sendMessage(msg1);
						zuoyeId = zuoye.getZuoyeId();
					} else {
						// no homework yet: the results show none rather than the last one's
						zuoyeId = 0;
					}
				}
			} catch (InterruptedException e1) {
				// Only the InterruptedException declared by the helpers is caught here; the dialog
				// is still closed so it does not stay on screen.
				e1.printStackTrace();
				Message msg = new Message();
				msg.what = Globals.DIS_DIALOG;
				handler.sendMessage(msg);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Message msg1 = new Message();
			msg1.what = Globals.DIS_DIALOG;
			handler.sendMessage(msg1);
			// The next screen opens in both cases, so a missing record is reported only by this
			// toast.
			if (!zuoye_exists) {
				Toast.makeText(SelectActivity.this, "查询的作业记录不存在", Toast.LENGTH_SHORT).show();
			}
			if (btnflag) {
				Intent in = new Intent(SelectActivity.this,
						CameraActivity.class);
				startActivity(in);
			} else {
				Intent in = new Intent(SelectActivity.this,
						ResultActivity.class);
				startActivity(in);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Returns the locally stored zuoye when its name is non-null; otherwise it fetches with
	 * userId, banjiId and jie_id, and stores any result that has a name. It returns null when
	 * there is no network or the fetch fails, and sends NET_FAILED when no active network is
	 * found.
	 */
	private Zuoye queryZuoye(String url, String uid, String banji_id, String jie)
			throws InterruptedException {
		Zuoye ztemp = Globals.dbm.queryZuoye(uid, banji_id, jie);
		if (ztemp.getName() != null) {
			LogUtil.d(TAG, "zuoye有数据库");
			zuoye_exists = true;
		} else {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("userId", uid);
					map.put("banjiId", banji_id);
					map.put("jie_id", jie);
					zuoyetemp = NetworkUtils.queryZuoye(url, map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Message msg = new Message();
				msg.what = Globals.NET_FAILED;
				handler.sendMessage(msg);
			}
			// zuoyetemp is a field, so it is cleared right after it is copied; otherwise a failed
			// fetch later would hand back this call's stale result.
			ztemp = zuoyetemp;
			zuoyetemp = null;
			// A fetched record without a name counts as not found and is not saved.
			if (ztemp != null && ztemp.getName() != null) {
				zuoye_exists = true;
				Globals.dbm.saveZuoye(ztemp);
			} else {
				zuoye_exists = false;
			}
		}
		return ztemp;
	}

	private void insertZuoye(String uid, String banjiId, String kemu,
			String name, String jie) throws InterruptedException {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			// create_time is the current day as an eight-digit yyyyMMdd string. Insert failures
			// are only logged, and the caller learns the outcome by querying again.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
			String date = sDateFormat.format(new Date());
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("zuoye.uid", uid);
			params.put("zuoye.banji_id", banjiId);
			params.put("zuoye.kemu", kemu);
			params.put("zuoye.name", name);
			params.put("zuoye.j_id", jie);
			params.put("zuoye.create_time", date);
			try {
				NetworkUtils.InsertData("http://service.example:8080/insertZuoye!insert.action", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Message msg = new Message();
			msg.what = Globals.NET_FAILED;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Same cache-first pattern as queryZuoye. A non-empty local list is returned directly;
	 * otherwise the rows are fetched and each one is saved. The result can be null or empty when
	 * the network is absent or the fetch throws.
	 */
	private List<Detect> queryDetect(String url, String id)
			throws InterruptedException {
		List<Detect> plist = Globals.dbm.queryDetect(id);
		if (plist.size() > 0) {
			LogUtil.d(TAG, "数据库存在");
		} else {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				try {
					temp = NetworkUtils.queryDetect(url, id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Message msg = new Message();
				msg.what = Globals.NET_FAILED;
				handler.sendMessage(msg);
			}
			// temp is cleared after the copy for the same stale-result reason as zuoyetemp.
			plist = temp;
			temp = null;
			if (plist != null && plist.size() > 0) {
				for (Detect detect1 : plist) {
					Globals.dbm.saveDetect(detect1);
				}
			}
		}
		return plist;
	}

	private void showDialog() {
		// Guard against a second SHOW_DIALOG while the dialog is already visible.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private void dismDialog() {
		// cancel() runs whether or not the dialog is showing, so calling this twice, as
		// QueryTask's query path does, is harmless.
		if (dialog.isShowing()) {
			dialog.dismiss();
			dialog.cancel();
		} else {
			dialog.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the progress dialog so it is not left attached to a finished activity.
		dismDialog();
	}

}
