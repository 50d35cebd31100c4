/*
 * Pages a fixed list of ready-made views. Each page's key object is the view itself, so
 * isViewFromObject only compares identity, instantiateItem attaches the view and destroyItem
 * detaches it.
 */
package jd.xbl.selectdetect.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages the guide's views; each page is the view itself.
 */
public class MyPageAdapter extends PagerAdapter {

	private List<View> allViews;

	public MyPageAdapter(List<View> allViews) {
		this.allViews = allViews;
	}

	@Override
	public int getCount() {
		return allViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so destroyItem must remove it before the same page can
		// be added again here.
		container.addView(allViews.get(position));
		return allViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
