/*
 * Runs each POST on a shared thread pool, and the listener is called on that background thread,
 * never on the main thread. The body is written either by writeForm or by writeMultipart. The
 * reply is read whole with readAll, and its Content-Type is split into a MIME type and a charset
 * before success receives the raw bytes. Any exception on the way, including a non-2xx status,
 * reaches error wrapped in HttpError. The connection is closed in every case.
 */
package com.evtanix.imsdk.http;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP POSTs of the IM SDK, each on a background thread: form fields, or a multipart body when
 * files are uploaded. A reply other than 2xx is an error.
 */
public class HttpHandler {

    /**
     * A cached pool reuses idle threads and creates new ones when all are busy, so posts running
     * at the same time each get a thread; nothing here limits how many.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private HttpHandler() {
    }

    /**
     * A form post with no extra headers and no files.
     */
    public static void post(String url, Map<String, String> params, OnHttpListener listener) {
        post(url, null, params, null, listener);
    }

    public static void post(final String url, final Map<String, String> headers, final Map<String, String> params,
                            final Map<String, HttpFile> files, final OnHttpListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // The connect timeout is 15 s and the read timeout is 30 s. A timeout throws,
                    // and the exception ends in listener.error.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    if (headers != null) {
                        for (Map.Entry<String, String> e : headers.entrySet()) {
                            conn.setRequestProperty(e.getKey(), e.getValue());
                        }
                    }
                    // An empty files map counts as no files, so the request becomes a url-encoded
                    // form.
                    if (files != null && !files.isEmpty()) {
                        writeMultipart(conn, params, files);
                    } else {
                        writeForm(conn, params);
                    }
                    int code = conn.getResponseCode();
                    // Any status outside 200–299, such as 404 or 500, becomes an IOException so it
                    // takes the same error path as a network failure. The error body is not read.
                    if (code < 200 || code >= 300) {
                        throw new IOException("HTTP " + code);
                    }
                    byte[] body;
                    try (InputStream in = conn.getInputStream()) {
                        body = readAll(in);
                    }
                    String type = conn.getContentType();
                    String mime = type;
                    String charset = "utf-8";
                    // For example, "text/html; charset=GBK" gives mime "text/html" and charset
                    // "GBK". A type without ';' stays whole as mime with charset utf-8, and a null
                    // type gives a null mime.
                    if (type != null && type.contains(";")) {
                        mime = type.substring(0, type.indexOf(';')).trim();
                        int i = type.toLowerCase().indexOf("charset=");
                        if (i >= 0) {
                            charset = type.substring(i + 8).trim();
                        }
                    }
                    // success runs inside the try, so an exception thrown by the listener's own
                    // success code is caught and reported to its error method as well.
                    if (listener != null) {
                        listener.success(body, mime, charset);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.error(new HttpError(e));
                    }
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Joins the pairs with '&' in the map's iteration order, URL-encoding both key and value as
     * UTF-8, and sends a null value as empty text. For example, {a: "x y", b: null} gives
     * a=x+y&b=. A null map sends an empty body.
     */
    private static void writeForm(HttpURLConnection conn, Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "utf-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "utf-8"));
            }
        }
        // The header has to be set before getOutputStream, because HttpURLConnection rejects
        // request properties once it is connected.
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(sb.toString().getBytes("utf-8"));
        }
    }

    private static void writeMultipart(HttpURLConnection conn, Map<String, String> params, Map<String, HttpFile> files) throws IOException {
        // A random boundary makes it unlikely that the file bytes contain the delimiter by chance.
        String boundary = "----hxim" + UUID.randomUUID().toString().replace("-", "");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream()) {
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Each field part is written as a delimiter line, a Content-Disposition
                    // header, a blank line, the value and then CRLF.
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("utf-8"));
                }
            }
            for (Map.Entry<String, HttpFile> e : files.entrySet()) {
                HttpFile file = e.getValue();
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"; filename=\"" + file.getFileName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes("utf-8"));
                // Each file is read wholly into memory before it is written, so memory use grows
                // with the size of the largest file. A missing path throws, and the whole post
                // fails.
                try (InputStream in = new FileInputStream(file.getPath())) {
                    out.write(readAll(in));
                }
                out.write("\r\n".getBytes("utf-8"));
            }
            // The delimiter with a trailing "--" closes the multipart body.
            out.write(("--" + boundary + "--\r\n").getBytes("utf-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // read blocks until it gets at least one byte, or returns -1 at the end of the stream,
        // which ends the loop.
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
