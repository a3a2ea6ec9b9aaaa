/*
 * Stand-in for the APV PDF viewer library (cx.hell.android, not served; it renders through native
 * MuPDF): it renders no page.
 */
package cx.hell.android.lib.pagesview;

import android.content.Context;
import android.view.View;

import cx.hell.android.pdfview.Actions;
import cx.hell.android.pdfview.PDFPagesProvider;

/** The page view: it draws its background only. */
public class AMPagesView extends View {
    public static final int ZOOM_BIGGER = 1;
    public static final int ZOOM_SMALLER = 2;

    public int zoomInOut;
    public Actions actions;
    public boolean verticalScrollLock;
    public int currentPage;
    private int topMargin;
    private int sideMargins;
    private int doubleTap;
    private PDFPagesProvider pagesProvider;

    public AMPagesView(Context context) {
        super(context);
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public void setSideMargins(int sideMargins) {
        this.sideMargins = sideMargins;
    }

    public void setDoubleTap(int doubleTap) {
        this.doubleTap = doubleTap;
    }

    public void setPagesProvider(PDFPagesProvider pagesProvider) {
        this.pagesProvider = pagesProvider;
        currentPage = 0;
        invalidate();
    }
}
