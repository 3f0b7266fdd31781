/*
 * Same dialog and callbacks with a reminder title, message and buttons; the message keeps both
 * link titles for setLink.
 */
package com.lanrefen.healson.dialog;

import android.content.Context;

/**
 * 拒绝协议后的再次提醒：同意则继续使用，不同意则退出。回调与 AgreementDialog 相同。
 */
public abstract class AgreementRemindDialog extends AgreementDialog {

	public AgreementRemindDialog(Context context) {
		super(context, "温馨提示",
				"您需要同意《用户协议》和《隐私协议》后才能继续使用本应用。若仍不同意，将退出应用。",
				"同意并继续", "退出应用");
	}
}
