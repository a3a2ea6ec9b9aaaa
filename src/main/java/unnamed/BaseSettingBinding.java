/*
 * Abstract data-binding base that gives setting-screen bindings a shared
 * FloatWindowSettingViewModel field for subclasses to assign.
 */
package unnamed;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class BaseSettingBinding extends ViewDataBinding {

    protected FloatWindowSettingViewModel viewModel;


    protected BaseSettingBinding(Object bindingComponent, View view, int localFieldCount) {
        super(bindingComponent, view, localFieldCount);
    }
}
