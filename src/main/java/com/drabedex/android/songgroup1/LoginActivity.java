/*
 * Logs a user in with a phone number and password. Clicks on back, register, forgot-password and
 * login all go to onClick, which first reads both inputs. A valid login click starts a LoginTask
 * with id 9, and its outcome comes back to onResult. On success it records the logged-in flag,
 * opens UserActivity and closes itself.
 */
package com.drabedex.android.songgroup1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.task.LoginTask;
import com.drabedex.android.songgroup1.task.ResultCallback;

public class LoginActivity extends BaseActivity implements View.OnClickListener , ResultCallback{
	Context context;
	TextView titleView,registerView,forgetView;
	Button loginButton;
	ImageView backView;
	EditText phoneInput,passwordInput;
	String phone="",password="";
	InputMethodManager inputMethodManager;
	LoginTask loginTask;
	@Override
	protected void findViews() {
		titleView=(TextView)findViewById(R.id.title);
		backView=(ImageView)findViewById(R.id.set_logo);
		registerView=(TextView)findViewById(R.id.reg_view);
		loginButton=(Button)findViewById(R.id.action);
		forgetView=(TextView)findViewById(R.id.forget_view);
		phoneInput=(EditText)findViewById(R.id.input);
		passwordInput=(EditText)findViewById(R.id.password_input);
		
	}

	@Override
	public void onResult(int taskId, int result) {
		try {
			// login
			if(taskId == 9){
				if(result==1){
					// The flag 1 under "isLogin" is written before UserActivity starts. finish
					// removes this screen, so pressing back in UserActivity does not return to it.
					AppUtils.putInt(context, 1, "isLogin");
					Intent intent=new Intent(context, UserActivity.class);
					startActivity(intent);
					finish();
				}else if(result==7){
					Toast.makeText(context, R.string.illegal_words, Toast.LENGTH_LONG).show();
				}else{
					// The server message is used when it can be read and is non-empty; otherwise
					// the fixed wrong-phone-or-password text is shown.
					String msg="";
					try {
						msg=loginTask.getResult().getMsg();
					} catch (Exception e) {}
					if(msg==null || msg.length()==0){
						msg="手机号或者密码错误";
					}
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			}
			
		} catch (Exception e) {}
	}

	@Override
	protected void initViews() {
		backView.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("用户登录");
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void bindListeners() {
		backView.setOnClickListener(this);
		registerView.setOnClickListener(this);
		forgetView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		
	}
	
	void login(){
		// Each attempt makes a new task with id 9, the id onResult checks. It sends the phone and
		// password captured at the last click.
		loginTask=new LoginTask(this, context, 9);
		loginTask.setShowProgress(true);
		loginTask.execute(phone,password);
	}
	@Override
	public void onClick(View v) {
		// Both inputs are read and trimmed on every click, so login uses the values present when
		// the button was pressed. A password of only spaces trims to empty.
		phone=phoneInput.getText().toString().trim();
		password=passwordInput.getText().toString().trim();
		
		if(v.getId()==R.id.set_logo){
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// The keyboard is asked to hide first, and the back runnable, which is given this
			// activity, runs 300 ms later.
			new Handler().postDelayed(new BackDelayRunnable(this), 300);
		}else if(v.getId()==R.id.reg_view){
			Intent intent=new Intent(context, MobileActivity.class);
			// Register and forgot-password open the same MobileActivity, told apart by the "types"
			// extra: 1 for register, 0 for forgot password.
			intent.putExtra("types", 1);
			context.startActivity(intent);
		}else if(v.getId()==R.id.forget_view){
			Intent intent=new Intent(context, MobileActivity.class);
			intent.putExtra("types", 0);
			context.startActivity(intent);
		}else if(v.getId()==R.id.action){
			// Checks run in order. A phone that AppUtils.checkPhone rejects only moves focus. A
			// trimmed password under 6 characters shows a toast. Only when both pass is login
			// called.
			if(!AppUtils.checkPhone(context, phone)){
				phoneInput.requestFocus();
			}else if(password.length()<6){
				Toast.makeText(context, "密码输入有误!", Toast.LENGTH_SHORT).show();
				passwordInput.requestFocus();
			}else{
				login();
			}
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		context=this;
		findViews();
		initViews();
		bindListeners();
	}

}
