/*
 * Loading indicator that animates its first child while visible and shows a message in its second
 * child. After XML inflation it takes both children, then starts the animation from a resource.
 * Making it visible restarts the animation, and hiding it stops the animation. When built with a
 * constructor in code instead of inflated, both fields stay null and every method does nothing to
 * the children.
 */
package com.talbeza.mobilepos.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeza.housekeeping.R;

/**
 * 加载中Loading
 */
public class LoadingLayout extends LinearLayout {

    private ImageView mLoadingView;
    private TextView mLoadingText;

    public LoadingLayout(Context context) {
        super(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // init must run first, since loadAnimation does nothing while mLoadingView is null.
        init();
        loadAnimation();
    }

    /**
     * The layout must put an ImageView first and a TextView second, or these casts throw.
     */
    private void init() {
        mLoadingView = (ImageView) getChildAt(0);
        mLoadingText = (TextView) getChildAt(1);
    }

    @Override
    public void setVisibility(int visibility) {
        switch (visibility) {
            case View.GONE:
            case View.INVISIBLE:
                cancelLoading();
                break;
            case View.VISIBLE:
                loadAnimation();
                break;
        }
        super.setVisibility(visibility);
    }

    public void setLoadingText(String text) {
        if (mLoadingText != null) {
            mLoadingText.setText(text);
        }
    }

    public void setLoadingTextColor(int color) {
        if (mLoadingText != null) {
            mLoadingText.setTextColor(color);
        }
    }

    /**
     * Stops the animation but leaves the view visible.
     */
    public void stopLoading() {
        cancelLoading();
    }

    private void loadAnimation() {
        if (mLoadingView != null) {
            // Clearing first makes each call restart with a newly loaded animation.
            mLoadingView.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.comon_loading);
            // Overrides the resource's interpolator so the animation runs at a constant speed.
            animation.setInterpolator(new LinearInterpolator());
            mLoadingView.startAnimation(animation);
        }
    }

    private void cancelLoading() {
        if (mLoadingView != null) {
            mLoadingView.clearAnimation();
        }
    }
}
