package unnamed;

import androidx.appcompat.widget.ResourcesWrapper;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Hands out resources, assets and theme through a resources wrapper bound to this context instead
 * of the base context's own.
 */
public class ThemedContextWrapper extends ContextWrapper {

    private final Resources wrappedResources;

    private final Resources.Theme wrappedTheme;

    /**
     * Weak references let a wrapper be collected once nothing else holds it. The list is only
     * touched under sCacheLock.
     */
    private static ArrayList<WeakReference<ThemedContextWrapper>> sContextCache;

    private static final Object sCacheLock = new Object();

    public static Context wrap(Context context) {
        if (!needsWrap(context)) {
            return context;
        }
        synchronized (sCacheLock) {
            // Check if we can find it in our cache first...
            if (sContextCache == null) {
                sContextCache = new ArrayList<>();
            } else {
                // We need to walk the cache and clear any null references
                for (int i = sContextCache.size() - 1; i >= 0; i--) {
                    // The scan runs from the end so that remove(i) never skips the entry that
                    // shifts into slot i.
                    final WeakReference<ThemedContextWrapper> ref
                            = sContextCache.get(i);
                    if (ref == null || ref.get() == null) {
                        sContextCache.remove(i);
                    }
                }
                // Now loop through the cache to find the entry with the same context.
                // We can't use indexOf() here as the Context implementations may have a custom
                // equals() implementation
                for (int i = sContextCache.size() - 1; i >= 0; i--) {
                    final WeakReference<ThemedContextWrapper> ref =
                            sContextCache.get(i);
                    final ThemedContextWrapper cachedIflr = ref != null ? ref.get() : null;
                    if (cachedIflr != null && cachedIflr.getBaseContext() == context) {
                        return cachedIflr;
                    }
                }
            }

            // Reached when the cache was just created or no live entry wraps this exact context.
            // The new wrapper is cached before it is returned.
            final ThemedContextWrapper iflr = new ThemedContextWrapper(context);
            sContextCache.add(new WeakReference<>(iflr));
            return iflr;
        }

    }

    /**
     * Returns false when wrapping would stack a second wrapper, or when API 21+ lacks themed
     * resource support.
     */
    private static boolean needsWrap(Context context) {
        // If the Context is already a ThemedContextWrapper, or its resources are a ResourcesWrapper
        // or ThemedResourcesWrapper, we don't need to wrap it again...
        return !(context instanceof ThemedContextWrapper
                || context.getResources() instanceof ResourcesWrapper
                || context.getResources() instanceof ThemedResourcesWrapper
                // API v21+ only wraps the Context if themed resources are supported
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !ThemedResourcesWrapper.supportsThemedResources()));
    }

    private ThemedContextWrapper(Context base) {
        super(base);

        // The wrapped resources are basically a version of the base impl but which hook
        // into this context

        if (ThemedResourcesWrapper.supportsThemedResources()) {
            wrappedResources = new ThemedResourcesWrapper(this, base.getResources());

            // The theme comes from the wrapped resources so lookups go through them. It then
            // copies the base theme's current attributes.
            wrappedTheme = wrappedResources.newTheme();
            wrappedTheme.setTo(base.getTheme());
        } else {
            wrappedResources = new ResourcesWrapper(this, base.getResources());
            // A null theme makes getTheme and setTheme fall back to the base context.
            wrappedTheme = null;
        }

    }

    @Override
    public Resources.Theme getTheme() {
        return wrappedTheme == null ? super.getTheme() : wrappedTheme;
    }

    @Override
    public void setTheme(int resid) {
        if (wrappedTheme == null) {
            super.setTheme(resid);
        } else {
            // force = true lets the style override attributes the theme already holds.
            wrappedTheme.applyStyle(resid, true);
        }
    }

    @Override
    public Resources getResources() {
        return wrappedResources;
    }

    @Override
    public AssetManager getAssets() {
        return wrappedResources.getAssets();
    }

}
