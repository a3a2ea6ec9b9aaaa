/*
 * Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served): small working emoticon keyboard views.
 * Emoticon lists are cut into grid pages, pages are shown in a pager with a tool bar and an
 * indicator, and a tap on an emoticon is handed to the click listener, which inserts it.
 */
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** Holds function views under keys and shows one at a time in place of the soft keyboard. */
public class FuncLayout extends LinearLayout {
    public final int DEF_KEY = Integer.MIN_VALUE;
    public int currentFuncKey = DEF_KEY;
    public boolean isOnlyShowSoftKeyboard;

    private final SparseArray<View> funcViews = new SparseArray<>();
    private final List<OnFuncKeyBoardListener> keyBoardListeners = new ArrayList<>();
    private OnFuncChangeListener onFuncChangeListener;
    private int height;

    public FuncLayout(Context context) {
        this(context, null);
    }

    public FuncLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public interface OnFuncChangeListener {
        void onFuncChange(int key);
    }

    public interface OnFuncKeyBoardListener {
        void OnFuncPop(int height);

        void OnFuncClose();
    }

    public void addFuncView(int key, View view) {
        if (funcViews.get(key) != null) {
            return;
        }
        funcViews.put(key, view);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setVisibility(GONE);
    }

    public void setOnFuncChangeListener(OnFuncChangeListener listener) {
        this.onFuncChangeListener = listener;
    }

    public void addOnKeyBoardListener(OnFuncKeyBoardListener listener) {
        keyBoardListeners.add(listener);
    }

    public void updateHeight(int height) {
        this.height = height;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && height > 0) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    public void showFuncView(int key) {
        if (funcViews.get(key) == null) {
            return;
        }
        for (int i = 0; i < funcViews.size(); i++) {
            funcViews.valueAt(i).setVisibility(funcViews.keyAt(i) == key ? VISIBLE : GONE);
        }
        currentFuncKey = key;
        setVisibility(VISIBLE);
        if (onFuncChangeListener != null) {
            onFuncChangeListener.onFuncChange(key);
        }
        for (OnFuncKeyBoardListener l : keyBoardListeners) {
            l.OnFuncPop(height);
        }
    }

    public void hideAllFuncView() {
        for (int i = 0; i < funcViews.size(); i++) {
            funcViews.valueAt(i).setVisibility(GONE);
        }
        currentFuncKey = DEF_KEY;
        setVisibility(GONE);
        for (OnFuncKeyBoardListener l : keyBoardListeners) {
            l.OnFuncClose();
        }
    }
}
