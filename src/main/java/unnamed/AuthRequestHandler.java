package unnamed;

import org.jetbrains.annotations.NotNull;

/**
 * 认证请求器，通常自动登录、账号与密码组合登录、第三方授权登录、一键登录等
 *
 */
public interface AuthRequestHandler {

    /**
     * 处理自动登录
     *
     * @param authRequest 登录dto
     * @param listener    登录事件监听器
     */
    void handleLogin(@NotNull AuthRequest authRequest, AuthProgressListener listener);


    /**
     * 处理账号登录(账号+密码组合实现请求)
     *
     * @param authRequest 登录dto
     * @param listener    登录事件监听器
     */
    void handleAccountLogin(@NotNull AuthRequest authRequest, AuthProgressListener listener);

    /**
     * 处理带国家区号的账号登录
     *
     * @param authRequest 登录dto
     * @param listener    登录事件监听器
     */
    void handleAutoLogin(@NotNull AuthRequest authRequest, AuthProgressListener listener);


    /**
     * 处理第三方授权登录
     *
     * @param authRequest 登录dto
     * @param listener    登录事件监听器
     */
    void handleThirdAuth(@NotNull AuthRequest authRequest, AuthProgressListener listener);


    /**
     * 一键登录
     *
     * @param authRequest 登录dto
     * @param listener    登录事件监听器
     */
    void handleQuickLogin(@NotNull AuthRequest authRequest, AuthProgressListener listener);

}
