/*
 * Empty activity with only what BaseActivity provides.
 */
package com.drabedex.android.songgroup1;

public class VideoViewBuffer extends BaseActivity {
}
