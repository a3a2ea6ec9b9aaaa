/*
 * Stand-in for the APV PDF viewer library (cx.hell.android, not served; it renders through native
 * MuPDF): no PDF can be opened on this host, so a PDF reports itself not valid and no page shows.
 */
package cx.hell.android.lib.pdf;

import java.io.File;

public class PDF {
    public interface OnCjkFound {
        void onCjkFound();
    }

    private final File file;

    public PDF(File file, int box, OnCjkFound onCjkFound) {
        this.file = file;
    }

    public boolean isValid() {
        return false;
    }

    public boolean isInvalidPassword() {
        return false;
    }

    public void freeMemory() {
    }
}
