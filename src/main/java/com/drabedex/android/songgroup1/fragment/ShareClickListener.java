/*
 * Click handler for FragmentPageMe; it needs the fragment to be attached, since getString and
 * startActivity go through it.
 */
package com.drabedex.android.songgroup1.fragment;

import android.content.Intent;
import android.view.View;

import com.drabedex.android.songgroup1.R;

/**
 * Offers the app's name to the system share sheet.
 */
class ShareClickListener implements View.OnClickListener {
    final FragmentPageMe fragment;

    ShareClickListener(FragmentPageMe fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, fragment.getString(R.string.app_name));
        // The chooser is titled "分享" and offers every app that accepts plain text.
        fragment.startActivity(Intent.createChooser(intent, "分享"));
    }
}
