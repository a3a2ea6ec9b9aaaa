/*
 * Stand-in for the APV PDF viewer library (cx.hell.android, not served; it renders through native
 * MuPDF): it renders nothing. It reads the file: a file that begins as a PDF is valid unless it is
 * encrypted (then it asks for a password), and it counts the file's pages, which the page shows.
 */
package cx.hell.android.lib.pdf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDF {
    public interface OnCjkFound {
        void onCjkFound();
    }

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final File file;
    private String text;

    public PDF(File file, int box, OnCjkFound onCjkFound) {
        this.file = file;
        try {
            String t = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            text = t.startsWith("%PDF-") ? t : null;
        } catch (IOException e) {
            text = null;
        }
    }

    public boolean isValid() {
        return text != null && !text.contains("/Encrypt");
    }

    public boolean isInvalidPassword() {
        return text != null && text.contains("/Encrypt");
    }

    public int getPageCount() {
        int pages = 0;
        for (Matcher m = PAGE.matcher(text == null ? "" : text); m.find(); ) {
            pages++;
        }
        return pages;
    }

    public void freeMemory() {
        text = null;
    }
}
