/*
 * Agreement dialog on the shared two-button layout. The message is a SpannableString whose two
 * bracketed agreement titles are made clickable, and the four abstract callbacks are left to the
 * subclass. No button dismisses the dialog, so the callbacks decide that.
 */
package com.lanrefen.healson.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talbeza.housekeeping.R;

/**
 * 首次启动的用户协议/隐私协议确认框。《用户协议》《隐私协议》两处文字可点，
 * 分别回调 onUserAgreement / onPrivacy；同意回调 onAffirm，不同意回调 onCancel。
 */
public abstract class AgreementDialog extends Dialog {

	private static final String USER_AGREEMENT = "《用户协议》";
	private static final String PRIVACY = "《隐私协议》";

	public AgreementDialog(Context context) {
		// The default message contains each link title once, which setLink needs to find its span.
		this(context, "用户协议和隐私协议",
				"感谢您使用本应用！使用前请您仔细阅读" + USER_AGREEMENT + "和" + PRIVACY
						+ "，了解我们如何收集、使用您的个人信息以及您享有的权利。点击“同意”即表示您已阅读并同意上述协议。",
				"同意", "不同意");
	}

	/**
	 * Package-private so AgreementRemindDialog can pass its own texts; any message given must
	 * contain both link titles.
	 */
	AgreementDialog(Context context, String title, String message, String affirm, String cancel) {
		super(context);
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_dialog_two_buttons);
		((TextView) findViewById(R.id.widget_dlg_title)).setText(title);

		SpannableString text = new SpannableString(message);
		setLink(text, message, USER_AGREEMENT, new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				onUserAgreement();
			}
		});
		setLink(text, message, PRIVACY, new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				onPrivacy();
			}
		});
		TextView messageText = new TextView(context);
		messageText.setTextSize(15);
		messageText.setTextColor(0xFF666666);
		messageText.setText(text);
		// Without LinkMovementMethod the ClickableSpans are drawn, but taps on them never reach
		// onClick.
		messageText.setMovementMethod(LinkMovementMethod.getInstance());
		((FrameLayout) findViewById(R.id.widget_dlg_content)).addView(messageText);

		TextView affirmText = findViewById(R.id.widget_dlg_ok);
		affirmText.setText(affirm);
		affirmText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAffirm();
			}
		});
		TextView cancelText = findViewById(R.id.widget_dlg_cancel);
		cancelText.setText(cancel);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancel();
			}
		});
	}

	private static void setLink(SpannableString text, String message, String link, ClickableSpan span) {
		// Only the first occurrence is marked. Example: 《用户协议》 is six characters and starts at
		// index 18 in the default message, so the span covers 18 to 24.
		int start = message.indexOf(link);
		text.setSpan(span, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/** 同意 */
	public abstract void onAffirm();

	/** 不同意 */
	public abstract void onCancel();

	/** 点击《用户协议》 */
	public abstract void onUserAgreement();

	/** 点击《隐私协议》 */
	public abstract void onPrivacy();
}
