/*
 * Dialog for editing the mock configuration. It binds a TcpMockViewModel and an item adapter into
 * a data-bound layout, observes the item list and asks the view model to load the saved config.
 * onViewCreated must call bindViews before observeData and loadData, because both use the view
 * model that bindViews creates. ActionHandler is the target of the binding's actions. Saving hands
 * the config to the view model and closes the dialog at once, without waiting for the write on the
 * other thread.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.evtanix.android.futures.R;

import java.util.List;

public final class TcpMockConfigDialog extends Refreshable2 {

    public static final String TAG = "akj";

    private TcpMockViewModel viewModel;

    /**
     * Created at field initialisation so the adapter on the next line can be given this same
     * handler for its rows.
     */
    private ActionHandler actionHandler = new ActionHandler();

    private TcpMockItemAdapter adapter = new TcpMockItemAdapter(actionHandler);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogTcpMockConfigBinding dataBinding = (DialogTcpMockConfigBinding) DataBindingUtil.inflate(inflater,
                R.layout.dialog_tcp_mock_config, container, false);
        return dataBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        observeData();
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        resizeDialog();
    }

    private void resizeDialog() {
        // resize the dialog
        final Dialog dialog = getDialog();
        if (null != dialog) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Sized from the screen rather than the layout. On a 1080x1920 display the window
            // becomes 1026x1152 pixels (95% of the width, 60% of the height).
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.95), (int) (dm.heightPixels * 0.6));
        }
    }

    private void bindViews(View contentView) {
        // Fetches the binding created in onCreateView rather than inflating the layout again.
        DialogTcpMockConfigBinding binding = (DialogTcpMockConfigBinding) DataBindingUtil.getBinding(contentView);
        // Scoped to this fragment's ViewModelStore, so this dialog instance always gets the same
        // view model back.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(TcpMockViewModel.class);
        binding.setViewModel(viewModel);
        binding.setListener(actionHandler);
        binding.setItem(adapter);
    }

    private void refreshItems(List<TcpMockItem> items) {
        adapter.setItems(items);
    }

    private void observeData() {
        // Every list posted, including the same list posted again after an edit, is handed to the
        // adapter in full.
        viewModel.items.observe(this, (items) -> refreshItems(items));
    }

    private void loadData() {
        viewModel.loadConfig();
    }

    public final class ActionHandler {

        public void deleteItem(TcpMockItem item) {
            viewModel.removeItem(item);
        }

        public void addItem() {
            viewModel.addItem();
        }

        public void clearItems() {
            viewModel.clearItems();
        }

        public void save() {
            viewModel.saveConfig();
            dismiss();
        }

    }

}
