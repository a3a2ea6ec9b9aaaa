/*
 * Helpers for verification-code input: a six-digit check and the countdown resend labels.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyCodeUtils {
    public static boolean retrySending;

    /**
     * matches() requires the whole string to be exactly six ASCII digits: "012345" passes, while
     * "12345" and "1234567" fail.
     */
    public static boolean isSixDigitCode(String str){
        if(str == null || str.length() <= 0){
            return false;
        }
        String regEx = "[0-9]{6}";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.matches();
    }
    public static String getResendText(int time) {
        return "重新发送(" + time + ")";
    }
    public static String getResendSecondsText(int time) {
        return time + "s重发";
    }
}
