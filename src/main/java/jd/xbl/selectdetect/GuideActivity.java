/*
 * Runs a four-page swipeable introduction with a row of four indicator views that follow the
 * current page. The pages are inflated into allViews and handed to MyPageAdapter, and a
 * page-change listener re-colors the indicators. Tapping the fourth page ends the guide. It opens
 * LoginActivity unless the "jd_answer" preferences already hold "showed" as true, in which case it
 * only closes.
 */
package jd.xbl.selectdetect;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jd.xbl.selectdetect.adapter.MyPageAdapter;

public class GuideActivity extends Activity {
	private ViewPager pager;
	private List<View> allViews=new ArrayList<View>();
	private MyPageAdapter pageAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		pager=(ViewPager)findViewById(R.id.pager);
		// With four pages, an offscreen limit of 3 keeps every page attached, so no page is torn
		// down and rebuilt while swiping.
		pager.setOffscreenPageLimit(3);
		allViews.add(LayoutInflater.from(this).inflate(R.layout.page_first, null));
		allViews.add(LayoutInflater.from(this).inflate(R.layout.page_second, null));
		allViews.add(LayoutInflater.from(this).inflate(R.layout.page_third, null));
		View page4=LayoutInflater.from(this).inflate(R.layout.page_forth, null);
		page4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences s = getSharedPreferences("jd_answer", Activity.MODE_PRIVATE);
				boolean showed = s.getBoolean("showed", false);
				// "showed" is written true by LoginActivity.onCreate. Once it is set, tapping the
				// last page closes the guide without starting another login screen.
				if(showed){
					GuideActivity.this.finish();
				}else {
					Intent in=new Intent(GuideActivity.this,LoginActivity.class);
					startActivity(in);
					GuideActivity.this.finish();
				}
			}
		});
		allViews.add(page4);
		pageAdapter=new MyPageAdapter(allViews);
		pager.setAdapter(pageAdapter);
		// Indicator order must match page order, because onPageSelected indexes allPoints by page
		// position 0 to 3.
		allPoints[0]=(TextView)findViewById(R.id.position_point_01);
		allPoints[1]=(TextView)findViewById(R.id.position_point_02);
		allPoints[2]=(TextView)findViewById(R.id.position_point_03);
		allPoints[3]=(TextView)findViewById(R.id.position_point_04);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < allPoints.length; i++) {
					allPoints[i].setBackgroundResource(R.drawable.point1);
				}
				allPoints[position].setBackgroundResource(R.drawable.point2);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	/**
	 * This field is initialized at construction, before onCreate runs, so the array exists when
	 * onCreate fills it.
	 */
	private TextView[] allPoints=new TextView[4];
}
