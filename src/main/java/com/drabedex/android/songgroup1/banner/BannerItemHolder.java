/*
 * Builds the image view of one banner page and fills it with a picture Picasso loads from a url.
 * createView must run before update, because update loads into the view that createView made.
 */
package com.drabedex.android.songgroup1.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.drabedex.android.songgroup1.R;
import com.squareup.picasso.Picasso;

/**
 * One banner page: an image loaded from its url.
 */
public class BannerItemHolder {
    ImageView imageView;

    public View createView(Context context) {
        imageView = new ImageView(context);
        // FIT_XY stretches the picture to fill the whole page, whatever its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    public void update(Context context, String url) {
        Picasso.with(context).load(url).placeholder(R.drawable.item_loading)
                .error(R.drawable.item_loading).into(imageView);
    }
}
