/*
 * First step of password recovery: the user enters a phone number, requests an SMS code, then
 * submits the code for server verification. The get-code button validates the number and calls
 * loadSmsCode; on success mSMSCodeSent is set and a 180-second countdown locks the button. The
 * next button refuses to proceed unless that flag is still set, then calls loadCheckSmsCode. After
 * a successful check the phone number goes to ForgetPasswordConfirmActivity under the bundle key
 * "phonenum" and this screen finishes.
 */
package com.obrevan.housekeeping.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.Constant;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.load.StringRequest;
import com.lanrefen.healson.util.PatternUtil;
import com.talbeza.housekeeping.R;

public class ForgetPasswordActivity extends BaseActivity {
    private EditText mEdtPhone;
    private EditText mEdtSMSCode;
    private Button mBtnGetCode;
    private Button mBtnNext;

    /**
     * Holds the number most recently read from the field; both buttons overwrite it and both
     * requests read it.
     */
    private String mStrPhone = "";
    private String mStrSMSCode;
    /**
     * Set when a code is sent and cleared when the countdown finishes, so verification is only
     * allowed inside that 180-second window.
     */
    private boolean mSMSCodeSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        setActivityTitle(R.string.forget_pwd_title);
        registerBackBtn();

        initView();
    }

    private void initView() {
        mEdtPhone = findViewById(R.id.et_phone);
        mEdtSMSCode = findViewById(R.id.et_smscode);
        mBtnNext = findViewById(R.id.tv_next);

        mBtnGetCode = findViewById(R.id.btn_get_code);
        mBtnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is trimmed before checking; an empty or badly formed number shows a
                // toast and sends no request.
                mStrPhone = mEdtPhone.getText().toString().trim();
                if (TextUtils.isEmpty(mStrPhone)) {
                    showToast(R.string.forget_pwd_input_phone);
                    return;
                }
                if (!PatternUtil.patternPhoneNumber(mStrPhone)) {
                    showToast(R.string.forget_pwd_input_right_phone);
                    return;
                }
                loadSmsCode();
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStrPhone = mEdtPhone.getText().toString();
                String smsCode = mEdtSMSCode.getText().toString();
                // The sent flag is checked before the code field, so without a live code the user
                // is told to request one even if a code was typed.
                if(!mSMSCodeSent){
                    showToast(R.string.forget_pwd_get_sms_code);
                    return;
                }
                if(TextUtils.isEmpty(smsCode)){
                    showToast(R.string.forget_pwd_sms_code_empty);
                    return;
                }
                // 验证码由服务器核对（核对的是此刻填写的手机号）
                mStrSMSCode = smsCode;
                loadCheckSmsCode();
            }
        });
    }

    /**
     * Created on the first request and reused for later ones.
     */
    private Loader<StringRequest> smsLoader;

    private void loadSmsCode() {
        if (smsLoader == null) {
            smsLoader = new Loader<StringRequest>() {
                @Override
                public void onSuccess(StringRequest obj) {
                    super.onSuccess(obj);
                    mSMSCodeSent = true;
                    dismissLoading();
                    showToast(R.string.getsmscode_ok);
                    // 180000 ms total with a tick every 1000 ms; the label shows the remaining
                    // whole seconds, e.g. 179500 ms / 1000 = 179.
                    new CountDownTimer(180000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Re-applied on every tick, so the button stays unclickable for the
                            // whole countdown.
                            mBtnGetCode.setClickable(false);
                            mBtnGetCode.setText("倒计时" + millisUntilFinished / 1000 + "秒");
                            // Integer division gives 0 only when less than 1000 ms remain, so the
                            // button is restored on that last tick before onFinish runs.
                            if (millisUntilFinished / 1000 < 1) {
                                mBtnGetCode.setClickable(true);
                                mBtnGetCode.setText(R.string.forget_pwd_sms_code_btn);
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Clearing the flag here forces a new code request before the next
                            // button works again.
                            mSMSCodeSent = false;
                            mBtnGetCode.setClickable(true);
                            mBtnGetCode.setText(R.string.forget_pwd_sms_code_btn);
                        }
                    }.start();
                }

                @Override
                public void onError(String message) {
                    super.onError(message);
                    dismissLoading();
                    // An empty server message falls back to the generic error text.
                    if (TextUtils.isEmpty(message)) {
                        showToast(R.string.getsmscode_error);
                    } else {
                        showToast(message);
                    }
                }
            };
        }
        // 请求短信验证码接口
        String url = HttpOperation.BASE_URL_INIT + "getSMSCode";
        url += "?phonenum=" + mStrPhone;
        Constant.VERIDICATIO_GET = "VERIDICATIO_GET";
        // Cache reads, cache saving and the login check are all turned off for this request.
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(false).setSaveCache(false);
        showLoading();
        // Sent as a GET with the number in the query string.
        smsLoader.loadAssessByAsync(url, null, config);
    }
    
    private Loader<StringRequest> checkSmsLoader;
    /**
     * 验证短信验证码
     */
    private void loadCheckSmsCode(){
        if(checkSmsLoader==null){
            checkSmsLoader = new Loader<StringRequest>() {
                @Override
                public void onSuccess(StringRequest obj) {
                    super.onSuccess(obj);
                    dismissLoading();
                    showToast("验证成功！");
                    Bundle bundle = new Bundle();
                    // The key "phonenum" must match the one ForgetPasswordConfirmActivity.onSubmit
                    // reads.
                    bundle.putString("phonenum", mStrPhone);
                    Intent intent = new Intent(ForgetPasswordActivity.this, ForgetPasswordConfirmActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // This screen is finished so that going back from the confirm step does not
                    // return to it.
                    finish();
                }

                @Override
                public void onError(String message) {
                    super.onError(message);
                    dismissLoading();
                    if (TextUtils.isEmpty(message)) {
                        showToast("验证失败！");
                    } else {
                        showToast(message);
                    }
                }
            };
        }
        String url = HttpOperation.BASE_URL_INIT +"checkSMSCode";
        // Both values are URL-encoded before being added to the query string.
        url +="?phonenum="+Uri.encode(mStrPhone) + "&smsCode=" + Uri.encode(mStrSMSCode);
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(false).setSaveCache(false);
        showLoading();
        checkSmsLoader.loadAssessByAsync(url, null, config);
    }
    
}
