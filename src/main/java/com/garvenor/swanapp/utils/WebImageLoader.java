/*
 * Configures the shared Universal Image Loader singleton with memory and disk caches and default
 * display options, then offers blocking image loads and disk-cache lookups by URL. The constructor
 * runs this configuration, so every WebImageLoader instance initializes and holds the same global
 * ImageLoader. getOptions supplies the defaults for any display request that does not pass its own
 * options.
 */
package com.garvenor.swanapp.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.garvenor.swanapp.R;

import java.io.File;

/**
 * 网络图片 加载 缓存 管理
 */
public class WebImageLoader {

    private Context context;

    private ImageLoader imageLoader;

    public WebImageLoader(Context context) {
        this.context = context;
        imageLoader = getWebImageLoader();
    }

    public ImageLoader getWebImageLoader() {


        // The directory name is relative; StorageUtils resolves it to a cache directory for this
        // Context.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "imageloader/Cache");
        //config是imageloader的配置
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(320, 480) // default = device screen dimensions 内存缓存文件的最大长宽
                .threadPoolSize(5)//配置线程池的大小
                .threadPriority(Thread.NORM_PRIORITY - 2) //设置当前线程的优先级
                .denyCacheImageMultipleSizesInMemory() //配置内存缓存中只允许缓存一种 URI 对应的一种图片尺寸。
                .memoryCache(new LruMemoryCache(10 * 1024 * 1024))//内存缓存的最大及使用的缓存管理算法
                .memoryCacheSize(5 * 1024 * 1024)//设置缓存的大小
                .diskCacheSize(200 * 1024 * 1024)//设置磁盘缓存的大小
                .diskCache(new UnlimitedDiskCache(cacheDir))//设置磁盘缓存的类型
                .diskCacheFileNameGenerator(new OriginalFileNameGenerator())//自己定义cache图片名及路径
                .tasksProcessingOrder(QueueProcessingType.LIFO)//后进先出
                .defaultDisplayImageOptions(getOptions())
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))//网络连接超时时间为5S，读取超时时间是30S
                .build();// 开始构建
        // init acts on the process-wide singleton, so the caches and options set here affect every
        // ImageLoader.getInstance caller in the app.
        ImageLoader.getInstance().init(config);

        return ImageLoader.getInstance();

    }

    /**
     * DisplayImageOptions 是用于设置图片显示的类
     *
     * @return
     */
    public DisplayImageOptions getOptions() {
        // Empty or failed URIs show the error drawable. Views are reset before each load, so a
        // reused view does not keep showing its previous image while the new one loads.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.error)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.error)//设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.NONE)//保留原来的尺寸
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型,色彩导致的问题
                .resetViewBeforeLoading(true)//设置图片在下载前是否重置，复位
                .build();//构建完成
        return options;
    }

    /**
     * Blocks the calling thread until the image has been downloaded or read from cache and then
     * decoded.
     */
    public Bitmap getBitMapByWebImageUrl(String webImageUrl) {
        return imageLoader.loadImageSync(webImageUrl);
    }

    /**
     * Looks up the disk-cache file for the URL; OriginalFileNameGenerator makes the full URL the
     * cache file name.
     */
    public String getLocalFilePathOfWebImage(String webImageUrl) {
        return imageLoader.getDiscCache().get(webImageUrl).getPath();
    }

}
