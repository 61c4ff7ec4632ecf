/*
 * Holds one process-wide helper that loads an image URL into an ImageView through Glide, bound to
 * the application context.
 */
package com.mv.kyshop.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageHelper {
    private static ImageHelper instance;
    private final Context context;

    private ImageHelper(Context context) {
        this.context = context;
    }

    public static synchronized ImageHelper getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context rather than the caller's stops the singleton from
            // holding an Activity after it is gone.
            instance = new ImageHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void display(ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }
}
