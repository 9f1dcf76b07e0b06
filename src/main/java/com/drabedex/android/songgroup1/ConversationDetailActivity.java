/*
 * Hosts a feedback conversation fragment for the conversation id in the intent. It has no title
 * bar and none of BaseActivity's wake lock or ActivityStack registration. The fragment is added
 * only on first creation and looked up again after recreation.
 */
package com.drabedex.android.songgroup1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.ImageView;

import com.umeng.fb.fragment.FeedbackFragment;

public class ConversationDetailActivity extends FragmentActivity {
	private FeedbackFragment fragment;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.umeng_fb_activity_conversation_detail);

		if (savedInstanceState == null) {
			String conversationId = getIntent().getStringExtra("conversation_id");

			this.fragment = FeedbackFragment.newInstance(conversationId);
			getSupportFragmentManager().beginTransaction().add(R.id.content, this.fragment).commit();
		} else {
			this.fragment = (FeedbackFragment) getSupportFragmentManager().findFragmentById(R.id.content);
		}

		ImageView backView = (ImageView) findViewById(R.id.set_logo);

		backView.setOnClickListener(new BackClickListener(this));
	}

	/**
	 * A new intent only refreshes the existing fragment; getIntent still returns the first intent,
	 * so the conversation id is not read again.
	 */
	protected void onNewIntent(Intent intent) {
		this.fragment.refresh();
	}
}
