/*
 * Holds one indicator's settings as a mutable, serializable bean. The id is fixed at construction,
 * the integer draw settings start at non-zero defaults, and a hidden flag sits beside them. Lines
 * are kept in the order addLine appends them.
 */
package com.evtanix.android.component.curve;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One technical indicator of a curve config (CurveXmlConfig tech map entry): its id, its lines and
 * how it is drawn. TechCurveData is built from it for each request.
 */
public class CurveTech implements Serializable {

    /**
     * A fixed id stops Java serialization from deriving one from the class shape, so changing
     * members does not by itself break reading saved instances.
     */
    private static final long serialVersionUID = 1L;

    private int techId;
    private int techType;
    private int drawMode = 2;
    private int zoomLevel = 1;
    private int cycleType = 1;
    private int rangeStart = -1;
    private boolean hidden;
    /**
     * Final and handed out as is by both getters, so a caller that changes the returned list
     * changes this indicator's lines.
     */
    private final List<TechLine> lines = new ArrayList<>();

    public CurveTech(int techId) {
        this.techId = techId;
    }

    public int getTechId() {
        return techId;
    }

    public List<TechLine> getLines() {
        return lines;
    }

    public List<TechLine> getTechLines() {
        return lines;
    }

    public void addLine(TechLine line) {
        lines.add(line);
    }

    public int getTechType() {
        return techType;
    }

    public void setTechType(int techType) {
        this.techType = techType;
    }

    public int getDrawMode() {
        return drawMode;
    }

    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public int getCycleType() {
        return cycleType;
    }

    public void setCycleType(int cycleType) {
        this.cycleType = cycleType;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
