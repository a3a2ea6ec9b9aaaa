/*
 * Drives a float window settings screen with an on/off switch, size and position choices, and a
 * three-column grid of selectable codes shown through DingPanCodeAdapter. Choices go into the
 * observable fields the layout binds to and are persisted in SpDingPanRecord as enum ordinals.
 * restoreState reads them back when refresh runs. refresh also registers this object as a
 * SelfStockListener, which onRemove undoes; while the switch is enabled, self-stock changes and
 * syncs reload the grid from SelfStockFloatManager.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.GridLayoutManager
import com.common.library.view.HXSwitchCompat
import com.evtanix.android.component.FloatWindowLocation
import com.evtanix.android.component.FloatWindowSizeState
import com.evtanix.android.futures.R
import com.evtanix.android.futures.sp.SpDingPanRecord
import com.evtanix.middleware.MiddlewareProxy

class FloatWindowSettingViewModel(
    context: Context, viewDataBinding: ViewDataBinding
) : AbstractBindingPresenter(context, viewDataBinding), SelfStockListener {

    val sizeState = ObservableField(FloatWindowSizeState.STANDARD)

    val location = ObservableField(FloatWindowLocation.MIDDLE)

    val enabled = ObservableBoolean(false)

    val selectionVisible = ObservableBoolean(false)

    val codeAdapter = DingPanCodeAdapter(
            this,
            context, 4, null
    )

    /**
     * Both scroll directions are disabled, so the grid does not scroll on its own and its rows are
     * laid out inside the parent.
     */
    val layoutManager: GridLayoutManager = object : GridLayoutManager(context, 3) {
        override fun canScrollHorizontally(): Boolean {
            return false
        }

        override fun canScrollVertically(): Boolean {
            return false
        }
    }

    /**
     * The span count 3 matches the layout manager's span count, with 15dp used for both spacing
     * values.
     */
    val itemDecoration = GridSpacingItemDecoration(
            3,
            context.resources.getDimensionPixelSize(R.dimen.dimen_15dp),
            context.resources.getDimensionPixelSize(R.dimen.dimen_15dp)
    )

    /**
     * Turning the switch on while logged out is refused: the record is cleared and the switch is
     * set back off. Turning it off clears the record and stops the float window.
     */
    fun onSwitchChanged(button: CompoundButton, status: Boolean) {
        BehaviorTracker.logPageToggle(
                if (status) "kaiguan.on" else "kaiguan.off", true)

        if (status && !MiddlewareProxy.isLogin()) {
            SpDingPanRecord.isDingPanOpened = false
            button.isChecked = false
            return
        }

        if (status) {
            SpDingPanRecord.isDingPanOpened = true
            // The record is set true before permission is requested. refreshSelection then shows
            // the grid only if SelfStockFloatManager has models.
            bindSwitchCallback(button)
            refreshSelection(status)
        } else {
            SpDingPanRecord.isDingPanOpened = false
            SelfStockFloatManager.stopFloatWindow()
        }
    }

    /**
     * Response codes 0 and 3 turn the switch back off; any other code leaves it on.
     */
    private fun bindSwitchCallback(button: CompoundButton) {
        FloatWindowPermissionManager.getInstance().requestPermission(
                mContext, object : FloatWindowPermissionManager.PermissionCallback {
                    override fun onCallback(response: Int) {
                        if (response == 0) {
                            button.isChecked = false
                        } else if (response == 3) {
                            button.isChecked = false
                        }
                    }
                })
    }


    fun onLocationClick(v: View) {
        when (v.id) {
            R.id.floatwindow_bot_ll -> {
                applyLocation(FloatWindowLocation.BOTTOM, "position.bottom")
            }
            R.id.floatwindow_mid_ll -> {
                applyLocation(FloatWindowLocation.MIDDLE, "position.center")
            }
        }
    }

    /**
     * Stores the enum ordinal. restoreState maps any stored value other than MIDDLE's ordinal back
     * to BOTTOM.
     */
    private fun applyLocation(floatWindowLocation: FloatWindowLocation, remark: String) {
        location.set(floatWindowLocation)
        SpDingPanRecord.floatPaneLocation = floatWindowLocation.ordinal
        BehaviorTracker.logPageToggle(remark, true)
    }

    /**
     * Each size choice is saved as an ordinal. Unless FloatWindowManager reports a special state,
     * the window is started in mode 1 for BIG or mode 0 for STANDARD.
     */
    fun onSizeClick(v: View) {
        when (v.id) {
            R.id.floatwindow_big_ll -> {
                sizeState.set(FloatWindowSizeState.BIG)
                SpDingPanRecord.floatWindowSize = FloatWindowSizeState.BIG.ordinal
                if (!FloatWindowManager.isSpecialState()) {
                    SelfStockFloatManager.startFloatWindowMode(1)
                }
                BehaviorTracker.logPageToggle("size.large", true)
            }
            R.id.floatwindow_std_ll -> {
                sizeState.set(FloatWindowSizeState.STANDARD)
                SpDingPanRecord.floatWindowSize = FloatWindowSizeState.STANDARD.ordinal
                if (!FloatWindowManager.isSpecialState()) {
                    SelfStockFloatManager.startFloatWindowMode(0)
                }
                BehaviorTracker.logPageToggle("size.standard", true)
            }
        }
    }

    fun onIndustryClick() {
        ActionDispatcher.runAction(2203, 73, "main_industry")
        BehaviorTracker.logPageToggle("jiazixuan", true)
    }

    /**
     * Returns the adapter's current count as text, for example "3" when three codes are selected.
     */
    fun getSelectedCountText(): String {
        return codeAdapter.countSelected().toString()
    }

    override fun refresh() {
        restoreState()
        MiddlewareProxy.addSelfStockChangeListener(this)
    }

    /**
     * Any stored size other than STANDARD's ordinal becomes BIG. enabled is read from
     * SelfStockFloatManager and then written over the record, so the record follows the manager
     * rather than the reverse.
     */
    private fun restoreState() {
        val size = if (SpDingPanRecord.floatWindowSize == FloatWindowSizeState.STANDARD.ordinal)
            FloatWindowSizeState.STANDARD else FloatWindowSizeState.BIG
        sizeState.set(size)

        val location = if (SpDingPanRecord.floatPaneLocation == FloatWindowLocation.MIDDLE.ordinal)
            FloatWindowLocation.MIDDLE else FloatWindowLocation.BOTTOM
        this.location.set(location)

        enabled.set(SelfStockFloatManager.isFloatWindowAllowed2())
        SpDingPanRecord.isDingPanOpened = enabled.get()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // For request code 4, the permission check decides the outcome. With permission the record
        // is set and the window starts. Otherwise the switch is turned off, the record is cleared,
        // and a 4000 ms toast is shown.
        if (requestCode == 4) {
            if (FloatWindowPermissionManager.getInstance().hasPermission(mContext)) {
                SpDingPanRecord.isDingPanOpened = true
                SelfStockFloatManager.startFloatWindow()
            } else {
                val switch = mViewDataBinding.root.findViewById<HXSwitchCompat>(R.id.dingpan_open_close)
                // The !! throws if the bound layout has no view with this id.
                switch!!.isChecked = false
                SpDingPanRecord.isDingPanOpened = false
                ToastUtils.showResIdWithDuration(
                        R.string.floatwindow_permission_request_manually,
                        4000
                )
            }
        }

    }

    override fun onRemove() {
        MiddlewareProxy.removeSelfStockChangeListener(this)
    }

    /**
     * Lets only the first onForeground reload the grid; later calls only resync the switch state.
     */
    private var foregrounded = false

    override fun onForeground() {

        // On the first foreground the grid loads only when logged in. It uses the enabled value
        // from before the refresh that follows.
        if (!foregrounded) {
            if (MiddlewareProxy.isLogin()) {
                refreshSelection(enabled.get())
            }
        }

        foregrounded = true
        enabled.set(SelfStockFloatManager.isFloatWindowAllowed2())
        SpDingPanRecord.isDingPanOpened = enabled.get()
    }

    override fun onBackground() {}

    override fun onComponentContainerForeground() {}

    override fun onComponentContainerBackground() {}

    override fun onComponentContainerRemove() {}

    override fun selfStockChange(
            isAddSelfStock: Boolean,
            stockCode: String?
    ) {
        refreshSelection(enabled.get())
    }

    override fun syncSelfStockSuccess() {
        refreshSelection(enabled.get())
    }

    /**
     * Does nothing when disabled, which leaves selectionVisible as it was. When enabled, it hides
     * the grid if there are no models; otherwise it notifies change 1 and loads the merged models
     * into the adapter.
     */
    private fun refreshSelection(isEnabled: Boolean) {
        val flag = isEnabled
        if (flag) {
            val isEmpty = SelfStockFloatManager.isModelsEmpty()
            selectionVisible.set(!isEmpty)
            if (!isEmpty) {
                notifyChanged(1)
                val models = SelfStockFloatManager.getMergedModels()
                codeAdapter.setItems(models)
            }
        }
    }
}
