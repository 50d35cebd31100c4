/*
 * Lists DataAnalysis entries in the same row layout as ResultListAdapter: the student number, the
 * name found in the shared Globals.list_xuesheng, and the chosen answer in the third column. The
 * lookup reads that global list on every getView, so it must be filled before this list is drawn.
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
import jd.xbl.selectdetect.model.DataAnalysis;
import jd.xbl.selectdetect.model.Student;
import jd.xbl.selectdetect.utils.Globals;

/**
 * A row per student who got the question wrong: number, name from the class list, and the chosen
 * answer.
 */
public class WrongAdapter extends BaseAdapter {

	private Context ctx;
	private List<DataAnalysis> allValues;

	public WrongAdapter(Context ctx, List<DataAnalysis> allValues) {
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
		if (convertView == null) {
			// The third view, which holds the score in ResultListAdapter, holds the answer text
			// here.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.result_list_adapter, null);
		}
		DataAnalysis data = allValues.get(position);
		// The name stays empty when no student's learn number matches. The loop does not stop at
		// the first match, so if two students share a number the last one's name is shown.
		String name = "";
		for (Student s : Globals.list_xuesheng) {
			if (s.getLearnNum().equals(data.getXuehao())) {
				name = s.getName();
			}
		}
		((TextView) convertView.findViewById(R.id.result_xuehao)).setText(data.getXuehao());
		((TextView) convertView.findViewById(R.id.result_xingming)).setText(name);
		((TextView) convertView.findViewById(R.id.result_chengji)).setText(data.getAnswer());
		return convertView;
	}
}
