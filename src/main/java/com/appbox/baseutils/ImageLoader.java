/*
 * Shows an image from a web address or a local file path in an ImageView. The public overloads all
 * lead into one private load that takes a placeholder resource and a corner radius. An address
 * starting with "http" is fetched asynchronously with the shared okhttp client and decoded on the
 * callback thread, then posted to the main thread for display. Anything else is decoded as a file
 * on the calling thread. A failed fetch or bytes that don't decode leave the placeholder showing.
 */
package com.appbox.baseutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.appbox.retrofithttp.RetrofitHttpManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/** Loads an image from a URL or a file path into an ImageView, showing the placeholder until then. */
public class ImageLoader {

    /**
     * Bound to the main looper so that views are only touched on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void load(ImageView view, String url) {
        load(view, url, 0, 0);
    }

    public static void load(ImageView view, String url, int placeholder) {
        load(view, url, placeholder, 0);
    }

    public static void loadImage(ImageView view, String url, int placeholder) {
        load(view, url, placeholder, 0);
    }

    public static void loadWithPlaceholder(ImageView view, String url, int placeholder) {
        load(view, url, placeholder, 0);
    }

    public static void loadRoundImage(ImageView view, String url, int radius, int placeholder) {
        load(view, url, placeholder, radius);
    }

    private static void load(final ImageView view, String url, int placeholder, final int radius) {
        if (view == null) {
            return;
        }
        // Zero means no placeholder, so the view keeps whatever image it already had until a
        // bitmap arrives.
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        if (StringUtil.isEmpty(url)) {
            return;
        }
        // Any value starting with "http", https included, goes to the network; every other
        // non-empty value is read synchronously as a file path.
        if (!url.startsWith("http")) {
            show(view, BitmapFactory.decodeFile(url), radius);
            return;
        }
        final String key = url;
        RetrofitHttpManager.getClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log("ImageLoader", "load failed " + key + ": " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    byte[] bytes = response.body() == null ? new byte[0] : response.body().bytes();
                    // A non-2xx status yields a null bitmap, which show ignores.
                    final Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                    mainHandler.post(() -> show(view, bitmap, radius));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void show(ImageView view, Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return;
        }
        // A radius of 0 or less shows the bitmap unrounded; the radius goes to setCornerRadius
        // unchanged.
        if (radius > 0) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
            drawable.setCornerRadius(radius);
            view.setImageDrawable(drawable);
        } else {
            view.setImageBitmap(bitmap);
        }
    }
}
