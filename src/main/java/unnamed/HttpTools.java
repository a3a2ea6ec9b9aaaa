/*
 * Fetches HTTP resources with HttpURLConnection on top of the platform HttpResponseCache, which
 * installCache sets up under the app cache directory and closeCache shuts down. getStreamMessage
 * opens the connection, adds headers, cookies and timeouts, and returns the open stream and
 * connection to the caller, who must close and disconnect them. getBytesMessage builds on it by
 * reading the whole body into memory, picking the charset from the Content-Type header and
 * releasing the connection. Failures are not thrown: they become response code -1 when the network
 * is available and -3 when it is not. deleteErrorFiles removes one URI's entry files from the
 * cache directory by name.
 */
package unnamed;

import android.net.http.HttpResponseCache;
import android.text.TextUtils;

import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpTools {
    /**
     * Must run before requests for responses to be cached; the cache directory is "httpcache"
     * under the app cache dir with a 5 MiB limit. Failures are only logged, and requests still
     * work without a cache.
     */
    public static void installCache() {
        String path = null;
        try {
            path = HexinApplication.getHxApplication().getCacheDir().getAbsolutePath() + File.separator + "httpcache";
            HttpResponseCache.install(new File(path), 5 * 1024 * 1024);  //设置5M
        } catch (Exception e) {
            AppLog.logError("HttpResponseCache", "HttpTools_install:Failed to set up com.integralblue.httpresponsecache.HttpResponseCache_install:path=" + path + ",e=" + e);
            e.printStackTrace();
        }
    }

    public static void closeCache() {
        try {
            HttpResponseCache cache = HttpResponseCache.getInstalled();
            if (cache != null) {
                cache.close();
            }
        } catch (Exception e) {
            AppLog.logError("HttpResponseCache", "HttpTools_close:Failed to close:" + e);
            e.printStackTrace();
        }
    }

    /**
     * Called after each 200 response in getStreamMessage so the cache's bookkeeping is written to
     * disk.
     */
    private static void flushCache() {
        try {
            HttpResponseCache cache = HttpResponseCache.getInstalled();
            if (cache != null) {
                cache.flush();
            }
        } catch (Exception e) {
            AppLog.logError("HttpResponseCache", "HttpTools_flush:Failed to flush " + e);
            e.printStackTrace();
        }
    }

    /**
     * Uses 10000 ms for both the connect and the read timeout.
     */
    public static BytesResponse getBytesMessage(String url, HashMap<String, String> reqProperty, boolean isSupportZip) {
        return getBytesMessage(url, reqProperty, isSupportZip, 10000, 10000);
    }

    /**
     * Returns null for an empty URL, or when getStreamMessage returns null, and otherwise returns
     * a result whose contents stay null unless the response was 200 with a body. A read failure
     * keeps partial data out of contents but overwrites the code with -1 or -3.
     */
    public static BytesResponse getBytesMessage(String url, HashMap<String, String> reqProperty, boolean isSupportZip, int connTimeout, int readTimeout) {
        BytesResponse byteMsg = null;
        if (!TextUtils.isEmpty(url)) {
            StreamResponse stream = getStreamMessage(url, reqProperty, isSupportZip, connTimeout, readTimeout);
            if (stream == null) {
                return null;
            }
            byteMsg = new BytesResponse();
            byteMsg.responseCode = stream.responseCode;
            HttpURLConnection conn = stream.connection;
            InputStream in = stream.stream;

            byteMsg.redirected = stream.redirected;

            // A stream exists only for a 200 response; in every other case the connection is just
            // released.
            if (in != null) {
                ByteArrayOutputStream result = null;
                try {
                    // Reads in 1024-byte chunks until read returns -1; totalLength is used only in
                    // the log line.
                    byte[] buff = new byte[1024];
                    int len = 0;
                    int totalLength = 0;
                    result = new ByteArrayOutputStream();
                    while (true) {
                        len = in.read(buff);
                        if (len == -1) {
                            break;
                        }
                        totalLength += len;
                        result.write(buff, 0, len);
                    }
                    result.flush();
                    byteMsg.contents = result.toByteArray();
                    Pattern p = Pattern.compile("charset.*=.*>?",
                            Pattern.CASE_INSENSITIVE);
                    // The charset comes from the Content-Type header; for "text/html;
                    // charset=UTF-8" findCharset yields "UTF-8", and without a header it yields
                    // "".
                    byteMsg.charset = findCharset(p, conn.getContentType());
                    AppLog.logDebug("HttpResponseCache", "HttpTools_getBytesMessage:mUrl=" + url + " ,totalLength=" + totalLength + ", contentLength=" + (conn != null ? conn.getContentLength() : -1) + ",in=" + in + ",msg.contentBytes=" + (byteMsg.contents != null ? new String(byteMsg.contents) : null));
                } catch (IOException e) {
                    byteMsg.responseCode = NetworkUtils.isNetworkAvailable() ? -1 : -3;
                    AppLog.logError("HttpResponseCache", "HttpTools_getBytesMessage:IOException=" + e.getMessage());
                    e.printStackTrace();
                } catch (Exception e) {
                    byteMsg.responseCode = NetworkUtils.isNetworkAvailable() ? -1 : -3;
                    AppLog.logError("HttpResponseCache", "HttpTools_getBytesMessage:Exception=" + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // This method owns the stream and connection from here on, so both are closed
                    // even when reading fails.
                    if (result != null) {
                        try {
                            result.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            } else if (conn != null) {
                conn.disconnect();
            }
        }
        return byteMsg;
    }

    /**
     * Uses 10000 ms for both timeouts.
     */
    public static StreamResponse getStreamMessage(String url, HashMap<String, String> reqProperty, boolean isSupportZip) {
        return getStreamMessage(url, reqProperty, isSupportZip, 10000, 10000);
    }

    /**
     * Returns null only for an empty URL; otherwise a result is always returned, even after a
     * failure, carrying -1 or -3 as the code and possibly a non-null connection the caller still
     * has to disconnect.
     */
    public static StreamResponse getStreamMessage(String url, HashMap<String, String> reqProperty, boolean isSupportZip, int connTimeout, int readTimeout) {
        AppLog.logDebug("HttpResponseCache", "HttpTools_getStreamMessage:mUrl=" + url);
        InputStream iStream = null;
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // The URL is passed through a helper before use, so the URL in the first log line can
        // differ from the one requested.
        url = HexinUtils.getRunTimeModeUrl(url);

        int responseCode;
        String charset = "";
        boolean redirected = false;
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection) HexinUtils.openConnection(url.trim());
            conn.setDoInput(true);

            boolean hasAcceptEncoding = false;
            boolean hasUserAgent = false;

            // 设置请求头
            if (reqProperty != null) {
                Set<String> keys = reqProperty.keySet();
                for (String key : keys) {
                    // Entries with an empty key or value are skipped and never sent.
                    if (key == null || key.length() == 0) {
                        continue;
                    }

                    String value = reqProperty.get(key);
                    if (value == null || value.length() == 0) {
                        continue;
                    }

                    // When compression is requested, gzip is appended unless the caller's value
                    // starts with "gzip"; "deflate" becomes "deflate,gzip". The header-name check
                    // here ignores case, but the User-Agent check below does not.
                    if (isSupportZip && key.equalsIgnoreCase("Accept-Encoding")) {
                        int gz = value.indexOf("gzip");
                        if (gz != 0) {
                            value += ",gzip";
                        }
                        hasAcceptEncoding = true;
                    } else if (key.equals("User-Agent")) {
                        hasUserAgent = true;
                    }

                    conn.addRequestProperty(key, value);
                }
            }

            // A default Accept-Encoding or User-Agent is added only when the caller did not supply
            // one.
            if (isSupportZip && !hasAcceptEncoding) {
                conn.addRequestProperty("Accept-Encoding", "gzip");
            }

            if (!hasUserAgent) {
                conn.addRequestProperty("User-Agent", HexinUtils.getHexinUA(HexinApplication.getHxApplication()));
            }

            String cookies = CookieManager2.getCookie();
            if (!TextUtils.isEmpty(cookies)) {
                conn.addRequestProperty("Cookie", cookies);
            }

            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(readTimeout);

            // The path and query are recorded before connecting so they can be compared with the
            // final URL after redirects are followed.
            String requestFile = conn.getURL().getFile();
            conn.connect();
            responseCode = conn.getResponseCode();

            // Set when the final URL's path or query differs from the requested one; a redirect to
            // the same path on another host is not detected.
            redirected = !TextUtils.equals(requestFile, conn.getURL().getFile());

            if (responseCode == HttpURLConnection.HTTP_OK) {
                iStream = conn.getInputStream();
                if (iStream != null) {
                    String contentEncoding = conn.getContentEncoding();
                    Pattern p = Pattern.compile("charset.*=.*>?",
                            Pattern.CASE_INSENSITIVE);
                    charset = findCharset(p, conn.getContentType());
                    AppLog.logInfo("HttpResponseCache", "HttpTools_getStreamMessage:responseAcceptEncoding=" + contentEncoding);
                    // The stream is decompressed here only when the server answered with exactly
                    // "gzip", so callers always read plain bytes.
                    if ("gzip".equals(contentEncoding)) {
                        iStream = new java.util.zip.GZIPInputStream(iStream);
                    }
                    flushCache();
                }
            }
        } catch (UnknownHostException e) {
            // Every failure is mapped the same way: -1 when the network is available, otherwise
            // -3.
            responseCode = NetworkUtils.isNetworkAvailable() ? -1 : -3;
            AppLog.logError("HttpResponseCache", "HttpTools_getStreamMessage:UnknownHostException=" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            responseCode = NetworkUtils.isNetworkAvailable() ? -1 : -3;
            AppLog.logError("HttpResponseCache", "HttpTools_getStreamMessage:IOException=" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            responseCode = NetworkUtils.isNetworkAvailable() ? -1 : -3;
            AppLog.logError("HttpResponseCache", "HttpTools_getStreamMessage:Exception=" + e.getMessage());
            e.printStackTrace();
        }
        // charset stays "" and stream stays null unless a 200 response produced a stream.
        StreamResponse result = new StreamResponse();
        result.charset = charset;
        result.responseCode = responseCode;
        result.stream = iStream;
        result.connection = conn;
        result.redirected = redirected;
        AppLog.logDebug("HttpResponseCache", "HttpTools_getStreamMessage:responseCode=" + responseCode);
        return result;
    }

    /***
     * 删除指定URI资源对应的缓存文件
     */
    public static void deleteErrorFiles(URI uri) {
        // Does nothing for a null URI or an empty cache key.
        if (uri == null) {
            return;
        }
        String uriEncoder = encodeCacheKey(uri);
        if (uriEncoder == null || uriEncoder.length() == 0) {
            return;
        }
        String directory = HexinApplication.getHxApplication().getCacheDir().getAbsolutePath() + File.separator + "httpcache" + File.separator;
        // The cache stores each entry as two files named by the hashed key with suffixes ".0" and
        // ".1"; both are deleted when present.
        File file1 = new File(directory + uriEncoder + ".0");
        File file2 = new File(directory + uriEncoder + ".1");
        if (file1.exists()) {
            file1.delete();
            AppLog.logInfo("HttpResponseCache", "HttpTools_deleteErrorFile:" + uriEncoder + ".0" + "|" + uri + "删除成功");
        }
        if (file2.exists()) {
            file2.delete();
            AppLog.logInfo("HttpResponseCache", "HttpTools_deleteErrorFile:" + uriEncoder + ".1" + "|" + uri + "删除成功");
        }
    }

    private static String encodeCacheKey(URI uri) {
        // The URI text is encoded as UTF-8 and hashed with MD5 into 32 lower-case hex digits, as
        // the cache names its entry files.
        return Md5SystemDigest.digest(uri.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * Returns the text after the first "=" in the first match, with the replaceAll pattern
     * removing matched trailing characters. A null content throws inside the matcher and ends as
     * "".
     */
    public static String findCharset(Pattern pattern, String content) {
        String result = "";
        try {
            Matcher matcher = pattern.matcher(content);
            if (matcher != null && matcher.find()) {
                String temp = matcher.group();
                // For "charset=UTF-8" the substring after "=" is "UTF-8", which contains none of
                // the pattern's characters and so is returned unchanged.
                return temp.substring(temp.indexOf("=") + 1)
                        .replaceAll("[\"|/|/|/s].*[/>|>]", "");
            }
        } catch (Exception e) {
            return result;
        }
        return result;
    }


    /**
     * The stream and connection stay open and belong to the caller.
     */
    public static class StreamResponse {
        // HTTP response code; -1 or -3 if the request failed with an exception.
        public int responseCode;

        /**
         * Null unless the response code was 200; already wrapped for gzip when needed.
         */
        public InputStream stream;

        public HttpURLConnection connection;

        // http Charset
        public String charset;

        /**
         * True when the final URL's path or query differs from the requested one.
         */
        public boolean redirected;

    }

    public static class BytesResponse {
        // HTTP response code; -1 or -3 if the request failed with an exception.
        public int responseCode;

        /**
         * The whole response body; null when there was no stream or reading failed.
         */
        public byte[] contents;

        public String charset;

        public boolean redirected;

    }
}
