package com.evtanix.util;

import android.app.NotificationManager;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.accessibility.AccessibilityManager;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.app.event.struct.EQTechStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.HexinApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Helpers every part of the program shares: screen metrics, text and number checks, the cache
 * folder and its text files, the network state, plain HTTP requests and the theme's colours.
 * Calls without a Context use the application.
 */
public class HexinUtils {

    /** currentNetworkType: no connection, Wi-Fi, or a mobile network. */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    private static final int HTTP_TIMEOUT = 10 * 1000;

    private static final Pattern NUMERICAL = Pattern.compile("^[-+]?(\\d+(\\.\\d*)?|\\.\\d+)$");
    private static final Pattern DIGITAL = Pattern.compile("^\\d+$");
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern COLOR = Pattern.compile("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$");
    private static final Pattern MAC = Pattern.compile("^([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}$");

    private static Context app() {
        return HexinApplication.getHxApplication();
    }

    private static DisplayMetrics metrics() {
        return app().getResources().getDisplayMetrics();
    }

    // ---- screen ----

    public static int getWindowWidth() {
        return metrics().widthPixels;
    }

    public static int getWindowHeight() {
        return metrics().heightPixels;
    }

    /**
     * The shorter side in pixels, the same in either orientation.
     */
    public static int getSmallestWidth() {
        return Math.min(getWindowWidth(), getWindowHeight());
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static int getDensityDpi() {
        return metrics().densityDpi;
    }

    public static boolean isLandscape() {
        return app().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Large screens (shorter side at least 600dp) show more columns and headers.
     */
    public static boolean isBigScreen() {
        return app().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int dp2px(float dp) {
        return (int) (dp * getDensity() + 0.5f);
    }

    public static int dp2px(int dp) {
        return dp2px((float) dp);
    }

    public static int getStatusBarHeight() {
        return getStatusBarHeight(app());
    }

    /**
     * The system's status bar height, or 0 where the system names none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Height of a text line: from the top of the highest glyph to the bottom of the lowest.
     */
    public static int getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    public static int measureFontHeight(Paint paint) {
        return getFontHeight(paint);
    }

    /**
     * The largest size up to textSize at which text fits in width, in steps of one pixel. The
     * paint passed in is set to it (the time-share heads call this for that alone).
     */
    public static float getFitTextSize(int width, String text, float textSize, Paint paint) {
        if (TextUtils.isEmpty(text) || width <= 0) {
            return textSize;
        }
        Paint measure = paint;
        float size = textSize;
        measure.setTextSize(size);
        while (size > 1 && measure.measureText(text) > width) {
            size -= 1;
            measure.setTextSize(size);
        }
        return size;
    }

    // ---- text and numbers ----

    /**
     * Splits at every occurrence of the literal separator (not a regular expression), keeping
     * empty parts: "a^^b" gives "a", "", "b". A null text gives null.
     */
    public static String[] split(String text, String separator) {
        if (text == null) {
            return null;
        }
        if (TextUtils.isEmpty(separator)) {
            return new String[] {text};
        }
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int index;
        while ((index = text.indexOf(separator, start)) >= 0) {
            parts.add(text.substring(start, index));
            start = index + separator.length();
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[0]);
    }

    /**
     * Puts value in place of the first "%s" only, so a text with two can be filled in two calls.
     * A null value puts an empty string; a null format gives null.
     */
    public static String formatString(String format, String value) {
        if (format == null) {
            return null;
        }
        int index = format.indexOf("%s");
        if (index < 0) {
            return format;
        }
        return format.substring(0, index) + (value == null ? "" : value) + format.substring(index + 2);
    }

    /**
     * Literal replacement of every occurrence; a null text gives null.
     */
    public static String replaceAll(String text, String target, String replacement) {
        if (text == null || TextUtils.isEmpty(target)) {
            return text;
        }
        return text.replace(target, replacement == null ? "" : replacement);
    }

    /**
     * A decimal number with an optional sign: "12", "-0.5", "+3." and ".5" pass; "", "1e3" and
     * "--" do not.
     */
    public static boolean isNumerical(String value) {
        return value != null && NUMERICAL.matcher(value.trim()).matches();
    }

    public static boolean isNumerical(String... values) {
        if (values == null || values.length == 0) {
            return false;
        }
        for (String value : values) {
            if (!isNumerical(value)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isDigital(String value) {
        return value != null && DIGITAL.matcher(value).matches();
    }

    public static boolean isContainsChinese(String value) {
        return value != null && CHINESE.matcher(value).find();
    }

    /**
     * Eleven digits starting with 1.
     */
    public static boolean checkMobilePhonenumber(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }

    /**
     * True when every text is non-empty.
     */
    public static boolean isStringArrayValid(String... values) {
        if (values == null || values.length == 0) {
            return false;
        }
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every list is non-null and holds at least one row.
     */
    public static boolean isListValid(List<?>... lists) {
        if (lists == null || lists.length == 0) {
            return false;
        }
        for (List<?> list : lists) {
            if (list == null || list.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The value rounded half-up to the given number of decimals, always showing them: (1.005, 2)
     * gives "1.01" and (2, 2) gives "2.00".
     */
    public static String formatDouble(double value, int decimals) {
        java.math.BigDecimal decimal = new java.math.BigDecimal(Double.toString(value));
        return decimal.setScale(Math.max(decimals, 0), java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * text with the first occurrence of highlight drawn in color.
     */
    public static SpannableString spanText(String text, String highlight, int color) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        if (text != null && !TextUtils.isEmpty(highlight)) {
            int start = text.indexOf(highlight);
            if (start >= 0) {
                span.setSpan(new ForegroundColorSpan(color), start, start + highlight.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    /**
     * Adds key (written with its "=", e.g. "platform=") and value to a URL's query, or replaces
     * the value where the key is already there: ("http://h/p?a=1", "b=", "2") gives
     * "http://h/p?a=1&b=2".
     */
    public static String formatGphoneURL(String url, String key, String value) {
        if (url == null || TextUtils.isEmpty(key)) {
            return url;
        }
        String v = value == null ? "" : value;
        int at = findParam(url, key);
        if (at >= 0) {
            int valueStart = at + key.length();
            int end = url.indexOf('&', valueStart);
            return url.substring(0, valueStart) + v + (end < 0 ? "" : url.substring(end));
        }
        String joiner = url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
        return url + joiner + key + v;
    }

    private static int findParam(String url, String key) {
        int from = 0;
        int at;
        while ((at = url.indexOf(key, from)) >= 0) {
            if (at > 0 && (url.charAt(at - 1) == '?' || url.charAt(at - 1) == '&')) {
                return at;
            }
            from = at + 1;
        }
        return -1;
    }

    /**
     * Encodes the characters a URL may not carry as they are (spaces, quotes, braces and the
     * like); the characters that build a URL stay.
     */
    public static String urlSpecialCharReplace(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : url.toCharArray()) {
            switch (c) {
                case ' ':
                    sb.append("%20");
                    break;
                case '"':
                    sb.append("%22");
                    break;
                case '{':
                    sb.append("%7B");
                    break;
                case '}':
                    sb.append("%7D");
                    break;
                case '|':
                    sb.append("%7C");
                    break;
                case '^':
                    sb.append("%5E");
                    break;
                case '<':
                    sb.append("%3C");
                    break;
                case '>':
                    sb.append("%3E");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * "#RRGGBB" or "#AARRGGBB", the forms Color.parseColor reads.
     */
    public static boolean checkColorFormat(String color) {
        return color != null && COLOR.matcher(color).matches();
    }

    /**
     * A MAC address such as "0a:1b:2c:3d:4e:5f"; the all-zero address and the fixed
     * "02:00:00:00:00:00" that newer systems hand out in place of the real one do not count.
     */
    public static boolean checkMACString(String mac) {
        return mac != null && MAC.matcher(mac).matches()
                && !"00:00:00:00:00:00".equals(mac) && !"02:00:00:00:00:00".equals(mac);
    }

    // ---- files ----

    public static boolean isCanUseSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The application's cache folder on external storage, or null where there is none.
     */
    public static File getExternalCacheDir() {
        return app().getExternalCacheDir();
    }

    /**
     * The cache folder files are kept in: the external one where storage is mounted, else the
     * internal one; made if missing.
     */
    public static File makeCacheDirIfNotExist(Context context) {
        File dir = isCanUseSdcard() ? context.getExternalCacheDir() : null;
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * A file name for a URL or path: the MD5 of it in hex, so the same URL always maps to the same
     * file and the name holds no separators.
     */
    public static String createBitmapName(String url) {
        return md5Hex(url == null ? "" : url);
    }

    /**
     * createBitmapName of the URL followed by suffix (e.g. ".pdf").
     */
    public static String createFileName(String url, String suffix) {
        return createBitmapName(url) + (suffix == null ? "" : suffix);
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(text.hashCode());
        }
    }

    /**
     * The whole file as UTF-8 text, or null when it is missing or cannot be read.
     */
    public static String readStringCache(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Replaces the file with text in UTF-8, making its folder if missing. False when it cannot be
     * written; a null text writes nothing.
     */
    public static boolean writeStringCache(File file, String text) {
        if (file == null || text == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * A text file of the app's assets, or null when it is missing.
     */
    public static String readStringFromAssets(AssetManager assets, String path) {
        InputStream in = null;
        try {
            in = assets.open(path);
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * The image saved under path in the cache folder, or null.
     */
    public static Bitmap loadImageFromCache(String path, Context context) {
        File file = new File(makeCacheDirIfNotExist(context), path);
        return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static Bitmap loadImageFromAssets(String path, Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static boolean saveImageToCache(Bitmap bitmap, File file) {
        return saveImageToCache(bitmap, file, Bitmap.CompressFormat.PNG);
    }

    /**
     * Writes the bitmap to file in the given format, making its folder; false when it cannot.
     */
    public static boolean saveImageToCache(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // written beside the file and renamed, so a reader of the cache never meets a half-written image
        File part = new File(file.getPath() + ".part");
        OutputStream out = null;
        try {
            out = new FileOutputStream(part);
            boolean written = bitmap.compress(format, 100, out);
            out.close();
            return written && part.renameTo(file);
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * The largest power of two that keeps the decoded image at least reqWidth by reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Packs the file or folder at srcPath (folders with their subfolders, names relative to it)
     * into a new zip file zipPath. Nothing is written when srcPath is missing; a zip that fails
     * half way is deleted.
     */
    public static void zip(String srcPath, String zipPath) {
        File src = srcPath == null ? null : new File(srcPath);
        if (src == null || !src.exists() || zipPath == null) {
            return;
        }
        File zipFile = new File(zipPath);
        java.util.zip.ZipOutputStream out = null;
        try {
            out = new java.util.zip.ZipOutputStream(new FileOutputStream(zipFile));
            if (src.isDirectory()) {
                zipChildren(out, src, "");
            } else {
                zipEntry(out, src, src.getName());
            }
        } catch (IOException e) {
            closeQuietly(out);
            out = null;
            zipFile.delete();
        } finally {
            closeQuietly(out);
        }
    }

    private static void zipChildren(java.util.zip.ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                zipChildren(out, child, prefix + child.getName() + "/");
            } else {
                zipEntry(out, child, prefix + child.getName());
            }
        }
    }

    private static void zipEntry(java.util.zip.ZipOutputStream out, File file, String name) throws IOException {
        out.putNextEntry(new java.util.zip.ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            closeQuietly(in);
        }
        out.closeEntry();
    }

    /**
     * The file path behind a picked Uri: the path of a file Uri, or the data column a content
     * provider (the gallery) gives; null when there is none.
     */
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        if (!"content".equals(scheme)) {
            return null;
        }
        android.database.Cursor cursor = context.getContentResolver().query(uri,
                new String[] {android.provider.MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int index = cursor.getColumnIndex(android.provider.MediaStore.MediaColumns.DATA);
            return cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : null;
        } finally {
            cursor.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }

    /**
     * The bitmap cut to the oval that fills it.
     */
    public static Bitmap getOvalBitmap(Bitmap bitmap) {
        return createCircleBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * The bitmap scaled to width by height and cut to the oval (a circle when square) inside.
     */
    public static Bitmap createCircleBitmap(Bitmap bitmap, int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF oval = new RectF(0, 0, width, height);
        canvas.drawOval(oval, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, width, height), paint);
        return output;
    }

    // ---- network ----

    /**
     * NETWORK_NONE, NETWORK_WIFI or NETWORK_MOBILE for the active connection.
     */
    public static int currentNetworkType(Context context) {
        if (context == null) {
            return NETWORK_NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    /**
     * "wifi", "mobile", or "" with no connection.
     */
    public static String getCurrentNetworkType(Context context) {
        switch (currentNetworkType(context)) {
            case NETWORK_WIFI:
                return "wifi";
            case NETWORK_MOBILE:
                return "mobile";
            default:
                return "";
        }
    }

    public static boolean isNetWorkConnected(Context context) {
        return currentNetworkType(context) != NETWORK_NONE;
    }

    public static boolean isNetWorking() {
        return isNetWorkConnected(app());
    }

    /**
     * A connection for url, not yet opened; null for a malformed URL.
     */
    public static URLConnection openConnection(String url) {
        try {
            return new URL(url).openConnection();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * GET url and return the body as UTF-8 text; null on any failure or an answer other than 200.
     * Blocks, so it is called off the main thread.
     */
    public static String requestJsonString(String url) {
        return request(url, null);
    }

    /**
     * POST body (form-encoded) to url and return the answer's text, as requestJsonString.
     */
    public static String requestJsonByPost(String body, String url) {
        return request(url, body == null ? "" : body);
    }

    /** requestJsonString with the given request headers. */
    public static String requestJsonString(String url, java.util.Map<String, String> headers) {
        return request(url, null, null, headers);
    }

    /** requestJsonString with the app's user agent (the system's plus getHexinUA). */
    public static String requestJsonStringWithUA(String url) {
        java.util.Map<String, String> headers = new java.util.HashMap<>();
        String agent = System.getProperty("http.agent");
        headers.put("User-Agent", (agent == null ? "" : agent) + getHexinUA(app()));
        return request(url, null, null, headers);
    }

    /** POSTs json (application/json) to url and returns the answer's text, as requestJsonByPost. */
    public static String requestJsonTypeByPost(String json, String url) {
        return request(url, json == null ? "" : json, "application/json; charset=utf-8", null);
    }

    private static String request(String url, String postBody) {
        return request(url, postBody, null, null);
    }

    private static String request(String url, String postBody, String contentType, java.util.Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(HTTP_TIMEOUT);
            conn.setReadTimeout(HTTP_TIMEOUT);
            if (headers != null) {
                for (java.util.Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (postBody != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType == null ? "application/x-www-form-urlencoded" : contentType);
                OutputStream out = conn.getOutputStream();
                out.write(postBody.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return new String(readAll(in), StandardCharsets.UTF_8);
            } finally {
                closeQuietly(in);
            }
        } catch (IOException | ClassCastException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // ---- application ----

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String obtainCurrentAppPackagename() {
        return app().getPackageName();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The installed build's versionCode, or 0 where it cannot be read.
     */
    public static int getCurrentInternalVersion() {
        try {
            PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isSdkUserForIceCream() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isNotificationEnable() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return nm != null && nm.areNotificationsEnabled();
    }

    /**
     * True while a screen reader (touch exploration) is on.
     */
    public static boolean isTalkBackOpened() {
        AccessibilityManager am = (AccessibilityManager) app().getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }

    public static boolean isClipboardHaveText(ClipboardManager clipboard) {
        return clipboard != null && clipboard.hasPrimaryClip()
                && clipboard.getPrimaryClipDescription() != null
                && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
    }

    /**
     * True when the intent names an activity that exists and that other apps may start.
     */
    public static boolean isActivityExported(Intent intent, Context context) {
        ActivityInfo info = intent.resolveActivityInfo(context.getPackageManager(), 0);
        return info != null && info.exported;
    }

    /**
     * Opens the dialler with the number filled in; the user places the call.
     */
    public static void startPhoneCallActivity(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the messaging app with receiver and text filled in; the user sends it.
     */
    public static void sendMessage(Context context, String receiver, String content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + receiver));
        intent.putExtra("sms_body", content);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends content to receiver as a text message; the outcome comes back as a broadcast of
     * SMSReceiver.smsSendAction (its result code), under requestCode.
     */
    public static void sendMessageForResult(Context context, String receiver, String content, int requestCode) {
        if (context == null || TextUtils.isEmpty(receiver) || TextUtils.isEmpty(content)) {
            return;
        }
        Intent sent = new Intent(com.evtanix.plat.android.app.SMSReceiver.smsSendAction);
        sent.setPackage(context.getPackageName());
        android.app.PendingIntent sentIntent = android.app.PendingIntent.getBroadcast(context, requestCode, sent,
                android.app.PendingIntent.FLAG_IMMUTABLE);
        android.telephony.SmsManager sms = android.telephony.SmsManager.getDefault();
        sms.sendTextMessage(receiver, null, content, sentIntent, null);
    }

    /** A text-message command from the server as it is sent: trimmed, "" for none. */
    public static String formatSMSCMD(String command) {
        return command == null ? "" : command.trim();
    }

    /** Turns the push switch on or off: the flag of the push settings that PushManager3.isPushOpen reads. */
    public static void setPushState(boolean open) {
        unnamed.SharedPrefs.saveBoolean("push_setting.dat", "open_push", open);
    }

    /**
     * The token that proves userId to a back end: userId through codec (the server checks it
     * with the codec's id, sent beside it).
     */
    public static String getDecryToken(String userId, unnamed.Codec codec) {
        if (userId == null || codec == null) {
            return "";
        }
        return codec.encodeString(userId);
    }

    /**
     * Appended to a web view's user agent so pages can tell the app: " package/versionName".
     */
    public static String getHexinUA(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // stays empty
        }
        return " " + context.getPackageName() + "/" + version;
    }

    /**
     * The id of the user who logged in last, as the login saved it; null before any login.
     */
    public static String getUserIdFromCache() {
        return unnamed.SharedPrefs.getString("_sp_last_username", "login_userid");
    }

    /**
     * True while none of the app's screens is in the foreground.
     */
    public static boolean isAPPBackground() {
        android.app.ActivityManager am = (android.app.ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (android.app.ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(app().getPackageName())) {
                return process.importance != android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    // ---- theme colours ----

    /**
     * Maps a plain colour sent by the server (red for a rise, green for a fall, white, yellow,
     * grey) to that colour of the current theme's curve table; other colours, and ones the table
     * lacks, come back unchanged.
     */
    public static int getTransformedColor(int color, Context context) {
        return transformColor(color, ThemeManager.getCurrentTheme());
    }

    /**
     * As getTransformedColor, but with a value: a missing value ("" or "--") takes the neutral
     * (white) colour.
     */
    public static int getTransformedColor(String value, int color, Context context) {
        if (TextUtils.isEmpty(value) || "--".equals(value)) {
            return getTransformedColor(Color.WHITE, context);
        }
        return getTransformedColor(color, context);
    }

    /**
     * getTransformedColor with the day theme's table, whatever the current theme.
     */
    public static int getDayTransformedColor(int color, Context context) {
        return transformColor(color, ThemeManager.DAY);
    }

    private static int transformColor(int color, int theme) {
        String key;
        switch (color) {
            case Color.RED:
                key = ThemeManager.CURVE_RED;
                break;
            case Color.GREEN:
                key = ThemeManager.CURVE_GREEN;
                break;
            case Color.WHITE:
                key = "white";
                break;
            case Color.YELLOW:
                key = "yellow";
                break;
            case Color.GRAY:
                key = ThemeManager.CURVE_GREY;
                break;
            default:
                return color;
        }
        try {
            return ThemeManager.getCurveAppointColor(key, theme);
        } catch (IllegalArgumentException e) {
            return color;
        }
    }
    // ---- user, permissions and pages ----

    /** The sid's flag for level-2 quotes (character 12); a user holding it is a VIP. */
    private static final int SID_LEVEL2 = 12;

    /**
     * Flag index of the sid: true when character index of sid is '1'. A null or short sid, or a
     * negative index, gives false.
     */
    public static boolean isUserHasPermission(String sid, int index) {
        return sid != null && index >= 0 && index < sid.length() && sid.charAt(index) == '1';
    }

    /** isUserHasPermission on the logged-in user's sid. */
    public static boolean hasPermission(int index) {
        unnamed.UserInfoManager2 user = MiddlewareProxy.getUserInfo();
        return user != null && isUserHasPermission(user.getSid(), index);
    }

    /** A VIP holds the paid level-2 quote flag in its sid. */
    public static boolean isUserVIP(String sid) {
        return isUserHasPermission(sid, SID_LEVEL2);
    }

    /** isUserVIP for the sid of the current connection. */
    public static boolean isUserVIP() {
        return isUserVIP(MiddlewareProxy.getSidFromLocal());
    }

    /** True from VIP level 3 up, as the server reported it (VipLimitManager). */
    public static boolean isLevel3Vip() {
        return unnamed.VipLimitManager.getInstance().getLevel() >= 3;
    }

    /**
     * The label of a VIP technique: the setting_vip_tech text, followed by the VIP level the
     * server's limit asks for once one is loaded (VipLimitManager).
     */
    public static String getVipLimit() {
        unnamed.VipLimitManager.VipLimitModel limit = unnamed.VipLimitManager.getInstance().getLimit();
        String label = app().getString(R.string.setting_vip_tech);
        return limit == null ? label : label + limit.getLevel();
    }

    /**
     * The user-center cookie of the logged-in user, "userid=A&sid=I" (the fields of the cookie
     * URL AppNetOperationManager opens); null with no user. A page compares it with the cookie it
     * was loaded under to see whether the user changed.
     */
    public static String generatorUrlCookie() {
        unnamed.UserInfoManager2 user = MiddlewareProxy.getUserInfo();
        if (user == null) {
            return null;
        }
        return "userid=" + user.getTradeAccount() + "&sid=" + user.getSid();
    }

    /** A techId of the minute (fenshi) chart: one of IndicatorConfig.minuteFieldIds. */
    public static boolean isFenshiTech(int techId) {
        return unnamed.IndicatorConfig.minuteFieldIds.contains(techId);
    }

    /** A techId of the K-line chart: a K-line or K-line volume id of IndicatorConfig. */
    public static boolean isKlineTech(int techId) {
        return unnamed.IndicatorConfig.klineFieldIds.contains(techId)
                || unnamed.IndicatorConfig.volumeFieldIds.contains(techId);
    }

    /** The phone number bound to the logged-in user, or null with no user. */
    public static String getCurUserBindPhoneNum() {
        unnamed.UserInfoManager2 user = MiddlewareProxy.getUserInfo();
        return user == null ? null : user.getBindPhone();
    }

    /** Opens the login screen. */
    public static void gotoTHSLoginPage() {
        MiddlewareProxy.gotoLoginActivity();
    }

    /** Opens the stock search page (frame 2402). */
    public static void pageJump() {
        pageJump(2402);
    }

    /** Opens the page of frame id pageId. */
    public static void pageJump(int pageId) {
        MiddlewareProxy.executorAction(new unnamed.StockAction(1, pageId));
    }

    /** True when the main activity is gone or finishing, so no dialog may be shown on it. */
    public static boolean isHexinActivityFinished() {
        Hexin hexin = MiddlewareProxy.getHexin();
        return hexin == null || hexin.isFinishing();
    }

    /** Hides the soft keyboard of the current activity. */
    public static void hideSystemSoftInput() {
        Activity activity = MiddlewareProxy.getCurrentActivity();
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** The digital font the quote views draw numbers with. */
    public static Typeface getDigitalFontTypeFace() {
        return HexinApplication.getHxApplication().getDigitalTypeFace();
    }

    /**
     * Marks the list's data as changed (AbsListView.mDataChanged), so a detached list does not
     * lay out its old rows again.
     */
    public static void setDataChanged(AbsListView listView, boolean changed) {
        try {
            java.lang.reflect.Field field = AbsListView.class.getDeclaredField("mDataChanged");
            field.setAccessible(true);
            field.setBoolean(listView, changed);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // the field is absent on this platform: nothing to mark
        }
    }

    // ---- stocks ----

    /** A stock that has a name and a code (EQBasicStockInfo.isValid). */
    public static boolean isStockInfoValidate(EQBasicStockInfo info) {
        return info != null && info.isValid();
    }

    /** The stock as a page parameter carrying the tech index techId; null without a stock. */
    public static EQTechStockInfo createTechStockInfo(unnamed.StockEntry stock, int techId) {
        if (stock == null) {
            return null;
        }
        EQTechStockInfo info = new EQTechStockInfo(stock.name, stock.code, stock.market);
        info.setValue(techId);
        return info;
    }

    /** True when the search key is a stock number (digits only). */
    public static boolean checkStockNum(String key) {
        return key != null && DIGITAL.matcher(key).matches();
    }

    /** The search text without spaces and other characters that are no letter, digit or Chinese. */
    public static String stockSearchDeleteSPChars(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[^0-9A-Za-z\\u4e00-\\u9fa5]", "");
    }

    /**
     * 1 for a rise, -1 for a fall, 0 for no change, judged from the sign of the value ("+1.20%",
     * "-3", "0.00"); 2 for a value that is no number ("--", empty).
     */
    public static int getZhangdiefuFlag(String value) {
        if (TextUtils.isEmpty(value)) {
            return 2;
        }
        try {
            double d = Double.parseDouble(value.trim().replace("%", "").replace("+", ""));
            return d > 0 ? 1 : (d < 0 ? -1 : 0);
        } catch (NumberFormatException e) {
            return 2;
        }
    }

    /** text with characters start..end (end exclusive) in color; out-of-range bounds leave it plain. */
    public static CharSequence getHighLightTextValue(String text, int start, int end, int color) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        if (start >= 0 && end <= text.length() && start < end) {
            span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** text with each character that occurs in keyword (ignoring case) in color. */
    public static CharSequence getHighLightTextValue(String text, String keyword, int color) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        if (!TextUtils.isEmpty(keyword)) {
            String upperKey = keyword.toUpperCase(Locale.ROOT);
            String upperText = text.toUpperCase(Locale.ROOT);
            for (int i = 0; i < upperText.length(); i++) {
                if (upperKey.indexOf(upperText.charAt(i)) >= 0) {
                    span.setSpan(new ForegroundColorSpan(color), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return span;
    }

    /** getHighLightTextValue for the pinyin line. */
    public static CharSequence getHighLightValue(String text, int start, int end, int color) {
        return getHighLightTextValue(text, start, end, color);
    }

    /** getHighLightTextValue for the pinyin line. */
    public static CharSequence getHighLightValue(String text, String keyword, int color) {
        return getHighLightTextValue(text, keyword, color);
    }

    // ---- device ----

    /** The device's Android id. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The equipment id the push service registers: the device id. */
    public static String getEquipId(HexinApplication application) {
        return getDeviceId(application);
    }

    /** The SSID of the Wi-Fi network in use, without quotes; "" off Wi-Fi. */
    public static String getSSIDInfo() {
        if (currentNetworkType(app()) != NETWORK_WIFI) {
            return "";
        }
        WifiManager wifi = (WifiManager) app().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        return ssid.replace("\"", "");
    }

    /**
     * Whether the device is on the developers' own Wi-Fi, which opens the debug menu in the stock
     * search. Neither the code nor its config names that network, so nothing can answer yes:
     * always false, and the debug menu stays reachable through the hidden-function page alone.
     */
    public static boolean is10JQKAWifi() {
        return false;
    }

    /**
     * 2 when the activity className of packageName can be started, 1 when only the package is
     * installed (it has a launch intent), 0 when it is not installed.
     */
    public static int hasIntentActivity(String packageName, String className, Context context) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return 0;
        }
        PackageManager pm = context.getPackageManager();
        if (!TextUtils.isEmpty(className)) {
            Intent intent = new Intent();
            intent.setClassName(packageName, className);
            if (intent.resolveActivityInfo(pm, 0) != null) {
                return 2;
            }
        }
        return pm.getLaunchIntentForPackage(packageName) != null ? 1 : 0;
    }

    /** Opens url in the system's browser. */
    public static void openWithExternalWebView(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            app().startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // no browser installed
        }
    }

    /** Letters of a hex string turned into digits (a..f to 0..5), so the id is all digits. */
    public static String replaceLetterToNumber(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            char lower = Character.toLowerCase(c);
            sb.append(lower >= 'a' && lower <= 'z' ? (char) ('0' + (lower - 'a') % 10) : c);
        }
        return sb.toString();
    }

    /** A random string of length hex digits. */
    public static String getRandom_16(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(Character.forDigit(random.nextInt(16), 16));
        }
        return sb.toString();
    }

    /** The drawable folder whose density fits the screen best, e.g. "drawable-xhdpi". */
    public static String getOptimalDensityDpiFolderName() {
        int dpi = getDensityDpi();
        String bucket;
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            bucket = "ldpi";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            bucket = "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            bucket = "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            bucket = "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            bucket = "xxhdpi";
        } else {
            bucket = "xxxhdpi";
        }
        return "drawable-" + bucket;
    }

    /** The MD5 (hex) of the request's parameter text, sent as its sign. */
    public static String getUrlParamsMd5_Sign(String params) {
        return md5Hex(params == null ? "" : params);
    }

    /**
     * True when more than interval ms have passed since the time saved under key in the
     * preference file spName (or when none was saved).
     */
    public static boolean judgeIntervalTimeOver(String spName, String key, int interval) {
        long last = unnamed.SharedPrefs.getLong(spName, key);
        return System.currentTimeMillis() - last > interval;
    }

    // ---- downloads and images ----

    /** The answer's body decoded in its charset (UTF-8 when none); null without a body. */
    public static String getContentByEncodingFromResponse(unnamed.HttpTools.BytesResponse response) {
        if (response == null || response.contents == null) {
            return null;
        }
        try {
            String charset = TextUtils.isEmpty(response.charset) ? "UTF-8" : response.charset;
            return new String(response.contents, charset);
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(response.contents, StandardCharsets.UTF_8);
        }
    }

    /** GETs url and decodes it as a bitmap; null on any failure. Blocks. */
    public static Bitmap downLoadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(HTTP_TIMEOUT);
            conn.setReadTimeout(HTTP_TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                byte[] bytes = readAll(in);
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } finally {
                closeQuietly(in);
            }
        } catch (IOException | ClassCastException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * downLoadImage, and the image saved in the cache folder folder under createBitmapName(url),
     * where checkLocalFileExits and loadImageFromCache find it.
     */
    public static Bitmap downLoadImage(String url, String folder) {
        Bitmap bitmap = downLoadImage(url);
        File cache = makeCacheDirIfNotExist(app());
        if (bitmap != null && cache != null && !TextUtils.isEmpty(folder)) {
            File dir = new File(cache, folder);
            if (dir.isDirectory() || dir.mkdirs()) {
                saveImageToCache(bitmap, new File(dir, createBitmapName(url)));
            }
        }
        return bitmap;
    }

    /** True when the cache folder folder holds a file named name. */
    public static boolean checkLocalFileExits(Context context, String folder, String name) {
        File cache = makeCacheDirIfNotExist(context);
        return cache != null && !TextUtils.isEmpty(name) && new File(new File(cache, folder), name).isFile();
    }

    /** The image file at path decoded, or null. */
    public static Bitmap loadImageFromCacheByFilePath(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * A download of url into the cache folder as fileName; null without a URL or a cache folder.
     */
    public static EQSiteInfoBean buildEQSiteInfoBean(String url, String fileName) {
        File cache = getExternalCacheDir();
        if (TextUtils.isEmpty(url) || cache == null) {
            return null;
        }
        EQSiteInfoBean bean = new EQSiteInfoBean(url, cache.getAbsolutePath(), fileName);
        bean.setNotificationName(fileName);
        return bean;
    }

    /** buildEQSiteInfoBean with the notification's title and picture. */
    public static EQSiteInfoBean buildEQSiteInfoBean(String url, String fileName, String notificationName,
            String notificationPic) {
        EQSiteInfoBean bean = buildEQSiteInfoBean(url, fileName);
        if (bean != null) {
            if (!TextUtils.isEmpty(notificationName)) {
                bean.setNotificationName(notificationName);
            }
            bean.setNotificationPic(notificationPic);
        }
        return bean;
    }
    // ---- screens and web views ----

    /** The height of a page's title bar. */
    public static int getTitleBarHeight() {
        return app().getResources().getDimensionPixelSize(R.dimen.titlebar_height);
    }

    /** The screen's width in landscape: its longer side. */
    public static int getChangeToLandModeWidth() {
        return Math.max(getWindowWidth(), getWindowHeight());
    }

    /** True on a Meizu phone that shows its smart bar (Build.hasSmartBar). */
    public static boolean hasMeizuSmartBar() {
        try {
            java.lang.reflect.Method method = Build.class.getMethod("hasSmartBar");
            return (Boolean) method.invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    /** The height of the bottom navigation (smart) bar, 0 where the system has none. */
    public static int getMeizuSmartBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Takes out the JavaScript interfaces the platform itself adds to a web view and that pages
     * could misuse (searchBoxJavaBridge_, accessibility, accessibilityTraversal).
     */
    public static void removeRiskyJsFromWebView(android.webkit.WebView webView) {
        if (webView == null) {
            return;
        }
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /** True for the app's own error pages, which the browser does not count as visited. */
    public static boolean isErrorPage(String url) {
        if (url == null) {
            return false;
        }
        int[] pages = {R.string.webview_requesterror_url, R.string.webview_tab_requesterror_url,
                R.string.webview_tab_requesterror_url_night};
        for (int page : pages) {
            if (url.startsWith(app().getString(page))) {
                return true;
            }
        }
        return false;
    }

    // ---- quote values ----

    /** "+" for a value above zero, "" otherwise; what is in buffer comes first. */
    public static String sign(String value, StringBuffer buffer) {
        try {
            if (value != null && Double.parseDouble(value.trim().replace("%", "")) > 0) {
                buffer.append('+');
            }
        } catch (NumberFormatException e) {
            // no number: no sign
        }
        return buffer.toString();
    }

    /** A stock name that can be shown (EQBasicStockInfo.isValidName). */
    public static boolean isStockNameAvailable(String name) {
        return EQBasicStockInfo.isValidName(name);
    }

    /** A market id that can be sent with a request. */
    public static boolean isMarketIdAvailable(String market) {
        return EQBasicStockInfo.isValidMarket(market);
    }

    /**
     * Whole days from the date time (yyyyMMdd, as a K-line gives it) to today; -1 for a time in
     * another form.
     */
    public static int getBetweenDays(long time) {
        String text = String.valueOf(time);
        if (text.length() != 8) {
            return -1;
        }
        try {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd", Locale.US);
            format.setLenient(false);
            long then = format.parse(text).getTime();
            long today = format.parse(format.format(new java.util.Date())).getTime();
            return (int) ((today - then) / (24L * 60 * 60 * 1000));
        } catch (java.text.ParseException e) {
            return -1;
        }
    }

    /** The time as yyyyMMddHHmmss. */
    public static String formatTimeFromMillis(long millis) {
        return new java.text.SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new java.util.Date(millis));
    }

    // ---- downloads ----

    /** The folder a download of url is saved in: the cache folder; null without one. */
    public static String analysisURL(String url) {
        File cache = getExternalCacheDir();
        return cache == null ? null : cache.getAbsolutePath();
    }

    // ---- last user names ----

    private static final String SP_LAST_USERNAME = "_sp_last_username";
    private static final int MAX_LAST_USERNAMES = 5;

    private static String lastUserNamesKey(int loginType) {
        return "login_usernames_" + loginType;
    }

    /** The names last logged in with loginType, the latest first. */
    public static String[] getTHSLastUserNames(Context context, int loginType) {
        String saved = unnamed.SharedPrefs.getString(SP_LAST_USERNAME, lastUserNamesKey(loginType));
        if (TextUtils.isEmpty(saved)) {
            return new String[0];
        }
        return saved.split("\n");
    }

    /** Puts name first in the list of loginType, keeping the latest five. */
    public static void saveTHSLastUserName(String name, HexinApplication application, int loginType) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        List<String> names = new ArrayList<>();
        names.add(name);
        for (String old : getTHSLastUserNames(application, loginType)) {
            if (!old.equals(name) && names.size() < MAX_LAST_USERNAMES) {
                names.add(old);
            }
        }
        unnamed.SharedPrefs.saveString(SP_LAST_USERNAME, lastUserNamesKey(loginType), TextUtils.join("\n", names));
    }

    /** Takes name out of every login type's list; true when it was in one. */
    public static boolean deleteTHSLastUserName(Context context, String name) {
        boolean deleted = false;
        for (int loginType = 0; loginType <= 2; loginType++) {
            List<String> names = new ArrayList<>(java.util.Arrays.asList(getTHSLastUserNames(context, loginType)));
            if (names.remove(name)) {
                unnamed.SharedPrefs.saveString(SP_LAST_USERNAME, lastUserNamesKey(loginType), TextUtils.join("\n", names));
                deleted = true;
            }
        }
        return deleted;
    }
    // ---- the server's RSA key ----

    /** The version of the server's RSA public key (RsaKeyManager), sent beside what it encrypts. */
    public static String getRSAVer() {
        return unnamed.RsaKeyManager.getInstance().getKeyVersion();
    }

    /** The server's RSA public key, Base64 without PEM lines. */
    public static String getRSAPublicKey() {
        return unnamed.RsaKeyManager.getInstance().getPublicKey();
    }

    /**
     * text encrypted with the server's RSA public key (RSA/ECB/PKCS1Padding, UTF-8) and given as
     * Base64; null without a key or when encryption fails.
     */
    public static String encryptAndFormatBase64(String text) {
        String key = getRSAPublicKey();
        if (text == null || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            java.security.PublicKey publicKey = java.security.KeyFactory.getInstance("RSA").generatePublic(
                    new java.security.spec.X509EncodedKeySpec(android.util.Base64.decode(key, android.util.Base64.DEFAULT)));
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return android.util.Base64.encodeToString(encrypted, android.util.Base64.NO_WRAP);
        } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
    // ---- quote panels on the time-share page ----

    private static boolean isShown(Object component, Class<?> type) {
        return type.isInstance(component) && ((View) component).getVisibility() == View.VISIBLE;
    }

    /** True when the component is the one-level bid/ask panel and is shown. */
    public static boolean isMaiMaiVisiable(unnamed.ComponentLifecycle component) {
        return isShown(component, com.evtanix.android.component.StockYDMM.class);
    }

    /** True when the component is the ten-level bid/ask panel and is shown. */
    public static boolean isSDMMVisiable(unnamed.ComponentLifecycle component) {
        return isShown(component, com.evtanix.android.component.StockSDMM.class);
    }

    /** True when the component is the five-level bid/ask panel and is shown. */
    public static boolean isWDMMVisiable(unnamed.ComponentLifecycle component) {
        return isShown(component, com.evtanix.android.component.StockWDMM.class);
    }

    /** True when the component is the trade-detail list and is shown. */
    public static boolean isCJMMVisiable(unnamed.ComponentLifecycle component) {
        return isShown(component, com.evtanix.android.component.StockCJMX.class);
    }

    /**
     * Downloads an image and tells whether it may be cached: {Bitmap or null, Boolean}. An answer
     * the server redirected elsewhere (a stand-in image) is shown but not saved.
     */
    public static Object[] downloadBitmapAndCareRedirction(String url) {
        if (TextUtils.isEmpty(url)) {
            return new Object[]{null, Boolean.FALSE};
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(HTTP_TIMEOUT);
            conn.setReadTimeout(HTTP_TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new Object[]{null, Boolean.FALSE};
            }
            boolean redirected = !url.equals(conn.getURL().toString());
            InputStream in = conn.getInputStream();
            try {
                byte[] bytes = readAll(in);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                return new Object[]{bitmap, bitmap != null && !redirected};
            } finally {
                closeQuietly(in);
            }
        } catch (IOException | ClassCastException e) {
            return new Object[]{null, Boolean.FALSE};
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
    /** Starts the app packageName from its launcher entry; nothing when it is not installed. */
    public static void startApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** The direct child of parent under the touch of event (screen position), or null. */
    public static View obtainEventView(View parent, android.view.MotionEvent event) {
        if (!(parent instanceof android.view.ViewGroup) || event == null) {
            return null;
        }
        android.view.ViewGroup group = (android.view.ViewGroup) parent;
        int[] location = new int[2];
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            child.getLocationOnScreen(location);
            Rect rect = new Rect(location[0], location[1], location[0] + child.getWidth(), location[1] + child.getHeight());
            if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                return child;
            }
        }
        return null;
    }

    /**
     * The avatar address of the user userId: down_avatar_url/last four characters of the id/id.gif,
     * as UserInfoManager builds it; "" for an id shorter than five characters.
     */
    public static String getDownLoadAvatarUrl(String userId) {
        if (TextUtils.isEmpty(userId) || userId.length() <= 4) {
            return "";
        }
        String pattern = app().getString(R.string.down_avatar_url);
        return pattern + File.separator + userId.substring(userId.length() - 4) + File.separator + userId + ".gif";
    }
    /**
     * Starts the download of bean and shows its progress in a notification, as the update
     * download does (DownloadNotifier); nothing when it is already running.
     */
    public static void showLoadingDialog(Context context, EQSiteInfoBean bean) {
        if (context == null || bean == null) {
            return;
        }
        unnamed.DownloadNotifier notifier = new unnamed.DownloadNotifier(new android.os.Handler(Looper.getMainLooper()),
                context, bean);
        if (unnamed.DownloadManager.getInstance().addTask(bean, notifier)) {
            notifier.show2();
        }
    }
    /** Tells the user that a download needs external storage; OK closes the prompt. */
    public static void showNeedSDCardDialog(Context context) {
        if (context == null) {
            return;
        }
        final unnamed.CustomDialog dialog = unnamed.DialogFactory.createPromptDialog(context,
                context.getString(R.string.notice), context.getString(R.string.needSdcard),
                context.getString(R.string.label_ok_key));
        if (dialog == null) {
            return;
        }
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** Opens the system's notification settings of this app. */
    public static void gotoSystemSettingPage() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, app().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app().startActivity(intent);
    }

    /** "." and the class name of the activity on top, e.g. ".LoginAndRegisterActivity"; "" with none. */
    public static String getTopActivityName() {
        Activity activity = MiddlewareProxy.getCurrentActivity();
        return activity == null ? "" : "." + activity.getClass().getSimpleName();
    }

    /**
     * A format with as many decimals as the price unit minUnit has ("0.01" gives "0.00", "1" gives
     * "0").
     */
    public static java.text.DecimalFormat getDecimalFormat(String minUnit) {
        int dot = minUnit == null ? -1 : minUnit.indexOf('.');
        int decimals = dot < 0 ? 0 : minUnit.length() - dot - 1;
        StringBuilder pattern = new StringBuilder("0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('0');
            }
        }
        return new java.text.DecimalFormat(pattern.toString(), java.text.DecimalFormatSymbols.getInstance(Locale.US));
    }
    /**
     * True when the stock's quotes come as five levels (StockWDMM): market 65, not a continuous
     * "8888" contract, and the server's hangqingWD switch on; the time-share page shows the
     * one-level panel for the other fund markets.
     */
    public static boolean isUseWDHangqing(EQBasicStockInfo stock) {
        return stock != null && unnamed.MarketTypeUtils.isCode65(stock.getMarket())
                && !unnamed.MarketTypeUtils.isEndsWith8888(stock.getCode())
                && unnamed.VersionControl.isHangqingWdOn();
    }
    /**
     * The soft keyboard mode of the main activity, as CommonBrowserLayout sets its own: open
     * resizes the window for the keyboard (which starts hidden), closed pans it.
     */
    public static void setInputMethod(boolean open) {
        unnamed.UiManager uiManager = MiddlewareProxy.getUiManager();
        Activity activity = uiManager == null ? null : uiManager.getActivity();
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().setSoftInputMode(open
                ? android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * K-line periods of a day and longer. Periods 0 to 4, 10 and 11 are minute periods.
     */
    public static boolean isBigPeriod(int period) {
        return !(period < 5 || period >= 10 && period <= 11);
    }

    // ---- urls and protocol models ----

    /** The url the client opens for url; the client runs in one mode, so it is url itself. */
    // ---- paid tech indicators ----

    /**
     * Paid K-line indicators: BBD, DDJL, DDJE, ZLMM, SQDB and DPQYB (7130 to 7135 in
     * TechDataManager).
     */
    public static boolean isKlinePremiumTech(int techId) {
        return techId >= 7130 && techId <= 7135;
    }

    /**
     * Paid indicators whose parameters come from the server: MACD, KDJ, WR and RSI cloud
     * parameters (7136 to 7139, each with its own pms code in BehaviorTracker).
     */
    public static boolean isNetPremiumTech(int techId) {
        return techId >= 7136 && techId <= 7139;
    }

    /** A paid indicator of either kind, whose use is checked against the user's permissions. */
    public static boolean isChargeTech(int techId) {
        return isKlinePremiumTech(techId) || isNetPremiumTech(techId);
    }

    /**
     * A jump or push message from its JSON: each key that names a public field of MessageInfo
     * (title, content, url, webId, stockCode, ...) fills that field, and every key=value pair
     * also goes to its parameters. Null for a null object.
     */
    public static unnamed.MessageInfo parseJsonToModel(org.json.JSONObject json) {
        if (json == null) {
            return null;
        }
        unnamed.MessageInfo info = new unnamed.MessageInfo();
        java.util.List<String> items = new java.util.ArrayList<>();
        java.util.Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            items.add(key + "=" + json.optString(key));
            try {
                java.lang.reflect.Field field = unnamed.MessageInfo.class.getField(key);
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(info, json.optString(key));
                } else if (type == boolean.class) {
                    field.setBoolean(info, json.optBoolean(key));
                } else if (type == long.class) {
                    field.setLong(info, json.optLong(key));
                } else if (type == int.class) {
                    field.setInt(info, json.optInt(key));
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // not a field of the model: kept in the parameters only
            }
        }
        info.parseParams(items.toArray(new String[0]));
        return info;
    }

    // ---- runtime mode URL, account XML, hash codec ----

    /**
     * The URL a page of the running mode loads. This build has one runtime mode, so it is the
     * URL as given.
     */
    public static String getRunTimeModeUrl(String url) {
        return url;
    }

    /** A news url with its "%s" place filled with the stock codes (empty without codes). */
    public static String formatNewsUrl(String url, String codes) {
        if (url == null || !url.contains("%s")) {
            return url;
        }
        return url.replace("%s", codes == null ? "" : codes);
    }

    /**
     * Fills block from an XML reply: the root element's name, code, value and url attributes go
     * into its fields, and every element below the root with attributes becomes a row of them.
     * A reply that does not parse leaves block as it was up to the failure.
     */
    public static void stuffXml(java.io.InputStream in, unnamed.ResultBlock block) {
        if (in == null || block == null) {
            return;
        }
        try {
            org.xmlpull.v1.XmlPullParser parser = android.util.Xml.newPullParser();
            parser.setInput(in, null);
            int depth = 0;
            for (int event = parser.getEventType(); event != org.xmlpull.v1.XmlPullParser.END_DOCUMENT;
                    event = parser.next()) {
                if (event != org.xmlpull.v1.XmlPullParser.START_TAG) {
                    continue;
                }
                depth = parser.getDepth();
                if (depth == 1) {
                    block.name = attributeOrEmpty(parser, "name");
                    block.code = attributeOrEmpty(parser, "code");
                    block.value = attributeOrEmpty(parser, "value");
                    block.url = attributeOrEmpty(parser, "url");
                } else if (parser.getAttributeCount() > 0) {
                    java.util.HashMap<String, String> row = new java.util.HashMap<>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        row.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    if (block.rows == null) {
                        block.rows = new java.util.Vector<>();
                    }
                    block.rows.add(row);
                }
            }
        } catch (org.xmlpull.v1.XmlPullParserException | IOException e) {
            unnamed.AppLog.logThrowable(e);
        }
    }

    private static String attributeOrEmpty(org.xmlpull.v1.XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? "" : value;
    }

    private static final HashCodec BASE_ASYMMETRY_CIPHER = new HashCodec();

    /**
     * The one-way codec (SHA-256) that cache file names and request tokens are made with.
     */
    public static HashCodec getBaseAsymmetryCipher() {
        return BASE_ASYMMETRY_CIPHER;
    }

    /**
     * SHA-256: encrypt gives the digest (bytes) or its lower-case hex (text); the codec methods
     * give the hex.
     */
    public static class HashCodec extends unnamed.Codec {

        public byte[] encrypt(byte[] data) {
            if (data == null) {
                return null;
            }
            try {
                return MessageDigest.getInstance("SHA-256").digest(data);
            } catch (NoSuchAlgorithmException e) {
                return null;
            }
        }

        public String encrypt(String text) {
            if (text == null) {
                return null;
            }
            return hex(encrypt(text.getBytes(StandardCharsets.UTF_8)));
        }

        private static String hex(byte[] digest) {
            if (digest == null) {
                return null;
            }
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        }

        @Override
        public String encodeString(String content) {
            return encrypt(content);
        }

        @Override
        public byte[] encodeBytes(byte[] bytes) {
            String hex = hex(encrypt(bytes));
            return hex == null ? EMPTY_BYTES : hex.getBytes(StandardCharsets.US_ASCII);
        }

        @Override
        public int getId() {
            return 2;
        }
    }

    /**
     * A price rounded half up to two decimal places, the finest price step the quote pages show.
     */
    public static double getRoundByMarketId(double price) {
        if (Double.isNaN(price) || Double.isInfinite(price)) {
            return price;
        }
        return new java.math.BigDecimal(Double.toString(price)).setScale(2, java.math.RoundingMode.HALF_UP).doubleValue();
    }
}
