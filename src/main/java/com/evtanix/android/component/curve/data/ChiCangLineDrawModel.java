/*
 * Plain data holder for drawing one line: a float offset, one of six anchor positions (LEFT by
 * default), a width starting at 1, and code, name and type strings.
 */
package com.evtanix.android.component.curve.data;

public class ChiCangLineDrawModel {

    public float offset;
    public POSITION position = POSITION.LEFT;

    private int width = 1;

    public String code;
    public String name;
    public String type;

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public enum POSITION {
        LEFT,
        LEFT_UP,
        LEFT_DOWN,
        RIGHT,
        RIGHT_UP,
        RIGHT_DOWN
    }
}
