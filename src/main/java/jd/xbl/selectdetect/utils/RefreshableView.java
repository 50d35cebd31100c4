package jd.xbl.selectdetect.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jd.xbl.selectdetect.R;

/**
 * Pull to refresh around a ListView: a header sits hidden above the list; dragging down while the
 * list is at its top pulls it into view, and releasing it past its own height calls the listener
 * off the UI thread. The listener calls finishRefreshing when it is done.
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;

	private static final String UPDATED_AT = "updated_at";
	private static final long ONE_MINUTE = 60 * 1000;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private PullToRefreshListener mListener;
	private SharedPreferences preferences;
	private View header;
	private ListView listView;
	private ProgressBar progressBar;
	private ImageView arrow;
	private TextView description;
	private TextView updateAt;
	private MarginLayoutParams headerLayoutParams;
	private int mId = -1;
	private int hideHeaderHeight;
	private int currentStatus = STATUS_REFRESH_FINISHED;
	private float yDown;
	private int touchSlop;
	private boolean loadOnce;
	private boolean ableToPull;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preferences = context.getSharedPreferences("jd_answer", Context.MODE_PRIVATE);
		header = LayoutInflater.from(context).inflate(R.layout.xiala, null, true);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		description = (TextView) header.findViewById(R.id.description);
		updateAt = (TextView) header.findViewById(R.id.updated_at);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(VERTICAL);
		addView(header, 0);
	}

	/** Hides the header above the top and starts watching the list's touches, on the first layout. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed && !loadOnce) {
			hideHeaderHeight = -header.getHeight();
			headerLayoutParams = (MarginLayoutParams) header.getLayoutParams();
			headerLayoutParams.topMargin = hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
			listView = (ListView) getChildAt(1);
			listView.setOnTouchListener(this);
			loadOnce = true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		setIsAbleToPull(event);
		if (!ableToPull) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (event.getRawY() - yDown);
			// A drag up, or one shorter than the touch slop, is the list's own scroll.
			if (distance <= 0 && headerLayoutParams.topMargin <= hideHeaderHeight || distance < touchSlop) {
				return false;
			}
			if (currentStatus != STATUS_REFRESHING) {
				currentStatus = headerLayoutParams.topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
				// half the finger's way, so the header follows with some resistance
				headerLayoutParams.topMargin = distance / 2 + hideHeaderHeight;
				header.setLayoutParams(headerLayoutParams);
			}
			break;
		default:
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				startRefreshing();
			} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
				currentStatus = STATUS_REFRESH_FINISHED;
				hideHeader();
			}
			break;
		}
		if (currentStatus == STATUS_PULL_TO_REFRESH || currentStatus == STATUS_RELEASE_TO_REFRESH) {
			updateHeaderView();
			listView.setPressed(false);
			return true;
		}
		return false;
	}

	/**
	 * The listener is called off the UI thread; id keeps this view's last update time apart from
	 * other refreshable views'.
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
		refreshUpdatedAtValue();
	}

	/** Called by the listener when its work is done, from any thread: hides the header. */
	public void finishRefreshing() {
		currentStatus = STATUS_REFRESH_FINISHED;
		preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
		post(new Runnable() {
			@Override
			public void run() {
				hideHeader();
			}
		});
	}

	private void startRefreshing() {
		currentStatus = STATUS_REFRESHING;
		headerLayoutParams.topMargin = 0;
		header.setLayoutParams(headerLayoutParams);
		updateHeaderView();
		new Thread() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
		}.start();
	}

	private void hideHeader() {
		headerLayoutParams.topMargin = hideHeaderHeight;
		header.setLayoutParams(headerLayoutParams);
		updateHeaderView();
	}

	/** Pulling is possible only while the list shows its first row at the very top. */
	private void setIsAbleToPull(MotionEvent event) {
		View firstChild = listView.getChildAt(0);
		boolean atTop = firstChild == null
				|| listView.getFirstVisiblePosition() == 0 && firstChild.getTop() == 0;
		if (atTop) {
			if (!ableToPull) {
				yDown = event.getRawY();
			}
			ableToPull = true;
		} else {
			if (headerLayoutParams.topMargin != hideHeaderHeight) {
				headerLayoutParams.topMargin = hideHeaderHeight;
				header.setLayoutParams(headerLayoutParams);
			}
			ableToPull = false;
		}
	}

	private void updateHeaderView() {
		if (currentStatus == STATUS_PULL_TO_REFRESH) {
			description.setText(getResources().getString(R.string.pull_to_refresh));
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(0);
			progressBar.setVisibility(View.GONE);
		} else if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
			description.setText(getResources().getString(R.string.release_to_refresh));
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(180);
			progressBar.setVisibility(View.GONE);
		} else if (currentStatus == STATUS_REFRESHING) {
			description.setText(getResources().getString(R.string.refreshing));
			arrow.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
		refreshUpdatedAtValue();
	}

	/** Shows how long ago the last refresh finished. */
	private void refreshUpdatedAtValue() {
		long lastUpdateTime = preferences.getLong(UPDATED_AT + mId, -1);
		long timePassed = System.currentTimeMillis() - lastUpdateTime;
		String text;
		if (lastUpdateTime == -1) {
			text = getResources().getString(R.string.not_updated_yet);
		} else if (timePassed < 0) {
			text = getResources().getString(R.string.time_error);
		} else if (timePassed < ONE_MINUTE) {
			text = getResources().getString(R.string.updated_just_now);
		} else {
			String passed = timePassed < ONE_HOUR ? timePassed / ONE_MINUTE + "分钟"
					: timePassed < ONE_DAY ? timePassed / ONE_HOUR + "小时" : timePassed / ONE_DAY + "天";
			text = String.format(getResources().getString(R.string.updated_at), passed);
		}
		updateAt.setText(text);
	}
}
