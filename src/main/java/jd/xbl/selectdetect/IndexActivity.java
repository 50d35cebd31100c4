/*
 * Startup screen that shows the installed version and asks a server for the latest version.
 * ConnectTask fetches a version line on a background thread and posts the outcome to handler,
 * which runs on the main thread. VERSION_UPDATE opens a dialog that offers a DownloadManager
 * download. NET_SUCCESS calls goNext, which routes to the guide, login or selection screen from
 * flags in the "jd_answer" preferences. NET_FAILED shows a toast and closes. Globals.init runs
 * before init starts the task, so Globals.dbm is ready when goNext reads it.
 */
package jd.xbl.selectdetect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import jd.xbl.selectdetect.model.User;
import jd.xbl.selectdetect.utils.Globals;
import jd.xbl.selectdetect.utils.LogUtil;

public class IndexActivity extends Activity {
	private String versionName, version_query_uri, download_uri;
	private int versionCode;
	private TextView versionText;
	private static final int TEST = 0;
	private static final String TAG = "IndexActivity";
	private SharedPreferences sp;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		sp = getSharedPreferences("jd_answer", Activity.MODE_PRIVATE);
		// TEST is a compile-time 0, so only case 0 runs. Changing it to 1 switches the download
		// and version-query addresses together.
		switch (TEST) {
		case 1:
			download_uri = "http://192.168.1.30:8080/DetectDatabaseConnection/android_info/new_version.apk";
			version_query_uri = "http://192.168.1.30:8080/DetectDatabaseConnection/android_info/version.txt";
			break;
		case 0:
			download_uri = "http://update.example:8080/android_info/new_version.apk";
			version_query_uri = "http://update.example:8080/android_info/version.txt";
			break;
		default:
			break;
		}
		Globals.init(this);
		versionText = (TextView) findViewById(R.id.version);
		init();
	}

	/**
	 * msg.obj carries the prompt text built in ConnectTask. The positive button queues the
	 * download and stores its id under "download_id" but does not call goNext. Only the negative
	 * button continues to the next screen.
	 */
	private void update(Message msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(IndexActivity.this);
		builder.setTitle("提示");
		builder.setMessage((String) msg.obj);
		builder.setPositiveButton("立即更新", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(download_uri));
				// enqueue returns an id that identifies this download later. It is written with
				// apply, which persists it asynchronously.
				long id = manager.enqueue(request);
				SharedPreferences.Editor e = sp.edit();
				e.putLong("download_id", id);
				e.apply();
			}
		});
		builder.setNegativeButton("稍后更新", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				goNext();
			}
		});
		builder.create().show();
	}

	/**
	 * versionCode read here is the number ConnectTask compares with the server's value. If
	 * getPackageInfo throws, the task is never started, so no navigation follows.
	 */
	private void init() {
		 try {
		 PackageInfo info = getPackageManager().getPackageInfo("jd.xbl.selectdetect", 0);
		 versionCode = info.versionCode;
		 versionName = info.versionName;
		 versionText.setText("当前版本: " + versionName);
		 new ConnectTask().execute();
		 } catch (Exception e1) {
			 e1.printStackTrace();
		}
	}
	
	/**
	 * Checks the stored flags in order. Example: showed, flag_comp and flag_exist all true, and
	 * the stored password equals the local database user's password, leads to SelectActivity. Any
	 * of the first three false, or a password mismatch, leads to LoginActivity. showed false leads
	 * to GuideActivity first.
	 */
	private void goNext() {
		boolean showed = sp.getBoolean("showed", false);
		if (showed) {
			LogUtil.d("IndexActivity", "引导完成");
			boolean flag_comp = sp.getBoolean("flag_comp", false);
			if (flag_comp) {
				LogUtil.d("IndexActivity", "登录已完成");
				String username = sp.getString("user_name", null);
				String password = sp.getString("password", null);
				boolean flag_exist = sp.getBoolean("flag_exist", false);
				if (flag_exist) {
					LogUtil.d("IndexActivity", "用户数据存在");
					User user = Globals.dbm.queryUser(username);
					if (user.getUserPassword().equals(password)) {
						LogUtil.d("IndexActivity", "登陆成功");
						Intent in = new Intent(IndexActivity.this, SelectActivity.class);
						IndexActivity.this.startActivity(in);
					} else {
						LogUtil.d("IndexActivity", "登陆失败");
						Intent in = new Intent(IndexActivity.this, LoginActivity.class);
						IndexActivity.this.startActivity(in);
					}
				} else {
					LogUtil.d("IndexActivity", "用户数据不存在");
					Intent in = new Intent(IndexActivity.this, LoginActivity.class);
					IndexActivity.this.startActivity(in);
				}
			} else {
				LogUtil.d("IndexActivity", "登录未完成");
				Intent in = new Intent(IndexActivity.this, LoginActivity.class);
				IndexActivity.this.startActivity(in);
			}
		} else {
			LogUtil.d("IndexActivity", "引导未完成");
			Intent in = new Intent(IndexActivity.this, GuideActivity.class);
			IndexActivity.this.startActivity(in);
		}
	}

	/**
	 * The handler is created while the activity is constructed on the main thread. Messages sent
	 * from ConnectTask's background thread therefore do their dialog, toast and navigation work on
	 * the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Globals.VERSION_UPDATE) {
				update(msg);
			} else if (msg.what == Globals.NET_SUCCESS) {
				goNext();
			} else if (msg.what == Globals.NET_FAILED){
				Toast.makeText(IndexActivity.this, "请检查网络连接！", Toast.LENGTH_LONG).show();
				IndexActivity.this.finish();
			} else if (msg.what == Globals.LOGIN_SUCCESS){
				Intent in = new Intent(IndexActivity.this, SelectActivity.class);
				startActivity(in);
			}
			else if (msg.what == Globals.LOGIN_FAILED){
				Intent in = new Intent(IndexActivity.this, LoginActivity.class);
				startActivity(in);
			}
		}
	};

	class ConnectTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = manager.getActiveNetworkInfo();
				// With no active network, the server is not contacted and NET_FAILED is posted at
				// once.
				if(networkInfo==null){
					handler.sendEmptyMessage(Globals.NET_FAILED);
				}else{
					URL url = new URL(version_query_uri);
					URLConnection conn = url.openConnection();
					InputStream is = conn.getInputStream();
					String line;
					try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
						// Only the first line of the version file is read. A null line makes split
						// throw, which ends in the NET_FAILED path.
						line = reader.readLine();
					}
					// Line format: versionCode|versionName|note lines...
					String[] values = line.split("\\|");
					// Example: installed versionCode 5 and line "6|1.1|Fix A|Fix B" gives 5 < 6,
					// so the prompt names 1.1 and ends with "\nFix A\nFix B". A server value equal
					// to or below 5 posts NET_SUCCESS. A non-numeric first field or a missing
					// second field throws and posts NET_FAILED.
					if (versionCode < Integer.parseInt(values[0])) {
						String message = null;
						// On mobile data the prompt also advises updating over WiFi.
						if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
							message = "当前应用有新版本（" + values[1] + "）是否更新？（建议在WIFI下进行更新）";
						} else {
							message = "当前应用有新版本（" + values[1] + "）是否更新？";
						}
						for (int i = 2; i < values.length; i++) {
							message += "\n" + values[i];
						}
						Message msg = new Message();
						msg.what = Globals.VERSION_UPDATE;
						msg.obj = message;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(Globals.NET_SUCCESS);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in the check posts NET_FAILED, whose handler also shows the network
				// toast and finishes the activity.
				handler.sendEmptyMessage(Globals.NET_FAILED);
				IndexActivity.this.finish();
			}
			return null;
		}
	}

	/**
	 * Finishing in onStop means that once another screen covers this one, Back does not return to
	 * the startup screen.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	
	}
}
