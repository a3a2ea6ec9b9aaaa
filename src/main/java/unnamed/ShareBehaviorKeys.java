/*
 * Holds the share mode numbers, the auth type numbers and the behavior stat keys used when logging
 * shares. Keys named FORMAT_ are templates whose %s is filled in with String.format. STAT_ keys
 * are logged as they are, as QqShareManager does for QQ and QZone results.
 */
package unnamed;

public class ShareBehaviorKeys {

    /**
     * 1=微信，2=朋友圈，3=新浪
     */
    public static int SHARE_MODE_WEIXIN = 1;
    /**
     * Modes 1 to 3 are the values SharePopWindow passes for WeChat, moments and Weibo; it uses 4
     * and 6 directly for QQ and copy link.
     */
    public static int SHARE_MODE_WEIXIN_CIRCLE = 2;
    public static int SHARE_MODE_SINA = 3;
    public static int AUTH_TYPE_QQ = 1;
    public static int AUTH_TYPE_SINA = 2;
    public static int AUTH_TYPE_WEIXIN = 3;
    public static String FORMAT_STAT_WEIXIN_FRIEND = "share_friend_%s";
    public static String FORMAT_STAT_WEIXIN_FRIENDS = "share_friends_%s";
    public static String FORMAT_STAT_SINA = "share_sina_%s";
    public static String FORMAT_STAT_CANCEL = "quxiao_%s";
    public static String FORMAT_STAT_FAIL = "share_fail_%s";
    public static String FORMAT_STAT_QQ = "share_qq_%s";
    public static String FORMAT_STAT_QZONE = "share_qqkj_%s";
    public static String STAT_QQ_SUCCESS = "share_succ_qq";
    public static String STAT_QZONE_SUCCESS = "share_succ_qqkj";
    public static String STAT_QQ_FAIL = "share_fail_qq";
    public static String STAT_QZONE_FAIL = "share_fail_qqkj";
    
    public static String FORMAT_STAT_SINA_SUCCESS = "share_sina_succ_%s";
    public static String FORMAT_STAT_SINA_FAIL = "share_sina_fail_%s";
    public static String FORMAT_STAT_SINA_CANCEL = "share_sina_cancel_%s";
    public static String FORMAT_STAT_SINA_SEND = "share_sina_send_%s";
    public static String STAT_PIC_ERROR = "share.req_pic_error";
    
    public static String FORMAT_STAT_SINA_WEIBO = "share_sina_wb_%s";
    
}
