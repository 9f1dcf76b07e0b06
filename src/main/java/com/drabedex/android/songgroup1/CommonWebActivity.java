/*
 * Shows a web page in a WebView with JavaScript and zoom enabled; the page comes from the "url"
 * intent extra. The title-bar back image and the close button each act through a listener class
 * that is given this activity. The back key first steps back through the page history, and only at
 * its start returns to MainActivity.
 */
package com.drabedex.android.songgroup1;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonWebActivity extends BaseActivity {
	Context context;
	TextView titleView;
	Button closeButton;
	ImageView backView;
	private WebView webView = null;
	String url = "http://p.you.video.sina.com.cn/swf/quotePlayer20100721_V4_4_39_0.swf?autoPlay=1&as=0&vid=72844448";
	ProgressDialog progressDialog = null;

	@Override
	public void findViews() {
		this.webView = ((WebView) findViewById(R.id.web_container));
		titleView = (TextView) findViewById(R.id.title);
		backView = (ImageView) findViewById(R.id.set_logo);
		closeButton = (Button) findViewById(R.id.text_btn);
	}

	@Override
	public void initViews() {
		// The extra replaces the field's default address; when the extra is absent, this sets the
		// field to null.
		this.url = getIntent().getStringExtra("url");
		this.closeButton.setVisibility(View.VISIBLE);
		// The text is cleared so only the selector icon set as the background shows on the close
		// button.
		this.closeButton.setText("");
		this.closeButton
				.setBackgroundResource(R.drawable.selector_test_icon_banner_back);
		this.closeButton.setOnClickListener(new CommonWebCloseClickListener(
				this));
		if (this.webView != null) {
			WebSettings settings = this.webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			this.webView.setWebViewClient(new CommonWebViewClient(this));
			this.webView.loadUrl(this.url);
			// The progress dialog is shown after loading has already started.
			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setMessage("正在加载中...");
			this.progressDialog.show();
			this.webView.reload();
		}
		this.backView.setVisibility(View.VISIBLE);
		this.titleView.setVisibility(View.VISIBLE);
		this.titleView.setText("");
	}

	@Override
	public void bindListeners() {
		this.backView.setOnClickListener(new CommonWebBackClickListener(this));
	}

	/**
	 * Finishes this screen, then starts MainActivity through the context field, which onCreate
	 * sets before any input can reach this method.
	 */
	void goBackToMain() {
		finish();
		Intent intent = new Intent(this.context, MainActivity.class);
		this.context.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youku_layout);
		this.context = this;
		findViews();
		initViews();
		bindListeners();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the WebView has history, back moves one page back and the event is consumed.
			// Otherwise goBackToMain runs and the event still passes to super.
			if (this.webView.canGoBack()) {
				this.webView.goBack();
				return true;
			}
			goBackToMain();
		}
		return super.onKeyDown(keyCode, event);
	}
}
