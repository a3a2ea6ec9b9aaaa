/*
 * Holds settings for a page header: optional left, center and right views, a title text,
 * visibility flags for the title, the three slots and a bottom part, and whether a dialog page can
 * be dismissed. Every flag starts true and every view and the title start null, so a new config
 * shows all parts while supplying none of their content. The class only stores values; it has no
 * logic and shares no state with other code.
 */
package unnamed;

import android.view.View;

public class PageHeaderConfig {
    private View leftView = null;
    private View centerView = null;
    private View rightView = null;
    private boolean showTitle = true;
    private boolean showLeft = true;
    private boolean showCenter = true;
    private boolean showRight = true;
    private boolean showBottom=true;

    private String titleText = null;

    public boolean isShowLeft() {
        return showLeft;
    }

    public boolean isShowCenter() {
        return showCenter;
    }

    public boolean isShowRight() {
        return showRight;
    }

    public void setShowLeft(boolean showLeft) {
        this.showLeft = showLeft;
    }

    public void setShowCenter(boolean showCenter) {
        this.showCenter = showCenter;
    }

    public void setShowRight(boolean showRight) {
        this.showRight = showRight;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public View getLeftView() {
        return leftView;
    }

    public View getCenterView() {
        return centerView;
    }

    public View getRightView() {
        return rightView;
    }

    public void setLeftView(View leftView) {
        this.leftView = leftView;
    }

    public void setCenterView(View centerView) {
        this.centerView = centerView;
    }

    public void setRightView(View rightView) {
        this.rightView = rightView;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
    }

    public boolean isShowBottom() {
        return showBottom;
    }

    /** Whether a dialog page may be closed with the back key or a touch outside it. */
    private boolean cancelable = true;

    public boolean isCancelable() {
        return cancelable;
    }
}
