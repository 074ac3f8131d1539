/*
 * Downloads an image over OkHttp without blocking and delivers the decoded Bitmap on the main
 * thread. loadImage checks the URL and enqueues the request. Each outcome after that, whether a
 * failure, a non-success status or a decode error, ends in one listener call with a bitmap or
 * null, posted through deliverBitmap. loadImageIntoView uses loadImage, rounds the bitmap and sets
 * it on the ImageView only when one arrived.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.share.util.Util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This class is responsible for fetching user profile photo from the server.
 */
public class ImageLoader {

    private static String TAG = ImageLoader.class.getSimpleName();

    /**
     * Directly load image into an ImageView with rounded corners.
     *
     * @param client    OkHttpClient used to fetch response
     * @param context   Activity context for rounded corner purposes
     * @param imageUrl  url for the user image
     * @param imageView view to draw user image with rounded corners
     */
    public static void loadImageIntoView(OkHttpClient client, Context context, String imageUrl, final ImageView imageView) {
        // Checked before any request is made, so a null view fails on the caller's thread rather
        // than later in the callback.
        if (imageView == null) {
            throw new NullPointerException("ImageView should not be null");
        }
        // A null bitmap leaves the view's current image unchanged.
        loadImage(client, imageUrl, bitmap -> {
            if (bitmap != null) {
                ImageTransformer roundedCornerImage = ImageTransformer.getInstance();
                Drawable drawable = roundedCornerImage.createRoundedDrawable(context, bitmap);
                imageView.setImageDrawable(drawable);
            }
        });
    }

    static void loadImage(OkHttpClient client, String imageUrl, @NonNull final IAccountImageLoaderListener listener) {
        // An empty or unparsable URL returns without calling the listener at all, so a caller
        // waiting on it gets no call.
        if (Util.isEmpty(imageUrl) || HttpUrl.parse(imageUrl) == null) {
            return;
        }
        Request request = new Request.Builder().url(imageUrl).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverBitmap(null, listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response == null) {
                    deliverBitmap(null, listener);
                    return;
                }
                if (response.isSuccessful()) {
                    try {
                        // decodeStream returns null for data it cannot decode, and that null is
                        // delivered the same way as a failure.
                        Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                        deliverBitmap(bitmap, listener);
                    } catch (Exception e) {
                        deliverBitmap(null, listener);
                    } finally {
                        // Closing the body in finally releases the connection after both success
                        // and decode errors.
                        response.body().close();
                    }
                } else {
                    response.body().close();
                    deliverBitmap(null, listener);
                }
            }
        });
    }

    private static void deliverBitmap(final Bitmap bitmap, final IAccountImageLoaderListener listener) {
        // OkHttp runs callbacks on a background thread; posting to the main looper lets the
        // listener update views.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> listener.complete(bitmap));
    }

    public interface IAccountImageLoaderListener {
        void complete(Bitmap bitmap);
    }
}
