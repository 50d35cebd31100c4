/*
 * Login screen that checks the entered name and password against the local user database first and
 * falls back to a server check on a background thread. Outcomes arrive as messages on handler.
 * LOGIN_SUCCESS saves a server-returned user locally, writes credentials and flags to the
 * "jd_answer" preferences that IndexActivity.goNext reads on the next launch, and opens
 * SelectActivity. Creating this screen also marks the guide as shown.
 */
package jd.xbl.selectdetect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import jd.xbl.selectdetect.model.User;
import jd.xbl.selectdetect.utils.Globals;
import jd.xbl.selectdetect.utils.LogUtil;
import jd.xbl.selectdetect.utils.NetworkUtils;

public class LoginActivity extends Activity {
	private EditText user_name, password;
	private Button login_btn;
	private User user;
	private SharedPreferences s;
	private SharedPreferences.Editor e;
	/**
	 * flag_exist is true when the credentials matched the local database record, or after a
	 * server-returned user was saved locally. flag_comp is true after a successful login. Both are
	 * persisted for the startup checks.
	 */
	private boolean flag_exist, flag_comp;
	private ProgressDialog dialog;
	private boolean flag;
	/**
	 * result is filled by login on the LoginTask thread before LOGIN_SUCCESS is posted.
	 * loginSuccess reads it on the main thread when flag_exist is false.
	 */
	private Map<String, Object> result;
	private static final String TAG="LoginActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		s = getSharedPreferences("jd_answer", Activity.MODE_PRIVATE);
		e = s.edit();
		dialog = new ProgressDialog(LoginActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在登录");
		flag_comp = false;
		flag_exist = false;
		// Setting "showed" here makes the next launch skip the guide and makes GuideActivity close
		// instead of opening another login screen.
		if (!s.getBoolean("showed", false)) {
			e.putBoolean("showed", true);
			e.commit();
		}
		user_name = (EditText) findViewById(R.id.user_name);
		password = (EditText) findViewById(R.id.user_password);
		login_btn = (Button) findViewById(R.id.btn_login);
		login_btn.setText("登录");
		login_btn.setBackgroundResource(R.drawable.login);
		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user_name.getText() != null && password.getText() != null
						&& user_name.getText().length() > 0 && password.getText().length() > 0) {
					try {
						// The LOGIN_ING message is queued, so the dialog appears only after this
						// click handler returns. A LOGIN_SUCCESS posted below is queued after it,
						// which keeps the order.
						handler.sendEmptyMessage(Globals.LOGIN_ING);
						user = Globals.dbm.queryUser(user_name.getText().toString());
						// A local record counts only when both its name and password are non-null.
						// Otherwise the server is asked.
						if (user.getUserName() != null && user.getUserPassword() != null) {
							
							LogUtil.d(TAG, "user/n" + user.getUserId() + "/n" + user.getUserName());
							if (user.getUserPassword().equals(password.getText().toString())) {
								flag_exist = true;
								handler.sendEmptyMessage(Globals.LOGIN_SUCCESS);
							} else {
								// A mismatch against the local copy does not fail directly. The
								// server check decides instead.
								flag_exist = false;
								new LoginTask().execute();
							}
						} else {
							LogUtil.d(TAG,"本地库不存在进行联网登录！");
							new LoginTask().execute();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					handler.sendEmptyMessage(Globals.LOGIN_EMPTY);
				}
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Globals.LOGIN_FAILED:
				loginFailed();
				break;
			case Globals.LOGIN_ING:
				login_btn.setBackgroundResource(R.drawable.login_ing);
				login_btn.setText("正在登录...");
				showDialog();
				break;
			case Globals.LOGIN_SUCCESS:
				loginSuccess();
				break;

			case Globals.LOGIN_EMPTY:
				flag_comp = false;
				Toast.makeText(LoginActivity.this, "请输入用户名或密码！", Toast.LENGTH_SHORT).show();
				break;
			case Globals.NET_FAILED:
				flag_comp = false;
				dismDialog();
				changeText();
				Toast.makeText(LoginActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * In the local branch the user fields come from the matched record. In the server branch a
	 * User is built from the result map keys "user_id", "email", "nickname" and "password" and
	 * saved to the database. Either way, the entered credentials and both flags are committed
	 * synchronously before SelectActivity starts and this screen finishes.
	 */
	private void loginSuccess() {
		flag_comp = true;
		if (flag_exist) {
			Toast.makeText(LoginActivity.this, "欢迎" + user.getUserNickName() + "登录！", Toast.LENGTH_SHORT).show();
			e.putString("nickname", user.getUserNickName());
			e.putInt("user_id", user.getUserId());
		} else {
			flag_exist = true;
			User user = new User();
			// This cast requires the server map to hold "user_id" as an Integer object.
			user.setUserId((Integer) result.get("user_id"));
			user.setUserName(result.get("email").toString());
			user.setUserNickName(result.get("nickname").toString());
			user.setUserPassword(result.get("password").toString());
			Globals.dbm.saveUser(user);
			Toast.makeText(LoginActivity.this, "欢迎" + user.getUserNickName() + "登录！", Toast.LENGTH_SHORT).show();
			e.putString("nickname", user.getUserNickName());
			e.putInt("user_id", user.getUserId());
		}
		e.putString("user_name", user_name.getText().toString());
		e.putString("password", password.getText().toString());
		e.putBoolean("flag_comp", flag_comp);
		e.putBoolean("flag_exist", flag_exist);
		e.commit();
		dismDialog();
		Intent in = new Intent(LoginActivity.this, SelectActivity.class);
		startActivity(in);
		LoginActivity.this.finish();
	}

	/**
	 * Storing flag_comp as false makes the next launch's goNext route back to LoginActivity.
	 */
	private void loginFailed() {
		flag_comp = false;
		e.putBoolean("flag_comp", flag_comp);
		e.putBoolean("flag_exist", flag_exist);
		e.commit();
		dismDialog();
		changeText();
		Toast.makeText(LoginActivity.this, "用户名或密码错误！", Toast.LENGTH_LONG).show();
	}

	private void changeText() {
		login_btn.setBackgroundResource(R.drawable.login);
		login_btn.setText("登录");
	}

	/**
	 * Runs on the LoginTask thread and reports only through the handler. No network posts
	 * NET_FAILED. Otherwise the response's "flag" picks LOGIN_SUCCESS or LOGIN_FAILED. Any
	 * exception, including a missing "flag" that fails unboxing, posts LOGIN_FAILED.
	 */
	private void login(String username, String password) {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo == null)
			handler.sendEmptyMessage(Globals.NET_FAILED);
		else {
			String str="http://update.example:8080/user!queryUser.action";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("username", username);
			params.put("password", password);
			try {
				result = NetworkUtils.postDataByUrl(str, params);
				flag = (Boolean) result.get("flag");
				LogUtil.i(TAG, flag+"");

				if (flag)	handler.sendEmptyMessage(Globals.LOGIN_SUCCESS);
				else 	handler.sendEmptyMessage(Globals.LOGIN_FAILED);
				
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(Globals.LOGIN_FAILED);
            }
		}
	}

	class LoginTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			login(user_name.getText().toString(), password.getText().toString());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
	}

	private void showDialog() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * cancel runs in both branches, so this works whether or not the dialog is showing. That lets
	 * onDestroy call it unconditionally.
	 */
	private void dismDialog() {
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
		dismDialog();
	}
}
