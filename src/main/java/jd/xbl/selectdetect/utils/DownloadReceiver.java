/*
 * Reacts to the system's download-complete broadcast. When the finished download is the one whose
 * id is stored under download_id in the "jd_answer" preferences, it opens the package installer on
 * the downloaded file.
 */
package jd.xbl.selectdetect.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver{
	private static final String TAG = "DownloadReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())){
			long fileId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			SharedPreferences  sp = context.getSharedPreferences("jd_answer", Context.MODE_PRIVATE);
			long myId = sp.getLong("download_id", 0L);
			// Zero is the default for both the broadcast extra and the stored id, so a zero id is
			// never treated as a match.
			if(fileId==myId && myId!=0){
				//下载完成发出安装命令
				DownloadManager downloader = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(fileId);
				Cursor c = downloader.query(query);
				// Only a successful download is opened for install; the cursor is closed whether
				// or not the status matched.
				if(c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL){
					String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
					File f = new File(filePath);
					Intent in = new Intent();
					in.setAction(Intent.ACTION_VIEW);
					in.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
					// Starting an activity from a receiver's context needs this new-task flag.
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(in);
				}
				c.close();
			}
			
		}
	}
	
}
