/*
 * Accepts an integer trade volume of up to eight digits. Custom keyboard keys step it by one or
 * fill in a position's available long or short volume. The watcher set up in onFinishInflate
 * reverts edits that grow past eight characters and forwards the rest to afterTextWatcher.
 * setVolumeContent is the shared write path and goes through the overriding setText, which drops
 * text that is not all digits. transactionInfoProvider must be set before the fill keys or header
 * refresh are used.
 */
package com.evtanix.android.weituo.trade;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.inputmethod.KeyboardHeaderAreaComponentContainer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.KeyboardInputHelper;
import unnamed.PositionInfo;
import unnamed.SoftKeyboard;
import unnamed.ToastUtils;
import unnamed.AfterTextChangedListener;
import unnamed.NumberUtils;

/**
 * Implements the keyboard callback interfaces so special keys, header theming and show/dismiss
 * events reach this field.
 */
public class TradeVolumeEditText extends EditText implements KeyboardInputHelper.HexinInputListener, KeyboardInputHelper.ThemeListener, SoftKeyboard.KeyboardVisibilityListener {

    private AfterTextChangedListener afterTextWatcher;
    /**
     * False during construction, so setText applies text unchecked until onFinishInflate.
     */
    private boolean inflated = false;
    /**
     * Whole-text match of one or more digits, so programmatic text with a sign, dot or space is
     * refused.
     */
    private Pattern digitsPattern = Pattern.compile("^[0-9]+");
    private PositionInfo transactionInfoProvider;
    /**
     * Self reference set in onFinishInflate; every write and cursor move goes through it, so
     * inflation must happen first.
     */
    private TradeVolumeEditText volumeEditText;
    public TradeVolumeEditText(Context context) {
        super(context);
    }

    public TradeVolumeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TradeVolumeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Digits only, with no decimal flag. setMaxLines below limits lines, not characters.
        setInputType(InputType.TYPE_CLASS_NUMBER);

        setMaxLines(8);
        inflated = true;
        volumeEditText = this;
        volumeEditText.setLongClickable(false);
        volumeEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        volumeEditText.addTextChangedListener(new TextWatcher() {
            private String firstStr;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                this.firstStr = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = 8;
                // Growth from exactly eight characters is undone by restoring the old text with
                // the cursor at the end. The refused edit never reaches the external listener.
                if (this.firstStr.length() == len && s.toString().length() > len){
                    setVolumeContent(this.firstStr);
                    return;
                }
                if (afterTextWatcher != null){
                    afterTextWatcher.afterTextChanged(s);
                }
            }
        });
    }

    public void setAfterTextWatcher(AfterTextChangedListener afterTextWatcher) {
        this.afterTextWatcher = afterTextWatcher;
    }

    public AfterTextChangedListener getAfterTextWatcher() {
        return this.afterTextWatcher;
    }



    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!inflated) {
            super.setText(text, type);
            return;
        }
        String oldText = getText().toString();
        // Clearing an already empty field is a no-op, so no watcher callbacks fire.
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(oldText)) {
            return;
        }
        // Non-digit text is ignored without feedback, and the old text stays.
        if (!TextUtils.isEmpty(text)) {
            Matcher m = digitsPattern.matcher(text);
            if (!m.matches())
                return;
        }

        super.setText(text, type);
    }


    @Override
    public void onHexinClick(View view) {

    }

    @Override
    public void onHexinSpecialKey(int negativeOne, View view, int[] intArray) {
        handleSpecialKey(negativeOne,view);
    }

    public void setTransactionInfoProvider(PositionInfo provider){
        this.transactionInfoProvider=provider;
    }


    /**
     * -60009 and -60010 step the volume only when the keyboard reports this view. -60011 fills in
     * the volume for true and -60014 for false, each only when it is positive.
     */
    private void handleSpecialKey(int keycode, View v){
        switch (keycode) {
            case -60009:
            	if (v == volumeEditText) {
            		volumeEditText.volumeAdd();
            	}
                break;
            case -60010:
            	if (v == volumeEditText) {
            		volumeEditText.volumeSub();
            	}
            	break;
            case -60011:
            	int buyable = transactionInfoProvider.getPositionAvailableVolume(true);
            	if(buyable>0){
            		setVolumeContent(String.valueOf(buyable));
            	}
            	break;
            case -60014:
            	int sellable =transactionInfoProvider.getPositionAvailableVolume(false);
            	if(sellable>0){
            		setVolumeContent(String.valueOf(sellable));
            	}
            	break;
            default:
                break;
        }
    }


    /**
     * Adds one, treating empty or non-decimal text as 0. Example: "99999999" plus 1 gives
     * "100000000", nine characters, so a toast shows and the old text is kept.
     */
    public void volumeAdd(){
        String oldVolumeStr = volumeEditText.getText().toString();
        if (TextUtils.isEmpty(oldVolumeStr) || !NumberUtils.isDecimal(oldVolumeStr)) {
            oldVolumeStr = "0";
        }
        int oldVolume = Integer.parseInt(oldVolumeStr);
        int newVolumeValue = oldVolume + 1;
        String newVolumeStr=String.valueOf(newVolumeValue);
        if (newVolumeStr.length() <= 8) {
            setVolumeContent(newVolumeStr);
        } else {
            ToastUtils.show(getResources().getString(R.string.flashorder_input_exceed_max_length));
            setVolumeContent(oldVolumeStr);
        }
    }

    /**
     * Subtracts one but never goes below 1: "1" stays "1". Text that NumberUtils.isDecimal rejects
     * leaves the field unchanged.
     */
    public void volumeSub() {
        String volumeStr = volumeEditText.getText().toString();
        if (NumberUtils.isDecimal(volumeStr)) {
            int volume = Integer.parseInt(volumeStr);
            int newVolumeValue = volume - 1;
            if (newVolumeValue < 1)
                newVolumeValue = volume;
            String newVolumeStr=String.valueOf(newVolumeValue);
            if (newVolumeStr.length() <= 8) {
                setVolumeContent(newVolumeStr);
            } else {
                ToastUtils.showWithDuration(getResources().getString(R.string.flashorder_input_exceed_max_length), 2000);
                setVolumeContent(volumeStr);
            }
        }
    }
    
    /**
     * 设置文本并使光标移动至末尾
     */
    public void setVolumeContent(String text) {
        // Goes through the overriding setText, so non-digit text is dropped and the cursor moves
        // to the end of the text that remains.
        volumeEditText.setText(text);
        volumeEditText.setSelection(volumeEditText.getText().length());
    }


    @Override
    public void onHexinFocusChange(View view, boolean hasFocus) {

    }

    @Override
    public void onHexinImeAction(int actionId, View view) {

    }

    @Override
    public void onHexinDelKey(int keyCode, View view, int count) {

    }

    @Override
    public boolean onHexinKey(View view, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onHexinTouch(View view, MotionEvent event) {
        return false;
    }

    @Override
    public void onKeyBoardShow(int keyType, View editView) {
        // The field is marked selected while keyboard type 15 is shown and unselected on its
        // dismiss.
        if (keyType == 15){
            volumeEditText.setSelected(true);
        }
    }

    @Override
    public void onKeyBoardDismiss(int keyType, View editView) {
        if (keyType == 15){
            volumeEditText.setSelected(false);
        }
    }

    @Override
    public int initAreaViewTheme(ViewGroup areaView) {
        // Shows the true and false available volumes after their resource labels, clamping
        // negatives to 0 (for example, -3 shows as 0). Returns -1 regardless.
        if (areaView instanceof KeyboardHeaderAreaComponentContainer) {
            // 多头可用
            TextView longAvailableTv = (TextView) areaView.findViewById(R.id.key_duo_keyong);
            if (longAvailableTv != null) {
                int buyAbleVolume = transactionInfoProvider.getPositionAvailableVolume(true);
                String volumeStr = String.valueOf(buyAbleVolume < 0?0:buyAbleVolume);
                longAvailableTv.setText(getResources().getString(R.string.weituo_keyboard_tip_text_1)+volumeStr);
            }

            // 空头可用
            TextView shortAvailableTv = (TextView) areaView.findViewById(R.id.key_kong_keyong);
            if (shortAvailableTv != null) {
                int sellableVolume = transactionInfoProvider.getPositionAvailableVolume(false);
                String volumeStr = String.valueOf(sellableVolume<0?0:sellableVolume);
                shortAvailableTv.setText(getResources().getString(R.string.weituo_keyboard_tip_text_2)+volumeStr);
            }

        }
        return -1;
    }

}
