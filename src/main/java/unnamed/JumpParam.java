package unnamed;

/**
 * A jump another app asks for (JumpFromOtherAppReceiver): the stock and page to open, the pages on
 * which the request still applies, and the app to return to (package and class) when the user goes
 * back. A jump is valid while the user has not left it (hasClick).
 */
public class JumpParam {

    private final String stockName;
    private final String stockCode;
    private int targetPageId;
    private final int[] pageIds;
    private final String className;
    private final String packageName;
    private final boolean checkPage;
    private final String sourceApp;
    private final boolean valid;

    public JumpParam(String stockName, String stockCode, int targetPageId, int[] pageIds, String className,
                     String packageName, boolean checkPage, String sourceApp, boolean valid) {
        this.stockName = stockName;
        this.stockCode = stockCode;
        this.targetPageId = targetPageId;
        this.pageIds = pageIds;
        this.className = className;
        this.packageName = packageName;
        this.checkPage = checkPage;
        this.sourceApp = sourceApp;
        this.valid = valid;
    }

    public String getStockName() {
        return stockName;
    }

    public String getJumpStockName() {
        return stockName;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getJumpStockCode() {
        return stockCode;
    }

    public int getTargetPageId() {
        return targetPageId;
    }

    public int getPageId() {
        return targetPageId;
    }

    public void setTargetPageId(int targetPageId) {
        this.targetPageId = targetPageId;
    }

    /**
     * The pages on which the jump still applies; null when the caller gave none.
     */
    public int[] getPageIds() {
        return pageIds;
    }

    public boolean isCheckPage() {
        return checkPage;
    }

    public String getClassName() {
        return className;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSourceApp() {
        return sourceApp;
    }

    public boolean isValid() {
        return valid;
    }
}
