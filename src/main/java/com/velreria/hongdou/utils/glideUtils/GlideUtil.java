/*
 * Clears Glide's disk cache on a new background thread and its memory cache on the calling thread,
 * both through the Glide instance of the application context.
 */
package com.velreria.hongdou.utils.glideUtils;

import com.bumptech.glide.Glide;
import com.velreria.hongdou.MainApplication;

/**
 * Glide 缓存清理
 */
public class GlideUtil {

    /** 清除磁盘缓存（须在子线程执行，这里自己开线程） */
    public static void clearCacheDiskSelf() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Glide requires clearDiskCache off the main thread; each call starts a fresh
                // thread, and the caller is not told when it ends.
                Glide.get(MainApplication.getContext()).clearDiskCache();
            }
        }).start();
    }

    /** 清除内存缓存（主线程） */
    public static void clearCacheMemory() {
        // Glide requires clearMemory on the main thread.
        Glide.get(MainApplication.getContext()).clearMemory();
    }
}
