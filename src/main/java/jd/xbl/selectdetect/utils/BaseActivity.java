/*
 * Gives every screen a shared title bar and a settings popup, and tracks all live activities in
 * one static list so they can be closed together. Subclasses call init after setting a layout that
 * contains the title_text, btn_setting and btn_left views. onCreate adds each instance to the list
 * and onDestroy removes it. The popup is built on the first tap of the settings button, then
 * reused, and each later tap shows or hides it.
 */
package jd.xbl.selectdetect.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jd.xbl.selectdetect.GuideActivity;
import jd.xbl.selectdetect.LoginActivity;
import jd.xbl.selectdetect.R;

public abstract class BaseActivity extends Activity {

	/**
	 * Shared by all subclasses: filled in onCreate, emptied in onDestroy, and read by the popup's
	 * exit entry to finish every listed activity.
	 */
	private static List<Activity> allActiveActivities = new ArrayList<Activity>();

	private TextView titleText;
	private TextView btnSetting;
	private TextView leftBtn;
	private PopupWindow winSetting;

	private IntentFilter intentFilter;

	public BaseActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActiveActivities.add(this);
	}

	/**
	 * Must run after the layout is set, because findViewById looks in the current content view.
	 * title is shown in the bar and also decides what the left button does; drawable becomes that
	 * button's background resource.
	 */
	protected void init(final String title, int drawable) {
		titleText = (TextView) findViewById(R.id.title_text);
		btnSetting = (TextView) findViewById(R.id.btn_setting);
		leftBtn = (TextView) findViewById(R.id.btn_left);

		titleText.setText(title);
		leftBtn.setBackgroundResource(drawable);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only this exact title asks for confirmation before closing; any other title
				// finishes the activity at once.
				if(title.equals("类目选择")){
					AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
					builder.setTitle("提示");
					builder.setMessage("确定要离开我吗？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							BaseActivity.this.finish();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					builder.create().show();
				}else{
					BaseActivity.this.finish();
				}
			}
		});
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup and its listeners are created once per activity and kept in
				// winSetting. Its size is a third of Globals.screen_width by a fifth of
				// screen_height, so Globals.init must have run first, or both sizes are 0.
				if (winSetting == null) {
					winSetting = new PopupWindow((Globals.screen_width / 3),
							(Globals.screen_height / 5));
					winSetting.setFocusable(true);
					// A background drawable is set so that the focusable popup can be dismissed by
					// touching outside it.
					winSetting.setBackgroundDrawable(new BitmapDrawable());

					View view = LayoutInflater.from(BaseActivity.this).inflate(
							R.layout.pop_window, null);
					TextView changeUser = (TextView) view
							.findViewById(R.id.change_user);
					TextView useHelp = (TextView) view
							.findViewById(R.id.help_details);
					TextView exit = (TextView) view.findViewById(R.id.exit);
                    changeUser.setOnClickListener(new View.OnClickListener() {  
						
						@Override
						public void onClick(View v) {
							// Removes the login and selection keys from the "jd_answer" file and
							// commits synchronously, so those values are already gone when the
							// login screen opens. Other keys in the file, such as download_id, are
							// kept.
							SharedPreferences s = getSharedPreferences("jd_answer", Activity.MODE_PRIVATE);  
					        SharedPreferences.Editor e = s.edit();  
					        e.remove("user_name");  
					        e.remove("password");  
					        e.remove("nickname");  
					        e.remove("user_id");  
					        e.remove("xuexiao_id");  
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
					        e.remove("flag_comp");  
					        e.commit();
							Intent in = new Intent(BaseActivity.this, LoginActivity.class);
							startActivity(in);
							finish();
							winSetting.dismiss();
						}
					});
					useHelp.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent in = new Intent(BaseActivity.this,GuideActivity.class);
							startActivity(in);
							winSetting.dismiss();
						}
					});
					exit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Finishes each activity in the shared list, not only this one.
							Iterator<Activity> iter = allActiveActivities.iterator();
							while (iter.hasNext()) {
								Activity a = iter.next();
								a.finish();
							}
							winSetting.dismiss();
						}
					});
					winSetting.setContentView(view);
				}
				// A shown popup is hidden; a hidden one drops down under the settings button.
				if (winSetting.isShowing()) {
					winSetting.dismiss();
				} else {
					winSetting.showAsDropDown(btnSetting);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		try {
			allActiveActivities.remove(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
