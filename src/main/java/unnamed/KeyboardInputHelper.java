/*
 * Replaces the system soft keyboard with one shared custom SoftKeyboard for a set of registered
 * EditText fields, each paired with a keyboard type index in an InputItem. addInputItem hooks
 * click, focus, key, touch and detach listeners onto each field, so a click or gained focus calls
 * showKeyboardFor, which binds the item to the keyboard window and switches to its type. Events
 * coming back from the window, and from the fields themselves, pass through internal dispatchers
 * that look up the item owning the view, call that item's own listener, then call the screen-wide
 * listener set by the caller. The window is created in the constructor before the listeners are
 * built and bound. release() must be called last: it unhooks every field and tears down the
 * window.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 键盘输入框帮助类，用来处理绑定键盘功能，每个输入框必须有用来切换不同类型键盘的index值。
 */
public class KeyboardInputHelper {
    /**
     * Registered items in insertion order. findItem scans this list, and release sets it to null,
     * after which addInputItem ignores new items and findItem returns null.
     */
    private List<InputItem> inputItems;// 同一个界面键盘帮助类下面的 输入框集合
    private Context context;
    /**
     * The one keyboard window shared by every registered field. It is created lazily by
     * ensureKeyboardWindow and nulled by release, which is why most methods check it before use.
     */
    private SoftKeyboard keyboardWindow;
    private InputItem currentItem;
    private int keyboardIndex = -1;
    private View.OnClickListener clickListener;
    private View.OnKeyListener keyListener;
    private View.OnTouchListener touchListener;
    private View.OnFocusChangeListener focusListener;
    private SoftKeyboard.KeyPressListener specialKeyListener;
    private SoftKeyboard.ViewListener imeActionListener;
    private SoftKeyboard.DeleteListener deleteKeyListener;
    private SoftKeyboard.KeyboardSwitchListener enterKeyListener;
    /**
     * Screen-wide listeners supplied by the caller. The internal dispatchers call each of them
     * after the listener of the matching item, so per-field handling comes first.
     */
    private HexinInputListener externalInputListener;
    private HexinInputListener internalInputListener;
    private SoftKeyboard.KeyboardVisibilityListener externalKeyboardListener;
    private SoftKeyboard.KeyboardVisibilityListener internalKeyboardListener;
    private ThemeListener externalThemeListener;
    private ThemeListener internalThemeListener;

    /**
     * Hides the system input method when a registered field leaves its window. It removes itself
     * on the first call, so it fires once per registration.
     */
    private View.OnAttachStateChangeListener detachListener;

    /**
     * 点击其他地方,是否自动消失对应的键盘
     */
    private boolean outsideTouchEnabled;

    // 排除点击这些界面的事件,点击这些界面不会影响键盘显示
    private View[] excludedViews;

    /**
     * Order matters here: the window must exist before initListeners runs, because
     * bindWindowListeners at its end only attaches listeners when the window is non-null. The list
     * capacity of 10 is only an initial size; the list grows past it.
     */
    public KeyboardInputHelper(Context ctx) {
        context = ctx;

        inputItems = new ArrayList<InputItem>(10);
        ensureKeyboardWindow();
        initListeners();

    }

    /**
     * Builds every listener object first and binds the window listeners last. bindWindowListeners
     * skips null fields, so moving that call earlier would leave the window without callbacks.
     */
    private void initListeners() {
        // Header theming. The item bound to the window's current view gets to style the root
        // layout, but its return value is dropped. Only the external listener's result is
        // returned, or -1 when there is no current view or no external listener.
        internalThemeListener = new ThemeListener() {

            @Override
            public int initAreaViewTheme(ViewGroup rootLayout) {
                View currentView = keyboardWindow.getCurrentView();
                if (currentView == null) {
                    return -1;
                }
                InputItem item = findItem(currentView);
                if (item != null) {// 获取与此views绑定的config，回调
                    ThemeListener hexinListener = item.getThemeListener();
                    if (hexinListener != null) {
                        hexinListener.initAreaViewTheme(rootLayout);
                    }
                }
                if (externalThemeListener != null) {
                    return externalThemeListener.initAreaViewTheme(rootLayout);
                }
                return -1;
            }
        };
        // Fan-out dispatcher used by all field and window events. Each callback resolves the
        // owning item by view identity, calls that item's listener, then the external one. Views
        // that are not registered still reach the external listener.
        internalInputListener = new HexinInputListener() {

            @Override
            public void onHexinClick(View view) {
                InputItem item = findItem(view);
                if (item != null) {// 获取与此views绑定的config，回调
                    HexinInputListener hexinListener = item.getListener();
                    if (hexinListener != null) {
                        hexinListener.onHexinClick(view);
                    }
                }
                if (externalInputListener != null) {
                    externalInputListener.onHexinClick(view);
                }
            }

            // For the boolean callbacks (touch and key), a true from the item's listener consumes
            // the event and skips the external listener. Otherwise the external listener's result
            // decides, and false is returned when neither exists, which lets the EditText run its
            // default handling.
            @Override
            public boolean onHexinTouch(View view, MotionEvent event) {
                InputItem item = findItem(view);
                if (item != null) {// 获取与此views绑定的config，回调
                    HexinInputListener hexinListener = item.getListener();
                    if (hexinListener != null) {
                        if (hexinListener.onHexinTouch(view, event)) {
                            return true;
                        }
                    }
                }
                if (externalInputListener != null) {
                    return externalInputListener.onHexinTouch(view, event);
                }
                return false;
            }

            @Override
            public boolean onHexinKey(View view, int keyCode, KeyEvent event) {
                InputItem item = findItem(view);
                if (item != null) {// 获取与此views绑定的config，回调
                    HexinInputListener hexinListener = item.getListener();
                    if (hexinListener != null) {
                        if (hexinListener.onHexinKey(view, keyCode, event)) {
                            return true;
                        }
                    }
                }
                if (externalInputListener != null) {
                    return externalInputListener.onHexinKey(view, keyCode, event);
                }
                return false;
            }

            @Override
            public void onHexinFocusChange(View view, boolean hasFocus) {
                InputItem item = findItem(view);
                if (item != null) {// 获取与此views绑定的config，回调
                    HexinInputListener hexinListener = item.getListener();
                    if (hexinListener != null) {
                        hexinListener.onHexinFocusChange(view, hasFocus);
                    }
                }
                if (externalInputListener != null) {
                    externalInputListener.onHexinFocusChange(view, hasFocus);
                }
            }

            @Override
            public void onHexinImeAction(int actionCode, View view) {
                InputItem item = findItem(view);
                if (item != null) {// 获取与此views绑定的config，回调
                    HexinInputListener hexinListener = item.getListener();
                    if (hexinListener != null) {
                        hexinListener.onHexinImeAction(actionCode, view);
                    }
                }
                if (externalInputListener != null) {
                    externalInputListener.onHexinImeAction(actionCode, view);
                }
            }

            @Override
            public void onHexinSpecialKey(int primaryCode, View view, int[] arr) {
                InputItem item = findItem(view);
                if (item != null) {// 获取与此views绑定的config，回调
                    HexinInputListener hexinListener = item.getListener();
                    if (hexinListener != null) {
                        hexinListener.onHexinSpecialKey(primaryCode, view, arr);
                    }
                }
                if (externalInputListener != null) {
                    externalInputListener.onHexinSpecialKey(primaryCode, view, arr);
                }

            }

            @Override
            public void onHexinDelKey(int primaryCode, View view, int selection) {
                InputItem item = findItem(view);
                if (item != null) {// 获取与此views绑定的config，回调
                    HexinInputListener hexinListener = item.getListener();
                    if (hexinListener != null) {
                        hexinListener.onHexinDelKey(primaryCode, view, selection);
                    }
                }
                if (externalInputListener != null) {
                    externalInputListener.onHexinDelKey(primaryCode, view, selection);
                }

            }
        };

        // Passed to showWithContext so the window can report show and dismiss. Unlike the input
        // dispatcher, this one calls the external listener only when the view belongs to a
        // registered item.
        internalKeyboardListener = new SoftKeyboard.KeyboardVisibilityListener() {

            @Override
            public void onKeyBoardShow(int kbIndex, View view) {
                InputItem item = findItem(view);
                if (item != null) {// 获取与此views绑定的config，回调
                    SoftKeyboard.KeyboardVisibilityListener hexinListener = item.getKeyboardListener();
                    if (hexinListener != null) {
                        hexinListener.onKeyBoardShow(kbIndex, view);
                    }
                    if (externalKeyboardListener != null) {
                        externalKeyboardListener.onKeyBoardShow(kbIndex, view);
                    }
                }
            }

            @Override
            public void onKeyBoardDismiss(int kbIndex, View view) {
                InputItem item = findItem(view);
                if (item != null) {// 获取与此views绑定的config，回调
                    SoftKeyboard.KeyboardVisibilityListener hexinListener = item.getKeyboardListener();
                    if (hexinListener != null) {
                        hexinListener.onKeyBoardDismiss(kbIndex, view);
                    }
                    if (externalKeyboardListener != null) {
                        externalKeyboardListener.onKeyBoardDismiss(kbIndex, view);
                    }
                }
            }

        };
        // A click on a registered field notifies the listeners and then shows the keyboard.
        // showKeyboardFor returns early when this same view already owns the visible keyboard, so
        // repeated taps do not rebind it.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof EditText) {
                    if (internalInputListener != null) {
                        internalInputListener.onHexinClick(v);
                    }
                    showKeyboardFor(v);
                }
            }
        };

        // Only gaining focus shows the keyboard. Losing focus just notifies listeners; hiding is
        // left to the back key, outside touches, detach or explicit calls.
        focusListener = new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (v instanceof EditText) {
                    if (internalInputListener != null) {
                        internalInputListener.onHexinFocusChange(v, hasFocus);
                    }
                    if (hasFocus) {
                        showKeyboardFor(v);
                    }
                }
            }
        };

        // A back-key down is consumed only when the custom keyboard was visible and
        // dismissKeyboard hid it. Every other key event, including the matching back-key up, goes
        // to the dispatcher, and its result tells the framework whether the event was consumed.
        keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (view instanceof EditText && null != event) {
                    boolean isHandled = false;
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            isHandled = dismissKeyboard();
                        }
                    }

                    if (!isHandled && internalInputListener != null) {
                        return internalInputListener.onHexinKey(view, keyCode, event);
                    } else {
                        return isHandled;
                    }

                }
                return false;
            }
        };

        // Every touch moves the caret to the end of the text, so a tap cannot place the cursor
        // mid-text. On API level 14 alone the system keyboard is hidden again on finger up, the
        // same level that configureEditText handles by hiding rather than by reflection.
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent arg1) {
                if (v instanceof EditText) {
                    EditText edit = (EditText) v;
                    edit.setSelection(edit.getText().length());
                    if (arg1.getAction() == MotionEvent.ACTION_UP && Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    if (internalInputListener != null) {
                        // Returning false here lets the EditText's own touch handling run, which
                        // is what produces the click and focus events above.
                        return internalInputListener.onHexinTouch(v, arg1);
                    }
                }

                return false;
            }
        };

        detachListener = new View.OnAttachStateChangeListener() {

            @Override
            public void onViewDetachedFromWindow(View view) {
                // Removal comes first so that a later reattach does not trigger this again unless
                // addInputItem registers the view anew. hideKeyboard only touches the system input
                // method, not the custom window.
                view.removeOnAttachStateChangeListener(this);
                hideKeyboard(view);
            }

            @Override
            public void onViewAttachedToWindow(View view) {
            }
        };

        // This adapter and the two after it forward window callbacks into the dispatcher. The
        // dispatcher resolves the item from the view the window passes in.
        specialKeyListener = new SoftKeyboard.KeyPressListener() {

            @Override
            public void onKeyPressed(int primaryCode, View currentView, int[] arr) {
                if (internalInputListener != null) {
                    internalInputListener.onHexinSpecialKey(primaryCode, currentView, arr);
                }
            }

        };

        imeActionListener = new SoftKeyboard.ViewListener() {

            @Override
            public void onViewAction(int primaryCode, View view) {
                if (internalInputListener != null) {
                    internalInputListener.onHexinImeAction(primaryCode, view);
                }
            }

        };

        deleteKeyListener = new SoftKeyboard.DeleteListener() {

            @Override
            public void onDeleteKey(int primaryCode, View currentView, int selection) {
                if (internalInputListener != null) {
                    internalInputListener.onHexinDelKey(primaryCode, currentView, selection);
                }
            }

        };
        // Registered through bindTarget as the switch listener. When the window reports key code 6
        // for a registered view, the keyboard's shifted state is set from that item's selected
        // flag. Other codes, and views that are not registered, change nothing.
        enterKeyListener = new SoftKeyboard.KeyboardSwitchListener() {
            public void onKeyboardSwitched(int keyBoardType, int keyCode, View currentView) {
                if (currentView == null) {// 此处v为空，不执行
                    return;
                }
                if (keyCode == 6 && keyboardWindow != null) {
                    InputItem item = findItem(currentView);
                    if (item != null) {
                        boolean isNumber = item.isSelected();// 改键盘为number数字键盘
                        keyboardWindow.setShiftedState(isNumber);
                    }
                }

            }

        };

        // Must stay the last step, since bindWindowListeners reads the fields assigned above and
        // skips any that are still null.
        bindWindowListeners();
    }

    /**
     * Duplicate checks use contains. InputItem does not override equals, so this is an identity
     * check: adding the same object twice is ignored, but two items wrapping one EditText are both
     * kept, and findItem then returns the first. The newly added item becomes currentItem.
     */
    public void addInputItem(InputItem item) {
        if (item == null) {
            return;
        }
        if (inputItems != null && !inputItems.contains(item)) {
            inputItems.add(item);
            currentItem = item;
            EditText view = item.getEditText();
            // Done before the listeners are set. configureEditText tolerates a null view through
            // its instanceof check, and an item with a null EditText is still stored, just without
            // listeners.
            configureEditText(view);
            if (view != null) {
                if (clickListener != null) {
                    // These setters replace any click, focus, key or touch listener the field
                    // already had, since a view holds one of each. The attach-state listener is
                    // added alongside existing ones instead.
                    view.setOnClickListener(clickListener);
                }
                if (focusListener != null) {
                    view.setOnFocusChangeListener(focusListener);
                }

                if (keyListener != null) {
                    view.setOnKeyListener(keyListener);
                }
                if (touchListener != null) {
                    view.setOnTouchListener(touchListener);
                }
                if (detachListener != null) {
                    view.addOnAttachStateChangeListener(detachListener);
                }
            }
        }
    }

    /**
     * 配置EditText，禁止弹出系统软键盘
     */
    private void configureEditText(View view) {
        // Stops the system keyboard from opening on focus by calling the view's setter
        // reflectively, using a different method name on API 15 and on later levels. Below API 14
        // the raw input type is cleared instead; on API 14 the system keyboard is hidden directly.
        // Any exception skips the rest of the try block and is only logged.
        if (view instanceof EditText) {
            try {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    Method method = view.getClass().getMethod("setSoftInputShownOnFocus", new Class[] { boolean.class });
                    method.setAccessible(true);
                    method.invoke(view, false);
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    Method method = view.getClass().getMethod("setShowSoftInputOnFocus", new Class[] { boolean.class });
                    method.setAccessible(true);
                    method.invoke(view, false);
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    ((EditText) view).setRawInputType(InputType.TYPE_NULL);
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e) {
                // Concatenating the message with a string keeps a null message loggable as text.
                AppLog.logError("AM_LOG", e.getMessage() + "");
            }
        }
    }

    /**
     * Hides only the system input method for the window holding the view; the custom keyboard is
     * untouched. A null view is ignored.
     */
    protected void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 绑定键盘文本事件
    private void bindWindowListeners() {
        // Wires the window's IME-action, special-key, switch and delete callbacks to the adapters
        // above. The header theme listener is set without a null check.
        if (keyboardWindow != null) {
            if (imeActionListener != null) {
                keyboardWindow.setViewListener(imeActionListener);
            }
            if (specialKeyListener != null) {
                keyboardWindow.setKeyPressListener(specialKeyListener);
            }
            if (enterKeyListener != null) {
                keyboardWindow.bindTarget(enterKeyListener);
            }
            if (deleteKeyListener != null) {
                keyboardWindow.setDeleteListener(deleteKeyListener);
            }
            keyboardWindow.setHeaderThemeListener(internalThemeListener);
        }

    }

    // 设置监听,外部调用
    public void setKeyboardStateListener(SoftKeyboard.KeyboardVisibilityListener listener) {
        // Each of these setters just replaces the field; passing null stops the external calls.
        externalKeyboardListener = listener;
    }

    public void setInputListener(HexinInputListener listener) {
        externalInputListener = listener;
    }

    /**
     * A null provider is ignored, so a style cannot be cleared through this method. release()
     * clears it instead.
     */
    public void setKeyboardStyle(KeyStyleProvider provider) {
        if (provider != null) {
            keyboardWindow.setThemeProvider(provider);
        }
    }

    public void setThemeListener(ThemeListener listener) {
        externalThemeListener = listener;
    }

    /**
     * Supplies key colours, key resources and a title. Implementations are handed to the keyboard
     * window through setKeyboardStyle.
     */
    public interface KeyStyleProvider {
        int getKeyColor(int param);

        String getTitle();

        int getKeyResource(int param);
    }

    /**
     * Returns how far a caller should shift content so the view's bottom clears the keyboard,
     * capped by getVisibleOffset. For example, with a key height of 100 px the keyboard height is
     * 410. On a 1920 px screen, a view whose bottom is at 1700 exceeds 1510, so the offset is 190.
     * If areaView can only move 150, the result is 150. A view that ends above the keyboard gives
     * 0.
     */
    public int calculateOffset(View v, View areaView) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int bottom = location[1] + v.getHeight();
        // Estimated keyboard height: four rows of key_height plus 10 px. It is derived from the
        // dimension resource rather than read from the window.
        int kbh = context.getResources().getDimensionPixelSize(R.dimen.key_height) * 4 + 10;
        int scrheight = context.getResources().getDisplayMetrics().heightPixels;
        // 处理手机魅族智能导航栏的高度，如果隐藏此栏则不需计算
        if (HexinUtils.hasMeizuSmartBar()) {
            // When the helper reports a navigation bar, its height is taken off the usable screen
            // height, which moves the keyboard top up by the same amount.
            scrheight -= HexinUtils.getMeizuSmartBarHeight(context);
        }
        int offset = 0;
        if (bottom > scrheight - kbh) {
            offset = bottom - scrheight + kbh;
            int ofst = getVisibleOffset(areaView);
            if (offset > ofst) {// 如果window窗口区域可以容的下，那么就偏移trade的top到title下方
                // The shift is capped so content is not pushed beyond what areaView can move.
                offset = ofst;
            }
        }

        return offset;
    }

    /**
     * How far areaView's top can move up before reaching the title bar, keeping a 5 px gap. For
     * example, with a visible top of 300, a title bar of 120 and a status bar of 60, the result is
     * 300 - 125 - 60 = 115. A negative visible top returns 0. The result can itself be negative
     * when the area starts higher than title bar plus gap plus status bar.
     */
    private int getVisibleOffset(View areaView) {
        Rect visibleRect = new Rect();
        areaView.getGlobalVisibleRect(visibleRect);
        int titlebarHeight = context.getResources().getDimensionPixelSize(R.dimen.titlebar_height);
        int ofst = titlebarHeight + 5;// 偏移title布局之后的内容，再加个padding为5的值
        if (visibleRect.top < 0) {// 证明已经设置了statusbar保持透明,但是trade布局是顶到状态栏直接
            ofst = 0;
        } else {
            ofst = visibleRect.top - ofst - HexinUtils.getStatusBarHeight(context);
        }
        return ofst;
    }

    /**
     * Creates the window at most once per non-null state. It runs from the constructor and again
     * from showKeyboardFor, so the decor touch listener below is attached whenever a window is
     * created.
     */
    private void ensureKeyboardWindow() {
        if (keyboardWindow == null) {
            keyboardWindow = new SoftKeyboard(context, 7);
            // Handles touches on the dialog's decor view and only acts on ACTION_OUTSIDE while
            // outside touch is enabled and the keyboard is visible. It returns false in every
            // case, so the touch is never consumed here.
            keyboardWindow.getDialog().getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    // 事件是否在键盘输入框外
                    if (ev.getAction() == MotionEvent.ACTION_OUTSIDE && outsideTouchEnabled && isKeyboardShowing()) {

                        // 触摸区域在键盘外
                        float x = ev.getRawX();// MotionEvent.getX和getRawX取值来源不同
                        float y = ev.getRawY();// ，前者是相对当前组件左顶点，后者是相对所在屏幕左顶点

                        // 事件是否在界面区域外
                        boolean isOutside = true;
                        // A hit inside any excluded view keeps the keyboard open and stops the
                        // search early.
                        if (null != excludedViews) {// 如果外部设置了排除的views
                            for (View view : excludedViews) {
                                Rect visibleRect = new Rect();
                                view.getGlobalVisibleRect(visibleRect);
                                if (visibleRect.contains((int) x, (int) y)) {
                                    isOutside = false;
                                    break;
                                }
                            }
                        }

                        // 事件是否在键盘所绑定的输入框内
                        boolean isParentOutside = isOutside;
                        // Registered fields are checked only when no excluded view was hit.
                        // Touching any registered field, not just the bound one, keeps the
                        // keyboard open.
                        if (isOutside && inputItems != null) {
                            for (InputItem item : inputItems) {
                                Rect parentVisibleRect = new Rect();
                                EditText infocusedView = item.getEditText();
                                infocusedView.getGlobalVisibleRect(parentVisibleRect);
                                if (parentVisibleRect.contains((int) x, (int) y)) {
                                    isParentOutside = false;
                                    break;
                                }
                            }

                        }

                        // 如果事件在外部且不属于排除范围和键盘输入框内，就隐藏键盘并自动释放焦点
                        if (isParentOutside) {
                            // The keyboard is hidden first, then the bound view loses focus. A
                            // later tap then brings focus back, so the focus listener can show the
                            // keyboard again.
                            dismissKeyboard();
                            View currentView = keyboardWindow.getCurrentView();
                            if (null != currentView) {
                                currentView.clearFocus();
                            }
                        }
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Off by default, since the boolean field starts false; without it, outside touches never
     * dismiss the keyboard.
     */
    public void setOutsideTouchEnabled(boolean isAllow) {
        outsideTouchEnabled = isAllow;
    }

    /**
     * Shows the custom keyboard for a registered EditText and does nothing for other views. There
     * are three cases. If the same view is already shown, it returns early. If the keyboard is
     * visible for another registered view, it rebinds in place and sends dismiss and show
     * notifications itself. Otherwise it binds, switches type and opens the window.
     */
    public void showKeyboardFor(View view) {
        // The system input method is hidden first so the two keyboards are not open at once.
        hideKeyboard(view);// 先隐藏系统键盘

        ensureKeyboardWindow();

        if (view instanceof EditText) {
            // findItem returns null after release or for fields that are not registered, so
            // nothing is shown in those cases.
            InputItem item = findItem((EditText) view);
            if (item != null) {
                View focusView = keyboardWindow.getCurrentView();
                if (focusView == view && keyboardWindow.isKeyboardVisible()) {
                    // 如果当前有对象绑定键盘类型了，直接忽略
                    return;
                }
                boolean isInputEnable = item.isEnabled();
                // Each item's enabled flag sets long-press support on the shared window every time
                // the keyboard is shown for it.
                keyboardWindow.setLongPressEnabled(isInputEnable);// 设置是否支持长按事件

                // Switching fields while the keyboard is open does not reopen the window.
                // internalKeyboardListener is not involved, so this branch notifies the old item,
                // the new item and the external listener directly. The old item's dismiss uses the
                // window's type before switching; the show uses the new item's index.
                if (focusView != null && focusView != view && keyboardWindow.isKeyboardVisible()) {
                    // 此时当前焦点在另外的view上面，先关闭之前的再绑定新的
                    InputItem oldItem = findItem(focusView);
                    if (oldItem != null) {
                        SoftKeyboard.KeyboardVisibilityListener hexinListener = oldItem.getKeyboardListener();
                        if (hexinListener != null) {
                            hexinListener.onKeyBoardDismiss(keyboardWindow.getKeyboardType(), focusView);
                        }
                    }
                    if (externalKeyboardListener != null) {
                        externalKeyboardListener.onKeyBoardDismiss(keyboardWindow.getKeyboardType(), focusView);
                    }

                    keyboardWindow.bindTarget(item);
                    keyboardWindow.switchKeyboardType(item.getIndex());
                    SoftKeyboard.KeyboardVisibilityListener hexinListener = item.getKeyboardListener();
                    if (hexinListener != null) {
                        hexinListener.onKeyBoardShow(item.getIndex(), item.getEditText());
                    }
                    if (externalKeyboardListener != null) {
                        externalKeyboardListener.onKeyBoardShow(item.getIndex(), item.getEditText());
                    }
                    return;
                }

                // Target and type are set before showWithContext so the window opens already bound
                // to the right field and layout.
                keyboardWindow.bindTarget(item);
                keyboardWindow.switchKeyboardType(item.getIndex());

                keyboardWindow.showWithContext(true, context, internalKeyboardListener);

            }

        }
    }

    /**
     * True from construction until release nulls these listener fields.
     */
    public boolean hasAllListeners() {
        return clickListener != null && focusListener != null && keyListener != null && touchListener != null;
    }

    /**
     * Matches by reference against each item's EditText and returns the first hit. A null view
     * matches an item whose EditText is null. It returns null for an empty or released list.
     */
    public InputItem findItem(View view) {
        if (inputItems == null || inputItems.size() < 1) {
            return null;
        }
        for (InputItem item : inputItems) {
            if (item != null && view == item.getEditText()) {
                return item;
            }
        }
        return null;
    }

    // 业务上获取当前焦点输入框了
    public View getFocusedView() {
        // Reads the window's current view, not the framework focus. It returns null after release.
        if (keyboardWindow != null) {
            return keyboardWindow.getCurrentView();
        }

        return null;
    }

    /**
     * Returns 0 after release, when there is no window.
     */
    public int getKeyboardHeight() {
        if (keyboardWindow != null) {
            return keyboardWindow.getKeyboardHeight();
        }
        return 0;
    }

    /**
     * 输入框与键盘的绑定配置
     */
    public static class InputItem {
        private EditText editText;
        /**
         * Passed to switchKeyboardType and reported to show listeners as the keyboard index.
         */
        private int index;// 键盘类型
        private String label;
        /**
         * Read through isSelected when the window reports key code 6, to set the keyboard's
         * shifted state.
         */
        private boolean selected = false;// 默认是选中非数字类型值的
        private HexinInputListener listener;
        private ThemeListener themeListener;
        private SoftKeyboard.KeyboardVisibilityListener keyboardListener;
        /**
         * Read in showKeyboardFor to set long-press support; it does not stop the keyboard from
         * showing.
         */
        private boolean enabled = true;

        /**
         * The item starts enabled and unselected, with no label and no listeners; those are set
         * afterwards through the setters.
         */
        public InputItem(EditText view, int index) {
            editText = view;
            this.index = index;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getIndex() {
            return index;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean isNumberBoard) {
            this.selected = isNumberBoard;
        }

        public EditText getEditText() {
            return editText;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * The change applies the next time showKeyboardFor gets past its early return for this
         * item.
         */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public HexinInputListener getListener() {
            return listener;
        }

        public void setListener(HexinInputListener listener) {
            this.listener = listener;
        }

        public ThemeListener getThemeListener() {
            return themeListener;
        }

        public void setThemeListener(ThemeListener themeListener) {
            this.themeListener = themeListener;
        }

        public SoftKeyboard.KeyboardVisibilityListener getKeyboardListener() {
            return keyboardListener;
        }

        public void setKeyboardListener(SoftKeyboard.KeyboardVisibilityListener keyboardListener) {
            this.keyboardListener = keyboardListener;
        }

    }

    /**
     * Exposes the shared window so callers can configure it directly. It is null after release.
     */
    public SoftKeyboard getKeyboardWindow() {
        return keyboardWindow;
    }

    /**
     * Returns true only when a visible keyboard was hidden by this call. The back-key handler uses
     * that result to decide whether to consume the key.
     */
    public boolean dismissKeyboard() {
        if (keyboardWindow != null && keyboardWindow.isKeyboardVisible()) {
            keyboardWindow.hide();
            return true;
        }
        return false;
    }

    public boolean isKeyboardShowing() {
        if (keyboardWindow != null) {
            return keyboardWindow.isKeyboardVisible();
        }
        return false;
    }

    /**
     * Only hides the keyboard. Items and listeners stay bound, so the helper remains usable,
     * unlike after release.
     */
    public void close() {
        dismissKeyboard();
    }

    /**
     * Ignored while the keyboard is hidden.
     */
    public void setKeyboardMode(int newestKeyboardType) {

        if (keyboardWindow != null && keyboardWindow.isKeyboardVisible()) {
            keyboardWindow.refreshKeyboardTheme(newestKeyboardType);
        }
    }

    /**
     * Order matters. The keyboard is dismissed while the window still exists, fields are unhooked,
     * window callbacks are cleared before the window is released, and the references are dropped
     * last. Afterwards addInputItem ignores items, and showKeyboardFor creates a fresh window but
     * finds no items, so it shows nothing.
     */
    public void release() {
        dismissKeyboard();

        if (inputItems != null) {
            for (InputItem item : inputItems) {
                EditText view = item.getEditText();
                if (view != null) {
                    view.setOnClickListener(null);
                    view.setOnFocusChangeListener(null);
                    view.setOnKeyListener(null);
                    view.removeOnAttachStateChangeListener(detachListener);
                    view.setOnTouchListener(null);
                }

            }
            inputItems.clear();
            inputItems = null;
        }

        if (keyboardWindow != null) {
            keyboardWindow.setKeyPressListener(null);
            keyboardWindow.setViewListener(null);
            // The cast picks the bindTarget overload for the switch listener, since bindTarget
            // also takes an InputItem and a bare null would not select one.
            keyboardWindow.bindTarget((SoftKeyboard.KeyboardSwitchListener) null);
            keyboardWindow.setThemeProvider(null);
            keyboardWindow.setHeaderThemeListener(null);
            keyboardWindow.setAreaThemeListener(null);
            keyboardWindow.release();
            keyboardWindow = null;
        }
        setKeyboardStateListener(null);
        setInputListener(null);
        clickListener = null;
        keyListener = null;
        focusListener = null;
        touchListener = null;
        imeActionListener = null;
        specialKeyListener = null;
    }

    /**
     * 自定义输入的监听事件
     */
    public interface HexinInputListener {
        /**
         * Only onHexinImeAction lacks a default, so the interface has one abstract method and can
         * be written as a lambda. Callers only override the other callbacks they need.
         */
        public default void onHexinClick(View view) {}

        public default void onHexinDelKey(int primaryCode, View view, int selection) {}

        public default void onHexinFocusChange(View view, boolean hasFocus) {}

        public void onHexinImeAction(int actionCode, View view);

        public default boolean onHexinKey(View view, int keyCode, KeyEvent event) { return false; }

        public default void onHexinSpecialKey(int primaryCode, View view, int[] arr) {}

        public default boolean onHexinTouch(View view, MotionEvent arg1) { return false; }
    }

    /**
     * 自定义键盘顶部区域的view处理
     */
    public static interface ThemeListener {

        /**
         * Styles the area at the top of the keyboard. The external implementation's return value
         * is passed back by the internal theme listener, and -1 is used when there is none.
         */
        public int initAreaViewTheme(ViewGroup v);

    }

    /**
     * 监听adapter类
     */
    public static abstract class HexinInputAdapter implements HexinInputListener {

        /**
         * The class is abstract even though it overrides every callback with an empty body and
         * false returns. Callers must subclass it and override only what they need.
         */
        @Override
        public void onHexinClick(View view) {

        }

        @Override
        public boolean onHexinKey(View view, int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onHexinTouch(View view, MotionEvent arg1) {
            return false;
        }

        @Override
        public void onHexinFocusChange(View view, boolean hasFocus) {

        }

        @Override
        public void onHexinImeAction(int actionCode, View view) {

        }

        @Override
        public void onHexinSpecialKey(int primaryCode, View view, int[] arr) {

        }

        @Override
        public void onHexinDelKey(int primaryCode, View view, int selection) {

        }
    }

    /**
     * Concrete empty listener that can be created directly. Its false returns for key and touch
     * let the dispatcher fall through to the external listener or to default handling.
     */
    public static class NoOpInputListener implements HexinInputListener {

        @Override
        public void onHexinClick(View view) {

        }

        @Override
        public boolean onHexinKey(View view, int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onHexinTouch(View view, MotionEvent arg1) {
            return false;
        }

        @Override
        public void onHexinFocusChange(View view, boolean hasFocus) {

        }

        @Override
        public void onHexinImeAction(int actionCode, View view) {

        }

        @Override
        public void onHexinSpecialKey(int primaryCode, View view, int[] arr) {

        }

        @Override
        public void onHexinDelKey(int primaryCode, View view, int selection) {

        }
    }
}
