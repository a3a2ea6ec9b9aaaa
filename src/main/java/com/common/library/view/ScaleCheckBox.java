/*
 * A check box whose button drawable can be wrapped in a ScaleBitmapDrawable built from its XML
 * attributes. Each setButtonDrawable call records the plain drawable, then installs the wrapper if
 * one exists and otherwise the plain drawable.
 */
package com.common.library.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import unnamed.ScaleBitmapDrawable;

public class ScaleCheckBox extends CheckBox {

    private ScaleBitmapDrawable scaleDrawable;
    private Drawable buttonDrawable;

    public ScaleCheckBox(Context context) {
        super(context);
    }


    public ScaleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public ScaleCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(attrs);
    }

    @Override
    public void setButtonDrawable(Drawable d) {
        buttonDrawable = d;

        // The current wrapper is passed in along with d. A null result makes the code below fall
        // back to the plain drawable.
        this.scaleDrawable = ScaleBitmapDrawable.wrapDrawable(d, this.scaleDrawable);


        if (this.scaleDrawable != null) {
            super.setButtonDrawable(this.scaleDrawable);
        } else {
            super.setButtonDrawable(d);
        }
    }

    private void initFromAttributes(AttributeSet attrs) {
        scaleDrawable = ScaleBitmapDrawable.fromAttributes(getContext(),
                attrs);
        if (scaleDrawable != null) {

            //api23 以上可通过getButtonDrawable获取当前的button drawable
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Below API 23, buttonDrawable keeps whatever the override recorded when the
                // CheckBox constructor set the button from its attributes.
                buttonDrawable = getButtonDrawable();
            }

            if (buttonDrawable != null) {
                // Setting the button again now that scaleDrawable exists wraps the original
                // drawable. The context-only constructor never reaches this step.
                setButtonDrawable(buttonDrawable);
            }
        }
    }
}
