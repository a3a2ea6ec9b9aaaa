/*
 * Makes a linear layout act as a radio group: among the compound buttons found in its children, at
 * most one is checked at a time, and its id is kept in checkedId (-1 means none). addView
 * registers each child's first compound button and takes over a button that arrives already
 * checked. The hierarchy listener then attaches CheckedChangeHandler to the button, and the
 * handler unchecks the previous choice when another button is checked. The internalChange flag
 * marks check changes made by the group itself, so the handler skips its own bookkeeping for them.
 * Group changes go to CheckedChangeCallback, and every button change also goes to the optional
 * per-view listener.
 */
package com.common.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

public class ShapeRadioGroup extends ShapeLinearLayout {
    /**
     * Buttons keyed by view id. Entries are added in addView and removed in onChildViewRemoved.
     * The getter returns this map itself, not a copy.
     */
    private SparseArray<CompoundButton> compoundButtons;
    private int checkedId;
    /**
     * True while the group itself changes a button's check state. CheckedChangeHandler still
     * forwards those events to the view listener, but does not update checkedId for them.
     */
    private boolean internalChange;
    private CheckedChangeCallback checkedChangeListener;
    private CompoundButton.OnCheckedChangeListener childChangeListener;
    private HierarchyListener hierarchyListener;
    private CompoundButton.OnCheckedChangeListener viewCheckedChangeListener;

    public ShapeRadioGroup(final Context context) {
        super(context);
        checkedId = -1;
        internalChange = false;
        compoundButtons = new SparseArray<>();
        init();
    }

    public ShapeRadioGroup(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        checkedId = -1;
        internalChange = false;
        compoundButtons = new SparseArray<>();
        init();
    }

    public SparseArray<CompoundButton> getCompoundButtonChild() {
        return compoundButtons;
    }

    private void init() {
        checkedId = -1;
        childChangeListener = new CheckedChangeHandler();
        hierarchyListener = new HierarchyListener();

        // Goes through super because this class's own setOnHierarchyChangeListener only stores a
        // delegate. The internal listener therefore stays installed, and the caller's listener is
        // called after it.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    @Override
    public void setOnHierarchyChangeListener(
            final OnHierarchyChangeListener listener) {
        hierarchyListener.delegate = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // During inflation, addView may already have recorded a checked child. That child is
        // checked again here under internalChange so the handler ignores it, and setCheckedId sees
        // the same id and does not notify a second time.
        if (checkedId != -1) {
            internalChange = true;
            setChildChecked(checkedId, true);
            internalChange = false;
            setCheckedId(checkedId);
        }
    }

    /**
     * Depth-first search that returns the view itself or the first compound button below it. Only
     * one button per added child is ever tracked.
     */
    private static CompoundButton findCompoundButton(final View v) {
        if (v instanceof CompoundButton) {
            return (CompoundButton) v;
        }

        if (v instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) v;
            final int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                final CompoundButton c = findCompoundButton(vg.getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }

        return null;
    }

    @Override
    public void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
        final CompoundButton b = findCompoundButton(child);
        if (b != null) {
            // A button without an id gets a generated one, so it can be stored in the map and
            // later found by findViewById.
            if (b.getId() == View.NO_ID) {
                b.setId(View.generateViewId());
            }
            compoundButtons.put(b.getId(), b);
            // A child that is added already checked replaces the current choice. This runs before
            // super.addView, so the group callback fires before the child is attached and before
            // its change handler is installed.
            if (b.isChecked()) {
                internalChange = true;
                if (checkedId != -1) {
                    setChildChecked(checkedId, false);
                }
                internalChange = false;
                setCheckedId(b.getId());
            }
        }
        super.addView(child, index, params);
    }

    /**
     * Example: with 5 checked, check(7) unchecks 5, whose handler then calls setCheckedId(5),
     * which returns early. Checking 7 fires the handler, which sets the id to 7 and notifies. The
     * final setCheckedId(7) then does nothing.
     */
    public void check(final int id) {
        if (id != -1 && id == checkedId) {
            return;
        }

        if (checkedId != -1) {
            setChildChecked(checkedId, false);
        }

        if (id != -1) {
            setChildChecked(id, true);
        }

        setCheckedId(id);
    }

    private void setCheckedId(final int id) {
        // -1 never returns early, so clearCheck notifies listeners even when nothing was checked.
        if (id != -1 && id == checkedId) {
            return;
        }
        checkedId = id;
        if (checkedChangeListener != null) {
            checkedChangeListener.onGroupCheckedChanged(this, checkedId);
        }
    }

    private void setChildChecked(final int id, final boolean b) {
        // Ids that are not found, or that do not belong to a compound button, are ignored
        // silently.
        final View v = findViewById(id);
        if (v instanceof CompoundButton) {
            ((CompoundButton) v).setChecked(b);
        }
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void clearCheck() {
        check(-1);
    }

    public void setOnCheckedChangeListener(final CheckedChangeCallback listener) {
        checkedChangeListener = listener;
    }

    @Override
    public LayoutParams generateLayoutParams(final AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
        // Only this group's LayoutParams pass. Other params are converted by ViewGroup when the
        // child is added.
        return p instanceof LayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    public void setOnCheckedChangeViewListener(final CompoundButton.OnCheckedChangeListener onCheckedChangeViewListener) {
        viewCheckedChangeListener = onCheckedChangeViewListener;
    }

    class HierarchyListener implements OnHierarchyChangeListener {
        private OnHierarchyChangeListener delegate;

        private HierarchyListener() {
        }

        @Override
        public void onChildViewAdded(final View parent, final View child) {
            // Only direct children get the group's handler. Buttons in nested groups are still
            // reached through findCompoundButton on their direct ancestor.
            if (parent == ShapeRadioGroup.this) {
                final CompoundButton b = findCompoundButton(child);
                if (b != null) {
                    b.setOnCheckedChangeListener(childChangeListener);
                }
            }
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(final View parent, final View child) {
            if (parent == ShapeRadioGroup.this) {
                final CompoundButton b = findCompoundButton(child);
                if (b != null) {
                    b.setOnCheckedChangeListener(null);
                    // The button is removed only if the map still holds this instance. When two
                    // buttons share an id, removing the older one does not drop the newer entry.
                    if (compoundButtons.get(b.getId()) == b) {
                        compoundButtons.remove(b.getId());
                    }
                }
            }
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    public interface CheckedChangeCallback {
        void onGroupCheckedChanged(ShapeRadioGroup radioGroup,
                                   int checkedId);
    }

    class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {

        private CheckedChangeHandler() {
        }

        @Override
        public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
            // The view listener is called for every change, including the unchecks the group makes
            // itself.
            if (viewCheckedChangeListener != null) {
                viewCheckedChangeListener.onCheckedChanged(button,
                        isChecked);
            }
            if (internalChange) {
                return;
            }
            internalChange = true;
            // Unchecking the old button under internalChange keeps its own callback from running
            // this block again.
            if (checkedId != -1) {
                setChildChecked(checkedId, false);
            }
            internalChange = false;

            int id = button.getId();
            setCheckedId(id);
        }

    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(final Context c, final AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(final int w, final int h) {
            super(w, h);
        }

        @Override
        protected void setBaseAttributes(final TypedArray a,
                                         final int widthAttr, final int heightAttr) {

            // A missing layout_width or layout_height falls back to WRAP_CONTENT, so children may
            // omit them.
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }
}
