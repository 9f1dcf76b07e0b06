/*
 * Holds the views of one song row: picture, name, download label, progress bar and status text.
 */
package com.drabedex.android.songgroup1.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SongViewHolder {
    ImageView picView;
    TextView nameText;
    public TextView downloadView;
    public ProgressBar progressBar;
    public TextView statusText;
}
