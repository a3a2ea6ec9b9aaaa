/*
 * Holds the encryptor passed in by AuthSdk.Builder, plus three fixed arrays of status codes
 * grouped into success, authentication-failure and server-error sets.
 */
package unnamed;

/**
 * 持有加密接口及若干状态码区间
 *
 */
public class CodeRanges {


    private static final int[] successCodes = new int[]{0, 1};
    private static final int[] authFailCodes = new int[]{2, 3, 4, 5};
    private static final int[] serverErrorCodes = new int[]{6, 7, 8, 9, 10};

    /**
     * 加密接口
     */
    private UrlBuilder authEncrypt;

    /**
     * 构建实例
     *
     * @param authEncrypt 加密接口
     */
    public CodeRanges(UrlBuilder authEncrypt) {
        this.authEncrypt = authEncrypt;
    }



}
