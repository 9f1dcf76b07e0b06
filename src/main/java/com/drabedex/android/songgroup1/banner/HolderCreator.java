/*
 * The banner casts what this returns to BannerItemHolder, so nothing else may be returned.
 */
package com.drabedex.android.songgroup1.banner;

/**
 * Makes a new BannerItemHolder for each banner page.
 */
public interface HolderCreator {
    Object create();
}
