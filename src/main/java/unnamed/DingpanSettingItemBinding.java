/*
 * Abstract data-binding base for one settings row. The constructor stores the root
 * ConstraintLayout, an icon, a title and a subtitle view as public final fields, and subclasses
 * keep the bound DingPanController in a protected field.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class DingpanSettingItemBinding extends ViewDataBinding {

    public final ImageView mIconView;
    public final TextView mTitleView;
    public final TextView mSubtitleView;

    public final ConstraintLayout mRootLayout;

    protected DingPanController mSettingViewModel;


    protected DingpanSettingItemBinding(Object bindingComponent, View view, int localFieldCount, ConstraintLayout rootLayout, ImageView imageView,
            TextView textView, TextView subTitleView) {
        super(bindingComponent, view, localFieldCount);
        this.mRootLayout = rootLayout;
        this.mIconView = imageView;
        this.mTitleView = textView;
        this.mSubtitleView = subTitleView;
    }
}
