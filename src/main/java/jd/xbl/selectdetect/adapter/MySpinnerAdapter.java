/*
 * Feeds a spinner from a list of Book levels, one row per entry showing the book name, with the
 * book id as the row id. The list passed in is stored as given, not copied.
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
import jd.xbl.selectdetect.model.Book;

/**
 * Spinner rows showing each book level's name.
 */
public class MySpinnerAdapter extends BaseAdapter {

	private Context ctx;
	private List<Book> allValues;

	public MySpinnerAdapter(Context ctx, List<Book> allValues) {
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
		// The selected item id is the Book id, which the next level's query can take as its parent
		// id.
		return allValues.get(position).getBookid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its layout and only gets new text, so inflation happens only when
		// no view is given.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.spiner_adpter_list, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.spinner_text);
		text.setText(allValues.get(position).getBookname());
		return convertView;
	}
}
