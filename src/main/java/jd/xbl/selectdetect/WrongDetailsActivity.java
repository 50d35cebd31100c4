/*
 * Lists the students who got one question wrong, with the question number, its right answer and
 * its accuracy shown above the list. It reads static fields from DataAnalysisActivity,
 * DataDetailsActivity and SelectActivity, then loads the rows from Globals.dbm.
 */
package jd.xbl.selectdetect;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jd.xbl.selectdetect.adapter.WrongAdapter;
import jd.xbl.selectdetect.model.DataAnalysis;
import jd.xbl.selectdetect.utils.BaseActivity;
import jd.xbl.selectdetect.utils.Globals;

public class WrongDetailsActivity extends BaseActivity{
	private static final String TAG="XBL";
	private TextView tihao;
	private TextView daan;
	private TextView acc;
	private ListView listView;
	private WrongAdapter adapter;
	private List<DataAnalysis> list;
	private List<DataAnalysis> listtemp;
	private int tid;
	public static String xuehao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wrong_details);
		
		init("错误人员统计", R.drawable.btn_back);
		tihao = (TextView) findViewById(R.id.wrong_tihao);
		daan = (TextView) findViewById(R.id.wrong_daan);
		acc = (TextView)findViewById(R.id.wrong_right_accuracy);
		listView = (ListView) findViewById(R.id.wrong_stu_list);
		// tid comes from DataAnalysisActivity while the answer and rate come from
		// DataDetailsActivity, so both must be set before this screen starts.
		tid = DataAnalysisActivity.tid;
		tihao.setText(tid+"");
		daan.setText(DataDetailsActivity.rightAnswer);
		acc.setText(DataDetailsActivity.rate);
		// Rows are selected by the zuoye id chosen in SelectActivity together with the question
		// id, both passed as strings.
		list = getWrongData(SelectActivity.zuoyeId + "", tid + "");
		adapter = new WrongAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row opens nothing further; it only shows this fixed toast.
				Toast.makeText(WrongDetailsActivity.this, "当前已是最后一页！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private List<DataAnalysis> getWrongData(String id, String tid) {
		return Globals.dbm.queryWrongData(id,tid);
	}
}
