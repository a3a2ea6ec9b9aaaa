/*
 * Loads an image into an ImageView or hands a Bitmap to a callback. Callers build a LoadRequest
 * with with(context), set fields through chained setters, then call into. into checks the
 * request's context, then passes the request to a lazily created process-wide ImageLoader, which
 * forwards it to its ImageLoaderEngine. That engine is always an ImageLoaderImpl, set up once in
 * the singleton's constructor with the application context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageLoader {
    /**
     * volatile so that the double-checked locking in getInstance sees a fully constructed
     * instance.
     */
    private static volatile ImageLoader instance;
    private ImageLoaderEngine engine;

    /**
     * Runs only under the lock in getInstance and only receives an application context.
     */
    private ImageLoader(Context context) {
        engine = new ImageLoaderImpl();
        engine.init(context);
    }


    /**
     * Each call returns a fresh request; nothing loads until into is called.
     */
    public static LoadRequest with(Context context) {
        return new LoadRequest(context);
    }

    private static ImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    // The application context is used, so the singleton does not keep the first
                    // caller's Activity alive.
                    instance = new ImageLoader(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void load(LoadRequest loadRequest, ImageView imageView) {
        engine.loadInto(loadRequest, imageView);
    }

    public void load(LoadRequest loadRequest, LoadCallback callback) {
        engine.loadBitmap(loadRequest, callback);
    }

    public static class LoadRequest {
        private Object model;
        /**
         * A weak reference, so a pending request does not keep an Activity alive; getContext
         * returns null once the context has been collected.
         */
        private WeakReference<Context> contextRef;
        /**
         * Resource ids default to 0, caching defaults to on and output to a bitmap;
         * ImageLoaderImpl passes these values to Glide unchanged.
         */
        private int errorId;
        private int placeholderId;
        private int fallbackId;
        private boolean memoryCacheEnabled = true;
        private boolean diskCacheEnabled = true;
        private boolean gif = false;

        private LoadRequest(Context context) {
            contextRef = new WeakReference<>(context);
        }

        public LoadRequest setPlaceholderId(int placeholderId) {
            this.placeholderId = placeholderId;
            return this;
        }

        public boolean isGif() {
            return gif;
        }

        public LoadRequest setModel(Object model) {
            this.model = model;
            return this;
        }

        public Context getContext() {
            return contextRef.get();
        }

        public int getErrorId() {
            return errorId;
        }

        public int getPlaceholderId() {
            return placeholderId;
        }

        public int getFallbackId() {
            return fallbackId;
        }

        public boolean isMemoryCacheEnabled() {
            return memoryCacheEnabled;
        }

        public boolean isDiskCacheEnabled() {
            return diskCacheEnabled;
        }

        public Object getModel() {
            return model;
        }

        /**
         * Does nothing when the request's Activity is finishing or destroyed.
         */
        public void into(ImageView imageView) {
            if (!isContextValid()) {
                return;
            }
            ImageLoader.getInstance(getContext()).load(this, imageView);
        }

        public void into(LoadCallback callback) {
            if (!isContextValid()) {
                return;
            }
            ImageLoader.getInstance(getContext()).load(this, callback);
        }

        /**
         * Only an Activity context can fail this check; any other context, including null from a
         * cleared reference, counts as valid.
         */
        public boolean isContextValid() {
            Context context = getContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing()) return false;
                // Activity.isDestroyed exists only from API 17, so on older devices isFinishing is
                // the only check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                    return false;
                }
            }
            return true;
        }

    }


    /**
     * onResourceLoaded must be implemented, while onError does nothing unless overridden.
     */
    public static abstract class LoadCallback {
        public abstract void onResourceLoaded(Bitmap bitmap);

        public void onError(Throwable e) {

        }
    }

    /**
     * init runs once, from the ImageLoader constructor, before any load call.
     */
    public interface ImageLoaderEngine {
        void init(Context context);

        void loadInto(LoadRequest loadRequest, ImageView imageView);

        void loadBitmap(LoadRequest loadRequest, LoadCallback callback);
    }
}
