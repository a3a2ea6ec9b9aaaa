/*
 * Groups the Weibo, Weixin and QQ settings handed to client constructors; the fields have only
 * getters, and each settings type declares no members.
 */
package unnamed;

/**
 * 第三方登录参数
 *
 */

public class ThirdAuthConfig {

    private WeiboConfig weiboConfig;
    private WeixinConfig weixinConfig;
    private QQConfig qqConfig;

    public WeiboConfig getWeiboConfig() {
        return weiboConfig;
    }

    public WeixinConfig getWeixinConfig() {
        return weixinConfig;
    }

    public QQConfig getQQConfig() {
        return qqConfig;
    }

    public static class WeiboConfig {
    }

    public static class WeixinConfig {
    }

    public static class QQConfig {
    }
}
