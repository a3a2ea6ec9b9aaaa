/* Stand-in for the LZQH account-opening SDK's shared state (not served): the parameters its pages hand back. */
package unnamed;

public class KaihuState {
    public static String returnParams;
}
