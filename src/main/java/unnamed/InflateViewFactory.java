package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Creates the view for one tag while a layout is inflated; null lets the inflater create it.
 */
public interface InflateViewFactory {
    View createView(View parent, String name, Context context, AttributeSet attrs);
}
