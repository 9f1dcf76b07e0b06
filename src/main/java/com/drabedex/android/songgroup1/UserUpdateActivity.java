/*
 * Drives a profile editor where each change is sent to the server at once. The avatar path runs
 * from camera or gallery through the system crop screen to onActivityResult and onCropResult, then
 * to uploadAvatar. The sex and birth dialogs set the four request fields and call saveUserInfo.
 * Each task reports to onResult with the id it was built with: 10 for the upload, 11 for the
 * update and 15 for a reward. After a successful update, onResult may call requestPoints, and a
 * granted reward sends control back to refreshUserInfo. The stored user and the *_data int flags
 * kept through AppUtils are shared by this screen, the nickname screen and refreshUserInfo, which
 * runs again on every onResume.
 */
package com.drabedex.android.songgroup1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.task.AddPointTask;
import com.drabedex.android.songgroup1.task.AvatarUploadTask;
import com.drabedex.android.songgroup1.task.ResultCallback;
import com.drabedex.android.songgroup1.task.UpdateUserTask;
import com.drabedex.android.songgroup1.domain.Points;
import com.drabedex.android.songgroup1.domain.UserEntity;
import com.drabedex.android.songgroup1.response.UpdateUserPointResponse;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

/**
 * Screen for editing the baby profile (sex, birth date, nickname, avatar). Each edit is sent to
 * the server at once. The result comes back in onResult, keyed by the task id given to the
 * task constructor.
 */
public class UserUpdateActivity extends BaseActivity implements
		View.OnClickListener, ResultCallback {

	// 2. 关于结果
	/**
	 * select image的请求, to indicate pick image action.
	 */
	int pickImageRequest = 0;

	/**
	 * take photo的请求, to indicate take photo action.
	 */
	int takePhotoRequest = 1;

	/**
	 * crop image的请求, to indicate crop action.
	 */
	int cropRequest = 2;

	// 3. 参数
	Context context;
	/**
	 * These four fields form one update request. onResult reads them afterwards to decide
	 * which first-time rewards to request, so each dialog clears the fields it does not edit.
	 */
	String nickname = "";
	String birthDate = "";
	String sex = "";
	/**
	 * Every dialog in this class sets extra to an empty string.
	 */
	String extra = "";

	// 4. 控件
	ImageView backButton;
	TextView titleView;
	TextView actionText;
	RelativeLayout sexRow;
	RelativeLayout nicknameRow;
	RelativeLayout birthRow;
	RelativeLayout avatarRow;
	TextView nicknameView;
	TextView birthView;
	TextView sexView;
	ImageView avatarView;
	TextView avatarTip;
	TextView nicknameTip;
	TextView birthTip;
	TextView sexTip;
	Button ruleButton;

	// 5. 任务
	AvatarUploadTask uploadTask;
	UpdateUserTask userUpdateTask;
	AddPointTask pointTask;

	// 6. 对象

	File tempImage;

	/**
	 * oval(true) draws the avatar as a circle. refreshUserInfo applies it when Picasso loads the
	 * stored avatar URL.
	 */
	com.squareup.picasso.Transformation roundedTransform = new RoundedTransformationBuilder()
			.cornerRadius(8.0f).oval(true).build();

	/**
	 * Handle the result of crop action in {@link #onActivityResult(int, int, Intent)}
	 * <p/>
	 * <p>The cropped bitmap is displayed, saved as <code>temp.png</code> and uploaded.</p>
	 */
	private void onCropResult(Intent intent) {
		// The bitmap is in the "data" extra because cropImage set return-data to true. If there
		// are no extras, nothing is shown or uploaded.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			Bitmap bitmap = extras.getParcelable("data");
			BitmapDrawable image = new BitmapDrawable(bitmap);
			avatarView.setImageDrawable(image);
			// 保存图片
			AppUtils.saveBitmap(bitmap, "temp.png", context);
			// The result of the upload reaches onResult under task id 10.
			uploadAvatar();
		}
	}

	/**
	 * Whether the SD card is mounted.
	 *
	 * @return True if mounted, otherwise false.
	 */
	final boolean isSdCardMounted() {
		// Any state other than MEDIA_MOUNTED, including a read-only mount, counts as not mounted.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Build the save path of the header image, named <code>header.jpg</code>.
	 *
	 * @return The save path of header image.
	 */
	final Uri getHeaderImageUri() {
		// The path is fixed, so each new photo overwrites the last one. The camera intent writes
		// here, and onActivityResult crops from this same Uri.
		File file = new File(Environment.getExternalStorageDirectory(),
				"header.jpg");
		return Uri.fromFile(file);
	}

	/**
	 * Binds every widget field. This must run before initViews and bindListeners, which use these
	 * fields.
	 */
	@Override
	protected void findViews() {
		titleView = (TextView) this.findViewById(R.id.titleText);
		backButton = (ImageView) this.findViewById(R.id.titleBack);
		actionText = (TextView) this.findViewById(R.id.titleAction);
		sexRow = (RelativeLayout) this.findViewById(R.id.user_update_sex_row);
		nicknameRow = (RelativeLayout) this
				.findViewById(R.id.user_update_nickname_row);
		birthRow = (RelativeLayout) this
				.findViewById(R.id.user_update_birth_row);
		avatarRow = (RelativeLayout) this
				.findViewById(R.id.user_update_avatar_row);
		nicknameView = (TextView) this.findViewById(R.id.user_update_nickname);
		ruleButton = (Button) this.findViewById(R.id.user_update_rule);
		avatarView = (ImageView) findViewById(R.id.user_update_avatar);
		birthView = (TextView) this.findViewById(R.id.user_update_birth_text);
		sexView = (TextView) this.findViewById(R.id.user_update_sex_text);
		avatarTip = (TextView) this.findViewById(R.id.user_avatar_tip);
		nicknameTip = (TextView) this.findViewById(R.id.user_nickname_tip);
		birthTip = (TextView) this.findViewById(R.id.user_birth_tip);
		sexTip = (TextView) this.findViewById(R.id.user_sex_tip);
	}

	/**
	 * Routes by the id passed to each task's constructor. A result of 1 means success, and any
	 * other task id is ignored.
	 */
	@Override
	public void onResult(int taskId, int result) {
		// add point task
		if (taskId == 15) {
			if (result == 1) {
				try {
					// Rereads the stored user, resets the *_data flags and copies the new point
					// total from pointTask into the stored user.
					refreshUserInfo();
				} catch (Exception e) {
				}

			}
			return;
		}

		// upload avatar task
		if (taskId == 10) {
			try {
				// request success
				if (result == 1) {
					Toast.makeText(context, "上传头像成功", Toast.LENGTH_SHORT).show();
					// 头像如果为0表示第一次传头像
					if (AppUtils.getInt(context, "header_data") == 0) {
						requestPoints("第一次更新头像", "200");
					}

				} else if (result == 7) {
					// Result 7 shows the duplicate_mobile string resource, not the server message.
					Toast.makeText(this.context, R.string.duplicate_mobile,
							Toast.LENGTH_LONG).show();
				} else {
					// 自己服务器请求失败
					String msg = "";
					try {
						// If the task has no result, the exception is ignored and the default
						// failure text below is shown.
						msg = this.uploadTask.getResult().getMsg();
					} catch (Exception e) {
					}
					if (msg == null || msg.length() == 0) {
						msg = "上传失败";
					}
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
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
						// The dialogs blank the fields they do not edit, so only the edited field
						// can trigger a reward. For example, choosing the girl button sets sex to
						// "1" and nickname and birthDate to "", so only the sex check below can
						// pass.
						if (nickname.length() > 0
								&& AppUtils.getInt(context, "baby_nikename_data") == 0) {
							// The delays of 100, 200 and 300 ms order the sex, birth and nickname
							// rewards if more than one applies. Each requestPoints call replaces
							// pointTask, so refreshUserInfo reads only the latest reward's result.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									requestPoints(Points.UPLOAD_NICKNAME_ACTION,
											Points.UPLOAD_NICKNAME_POINT);
								}
							}, 300);
						}

						if (sex.length() > 0
								&& AppUtils.getInt(context, "baby_sex_data") == 0) {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									requestPoints(Points.UPLOAD_SEX_ACTION,
											Points.UPLOAD_SEX_POINT);
								}
							}, 100);
						}

						if (birthDate.length() > 0
								&& AppUtils.getInt(context, "baby_birth_data") == 0) {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									requestPoints(Points.UPLOAD_BIRTH_ACTION,
											Points.UPLOAD_BIRTH_POINT);
								}
							}, 200);
						}

						// 保存用户信息
						com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();
						// Runs before any delayed reward request, so the stored user holds the
						// server's copy by the time a reward result triggers refreshUserInfo.
						AppUtils.saveUser(context, gson, user);
					}

				} else if (result == 7) {
					Toast.makeText(this.context, R.string.duplicate_mobile,
							Toast.LENGTH_LONG).show();
				} else {
					// 自己服务器请求失败
					String msg = "";
					try {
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

	public void cropImage(Uri uri) {
		// Asks for a 1:1 crop scaled to 300 by 300 pixels. return-data makes the crop come back as
		// a bitmap in the result extras, which onActivityResult passes to onCropResult.
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");

		// crop = 'true'
		intent.putExtra("crop", "true");
		// aspectX aspectY 宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 裁剪图片宽
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// return-data 为true时直接返回bitmap数据
		intent.putExtra("return-data", true);
		startActivityForResult(intent, cropRequest);
	}

	/**
	 * Builds a new task on each call, with no progress shown. action and point go to execute in
	 * that order, and the result arrives in onResult as id 15.
	 */
	void requestPoints(String action, String point) {
		this.pointTask = new AddPointTask(UserUpdateActivity.this, context,
				15);

		this.pointTask.setShowProgress(false);
		this.pointTask.execute(action, point);
	}

	@Override
	protected void initViews() {
		sexTip.setVisibility(View.GONE);
		birthTip.setVisibility(View.GONE);
		nicknameTip.setVisibility(View.GONE);
		avatarTip.setVisibility(View.GONE);
		// Finishes any stacked login, mobile or register screen, matched by its window title text.
		// An activity whose title differs from these strings stays open.
		for (Activity activity : ActivityStack.activities) {
			String name = activity.getTitle().toString();
			if (name.equals("LoginActivity") || name.equals("MobileActivity")
					|| name.equals("RegisterActivity")) {
				activity.finish();
			}
		}
		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("编辑个人信息");
		actionText.setVisibility(View.GONE);
		// If the user is not logged in and was just registered, both checks pass and two tip
		// dialogs open.
		int islogin = AppUtils.getInt(context, "isLogin");
		if (islogin == 0) {
			showTipDialog();
		}
		// This is the file uploadAvatar sends.
		tempImage = new File(Environment.getExternalStorageDirectory(), "temp.png");
		int isReg = AppUtils.getInt(context, "isReg");
		if (isReg == 1) {
			showTipDialog();
			// Clearing isReg makes the registration tip show only once.
			AppUtils.putInt(context, 0, "isReg");
		}
	}

	@Override
	protected void bindListeners() {
		backButton.setOnClickListener(this);
		nicknameRow.setOnClickListener(this);
		birthRow.setOnClickListener(this);
		avatarRow.setOnClickListener(this);
		ruleButton.setOnClickListener(this);
		sexRow.setOnClickListener(this);
	}

	/**
	 * Sets each *_data flag to 1 for a filled field and to 0 for an empty one. onResult uses
	 * these flags to grant first-time rewards only once. This runs on every onResume.
	 */
	void refreshUserInfo() {
		UserEntity user = AppUtils.getUser(context);
		if (user != null) {
			String userSex = user.getBaby_sex();
			if (userSex != null && userSex.length() > 0) {
				// Shows 男 for "0" and 女 for any other non-empty value, matching the values "0" and
				// "1" sent by the sex dialog.
				sexView.setText(!user.getBaby_sex().equals("0") ? "女" : "男");
				AppUtils.putInt(context, 1, "baby_sex_data");
				sexTip.setVisibility(View.GONE);
			} else {
				AppUtils.putInt(context, 0, "baby_sex_data");
			}
			String userBirth = user.getBaby_birth();
			if (userBirth != null && userBirth.length() > 0) {
				birthView.setText(userBirth);
				AppUtils.putInt(context, 1, "baby_birth_data");
				birthTip.setVisibility(View.GONE);
			} else {
				// With no stored birth date, today's date is shown as a placeholder and the flag
				// stays 0.
				String date = AppUtils.getCurrentDate();
				birthView.setText(date);
				AppUtils.putInt(context, 0, "baby_birth_data");
			}
			String userBabyNikename = user.getBaby_nikename();
			if (userBabyNikename != null && userBabyNikename.length() > 0) {
				nicknameView.setText(userBabyNikename);
				AppUtils.putInt(context, 1, "baby_nikename_data");
				nicknameTip.setVisibility(View.GONE);
			} else {
				AppUtils.putInt(context, 0, "baby_nikename_data");
			}

			String userAvatar = user.getAvater();
			if (userAvatar != null && userAvatar.length() > 0) {
				AppUtils.putInt(context, 1, "header_data");
				avatarTip.setVisibility(View.GONE);
				// The default circle icon is shown while loading and on failure.
				Picasso.with(context).load(userAvatar).transform(roundedTransform)
						.placeholder(R.drawable.icon_avatar_circle)
						.error(R.drawable.icon_avatar_circle)
						.into(avatarView);
			} else {
				AppUtils.putInt(context, 0, "header_data");
			}
			// pointTask is set only once requestPoints has run. Because this method also runs on
			// every onResume, the last successful reward's point total is written to the stored
			// user again each time.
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
		} else {
			// Without a stored user, the flags keep their previous values and only the birth
			// placeholder is set.
			String date = AppUtils.getCurrentDate();
			birthView.setText(date);
		}
	}

	void showSexDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// The window is set up after show(), and the buttons are looked up in its custom layout,
		// not in the activity's layout.
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_sex);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_animation); // 添加动画
		Button boysButton = (Button) window
				.findViewById(R.id.dialog_sex_choose_boys);
		Button girlsButton = (Button) window
				.findViewById(R.id.dialog_sex_choose_girls);
		boysButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the other fields makes onResult treat this as a sex-only update.
				nickname = "";
				birthDate = "";
				sex = "0";
				extra = "";
				sexView.setText("男");
				saveUserInfo();
				dialog.dismiss();
			}
		});
		girlsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				nickname = "";
				birthDate = "";
				sex = "1";
				extra = "";
				sexView.setText("女");
				saveUserInfo();
				dialog.dismiss();
			}
		});
	}

	void showBirthDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		final Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_datepick);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_animation); // 添加动画
		TextView doneButton = (TextView) window
				.findViewById(R.id.dialog_datepick_button);
		final DatePicker birthPicker = (DatePicker) window
				.findViewById(R.id.dialog_datepick_picker);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int year = birthPicker.getYear();
				// DatePicker months start at 0, hence the +1. Month index 0 and day 5 give
				// year-1-5, with no zero padding.
				int monthOfYear = birthPicker.getMonth() + 1;
				int dayOfMonth = birthPicker.getDayOfMonth();
				nickname = "";
				birthDate = year + "-" + monthOfYear + "-" + dayOfMonth;
				sex = "";
				extra = "";
				birthView.setText(birthDate);
				saveUserInfo();
				dialog.dismiss();
			}
		});
	}

	void showAvatarDialog() {

		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		final Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_avatar);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_animation); // 添加动画
		Button cameraButton = (Button) window.findViewById(R.id.avatar_camera);
		Button galleryButton = (Button) window
				.findViewById(R.id.avatar_gallery);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The full photo is written to the header.jpg Uri, so the camera result is read
				// from that file and not from the returned Intent.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, getHeaderImageUri());
				startActivityForResult(intent, takePhotoRequest);
				dialog.dismiss();
			}
		});
		galleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Any image picker may answer. Its content Uri comes back in onActivityResult and
				// is cropped from there.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, pickImageRequest);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Cannot be dismissed by touching outside. "Done" opens the avatar choice of this screen only
	 * while no avatar is recorded.
	 */
	void showTipDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		final Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_upload_avatar_tip);
		ImageView closeButton = (ImageView) window
				.findViewById(R.id.dialog_tip_close);
		Button doneButton = (Button) window.findViewById(R.id.dialog_tip_done);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if (AppUtils.getInt(context, "header_data") == 0) {
					showAvatarDialog();
				}

			}
		});
	}

	/**
	 * A progress indicator is shown, and the result reaches onResult as id 10.
	 */
	void uploadAvatar() {
		uploadTask = new AvatarUploadTask(UserUpdateActivity.this, context,
				10);

		uploadTask.setShowProgress(true);
		uploadTask.execute(tempImage);
	}

	/**
	 * Sends nickname, birthDate, sex and extra in that order, using whatever the last dialog left
	 * in them. The result reaches onResult as id 11.
	 */
	void saveUserInfo() {
		this.userUpdateTask = new UpdateUserTask(UserUpdateActivity.this,
				context, 11);
		this.userUpdateTask.setShowProgress(true);
		this.userUpdateTask.execute(nickname, birthDate, sex, extra);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for all three requests.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == pickImageRequest) {
				cropImage(data.getData());
			} else if (requestCode == takePhotoRequest) {
				// The captured photo lives on external storage at getHeaderImageUri, so it can
				// only be cropped while the card is mounted.
				if (isSdCardMounted()) {
					cropImage(getHeaderImageUri());
				} else {
					Toast.makeText(context, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_LONG).show();
				}
			} else if (requestCode == cropRequest && data != null) {
				onCropResult(data);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titleBack) {
			finish();

		} else if (v.getId() == R.id.user_update_nickname_row) {
			// Nickname edits happen on their own screen. They appear here because onResume calls
			// refreshUserInfo when the user returns.
			Intent intent = new Intent(context, UserUpdateNiceNameActivity.class);
			startActivity(intent);

		} else if (v.getId() == R.id.user_update_sex_row) {
			showSexDialog();

		} else if (v.getId() == R.id.user_update_birth_row) {
			showBirthDialog();

		} else if (v.getId() == R.id.user_update_avatar_row) {
			showAvatarDialog();

		} else if (v.getId() == R.id.user_update_rule) {
			Intent intent = new Intent(context, RuleActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_update);

		// context must be set before initViews, which reads stored values through AppUtils with
		// it.
		context = this;
		findViews();
		initViews();
		bindListeners();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the stored user each time the screen is shown, so changes made elsewhere, such
		// as a new nickname, appear here.
		refreshUserInfo();
	}
}
