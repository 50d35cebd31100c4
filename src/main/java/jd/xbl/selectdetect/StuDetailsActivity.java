/*
 * Shows one student's number, name and score along with a per-question list, all read from static
 * fields of ResultActivity. The content string is parsed into StudentDetails rows, which
 * StuAdapter then displays.
 */
package jd.xbl.selectdetect;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jd.xbl.selectdetect.adapter.StuAdapter;
import jd.xbl.selectdetect.model.StudentDetails;
import jd.xbl.selectdetect.utils.BaseActivity;
import jd.xbl.selectdetect.utils.LogUtil;

public class StuDetailsActivity extends BaseActivity {
	private static final String TAG="StuDetailsActivity";
	private TextView xuehao;
	private TextView xingming;
	private TextView fenzhi;
	private ListView listView;
	private String content;
	private List<StudentDetails> list;
	private StuAdapter adapter;
	private List<StudentDetails> listtemp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stu_details);
		
		init("学员详情", R.drawable.btn_back);
		
		// Nothing is passed in the Intent; the values must already be set by ResultActivity before
		// this screen opens.
		content = ResultActivity.content;
		xuehao = (TextView) findViewById(R.id.stu_xuehao);
		xingming = (TextView) findViewById(R.id.stu_name);
		fenzhi = (TextView) findViewById(R.id.stu_daduishu);
		listView = (ListView) findViewById(R.id.wrong_stu_list);
		xuehao.setText(ResultActivity.index_result);
		xingming.setText(ResultActivity.xingming_result);
		fenzhi.setText(ResultActivity.chengji_result);
		list = getContentDetails(content);
		adapter = new StuAdapter(this, list);
		listView.setAdapter(adapter);
	}

	/**
	 * Splits on "|" into entries and splits each entry on ":" into tid, answer and right/wrong
	 * flag. For example, "3:A:1|4:B:0" gives two rows: tid 3 with answer "A" and flag 1, and tid 4
	 * with answer "B" and flag 0. An entry with fewer than three parts, a non-numeric tid or flag,
	 * or an empty string throws, and so does null content.
	 */
	private List<StudentDetails> getContentDetails(String content) {
		List<StudentDetails> temp = new ArrayList<StudentDetails>();
		String[] values = content.split("\\|");
		for (int i = 0; i < values.length; i++) {
			String[] details = values[i].split("\\:");
			LogUtil.d(TAG, "values---------" + values[i]);
			StudentDetails xueYuanXiangQing = new StudentDetails();
			xueYuanXiangQing.setTid(Integer.parseInt(details[0]));
			xueYuanXiangQing.setDaan(details[1]);
			xueYuanXiangQing.setDuicuo(Integer.parseInt(details[2]));
			temp.add(xueYuanXiangQing);
			for (int j = 0; j < details.length; j++) {
				LogUtil.d(TAG, "details---------" + details[j]);
			}
		}
		return temp;
	}
}
