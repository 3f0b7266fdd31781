/*
 * AlertDialog base that keeps its creating context and owns one lazily created loading dialog,
 * which showLoading shows when hidden and dismissLoading closes and drops.
 */
package com.lanrefen.healson.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanrefen.healson.widget.CommonLoadDlg;
import com.lanlavio.helper.util.UtilToast;

public class BaseDialog extends AlertDialog {

	protected Context context;
	private CommonLoadDlg dialog; 
	
	public BaseDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public BaseDialog(Context context) {
		super(context);
		this.context = context;
	}

	public void showLoading(String title) {
		// The title is applied only at creation; a later call with another title reuses the
		// existing dialog unchanged.
		if (dialog == null) {
			dialog = new CommonLoadDlg(context);
			dialog.setTitle(title);
		}
		if (!dialog.isShowing())
			dialog.show();
	}
	
	public void dismissLoading() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	protected void showToast(String str) {
		UtilToast.show(str);
	}
	
}
