/*
 * Applies a view's skin entries for a theme, and marks the view with that theme in a tag so a
 * second call with the same theme does nothing. Each entry pairs a resource name with a
 * SkinAttrType, which makes the actual change.
 */
package unnamed;

import android.view.View;

import com.common.library.skin.SkinAttrType;
import com.common.library.skin.SkinTheme;
import com.evtanix.android.futures.R;

import java.util.List;

public class SkinApplier {

    public static void applySkin(View view, List<SkinAttrEntry> skinAttrs, SkinTheme theme) {
        if(skinAttrs == null || skinAttrs.isEmpty()) {
            return;
        }

        // The theme is compared by identity; SkinManager.addSkinAttrs clears this tag to force the
        // skin to be applied again.
        Object tag = view.getTag(R.id.skin_skinAttrs_theme);
        if (tag == theme) {
            return;
        }
        view.setTag(R.id.skin_skinAttrs_theme, theme);

        // Walks from the last entry to the first, so the first entry in the list is applied last.
        for (int i = skinAttrs.size() - 1; i >= 0; i--) {
            SkinAttrEntry skinAttrEntry = skinAttrs.get(i);
            skinAttrEntry.applyTo(view);
        }

        // A ShapeView has useShape() called after all its entries are applied.
        if (view instanceof ShapeView) {
            ((ShapeView) view).useShape();
        }

    }

    public static class SkinAttrEntry {
        private String resourceName;
        private SkinAttrType attrType;

        public SkinAttrEntry(String resourceName, SkinAttrType attrType) {
            this.resourceName = resourceName;
            this.attrType = attrType;
        }


        /**
         * Does nothing for a view that the type does not support.
         */
        private void applyTo(View view) {
            if (!attrType.supports(view)) {
                return;
            }
            attrType.apply(view, resourceName);
        }

        /**
         * Equality and hash use only attrType, so two entries of the same type with different
         * resources are equal. Callers remove an entry before adding it to keep one entry per
         * type.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (!(o instanceof SkinAttrEntry)) return false;

            SkinAttrEntry that = (SkinAttrEntry) o;
            return attrType == that.attrType;

        }

        @Override
        public int hashCode() {
            return attrType.hashCode();
        }
    }
}
