// Stand-in for the vendor SDK's Volley NetworkImageView: an ImageView showing an http image through ImageLoader, with a default image.
package com.talvefen.sdk.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talvefen.sdk.volley.VolleyError;

public class NetworkImageView extends ImageView {

    private String mUrl;
    private int mDefaultImageId;
    private Bitmap mDefaultBitmap;
    private boolean mLoaded;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(final String url, ImageLoader imageLoader) {
        mUrl = url;
        mLoaded = false;
        showDefault();
        if (TextUtils.isEmpty(url)) return;
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // a later setImageUrl (e.g. a recycled list row) wins over this answer
                if (response.getBitmap() != null && url.equals(mUrl)) {
                    mLoaded = true;
                    setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
        mDefaultBitmap = null;
        if (!mLoaded) showDefault();
    }

    /** Shows the bitmap at once; it stays the default until an image is loaded. */
    public void setDefaultImageBitmap(Bitmap bitmap) {
        mDefaultBitmap = bitmap;
        mLoaded = false;
        showDefault();
    }

    private void showDefault() {
        if (mDefaultBitmap != null) {
            setImageBitmap(mDefaultBitmap);
        } else if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        } else {
            setImageDrawable(null);
        }
    }
}
