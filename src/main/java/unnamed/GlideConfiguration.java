/*
 * Sets up Glide's disk cache, memory cache, bitmap pool and decode format, and registers no custom
 * components. ImageLoaderImpl.init calls applyOptions before Glide.setup and registerComponents
 * after it.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.evtanix.android.futures.R;

public class GlideConfiguration implements GlideModule {

    /**
     * Glide keeps its request on each view under the glide_tag_id tag, not the plain view tag, so
     * code that calls setTag(Object) on the same views does not clash with it.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Apply options to the builder here.
        ViewTarget.setTagId(R.id.glide_tag_id);
        // 200 * 1024 * 1024 is 209,715,200 bytes, kept in a subdirectory named "img". The memory
        // cache below holds 8,388,608 bytes and the bitmap pool 10,485,760 bytes.
        DiskCache.Factory cache = new ExternalCacheDiskCacheFactory(context, "img", 200 * 1024 * 1024);
        builder.setDiskCache(cache)
                .setMemoryCache(new LruResourceCache(8 * 1024 * 1024))
                .setBitmapPool(new LruBitmapPool(10 * 1024 * 1024))
                .setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // register ModelLoaders here.
    }
}
