/*
 * Lists per-question accuracy from a list of CountResult values, one row per entry, showing the
 * question number, the percentage answered correctly and a bar whose width scales with that share.
 * A row view handed back by the list is reused, and its text views are overwritten.
 */
package jd.xbl.selectdetect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jd.xbl.selectdetect.R;
import jd.xbl.selectdetect.model.CountResult;
import jd.xbl.selectdetect.utils.Globals;

public class DataAnalysisAdapter extends BaseAdapter{
	
	private static final String TAG = "XBL";
	private Context ctx;
	private List<CountResult> allValues;
	public DataAnalysisAdapter(Context ctx,
			List<CountResult> allValues) {
		super();
		this.ctx = ctx;
		this.allValues = allValues;
	}
	@Override
	public int getCount() {
		return allValues.size();
	}


	@Override
	public Object getItem(int position) {
		return allValues.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// A new row is inflated only when no recycled view is passed in.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.data_list_item, null);
		}
		CountResult countResult = allValues.get(position);
		TextView tihao = (TextView)convertView.findViewById(R.id.data_list_tihao);
		tihao.setText(String.valueOf(countResult.getTid()));
		
		TextView acc = (TextView)convertView.findViewById(R.id.data_list_acc);
		int zong = countResult.getCountzong();
		double suan;
		int dui = countResult.getCountdui();
		// The cast makes the division floating point, so dui 7 of zong 10 gives 0.7. Plain integer
		// division would give 0.
		suan = (double)dui/zong;
		// The full bar length is half the screen width less 10 pixels. On a 1080-pixel-wide screen
		// that is 530, so a share of 0.7 gives a 371-pixel bar.
		int width = (Globals.screen_width/2) - 10;
		// Truncates rather than rounds, so 0.666 is shown as 66%.
		int result = (int)(suan*100);
		acc.setText(result + "%");
		
		// bar width proportional to the share of correct answers
		TextView dataTu = (TextView)convertView.findViewById(R.id.data_text_tu);
		dataTu.setWidth((int)(width*suan));
		
		return convertView;
	}

}
