/*
 * A ListView with a pull-down refresh header and a load-more footer. Touch moves resize the
 * header. Releasing past headerHeight enters the refreshing state and calls onRefresh; the caller
 * ends it with stopRefresh. Tapping the footer text, or releasing after an upward drag at the list
 * end, calls onLoadMore once, and the caller ends it with stopLoadMore.
 */
package com.lanrefen.healson.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的 ListView。
 * 刷新头部是第一个 header view，加载更多的底部是 footer view。
 */
public class MListView extends ListView {

	/**
	 * Finger travel is divided by this: a 90 px drag opens the header by 50 px. Because of the int
	 * cast in onTouchEvent, a move under 1.8 px adds nothing.
	 */
	private static final float PULL_RATE = 1.8f;

	private LinearLayout headerView;
	private TextView headerHintText;
	private TextView headerTimeText;
	/**
	 * 60dp in pixels, e.g. 120 px at density 2. It is the release-to-refresh threshold and the
	 * height held while refreshing.
	 */
	private int headerHeight;
	/**
	 * Current header height in pixels; never negative.
	 */
	private int headerVisibleHeight;

	private LinearLayout footerView;
	private TextView footerHintText;

	private IXListViewListener listener;
	private boolean enablePullRefresh = true;
	private boolean enablePullLoad;
	private boolean refreshing;
	private boolean loadingMore;
	/**
	 * -1 means no previous touch point; it is reset on up or cancel.
	 */
	private float lastY = -1;
	/**
	 * Set by an upward move while the last row is visible, and read on release.
	 */
	private boolean pulledUp;

	public MListView(Context context) {
		super(context);
		init(context);
	}

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		headerHeight = (int) (60 * density);

		LinearLayout headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		headerHintText = new TextView(context);
		headerHintText.setText("下拉刷新");
		headerContent.addView(headerHintText);
		headerTimeText = new TextView(context);
		headerTimeText.setTextSize(12);
		headerContent.addView(headerTimeText);
		headerView = new LinearLayout(context);
		// While headerView is shorter than it, bottom gravity keeps the fixed-height content
		// against the bottom edge.
		headerView.setGravity(Gravity.BOTTOM);
		headerView.addView(headerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
		// A list measures a header row of height 0 as wrap-content, so the row wraps headerView,
		// whose height inside it is exact.
		LinearLayout headerRow = new LinearLayout(context);
		headerRow.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerRow, null, false);

		footerHintText = new TextView(context);
		footerHintText.setGravity(Gravity.CENTER);
		footerHintText.setText("查看更多");
		// The footer row stays in the list, but its text is hidden until setPullLoadEnable(true).
		footerHintText.setVisibility(View.GONE);
		footerHintText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footerView = new LinearLayout(context);
		footerView.addView(footerHintText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));
		addFooterView(footerView, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		if (!enable) {
			// Collapses an open header so no partly pulled header is left on screen.
			setHeaderVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		footerHintText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		headerTimeText.setText("上次更新：" + time);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
		headerHintText.setText("下拉刷新");
		// The caller must call this after onRefresh; until then, refreshing blocks any new pull.
		setHeaderVisibleHeight(0);
	}

	public void stopLoadMore() {
		loadingMore = false;
		footerHintText.setText("查看更多");
	}

	private void startLoadMore() {
		// This guard keeps onLoadMore from firing again before stopLoadMore clears loadingMore.
		if (!enablePullLoad || loadingMore) return;
		loadingMore = true;
		footerHintText.setText("正在加载...");
		if (listener != null) listener.onLoadMore();
	}

	private void setHeaderVisibleHeight(int height) {
		headerVisibleHeight = Math.max(0, height);
		// These are the LinearLayout params given when headerView was added to headerRow, so
		// changing them resizes the row.
		headerView.getLayoutParams().height = headerVisibleHeight;
		headerView.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				pulledUp = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (lastY == -1) lastY = ev.getRawY();
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// The pull applies only while the header row is first visible, and the header is
				// already open or the finger moves down. An upward move can then shrink it: 100 +
				// (int)(-36 / 1.8) gives 80.
				if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
						&& (headerVisibleHeight > 0 || deltaY > 0)) {
					setHeaderVisibleHeight(headerVisibleHeight + (int) (deltaY / PULL_RATE));
					headerHintText.setText(headerVisibleHeight > headerHeight ? "松开刷新数据" : "下拉刷新");
					setSelection(0);
					// Consumes the move so the list does not scroll while the header is being
					// resized.
					return true;
				}
				// getCount includes the header and footer rows, so this checks whether the footer
				// is visible.
				if (deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
					pulledUp = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				if (!refreshing && headerVisibleHeight > 0) {
					// Past the threshold the header snaps to headerHeight and refresh starts;
					// otherwise it closes.
					if (enablePullRefresh && headerVisibleHeight > headerHeight) {
						refreshing = true;
						headerHintText.setText("正在加载...");
						setHeaderVisibleHeight(headerHeight);
						if (listener != null) listener.onRefresh();
					} else {
						setHeaderVisibleHeight(0);
					}
				}
				if (pulledUp && getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
				pulledUp = false;
				break;
		}
		// The list still gets every event, including those handled above.
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
