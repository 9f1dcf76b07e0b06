/*
 * Shows the points-rules screen with a titled toolbar whose back button closes it; onCreate sets
 * the layout and then calls findViews, initViews and bindListeners in that order, because each
 * later step uses the views found first.
 */
package com.drabedex.android.songgroup1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

public class RuleActivity extends BaseActivity implements OnClickListener{
	Context context;	
	TextView titleText;
	ImageView backButton;

	@Override
	protected void findViews() {
		titleText=(TextView)findViewById(R.id.toolbar_title);
		backButton=(ImageView)findViewById(R.id.imgv_back);
		
	}

	@Override
	protected void initViews() {
		backButton.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("积分规则");
	}

	@Override
	protected void bindListeners() {
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compares the clicked view with the stored back button object itself, not by id.
		if(v.equals(backButton)){
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule);
		context = this;
    	findViews();
    	initViews();
    	bindListeners();
	}

}
