/*
 * Sends log text to a fixed base URL as an asynchronous HTTP POST, adding appId and isZip query
 * parameters and gzipping the body when asked. The reply is read on OkHttp's callback thread and
 * turned into success or failure on the caller's UploadCallback, which may be null.
 */
package unnamed;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.zenvivo.android.b2c.logger.lognetcore.net.NetErrorException;
import com.zenvivo.android.b2c.logger.lognetcore.net.ServerErrorException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class OkHttpLogUploader implements LogUploadClient {

    private OkHttpClient okHttpClient;
    private HttpUrl baseUrl;

    /**
     * Rejects a null client or URL with IllegalArgumentException.
     */
    public OkHttpLogUploader(OkHttpClient okHttpClient, HttpUrl httpUrl) {
        this.okHttpClient = okHttpClient;
        this.baseUrl = httpUrl;
        if (okHttpClient == null) {
            throw new IllegalArgumentException("okHttpClient is null");
        }
        if (httpUrl == null) {
            throw new IllegalArgumentException("baseHttpUrl is null");
        }
    }

    @Override
    public void upload(String appId, boolean isCompress, String data, UploadCallback callback) {

        ElkLogger.getLogger().verbose("OkHttpLogUploadClient", "OkHttpLogUploadClient.upload() url={}?appId={}&isZip={}", baseUrl, appId, isCompress);

        Request request = new Request.Builder()
                .url(buildUrl(baseUrl, appId, isCompress))
                .post(buildBody(isCompress, data))
                .build();

        okHttpClient.newCall(request).enqueue(new OkHttpCallback(callback));

    }


    /**
     * Example: appId "a1" with compression on appends appId=a1&isZip=1 to any query the base URL
     * already has.
     */
    private HttpUrl buildUrl(HttpUrl baseUrl, String appId, boolean isCompress) {
        return baseUrl.newBuilder()
                .addQueryParameter("appId", appId)
                .addQueryParameter("isZip", isCompress ? "1" : "0")
                .build();
    }

    /**
     * data must not be null; it is encoded as UTF-8 before the optional gzip step.
     */
    private RequestBody buildBody(boolean isCompress, String data) {
        byte[] byteData = data.getBytes(StandardCharsets.UTF_8);
        if (isCompress) {
            byteData = GzipCompressor.compress(byteData);
        }
        return RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), byteData);
    }


    class OkHttpCallback implements Callback {
        UploadCallback callback;

        public OkHttpCallback(UploadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }

        @Override
        public void onResponse(Call call, Response response) {
            // -1 marks a non-200 HTTP reply and -2 an unreadable or non-JSON body; otherwise code
            // is the body's status_code, and 0 means success. optInt gives 0 when the key is
            // missing or not numeric, so such a 200 body also counts as success.
            int code = -1;
            IllegalStateException unknownException = null;
            if (response.code() == 200) {
                String content = null;
                try {
                    content = response.body().string();
                    JSONObject jsonObject = new JSONObject(content);
                    code = jsonObject.optInt("status_code");
                } catch (Exception e) {
                    code = -2;
                    unknownException = new IllegalStateException("jsonObject error " + " content=" + content, e);
                }
            }
            // Closed before the callback runs; the HTTP status stays readable from the response
            // object afterwards.
            response.close();

            if (code == 0) {
                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                // Any HTTP status of 200 or above becomes a ServerErrorException and lower ones a
                // NetErrorException, with any JSON error as the cause. Example: HTTP 500 gives
                // "failed:response=500,code=-1", and HTTP 200 with status_code 5 gives
                // "failed:response=200,code=5".
                RuntimeException exception = response.code() >= 200
                        ? new ServerErrorException("failed:response=" + response.code() + ",code=" + code, unknownException)
                        : new NetErrorException("failed:response=" + response.code() + ",code=" + code, unknownException);

                if (callback != null) {
                    callback.onFailure(exception);
                }
            }
        }
    }


}
