/*
 * Dialog fragment on the shared two-button layout. The setters only store the title, content view
 * and listener, and onCreateView applies them when it builds the view, so they must be set before
 * the fragment is shown.
 */
package com.lanrefen.healson.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talbeza.housekeeping.R;

/**
 * 带标题、自定义内容和取消/确定按钮的对话框。取消直接关闭；确定只回调监听，
 * 由监听决定是否 dismiss（校验不通过时可以留在对话框中）。
 */
public class ConfirmDialogFrg extends DialogFragment {

	private String title;
	private View contentView;
	private OnConfirmListener listener;

	public ConfirmDialogFrg() {
		setStyle(STYLE_NO_TITLE, 0);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContentView(View contentView) {
		this.contentView = contentView;
	}

	public void setListener(OnConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.widget_dialog_two_buttons, container, false);
		((TextView) view.findViewById(R.id.widget_dlg_title)).setText(title);
		if (contentView != null) {
			// A View can have only one parent, so the content is detached from any earlier one,
			// such as the frame of a previously created view, before it is added again.
			if (contentView.getParent() != null) {
				((ViewGroup) contentView.getParent()).removeView(contentView);
			}
			((FrameLayout) view.findViewById(R.id.widget_dlg_content)).addView(contentView);
		}
		view.findViewById(R.id.widget_dlg_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		view.findViewById(R.id.widget_dlg_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fragment is passed on so the listener can call dismiss itself once its input
				// is accepted.
				if (listener != null) listener.onConfirm(ConfirmDialogFrg.this);
			}
		});
		return view;
	}

	public interface OnConfirmListener {
		void onConfirm(DialogFragment dialog);
	}
}
