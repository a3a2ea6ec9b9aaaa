package unnamed;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Fetches a cloud indicator text and keeps the section of one tech. The text is read line by
 * line: "[TECH]" opens the section of a tech, and inside it a "NAME=VALUE" line (or "NONE") is a
 * parameter and a "date,type" line is a signal point. Lines of other sections are skipped.
 */
public class CloudTextLoader {

    private static final String TAG = "CloudTextLoader";

    /**
     * Runs the request on the calling thread. Returns null when the text cannot be fetched or has
     * no section for techName.
     */
    public static CloudTechText load(String url, String techName) {
        if (url == null || techName == null) {
            return null;
        }
        HttpTools.BytesResponse response = HttpTools.getBytesMessage(url, null, false, 3000, 3000);
        if (response == null || response.contents == null) {
            AppLog.logError(TAG, "load(): no content from " + url);
            return null;
        }
        CloudTechText text = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new ByteArrayInputStream(response.contents), "UTF-8"));
            boolean inSection = false;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    inSection = techName.equalsIgnoreCase(line.substring(1, line.length() - 1).trim());
                    if (inSection && text == null) {
                        text = new CloudTechText(techName);
                        text.params = new ArrayList<>();
                        text.itemDates = new ArrayList<>();
                        text.itemTypes = new ArrayList<>();
                    }
                } else if (inSection) {
                    int comma = line.indexOf(',');
                    if (comma > 0) {
                        text.itemDates.add(line.substring(0, comma).trim());
                        text.itemTypes.add(line.substring(comma + 1).trim());
                    } else {
                        text.params.add(line);
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
            AppLog.logThrowable(e);
        }
        return text;
    }
}
