/*
 * Holds the fixed values the client shares: settings for initialising the messaging SDK, keys for
 * reading and writing JSON fields and message extras, command type codes, Android request codes,
 * message type tags and send status codes. Every member is a public static field read by name, so
 * no instance is needed, and no value here is computed from another.
 */
package com.evtanix.hximclient.constant;

public class HXIMConstants {
    /**
     * HXIMSDK初始化设置的appSecret
     */
    public final static String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * HXIMSDK初始化设置的appId
     */
    public final static String APP_ID = "YOUR_APP_ID";

    /**
     * HXIMSDK初始化设置的appMqHost
     */
    public final static String APP_MQ_HOST = "mq.chat-service.example";
    /**
     * The host and the port each come as a pair of strings, and nothing in this class chooses
     * between the two in a pair, so callers pick which one to pass.
     */
    public final static String APP_MQ_HOST_TEST = "127.0.0.1";

    /**
     * HXIMSDK初始化设置的appMqPort
     */
    public final static String APP_MQ_PORT = "8080";
    /**
     * Ports are kept as strings, so a caller that needs a number has to parse them.
     */
    public final static String APP_MQ_PORT_TEST = "1883";

    /**
     * HXIMSDK初始化设置的appExt
     */
    public final static String APP_EXT = "1";

    public static final String JSON_KEY_AVATAR = "avatar";

    public static final String JSON_KEY_TYPE = "type";

    public static final String JSON_KEY_DESC = "desc";

    public static final String JSON_KEY_GREETING = "greeting";

    /**
     * desc 到底谁给谁发这个消息 到底是销售给客户发的，还是客户给销售发的
     */
    public static final String TYPE_ALOCATION_USER_SALE = "1";
    /**
     * These sender types are string codes, while the command types below are ints, so the two sets
     * cannot be compared directly.
     */
    public static final String TYPE_ALOCATION_USER_CUSTOMER = "2";
    public static final String TYPE_ALOCATION_USER_OTHER = "3";

    public static final String JSON_KEY_RESULT = "result";
    public static final String JSON_KEY_USERID = "userid";
    public static final String JSON_KEY_NAME = "name";
    public static final String JSON_KEY_JUMPURL = "jumpurl";
    public static final String JSON_KEY_INTRODUCTION = "introduction";

    /**
     * 命令消息 指令类型
     */
    public static final String CMD_MSG_TYPE_KEY = "cmdtype";
    public static final String CMD_MSG_TYPE_PROTOCOL_KEY = "protocol";
    // -1 不显示任何东西
    public static final int CMD_MSG_TYPE__HIDE = -1;
    // 1 查询用户
    public static final int CMD_MSG_TYPE_QUERY_USER = 1;
    // 2 点赞
    public static final int CMD_MSG_TYPE_ZAN = 2;
    // 3 资讯
    public static final int CMD_MSG_TYPE_ZIXUN = 3;
    // 4 跳转
    public static final int CMD_MSG_TYPE_JUMP = 4;
    // 表情点击类型
    public static int EMOTICON_CLICK_TEXT = 1;
    /**
     * Unlike the other codes, these two click types are not final, so they are not compile-time
     * constants and any code can reassign them.
     */
    public static int EMOTICON_CLICK_BIGIMAGE = 2;

    public static final String JSON_KEY_ZHENGSHUTYPES = "zhengshutypes";
    public static final String JSON_KEY_STARNUM = "starnum";
    public static final String JSON_KEY_ZANNICENUM = "zannum";
    /**
     * 每页显示10条数据
     */
    public static final int PAGE_SIZE_DEFAULT = 10;

    /**
     * 从相册开flag
     */
    public static final int ACTIVITY_REQUEST_CODE_GALLERY = 1102;
    /**
     * 从相机开flag
     */
    public static final int ACTIVITY_REQUEST_CODE_CAMARA = 1103;
    /**
     * 语音权限
     */
    public static final int PERMISSION_REQUEST_CODE_AUDIO = 1001;
    /**
     * 相册权限
     */
    public static final int PERMISSION_REQUEST_CODE_GALLERY = 1002;
    /**
     * 相机权限
     */
    public static final int PERMISSION_REQUEST_CODE_CAMARA = 1003;

    /**
     * 数据库本地最大的保存个数
     */
    public static final int HXIM_MESSAGE_TABLE_SAVE_COUNT = 15;
    /**
     * These are JSON keys for profile fields; the customer nickname constant maps to the key
     * client_name, not to a key matching its own name.
     */
    public static final String JSON_KEY_WORKTIME = "worktime";
    public static final String JSON_KEY_WORKZHIWEI = "workzhiwei";
    public static final String JSON_KEY_SHOWNAME = "showname";
    public static final String JSON_KEY_CUSTOMER_NIKENAME = "client_name";
    public static final String HTTP_TYPE_HTTP = "http";
    public static final String HTTP_TYPE_HTTPS = "https";
    /**
     * desc 文件路径
     */
    public static final String MSG_EXT_KEY_FILEURL = "fileUrl";
    /**
     * desc 文件高
     */
    public static final String MSG_EXT_KEY_HEIGHT = "height";
    /**
     * desc 文件宽
     */
    public static final String MSG_EXT_KEY_WIDTH = "width";
    public static final String MSG_EXT_KEY_LOCAL_FILE_PATH = "localFilePath";
    public static final String HXIM_MESSAGE_TABLE_NAME = "message";
    //    10分钟的时间间隔
    public static final int INTERVAL_10MIN = 10 * 60 * 1000;
    /**
     * The message type tags are distinct short strings, so a type can be matched with equals
     * against each of them.
     */
    public static final String MSG_TYPE_IMG = "img";
    /**
     * 消息类型========文本
     */
    public final static String MSG_TYPE_TXT = "txt";
    /**
     * 消息类型========命令
     */
    public final static String MSG_TYPE_CMD = "cmd";
    /**
     * 消息类型========文件
     */
    public final static String MSG_TYPE_FILE = "file";
    /**
     * 语音
     */
    public final static String MSG_TYPE_AUD = "aud";
    /**
     * 时间类型
     */
    public static final String MSG_TYPE_TIME = "time";
    /**
     * Send status codes are 0 while sending, 1 on success and -1 on failure, so any non-zero value
     * means sending has ended.
     */
    public static final int MESSAGE_STATUS_SENDING = 0;
    public static final int MESSAGE_STATUS_SEND_SUCCESS = 1;
    public static final int MESSAGE_STATUS_SEND_FAIL = -1;
    /**
     * 4 << 26 shifts 4 left by 26 bits, giving 268435456 (0x10000000).
     */
    public static final int GRIDVIEW_APPBEAN_TAG_KEY = 4 << 26;
}
