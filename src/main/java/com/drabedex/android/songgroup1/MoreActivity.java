/*
 * Settings screen. initViews sets two switch icons from stored preferences, and bindListeners
 * wires each row to a listener or to a screen. onResume reloads the saved downloads to show one
 * title. downloadList is created in initViews and refilled on every resume, so the order of calls
 * in onCreate matters.
 */
package com.drabedex.android.songgroup1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.domain.DownSave;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends BaseActivity {
	RelativeLayout itemLayout1, itemLayout2, itemLayout3, itemLayout4,
			itemLayout5, itemLayout6;
	Context context;
	TextView titleText;
	ImageView backButton;
	ImageView switchIcon1, switchIcon2;
	TextView lastSongText;
	List<DownSave> downloadList;

	@Override
	protected void findViews() {
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (ImageView) findViewById(R.id.backButton);
		itemLayout1 = (RelativeLayout) findViewById(R.id.itemLayout1);
		itemLayout2 = (RelativeLayout) findViewById(R.id.itemLayout2);
		itemLayout3 = (RelativeLayout) findViewById(R.id.itemLayout3);
		itemLayout4 = (RelativeLayout) findViewById(R.id.itemLayout4);
		itemLayout6 = (RelativeLayout) findViewById(R.id.itemLayout6);
		itemLayout5 = (RelativeLayout) findViewById(R.id.itemLayout5);

		switchIcon1 = (ImageView) findViewById(R.id.switchIcon1);
		switchIcon2 = (ImageView) findViewById(R.id.switchIcon2);
		lastSongText = (TextView) findViewById(R.id.lastSongText);

	}

	@Override
	protected void initViews() {
		downloadList = new ArrayList<DownSave>();
		backButton.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("设置");
		// The icon shows switch_off when mobile play is allowed and switch_on when it is not; the
		// second switch follows the same rule for mobile download.
		if (AppUtils.isMobilePlayAllowed(context)) {
			switchIcon1.setImageResource(R.drawable.switch_off);
		} else {
			switchIcon1.setImageResource(R.drawable.switch_on);
		}

		if (AppUtils.isMobileDownloadAllowed(context)) {
			switchIcon2.setImageResource(R.drawable.switch_off);
		} else {
			switchIcon2.setImageResource(R.drawable.switch_on);
		}
	}

	@Override
	protected void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		itemLayout1.setOnClickListener(new WifiOnlyClickListener(this));

		itemLayout2.setOnClickListener(new MobileDownloadClickListener(this));
		
		itemLayout3.setOnClickListener(new DownloadFolderClickListener(this));
		
		// Rows 5 and 6 reuse one listener type, given the activity class to open.
		itemLayout5.setOnClickListener(new OpenScreenClickListener(this, AboutActivity.class));
		
		
		itemLayout6.setOnClickListener(new OpenScreenClickListener(this, IdeaActivity.class));

		itemLayout4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(context, MyAppActivity.class));

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		context = this;
		findViews();
		initViews();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before refilling, so repeated resumes do not duplicate entries.
		downloadList.clear();
		downloadList.addAll(AppUtils.getDownSaves(context));
		// Picks which saved entry's title to show: index 0 shows the first; a nonzero index shows
		// the second if there are at least two entries, else the first. Example: index 3 with
		// three entries shows entry 1's title, and index 3 with one entry shows entry 0's. An
		// empty list leaves the text unchanged.
		if (downloadList.size() > 0) {
			if (AppUtils.getDownSaveIndex(context) == 0) {

				lastSongText.setText(downloadList.get(0).getTitle());
			} else {
				if (downloadList.size() > 1) {
					if (AppUtils.getDownSaveIndex(context) == 0) {
						System.out.println("=====0=====");
						lastSongText.setText(downloadList.get(0).getTitle());
					} else {
						System.out.println("=====1=====");
						lastSongText.setText(downloadList.get(1).getTitle());
					}
				} else {
					lastSongText.setText(downloadList.get(0).getTitle());
				}
			}
		}
	}
}
