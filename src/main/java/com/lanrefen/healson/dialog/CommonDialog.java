/*
 * Two-button dialog on the shared layout. Its message TextView is created in code and added to the
 * content frame. Setters fill the title, message and button texts, and each button forwards its
 * click to a listener that may be null.
 */
package com.lanrefen.healson.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talbeza.housekeeping.R;

/**
 * 通用提示框：标题、内容、确认和取消按钮。按钮不会自己关闭对话框，由监听决定。
 */
public class CommonDialog extends Dialog {

	private TextView titleText;
	private TextView messageText;
	private TextView confirmText;
	private TextView cancelText;

	public CommonDialog(Context context, int theme) {
		super(context, theme);
		// Called before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_dialog_two_buttons);
		titleText = findViewById(R.id.widget_dlg_title);
		confirmText = findViewById(R.id.widget_dlg_ok);
		cancelText = findViewById(R.id.widget_dlg_cancel);
		messageText = new TextView(context);
		messageText.setTextSize(16);
		messageText.setTextColor(0xFF666666);
		((FrameLayout) findViewById(R.id.widget_dlg_content)).addView(messageText);
	}

	/**
	 * Overridden so the title goes into the layout's own title view, since the window title was
	 * removed.
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleText.setText(title);
	}

	public void setMessage(String message) {
		messageText.setText(message);
	}

	public void setConfirmOnclickListener(String text, final onConfirmOnclickListener listener) {
		confirmText.setText(text);
		// Each call replaces the previous click listener. A null listener still sets the text but
		// leaves the click doing nothing.
		confirmText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onConfirmOnclick();
			}
		});
	}

	public void setCancelOnclickListener(String text, final onCancelOnclickListener listener) {
		cancelText.setText(text);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onCancelClick();
			}
		});
	}

	public interface onConfirmOnclickListener {
		void onConfirmOnclick();
	}

	public interface onCancelOnclickListener {
		void onCancelClick();
	}
}
