/*
 * Wraps a JSON reply holding an error code, an error message and a typed result, parsed with Gson.
 * Success means the code is exactly "0". fromJson2 never returns null, and a failed response
 * always carries a readable message.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class HexinResponse<T> {

    /**
     * Defaults to "-1", so a reply without errorcode counts as a failure.
     */
    @SerializedName("errorcode")
    private String errorCode = "-1";

    @SerializedName("errormsg")
    private String errorMessage;

    @SerializedName("result")
    private T result;

    /**
     * 是否数据请求成功
     */
    public boolean isSuccess() {
        return "0".equals(errorCode);
    }

    /**
     * 错误信息
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * 获取返回内容，可能为空
     */
    public T getResult() {
        return result;
    }


    public static <T> HexinResponse<T> fromJson2(String json, TypeToken token) {
        HexinResponse<T> response = null;
        try {
            response = new Gson().fromJson(json, token.getType());
        } catch (Exception e) {
            CommonKt.logException(e);
        }
        // Invalid JSON or a Gson error yields an empty response, which fails through the default
        // code.
        if (response == null) {
            response = new HexinResponse<T>();
        }
        // A failure with no message gets one built from the code; for example, code "-1" gives
        // 网络错误(-1). An empty code is first replaced by -100000.
        if (!response.isSuccess() && TextUtils.isEmpty(response.errorMessage)) {
            if (TextUtils.isEmpty(response.errorCode)) {
                response.errorCode = "-100000";
            }
            response.errorMessage = "网络错误(" + response.errorCode + ")";
        }
        return response;
    }
}
