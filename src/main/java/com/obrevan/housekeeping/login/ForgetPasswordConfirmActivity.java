/*
 * Second step of password recovery: sets a new password for the phone number passed in from
 * ForgetPasswordActivity. The submit button calls onSubmit, which checks in a fixed order that the
 * number is present, both fields are filled, each password passes PatternUtil.isPasswordValid and
 * the two match, stopping with a toast at the first failure. Only then does submit post the number
 * and new password, finishing the screen on success.
 */
package com.obrevan.housekeeping.login;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.data.GlobalValue;
import com.lanrefen.healson.load.EmptyRequest;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.PatternUtil;
import com.talbeza.housekeeping.R;

/**
 * 忘记密码的第二步
 */
public class ForgetPasswordConfirmActivity extends BaseActivity {
	
	private Context mContext = this;
	private Button btn_submit;
    private EditText et_newpwd;
    private EditText et_confirmpwd;
	
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd_confirm);
        setActivityTitle(R.string.forget_pwd2_title);
        registerBackBtn();
        
        btn_submit = findViewById(R.id.btn_submit);
        
        et_newpwd = findViewById(R.id.et_newpwd);
        et_confirmpwd = findViewById(R.id.et_confirmpwd);
        
        btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
        
    }
    
   
    
    /**
     * 提交
     */
    public void onSubmit() {
    	// The extras are expected to carry the "phonenum" value put there by
    	// ForgetPasswordActivity.
    	Bundle bundle = this.getIntent().getExtras();  //获取上个界面传过来的手机号
    	String phonenum = bundle.getString("phonenum");
    	String newpwd = et_newpwd.getText().toString().trim();
    	String confirmpwd = et_confirmpwd.getText().toString().trim();
        if(phonenum.equals("")){
        	showToast(R.string.forget_pwd2_phone_empty);
            return;
        }
        
        // When both fields are empty, the toast names the new-password field because it is checked
        // first.
        if(newpwd.equals("") || confirmpwd.equals("")){
        	if(newpwd.equals(""))
                showToast(R.string.forget_pwd2_new_pwd_empty);
            else
            	showToast(R.string.forget_pwd2_comfirm_pwd_empty);
            return;
        }
        if(!PatternUtil.isPasswordValid(newpwd)) {
            showToast(R.string.upwd_len);
            return;
        }
        if(!PatternUtil.isPasswordValid(confirmpwd)) {
            showToast(R.string.upwd_len);
            return;
        }
      // Both values were trimmed, so "abc123 " and "abc123" count as matching.
      if (!confirmpwd.equals(newpwd)) {
            showToast(R.string.forget_pwd2_comfirm_pwd_error);
            return;
        }
      submit(phonenum,newpwd);
    }
   
    private Loader<EmptyRequest> submitLoader;
    /**
     * 提交至后台
     * 
     */
    private void submit(String phonenum,String newpwd) {
        // A new loader is built on every submit rather than reused.
        submitLoader = new Loader<EmptyRequest>() {
            @Override
            public void onSuccess(EmptyRequest obj) {
                super.onSuccess(obj);
                dismissLoading();
                showToast(R.string.forget_pwd2_update_pwd_success);
                finish();
            }

            @Override
            public void onError(String message) {
                super.onError(message);
               
                dismissLoading();
                // The server's message is not shown; a fixed failure text is used instead.
                showToast(R.string.forget_pwd2_update_pwd_error);
            }
        };
        String url = HttpOperation.BASE_URL_RES + GlobalValue.URL_RETRIEVE_PWD;
        LoadConfig config = LoadConfig.getInstance().setSaveCache(false);
        // Both values are URL-encoded so the form body keeps exactly two parameters.
        String params = "phonenum=" + Uri.encode(phonenum) + "&newpassword=" + Uri.encode(newpwd);
        submitLoader.loadAssessByPostAsync(url, params, null, config);
    }

}
