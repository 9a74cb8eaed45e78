/*
 * Loads an image from a URL into an ImageView. Each call starts its own worker thread, downloads
 * the image with OkHttp and decodes the bytes into a Bitmap. The result is then posted to the main
 * looper, because views may only be changed on the UI thread. Failures are logged and leave the
 * view as it was.
 */
package com.lorlenix.wygamesdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads an image from a URL into an ImageView: downloaded on a worker thread, set on the main thread.
 */
public class ImageLoader {

    public static void loadImage(final String url, final ImageView imageView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Try-with-resources closes both the response and its stream, whether decoding
                // succeeds or fails.
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                     InputStream in = response.body().byteStream()) {
                    // decodeStream returns null for data it cannot decode; in that case the view
                    // is left unchanged.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any download or decode error ends up here, with the URL in the message.
                    LogUtils.error("load image failed: " + url + " " + e);
                }
            }
        }).start();
    }
}
