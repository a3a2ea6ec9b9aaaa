/*
 * Holds the dialog's editable state: two switches as observable fields and the item list as live
 * data. loadConfig reloads the file through the manager on an io thread and publishes the result
 * on the main thread. saveConfig copies the list, drops items without a frame or page id, and
 * hands a new config to the manager on a new thread. The add, remove and clear methods edit the
 * current list in place and post the same list again so observers redraw. They use setValue and so
 * must run on the main thread.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

public final class TcpMockViewModel extends ViewModel {

    public ObservableField<Boolean> mockOpened = new ObservableField<>(false);

    public ObservableField<Boolean> intraned = new ObservableField<>(false);

    public MutableLiveData<List<TcpMockItem>> items = new MutableLiveData<>();

    @SuppressLint("CheckResult")
    void loadConfig() {
        Observable.create((event) -> {
            TcpMockManager.getInstance().loadConfigFromFile();
            event.onNext(true);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((o) -> {
            TcpMockConfig config = TcpMockManager.getInstance().getConfig();
            // A missing or unreadable file leaves the fields and the list as they were.
            if (null == config) {
                return;
            }
            mockOpened.set(config.isMockOpened());
            intraned.set(config.isIntraned());
            items.setValue(config.getItems());
        });
    }

    void saveConfig() {
        List<TcpMockItem> currentItems = items.getValue();
        // Copied on the calling thread, so edits made in the dialog after this point don't change
        // what is being saved.
        final List<TcpMockItem> mockItems = currentItems == null ? null : new ArrayList<>(currentItems);
        Observable.create((event) -> {
            final List<TcpMockItem> validConfigs = new ArrayList<>();
            if (mockItems != null) {
                for (TcpMockItem item: mockItems) {
                    // Items with an empty frame or page id are dropped; a freshly added row saved
                    // untouched is one example.
                    if (TextUtils.isEmpty(item.getFrameId()) || TextUtils.isEmpty(item.getPageId())) {
                        continue;
                    }
                    validConfigs.add(item);
                }
            }

            TcpMockConfig config = new TcpMockConfig().setIntraned(intraned.get()).setMockOpened(mockOpened.get()).setItems(validConfigs);
            TcpMockManager.getInstance().setConfig(config);
        }).subscribeOn(Schedulers.newThread()).subscribe();
    }

    void clearItems() {
        List<TcpMockItem> tcpMockItems = items.getValue();
        if (tcpMockItems != null) {
            tcpMockItems.clear();
        }
        items.setValue(tcpMockItems);
    }

    void addItem() {
        TcpMockItem tcpMockItem = new TcpMockItem();
        List<TcpMockItem> tcpMockItems = items.getValue();
        if (tcpMockItems == null) {
            tcpMockItems = new ArrayList<>();
        }
        tcpMockItems.add(tcpMockItem);
        items.setValue(tcpMockItems);
    }

    void removeItem(TcpMockItem item) {
        // Needs a list to have been posted already. remove relies on equals, which TcpMockItem
        // inherits from Object, so only that same instance is removed.
        items.getValue().remove(item);
        items.setValue(items.getValue());
    }
}
