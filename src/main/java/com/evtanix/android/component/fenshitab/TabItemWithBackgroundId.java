/*
 * Tab item whose default and selected backgrounds come from stored resource ids, resolved through
 * ThemeManager as a drawable or a color according to backgroundType. The setters only store
 * values, and the background changes only when setDefaultBg or setSelectedBg runs.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;

import com.evtanix.android.theme.ThemeManager;

public class TabItemWithBackgroundId extends SelectBgTabItem {
    private int defaultBackId;
    private int selectBackId;
    /**
     * Compared case-sensitively with "drawable" and "color".
     */
    private String backgroundType;

    public TabItemWithBackgroundId(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabItemWithBackgroundId(Context context) {
        super(context);
    }

    @Override
    public void setDefaultBg() {
        // Id 0 is passed to setBackgroundResource, which clears the background. A non-zero id with
        // any other type, null included, leaves the background unchanged.
        if (defaultBackId == 0) {
            setBackgroundResource(defaultBackId);
        } else {
            if ("drawable".equals(backgroundType)) {
                setBackgroundResource(ThemeManager.getDrawableRes(getContext(), defaultBackId));
            } else if ("color".equals(backgroundType)) {
                setBackgroundColor(ThemeManager.getColor(getContext(), defaultBackId));
            }
        }
    }

    @Override
    public void setSelectedBg() {
        // Same rule as setDefaultBg, applied to the selected id.
        if (selectBackId == 0) {
            setBackgroundResource(selectBackId);
        } else {
            if ("drawable".equals(backgroundType)) {
                setBackgroundResource(ThemeManager.getDrawableRes(getContext(), selectBackId));
            } else if ("color".equals(backgroundType)) {
                setBackgroundColor(ThemeManager.getColor(getContext(), selectBackId));
            }
        }
    }

    public void setDefaultBackId(int defaultBackId) {
        this.defaultBackId = defaultBackId;
    }

    public void setSelectBackId(int selectBackId) {
        this.selectBackId = selectBackId;
    }

    public void setBackgroundType(String backgroundType) {
        this.backgroundType = backgroundType;
    }
}
