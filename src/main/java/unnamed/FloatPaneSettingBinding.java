/*
 * Binds a floating-pane settings layout to a FloatWindowSettingViewModel: an enable switch, two
 * size choices, two location choices, a selectable stock list and an image that calls the view
 * model's industry action. Observable view-model fields and checkbox inputs set bits in
 * mDirtyFlags through onFieldChange, setViewModel, invalidateAll and the inverse-binding
 * listeners, and each then calls requestRebind. executeBindings takes and clears those bits under
 * the object lock, recomputes only the values whose mask is hit, re-registers the observables it
 * read, and then writes to the views. Bit 0x200 marks a full rebind and is part of every mask, so
 * invalidateAll refreshes every view. Click and switch listeners are cached per binding and
 * pointed at the current view model through setValue.
 */
package unnamed;

import androidx.databinding.InverseBindingListener;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.GridLayoutManager;

import com.common.library.view.HXSwitchCompat;
import com.evtanix.android.component.FloatWindowLocation;
import com.evtanix.android.component.FloatWindowSizeState;
import com.evtanix.android.component.hangqing.DigitalCompatTextView;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.HXNoScrollRecycleView;

public class FloatPaneSettingBinding extends EditFieldsBindingBase implements ClickDispatcher.ClickHandler {

    /**
     * No included layouts, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of views without binding tags to fixed slots 31–40 of the array built by
     * mapBindings, so the constructor can fetch them by index.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageView2, 31);
        sViewsWithIds.put(R.id.imageView3, 32);
        sViewsWithIds.put(R.id.linearLayout, 33);
        sViewsWithIds.put(R.id.textView4, 34);
        sViewsWithIds.put(R.id.textView6, 35);
        sViewsWithIds.put(R.id.linearLayout3, 36);
        sViewsWithIds.put(R.id.textView7, 37);
        sViewsWithIds.put(R.id.textView8, 38);
        sViewsWithIds.put(R.id.imageView4, 39);
        sViewsWithIds.put(R.id.imageView7, 40);
    }

    /**
     * Views used only inside this class; the other bound views are fields of
     * EditFieldsBindingBase, filled by the super constructor.
     */
    private final ConstraintLayout mRootLayout;
    private final TextView mTextPrimary;
    private final TextView mTextSecondary;
    private final TextView mTextTertiary;
    private final HXNoScrollRecycleView mRecyclerView;
    private final TextView mTextQuaternary;
    /**
     * Click listener for imageView, created once in the constructor and installed on every full
     * rebind.
     */
    private final View.OnClickListener mCallback;

    /**
     * Listener instances are cached across rebinds and re-pointed at the current view model in
     * executeBindings instead of being recreated each pass.
     */
    private SecondClickListener mSettingClickListener;
    private CheckedChangeListener mCheckedChangeListener;
    private ViewClickListener mCheckClickListener;
    /**
     * Pending-change bits: 0x1 enabled flag, 0x2 and 0x10 location, 0x4 view model, 0x8 size
     * state, 0x20 list visibility, 0x40 view-model field 1, 0x80 checkBoxSecond, 0x100
     * checkBoxThird, 0x200 full rebind. The value stays -1 until the constructor's invalidateAll
     * replaces it with 0x200.
     */
    private long mDirtyFlags = -1L;
    // Writes the switch state back into the view model.
    private InverseBindingListener mCheckedFlagListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the switch at the moment of the change. If there is no view model or no
            // enabled flag, the value is dropped. Otherwise set() on the flag, when the value
            // differs, notifies slot 0, which marks 0x1 and rebinds the switch to the same value.
            boolean switchOn = switchCompat.isChecked();
            FloatWindowSettingViewModel vm = mViewModel;
            if (vm != null) {
                ObservableBoolean flag = vm.getEnabled();
                if (flag != null) {
                    flag.set(switchOn);
                }
            }

        }
    };
    /**
     * Installed on checkBoxSecond in the full-rebind block. Any change to its checked state sets
     * bit 0x80, which makes executeBindings recompute whether layoutSecond is enabled.
     */
    private InverseBindingListener mFirstCheckListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // The monitor guards mDirtyFlags against executeBindings, which reads and clears it
            // under the same lock.
            synchronized (FloatPaneSettingBinding.this) {
                mDirtyFlags = mDirtyFlags | 0x80L;
            }
            requestRebind();

        }
    };
    /**
     * Same pattern for checkBoxThird: bit 0x100 makes executeBindings recompute whether
     * layoutThird is enabled.
     */
    private InverseBindingListener mSecondCheckListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            synchronized (FloatPaneSettingBinding.this) {
                mDirtyFlags = mDirtyFlags | 0x100L;
            }
            requestRebind();

        }
    };

    /**
     * Takes the view array from mapBindings. The super constructor keeps the 35 views passed here
     * as fields and declares 6 observable slots, matching cases 0–5 in onFieldChange; the
     * remaining six views are kept below.
     */
    private FloatPaneSettingBinding(androidx.databinding.DataBindingComponent applicationContext, View view, Object[] objects) {
        super(applicationContext, view, 6,
                (ImageView) objects[26],
                (HXSwitchCompat) objects[3],
                (CheckBox) objects[11],
                (LinearLayout) objects[10],
                (CheckBox) objects[21],
                (LinearLayout) objects[20],
                (CheckBox) objects[18],
                (LinearLayout) objects[17],
                (CheckBox) objects[8],
                (LinearLayout) objects[7],
                (ImageView) objects[31],
                (ImageView) objects[32],
                (ImageView) objects[39],
                (ImageView) objects[15],
                (ImageView) objects[16],
                (ImageView) objects[40],
                (LinearLayout) objects[33],
                (LinearLayout) objects[36],
                (LinearLayout) objects[25],
                (ConstraintLayout) objects[4],
                (TextView) objects[24],
                (TextView) objects[27],
                (DigitalCompatTextView) objects[30],
                (DigitalCompatTextView) objects[29],
                (TextView) objects[2],
                (DigitalCompatTextView) objects[34],
                (TextView) objects[6],
                (TextView) objects[35],
                (DigitalCompatTextView) objects[37],
                (TextView) objects[38],
                (TextView) objects[14],
                (View) objects[1],
                (View) objects[5],
                (View) objects[13],
                (View) objects[23]);
        // Clears the binding tags that mapBindings used to locate each view, so the views carry no
        // leftover tag.
        this.imageView.setTag(null);
        this.switchCompat.setTag(null);
        this.checkBoxFirst.setTag(null);
        this.layoutFirst.setTag(null);
        this.checkBoxSecond.setTag(null);
        this.layoutSecond.setTag(null);
        this.checkBoxThird.setTag(null);
        this.layoutThird.setTag(null);
        this.checkBoxFourth.setTag(null);
        this.layoutFourth.setTag(null);
        this.imageViewFifth.setTag(null);
        this.imageViewSixth.setTag(null);
        this.mRootLayout = (ConstraintLayout) objects[0];
        this.mRootLayout.setTag(null);
        this.mTextPrimary = (TextView) objects[12];
        this.mTextPrimary.setTag(null);
        this.mTextSecondary = (TextView) objects[19];
        this.mTextSecondary.setTag(null);
        this.mTextTertiary = (TextView) objects[22];
        this.mTextTertiary.setTag(null);
        this.mRecyclerView = (HXNoScrollRecycleView) objects[28];
        this.mRecyclerView.setTag(null);
        this.mTextQuaternary = (TextView) objects[9];
        this.mTextQuaternary.setTag(null);
        this.textFifth.setTag(null);
        this.layoutSeventh.setTag(null);
        this.textSixth.setTag(null);
        this.textSecond.setTag(null);
        this.digitalTextFirst.setTag(null);
        this.digitalTextSecond.setTag(null);
        this.textThird.setTag(null);
        this.textFourth.setTag(null);
        this.textSeventh.setTag(null);
        this.viewFirst.setTag(null);
        this.viewSecond.setTag(null);
        this.viewThird.setTag(null);
        this.viewFourth.setTag(null);
        // 设置根标签
        setRootTag(view);
        // imageView clicks go through this dispatcher, built with this binding as handler and
        // source id 1; onViewClick below does not look at the id.
        mCallback = new ClickDispatcher(this, 1);
        // Replaces the initial -1 with the full-rebind bit alone and schedules the first
        // executeBindings.
        invalidateAll();
    }

    public FloatPaneSettingBinding(androidx.databinding.DataBindingComponent applicationContext, View view) {
        // 41 is the length of the view array: slots 0–40 cover the highest index read by the
        // constructor, 40.
        this(applicationContext, view, mapBindings(applicationContext, view, 41, sIncludes, sViewsWithIds));
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x200 appears in every mask tested by executeBindings, so
            // this bit alone makes every view refresh.
            mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including the checkbox bits 0x80 and 0x100; there is
            // no nested binding to ask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 3 is accepted. Any other id returns false and leaves the binding
        // unchanged.
        if (3 == variableId) {
            setViewModel((FloatWindowSettingViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(FloatWindowSettingViewModel viewModel) {
        // Moves observation of slot 2 to the new view model, or stops it on null, so later
        // property changes on the view model reach onChangeViewModel.
        updateRegistration(2, viewModel);
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        // Announces that variable 3 changed; requestRebind then schedules executeBindings to
        // handle bit 0x4.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes each observed slot to the handler that sets its dirty bit. The slot numbers match
        // the updateRegistration calls in setViewModel and executeBindings; an unknown slot
        // reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeCheckedState((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeLocation((ObservableField<FloatWindowLocation>) object, fieldId);
            case 2 :
                return onChangeViewModel((FloatWindowSettingViewModel) object, fieldId);
            case 3 :
                return onChangeSizeState((ObservableField<FloatWindowSizeState>) object, fieldId);
            case 4 :
                return onChangeLocationState((ObservableField<FloatWindowLocation>) object, fieldId);
            case 5 :
                return onChangeSlideState((ObservableBoolean) object, fieldId);
            default :
                return false;
        }
    }
    private boolean onChangeCheckedState(ObservableBoolean CheckedState, int fieldId) {
        // For these observables only fieldId 0 is handled; any other field id returns false and
        // sets no bit.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLocation(ObservableField<FloatWindowLocation> Location, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(FloatWindowSettingViewModel ViewModel, int fieldId) {
        // fieldId 0 marks the whole view model dirty (0x4). fieldId 1 sets only 0x40, which
        // refreshes just the selected-count text on digitalTextSecond.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        if (fieldId == 1) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSizeState(ObservableField<FloatWindowSizeState> SizeState, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLocationState(ObservableField<FloatWindowLocation> LocationState, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSlideState(ObservableBoolean SlideState, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Snapshot and clear under the lock, so a change that arrives during binding sets a fresh
        // bit and causes another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        FloatWindowSettingViewModel viewModel = this.mViewModel;
        boolean layoutSecondEnabled;
        // Reads checkBoxSecond itself, not the view model. For example, if the box is checked when
        // bit 0x80 or 0x200 is set, layoutSecondEnabled is false and layoutSecond becomes
        // disabled.
        if ((dirtyFlags & 0x280L) != 0L) {
            layoutSecondEnabled = !checkBoxSecond.isChecked();
        } else {
            layoutSecondEnabled = false;
        }
        GridLayoutManager layoutManager;
        ViewClickListener locationClickListener;
        DingPanCodeAdapter adapter;
        boolean switchOn;
        boolean switchOff;
        String selectStockCount;
        int stockHintVisibility;
        int sizeStandardTextColor;
        int locationMiddleTextColor;
        boolean locationBottom;
        GridSpacingItemDecoration itemDecoration;
        int sizeBigTextColor;
        int locationMiddleBackground;
        boolean locationMiddle;
        int locationBottomTextColor;
        int locationBottomBackground;
        SecondClickListener sizeClickListener;
        CheckedChangeListener checkedChangeListener;
        boolean sizeStandardEnabled;
        int sizeBigBackground;
        boolean sizeBig;
        int sizeStandardBackground;
        boolean sizeStandard;
        boolean sizeBigEnabled;
        int listVisibility;

        // 0x27f covers bits 0x1–0x40 plus 0x200. If none of them is set, every derived value takes
        // the default from the else branch, and no view-model write block below runs.
        if ((dirtyFlags & 0x27fL) != 0L) {
            // With a null view model the listeners, adapter, layout manager and decoration all
            // stay null, so the 0x204 block installs null listeners.
            if ((dirtyFlags & 0x204L) != 0L && viewModel != null) {
                adapter = viewModel.getCodeAdapter();
                layoutManager = viewModel.getLayoutManager();
                SecondClickListener settingClickListener = mSettingClickListener;
                if (settingClickListener == null) {
                    settingClickListener = new SecondClickListener();
                    mSettingClickListener = settingClickListener;
                }
                // The view model is non-null here, so setValue returns the cached listener itself,
                // now aimed at this view model.
                sizeClickListener = settingClickListener.setValue(viewModel);
                CheckedChangeListener changeListener = mCheckedChangeListener;
                if (changeListener == null) {
                    changeListener = new CheckedChangeListener();
                    mCheckedChangeListener = changeListener;
                }
                checkedChangeListener = changeListener.setValue(viewModel);
                ViewClickListener clickListener = mCheckClickListener;
                if (clickListener == null) {
                    clickListener = new ViewClickListener();
                    mCheckClickListener = clickListener;
                }
                locationClickListener = clickListener.setValue(viewModel);
                itemDecoration = viewModel.getItemDecoration();
            } else {
                sizeClickListener = null;
                checkedChangeListener = null;
                adapter = null;
                locationClickListener = null;
                layoutManager = null;
                itemDecoration = null;
            }
            // Switch state: a missing view model or a missing enabled flag counts as off, giving
            // switchOn false and switchOff true.
            if ((dirtyFlags & 0x205L) != 0L) {
                ObservableBoolean switchState;
                if (viewModel != null) {
                    switchState = viewModel.getEnabled();
                } else {
                    switchState = null;
                }
                // Points slot 0 at the current flag, so once the view model is replaced, its old
                // flag no longer triggers rebinds.
                updateRegistration(0, switchState);
                if (switchState != null) {
                    switchOn = switchState.get();
                } else {
                    switchOn = false;
                }
                switchOff = !switchOn;
            } else {
                switchOn = false;
                switchOff = false;
            }
            // Preset to the selected color. The size block below changes it to the unselected
            // color when the size is not BIG, or to 0 when that block is skipped.
            sizeBigTextColor = R.color.color_4765c4_ffffff;
            // Location from slot 1: BOTTOM checks checkBoxSecond and gives mTextTertiary the
            // selected color; MIDDLE checks checkBoxThird and gives mTextSecondary the selected
            // color; null leaves both boxes unchecked and both texts unselected.
            long locationDirty = dirtyFlags & 0x206L;
            if (locationDirty != 0L) {
                ObservableField<FloatWindowLocation> locationField;
                if (viewModel != null) {
                    locationField = viewModel.getLocation();
                } else {
                    locationField = null;
                }
                updateRegistration(1, locationField);
                FloatWindowLocation location;
                if (locationField != null) {
                    location = locationField.get();
                } else {
                    location = null;
                }
                // A null location equals neither constant, so both flags are false.
                locationBottom = location == FloatWindowLocation.BOTTOM;
                locationMiddle = location == FloatWindowLocation.MIDDLE;
                if (locationDirty != 0L) {
                    dirtyFlags |= locationBottom ? 0x800000L : 0x400000L;
                }
                if ((dirtyFlags & 0x206L) != 0L) {
                    dirtyFlags |= locationMiddle ? 0x2000L : 0x1000L;
                }
                if (locationBottom) {
                    locationBottomTextColor = R.color.color_4765c4_ffffff;
                } else {
                    locationBottomTextColor = R.color.color_444444_dddddd;
                }
                locationMiddleTextColor = locationMiddle ? R.color.color_4765c4_ffffff
                        : R.color.color_444444_dddddd;
            } else {
                locationMiddle = false;
                locationBottomTextColor = 0;
                locationMiddleTextColor = 0;
                locationBottom = false;
            }
            // Preset to the unselected background. The location-state block makes it the selected
            // background for BOTTOM, or 0 when that block is skipped.
            locationBottomBackground = R.drawable.dingpan_setting_cb_unselected_bg;
            // Size from slot 3. For BIG: checkBoxFirst is checked, layoutFirst gets the selected
            // background and is disabled, and layoutFourth is unchecked and enabled. STANDARD is
            // the mirror image. A null state leaves both rows unselected and enabled.
            long sizeDirty = dirtyFlags & 0x20cL;
            if (sizeDirty != 0L) {
                ObservableField<FloatWindowSizeState> sizeStateField;
                if (viewModel != null) {
                    sizeStateField = viewModel.getSizeState();
                } else {
                    sizeStateField = null;
                }
                updateRegistration(3, sizeStateField);
                FloatWindowSizeState sizeState;
                if (sizeStateField != null) {
                    sizeState = sizeStateField.get();
                } else {
                    sizeState = null;
                }
                sizeStandard = sizeState == FloatWindowSizeState.STANDARD;
                sizeBig = sizeState == FloatWindowSizeState.BIG;
                // A size row is enabled only when it is not the current state, so the row already
                // selected cannot be clicked again.
                sizeStandardEnabled = sizeState != FloatWindowSizeState.STANDARD;
                sizeBigEnabled = sizeState != FloatWindowSizeState.BIG;
                if (sizeDirty != 0L) {
                    if (sizeStandard) {
                        dirtyFlags = dirtyFlags | 0x80000L | 0x2000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x40000L | 0x1000000L;
                    }
                }
                if ((dirtyFlags & 0x20cL) != 0L) {
                    if (sizeBig) {
                        dirtyFlags = dirtyFlags | 0x8000000L | 0x20000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x4000000L | 0x10000000L;
                    }
                }
                if (sizeStandard) {
                    sizeStandardTextColor = R.color.color_4765c4_ffffff;
                } else {
                    sizeStandardTextColor = R.color.color_444444_dddddd;
                }
                sizeStandardBackground = sizeStandard ? R.drawable.dingpan_setting_cb_selected_bg
                        : R.drawable.dingpan_setting_cb_unselected_bg;
                if (sizeBig) {
                    sizeBigBackground = R.drawable.dingpan_setting_cb_selected_bg;
                } else {
                    sizeBigBackground = R.drawable.dingpan_setting_cb_unselected_bg;
                }
                if (!sizeBig) {
                    sizeBigTextColor = R.color.color_444444_dddddd;
                }
            } else {
                sizeBigEnabled = false;
                sizeStandard = false;
                sizeBig = false;
                sizeStandardTextColor = 0;
                sizeBigTextColor = 0;
                sizeStandardBackground = 0;
                sizeStandardEnabled = false;
                sizeBigBackground = 0;
            }
            // Slot 4 also registers the result of getLocation(), as slot 1 does. This block drives
            // only the backgrounds: layoutSecond for BOTTOM and layoutThird for MIDDLE.
            long locationStateDirty = dirtyFlags & 0x214L;
            if (locationStateDirty != 0L) {
                ObservableField<FloatWindowLocation> locationStateField;
                if (viewModel != null) {
                    locationStateField = viewModel.getLocation();
                } else {
                    locationStateField = null;
                }
                updateRegistration(4, locationStateField);
                FloatWindowLocation locationState;
                if (locationStateField != null) {
                    locationState = locationStateField.get();
                } else {
                    locationState = null;
                }
                boolean middleSelected = locationState == FloatWindowLocation.MIDDLE;
                boolean bottomSelected = locationState == FloatWindowLocation.BOTTOM;
                if (locationStateDirty != 0L) {
                    dirtyFlags |= middleSelected ? 0x20000L : 0x10000L;
                }
                if ((dirtyFlags & 0x214L) != 0L) {
                    dirtyFlags |= bottomSelected ? 0x8000L : 0x4000L;
                }
                if (middleSelected) {
                    locationMiddleBackground = R.drawable.dingpan_setting_cb_selected_bg;
                } else {
                    locationMiddleBackground = R.drawable.dingpan_setting_cb_unselected_bg;
                }
                if (bottomSelected) {
                    locationBottomBackground = R.drawable.dingpan_setting_cb_selected_bg;
                }
            } else {
                locationMiddleBackground = 0;
                locationBottomBackground = 0;
            }
            // List visibility from slot 5: true makes mRecyclerView and both digital texts VISIBLE
            // and hides textFifth (GONE); false or a missing flag swaps them.
            long listDirty = dirtyFlags & 0x224L;
            if (listDirty != 0L) {
                ObservableBoolean listState;
                if (viewModel != null) {
                    listState = viewModel.getSelectionVisible();
                } else {
                    listState = null;
                }
                updateRegistration(5, listState);
                boolean listShown;
                if (listState != null) {
                    listShown = listState.get();
                } else {
                    listShown = false;
                }
                if (listDirty != 0L) {
                    if (listShown) {
                        dirtyFlags = dirtyFlags | 0x800L | 0x200000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x400L | 0x100000L;
                    }
                }
                listVisibility = listShown ? View.VISIBLE : View.GONE;
                stockHintVisibility = listShown ? View.GONE : View.VISIBLE;
            } else {
                listVisibility = 0;
                stockHintVisibility = 0;
            }
            // The selected-count text is re-read when the view model is replaced or its field 1
            // changes (0x40). Without a view model it is null.
            if ((dirtyFlags & 0x244L) != 0L && viewModel != null) {
                selectStockCount = viewModel.getSelectedCountText();
            } else {
                selectStockCount = null;
            }
        } else {
            // Nothing view-model related is dirty. These defaults are never written to views,
            // because each view-model block below needs a bit from 0x27f.
            checkedChangeListener = null;
            sizeClickListener = null;
            itemDecoration = null;
            sizeBig = false;
            sizeBigBackground = 0;
            sizeStandardBackground = 0;
            adapter = null;
            sizeBigEnabled = false;
            sizeStandard = false;
            locationClickListener = null;
            layoutManager = null;
            switchOn = false;
            switchOff = false;
            sizeStandardEnabled = false;
            sizeBigTextColor = 0;
            sizeStandardTextColor = 0;
            locationBottom = false;
            locationMiddle = false;
            locationMiddleTextColor = 0;
            locationBottomTextColor = 0;
            locationBottomBackground = 0;
            locationMiddleBackground = 0;
            listVisibility = 0;
            stockHintVisibility = 0;
            selectStockCount = null;
        }
        // The live state of checkBoxThird decides whether layoutThird is enabled, on 0x100 or a
        // full rebind: checked means disabled.
        long layoutThirdDirty = dirtyFlags & 0x300L;
        boolean layoutThirdEnabled;
        if (layoutThirdDirty != 0L) {
            layoutThirdEnabled = !checkBoxThird.isChecked();
        } else {
            layoutThirdEnabled = false;
        }
        // Runs only on a full rebind. It sets fixed resources, the image click, and the check
        // callbacks that feed bits 0x80 and 0x100. The OnCheckedChangeListener argument is null,
        // so only the InverseBindingListener is given to those boxes.
        if ((dirtyFlags & 0x200L) != 0L) {
            imageView.setOnClickListener(mCallback);
            ViewBackgroundBindings.setThemeBackground(checkBoxFirst, R.drawable.dingpan_check_bg);
            ViewBackgroundBindings.setThemeBackground(checkBoxSecond, R.drawable.dingpan_check_bg);
            CompoundButton.OnCheckedChangeListener listener = null;
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(checkBoxSecond, listener, mFirstCheckListener);
            ViewBackgroundBindings.setThemeBackground(checkBoxThird, R.drawable.dingpan_check_bg);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(checkBoxThird, listener, mSecondCheckListener);
            ViewBackgroundBindings.setThemeBackground(checkBoxFourth, R.drawable.dingpan_check_bg);
            ImageViewBindings.setImageThemed(imageViewFifth, R.drawable.floatpane_middle_setting);
            ImageViewBindings.setImageThemed(imageViewSixth, R.drawable.floatpane_bottom_setting);
            ViewBackgroundBindings.setThemeBackground(mRecyclerView, R.color.color_ffffff_27272c);
            ViewBackgroundBindings.setThemeBackground(textFifth, R.color.color_ffffff_27272c);
            TextViewBindings.setThemeTextColor(textSixth, R.color.color_434a60_cad3dd);
            TextViewBindings.setThemeTextColor(textSecond, R.color.color_4765c4_628aed);
            TextViewBindings.setThemeTextColor(digitalTextFirst, R.color.color_666666_aaaaaa);
            TextViewBindings.setThemeTextColor(digitalTextSecond, R.color.color_4765c4_628aed);
            TextViewBindings.setThemeTextColor(textThird, R.color.color_434a60_cad3dd);
            TextViewBindings.setThemeTextColor(textFourth, R.color.color_434a60_cad3dd);
            TextViewBindings.setThemeTextColor(textSeventh, R.color.color_434a60_cad3dd);
            ViewBackgroundBindings.setThemeBackground(viewFirst, R.color.color_ffffff_27272c);
            ViewBackgroundBindings.setThemeBackground(viewSecond, R.color.color_ffffff_27272c);
            ViewBackgroundBindings.setThemeBackground(viewThird, R.color.color_ffffff_27272c);
            ViewBackgroundBindings.setThemeBackground(viewFourth, R.color.color_ffffff_27272c);
        }
        // Pushes the enabled flag to the switch, and sets layoutSeventh's visibility from
        // switchOff through VisibilityUtils.
        if ((dirtyFlags & 0x205L) != 0L) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(switchCompat, switchOn);
            layoutSeventh.setVisibility(VisibilityUtils.toVisibility(switchOff));
        }
        if ((dirtyFlags & 0x204L) != 0L) {
            // A user toggle calls the view model's onSwitchChanged and also writes the new state
            // into getEnabled() through mCheckedFlagListener.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(switchCompat, checkedChangeListener, mCheckedFlagListener);
            // The size rows (layoutFirst, layoutFourth) share the size listener; the location rows
            // (layoutSecond, layoutThird) share the location listener.
            layoutFirst.setOnClickListener(sizeClickListener);
            layoutSecond.setOnClickListener(locationClickListener);
            layoutThird.setOnClickListener(locationClickListener);
            layoutFourth.setOnClickListener(sizeClickListener);
            // The decoration, adapter and layout manager come from the view model. They are
            // applied whenever the view model is replaced and on each full rebind.
            RecyclerViewBindings.addDecoration(mRecyclerView, itemDecoration);
            RecyclerViewBindings.setup(mRecyclerView, adapter, layoutManager);
        }
        if ((dirtyFlags & 0x20cL) != 0L) {
            CheckBoxBindings.setChecked(checkBoxFirst, sizeBig);
            ViewBackgroundBindings.setThemeBackground(layoutFirst, sizeBigBackground);
            layoutFirst.setEnabled(sizeBigEnabled);
            CheckBoxBindings.setChecked(checkBoxFourth, sizeStandard);
            ViewBackgroundBindings.setThemeBackground(layoutFourth, sizeStandardBackground);
            layoutFourth.setEnabled(sizeStandardEnabled);
            TextViewBindings.setThemeTextColor(mTextPrimary, sizeBigTextColor);
            TextViewBindings.setThemeTextColor(mTextQuaternary, sizeStandardTextColor);
        }
        // Note the crossed mapping: mTextSecondary takes the MIDDLE color, while mTextTertiary
        // takes the BOTTOM color.
        if ((dirtyFlags & 0x206L) != 0L) {
            CheckBoxBindings.setChecked(checkBoxSecond, locationBottom);
            CheckBoxBindings.setChecked(checkBoxThird, locationMiddle);
            TextViewBindings.setThemeTextColor(mTextSecondary, locationMiddleTextColor);
            TextViewBindings.setThemeTextColor(mTextTertiary, locationBottomTextColor);
        }
        if ((dirtyFlags & 0x214L) != 0L) {
            ViewBackgroundBindings.setThemeBackground(layoutSecond, locationBottomBackground);
            ViewBackgroundBindings.setThemeBackground(layoutThird, locationMiddleBackground);
        }
        // Uses the value read from checkBoxSecond at the start of the pass, before any of this
        // pass's writes to the checkboxes.
        if ((dirtyFlags & 0x280L) != 0L) {
            layoutSecond.setEnabled(layoutSecondEnabled);
        }
        if (layoutThirdDirty != 0L) {
            layoutThird.setEnabled(layoutThirdEnabled);
        }
        if ((dirtyFlags & 0x224L) != 0L) {
            mRecyclerView.setVisibility(listVisibility);
            textFifth.setVisibility(stockHintVisibility);
            digitalTextFirst.setVisibility(listVisibility);
            digitalTextSecond.setVisibility(listVisibility);
        }
        // digitalTextSecond shows the count text; its visibility comes from the list block above.
        if ((dirtyFlags & 0x244L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(digitalTextSecond, selectStockCount);
        }
    }
    /**
     * Forwards clicks on the location rows to onLocationClick. setValue returns null for a null
     * view model, so the binding then installs no listener; onClick expects the non-null view
     * model that comes with the listener returned by setValue.
     */
    public static class ViewClickListener implements View.OnClickListener{
        private FloatWindowSettingViewModel value;
        public ViewClickListener setValue(FloatWindowSettingViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            value.onLocationClick(arg0);
        }
    }
    /**
     * Switch listener forwarding to onSwitchChanged; it follows the same null rule through
     * setValue.
     */
    public static class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
        private FloatWindowSettingViewModel viewModel;
        public CheckedChangeListener setValue(FloatWindowSettingViewModel viewModel) {
            this.viewModel = viewModel;
            return viewModel == null ? null : this;
        }
        @Override
        public void onCheckedChanged(android.widget.CompoundButton arg0, boolean arg1) {
            viewModel.onSwitchChanged(arg0, arg1);
        }
    }
    /**
     * Click listener for the size rows, forwarding to onSizeClick; it follows the same null rule
     * through setValue.
     */
    public static class SecondClickListener implements View.OnClickListener{
        private FloatWindowSettingViewModel viewModel;
        public SecondClickListener setValue(FloatWindowSettingViewModel viewModel) {
            this.viewModel = viewModel;
            return viewModel == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            viewModel.onSizeClick(arg0);
        }
    }

    @Override
    public final void onViewClick(int sourceId, View callbackArg_0) {
        FloatWindowSettingViewModel viewModel = this.mViewModel;
        boolean valueResult = viewModel !=null;
        if (valueResult) {
            viewModel.onIndustryClick();
        }
    }
}
