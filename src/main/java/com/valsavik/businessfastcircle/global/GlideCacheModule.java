package com.valsavik.businessfastcircle.global;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

/**
 * Glide 的磁盘缓存放在 &lt;外部缓存目录&gt;/glide，即设置页（SetActivityActivity）计算大小和清除缓存的目录。
 * Glide's annotation processor is not part of the build, so Glide finds this module through its
 * meta-data entry (value "GlideModule") in AndroidManifest.xml.
 */
public class GlideCacheModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new ExternalPreferredCacheDiskCacheFactory(context, "glide", DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }
}
