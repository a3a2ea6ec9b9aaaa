/*
 * Binds one DataItemModel to a check-box row: setItem or invalidateAll sets a dirty bit and
 * requests a rebind, and executeBindings later clears the bits under the instance lock and pushes
 * the item's selected state and name into the check box, the row background and the label. Views
 * are found once in the constructor by mapBindings and kept in final fields. No observable field
 * is registered, so a change inside the item reaches the views only when setItem is called again
 * or the bindings are invalidated.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.evtanix.android.floatwindow.AutoScaleTextView;
import com.evtanix.android.floatwindow.DataItemModel;
import com.evtanix.android.futures.R;

public class CheckItemBinding extends AbstractCheckItemBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final FrameLayout mboundView0;
    private final ConstraintLayout mboundView1;
    /**
     * Bit 0x1 marks a new item and bit 0x2 a full rebind; both are read and cleared together in
     * executeBindings.
     */
    private long mDirtyFlags;

    public CheckItemBinding(final androidx.databinding.DataBindingComponent bindingComponent, final View root) {
        // mapBindings collects four views: slot 0 is the root frame, slot 1 the row container,
        // slot 2 the name label and slot 3 the check box.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, CheckItemBinding.sIncludes, CheckItemBinding.sViewsWithIds));
    }

    private CheckItemBinding(final androidx.databinding.DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(bindingComponent, root, 0, (CheckBox) bindings[3], (AutoScaleTextView) bindings[2]);
        this.mDirtyFlags = -1L;
        // Clears the tags mapBindings used to find the views, so the row's views carry no leftover
        // binding tag.
        this.CheckBox_Data.setTag((Object) null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag((Object) null);
        this.mboundView1 = (ConstraintLayout) bindings[1];
        this.mboundView1.setTag((Object) null);
        this.TextView_Name.setTag((Object) null);
        this.setRootTag(root);
        // Schedules the first full binding so the row is drawn even before an item is set.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only the full-rebind bit is set; executeBindings tests 0x3 for the item branch, so a
            // full rebind also reapplies the item's values.
            this.mDirtyFlags = 2L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(final int variableId, final Object variable) {
        boolean b = true;
        // Only variable id 4 is taken, as the item; any other id returns false so the caller knows
        // it was not consumed here.
        if (4 == variableId) {
            this.setItem((DataItemModel) variable);
        } else {
            b = false;
        }
        return b;
    }

    public void setItem(final DataItemModel mItem) {
        this.mItem = mItem;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Always false because no observable field is registered for this binding, so no field
        // change marks it dirty.
        return false;
    }

    @Override
    public void executeBindings() {
        long mDirtyFlags;
        synchronized (this) {
            // Taking a copy and zeroing the flags under the lock lets a setItem that runs during
            // binding set fresh bits for the next pass instead of being lost.
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final DataItemModel mItem = this.mItem;
        String name = null;
        boolean selected = false;
        int backgroundRes;
        int textColorRes;
        if ((mDirtyFlags & 0x3L) != 0x0L) {
            // A null item leaves selected false and name null, so the row shows the unselected
            // background and colour and an empty label.
            if (mItem != null) {
                selected = mItem.isSelected();
                name = mItem.getName();
            }
            if ((mDirtyFlags & 0x3L) != 0x0L) {
                long flagsWithState;
                long extraFlag;
                if (selected) {
                    flagsWithState = (mDirtyFlags | 0x8L);
                    extraFlag = 32L;
                } else {
                    flagsWithState = (mDirtyFlags | 0x4L);
                    extraFlag = 16L;
                }
                mDirtyFlags = (flagsWithState | extraFlag);
            }
            // The selected state picks both the row background and the label colour, e.g. selected
            // true gives the selected background and the 222222/ffffff colour resource.
            backgroundRes = (selected ? R.drawable.dingpan_setting_cb_selected_bg : R.drawable.dingpan_setting_cb_unselected_bg);
            textColorRes = (selected ? R.color.color_222222_ffffff : R.color.color_444444_dddddd);
        } else {
            backgroundRes = 0;
            textColorRes = 0;
        }
        // The check box's themed background is set only on a full rebind; a new item alone does
        // not touch it.
        if ((mDirtyFlags & 0x2L) != 0x0L) {
            ViewBackgroundBindings.setThemeBackground(this.CheckBox_Data, R.drawable.dingpan_check_bg);
        }
        if ((mDirtyFlags & 0x3L) != 0x0L) {
            CheckBoxBindings.setChecked(this.CheckBox_Data, selected);
            ViewBackgroundBindings.setThemeBackground(this.mboundView1, backgroundRes);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.TextView_Name, name);
            TextViewBindings.setThemeTextColor(this.TextView_Name, textColorRes);
        }
    }
}
