/*
 * Shows one row per StudentDetails of a sheet: the question number, the chosen answer text, and a
 * right or wrong image chosen from the duicuo value. The item id is the position. A recycled row
 * is reused, and all three parts are reset on every call, so no old row's image or text is left
 * behind.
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
import jd.xbl.selectdetect.model.StudentDetails;

/**
 * A row per question of one student's sheet: the number, the chosen answer, and right or wrong.
 */
public class StuAdapter extends BaseAdapter {

	private Context ctx;
	private List<StudentDetails> allValues;

	public StuAdapter(Context ctx, List<StudentDetails> allValues) {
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
		// StudentDetails has no id used here, so the row id is simply its position in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.data_analysis_list_adapter, null);
		}
		StudentDetails details = allValues.get(position);
		((TextView) convertView.findViewById(R.id.data_analysis_tihao)).setText(String.valueOf(details.getTid()));
		((TextView) convertView.findViewById(R.id.data_analysis_account)).setText(details.getDaan());
		// duicuo 1 is a right answer
		convertView.findViewById(R.id.data_analysis_tu).setBackgroundResource(
				details.getDuicuo() == 1 ? R.drawable.right : R.drawable.wrong);
		return convertView;
	}
}
