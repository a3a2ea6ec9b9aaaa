/*
 * A process-wide singleton that registers one receiver on the application context for screen-on,
 * screen-off and user-present broadcasts. Each broadcast is passed to the registered listeners in
 * insertion order. Call register before events are needed. Call release to unregister the
 * receiver, clear the listeners and drop the singleton, so the next getInstance builds a fresh
 * manager. The listener list is created on the first add.
 */
package com.evtanix.app;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 屏幕锁屏解锁
 */
public class ScreenLockUnlockManager {

    private static ScreenLockUnlockManager instance = null;

    private List<ScreenStateListener> listeners;

    private ScreenBroadcastReceiver screenReceiver;

    private ScreenLockUnlockManager() {
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public synchronized static ScreenLockUnlockManager getInstance() {
        if (instance == null) {
            instance = new ScreenLockUnlockManager();
        }
        return instance;
    }

    /**
     * 注册广播
     */
    public void register() {
        // The receiver object is kept so that release can unregister the same instance.
        if (screenReceiver == null) {
            screenReceiver = new ScreenBroadcastReceiver();
        }
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        HexinApplication.getHxApplication().registerReceiver(screenReceiver, screenFilter);
    }

    /**
     * 移除广播，释放资源
     */
    public void release() {
        if (screenReceiver != null) {
            // Needs an earlier register call, because the platform throws IllegalArgumentException
            // when unregistering a receiver that is not registered.
            HexinApplication.getHxApplication().unregisterReceiver(screenReceiver);
        }
        clearListeners();
        // After this, getInstance returns a new manager, while holders of the old one keep its
        // now-empty list.
        instance = null;
    }


    /**
     * 添加锁屏解屏接口监听者
     */
    public void addListener(ScreenStateListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList<ScreenStateListener>();
        }

        // Duplicates are skipped so that each listener receives an event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除接口监听者
     */
    public void removeListener(ScreenStateListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 移除所有监听者
     */
    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    private void notifyScreenOn() {
        if (listeners == null) {
            return;
        }
        // Listeners must not add or remove listeners inside a callback, because the for-each
        // iterator over the ArrayList would then throw ConcurrentModificationException.
        for (ScreenStateListener listener : listeners) {
            listener.onScreenOn();
        }
    }

    private void notifyScreenOff() {
        if (listeners == null) {
            return;
        }
        for (ScreenStateListener listener : listeners) {
            listener.onScreenOff();
        }
    }

    private void notifyUserPresent() {
        if (listeners == null) {
            return;
        }
        for (ScreenStateListener listener : listeners) {
            listener.onUserPresent();
        }
    }

    /**
     * 锁屏获取广播接口
     *
     */
    public interface ScreenStateListener {

        /**
         * 开屏
         */
        void onScreenOn();

        /**
         * 锁屏
         */
        void onScreenOff();

        /**
         * 解锁
         */
        void onUserPresent();
    }

    /**
     * 锁屏解屏广播
     *
     */
    public class ScreenBroadcastReceiver extends BroadcastReceiver {

        @SuppressLint("intentSecurity")
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action stays null when the intent is null or getAction throws; no branch then
            // matches, so no listener is notified.
            String action = null;
            try {
                if (intent != null) {
                    action = intent.getAction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The constant is compared against the action, so a null action is handled without a
            // separate check.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                notifyScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                notifyScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals((action))) {
                notifyUserPresent();
            }
        }
    }

}
