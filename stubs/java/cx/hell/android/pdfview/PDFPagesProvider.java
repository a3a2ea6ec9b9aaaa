/*
 * Stand-in for the APV PDF viewer library (cx.hell.android, not served; it renders through native
 * MuPDF): it renders no page; it gives the page count the PDF stand-in reads from the file.
 */
package cx.hell.android.pdfview;

import android.app.Activity;

import cx.hell.android.lib.pdf.PDF;

public class PDFPagesProvider {
    private final PDF pdf;

    public PDFPagesProvider(Activity activity, PDF pdf, boolean omitImages, boolean renderAhead) {
        this.pdf = pdf;
    }

    public void setExtraCache(int bytes) {
    }

    public void setOmitImages(boolean omitImages) {
    }

    public void setRenderAhead(boolean renderAhead) {
    }

    public void setRenderPageStop(boolean stop) {
    }

    public int getPageCount() {
        return pdf.getPageCount();
    }
}
