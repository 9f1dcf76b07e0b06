/*
 * Shows the about screen: a title, a blurred cover picture as the background, and a version line
 * built from the installed version name and the app name. onCreate sets the layout and context,
 * then runs the find, init and bind hooks in that order, because each step uses the views the step
 * before it found.
 */
package com.drabedex.android.songgroup1;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.songgroup1.common.AppUtils;

public class AboutActivity extends BaseActivity {
	Context context;
	TextView titleView, versionView, feedbackView;
	ImageView backgroundView, logoView;
	String content = "";
	@Override
	protected void findViews() {
		titleView=(TextView)findViewById(R.id.title);
		feedbackView=(TextView)findViewById(R.id.feedback);
		logoView=(ImageView)findViewById(R.id.set_logo);
		backgroundView =(ImageView)findViewById(R.id.background);
		versionView=(TextView)findViewById(R.id.version);
	}

	@Override
	protected void initViews() {
		logoView.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("关于我们");
		// The default cover drawable is turned into a bitmap and passed to AppUtils.blurBitmap
		// with 30f before it becomes the background.
		Bitmap bitmap=AppUtils.drawableToBitmap(getResources().getDrawable(R.drawable.default_cover));
		backgroundView.setImageBitmap(AppUtils.blurBitmap(bitmap, 30f));
		String name=getResources().getString(R.string.app_name);
		String year=" @"+name+" 2016";
		String versionName="";
		// If the package lookup throws, versionName stays empty, so the text begins "V @" instead
		// of, for example, "V1.2 @".
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionView.setText("V"+versionName+year);
	}

	@Override
	protected void bindListeners() {
		// Tapping the logo or the background closes the screen through BackClickListener.
		logoView.setOnClickListener(new BackClickListener(this));
		backgroundView.setOnClickListener(new BackClickListener(this));
		feedbackView.setOnClickListener(new OpenScreenClickListener(this, IdeaActivity.class));
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.about_layout);
		context=this;
		findViews();
		initViews();
		bindListeners();
	}

}
