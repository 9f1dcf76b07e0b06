/*
 * Shows the signed-in user's profile, with links to profile editing, points, the banner screen and
 * logout. On creation, initViews finishes every activity in ActivityStack titled LoginActivity,
 * MobileActivity or RegisterActivity. onResume reads the user from AppUtils.getUser each time the
 * screen comes to the front and fills in only the fields that have non-empty values. onClick
 * branches on the view id, and logout first asks for confirmation in a dialog whose buttons are
 * handled by LogoutCancelListener and LogoutConfirmListener.
 */
package com.drabedex.android.songgroup1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.domain.UserEntity;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class UserActivity extends BaseActivity implements OnClickListener {
	Context context;

	ImageView backButton;
	TextView profileView;
	RelativeLayout pointsLayout, bannerLayout, logoutLayout;
	ImageView avatarImage, genderIcon;
	TextView nicknameText, birthdayText, ageText, pointsText;
	/**
	 * Used for every avatar load; it crops the image to an oval, with a corner radius of 8.
	 */
	Transformation avatarTransform = new RoundedTransformationBuilder().cornerRadius(8.0f)
			.oval(true).build();

	@Override
	protected void findViews() {
		backButton = (ImageView) findViewById(R.id.imgv_back);
		// The toolbar view with id save_icon acts as the profile-edit link here.
		profileView = (TextView) findViewById(R.id.save_icon);
		pointsLayout = (RelativeLayout) findViewById(R.id.points_layout);
		bannerLayout = (RelativeLayout) findViewById(R.id.banner_layout);
		logoutLayout = (RelativeLayout) findViewById(R.id.logout_layout);
		avatarImage = (ImageView) findViewById(R.id.avatar_image);
		genderIcon = (ImageView) findViewById(R.id.gender_icon);
		nicknameText = (TextView) findViewById(R.id.nickname_text);
		birthdayText = (TextView) findViewById(R.id.birthday_text);
		ageText = (TextView) findViewById(R.id.age_text);
		pointsText = (TextView) findViewById(R.id.points_text);
	}

	@Override
	protected void initViews() {
		// Matches on each activity's title text, not its class, so an activity with a different
		// title stays open.
		for (Activity activity : ActivityStack.activities) {
			String title = activity.getTitle().toString();
			if (title.equals("LoginActivity")
					|| title.equals("MobileActivity")
					|| title.equals("RegisterActivity")) {
				activity.finish();
			}
		}
		backButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void bindListeners() {
		backButton.setOnClickListener(this);
		profileView.setOnClickListener(this);
		pointsLayout.setOnClickListener(this);
		bannerLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgv_back) {
			finish();
		} else if (v.getId() == R.id.save_icon) {
			Intent profileIntent = new Intent(context, UserUpdateActivity.class);
			context.startActivity(profileIntent);
		} else if (v.getId() == R.id.points_layout) {
			Intent coreIntent = new Intent(context, UserCoreListActivity.class);
			context.startActivity(coreIntent);
		} else if (v.getId() == R.id.banner_layout) {
			Intent bannerIntent = new Intent(context, BannerActivity.class);
			context.startActivity(bannerIntent);
		} else if (v.getId() == R.id.logout_layout) {
			// The dialog is built on this activity, which is the same object that context holds.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("是否退出当前帐号");
			builder.setNegativeButton("取消", new LogoutCancelListener(this));
			builder.setPositiveButton("退出", new LogoutConfirmListener(this));
			builder.create();
			builder.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		context = this;
		findViews();
		initViews();
		bindListeners();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A null user leaves every view as it was.
		UserEntity user = AppUtils.getUser(context);
		if(user!=null){
			// The birthday and age are set only for a non-empty value; otherwise the text already
			// shown stays.
			if (user.getBaby_birth() != null && user.getBaby_birth().length() > 0) {
				String birthDay=user.getBaby_birth();
				String month = AppUtils.formatBirthday(birthDay);
				String age=AppUtils.getAge(birthDay);
				birthdayText.setText(month);
				ageText.setText(age);
			}
			if (user.getBaby_nikename() != null && user.getBaby_nikename().length() > 0) {
				nicknameText.setText(user.getBaby_nikename());
			}
			if (user.getAvater() != null && user.getAvater().length() > 0) {
				Picasso.with(context)
						.load(user.getAvater())
						.transform(avatarTransform)
						.placeholder(R.drawable.child_default_img).error(R.drawable.child_default_img)
						.into(avatarImage);
			}
			// Points show 0 when the value is null or empty.
			if (user.getPoint()!=null&&user.getPoint().length()>0) {
				pointsText.setText(user.getPoint());
			}else{
				pointsText.setText("0");
			}
			if (user.getBaby_sex()!=null && user.getBaby_sex().length()>0) {
				// 0 (男) shows the boys icon and any other number the girls icon; a non-numeric value
				// makes parseInt throw NumberFormatException.
				int sex=Integer.parseInt(user.getBaby_sex());
				if(sex==0){
					genderIcon.setImageResource(R.drawable.personal_icon_boys);
				}else{
					genderIcon.setImageResource(R.drawable.personal_icon_girls);
				}
			}
		}
	}
}
