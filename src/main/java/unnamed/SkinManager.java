/*
 * Holds the current skin theme and tracks skinned views per SkinViewsHolder, which it finds
 * through each view's context. Skin entries are stored on each view as a tag. A shared attach
 * listener adds a view to its holder's list and applies the skin when the view is attached, and
 * removes it from the list when it is detached. applyThemeToViews reads the theme again and
 * reapplies it to a holder's views, while SkinResources resolves names with the theme's suffix.
 * init must run first, because it creates that SkinResources.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.common.library.skin.SkinAttrType;
import com.common.library.skin.SkinTheme;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class SkinManager {

    private static final SkinManager instance = new SkinManager();

    private SkinManager() {

    }

    private SkinResources skinResources;
    /**
     * Starts as DAY, so a first updateTheme that finds DAY changes nothing and the suffix stays
     * unset, which SkinResources treats as no suffix.
     */
    private SkinTheme theme = SkinTheme.DAY;

    public SkinResources getSkinResources() {
        return skinResources;
    }

    /**
     * The suffix changes only when the theme changes. NIGHT turns "theme_bg" into
     * "theme_bg_night"; any other theme uses the bare name.
     */
    private void updateTheme(){
        SkinTheme oldTheme = theme;
        int newTheme = ThemeManager.getCurrentTheme();
        theme = SkinTheme.fromValue(newTheme);
        if (oldTheme == theme) {
            return;
        }
        if (theme == SkinTheme.NIGHT) {
            skinResources.setSuffix("_night");
        } else {
            skinResources.setSuffix("");
        }
    }

    public static SkinManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        context = context.getApplicationContext();
        skinResources = new SkinResources(context.getResources(), context.getPackageName());
        updateTheme();
    }

    /**
     * One listener is shared by all views; it unregisters itself from views that have no entries
     * or no holder.
     */
    private View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {

        @Override
        public void onViewAttachedToWindow(View v) {
            List<SkinApplier.SkinAttrEntry> attrs = getSkinAttrs(v);
            if (attrs == null || attrs.isEmpty()) {
                v.removeOnAttachStateChangeListener(this);
                return;
            }
            // A view is added only once, so repeated attaches do not duplicate it in the holder's
            // list.
            List<View> views = getSkinViews2(v.getContext());
            if (views == null) {
                v.removeOnAttachStateChangeListener(this);
                return;
            }
            if (!views.contains(v)) {
                views.add(v);
            }
            SkinApplier.applySkin(v, attrs, theme);

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
              List<View> views = getSkinViews2(v.getContext());
            if (views == null) {
                v.removeOnAttachStateChangeListener(this);
                return;
            }
            // Detached views leave the list, so applyThemeToViews reaches only views that are
            // still attached.
            views.remove(v);
        }
    };


    public void setSkinAttrs(View view, List<SkinApplier.SkinAttrEntry> skinAttrs) {
        if (view == null) return;
        // Removing the listener first keeps at most one registration per view when this is called
        // again.
        view.removeOnAttachStateChangeListener(attachListener);
        // When no holder is found, the view is left with no listener and its entries are not
        // stored.
        if (getSkinViews2(view.getContext()) == null) return;
        setSkinAttrsTag(view, skinAttrs);
        view.addOnAttachStateChangeListener(attachListener);
        // A view already on screen gets no attach event, so the attach logic is run directly.
        if (view.isAttachedToWindow()) {
            attachListener.onViewAttachedToWindow(view);
        }
    }

    /**
     * Walks down ContextWrapper base contexts until one is a SkinViewsHolder. For example, a
     * ContextThemeWrapper around a holder Activity finds that Activity. Returns null when the
     * chain ends anywhere else.
     */
    public List<View> getSkinViews2(Context context) {
        if (context instanceof SkinViewsHolder) {
            return ((SkinViewsHolder) context).getSkinViews();
        }
        if (context instanceof ContextWrapper) {
            return getSkinViews2(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public void setSkinAttr(View view, SkinAttrType skinAttrType, int id) {
        if (getSkinViews2(view.getContext()) == null) return;

        // Returns null when the resource name does not start with "theme" or the type does not
        // fit; addSkinAttrs logs a null entry and skips it.
        SkinApplier.SkinAttrEntry skinAttrEntry = SkinAttrParser.parseSkinAttr(view, skinAttrType, id);

        addSkinAttrs(view, skinAttrEntry);

    }

    /**
     * Merges entries into the view's list. An entry of an existing type replaces the old one and
     * moves to the end. The result is stored and applied at once, even to a view already skinned
     * with the current theme.
     */
    public void addSkinAttrs(View view, SkinApplier.SkinAttrEntry... entries) {
        if (view == null || entries == null || entries.length == 0) return;

        if (getSkinViews2(view.getContext()) == null) return;

        // The stored list itself is changed in place.
        List<SkinApplier.SkinAttrEntry> skinAttrs = getSkinAttrs(view);

        if (skinAttrs == null) skinAttrs = new ArrayList<>();
        for (SkinApplier.SkinAttrEntry entry : entries)
            if (entry == null) {
                CommonKt.logWithTag("SkinManager", "unsupport res");
                continue;
            } else {
                skinAttrs.remove(entry);
                skinAttrs.add(entry);
            }
        // Clearing the theme tag makes the next applySkin run even if the view already shows the
        // current theme. If the view is attached, setSkinAttrs applies the skin and tags the view
        // again, so the explicit call below returns at once; that call does the work only for
        // detached views.
        view.setTag(R.id.skin_skinAttrs_theme, null);
        setSkinAttrs(view, skinAttrs);
        SkinApplier.applySkin(view, skinAttrs, theme);

    }

    /**
     * An unchecked cast of the tag; returns null when no entries have been set.
     */
    private List<SkinApplier.SkinAttrEntry> getSkinAttrs(View view) {
        return (List<SkinApplier.SkinAttrEntry>) view.getTag(R.id.skin_skinAttrs_tag);
    }

    private void setSkinAttrsTag(View view, List<SkinApplier.SkinAttrEntry> skinAttrs) {
        view.setTag(R.id.skin_skinAttrs_tag, skinAttrs);
    }

    public void applyThemeToViews(SkinViewsHolder holder) {
        // The theme is read again first. Views already marked with it are skipped by applySkin, so
        // repeated calls without a theme change cost only the tag checks.
        updateTheme();
        List<View> views = holder.getSkinViews();
        if (views == null || views.isEmpty()) {
            return;
        }
        for (View view : views) {
            SkinApplier.applySkin(view, getSkinAttrs(view), theme);
        }
    }

    /**
     * 遍历view树逐级apply
     */
    public void applyTheme(View view) {
        // Applies to children first, then to the view itself. This works on any subtree, whether
        // or not it is registered with a holder, and views without entries are skipped.
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int childNum = vg.getChildCount();
            for (int i = 0; i < childNum; i++) {
                applyTheme(vg.getChildAt(i));
            }
        }
        SkinApplier.applySkin(view, getSkinAttrs(view), theme);
    }

    /**
     * Goes through the singleton, so init must have run. Maps an id to the resource of the same
     * name for the current theme.
     */
    public static int getSkinId(int resId) {
        return SkinManager.getInstance().getSkinResources().getEntryId(resId);
    }

    /**
     * Only the holder's list is emptied; views keep their listener and tags and rejoin the list
     * when next attached.
     */
    public void clearSkinViews(SkinViewsHolder holder) {
        List<View> views = holder.getSkinViews();
        if (views != null) {
            views.clear();
        }
    }

}
