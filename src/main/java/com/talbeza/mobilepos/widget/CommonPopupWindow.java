/*
 * A PopupWindow made through its Builder. create() inflates the layout at the given size, hands
 * the inflated view to a callback that wires up the child views, and makes the window focusable
 * and closable by an outside touch. showAtLocation dims the owning Activity's window to the chosen
 * level, and dismiss restores full brightness. Dimming happens only when the Builder's Context is
 * an Activity, and showAsDropDown is not overridden, so it shows the window without dimming.
 */
package com.talbeza.mobilepos.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 用 Builder 创建的弹窗：布局、宽高、子控件回调（getChildView）、显示时背景变暗的程度。
 * 点击外部或返回键关闭，关闭时恢复背景亮度。
 */
public class CommonPopupWindow extends PopupWindow {

    private final Context context;
    private final float backGroundLevel;

    private CommonPopupWindow(Builder builder) {
        // The layout is inflated with no parent, so the root's own layout parameters are ignored
        // and the size comes from the Builder. That size is 0 by 0 if setWidthAndHeight was never
        // called.
        super(LayoutInflater.from(builder.context).inflate(builder.layoutResId, null),
                builder.width, builder.height);
        this.context = builder.context;
        this.backGroundLevel = builder.backGroundLevel;
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background lets outside touches and the back key dismiss the window on older
        // Android versions.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (builder.viewInterface != null) {
            // The callback runs once, after inflation and before the window is shown.
            builder.viewInterface.getChildView(getContentView(), builder.layoutResId);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Dimming is applied after the window is shown.
        setWindowAlpha(backGroundLevel);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Brightness is always restored to 1, whatever level was used.
        setWindowAlpha(1f);
    }

    private void setWindowAlpha(float alpha) {
        // For a non-Activity context neither dimming nor restoring takes place.
        if (context instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            params.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(params);
        }
    }

    public interface ViewInterface {
        void getChildView(View view, int layoutResId);
    }

    public static class Builder {
        private final Context context;
        private int layoutResId;
        private int width;
        private int height;
        private ViewInterface viewInterface;
        /**
         * 1f means no dimming unless setBackGroundLevel is called.
         */
        private float backGroundLevel = 1f;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setViewOnclickListener(ViewInterface viewInterface) {
            this.viewInterface = viewInterface;
            return this;
        }

        /**
         * @param level 显示时背景的亮度，0.0f-1.0f，越小越暗
         */
        public Builder setBackGroundLevel(float level) {
            // The level is not clamped; it is stored as given.
            this.backGroundLevel = level;
            return this;
        }

        public CommonPopupWindow create() {
            return new CommonPopupWindow(this);
        }
    }
}
