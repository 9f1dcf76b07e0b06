/*
 * Collects a phone number, checks its format locally, then checks it through PhoneCheckTask with
 * id 13. Depending on the task status and the request type from the "types" extra, it opens
 * ResetActivity (type 0) or RegisterActivity (any other type), passing the number as "phoneNums".
 * onResult receives the status and decides whether to move on or show a message.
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
import com.drabedex.android.songgroup1.task.PhoneCheckTask;
import com.drabedex.android.songgroup1.task.ResultCallback;

public class MobileActivity extends BaseActivity implements View.OnClickListener,
		ResultCallback {
	Context context;
	Button nextButton;
	EditText phoneEdit;
	public MobileActivity self;
	TextView titleText;
	ImageView backButton;
	PhoneCheckTask phoneCheckTask;
	InputMethodManager inputMethodManager;
	String phoneNum = "";
	/*
	 * 0 找回密码，1注册
	 */
	int requestType = 0;

	@Override
	protected void findViews() {
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (ImageView) findViewById(R.id.backButton);
		nextButton = (Button) findViewById(R.id.nextButton);
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);

	}

	@Override
	public void onResult(int taskId, int status) {
		try {
			if (taskId == 13) {
				if (status == 1) {
					if (requestType == 0) {
						Toast.makeText(context, "手机号码不存在", Toast.LENGTH_SHORT)
								.show();
					} else {
						gotoNextPage();
					}
				} else if (status == 7) {
					Toast.makeText(context, R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					if (requestType == 0) {
						gotoNextPage();
					} else {
						String msg = "";
						try {
							// getResult or getMsg may throw or give null; both cases fall back to
							// the fixed text below.
							msg = phoneCheckTask.getResult().getMsg();
						} catch (Exception e) {

						}
						if (msg == null || msg.length() == 0) {
							msg = "手机号验证失败";
						}
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void initViews() {
		backButton.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("手机号验证");
		// A missing extra defaults to 0, which leads to ResetActivity.
		requestType = getIntent().getIntExtra("types", 0);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void bindListeners() {
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

	}

	void requestPhoneCheck() {
		phoneCheckTask = new PhoneCheckTask(this, context,
				13);
		phoneCheckTask.setShowProgress(true);
		phoneCheckTask.execute(phoneNum);
	}

	void gotoNextPage() {
		if (requestType == 0) {
			Intent intent = new Intent(context, ResetActivity.class);
			intent.putExtra("phoneNums", phoneNum);
			startActivity(intent);
		} else {
			Intent intent = new Intent(context, RegisterActivity.class);
			intent.putExtra("phoneNums", phoneNum);
			startActivity(intent);
		}

	}

	@Override
	public void onClick(View v) {
		// Read on every click, so phoneNum holds the current trimmed input before the task is
		// started.
		phoneNum = phoneEdit.getText().toString().trim();

		if (v.getId() == R.id.backButton) {
			// The keyboard is hidden first, and finish runs 200 ms later on the main thread.
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 200);
		} else if (v.getId() == R.id.nextButton) {
			// Only a number accepted by checkPhone is sent; otherwise focus returns to the field.
			if (!AppUtils.checkPhone(context,
					phoneNum)) {
				phoneEdit.requestFocus();
			} else {
				requestPhoneCheck();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mobile);
		context = this;
		self = this;
		findViews();

		initViews();
		bindListeners();
	}
}
