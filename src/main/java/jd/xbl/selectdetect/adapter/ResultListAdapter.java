/*
 * Shows one row per map in the list, copying the values under three fixed keys into the row's
 * three text views. Rows have no id of their own, so the position stands in as the id. A recycled
 * row is reused and only its texts are replaced.
 */
package jd.xbl.selectdetect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jd.xbl.selectdetect.R;

/**
 * A row per scanned student: number, name and correct count, from the keys xuehao, xingming and
 * chengji.
 */
public class ResultListAdapter extends BaseAdapter {

	private Context ctx;
	private List<Map<String, Object>> allValues;

	public ResultListAdapter(Context ctx, List<Map<String, Object>> allValues) {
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
		// Maps carry no stable key, so the id changes whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.result_list_adapter, null);
		}
		// String.valueOf turns a missing key into the text "null" rather than throwing, and turns
		// a number such as 8 into "8".
		Map<String, Object> map = allValues.get(position);
		((TextView) convertView.findViewById(R.id.result_xuehao)).setText(String.valueOf(map.get("xuehao")));
		((TextView) convertView.findViewById(R.id.result_xingming)).setText(String.valueOf(map.get("xingming")));
		((TextView) convertView.findViewById(R.id.result_chengji)).setText(String.valueOf(map.get("chengji")));
		return convertView;
	}
}
