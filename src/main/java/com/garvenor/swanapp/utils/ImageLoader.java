/*
 * Wraps the universal-image-loader singleton with per-instance display options, and adds a static
 * helper that decodes a stream into a downscaled Bitmap. Each instance builds its options at
 * construction. The shared loader is started lazily on the first getImageLoader call, with the
 * application context, so a constructor call does not use the Context.
 */
package com.garvenor.swanapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.garvenor.swanapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 网络图片加载（universal-image-loader），加载中和失败时显示给定的图片
 */
public class ImageLoader {

    /**
     * These bound getSmallBitmap: halving continues while the halved width is at least 480 or the
     * halved height is at least 800.
     */
    private static final int SMALL_WIDTH = 480;
    private static final int SMALL_HEIGHT = 800;

    private final Context context;
    private final DisplayImageOptions options;

    public ImageLoader(Context context) {
        this(context, R.drawable.loading, R.drawable.error);
    }

    /**
     * 只保存参数：Activity 的字段初始化时也可以创建
     */
    public ImageLoader(Context context, int loadingResId, int failResId) {
        this.context = context;
        // The failure image serves both empty and failed URIs, and images are cached in memory and
        // on disk.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingResId)
                .showImageForEmptyUri(failResId)
                .showImageOnFail(failResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public com.nostra13.universalimageloader.core.ImageLoader getImageLoader() {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The process-wide singleton is started only once, so later instances reuse the first
        // configuration.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }

    public void loadImage(ImageView imageView, String url) {
        getImageLoader().displayImage(url, imageView, options);
    }

    public void loadImage(String url, ImageView imageView) {
        // Same as the other overload, with the arguments in swapped order.
        loadImage(imageView, url);
    }

    /**
     * 按比例缩小读取，避免大图占满内存
     */
    public static Bitmap getSmallBitmap(InputStream inputStream) {
        byte[] bytes;
        try {
            // The whole stream is buffered because it is decoded twice, once for bounds and once
            // for pixels. The stream is not closed here.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = inputStream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            bytes = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure returns null.
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int sampleSize = 1;
        // For a 2000x3000 image, sampleSize goes to 2 (1000 ≥ 480), then to 4 (500 ≥ 480), and
        // stops at 4 (250 and 375 are both below the bounds), giving about 500x750. Undecodable
        // data reports -1 sizes, so sampleSize stays 1.
        while (options.outWidth / (sampleSize * 2) >= SMALL_WIDTH || options.outHeight / (sampleSize * 2) >= SMALL_HEIGHT) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // sampleSize is always a power of two, which the decoder applies exactly.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
