// Stand-in for the vendor SDK's ImageLoaderHelper: one shared ImageLoader for the app.
package com.talvefen.sdk.cache.image;

import android.content.Context;

import com.talvefen.sdk.volley.toolbox.ImageLoader;

public class ImageLoaderHelper {

    private static ImageLoaderHelper sInstance;
    private final ImageLoader mImageLoader = new ImageLoader();

    public static synchronized ImageLoaderHelper getInstance(Context context) {
        if (sInstance == null) sInstance = new ImageLoaderHelper();
        return sInstance;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
