package com.evtanix.hximclient.binding.mvp;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class Presenter<V> {
    private V viewState = null;
    private boolean isAttached = false;

    protected final V getViewState() {
        return viewState;
    }

    public final boolean isAttached() {
        return isAttached;
    }

    /**
     * Attaches the view; calls on the view state are dropped while detached.
     *
     * @param view the view to attach
     */
    public void onAttach(final V view) {
        try {
            // The proxy implements only the view's interfaces, so V must be one of them.
            // Attachment is checked on every call.
            viewState = (V) Proxy.newProxyInstance(
                    view.getClass().getClassLoader(),
                    view.getClass().getInterfaces(),
                    new InvocationHandler() {
                        @Override public Object invoke(
                                Object proxy, Method method, Object[] args) {
                            try {
                                if (isAttached()) {
                                    return method.invoke(view, args);
                                } else {
                                    // detached, drop event;
                                    return null;
                                }
                            } catch (Exception e) {
                                // Errors from the view arrive here and the call returns null. A
                                // null for a primitive return type makes the proxy throw
                                // NullPointerException.
                                handleThrowable(e);
                            }
                            return null;
                        }
                    });
        } catch (Exception e) {
            // With the raw view as fallback, calls still reach it after detach.
            viewState = view;
        }

        isAttached = true;
    }

    /**
     * Called if an exception is thrown while forwarding a call to the view.
     *
     * @param e
     *            exception
     */
    protected void handleThrowable(Throwable e) {
        e.printStackTrace();
    }

    /**
     * Marks the view as detached.
     */
    public void onDettach() {
        // viewState is kept, so later calls are dropped rather than failing on null.
        isAttached = false;
    }
}
