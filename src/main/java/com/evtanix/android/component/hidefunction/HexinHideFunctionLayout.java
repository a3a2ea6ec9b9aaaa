/*
 * Hosts a debug command field: once inflated, it finds the edit text, makes it focusable by touch
 * and attaches a DebugMenu watcher that reacts to typed text. As a component container it reports
 * no bottom bar, no header config and no menu handling, and its lifecycle hooks do nothing. Its
 * other job is handling an activity result for request code 4: it refreshes the float window when
 * overlay permission is now granted, and otherwise asks the user to grant it by hand.
 */
package com.evtanix.android.component.hidefunction;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;

import org.jetbrains.annotations.Nullable;

import unnamed.ActivityResultListener;
import unnamed.ComponentContainer;
import unnamed.DebugMenu;
import unnamed.FloatWindowPermissionManager;
import unnamed.PageHeaderConfig;
import unnamed.SelfStockFloatManager;
import unnamed.ToastUtils;

public class HexinHideFunctionLayout extends LinearLayout implements ActivityResultListener, ComponentContainer {

    public HexinHideFunctionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views from the layout XML exist only after super.onFinishInflate, so the edit text
        // is looked up here and not in the constructor.
        setupEditText();
    }

    private void setupEditText() {
        EditText command = (EditText) findViewById(R.id.function_editview);
        // The null check lets this layout be inflated without that child.
        if (null != command) {
            command.setFocusable(true);
            command.setFocusableInTouchMode(true);
            command.addTextChangedListener(new DebugMenu(command));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results for any other request code are ignored.
        if (requestCode == 4) {
            if (FloatWindowPermissionManager.getInstance().hasPermission(getContext())) {
                SelfStockFloatManager.updateFloatWindow();
            } else {
                ToastUtils.showResIdWithDuration(R.string.floatwindow_permission_request_manually, 4000);
            }
        }
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        return null;
    }

    @Override
    public void onComponentContainerRemove() {

    }

    @Override
    public void onComponentContainerForeground() {

    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }
}
