/*
 * Bottom button bar for a single-stock page that reroutes two buttons for visitors. When the
 * tapped button's data id is 0x4fd or 0xafd and user info is missing or marks a visitor, it starts
 * a StartActivityAction carrying PendingAction(25). Otherwise it falls through to ButtonBar's
 * click handling. Lifecycle callbacks store the page state in a PageIndexHolder (3 foreground, 2
 * background, 4 removed), and that state decides whether the transition runs at once or one second
 * later.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evtanix.android.view.ButtonBar;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionArgs;
import unnamed.PageTransitionEvent;
import unnamed.PageIndexHolder;
import unnamed.PendingAction;
import unnamed.StartActivityAction;
import unnamed.UserInfoManager2;

/**
 * 个股的最底部按钮栏
 */
public class GGPriceButtonBar extends ButtonBar {
    /**
     * Used here only to post the delayed transition; its handleMessage ignores messages.
     */
    private UiHandler handler = null;
    private PageIndexHolder state;


    class DelayedAction implements Runnable {
        @Override
        public void run() {
            checkSelectionChanged();
        }
    }

    class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        }
    }

    public GGPriceButtonBar(Context context) {
        super(context);
        loadDataIdsFromNode();
    }

    public GGPriceButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDataIdsFromNode();
    }


    /**
     * Both constructors call this, so the handler and the state holder exist before any click
     * arrives.
     */
    private void loadDataIdsFromNode() {
        handler = new UiHandler();
        state = new PageIndexHolder();
    }

    @Override
    public void onClick(View v) {
        TextView currButton = (TextView) v;
        // The button's position in buttons is mapped to its data id by getDataId.
        int eviucode = getDataId(buttons.indexOf(currButton));
        if (eviucode == 0x4fd || eviucode == 0xafd) {
            UserInfoManager2 unifp = MiddlewareProxy.getUserInfo();
            if (unifp == null || unifp.isVisitor()) {//如果是游客
                loadButtonData();
                return;
            }
        }
        super.onClick(v);
    }

    /**
     * 不在前台时延迟1秒再跳转登录
     */
    private void loadButtonData() {
        // Outside the foreground (index other than 3) the transition is posted to run 1000 ms
        // later; the posted runnable does not check the state again.
        if (state.index != 3) {
            handler.postDelayed(new DelayedAction(), 1000L);
        } else {
            checkSelectionChanged();
        }
    }

    /**
     * 跳转到登录页
     */
    private void checkSelectionChanged() {
        // The pending action is attached before execution so it travels with the transition handed
        // to the middleware executor.
        PendingAction bundle = new PendingAction(25, null);
        PageTransitionEvent action2resp = new StartActivityAction(1, 0, false);
        action2resp.setPendingAction(bundle);
        MiddlewareProxy.executorAction(action2resp);
    }


    /**
     * 返回当前选中tab的CBAS名
     */
    public String getCurrentCbas() {
        // Falls back to "moren" while tabCbas is null.
        if (tabCbas != null)
            return tabCbas;
        else
            return "moren";
    }

    //状态控制，退出可见状态。
    @Override
    public void onBackground() {
        state.index = 2;
    }

    @Override
    public void onForeground() {
        state.index = 3;
        initThemeAndView();
    }

    @Override
    public void onRemove() {
        state.index = 4;
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void parseRuntimeParam(ActionArgs arg0) {
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public int OnNotifyProcess(String selfStock) {
        return 0;
    }
}
