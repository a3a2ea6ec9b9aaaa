/*
 * Connects five edit texts and a clear icon to a TcpMockItem and a
 * TcpMockConfigDialog.ActionHandler. Each setter stores its value, sets a dirty bit under the
 * object lock and requests a rebind. executeBindings later takes the bits and clears them in one
 * step, then writes text or attaches watchers depending on which bits were set. After field
 * initialization, every read and write of the dirty flags happens inside synchronized(this),
 * because setters and binding passes share them.
 */
package unnamed;

import androidx.databinding.InverseBindingListener;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

/**
 * Binds a TcpMockItem to five text fields and a clear icon. Typed text flows back into the item
 * through the five InverseBindingListener fields. Tapping the icon hands the item to the listener's
 * deleteItem. Dirty bits: 0x1 means the view model changed, 0x2 the listener changed, and 0x4 a
 * full rebind requested by invalidateAll().
 */
public class EditFieldsBindingImpl extends AbstractInputBinding
        implements ClickDispatcher.ClickHandler {

    /**
     * A null value here means the layout has no included layouts to map.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * This is the view at index 0 of the mapped array. It carries no data of its own, but its tag
     * is cleared like the others.
     */
    private final LinearLayout rootLayout;
    /**
     * Created once in the constructor with this object as handler and id 1. onViewClick never
     * reads the id, so every click routed through this listener goes to deleteItem.
     */
    private final View.OnClickListener mCallback;
    // Inverse binding listeners: write the edited text back into the view model

    private InverseBindingListener frameIdTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the whole current text of editText1, not just the part that changed, so the
            // item always receives the complete value.
            String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editText1);
            // The field is read when the text changes, not when the watcher is attached. A watcher
            // attached once therefore follows whichever item is current, and edits made while no
            // item is bound are dropped from the model but stay in the view.
            TcpMockItem viewModel = mViewModel;
            // viewModel != null
            boolean javaLangObjectNull = (viewModel != null);
            if (javaLangObjectNull) {


                viewModel.setFrameId(callbackArg_0);
            }
        }
    };
    /**
     * Same pattern as frameIdTextListener, for editText2 and setOthers.
     */
    private InverseBindingListener othersTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editText2);
            TcpMockItem viewModel = mViewModel;
            // viewModel != null
            boolean javaLangObjectNull = (viewModel != null);
            if (javaLangObjectNull) {


                viewModel.setOthers(callbackArg_0);
            }
        }
    };
    /**
     * Same pattern, for editText3 and setPageId.
     */
    private InverseBindingListener pageIdTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editText3);
            TcpMockItem viewModel = mViewModel;
            // viewModel != null
            boolean javaLangObjectNull = (viewModel != null);
            if (javaLangObjectNull) {


                viewModel.setPageId(callbackArg_0);
            }
        }
    };
    /**
     * Same pattern, for editText4 and setReqCtrl.
     */
    private InverseBindingListener reqCtrlTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editText4);
            TcpMockItem viewModel = mViewModel;
            // viewModel != null
            boolean javaLangObjectNull = (viewModel != null);
            if (javaLangObjectNull) {


                viewModel.setReqCtrl(callbackArg_0);
            }
        }
    };
    /**
     * Same pattern, for editText5 and setReqType.
     */
    private InverseBindingListener reqTypeTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editText5);
            TcpMockItem viewModel = mViewModel;
            // viewModel != null
            boolean javaLangObjectNull = (viewModel != null);
            if (javaLangObjectNull) {


                viewModel.setReqType(callbackArg_0);
            }
        }
    };
    /**
     * Starts with every bit set. The constructor's call to invalidateAll() then narrows it to 0x4, so the
     * first executeBindings() pass binds both text and listeners.
     */
    private long mDirtyFlags = -1;

    private EditFieldsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Views are passed in index order 1, 3, 2, 5, 4, 6. The superclass parameter order, not
        // the index, decides which field receives each view. Index 6 is the clear icon.
        super(bindingComponent, root, 0
                , (android.widget.EditText) bindings[1]
                , (android.widget.EditText) bindings[3]
                , (android.widget.EditText) bindings[2]
                , (android.widget.EditText) bindings[5]
                , (android.widget.EditText) bindings[4]
                , (android.widget.ImageView) bindings[6]
        );
        // Clearing the tags removes the markers that mapBindings used to locate these views.
        this.editText1.setTag(null);
        this.editText2.setTag(null);
        this.editText3.setTag(null);
        this.editText4.setTag(null);
        this.editText5.setTag(null);
        this.clearImage.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Stores this binding on the root view so it can be retrieved from that view later.
        setRootTag(root);
        // listeners
        mCallback = new ClickDispatcher(this, 1);
        // Sets the flags to 0x4 and requests a rebind. The first pass therefore attaches the
        // watchers and the click listener even before any item is set. With no item bound, that
        // pass writes null text into all five fields.
        invalidateAll();
    }

    public EditFieldsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 7 is the number of views to map, covering indices 0 through 6 as used by the private
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This is plain assignment, not OR, so a pending 0x1 or 0x2 is replaced. Nothing is
            // lost, because 0x4 already passes both the text mask 0x5 and the listener test.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reports true while any change is still waiting for executeBindings().
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Ids 4 and 7 are the same ids passed to notifyPropertyChanged in setViewModel and setListener. Any other
        // id returns false to say the variable is not handled here.
        if (4 == variableId) {
            // A value of any other type makes this cast throw ClassCastException.
            setViewModel((TcpMockItem) variable);
        } else if (7 == variableId) {
            setListener((TcpMockConfigDialog.ActionHandler) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(TcpMockItem ViewModel) {
        // The item is stored before the flag is set, so the pass triggered by the flag sees the
        // new item.
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Bit 0x1 makes the next executeBindings() pass re-read all five text values.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setListener(TcpMockConfigDialog.ActionHandler Listener) {
        this.mListener = Listener;
        synchronized (this) {
            // No branch in executeBindings() tests bit 0x2. The click handler reads mListener when the click
            // happens, so a new listener takes effect without rebinding.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock. A setter that runs during this pass
        // sets its bit again, and the next pass picks it up instead of losing it.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // Reading the field into a local once means the whole pass uses one item, even if
        // setViewModel runs meanwhile.
        TcpMockItem ViewModel = mViewModel;
        TcpMockConfigDialog.ActionHandler Listener = mListener;
        // viewModel.getReqCtrl()
        String ViewModelReqCtrl = null;
        // viewModel.getOthers()
        String ViewModelOthers = null;
        // viewModel.getPageId()
        String ViewModelPageId = null;
        // viewModel.getReqType()
        String ViewModelReqType = null;
        // viewModel.getFrameId()
        String ViewModelFrameId = null;

        // Mask 0x5 combines bit 0x1 (new item) and bit 0x4 (full rebind). After setViewModel alone
        // the flags are 0x1, so text is refreshed but watchers are not re-attached. After
        // setListener alone the flags are 0x2, and 0x2 & 0x5 is 0, so this pass changes nothing.
        if ((dirtyFlags & 0x5L) != 0) {

            // With a null item all five locals stay null, so the fields are cleared.
            if (ViewModel != null) {
                ViewModelReqCtrl = ViewModel.getReqCtrl();
                ViewModelOthers = ViewModel.getOthers();
                ViewModelPageId = ViewModel.getPageId();
                ViewModelReqType = ViewModel.getReqType();
                ViewModelFrameId = ViewModel.getFrameId();
            }


        }
        if ((dirtyFlags & 0x5L) != 0) {
            // TextViewBindingAdapter.setText returns early when the new text equals the current
            // text, so rewriting an unchanged value does not reset the field. The order is
            // editText1 frameId, 2 others, 3 pageId, 4 reqCtrl, 5 reqType, matching the five
            // watchers.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editText1, ViewModelFrameId);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editText2, ViewModelOthers);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editText3, ViewModelPageId);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editText4, ViewModelReqCtrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editText5, ViewModelReqType);
        }
        // Only a full rebind attaches the watchers and the click listener. They keep working
        // across item and listener changes because they read mViewModel and mListener when they
        // fire.
        if ((dirtyFlags & 0x4L) != 0) {
            // With the three callbacks null, only the inverse listener remains, and it runs on
            // each text change. The adapter removes the watcher it attached earlier, so repeated
            // full rebinds do not stack watchers.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(
                    this.editText1
                    , (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null
                    , (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null
                    , (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null
                    , frameIdTextListener
            );
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(
                    this.editText2
                    , (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null
                    , (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null
                    , (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null
                    , othersTextListener
            );
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(
                    this.editText3
                    , (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null
                    , (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null
                    , (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null
                    , pageIdTextListener
            );
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(
                    this.editText4
                    , (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null
                    , (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null
                    , (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null
                    , reqCtrlTextListener
            );
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(
                    this.editText5
                    , (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null
                    , (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null
                    , (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null
                    , reqTypeTextListener
            );
            this.clearImage.setOnClickListener(mCallback);
        }
    }

    // Listener Stub Implementations
    @Override
    public final void onViewClick(int sourceViewId, View viewClickedOn) {
        // The item is read at click time. If no item is bound, deleteItem still receives null.
        TcpMockItem ViewModel = mViewModel;
        TcpMockConfigDialog.ActionHandler Listener = mListener;
        // listener != null
        boolean ListenerJavaLangObjectNull = false;


        ListenerJavaLangObjectNull = (Listener != null);
        // A click made while no listener is set does nothing.
        if (ListenerJavaLangObjectNull) {


            Listener.deleteItem(ViewModel);
        }
    }

}
