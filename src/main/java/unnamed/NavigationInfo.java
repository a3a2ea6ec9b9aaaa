/*
 * Only setters are exposed. Each one stores its string as given, with no checks, so null or empty
 * values are kept.
 */
package unnamed;

/**
 * The risk levels handed to the stop-profit/stop-loss setting page (frame 4301) with the goto that
 * opens it.
 */
public class NavigationInfo {
    /**
     * The level and the description come in pairs, one for the user and one for the product, and
     * each is set on its own.
     */
    private String userRiskLevel;
    private String productRiskLevel;
    private String userRiskDesc;
    private String productRiskDesc;
    private String matchResult;

    public void setUserRiskLevel(String userRiskLevel) {
        this.userRiskLevel = userRiskLevel;
    }

    public void setProductRiskLevel(String productRiskLevel) {
        this.productRiskLevel = productRiskLevel;
    }

    public void setUserRiskDesc(String userRiskDesc) {
        this.userRiskDesc = userRiskDesc;
    }

    public void setProductRiskDesc(String productRiskDesc) {
        this.productRiskDesc = productRiskDesc;
    }

    public void setMatchResult(String matchResult) {
        this.matchResult = matchResult;
    }
}
