package unnamed;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser of one kind of news answer (news lists, inner letters, column lists). LetterRequester
 * hands it the body of the answer; the cached copy of a list is read back through the same
 * parser.
 */
public abstract class NewsStruct {

    /** The URL of the answer being parsed, set by LetterRequester before it calls parse. */
    private String requestUrl;

    public abstract ExtDataTable parse(InputStream inputStream);

    /**
     * Parses a body given in the charset encode that ends with the text footer.
     */
    public abstract ExtDataTable parse(InputStream inputStream, String encode, String footer);

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    /**
     * Reads the whole stream in the charset encode (UTF-8 when none is given), drops a trailing
     * footer text when one is given and the body ends with it, and parses the rest as a JSON
     * object. Returns null when the stream is null, cannot be read or holds no JSON object.
     */
    protected JSONObject getJsonObject(InputStream inputStream, String encode, String footer) {
        if (inputStream == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            String text = out.toString(TextUtils.isEmpty(encode) ? "UTF-8" : encode).trim();
            if (!TextUtils.isEmpty(footer) && text.endsWith(footer)) {
                text = text.substring(0, text.length() - footer.length()).trim();
            }
            return new JSONObject(text);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
