/*
 * Reads colors from the current theme and checks for an AppCompat theme. Attribute lookups go
 * through a shared one-slot array and a per-thread TypedValue. Each obtained attribute array is
 * recycled in a finally block, so it is released even when a read throws.
 */
package unnamed;

import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.ColorUtils;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.R;

public class ThemeUtils {
    private static final ThreadLocal<TypedValue> typedValueHolder = new ThreadLocal();
    /**
     * A negative attribute id in a state set means that state must be absent, so this set matches
     * views that are not enabled.
     */
    static final int[] disabledStateSet = new int[]{-android.R.attr.state_enabled};
    static final int[] focusedStateSet = new int[]{android.R.attr.state_focused};
    static final int[] activatedStateSet = new int[]{android.R.attr.state_activated};
    static final int[] pressedStateSet = new int[]{android.R.attr.state_pressed};
    static final int[] checkedStateSet = new int[]{android.R.attr.state_checked};
    static final int[] selectedStateSet = new int[]{android.R.attr.state_selected};
    static final int[] notPressedNotFocusedStateSet = new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused};
    static final int[] emptyStateSet = new int[0];
    /**
     * Shared by getThemeColor and getThemeColorStateList; each call overwrites slot 0 with its
     * attribute before obtaining styles.
     */
    private static final int[] tempArray = new int[1];

    public ThemeUtils() {
    }

    public static int getThemeColor(Context context, int attr) {
        tempArray[0] = attr;
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, null, tempArray);
        try {
            // Returns 0 when the theme does not define the attribute.
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    public static ColorStateList getThemeColorStateList(Context context, int attr) {
        tempArray[0] = attr;
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, null, tempArray);
        try {
            return a.getColorStateList(0);
        } finally {
            a.recycle();
        }
    }

    public static int getDisabledThemeColor(Context context, int attr) {
        ColorStateList csl = getThemeColorStateList(context, attr);
        // A stateful list supplies its own disabled color, falling back to its default color.
        // Otherwise the plain color has its alpha scaled by the float resolved from the theme
        // attribute with the literal id shown.
        if (csl != null && csl.isStateful()) {
            return csl.getColorForState(disabledStateSet, csl.getDefaultColor());
        } else {
            TypedValue tv = getTypedValue();
            context.getTheme().resolveAttribute(16842803, tv, true);
            return getAlphaColor(context, attr, tv.getFloat());
        }
    }

    private static TypedValue getTypedValue() {
        TypedValue typedValue = typedValueHolder.get();
        if (typedValue == null) {
            typedValue = new TypedValue();
            typedValueHolder.set(typedValue);
        }

        return typedValue;
    }

    static int getAlphaColor(Context context, int attr, float factor) {
        int baseColor = getThemeColor(context, attr);
        // Scales only the alpha channel: an opaque color (alpha 255) with factor 0.5 gets
        // round(127.5) = 128.
        return ColorUtils.setAlphaComponent(baseColor, Math.round((float)Color.alpha(baseColor) * factor));
    }

    public static void checkAppCompatTheme(View view, Context context) {
        TypedArray a = context.obtainStyledAttributes(R.styleable.AppCompatTheme);
        try {
            // Only logs an error when windowActionBar is missing; it does not throw.
            if (!a.hasValue(R.styleable.AppCompatTheme_windowActionBar)) {
                Log.e("ThemeUtils", "View " + view.getClass() + " is an AppCompat widget that can only be used with a Theme.AppCompat theme (or descendant).");
            }
        } finally {
            a.recycle();
        }

    }
}
