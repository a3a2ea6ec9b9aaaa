/*
 * Runs HTTP and HTTPS GET and POST requests on a small thread pool and reports each outcome to an
 * HttpRequestListener. execute queues a task that branches on the request's protocol to
 * executeHttp or executeHttps. Both pick a client and call get or post according to the method
 * code, and get and post hand the response to processResponse, which buffers the body and calls
 * onSuccess. Failures go to onError and timeouts to onTimeout, all on the pool thread.
 * getResponseWithRequest is a separate synchronous POST path that returns the raw response to its
 * caller instead.
 */
package com.evtanix.plat.android.net.http;

import android.annotation.SuppressLint;
import android.os.Build;

import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

@SuppressLint({"NewApi"})
public class HttpRequestProcessor {
    // Connect timeout in milliseconds. Like READ_TIMEOUT, it applies only to clients that
    // executeHttp builds itself.
    public static final int CONNECTION_TIMEOUT = 10000;
    // Same values as the core and maximum pool sizes that initThreadPoor passes as literals.
    public static final int COUNT_HTTP_THREAD = 3;
    public static final int MAX_COUNT_HTTP_THREAD = 5;
    public static final int READ_TIMEOUT = 10000;
    // Built once in the constructor and shared by every execute call.
    private ThreadPoolExecutor mThreadPoolExecutor;
    // Optional client for plain-HTTP requests; it is null when the no-argument constructor is
    // used.
    private DefaultHttpClient singleHttpClient;

    public HttpRequestProcessor() {
        initThreadPoor();
    }

    public HttpRequestProcessor(DefaultHttpClient paramIDefaultHttpClient) {
        this.singleHttpClient = paramIDefaultHttpClient;
        initThreadPoor();
    }

    private void initThreadPoor() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            // Three core threads, at most five, 60 s idle keep-alive and a 20-slot queue. Threads
            // beyond three start only once the queue is full. With five running and 20 waiting,
            // the oldest waiting task is dropped and its listener is never called. Idle core
            // threads may also time out on this branch, because allowCoreThreadTimeOut needs API
            // level 9.
            this.mThreadPoolExecutor = new ThreadPoolExecutor(3, 5, 60L, TimeUnit.SECONDS, new ArrayBlockingQueue(20), new ThreadPoolExecutor.DiscardOldestPolicy());
            this.mThreadPoolExecutor.allowCoreThreadTimeOut(true);
            return;
        }
        // Same pool for API level 8 and below, where core threads stay alive.
        this.mThreadPoolExecutor = new ThreadPoolExecutor(3, 5, 60L, TimeUnit.SECONDS, new ArrayBlockingQueue(20), new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public void execute(final HttpRequest request, final HttpRequestListener listener) {
        // With a null request or listener, nothing is queued and no callback fires.
        if (request == null || listener == null) {
            return;
        }
        this.mThreadPoolExecutor.execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // The protocol match is exact and case-sensitive, so "HTTPS" reaches the
                // unknown-protocol error.
                if (request.protocol.equals("http")) {
                    HttpRequestProcessor.this.executeHttp(request, listener);
                } else if (request.protocol.equals("https")) {
                    HttpRequestProcessor.this.executeHttps(request, listener);
                } else {
                    listener.onError("unknown protocol", request.requri);
                }
            }
        });
    }

    // Only status 200 counts as success; any other code is passed to onError as text.
    // IllegalStateException and IOException while reading are passed to onError.
    private void processResponse(HttpRequest request, DefaultHttpClient client, HttpResponse response, HttpRequestListener listener) {
        if (request == null || client == null || response == null || listener == null) {
            return;
        }
        try {
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream is = response.getEntity().getContent();
                String charset = "";
                Header headerType = response.getFirstHeader("Content-Encoding");
                // The body is unzipped only when the server declares gzip, whatever isGzip asked
                // for.
                if (headerType != null && headerType.getValue().equalsIgnoreCase("gzip")) {
                    is = new GZIPInputStream(is);
                }
                // Flag 2 is Pattern.CASE_INSENSITIVE. For a Content-Type of "text/html;
                // charset=UTF-8", doGetEncode returns "UTF-8". Without a Content-Type header or a
                // match, charset stays empty.
                Pattern pattern = Pattern.compile("charset.*=.*>?", 2);
                Header tmpheader = response.getFirstHeader("Content-Type");
                if (tmpheader != null) {
                    charset = doGetEncode(pattern, tmpheader.getValue());
                }
                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Copies the whole body into memory in 1 KB chunks; read returns -1 at the end of
                // the stream.
                byte[] tmp = new byte[1024];
                while (true) {
                    int n = bis.read(tmp, 0, tmp.length);
                    if (n == -1) {
                        break;
                    }
                    bos.write(tmp, 0, n);
                }
                byte[] data = bos.toByteArray();
                // Closing the buffered stream also closes the gzip and entity streams it wraps.
                bis.close();
                listener.onSuccess(data, request.requri, charset);
            } else {
                listener.onError("" + response.getStatusLine().getStatusCode(), request.requri);
            }
        } catch (IllegalStateException e) {
            listener.onError("IllegalStateException :" + e.getMessage(), request.requri);
            e.printStackTrace();
        } catch (IOException e2) {
            listener.onError("IOException :" + e2.getMessage(), request.requri);
            e2.printStackTrace();
        }
    }

    private void post(DefaultHttpClient client, HttpRequest request, HttpRequestListener listener) {
        if (request == null || client == null || listener == null) {
            return;
        }
        try {
            URL url = request.getURI().toURL();
            HttpPost httppost = new HttpPost(url.toString());
            // The gzip header goes in before the request's own headers. addHeader appends, so a
            // custom Accept-Encoding would be sent as a second header.
            if (request.isGzip) {
                httppost.addHeader("Accept-Encoding", "gzip");
            }
            HashMap<String, String> headers = request.headers;
            for (String headerName : headers.keySet()) {
                httppost.addHeader(headerName, headers.get(headerName));
            }
            // The body's shape follows request.entityType, as chosen in generateEntity.
            httppost.setEntity(generateEntity(request));
            HttpResponse httpResponse = client.execute(httppost);
            processResponse(request, client, httpResponse, listener);
        } catch (MalformedURLException e) {
            listener.onError("MalformedURLException :" + e.getMessage(), request.requri);
            e.printStackTrace();
        } catch (UnsupportedEncodingException e2) {
            listener.onError("UnsupportedEncodingException :" + e2.getMessage(), request.requri);
            e2.printStackTrace();
        } catch (ClientProtocolException e3) {
            listener.onError("ClientProtocolException :" + e3.getMessage(), request.requri);
            e3.printStackTrace();
        } catch (ConnectTimeoutException e4) {
            listener.onTimeout("connect timeout", request.requri);
        } catch (SocketTimeoutException e5) {
            listener.onTimeout("response return timeout", request.requri);
        } catch (IOException e6) {
            listener.onError("IOException :" + e6.getMessage(), request.requri);
            e6.printStackTrace();
        } catch (Exception e7) {
            listener.onError("Exception :" + e7.getMessage(), request.requri);
            e7.printStackTrace();
        }
    }

    // Builds the query from the UTF-8 form-encoded names and values. For example, {a=1, b=x y}
    // gives "?a=1&b=x+y". HashMap iteration order decides the parameter order.
    private void get(DefaultHttpClient client, HttpRequest request, HttpRequestListener listener) {
        if (request == null || client == null || listener == null) {
            return;
        }
        try {
            URL url = request.getURI().toURL();
            String paramstr = "";
            // Empty params leave paramstr empty, so the URL is requested unchanged.
            Set<Map.Entry<String, String>> params = request.params.entrySet();
            for (Map.Entry<String, String> param : params) {
                String name = URLEncoder.encode(param.getKey(), "UTF-8");
                String value = URLEncoder.encode(param.getValue(), "UTF-8");
                // The first pair gets "?" and the rest "&". After the first pair paramstr always
                // holds at least "=", so it is never empty again.
                if (paramstr.length() <= 0) {
                    paramstr = paramstr + "?" + name + "=" + value;
                } else {
                    paramstr = paramstr + "&" + name + "=" + value;
                }
            }
            HttpGet answerRequest = new HttpGet(url.toString() + paramstr);
            if (request.isGzip) {
                answerRequest.addHeader("Accept-Encoding", "gzip");
            }
            HashMap<String, String> headers = request.headers;
            for (String headerName : headers.keySet()) {
                answerRequest.addHeader(headerName, headers.get(headerName));
            }
            HttpResponse httpResponse = client.execute(answerRequest);
            processResponse(request, client, httpResponse, listener);
        } catch (MalformedURLException e) {
            listener.onError("MalformedURLException :" + e.getMessage(), request.requri);
            e.printStackTrace();
        } catch (UnsupportedEncodingException e2) {
            listener.onError("UnsupportedEncodingException :" + e2.getMessage(), request.requri);
            e2.printStackTrace();
        } catch (ClientProtocolException e3) {
            listener.onError("ClientProtocolException :" + e3.getMessage(), request.requri);
            e3.printStackTrace();
        } catch (ConnectTimeoutException e4) {
            listener.onTimeout("connect timeout", request.requri);
        } catch (SocketTimeoutException e5) {
            listener.onTimeout("response return timeout", request.requri);
        } catch (IOException e6) {
            listener.onError("IOException :" + e6.getMessage(), request.requri);
            e6.printStackTrace();
        } catch (Exception e7) {
            listener.onError("Exception :" + e7.getMessage(), request.requri);
            e7.printStackTrace();
        }
    }

    // Type 0 sends params as a UTF-8 form body, so {a=1} becomes a=1. Type 1 sends rawData as a
    // UTF-8 string. Type 2 sends each multiParts entry as a named part, in map iteration order.
    private HttpEntity generateEntity(HttpRequest request) throws UnsupportedEncodingException {
        if (request.entityType == 0) {
            List<NameValuePair> params = new ArrayList<>();
            for (Map.Entry<String, String> param : request.params.entrySet()) {
                params.add(new BasicNameValuePair(param.getKey(), param.getValue()));
            }
            return new UrlEncodedFormEntity(params, "UTF-8");
        } else if (1 == request.entityType) {
            return new StringEntity(request.rawData, "UTF-8");
        } else {
            if (2 == request.entityType) {
                MultipartEntity reqEntity = new MultipartEntity();
                for (Map.Entry<String, ContentBody> part : request.multiParts.entrySet()) {
                    reqEntity.addPart(part.getKey(), part.getValue());
                }
                return reqEntity;
            }
            // Any other type yields null, so post sets no entity on the request.
            return null;
        }
    }

    private void executeHttp(HttpRequest request, HttpRequestListener listener) {
        if (request == null || listener == null) {
            return;
        }
        DefaultHttpClient httpClient = null;
        // A client passed to the constructor is shared by all plain-HTTP requests. Otherwise each
        // request builds a new client that carries the user agent and the 10 s connect and read
        // timeouts.
        if (this.singleHttpClient != null) {
            // The given client is used as it is; this code sets no user agent or timeouts on it.
            httpClient = this.singleHttpClient;
        } else {
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setUserAgent(params, HexinUtils.getHexinUA(HexinApplication.getHxApplication()));
            HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
            httpClient = new DefaultHttpClient();
            httpClient.setParams(params);
        }
        // Method 0 is GET and 1 is POST; any other code is reported through onError.
        if (request.method == 0) {
            get(httpClient, request, listener);
        } else if (request.method == 1) {
            post(httpClient, request, listener);
        } else {
            listener.onError("the method is unsupported", request.requri);
        }
    }

    private void executeHttps(HttpRequest request, HttpRequestListener listener) {
        if (request == null || listener == null) {
            return;
        }
        // Every HTTPS request uses the one client from HttpsClientBuilder, which has 20 s timeouts
        // and no user agent set here. singleHttpClient is never used for HTTPS.
        DefaultHttpClient httpClient = HttpsClientBuilder.getInstance().getBelieverHttpsClient();
        if (request.method == 0) {
            get(httpClient, request, listener);
        } else if (request.method == 1) {
            post(httpClient, request, listener);
        } else {
            listener.onError("the method is unsupported", request.requri);
        }
    }

    // Keeps the text after the first "=" in the first match, then deletes everything from a quote,
    // pipe, slash or lowercase s through the last slash, pipe or >. For a match ending in
    // charset=gbk"/>, the tail gbk"/> loses "/> and gives gbk. No match or any exception gives an
    // empty string.
    public static String doGetEncode(Pattern r_charset, String strC) {
        String s_charset = "";
        try {
            Matcher mcharset = r_charset.matcher(strC);
            if (mcharset != null && mcharset.find()) {
                String strMacher = mcharset.group();
                s_charset = strMacher.substring(strMacher.indexOf("=") + 1).replaceAll("[\"|/|/|/s].*[/>|>]", "");
            }
        } catch (Exception e) {
        }
        return s_charset;
    }

    // Runs a synchronous POST on the caller's thread, whatever request.method says. It returns the
    // response only for status 200, and the caller must read and release its entity.
    public HttpResponse getResponseWithRequest(DefaultHttpClient httpClient, HttpRequest request, HttpRequestListener listener) {
        HttpResponse response = null;
        // Null arguments return null without calling the listener.
        if (request == null || listener == null || httpClient == null) {
            return null;
        }
        try {
            URL url = request.getURI().toURL();
            HttpPost httppost = new HttpPost(url.toString());
            if (request.isGzip) {
                httppost.addHeader("Accept-Encoding", "gzip");
            }
            HashMap<String, String> headers = request.headers;
            for (String headerName : headers.keySet()) {
                httppost.addHeader(headerName, headers.get(headerName));
            }
            httppost.setEntity(generateEntity(request));
            response = httpClient.execute(httppost);
            int statuCode = response.getStatusLine().getStatusCode();
            if (statuCode == 200) {
                return response;
            }
            // This message carries no status code. Every failure path reports to the listener once
            // and then returns null.
            listener.onError("request fail HttpStatus is not OK :", request.requri);
            return null;
        } catch (MalformedURLException e) {
            listener.onError("MalformedURLException :" + e.getMessage(), request.requri);
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e2) {
            listener.onError("UnsupportedEncodingException :" + e2.getMessage(), request.requri);
            e2.printStackTrace();
            return null;
        } catch (ClientProtocolException e3) {
            listener.onError("ClientProtocolException :" + e3.getMessage(), request.requri);
            e3.printStackTrace();
            return null;
        } catch (ConnectTimeoutException e4) {
            listener.onTimeout("connect timeout", request.requri);
            return null;
        } catch (SocketTimeoutException e5) {
            listener.onTimeout("response return timeout", request.requri);
            return null;
        } catch (IOException e6) {
            listener.onError("IOException :" + e6.getMessage(), request.requri);
            e6.printStackTrace();
            return null;
        } catch (Exception e7) {
            listener.onError("Exception :" + e7.getMessage(), request.requri);
            e7.printStackTrace();
            return null;
        }
    }
}
