/*
 * Opens LoginActivity when the stored "isLogin" int is 0, and UserActivity for any other value,
 * using the fragment's context.
 */
package com.drabedex.android.songgroup1.fragment;

import android.content.Intent;
import android.view.View;

import com.drabedex.android.songgroup1.LoginActivity;
import com.drabedex.android.songgroup1.UserActivity;
import com.drabedex.android.songgroup1.common.AppUtils;

class MeLoginClickListener implements View.OnClickListener {
    final FragmentPageMe fragment;

    MeLoginClickListener(FragmentPageMe fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.context, AppUtils.getInt(fragment.context, "isLogin") == 0
                ? LoginActivity.class : UserActivity.class));
    }
}
