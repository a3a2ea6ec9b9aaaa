/*
 * Base data binding for an input layout with five text fields and a clear icon; a subclass stores
 * the dialog's action handler and a TcpMockItem through the two abstract setters, then writes them
 * into these views.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

/**
 * 输入界面
 */
public abstract class AbstractInputBinding extends ViewDataBinding {
    public final EditText editText1;
    public final EditText editText2;
    public final EditText editText3;
    public final EditText editText4;
    public final EditText editText5;
    public final ImageView clearImage;
    /**
     * Handler set through setListener, kept for the subclass to wire into the views.
     */
    protected TcpMockConfigDialog.ActionHandler mListener;
    protected TcpMockItem mViewModel;

    protected AbstractInputBinding(final Object o, final View view, final int n, final EditText editText1, final EditText editText2, final EditText editText3, final EditText editText4, final EditText editText5, final ImageView clearImage) {
        super(o, view, n);
        this.editText1 = editText1;
        this.editText2 = editText2;
        this.editText3 = editText3;
        this.editText4 = editText4;
        this.editText5 = editText5;
        this.clearImage = clearImage;
    }

    /**
     * Implementations store the handler in mListener and schedule a rebind.
     */
    public abstract void setListener(final TcpMockConfigDialog.ActionHandler listener);

    /**
     * Implementations store the item in mViewModel and schedule a rebind.
     */
    public abstract void setViewModel(final TcpMockItem viewModel);
}
