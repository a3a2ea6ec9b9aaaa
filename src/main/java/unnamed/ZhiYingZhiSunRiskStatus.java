package unnamed;

/**
 * The stop-profit/stop-loss risk steps of the current trade account: its flags ("statusread" the
 * protocol read, "statusexam" the exam passed) are kept in the "zhiyingzhisun_risk" preferences
 * under a key of the account's own.
 */
public class ZhiYingZhiSunRiskStatus {

    /** The flag's name followed by the current account's number (the name alone without one). */
    public static String buildKey(String name) {
        WeituoAccount account = WeituoAccountManager.getInstance().getCurrentAccount();
        if (account == null || account.getAccountNo() == null) {
            return name;
        }
        return name + "_" + account.getAccountNo();
    }

    /** The protocol is agreed: the step the flow waits for has passed. */
    public static void onProtocolAgreed() {
        ResultCallbackManager.getInstance().onResult(true);
    }
}
