/*
 * Lays out the first child across the full width and places every other child to its right,
 * outside the visible area. Swiping left scrolls the view by up to the total width of those extra
 * children to reveal them. onInterceptTouchEvent claims the gesture once horizontal movement
 * passes the touch slop and is larger than the vertical movement. onTouchEvent then follows the
 * finger, clamped to [0, menuWidth]. On release the row snaps open or shut around half that width
 * through the Scroller, which computeScroll advances frame by frame. A static field shared by all
 * instances records the open row.
 */
package com.talbeza.mobilepos.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左滑露出菜单的列表行。第一个子 View 是内容（占满宽度），其余子 View 是菜单（如删除按钮），
 * 依次排在内容右侧。同一时间只有一行展开，展开的那一行由 getViewCache() 取得。
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Shared by every instance in the process; smoothTo and quickClose keep it pointing at the
     * open row, or null.
     */
    private static SwipeMenuLayout viewCache;

    private final Scroller scroller;
    private final int touchSlop;
    /**
     * Sum of the menu widths, computed in onMeasure; it is the largest allowed scroll.
     */
    private int menuWidth;
    private float downX;
    private float downY;
    private float lastX;
    /**
     * Set once the current gesture has been taken as a horizontal drag.
     */
    private boolean dragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 当前展开的那一行，没有则为 null
     */
    public static SwipeMenuLayout getViewCache() {
        return viewCache;
    }

    /**
     * 立即收起（无动画）
     */
    public void quickClose() {
        // The shared record is cleared only if it points at this row.
        if (viewCache == this) viewCache = null;
        scroller.forceFinished(true);
        scrollTo(0, 0);
    }

    private void smoothTo(int x) {
        // Starts an animation from the current offset to x; computeScroll moves the view along it.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0);
        invalidate();
        // The record changes when the animation starts, not when it ends. Any x above 0 counts as
        // open.
        if (x > 0) {
            viewCache = this;
        } else if (viewCache == this) {
            viewCache = null;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        // With an UNSPECIFIED width the row takes the content's own measured width.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? content.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
        // The row is as tall as the content, and each menu is measured to exactly that height.
        int height = content.getMeasuredHeight();
        menuWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            LayoutParams params = menu.getLayoutParams();
            // A menu with a positive layout width gets exactly that width. wrap_content and
            // match_parent are negative values, so those menus are measured unconstrained. For
            // example, menus of 80 and 120 px give a menuWidth of 200.
            int menuWidthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            menu.measure(menuWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            menuWidth += menu.getMeasuredWidth();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The content takes the full row width and each menu its measured width, so in a 720
            // px row the first menu starts at x = 720.
            int width = i == 0 ? r - l : child.getMeasuredWidth();
            child.layout(x, 0, x + width, child.getMeasuredHeight());
            x += width;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded at touch-down so that later moves can measure their distance and their
                // step.
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // 按下其他行时先收起已展开的那一行
                if (viewCache != null && viewCache != this) {
                    viewCache.smoothTo(0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // With a slop of 16, a move of dx 20 and dy 5 is intercepted, while dx 20 and dy
                // 30 is left to the parent for vertical scrolling.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    lastX = ev.getX();
                    // Keeps the list parent from taking the rest of the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on touch-down makes the later moves come here when no child took
                // the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                // dx is positive when the finger moves left, which increases the scroll and opens
                // the menu.
                float dx = lastX - ev.getX();
                lastX = ev.getX();
                // A drag that reaches this method without interception starts here instead.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // The scroll is clamped; for example, with menuWidth 200, a scroll of 190 and
                    // a dx of 30 stops at 200.
                    scrollTo((int) Math.max(0, Math.min(menuWidth, getScrollX() + dx)), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With menuWidth 200 the threshold is 100: a release at 120 opens fully and a
                // release at 90 closes. Integer division makes 201 give 100 as well.
                smoothTo(getScrollX() > menuWidth / 2 ? menuWidth : 0);
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
