/*
 * Crops an avatar image to a circle at the requested output size. It keeps a fixed identity so
 * that Glide's memory and disk caches treat every instance as the same transformation.
 */
package com.lorrolio.apps.igub2.ui;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that crops an image to a circle, for avatars.
 */
public class MyCircleTransform extends BitmapTransformation {

    /**
     * The same constant feeds the disk cache key and hashCode, so both stay consistent.
     */
    private static final String ID = "com.lorrolio.apps.igub2.ui.MyCircleTransform";
    private static final byte[] ID_BYTES = ID.getBytes(StandardCharsets.UTF_8);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public boolean equals(Object o) {
        // Every instance counts as equal, which matches the constant hashCode.
        return o instanceof MyCircleTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
