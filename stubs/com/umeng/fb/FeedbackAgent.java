// Stand-in for the Umeng feedback SDK, which is not available: it has no server to sync with.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	public FeedbackAgent(Context context) {
	}

	public void closeAudioFeedback() {
	}

	public void sync() {
	}

	public void openFeedbackPush() {
	}
}
