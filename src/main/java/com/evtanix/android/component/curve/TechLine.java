/*
 * Pairs one parsed line description with an enabled flag and a selected flag for a single curve
 * line.
 */
package com.evtanix.android.component.curve;

import java.io.Serializable;

/**
 * 单根曲线
 */
public class TechLine implements Serializable {
    

    private static final long serialVersionUID = 1L;
    private CurveLineParser.EQCurveLineDesc lineDesc;//line代表线Line的属性
    private boolean enabled;
    private boolean selected = false;

    public CurveLineParser.EQCurveLineDesc getLineDesc() {
        return lineDesc;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The argument is stored as the enabled flag that isEnabled returns; the flag starts as false.
     */
    public void setEnabled(boolean requestingData) {
        this.enabled = requestingData;
    }

    public void setLineDesc(CurveLineParser.EQCurveLineDesc lineDesc) {
        this.lineDesc = lineDesc;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
