/*
 * Edits only the nickname. The save action reads the EditText, calls saveNickname with the other
 * three update fields blank, and onResult stores the user the server returns. When the nickname
 * flag was 0, meaning no nickname was stored when refreshUserInfo last ran, a reward request
 * follows 300 ms later, and its success sends control back to refreshUserInfo to store the new
 * point total. The stored user and the baby_nikename_data flag are shared with the profile screen.
 */
package com.drabedex.android.songgroup1;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.task.AddPointTask;
import com.drabedex.android.songgroup1.task.ResultCallback;
import com.drabedex.android.songgroup1.task.UpdateUserTask;
import com.drabedex.android.songgroup1.domain.Points;
import com.drabedex.android.songgroup1.domain.UserEntity;
import com.drabedex.android.songgroup1.response.UpdateUserPointResponse;

import java.io.IOException;

public class UserUpdateNiceNameActivity extends BaseActivity implements
		View.OnClickListener, ResultCallback {

	// 3. 参数
	Context context;

	/**
	 * Holds the text taken at save time. onResult checks its length to decide on the reward.
	 */
	String nickname = "";

	// 4. 控件
	ImageView backButton;
	TextView titleView;
	TextView saveText;
	EditText nicknameEdit;

	InputMethodManager inputMethodManager;

	// 5. 任务
	UpdateUserTask userUpdateTask;
	AddPointTask pointTask;

	@Override
	protected void findViews() {
		titleView = (TextView) this.findViewById(R.id.titleText);
		backButton = (ImageView) this.findViewById(R.id.titleBack);
		saveText = (TextView) this.findViewById(R.id.titleAction);
		nicknameEdit = (EditText) this
				.findViewById(R.id.user_update_nickname);
	}

	@Override
	public void onResult(int taskId, int result) {
		// add point task
		if (taskId == 15) {
			if (result == 1) {
				try {
					refreshUserInfo();
				} catch (Exception e) {
				}

			}
			return;
		}

		// update user info task
		if (taskId == 11) {
			try {
				// request success
				if (result == 1) {
					Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
					// 服务器请求成功，并且本地更新
					UserEntity user = this.userUpdateTask.getResult()
							.getData().getUser();
					if (user != null) {
						// The flag was set by refreshUserInfo during initViews, so the reward is
						// only requested when no nickname was stored before this screen opened.
						if (nickname.length() > 0
								&& AppUtils.getInt(context, "baby_nikename_data") == 0) {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									requestPoints(Points.UPLOAD_NICKNAME_ACTION,
											Points.UPLOAD_NICKNAME_POINT);
								}
							}, 300);
						}
						// 保存用户信息
						com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();
						AppUtils.saveUser(context, gson, user);
					}

				} else if (result == 7) {
					// Result 7 shows the duplicate_mobile string resource.
					Toast.makeText(this.context, R.string.duplicate_mobile,
							Toast.LENGTH_LONG).show();
				} else {
					// 自己服务器请求失败
					String msg = "";
					try {
						// With no task result, the exception is ignored and the default failure
						// text is used.
						msg = this.userUpdateTask.getResult().getMsg();
					} catch (Exception e) {
					}
					if (msg == null || msg.length() == 0) {
						msg = "修改失败";
					}
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}

			return;
		}

	}

	void requestPoints(String action, String point) {
		this.pointTask = new AddPointTask(UserUpdateNiceNameActivity.this,
				context, 15);

		this.pointTask.setShowProgress(false);
		this.pointTask.execute(action, point);
	}

	@Override
	protected void initViews() {
		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("更改昵称");
		saveText.setText("保存");
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Fills the EditText from the stored user and sets the nickname flag before any save can
		// happen.
		refreshUserInfo();
	}

	@Override
	protected void bindListeners() {
		backButton.setOnClickListener(this);
		saveText.setOnClickListener(this);
	}

	void refreshUserInfo() {
		UserEntity user = AppUtils.getUser(context);
		if (user != null) {
			String userBabyNikename = user.getBaby_nikename();
			if (userBabyNikename != null && userBabyNikename.length() > 0) {
				nicknameEdit.setText(userBabyNikename);
				// Puts the cursor at the end of the loaded nickname.
				nicknameEdit.setSelection(nicknameEdit.getText().length());
				AppUtils.putInt(context, 1, "baby_nikename_data");
			} else {
				AppUtils.putInt(context, 0, "baby_nikename_data");
			}
			// Stores the point total from the last reward, read only after requestPoints has run.
			if (pointTask != null) {
				UpdateUserPointResponse response = pointTask.getResult();
				if (response != null && response.getRetcode().equals("0")) {
					String point = response.getData().getPoint();
					com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();
					user.setPoint(point);
					// 保存用户信息
					try {
						AppUtils.saveUser(context, gson, user);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	void saveNickname() {
		this.userUpdateTask = new UpdateUserTask(
				UserUpdateNiceNameActivity.this, context,
				11);
		this.userUpdateTask.setShowProgress(true);
		// Sends the nickname alone, with the birth date, sex and extra fields as empty strings.
		this.userUpdateTask.execute(nickname, "", "", "");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titleBack) {
			// Hides the keyboard first, then finishes 200 ms later.
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 200);

		} else if (v.getId() == R.id.titleAction) {
			// An empty entry is still sent. The length check in onResult then skips the reward.
			nickname = nicknameEdit.getText().toString();
			saveNickname();

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_nickname);

		context = this;
		findViews();
		initViews();
		bindListeners();

	}
}
