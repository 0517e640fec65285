/*
 * Process-wide holder: onCreate records the instance for getInstance, registers the FontAwesome
 * icons and trims the listings cache once per process start. The Volley queue and the image loader
 * are made on first use and then reused. The loader sends its requests through that same queue.
 */
package net.mirilio.bgtvguide;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import net.mirilio.bgtvguide.util.CacheManager;

/**
 * Application class: holds the one Volley queue and image loader, and starts Iconify and the
 * listings cache trim.
 */
public class AppController extends Application {

    /**
     * Set in onCreate, which runs before any activity is created, so getInstance returns null only
     * before that.
     */
    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Every IconDrawable needs the FontAwesome module registered first.
        Iconify.with(new FontAwesomeModule());
        new CacheManager(this).freeCache();
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built with the application context so the queue outlives any one screen.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // In-memory bitmap cache of an eighth of the heap, counted in KB.
            final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Uses the same unit as cacheSize, so the limit counts KB of pixel data.
                    return bitmap.getByteCount() / 1024;
                }
            };
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }
}
