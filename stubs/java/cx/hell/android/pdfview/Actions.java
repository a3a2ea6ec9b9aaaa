/*
 * Stand-in for the APV PDF viewer library (cx.hell.android, not served; it renders through native
 * MuPDF): no PDF can be opened on this host, so a PDF reports itself not valid and no page shows.
 */
package cx.hell.android.pdfview;

/** The key and touch bindings of the page view; the defaults only. */
public class Actions {
}
