/*
 * A row of password cells. Slot 0 is an EditText that receives all typing, and the other slots are
 * TextViews that only display characters and move focus to that EditText when clicked. Characters
 * are kept in passwordArray, one per slot, with null meaning empty. The text watcher moves each
 * newly typed character into the first empty slot and resets the EditText to slot 0's character,
 * while deletion arrives through the keyboard helper's delete callback. Changes reach a
 * PasswordChangedListener on a later pass of the message loop, and readAttributes must run before
 * inflateViews because it sizes the arrays that inflation fills.
 */
package com.evtanix.android.view.passwordview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.BundleUtils;
import unnamed.KeyboardInputHelper;
import unnamed.MaskTransformation;

/**
 * 自定义密码输入项，内部有多个TextView。<br>
 * 提供添加键盘的方法，同时支持自定义输入TextView样式。
 */
public class GridPasswordView extends LinearLayout {

    /**
     * Both callbacks arrive through post, after the change that caused them. onPasswordCompleted
     * follows onPasswordChanged in the same run.
     */
    public interface PasswordChangedListener {

        /**
         * 输入密码时候调用
         *
         * @param password 输入的密码（可以是空字符串）
         */
        void onPasswordChanged(String password);

        /**
         * 输入的密码达到密码长度时回调。
         *
         * @param password 密码
         */
        void onPasswordCompleted(String password);
    }

    /**
     * 默认密码长度
     */
    public static final int DEFAULT_PASSWORDLENGTH = 6;

    /**
     * Holds 16 only until readAttributes. From then on it is a pixel size, which setCustomAttr
     * applies with COMPLEX_UNIT_PX.
     */
    private int textSize = 16;

    /**
     * 掩码字符
     */
    private String maskChar;

    /**
     * 密码长度
     */
    private int passwordLength;

    /**
     * 输入类型
     */
    private int inputTypeMode;

    /**
     * 文本颜色
     */
    private ColorStateList textColor;

    /**
     * 存放密码
     */
    private String[] passwordArray;

    /**
     * 存放密码的TextView
     */
    private TextView[] showViews;

    /**
     * 聚焦输入，透明状态的EditText
     */
    private ImeDelBugFixedEditText inputView;

    /**
     * 密码变化监听
     */
    private PasswordChangedListener listener;

    /**
     * Attached to every display-only cell, so tapping any cell moves typing to the single input
     * view.
     */
    private View.OnClickListener focusClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 聚焦密码显示
            forceInputViewGetFocus();
        }
    };

    /**
     * 聚焦密码输入TextWatcher
     */
    private TextWatcher textWatcher = new TextWatcher() {
        // Example: the slots hold 1 and 2, and the input view shows 1 with the cursor at the end.
        // Typing 3 makes the text 13, so 3 goes into the first empty slot (index 2), and then
        // syncInputText resets the text to 1. A length of 0, or more than 2, is ignored.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s == null) {
                return;
            }
            String charS = s.toString();
            // 输入框只保留第一位密码：长度为1时即第一位；长度为2时取出新输入的第二个字符，
            // 放入第一个空位后再把输入框恢复为第一位
            int len = charS.length();
            if (len == 1) {
                passwordArray[0] = charS;
                notifyPasswordChanged();
            } else if (charS.length() == 2) {
                String temp = charS.substring(1);
                for (int i = 0; i < passwordArray.length; i++) {
                    // If every slot is already full, the new character is dropped, and
                    // syncInputText still trims the input view back to slot 0.
                    if (passwordArray[i] == null) {
                        passwordArray[i] = temp;
                        showViews[i].setText(temp);
                        notifyPasswordChanged();
                        break;
                    }
                }
                syncInputText();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private KeyboardInputHelper keyboard;
    private PasswordTransformationMethod transformationMethod;

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // readAttributes runs before init because it sizes passwordArray and showViews, which
        // inflateViews then fills.
        readAttributes(context, attrs, 0);
        init(context);
    }

    public GridPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
        init(context);
    }

    public GridPasswordView(Context context) {
        // With null attributes, every value falls back to its default: length 6, mask ●, numeric
        // password input.
        this(context, (AttributeSet) null);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedarray = context.obtainStyledAttributes(attrs,
                R.styleable.gridPasswordView, defStyleAttr, 0);
        textColor = typedarray.getColorStateList(3);
        if (textColor == null) {
            textColor = ColorStateList.valueOf(
                    ThemeManager.getColor(getContext(), R.color.text_dark_color));
        }
        // An unset size attribute yields the default of 16 sp in pixels. Any other value replaces it.
        textSize = typedarray.getDimensionPixelSize(7, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics()));
        // Sets the number of slots. It must be at least 1, because slot 0 is always taken by the
        // input view.
        passwordLength = typedarray.getInt(0, DEFAULT_PASSWORDLENGTH);
        maskChar = typedarray.getString(1);
        if (TextUtils.isEmpty(maskChar)) {
            maskChar = "●";
        }
        // 0 selects numeric password input and 1 to 3 select the text variants in setCustomAttr.
        // Any other value also falls back to numeric.
        inputTypeMode = typedarray.getInt(2, 0);
        typedarray.recycle();
        passwordArray = new String[passwordLength];
        showViews = new TextView[passwordLength];
        transformationMethod = new MaskTransformation(maskChar);
    }

    private void init(Context context) {
        // 横向排列
        setOrientation(HORIZONTAL);
        // 初始化子View
        inflateViews(context);
    }

    private void inflateViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_passwordview_inputtext, this);
        inputView = findViewById(R.id.inputView);
        inputView.setMaxEms(passwordLength);
        inputView.addTextChangedListener(textWatcher);
        setCustomAttr(inputView);
        // The input view fills slot 0 and is itself a TextView, so writing to showViews[0] changes
        // its text and fires the watcher.
        showViews[0] = inputView;
        for (int i = 1; i < passwordLength; i++) {
            TextView v = (TextView) inflater.inflate(R.layout.view_passwordview_showtext, null);
            setCustomAttr(v);
            v.setOnClickListener(focusClickListener);
            // A width of 0 with weight 1 gives each added cell an equal share of the leftover
            // width. The margin is in pixels.
            LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lp.leftMargin = 10;
            addView(v, lp);
            showViews[i] = v;
        }

    }

    /**
     * 返回inputText用于获取焦点等操作
     */
    public EditText getInputText() {
        return inputView;
    }

    /**
     * 设置键盘
     */
    public void onForeground() {
        setupKeyboard();
        if (keyboard != null) {
            keyboard.showKeyboardFor(inputView);
        }
    }

    public void onRemove() {
        if (keyboard != null) {
            // Setting the helper to null makes the next onForeground build and register a new one.
            keyboard.dismissKeyboard();
            keyboard = null;
        }
    }

    private void setCustomAttr(TextView tv) {
        if (textColor != null) {
            tv.setTextColor(textColor);
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        tv.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),R.drawable.weituo_bind_pwd_input_bg));
        int inCode = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        switch (inputTypeMode) {
            case 1:
                inCode = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case 2:
                inCode = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                break;
            case 3:
                inCode = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
                break;
        }
        tv.setInputType(inCode);
        // Every cell shares one MaskTransformation, so showing and hiding switch all cells
        // together.
        tv.setTransformationMethod(transformationMethod);

    }

    /**
     * 初始化主题
     */
    public void initTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.pwddialog_global_bg));
    }

    /**
     * 添加键盘
     */
    private void setupKeyboard() {
        // An existing helper is kept only if it still has all its listeners. Otherwise a new one
        // is built and registered with the current page, replacing the old reference.
        if (keyboard != null && keyboard.hasAllListeners()) {
            return;
        }
        keyboard = new KeyboardInputHelper(getContext());
        KeyboardInputHelper.InputItem item = new KeyboardInputHelper.InputItem(inputView, 9);
        item.setEnabled(false);
        keyboard.addInputItem(item);
        KeyboardInputHelper.HexinInputListener deleteListener =
                new KeyboardInputHelper.HexinInputAdapter() {
            @Override
            public void onHexinDelKey(int primaryCode, View inputView, int pressedEnterKeyCode) {
                // Walks back from the last slot: empty trailing slots are only blanked, and the
                // first filled slot found is cleared. Example with 1, 2, 3 in six slots: slots 5
                // to 3 are blanked and slot 2 is cleared, leaving 1, 2.
                for (int i = passwordArray.length - 1; i >= 0; i--) {
                    if (passwordArray[i] == null) {
                        showViews[i].setText(null);
                        continue;
                    }
                    passwordArray[i] = null;
                    showViews[i].setText(null);
                    // For slot 0, the input view is the cell itself and was just blanked, which
                    // fires the watcher with empty text that it ignores. For other slots, the
                    // input view is reset to slot 0.
                    if (i != 0) {
                        syncInputText();
                    }
                    notifyPasswordChanged();
                    break;
                }
            }
        };
        keyboard.setInputListener(deleteListener);
        MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboard);
    }

    /**
     * 让输入框重新获取焦点
     */
    public void forceInputViewGetFocus() {
        inputView.clearFocus();
        inputView.setFocusable(true);
        inputView.requestFocus();
    }

    /**
     * 同步输入框文本
     */
    private void syncInputText() {
        // The watcher is detached so that this reset does not count as a length-1 input and notify
        // again.
        inputView.removeTextChangedListener(textWatcher);
        inputView.setText(passwordArray[0]);
        if (inputView.getText() != null && inputView.getText().length() > 0) {
            // Putting the cursor after the kept character makes the next typed character land at
            // index 1, which the watcher's length-2 branch relies on.
            inputView.setSelection(inputView.getText().length());
        }
        inputView.addTextChangedListener(textWatcher);
    }

    private void notifyPasswordChanged() {
        if (listener == null) {
            return;
        }
        // Posted so the listener sees the array after the current batch of changes. During
        // setPassword, for example, the posted run reads the whole new password, not just the
        // first character.
        post(new Runnable() {
            @Override
            public void run() {
                String password = getPassWord();
                listener.onPasswordChanged(password);
                // Completion needs every slot filled. With length 6, the sixth character triggers
                // both callbacks, while five characters give only onPasswordChanged.
                if (password.length() == passwordLength) {
                    listener.onPasswordCompleted(password);
                }
            }
        });
    }

    /**
     * 保存密码，界面恢复后可以还原
     * return Bundle
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putStringArray("passwordArr", passwordArray);
        return bundle;
    }

    /**
     * Bundle数据的处理
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The restored array replaces the one sized by readAttributes. getPassWord is
            // evaluated before setPassword clears the array, and the cells are redrawn with the
            // watcher off so that redrawing slot 0 does not notify.
            passwordArray = BundleUtils.getStringArray(bundle, "passwordArr");
            state = BundleUtils.getParcelable(bundle, "instanceState");
            inputView.removeTextChangedListener(textWatcher);
            setPassword(getPassWord());
            inputView.addTextChangedListener(textWatcher);
        }
        // Also runs for states that are not a Bundle, passing them to super unchanged.
        super.onRestoreInstanceState(state);
    }

    @Override
    public void setBackground(Drawable background) {
        // 不设置背景
    }

    @Override
    public void setBackgroundColor(int color) {
        // 不设置背景
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // 不设置背景
    }

    @Override
    public void setBackgroundResource(int resid) {
        // 不设置背景
    }

    /**
     * 设置错误信息
     *
     * @param error error
     */
    public void setError(String error) {
        inputView.setError(error);
    }

    /**
     * 获取密码
     *
     * @return 密码
     */
    public String getPassWord() {
        StringBuilder sb = new StringBuilder();
        // Null slots are skipped, so the result is the filled characters in slot order and may be
        // shorter than passwordLength.
        for (int i = 0; i < passwordArray.length; i++) {
            if (passwordArray[i] != null) {
                sb.append(passwordArray[i]);
            }
        }
        return sb.toString();
    }

    /**
     * 清空密码
     */
    public void clearPassword() {
        // The listener is not told. Blanking slot 0 fires the watcher with empty text, which it
        // ignores.
        for (int i = 0; i < passwordArray.length; i++) {
            passwordArray[i] = null;
            showViews[i].setText(null);
        }
    }

    /**
     * 设置密码，超出密码长度不显示<br/>
     * 输入null或者空字符串，清空密码
     *
     * @param password 密码
     */
    public void setPassword(String password) {
        clearPassword();
        if (TextUtils.isEmpty(password)) {
            return;
        }
        // Characters beyond the slot count are dropped: '1234567' with six slots keeps '123456'.
        // Writing slot 0 goes through the watcher, which posts a change notification when a
        // listener is set.
        char[] pwdChar = password.toCharArray();
        for (int i = 0; i < pwdChar.length; i++) {
            if (i < passwordArray.length) {
                // 密码赋值
                passwordArray[i] = "" + pwdChar[i];
                // 显示密码
                showViews[i].setText(passwordArray[i]);
            }
        }
    }

    /**
     * 设置密码可见性
     *
     * @param isVisible true 设置为可见，false 设置为不可见
     */
    public void setPasswordVisibility(boolean isVisible) {
        for (TextView tv : showViews) {
            // A null transformation shows the real characters. The mask comes back when the shared
            // instance is applied again.
            tv.setTransformationMethod((isVisible ? null : transformationMethod));
            if (tv instanceof EditText) {
                EditText et = (EditText) tv;
                // After the transformation changes on the input view, the cursor is moved back to
                // the end, which the watcher's length-2 handling relies on.
                et.setSelection(et.getText().length());
            }
        }
    }

    /**
     * 切换密码显示隐藏
     */
    public void togglePasswordVisibility() {
        setPasswordVisibility(!getPassWordVisibility());
    }

    /**
     * Only slot 0 is checked, relying on all slots being switched together.
     */
    private boolean getPassWordVisibility() {
        // 取出第一位的密码来判断
        return showViews[0].getTransformationMethod() == null;
    }

    /**
     * 设置密码变化监听
     *
     * @param listener 变化监听器
     */
    public void setOnPasswordChangedListener(PasswordChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置密码类型
     *
     * @param type 密码类型
     */
    public void setPasswordType(PasswordType type) {
        // Visibility is read first because setInputType may replace a cell's transformation
        // method. It is applied again after every cell changes type.
        boolean isVisible = getPassWordVisibility();
        int inCode;
        switch (type) {
            case TEXT:
                inCode = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case TEXTVISIBLE:
                inCode = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                break;
            case TEXTWEB:
                inCode = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
                break;
            default:
                inCode = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                break;
        }
        for (TextView tv : showViews) {
            tv.setInputType(inCode);
        }
        setPasswordVisibility(isVisible);
    }
}
