/*
 * Lets a user reset a password from a screen prefilled with the phone number in the "phoneNums"
 * extra. onClick rereads all three text fields on every tap and then branches on the clicked
 * view's id. The send button starts SendCodeTask with id 6 and a countdown that posts
 * countdownRunnable to countdownHandler. Submit checks the input and starts ResetPasswordTask with
 * id 14. Both tasks report back through onResult, which branches on that id, and the countdown is
 * stopped in onPause and posted again in onResume while the send button is disabled.
 */
package com.drabedex.android.songgroup1;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.task.ResetPasswordTask;
import com.drabedex.android.songgroup1.task.ResultCallback;
import com.drabedex.android.songgroup1.task.SendCodeTask;

/**
 * Reset-password screen: sends a code to the phone (task id 6), then submits phone, code and new
 * password (task id 14) through ResetPasswordTask.
 */
public class ResetActivity extends BaseActivity implements OnClickListener,
        ResultCallback {
    Context context;
    TextView titleText;
    ImageView backButton;
    Button sendCodeButton,submitButton;
    EditText phoneEdit, codeEdit,passwordEdit;
    String phone = "",code="",password="";
    InputMethodManager inputMethodManager;
    SendCodeTask sendCodeTask;
    ResetPasswordTask resetPasswordTask;
    
    /**
     * Delay in milliseconds before a countdown tick runs; onClick and onResume both use it when
     * they post countdownRunnable.
     */
    int resendIntervalMs=1000;
    /**
     * Number shown in the send button label; onClick sets it back to 30 on each send, before the
     * first tick is posted.
     */
    int countdownSeconds=30;
    /**
     * The runnable and handler are both built with this activity while the object is constructed,
     * before onCreate runs.
     */
    Runnable countdownRunnable=new ResetCountdownRunnable(this);
    Handler countdownHandler=new ResetCountdownHandler(this);
    
    @Override
    protected void findViews() {
        titleText=(TextView)findViewById(R.id.toolbar_title);
        backButton=(ImageView)findViewById(R.id.imgv_back);
        sendCodeButton=(Button)findViewById(R.id.btn_send_code);
        submitButton=(Button)findViewById(R.id.btn_submit);
        phoneEdit=(EditText)findViewById(R.id.edit_phone);
        codeEdit=(EditText)findViewById(R.id.edit_code);
        passwordEdit=(EditText)findViewById(R.id.edit_password);
    }

    /**
     * Branches on the id each task was given: 6 from sendVerificationCode and 14 from
     * resetPassword. For id 6 a success shows nothing, because onClick has already started the
     * countdown. For id 14 the keyboard is hidden whatever the outcome, and a success closes the
     * screen 300 ms later.
     */
    @Override
    public void onResult(int taskId, int resultType) {
    	 // result 1 means success, 7 means a network error
    	 if (taskId == 6) {
         	// 发送验证码
             if (resultType == 1) {
             } else if (resultType == 7) {
             	Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
             } else{
             	// Any result for the code request other than 1 or 7 ends up here.
             	Toast.makeText(context, "验证码发送失败", Toast.LENGTH_SHORT).show();
             }
         }else if(taskId==14){	
         	//重置密码
         	inputMethodManager.hideSoftInputFromWindow(backButton.getWindowToken(), 0);
         	 if (resultType == 1) {
         		 new Handler().postDelayed(new Runnable(){    
                 public void run() {   
                 	finish();
                 } 
              }, 300);
             } else if (resultType==7) {
         		 Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
         	 }else{
         		 Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
         	 }
         }
    }

    @Override
    protected void initViews() {
    	backButton.setVisibility(View.VISIBLE);
    	titleText.setVisibility(View.VISIBLE);
    	titleText.setText("重置密码");
    	codeEdit.requestFocus();
    	// Can be null if the extra is missing; onClick reads the field again before any task uses
    	// phone.
    	phone=getIntent().getStringExtra("phoneNums");
    	phoneEdit.setText(phone);
    	// Must be set before any click, because onClick and onResult both use it to hide the
    	// keyboard.
    	inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void bindListeners() {
    	backButton.setOnClickListener(this);
    	sendCodeButton.setOnClickListener(this);
    	submitButton.setOnClickListener(this);
    }

    /**
     * Sends the phone field value, so callers must refresh it first, as onClick does; no progress
     * is shown for this request.
     */
    void sendVerificationCode() {
    	sendCodeTask = new SendCodeTask(this, context, 6);
        sendCodeTask.setShowProgress(false);
        sendCodeTask.execute(phone);
    }
    /**
     * Sends phone, code and password in that order, as trimmed in onClick, with progress shown.
     */
    void resetPassword() {
    	resetPasswordTask = new ResetPasswordTask(this, context, 14);
    	resetPasswordTask.setShowProgress(true);
    	resetPasswordTask.execute(phone,code,password);
    }
    /**
     * All three fields are trimmed and stored before the branch, so each branch sees the current
     * input.
     */
    @Override
    public void onClick(View v) {
    	phone = phoneEdit.getText().toString().trim();
    	code = codeEdit.getText().toString().trim();
    	password = passwordEdit.getText().toString().trim();
    	if(v.getId()==R.id.imgv_back){
    		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    		new Handler().postDelayed(new BackDelayRunnable(this), 300);
    	}else if(v.getId()==R.id.btn_send_code){
    		// A send starts only for a phone that AppUtils.checkPhone accepts; otherwise the
    		// button and countdown are left unchanged.
    		if(AppUtils.checkPhone(context, phone)){
    			sendVerificationCode();
    			countdownSeconds=30;
    			// onResume checks this disabled state to decide whether a countdown is running.
    			sendCodeButton.setEnabled(false);
    			sendCodeButton.setBackgroundResource(R.drawable.shape_gray_withalpha_round_btn);
    			sendCodeButton.setText("重新发送("+countdownSeconds+")");
    			countdownHandler.postDelayed(countdownRunnable, resendIntervalMs);
    		}
    	}else if(v.getId()==R.id.btn_submit){
    		//输入合法性检测
    		if(!AppUtils.checkPhone(context, phone)){
    			phoneEdit.requestFocus();
    			return;
    		}
    		if(code.length()<4){
    			Toast.makeText(context, "验证号输入有误!", Toast.LENGTH_SHORT).show();
    			codeEdit.requestFocus();
    			return;
			}
    		if(password.length()<6){
    			Toast.makeText(context, "密码输入有误!", Toast.LENGTH_SHORT).show();
    			passwordEdit.requestFocus();
    			return;
			}
    		resetPassword();
    	}
    }

    /**
     * context must be set before initViews, and findViews must run before initViews and
     * bindListeners because both use the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);
        context = this;
        findViews();
        initViews();
        bindListeners();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending countdown tick so it does not run after the screen is gone; onPause does
        // the same, and onResume goes on with the countdown on return.
        countdownHandler.removeCallbacks(countdownRunnable);
    }

	@Override
	protected void onPause() {
		super.onPause();
		countdownHandler.removeCallbacks(countdownRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The send button stays disabled while the countdown runs.
		if (!sendCodeButton.isEnabled()) {
			countdownHandler.postDelayed(countdownRunnable, resendIntervalMs);
		}
	}
}
