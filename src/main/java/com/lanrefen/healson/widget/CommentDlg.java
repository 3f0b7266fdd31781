/*
 * Builds a comment dialog on the shared two-button layout by setting its title and adding a text
 * box and an anonymous checkbox into the content frame. Button listeners receive the dialog itself
 * and read the input through getMessage and getAnonymousCheck.
 */
package com.lanrefen.healson.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeza.housekeeping.R;

/**
 * 家政圈话题的评论输入框：评论内容、是否匿名、确定（发送）和取消。
 */
public class CommentDlg extends Dialog {

	private EditText messageEdit;
	private CheckBox anonymousCheck;

	public CommentDlg(Context context) {
		super(context);
		// Must come before setContentView, because a window feature can't be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_dialog_two_buttons);
		((TextView) findViewById(R.id.widget_dlg_title)).setText("评论");

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		messageEdit = new EditText(context);
		messageEdit.setHint("请输入评论内容");
		// Three lines minimum, with text starting from the top-left corner instead of being
		// centred vertically.
		messageEdit.setMinLines(3);
		messageEdit.setGravity(Gravity.TOP | Gravity.START);
		layout.addView(messageEdit);
		anonymousCheck = new CheckBox(context);
		anonymousCheck.setText("匿名评论");
		layout.addView(anonymousCheck);
		((FrameLayout) findViewById(R.id.widget_dlg_content)).addView(layout);
	}

	public void setOkButton(int textId, OnCommBtnClickListener listener) {
		setButton(R.id.widget_dlg_ok, textId, listener);
	}

	public void setCancelButton(int textId, OnCommBtnClickListener listener) {
		setButton(R.id.widget_dlg_cancel, textId, listener);
	}

	/**
	 * Closing the dialog is left to the listener, since the click handler never dismisses it.
	 */
	private void setButton(int id, int textId, final OnCommBtnClickListener listener) {
		TextView button = findViewById(id);
		button.setText(textId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener the button still shows its text but does nothing.
				if (listener != null) listener.onClick(CommentDlg.this);
			}
		});
	}

	/**
	 * 评论内容
	 */
	public String getMessage() {
		return messageEdit.getText().toString();
	}

	/**
	 * 是否匿名：1 匿名，0 不匿名
	 */
	public int getAnonymousCheck() {
		return anonymousCheck.isChecked() ? 1 : 0;
	}

	public interface OnCommBtnClickListener {
		void onClick(CommentDlg dlg);
	}
}
