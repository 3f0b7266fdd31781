/*
 * Builds a loading dialog in code: a vertical box holds a spinner and a line of white text on a
 * dark background inside a transparent window. setTitle writes to that text line, and setVisible
 * shows or hides the spinner.
 */
package com.lanrefen.healson.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈和一行提示文字（setTitle 设置）。
 */
public class CommonLoadDlg extends Dialog {

	private ProgressBar progressBar;
	private TextView titleText;

	public CommonLoadDlg(Context context) {
		super(context);
		// Requested before setContentView, which Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		// 20dp in pixels, e.g. 60 at density 3.0.
		int padding = (int) (20 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		// Black at alpha 0xCC, about 80% opaque.
		layout.setBackgroundColor(0xCC000000);
		progressBar = new ProgressBar(context);
		layout.addView(progressBar);
		titleText = new TextView(context);
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(14);
		titleText.setPadding(0, padding / 2, 0, 0);
		layout.addView(titleText);
		setContentView(layout);
		// A clear window background leaves only the dark box visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// A touch outside doesn't close it, but the back key still can.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Writes to the text line because the window has no title bar.
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleText.setText(title);
	}

	/**
	 * 显示或隐藏转圈
	 */
	public void setVisible(boolean visible) {
		progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
