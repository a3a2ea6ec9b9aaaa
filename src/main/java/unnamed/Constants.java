/*
 * Holds the charset names for UTF-8 and GB2312 as static strings.
 */
package unnamed;

public class Constants {
    public static class Charsets2{
        public static String UTF8_NAME = "utf-8";
        public static String GB2312_NAME = "gb2312";
    }
}
