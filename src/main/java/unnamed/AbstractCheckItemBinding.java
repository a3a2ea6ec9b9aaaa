/*
 * Base data binding for a list row that pairs a check box with an auto-scaling name label; a
 * subclass copies the row's DataItemModel from mItem into both views.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import androidx.databinding.ViewDataBinding;

import com.evtanix.android.floatwindow.AutoScaleTextView;
import com.evtanix.android.floatwindow.DataItemModel;

/**
 * Item界面
 */
public abstract class AbstractCheckItemBinding extends ViewDataBinding {
    public final CheckBox CheckBox_Data;
    public final AutoScaleTextView TextView_Name;
    protected DataItemModel mItem;

    protected AbstractCheckItemBinding(final Object o, final View view, final int n, final CheckBox checkBox_Data, final AutoScaleTextView textView_Name) {
        super(o, view, n);
        this.CheckBox_Data = checkBox_Data;
        this.TextView_Name = textView_Name;
    }
}
