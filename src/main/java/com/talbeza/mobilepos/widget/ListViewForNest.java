/*
 * ListView that replaces the height it is given with a very large AT_MOST limit, so it measures to
 * the height of its rows and can be shown in full inside a ScrollView.
 */
package com.talbeza.mobilepos.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可以在ScrollView中完整显示ListView
 */
public class ListViewForNest extends ListView{
    public ListViewForNest(Context context) {
        super(context);
    }

    public ListViewForNest(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewForNest(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so shifting by two keeps this size
        // within the bits left for the size.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
