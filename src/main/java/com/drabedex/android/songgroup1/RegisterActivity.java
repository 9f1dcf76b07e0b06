/*
 * Registration screen. The phone number arrives from the intent and is shown in the phone field.
 * Sending a code disables the send button and starts a 30-step countdown, with one tick every
 * retryDelay ms. All three tasks report to onResult by id: a successful registration (7) chains to
 * the points request (15). A successful points request updates the stored user's point and opens
 * the profile step after 200 ms; a failed one sets "isLogin" to 1 and goes straight to
 * UserUpdateActivity.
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.task.AddPointTask;
import com.drabedex.android.songgroup1.task.RegisterTask;
import com.drabedex.android.songgroup1.task.ResultCallback;
import com.drabedex.android.songgroup1.task.SendCodeTask;
import com.drabedex.android.songgroup1.domain.UserEntity;
import com.drabedex.android.songgroup1.response.UpdateUserPointResponse;

import java.io.IOException;

//用户注册界面
public class RegisterActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    
    Context context; 
    TextView titleText; 
    ImageView backButton; 
    EditText phoneEdit; 
    EditText codeEdit;
    EditText passwordEdit; 
    Button sendCodeButton; 
    Button registerButton;
    
    InputMethodManager inputMethodManager; // 系统输入法管理，用于隐藏键盘

    SendCodeTask sendCodeTask;
    RegisterTask registerTask;
    AddPointTask addPointTask;
    
    /**
     * Refreshed from the edit fields on every click, before the clicked view is checked.
     */
    String phone = ""; 
    String code = "";
    String password = "";
    /**
     * Milliseconds between countdown ticks, and before the first tick.
     */
    int retryDelay = 1000;
    /**
     * Reset to 30 on each successful send, so the label starts at "(30)".
     */
    int countdown = 30;
    
    /**
     * Field initialisers run before onCreate, so both exist when lifecycle methods use them.
     */
    Runnable countdownRunnable = new RegisterCountdownRunnable(this); //重新发送控制器
    Handler handler = new RegisterCountdownHandler(this); //重新发送控制器
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;
        findViews();
        initViews();
        bindListeners();
    }
    
    @Override
    protected void findViews() {
        titleText = (TextView) findViewById(R.id.titleText);
        backButton = (ImageView) findViewById(R.id.backButton); 
        sendCodeButton = (Button) findViewById(R.id.sendCodeButton);
        registerButton = (Button) findViewById(R.id.registerButton);
        phoneEdit = (EditText) findViewById(R.id.account); 
        codeEdit = (EditText) findViewById(R.id.verifyEdit);
        passwordEdit = (EditText) findViewById(R.id.passwordEdit);
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("用户注册");
        // Focus starts on the code field because the phone number is normally prefilled.
        codeEdit.requestFocus();
        
        // If the extra is absent, phone stays null until the next click reads it from the field.
        phone = getIntent().getStringExtra("phoneNums");
        phoneEdit.setText(phone);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    
    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }
    
    //发送验证码网络请求
    void sendVerifyCode() {
        // Task ids 6, 7 and 15 are matched in onResult, so changing an id here means changing
        // its branch there.
        sendCodeTask = new SendCodeTask(this, context, 6);
        // The code request runs without a progress indicator, while registration shows one.
        sendCodeTask.setShowProgress(false);
        sendCodeTask.execute(phone);
    }
    
    //注册提交网络请求
    void submitRegistration() {
        registerTask = new RegisterTask(this, context, 7);
        registerTask.setShowProgress(true);
        registerTask.execute(phone, code, password);
    }
    
    @Override
    public void onClick(View v) {
        phone = phoneEdit.getText().toString().trim();
        code = codeEdit.getText().toString().trim(); 
        password = passwordEdit.getText().toString().trim();
        //返回按钮事件
        if (v.getId() == R.id.backButton) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
            // The 200 ms delay lets the keyboard hide before BackDelayRunnable runs.
            new Handler().postDelayed(new BackDelayRunnable(this), 200);
        
        //发送验证事件事件    
        } else if (v.getId() == R.id.sendCodeButton) {
            // With an invalid phone nothing is sent and the countdown does not start.
            if (AppUtils.checkPhone(context, phone)) {
                sendVerifyCode();
                countdown = 30;
                // A disabled button is the signal onResume uses to restart the countdown.
                sendCodeButton.setEnabled(false);
                sendCodeButton.setBackgroundResource(R.drawable.send_code_bg2);
                sendCodeButton.setText("重新发送(" + countdown + ")");
                // The first tick comes one retryDelay (1000 ms) after the click.
                handler.postDelayed(countdownRunnable, retryDelay);
            }
        
        //注册提交事件    
        } else if (v.getId() == R.id.registerButton) {
            // Checks run in order: phone, then a code of at least 4 characters, then a password of
            // at least 6. Example: code "123" shows the code toast, focuses the code field and
            // submits nothing.
            if (!AppUtils.checkPhone(context, phone)) {
                phoneEdit.requestFocus();
            } else if (code.length() < 4) {
                Toast.makeText(context, "验证号输入有误!", Toast.LENGTH_SHORT).show();
                codeEdit.requestFocus();
            } else if (password.length() < 6) {
                Toast.makeText(context, "密码输入有误!", Toast.LENGTH_SHORT).show();
                passwordEdit.requestFocus();
            } else { 
                submitRegistration();
            }
        }
    }
    
    @Override
    public void onResult(int id, int status) {
        //验证码发送
        if(id == 6){
            // Status 1 means sent, 7 means an I/O error with its own message, and any other status
            // means a generic failure.
            if (status == 1) {
                // 发送成功，验证码不输出到日志
            } else if(status == 7) {
                Toast.makeText(context, R.string.IO_ERROR, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "验证码发送失败", Toast.LENGTH_SHORT).show();
            }
        //注册请求返回结果    
        }else if(id == 7){
            // The keyboard is hidden for every registration result.
            inputMethodManager.hideSoftInputFromWindow(backButton.getWindowToken(), 0);
            if (status == 1) {
                // Only a successful registration requests the 700 points. The reply comes back
                // under id 15.
                addPoints("第一次注册送积分", "700");
            } else if(status == 7) {
                Toast.makeText(context, R.string.IO_ERROR, Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
            }
            
        //增加积分网络请求    
        }else if(id == 15){
            if (status == 1) {
                // Read from the stored task, so addPointTask must have been set by addPoints.
                UpdateUserPointResponse response = addPointTask.getResult();
                // retcode must equal "0", and the point is saved only when a stored user exists.
                // The delayed step to the profile editor runs in either case.
                if(response!=null&&response.getRetcode().equals("0")){
                    // The server's point value replaces the stored user's point. A save failure is
                    // only printed.
                    String point = response.getData().getPoint();
                    Gson gson = new GsonBuilder().create();
                   
                    UserEntity user = AppUtils.getUser(context);
                    if (user != null) {
                        user.setPoint(point);
                        try {
                            AppUtils.saveUser(context, gson, user);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                new Handler().postDelayed(new EditProfileDelayRunnable(this), 200);
            } else {
                // When the points request fails, the user is still marked logged in and sent to
                // the profile update screen, and this screen closes.
                AppUtils.putInt(context, 1, "isLogin");
                startActivity(new Intent(context, UserUpdateActivity.class));
                finish();
            }
        }
    }
    
    //创建新的积分请求
    void addPoints(String desc, String point) {
        // Kept in a field so onResult can read this task's result.
        addPointTask = new AddPointTask(this, context, 15);
        addPointTask.setShowProgress(false);
        addPointTask.execute(desc, point);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Removed in both onPause and onDestroy. Removing a callback that is not pending does
        // nothing. onResume posts it again while the countdown runs.
        handler.removeCallbacks(countdownRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The send button stays disabled while the countdown runs.
        if (!sendCodeButton.isEnabled()) {
            handler.postDelayed(countdownRunnable, retryDelay);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops countdown ticks from reaching this destroyed activity.
        handler.removeCallbacks(countdownRunnable);
    }
}
