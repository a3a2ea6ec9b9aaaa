/*
 * A switch that hides its on/off text and, after XML inflation, either registers its thumb and
 * track with the skin manager or sets fixed selector drawables. A boolean read from the View
 * styleable chooses the branch. It defaults to true, and switches built with the context-only
 * constructor keep that default.
 */
package com.common.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.common.library.skin.SkinAttrType;
import com.evtanix.android.futures.R;

import unnamed.SkinApplier;
import unnamed.SkinAttrParser;
import unnamed.SkinManager;

public class HXSwitchCompat extends SwitchCompat {
    private boolean skinEnabled = true;

    public HXSwitchCompat(Context context) {
        super(context);
    }

    public HXSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.View);
        // This reads index 3 of R.styleable.View as a boolean, giving true when the attribute is
        // absent. The array is recycled right after the read.
        skinEnabled = ta.getBoolean(3, true);
        ta.recycle();
    }

    public HXSwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.View);
        skinEnabled = ta.getBoolean(3, true);
        ta.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 去掉显示的字符
        setShowText(false);

        setClickable(true);

        if (skinEnabled) {
            // Each entry pairs a SkinAttrType with a default drawable. drawble_THUMB and
            // drawble_TRACK both have SwitchCompat branches in their apply().
            SkinApplier.SkinAttrEntry thumb = SkinAttrParser.parseSkinAttr(this, SkinAttrType.drawble_THUMB, R.drawable.theme_selector_switch_thumb);
            SkinApplier.SkinAttrEntry track = SkinAttrParser.parseSkinAttr(this, SkinAttrType.drawble_TRACK, R.drawable.theme_selector_switch_track);
            SkinManager.getInstance().addSkinAttrs(this, thumb, track);
        } else {
            // 根据属性设置resource
            setThumbResource(R.drawable.theme_selector_switch_thumb);
            setTrackResource(R.drawable.theme_selector_switch_track);
        }

    }
}
