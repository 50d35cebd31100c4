/*
 * Feeds a spinner from a list of Banji objects, one row per entry showing its name. The row id is
 * the class id, not the position. The list passed in is stored as given, not copied.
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
import jd.xbl.selectdetect.model.Banji;

/**
 * Spinner rows showing each class's name.
 */
public class BanjiSpinnerAdapter extends BaseAdapter {

	private Context ctx;
	private List<Banji> allValues;

	public BanjiSpinnerAdapter(Context ctx, List<Banji> allValues) {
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
		// The spinner's selected item id is therefore the Banji id, for example 12 for a class
		// stored with id 12, whatever its position.
		return allValues.get(position).getBanjiId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only its text is replaced below, so the layout is
		// inflated only when there is nothing to reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.spiner_adpter_list, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.spinner_text);
		text.setText(allValues.get(position).getBanjiName());
		return convertView;
	}
}
