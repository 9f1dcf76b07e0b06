/*
 * Feedback screen built on AbsCommonActivity, so it also holds the wake lock and records the
 * screen size. It hosts a feedback conversation fragment for the intent's conversation id in
 * R.id.content, hides the layout's submit button, and closes when the back image is tapped.
 */
package com.drabedex.android.songgroup1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.umeng.fb.fragment.FeedbackFragment;

public class IdeaActivity extends AbsCommonActivity {
	Context context;
	Button submitButton;
	ImageView backView;
	private InputMethodManager inputMethodManager;
	private FeedbackFragment fragment;

	@Override
	protected void findViews() {
		this.submitButton = ((Button) findViewById(R.id.submit));
		this.submitButton.setVisibility(View.GONE);
		this.backView = ((ImageView) findViewById(R.id.set_logo));
	}

	@Override
	protected void initViews() {
		this.inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
	}

	@Override
	protected void bindListeners() {
		this.backView.setOnClickListener(new BackClickListener(this));
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before the fragment transaction, because the fragment is added
		// into its R.id.content container.
		setContentView(R.layout.umeng_fb_activity_conversation_detail);
		// A recreated screen takes back the fragment restored with its state instead of adding a second one.
		if (savedInstanceState == null) {
			this.fragment = FeedbackFragment
					.newInstance(getIntent().getStringExtra("conversation_id"));
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, this.fragment).commit();
		} else {
			this.fragment = (FeedbackFragment) getSupportFragmentManager().findFragmentById(R.id.content);
		}
		// The hooks run after the fragment is in place. bindListeners relies on the backView that
		// findViews has just found.
		this.context = this;
		findViews();
		initViews();
		bindListeners();
	}

	/**
	 * A new intent refreshes the fragment already shown instead of building one from the new
	 * intent's extras.
	 */
	protected void onNewIntent(Intent intent) {
		this.fragment.refresh();
	}
}
