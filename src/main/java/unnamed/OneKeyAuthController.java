/*
 * Entry points for one-key login by type and for phone-number prefetch.
 */
package unnamed;

/**
 * 一键登录管理
 */
public interface OneKeyAuthController {

    void startAuth2(int type, AuthCallback<AuthChannel> authCallback);

    /**
     * 提前获取電話號碼
     */
    void fetchPhoneNumber(int type, PhoneNumberCallback callback);


}
