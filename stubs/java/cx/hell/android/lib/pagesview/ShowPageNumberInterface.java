/*
 * Stand-in for the APV PDF viewer library (cx.hell.android, not served; it renders through native
 * MuPDF): no PDF can be opened on this host, so a PDF reports itself not valid and no page shows.
 */
package cx.hell.android.lib.pagesview;

public interface ShowPageNumberInterface {
    void showPageNumber(boolean setNumberToo);
}
