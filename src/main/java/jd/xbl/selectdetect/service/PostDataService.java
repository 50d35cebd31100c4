package jd.xbl.selectdetect.service;

import android.app.IntentService;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import jd.xbl.selectdetect.CameraActivity;
import jd.xbl.selectdetect.utils.LogUtil;
import jd.xbl.selectdetect.utils.NetworkUtils;

/**
 * Posts the new scan results that CameraActivity left in its static listData to the server, on a
 * worker thread, and stops itself when done.
 */
public class PostDataService extends IntentService {

	private static final String TAG = "PostDataService";

	public PostDataService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("data", CameraActivity.listData.toString());
		try {
			NetworkUtils.InsertData("http://service.example:8080/detectAction!insert.action", params);
			LogUtil.d(TAG, "提交成功");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
