package unnamed;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of the layout dialog_tcp_mock_config. Implementations keep the view model, the dialog's
 * action handler and the item adapter in the protected fields for their bindings to use.
 */
public abstract class DialogTcpMockConfigBinding extends ViewDataBinding {

    protected TcpMockViewModel viewModel;

    protected TcpMockConfigDialog.ActionHandler actionHandler;

    protected TcpMockItemAdapter item;

    protected DialogTcpMockConfigBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setViewModel(TcpMockViewModel viewModel);

    public abstract void setListener(TcpMockConfigDialog.ActionHandler actionHandler);

    public abstract void setItem(TcpMockItemAdapter item);
}
