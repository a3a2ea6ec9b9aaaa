/*
 * Backs ImageLoader with Glide. init sets Glide up by hand with GlideConfiguration unless Glide is
 * already set up. loadInto and loadBitmap turn a LoadRequest into a Glide request with the same
 * cache, placeholder, error and fallback settings and no animation. loadInto ends at an ImageView,
 * and loadBitmap ends at a target that forwards the result to a LoadCallback.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class ImageLoaderImpl implements ImageLoader.ImageLoaderEngine {

    @Override
    public void init(Context context) {
        // The check leaves an existing Glide instance untouched.
        if (!Glide.isSetup()) {
            context = context.getApplicationContext();
            GlideConfiguration glideConfiguration = new GlideConfiguration();
            GlideBuilder builder = new GlideBuilder(context);
            // The order matters: options must reach the builder before setup builds Glide, and
            // components can only be registered on the built instance from Glide.get.
            glideConfiguration.applyOptions(context, builder);
            Glide.setup(builder);
            glideConfiguration.registerComponents(context, Glide.get(context));
        }
    }

    @Override
    public void loadInto(final ImageLoader.LoadRequest loadRequest, ImageView imageView) {
        DrawableTypeRequest drawableTypeRequest = Glide
                .with(loadRequest.getContext())
                .load(loadRequest.getModel());
        GenericRequestBuilder requestBuilder;
        // GIF requests decode as animated GIF drawables, and everything else is decoded to a
        // bitmap, so an animated source shows only its first frame.
        if(loadRequest.isGif()) {
            requestBuilder = drawableTypeRequest.asGif();
        }else {
            requestBuilder = drawableTypeRequest.asBitmap();
        }

        // Disk caching is switched off only when it is disabled; otherwise Glide's default
        // strategy stays.
        if(!loadRequest.isDiskCacheEnabled()) {
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        // skipMemoryCache takes the inverse flag, so memoryCacheEnabled false gives
        // skipMemoryCache(true).
        requestBuilder.error(loadRequest.getErrorId())
                .placeholder(loadRequest.getPlaceholderId())
                .fallback(loadRequest.getFallbackId())
                .skipMemoryCache(!loadRequest.isMemoryCacheEnabled())
                .dontAnimate()
                .into(imageView);
    }

    @Override
    public void loadBitmap(final ImageLoader.LoadRequest loadRequest, final ImageLoader.LoadCallback callback) {
        // The result is always decoded as a bitmap, whatever isGif says, because the callback
        // accepts only a Bitmap.
        BitmapRequestBuilder bitmapRequestBuilder = Glide
                .with(loadRequest.getContext())
                .load(loadRequest.getModel()).asBitmap();
        if(!loadRequest.isDiskCacheEnabled()) {
            bitmapRequestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        bitmapRequestBuilder.error(loadRequest.getErrorId())
                .placeholder(loadRequest.getPlaceholderId())
                .fallback(loadRequest.getFallbackId())
                .skipMemoryCache(!loadRequest.isMemoryCacheEnabled())
                .dontAnimate()
                .into(new SimpleTarget() {
                    // SimpleTarget is used raw, so the resource arrives as an Object and is cast;
                    // asBitmap above makes it a Bitmap.
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        handleResource((Bitmap)resource,glideAnimation);
                    }

                    // If the request's Activity has finished or been destroyed in the meantime,
                    // the result is dropped, not queued.
                    public void handleResource(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (loadRequest.isContextValid()) {
                            callback.onResourceLoaded(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // super runs first, and the error reaches the callback only while the
                        // context is still valid.
                        super.onLoadFailed(e,errorDrawable);
                        if(loadRequest.isContextValid()) {
                            callback.onError(e);
                        }
                    }
                });
    }
}
