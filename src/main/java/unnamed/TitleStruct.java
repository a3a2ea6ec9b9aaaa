/*
 * Holds a page's title-bar settings as plain fields with getters and setters; nothing here acts on
 * them, and callers read them when they lay out the bar.
 */
package unnamed;

import android.view.View;

/** What a page puts in the title bar: the left, middle and right views and what is shown. */
public class TitleStruct {

    /**
     * All four views stay null until their setters are called.
     */
    private View leftView;
    private View middleView;
    private View rightView;
    private View titleView;
    /**
     * The three flags start true, so a fresh instance reports every part shown until a page turns
     * one off.
     */
    private boolean leftVisible = true;
    private boolean titleVisible = true;
    private boolean titleBarVisible = true;

    public View getLeftView() {
        return leftView;
    }

    public void setLeftView(View leftView) {
        this.leftView = leftView;
    }

    public View getMiddleView() {
        return middleView;
    }

    public void setMiddleView(View middleView) {
        this.middleView = middleView;
    }

    public View getRightView() {
        return rightView;
    }

    public void setRightView(View rightView) {
        this.rightView = rightView;
    }

    public View getTitleView() {
        return titleView;
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    public boolean isLeftVisible() {
        return leftVisible;
    }

    public void setLeftVisible(boolean leftVisible) {
        this.leftVisible = leftVisible;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    public void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }

    public boolean isTitleBarVisible() {
        return titleBarVisible;
    }

    public void setTitleBarVisible(boolean titleBarVisible) {
        this.titleBarVisible = titleBarVisible;
    }
}
