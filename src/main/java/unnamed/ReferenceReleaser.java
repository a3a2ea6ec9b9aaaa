package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Drops the references a removed component's views keep through their drawables: each drawable
 * holds its view as callback, so a drawable kept in a cache would keep the whole view tree alive.
 */
public final class ReferenceReleaser {

    private ReferenceReleaser() {
    }

    /** Clears the drawable callbacks in obj's view tree; anything that is not a View is left alone. */
    public static void release(Object obj) {
        if (obj instanceof View) {
            release((View) obj);
        }
    }

    private static void release(View view) {
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        if (view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            if (image != null) {
                image.setCallback(null);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                release(group.getChildAt(i));
            }
        }
    }
}
