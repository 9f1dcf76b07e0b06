/*
 * Receives a tap on a banner page, given as that page's index in the url list.
 */
package com.drabedex.android.songgroup1.banner;

public interface BannerItemClickListener {
    void onItemClick(int position);
}
