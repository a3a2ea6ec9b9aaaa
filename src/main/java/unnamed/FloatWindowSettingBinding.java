/*
 * Binds a settings screen whose ScrollView holds an included layout_setting_dingpan binding, and
 * hands that child binding the view model it receives. setViewModel, or a change on the view
 * model, marks bit 0x1; invalidateAll marks 0x2 and also invalidates the child. executeBindings
 * then passes the view model down and runs the child's pending bindings in the same pass.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.databinding.ViewDataBinding;

import com.evtanix.android.component.FloatWindowSetting;
import com.evtanix.android.futures.R;

public class FloatWindowSettingBinding extends BaseSettingBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        // View slot 1 (the ScrollView) includes layout_setting_dingpan, and that layout's binding
        // is stored at slot 2 of the 3-slot array.
        sIncludes.setIncludes(1, new String[]{"layout_setting_dingpan"}, new int[]{2}, new int[]{R.layout.layout_setting_dingpan});
        sViewsWithIds = null;
    }


    private long mDirtyFlags = -1L;
    private final FloatWindowSetting mSettingBinding;
    private final EditFieldsBindingBase mIncludedLayout;
    private final ScrollView mScrollView;

    public FloatWindowSettingBinding(androidx.databinding.DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds));
    }

    private FloatWindowSettingBinding(androidx.databinding.DataBindingComponent bindingComponent,
            View view, Object[] objects) {
        super(bindingComponent, view, 1);
        this.mSettingBinding = (FloatWindowSetting) objects[0];
        this.mSettingBinding.setTag(null);
        this.mScrollView = (ScrollView) objects[1];
        this.mScrollView.setTag(null);
        this.mIncludedLayout = (EditFieldsBindingBase) objects[2];
        // Registers the child as contained, so the child's rebind requests are routed through this
        // binding.
        setContainedBinding(this.mIncludedLayout);
        this.setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        // The child is invalidated too, so a full rebind here also refreshes every view in the
        // included layout.
        mIncludedLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mIncludedLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Variable id 6 is the view model in this binding; any other id returns false.
        if (6 == variableId) {
            setViewModel((FloatWindowSettingViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(FloatWindowSettingViewModel viewModel) {
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((FloatWindowSettingViewModel) object, fieldId);
            default :
                return false;
        }
    }

    private boolean onChangeViewModel(FloatWindowSettingViewModel viewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        FloatWindowSettingViewModel viewModel = this.viewModel;
        // 0x1 (view model set or changed) or 0x2 (full rebind) pushes it down. For example, after
        // setViewModel(vm) the next pass calls the child's setViewModel(vm), which marks the
        // child's own bits.
        if ((dirtyFlags & 0x3L) != 0) {
            mIncludedLayout.setViewModel(viewModel);
        }
        // Runs the child's pending bindings on every pass, even when no bit of this binding was
        // dirty.
        executeBindingsOn(mIncludedLayout);
    }
}
