/*
 * Binds the TCP mock configuration dialog to a TcpMockViewModel, a TcpMockItemAdapter and an
 * action handler. Setters and observed-field callbacks set bits in mDirtyFlags and request a
 * rebind; executeBindings clears the bits under the instance lock and updates only the views those
 * bits cover. The two switches are two-way: the model's mockOpened and intraned fields drive them,
 * and their inverse listeners write user toggles back into those fields. Clicks on the three
 * action views go through ClickDispatcher to onViewClick, which reads the handler at click time.
 */
package unnamed;

import androidx.databinding.InverseBindingListener;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.HXSwitchButtonNew;

public class TcpConfigBinding extends DialogTcpMockConfigBinding implements ClickDispatcher.ClickHandler {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids that carry no binding expression to their slots, 7 to 19, in the array filled
     * by mapBindings; slots 0 to 6 are the bound views.
     */
    private static final SparseIntArray sViewsWithIds;
    private final ConstraintLayout mRoot;
    private final View.OnClickListener mClickListener2;
    private final View.OnClickListener mClickListener3;
    private final View.OnClickListener mClickListener1;
    private InverseBindingListener mFirstSwitchListener;
    private InverseBindingListener mSecondSwitchListener;
    /**
     * Bits: 0x1 mockOpened changed, 0x2 intraned changed, 0x4 new view model, 0x8 new handler,
     * 0x10 new adapter, 0x20 full rebind.
     */
    private long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        TcpConfigBinding.sViewsWithIds.put(R.id.line_1, 10);
        TcpConfigBinding.sViewsWithIds.put(R.id.line_2, 17);
        TcpConfigBinding.sViewsWithIds.put(R.id.tv_title, 7);
        TcpConfigBinding.sViewsWithIds.put(R.id.tv_is_mock_opened, 8);
        TcpConfigBinding.sViewsWithIds.put(R.id.tv_is_intranet, 9);
        TcpConfigBinding.sViewsWithIds.put(R.id.ll_config_title, 11);
        TcpConfigBinding.sViewsWithIds.put(R.id.tcp_config_frameid_tv, 12);
        TcpConfigBinding.sViewsWithIds.put(R.id.tcp_config_pageid_tv, 13);
        TcpConfigBinding.sViewsWithIds.put(R.id.tcp_config_other_tv, 14);
        TcpConfigBinding.sViewsWithIds.put(R.id.line_3, 18);
        TcpConfigBinding.sViewsWithIds.put(R.id.tv_reqtype, 15);
        TcpConfigBinding.sViewsWithIds.put(R.id.tv_reqctrl, 16);
        TcpConfigBinding.sViewsWithIds.put(R.id.ll_tcp_mock_bottom, 19);
    }

    public TcpConfigBinding(final androidx.databinding.DataBindingComponent bindingComponent, final View root) {
        // mapBindings fills an array of 20 views, slot 0 being the root ConstraintLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, TcpConfigBinding.sIncludes, TcpConfigBinding.sViewsWithIds));
    }

    private TcpConfigBinding(final androidx.databinding.DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(bindingComponent, root, 2, (View) bindings[10], (View) bindings[17], (View) bindings[18], (LinearLayout) bindings[11], (LinearLayout) bindings[19], (RecyclerView) bindings[3], (HXSwitchButtonNew) bindings[2], (HXSwitchButtonNew) bindings[1], (TextView) bindings[12], (TextView) bindings[14], (TextView) bindings[13], (TextView) bindings[4], (TextView) bindings[5], (TextView) bindings[6], (TextView) bindings[9], (TextView) bindings[8], (TextView) bindings[16], (TextView) bindings[15], (TextView) bindings[7]);
        this.mFirstSwitchListener = new InverseBindingListener() {
            @Override
            public void onChange() {
                // Runs when the first switch is toggled and copies its state into mockOpened; the
                // set fires the field's callback, which marks bit 0x1 so the switch is re-synced
                // from the model.
                final Boolean isChecked = HXSwitchButtonNew.getSwitchBtnChecked(TcpConfigBinding.this.firstSwitch);
                final TcpMockViewModel viewModel = TcpConfigBinding.this.viewModel;
                // Without a view model or field the toggle is only kept by the switch itself.
                if (viewModel != null) {
                    final ObservableField<Boolean> checkedField = viewModel.mockOpened;
                    if (checkedField != null) {
                        checkedField.set(isChecked);
                    }
                }
            }
        };
        this.mSecondSwitchListener = new InverseBindingListener() {
            @Override
            public void onChange() {
                final Boolean isChecked = HXSwitchButtonNew.getSwitchBtnChecked(TcpConfigBinding.this.secondSwitch);
                final TcpMockViewModel viewModel = TcpConfigBinding.this.viewModel;
                if (viewModel != null) {
                    final ObservableField<Boolean> checkedField = viewModel.intraned;
                    if (checkedField != null) {
                        checkedField.set(isChecked);
                    }
                }
            }
        };
        // Every bit stays set until invalidateAll below narrows the flags to the full-rebind bit.
        this.mDirtyFlags = -1L;
        this.mRoot = (ConstraintLayout) bindings[0];
        // Clears the tags mapBindings used to find the views.
        this.mRoot.setTag((Object) null);
        this.recyclerView.setTag((Object) null);
        this.firstSwitch.setTag((Object) null);
        this.secondSwitch.setTag((Object) null);
        this.firstActionView.setTag((Object) null);
        this.secondActionView.setTag((Object) null);
        this.thirdActionView.setTag((Object) null);
        this.setRootTag(root);
        // Each dispatcher carries its own id, which onViewClick maps to an action.
        this.mClickListener2 = new ClickDispatcher(this, 2);
        this.mClickListener3 = new ClickDispatcher(this, 3);
        this.mClickListener1 = new ClickDispatcher(this, 1);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 0x20 is needed: each update mask in executeBindings includes it, so a full
            // rebind refreshes every view and installs the listeners.
            this.mDirtyFlags = 32L;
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
        // Ids 5, 7 and 2 select the view model, the handler and the adapter; any other id returns
        // false as not consumed.
        if (5 == variableId) {
            this.setViewModel((TcpMockViewModel) variable);
        } else if (7 == variableId) {
            this.setListener((TcpMockConfigDialog.ActionHandler) variable);
        } else {
            if (2 != variableId) {
                b = false;
                return b;
            }
            this.setItem((TcpMockItemAdapter) variable);
        }
        return b;
    }

    @Override
    public void setViewModel(final TcpMockViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            this.mDirtyFlags |= 0x4L;
        }
        this.notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setListener(final TcpMockConfigDialog.ActionHandler actionHandler) {
        this.actionHandler = actionHandler;
        synchronized (this) {
            // Bit 0x8 is tested by no mask in executeBindings, because onViewClick reads
            // actionHandler when a click happens and no view needs updating.
            this.mDirtyFlags |= 0x8L;
        }
        this.notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setItem(final TcpMockItemAdapter item) {
        this.item = item;
        synchronized (this) {
            this.mDirtyFlags |= 0x10L;
        }
        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        int result = 0;
        // localFieldId follows the slot used in updateRegistration: 0 is mockOpened and 1 is
        // intraned.
        switch (localFieldId) {
            default: {
                return false;
            }
            case 1: {
                result = (this.onSecondSwitchChanged((ObservableField) object, fieldId) ? 1 : 0);
                return result != 0;
            }
            case 0: {
                result = (this.onFirstSwitchChanged((ObservableField) object, fieldId) ? 1 : 0);
                return result != 0;
            }
        }
    }

    private boolean onFirstSwitchChanged(final ObservableField<Boolean> observableField, final int fieldId) {
        // ObservableField.set reports property id 0, so only a whole-value change marks the first
        // switch dirty.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    private boolean onSecondSwitchChanged(final ObservableField<Boolean> observableField, final int fieldId) {
        // Same rule as the first switch, using bit 0x2 for the intraned field.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long mDirtyFlags = 0L;
        synchronized (this) {
            // Copy and clear happen under the lock so a change raised while binding sets new bits
            // for the next pass instead of being wiped.
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final TcpMockViewModel viewModel = this.viewModel;
        final TcpMockConfigDialog.ActionHandler actionHandler = this.actionHandler;
        final TcpMockItemAdapter item = this.item;
        boolean firstChecked = false;
        boolean secondChecked = false;
        // 0x27 combines both field bits, the view-model bit and the full-rebind bit, so the fields
        // are read only when one of them may have changed.
        if ((0x27L & mDirtyFlags) != 0x0L) {
            if ((mDirtyFlags & 0x25L) != 0x0L) {
                ObservableField<Boolean> firstField = null;
                if (viewModel != null) {
                    firstField = viewModel.mockOpened;
                }
                // Moves observation slot 0 onto the current field, so a replaced view model stops
                // driving this switch; a null field leaves the slot unobserved.
                this.updateRegistration(0, firstField);
                // A missing view model, field or value unboxes to false, e.g. a field holding null
                // turns the switch off.
                firstChecked = ViewDataBinding.safeUnbox(firstField != null ? firstField.get() : null);
            }
            if ((mDirtyFlags & 0x26L) != 0x0L) {
                ObservableField<Boolean> secondField = null;
                if (viewModel != null) {
                    secondField = viewModel.intraned;
                }
                this.updateRegistration(1, secondField);
                secondChecked = ViewDataBinding.safeUnbox(secondField != null ? secondField.get() : null);
            }
        }
        if ((0x30L & mDirtyFlags) != 0x0L) {
            // The adapter is rebound when it is replaced (0x10) or on a full rebind (0x20).
            RecyclerViewBindings.setup(this.recyclerView, item, (RecyclerView.LayoutManager) null);
        }
        if ((0x25L & mDirtyFlags) != 0x0L) {
            HXSwitchButtonNew.switchBtnChecked(this.firstSwitch, firstChecked);
        }
        if ((0x20L & mDirtyFlags) != 0x0L) {
            // Listeners are attached only on a full rebind; they read the current view model when
            // they fire, so a later setViewModel needs no new listener.
            HXSwitchButtonNew.setOnCheckChanged(this.firstSwitch, this.mFirstSwitchListener);
            HXSwitchButtonNew.setOnCheckChanged(this.secondSwitch, this.mSecondSwitchListener);
            this.firstActionView.setOnClickListener(this.mClickListener1);
            this.secondActionView.setOnClickListener(this.mClickListener2);
            this.thirdActionView.setOnClickListener(this.mClickListener3);
        }
        // The second switch is updated only for its field bit, a new view model or a full rebind
        // (0x26).
        if ((mDirtyFlags & 0x26L) == 0x0L) {
            return;
        }
        HXSwitchButtonNew.switchBtnChecked(this.secondSwitch, secondChecked);
    }

    @Override
    public final void onViewClick(final int sourceId, final View view) {
        // Ids come from the dispatchers built in the constructor: 1 adds an item, 2 clears the
        // items and 3 saves; a null handler makes the click do nothing.
        switch (sourceId) {
            case 3: {
                final TcpMockConfigDialog.ActionHandler actionHandler = this.actionHandler;
                if (actionHandler != null) {
                    actionHandler.save();
                }
                return;
            }
            case 2: {
                final TcpMockConfigDialog.ActionHandler actionHandler = this.actionHandler;
                if (actionHandler != null) {
                    actionHandler.clearItems();
                }
                return;
            }
            case 1: {
                final TcpMockConfigDialog.ActionHandler actionHandler = this.actionHandler;
                if (actionHandler != null) {
                    actionHandler.addItem();
                }
                return;
            }
            default: {
                break;
            }
        }
    }
}
