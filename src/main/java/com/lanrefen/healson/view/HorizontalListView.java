/*
 * Lays adapter items out left to right and scrolls them by shifting every child left by offsetX,
 * kept within 0..maxOffsetX. An adapter change sets dataChanged, and the next measure or layout
 * pass rebuilds all children. onLayout then measures the children at the inner height, sums their
 * widths to get maxOffsetX and positions them. The GestureDetector, fed from dispatchTouchEvent,
 * moves drags straight through scrollToOffset and hands flings to the Scroller, which
 * computeScroll steps each frame. A tap is matched to the child under the finger.
 */
package com.lanrefen.healson.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 水平滚动的列表：适配器的每一项从左到右排开，手指拖动或快速滑动来滚动，
 * 点击某一项时回调 OnItemClickListener。适合照片条等条目不多的列表。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Set by setAdapter and the observer and cleared by fillChildren, so children are rebuilt once
	 * per change.
	 */
	private boolean dataChanged;
	/**
	 * Pixels scrolled past the left padding.
	 */
	private int offsetX;
	/**
	 * Total child width minus the inner width, or 0 when all children fit, e.g. three 200px
	 * children in a 400px inner width give 200.
	 */
	private int maxOffsetX;
	/**
	 * True from the first onScroll until the next onDown, and while true this view takes touches
	 * away from its children.
	 */
	private boolean scrolling;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			dataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so a new touch catches the list where it is.
				scroller.forceFinished(true);
				scrolling = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrolling = true;
				// Only a mostly horizontal drag keeps the parent from taking the gesture, so a
				// vertical drag can still scroll an enclosing list.
				if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is previous x minus current x, so a leftward drag is positive, raises
				// offsetX and moves the content left.
				scrollToOffset(offsetX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward swipe has negative velocity but must
				// raise offsetX.
				scroller.fling(offsetX, 0, (int) -velocityX, 0, 0, maxOffsetX, 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						// The child index equals the adapter position because fillChildren adds
						// one child per item, in order.
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		offsetX = 0;
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * 按适配器重新生成全部子项
	 */
	private void fillChildren() {
		dataChanged = false;
		removeAllViewsInLayout();
		if (adapter == null) return;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Views are never reused: convertView is always null, so each item gets a fresh view
			// on each rebuild.
			View child = adapter.getView(i, null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			// The final true keeps this call from requesting another layout while a measure or
			// layout pass is running.
			addViewInLayout(child, -1, params, true);
		}
	}

	private void measureItem(View child, int height, int heightMode) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		// With no fixed width the child takes whatever width it wants, since the row may be wider
		// than the view.
		int widthSpec = params.width > 0
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec;
		if (params.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY) {
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(height, heightMode == MeasureSpec.UNSPECIFIED
					? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
		}
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Rebuilt before measuring so that a wrap_content height comes from the new children.
		if (dataChanged) fillChildren();
		int padding = getPaddingTop() + getPaddingBottom();
		// An exact height needs no child sizes, and onLayout measures the children anyway.
		if (heightMode == MeasureSpec.EXACTLY) {
			setMeasuredDimension(widthSize, heightSize);
			return;
		}
		// 高度为 wrap_content 时取最高子项的高度
		int childMax = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureItem(child, Math.max(0, heightSize - padding), heightMode);
			childMax = Math.max(childMax, child.getMeasuredHeight());
		}
		int height = childMax + padding;
		// AT_MOST caps the result, e.g. a 300px tallest child plus 20px padding under a 250px
		// limit gives 250.
		if (heightMode == MeasureSpec.AT_MOST) height = Math.min(height, heightSize);
		setMeasuredDimension(widthSize, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (dataChanged) fillChildren();
		int height = bottom - top - getPaddingTop() - getPaddingBottom();
		int totalWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Measured again at the final inner height so MATCH_PARENT items fill it.
			measureItem(child, height, MeasureSpec.EXACTLY);
			totalWidth += child.getMeasuredWidth();
		}
		maxOffsetX = Math.max(0, totalWidth - (right - left - getPaddingLeft() - getPaddingRight()));
		// Re-clamps after the content or the view shrank, e.g. offset 500 with a new maximum of
		// 200 becomes 200.
		offsetX = Math.max(0, Math.min(offsetX, maxOffsetX));
		positionChildren();
	}

	private void positionChildren() {
		// Every child is laid out, including those scrolled out of sight.
		int x = getPaddingLeft() - offsetX;
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(x, y, x + width, y + child.getMeasuredHeight());
			x += width;
		}
	}

	private void scrollToOffset(int offset) {
		offsetX = Math.max(0, Math.min(offset, maxOffsetX));
		positionChildren();
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Each frame jumps to the Scroller's x, and the repost keeps frames coming until the
			// fling ends.
			scrollToOffset(scroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	/**
	 * 开始拖动后拦截，子项收到 ACTION_CANCEL，不会再触发它自己的点击
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrolling;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first, and the detector sees every event too, so a drag that
		// starts on a clickable item still scrolls.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= gestureDetector.onTouchEvent(ev);
		return handled;
	}
}
