/*
 * An EditText that briefly grows its text to 1.2 times its size and then shrinks it back whenever
 * it is given non-empty text; it can also reject edits that are not plain decimal numbers. setText
 * calls zoomText, which runs an enlarge animator. The enlarge animator's end listener starts
 * shrinkText, and the shrink animator's end listener restores originalTextSize and clears
 * frameToggle. Both animators share frameToggle, so only alternate update callbacks change the
 * size, and scaling stretches both durations. setInputDataType attaches a NumericInputWatcher,
 * which puts back the last accepted text and shows a toast when an edit fails the number pattern.
 */
package com.evtanix.android.component.hangqing;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.Toast;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ToastUtils;

/**
 * EditText with zoom in and out animation when text changed.
 */

public class ZoomInAndOutEditText extends EditText {

    public static final int TYPEFACE_HEXIN_DIGITAL = 0;
    public static final int DATA_TYPE_DIGTAL = 1;

    /**
     * When false, setText only sets the text and no zoom runs.
     */
    private boolean runAnimator = true;
    /**
     * Pixel size that both animations scale from and return to. It is read after inflation, or at
     * the first non-empty setText if it is still 0, for example when the view is built in code.
     */
    private float originalTextSize;
    private ValueAnimator enlargeAnimator;
    private ValueAnimator shrinkAnimator;
    /**
     * Shared by both update listeners and flipped on every callback, so the size is written on
     * every second frame only.
     */
    private boolean frameToggle = false;
    /**
     * Multiplies both durations. At 1 the enlarge runs 50 ms and the shrink 150 ms; at 2 they run
     * 100 ms and 300 ms.
     */
    private double scaling = 1;



    public ZoomInAndOutEditText(Context context) {
        super(context);
    }

    public ZoomInAndOutEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomInAndOutEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Taken here, before any animation has touched the size, so the XML text size becomes the
        // base.
        originalTextSize = getTextSize();
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        //ban paste text to EditText
        if (id == android.R.id.paste){
            return true;
        }

        return super.onTextContextMenuItem(id);
    }

    /**
     * Only TYPEFACE_HEXIN_DIGITAL does anything. It prefers the typeface cached by the application
     * and otherwise loads fonts/digital.ttf from assets; any exception, such as a missing asset,
     * is printed and the current typeface is kept.
     */
    public void setTypeface(int type) {
        try {
            switch (type) {
                case TYPEFACE_HEXIN_DIGITAL:
                    if(null != HexinApplication.getHxApplication().getDigitalTypeFace()){
                        setTypeface(HexinApplication.getHxApplication().getDigitalTypeFace());
                    }else {
                        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/digital.ttf");
                        setTypeface(tf);
                    }
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void setInputDataType(int dataType) {
        switch (dataType) {
            case DATA_TYPE_DIGTAL:
                // Every call registers one more watcher, so calling this twice adds two checks.
                NumericInputWatcher numericInputWatcher = new NumericInputWatcher();
                addTextChangedListener(numericInputWatcher);
                break;
            default:
                break;
        }
    }


    public void setRunAnimator(boolean isRun) {
        runAnimator = isRun;
    }



    public void setScaling(double scaling){
         this.scaling = scaling;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Null or empty text skips the zoom. The watcher's revert also goes through here, so
        // restored non-empty text zooms as well.
        if (text != null && !TextUtils.isEmpty(text.toString())) {
            if (runAnimator) {
                if (originalTextSize == 0) {
                    originalTextSize = getTextSize();
                }
                zoomText(originalTextSize);
            }
        }
    }

    private void zoomText(final float originalSize) {

        // A zoom still running from an earlier setText is cancelled before new animators are
        // created.
        if (enlargeAnimator != null && enlargeAnimator.isRunning()){
            enlargeAnimator.cancel();
        }

        if (shrinkAnimator != null && shrinkAnimator.isRunning()){
            shrinkAnimator.cancel();
        }


        // Scales the original size from 1 to 1.2; for example, 40 px rises to 48 px.
        enlargeAnimator = ValueAnimator.ofFloat(1, 1.2f);
        enlargeAnimator.setDuration((long) (50*scaling));
        enlargeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (frameToggle) {
                    float value = (float) animation.getAnimatedValue();
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, value * originalSize);
                }
                frameToggle = !frameToggle;
            }
        });

        enlargeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Snaps to exactly 1.2 times the original, because the skipped alternate frames
                // may miss the final value. The shrink then starts from that size.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize * 1.2f);

                shrinkText();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        enlargeAnimator.start();
    }

    private void shrinkText() {
        shrinkAnimator = ValueAnimator.ofFloat(1, 1 / 1.2f);
        // Read after the enlarge ends, so it is 1.2 times the original. Going from 1 to 1/1.2
        // brings 48 px back to 40 px.
        final float baseSize = getTextSize();
        shrinkAnimator.setDuration((long) (150 * scaling));
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (frameToggle) {
                    float value = (float) animation.getAnimatedValue();
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, value * baseSize);
                }
                frameToggle = !frameToggle;
            }
        });

        shrinkAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The final write to the exact original size removes any drift left by the float
                // steps.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
                frameToggle = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        shrinkAnimator.start();
    }


    class NumericInputWatcher implements TextWatcher {
        private String lastValidText = "";


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshots the text before each edit so that afterTextChanged can put it back.
            lastValidText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(!isNumeric(s.toString())){
                // This nested setText runs the watcher again: the restored text passes the check
                // and is stored as lastValidText before the cursor is moved to its end.
                setText(lastValidText);
                if (!TextUtils.isEmpty(s.toString())){
                    setSelection(lastValidText.length());
                }
                ToastUtils.showWithContextDuration(getContext(), getResources().getString(R.string.content_illedge), Toast.LENGTH_SHORT);
                return;
            }
            if (s != null) {
                lastValidText = s.toString();
            }
        }

    /**
     * 判断 str 是否为数字
     * @param str 输入的字符串
     * @return 是否为浮点数字
     */

        private boolean isNumeric(String str) {
            // Empty text counts as valid, so the field can be cleared.
            if (TextUtils.isEmpty(str)) {
                return true;
            }
            // One or more digits, an optional single dot, then any digits. "12", "12." and "12.5"
            // match; ".5", "1.2.3" and "-1" do not.
            Pattern pattern = Pattern.compile("^\\d+\\.?\\d*$");
            Matcher isNum = pattern.matcher(str);
            if( isNum.find( ) ) {
                return true;
            }
            return false;
        }
    }


}
