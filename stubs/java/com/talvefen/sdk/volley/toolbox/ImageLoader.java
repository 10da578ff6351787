// Stand-in for the vendor SDK's Volley ImageLoader: fetches http images on a background thread, caches them, answers on the main looper.
package com.talvefen.sdk.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.talvefen.sdk.volley.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    public interface ImageListener {
        /** Called at once (isImmediate, bitmap null unless cached) and again when the image has arrived. */
        void onResponse(ImageContainer response, boolean isImmediate);

        void onErrorResponse(VolleyError error);
    }

    public static class ImageContainer {
        private final String mUrl;
        private Bitmap mBitmap;

        ImageContainer(String url, Bitmap bitmap) {
            mUrl = url;
            mBitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public String getRequestUrl() {
            return mUrl;
        }
    }

    /**
     * Volley's ImageLoader is given its cache by the caller and keys it by URL and size, while
     * this stub builds its own cache and keys it by URL alone.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volley's ImageLoader throws when get is called off the main thread and shares one request
     * among callers of the same URL, while this stub makes no thread check and starts a new
     * download on every cache miss.
     */
    public ImageContainer get(final String url, final ImageListener listener) {
        final ImageContainer container = new ImageContainer(url, mCache.get(url));
        listener.onResponse(container, true);
        if (container.mBitmap != null) return container;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = download(url);
                    mCache.put(url, bitmap);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            container.mBitmap = bitmap;
                            listener.onResponse(container, false);
                        }
                    });
                } catch (final Exception e) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onErrorResponse(new VolleyError(e));
                        }
                    });
                }
            }
        });
        return container;
    }

    private static Bitmap download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) throw new IOException("not an image: " + url);
                return bitmap;
            }
        } finally {
            conn.disconnect();
        }
    }
}
