/*
 * Shared constants for the patch module: buffer size, log file name, punctuation strings, default
 * ids, network types, config error codes, feedback result codes and the keys of feedback fields.
 * FileUtils takes BUFFER_SIZE for stream copying, and HexinResultService sends
 * FeedBackCode.PATCH_RESULT with each non-null Tinker result.
 */
package com.zenvivo.android.b2c.hxpatch.util;

public class PatchConstants {

    /**
     * Chunk size in bytes for FileUtils.saveFile(InputStream, File).
     */
    public static final int BUFFER_SIZE = 4096;

    public static final String FILENAME_PATCH_LOG = "hxpath_log.txt";

    //通用符号常量
    public static final String STRING_EMPTY = "";
    public static final String STRING_BLANK = " ";
    public static final String VERTICAL_LINE = "|";
    public static final String SYMBOL_PLUS_SIGN = "+";
    public static final String SYMBOL_COMMA = ",";
    public static final String SYMBOL_COLON = ":";
    public static final String SYMBOL_COLON_CHINESE = "：";
    public static final String SYMBOL_SEMICOLON = ";";
    public static final String SYMBOL_MINUS = "-";
    public static final String SYMBOL_PERCENT = "%";
    public static final String SYMBOL_EQUAL = "=";
    public static final String SYMBOL_LINK = "&";
    /**
     * SYMBOL_ENTER is a bare line feed, while SYMBOL_NEWLINE is the carriage return plus line feed
     * pair and SYMBOL_TOFIRST the carriage return alone.
     */
    public static final String SYMBOL_ENTER = "\n";
    public static final String SYMBOL_NEWLINE = "\r\n";
    public static final String SYMBOL_ELLIPSIS = "...";
    public static final String SYMBOL_MARK = "、";
    public static final String SYMBOL_POUND = "#";
    public static final String SYMBOL_STAR = "*";
    public static final String STRING_ZERO = "0";
    public static final String SYMBOL_TOFIRST = "\r";
    public static final String STRING_UNDERLINE = "_";
    /**
     * Same value as SYMBOL_MINUS; either yields "-".
     */
    public static final String DASH_SYMBOL = "-";
    public static final String STRING_DOUBLE_LINE = "--";

    public static final int PERCENT_CARDINAL_NUMBER = 100;

    public static final String STRING_POINT = ".";

    /**
     * USERID_DEFAULT and PATCH_ID_DEFAULT are both the string "1", and PATCH_SUBTYPE is a string
     * while PATCH_TYPE below is an int.
     */
    public static final String USERID_DEFAULT = "1";
    public static final String MSG_HXPATCH = "HXPATCH";
    public static final String PATCH_ID_DEFAULT = "1";
    public static final String PATCH_SUBTYPE = "2";

    public static final int PATCH_TYPE = 0;

    public static final int PROTECT_LEVEL_FIRST = 1;
    public static final int PROTECT_LEVEL_DOUBLE = 2;


    /**
     * Network states as ints, with 0 meaning no network.
     */
    public static class NetWorkType {
        public static final int WIFI = 1;
        public static final int FWDATA = 2;
        public static final int NONETWORK = 0;
    }

    /**
     * Feedback codes are decimal strings grouped in tens by stage, as their names show: config
     * fetch and check in the 10s, download in the 20s, save and file check in the 30s, load in the
     * 40s, apply in the 50s and result reporting in the 60s, with two separate ids at 99 and 100.
     */
    public static class FeedBackCode {
        public static final String DEFAULT = "0";
        public static final String CONFIG_GET_SUCCESS = "10";
        public static final String CONFIG_GET_FAILED = "11";
        public static final String CONFIG_OK = "12";
        public static final String CONFIG_ERROR = "13";
        public static final String FILE_DOWNLOAD_SUCCESS = "20";
        public static final String FILE_DOWNLOAD_FAILED = "21";
        public static final String FILE_SAVE_SUCCESS = "30";
        public static final String FILE_SAVE_FAILED = "31";
        public static final String FILE_CHECK_FAILED = "32";
        public static final String CONFIG_GET_FAILED_MORE_THAN_TWICE = "33";
        public static final String PATCH_APPLY_SUCCESS = "50";
        public static final String PATCH_APPLY_FAIL = "51";
        public static final String PATCH_FAILURE = "61";
        public static final String PATCH_EXCEPTION = "62";
        public static final String PATCH_RESULT = "63";
        public static final String PATCH_LOAD_SUCCESS = "40";
        public static final String PATCH_LOAD_ERROR = "41";
        public static final String PATCH_LOAD_INTERPRET = "42";

        public static final String FEEDBACK_ID_CRASH_PROTECT = "100";
        public static final String FEEDBACK_ID_ERROR = "99";
    }

    /**
     * Config check outcomes as distinct ints from 0 to 8, with NOT_PATCH as 0 and EMPTY as 1.
     */
    public static class ConfigError {
        public static final int NOT_PATCH = 0;
        public static final int EMPTY = 1;
        public static final int SOFTVER = 2;
        public static final int INNERVER = 3;
        public static final int URL = 4;
        public static final int MD5 = 5;
        public static final int PNAME = 6;
        public static final int CHANNEL = 7;
        public static final int PHONETYPE = 8;
    }

    /**
     * Key names for fields of a feedback report; the strings are case-sensitive and mix lower case
     * with camel case (softVer).
     */
    public static final String FEEDBACK_KEY_APP_ID = "appid";
    public static final String FEEDBACK_KEY_USERID = "userid";
    public static final String FEEDBACK_KEY_ERROR_CODE = "errorcode";
    public static final String FEEDBACK_KEY_ERROR_MSG = "errormsg";
    public static final String FEEDBACK_KEY_INFO_MSG = "infomsg";
    public static final String FEEDBACK_KEY_ID = "id";
    public static final String FEEDBACK_KEY_SOFTVER = "softVer";
    public static final String FEEDBACK_KEY_NETWORK = "network";
    public static final String FEEDBACK_KEY_CHANNEL = "channel";
    public static final String FEEDBACK_KEY_SYSTEM_VERSION = "sysversion";
    public static final String FEEDBACK_KEY_DEVICE = "device";

    /**
     * Date-time pattern in java.text.SimpleDateFormat letters, giving year-month-day then
     * hour:minute:second on a 24-hour clock, 19 characters in all.
     */
    public static final String PATTERN_yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";
}
