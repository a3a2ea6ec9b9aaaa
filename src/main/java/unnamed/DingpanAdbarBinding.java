/*
 * Binds a setting bar layout of four views: a root layout, an icon, a title and a subtitle, cast
 * from the mapped binding array. Theme backgrounds, the image, the text colour and the click
 * listeners are applied in executeBindings when the 0x2 flag set by invalidateAll is pending.
 * Clicks go through ClickDispatcher back into onViewClick, which reads the view model at click
 * time, so a model set after binding still receives clicks.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evtanix.android.futures.R;

public class DingpanAdbarBinding extends DingpanSettingItemBinding implements ClickDispatcher.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;

    public DingpanAdbarBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings collects four views into the array the private constructor casts: index 0 is
        // the root layout, 1 the title, 2 the subtitle and 3 the icon.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private DingpanAdbarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[0]
            , (ImageView) bindings[3]
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            );
        this.mRootLayout.setTag(null);
        this.mIconView.setTag(null);
        this.mTitleView.setTag(null);
        this.mSubtitleView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new ClickDispatcher(this, 2);
        // Callback id 2 goes on the icon and closes, and id 1 goes on the subtitle and opens;
        // these ids must match the cases in onViewClick.
        mCallback2 = new ClickDispatcher(this, 1);
        // Replaces the all-ones initial flags with 0x2 and schedules the first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only variable id 6 is accepted; any other id returns false and leaves the binding
        // unchanged.
        if (6 == variableId) {
            setSettingViewModel((DingPanController) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSettingViewModel(DingPanController SettingViewModel) {
        this.mSettingViewModel = SettingViewModel;
        synchronized(this) {
            // Flag 0x1 marks the model change, but executeBindings acts only on 0x2, so setting
            // the model triggers a rebind that changes no views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the lock, so a change arriving during the pass
            // schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DingPanController settingViewModel = mSettingViewModel;

        if ((dirtyFlags & 0x2L) != 0) {

            ViewBackgroundBindings.setThemeBackground(this.mRootLayout, R.drawable.dingpan_adbar_bg);
            this.mIconView.setOnClickListener(mCallback1);
            ImageViewBindings.setImageThemed(this.mIconView, R.drawable.dingpan_adbar_close);
            TextViewBindings.setThemeTextColor(this.mTitleView, R.color.color_444444_ffffff);
            ViewBackgroundBindings.setThemeBackground(this.mSubtitleView, R.drawable.dingpan_adbar_open_bg);
            this.mSubtitleView.setOnClickListener(mCallback2);
        }
    }

    @Override
    public final void onViewClick(int callbackId, View view) {
        // With a null view model, either click does nothing.
        switch (callbackId) {
            case 2: {

                DingPanController settingViewModel = mSettingViewModel;
                // null != settingViewModel
                boolean hasViewModel = (settingViewModel) != (null);
                // settingViewModel != null
                if (hasViewModel) {


                    settingViewModel.closeDingPan();
                }
                break;
            }
            case 1: {

                DingPanController settingViewModel = mSettingViewModel;
                // null != settingViewModel
                boolean hasViewModel = (settingViewModel) != (null);
                // settingViewModel != null
                if (hasViewModel) {


                    settingViewModel.openDingPan();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffff_ffff_ffff_ffffL;
    /* flag mapping
        flag 0 (0x1L): SettingViewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
