/*
 * Implements the SMS service by keeping the context and user-info loader passed to its
 * constructor.
 */
package unnamed;

import android.content.Context;

/**
 * 登录状态服务 of the auth SDK.
 */
public class AuthComponentConfig implements SmsService {

    private final Context context;
    private final UserInfoLoader userInfoLoader;

    public AuthComponentConfig(Context context, UserInfoLoader userInfoLoader) {
        this.context = context;
        this.userInfoLoader = userInfoLoader;
    }
}
