package unnamed;

/**
 * The user's risk level matched against a product's (the stop-profit/stop-loss risk flow's
 * appropriateness check), as RuntimeDataManager keeps it.
 */
public class RiskLevelInfo {
    private String userRiskLevel;
    private String productRiskLevel;
    private String userRiskDesc;
    private String productRiskDesc;
    private String matchResult;

    public String getUserRiskLevel() {
        return userRiskLevel;
    }

    public String getProductRiskLevel() {
        return productRiskLevel;
    }

    public String getUserRiskDesc() {
        return userRiskDesc;
    }

    public String getProductRiskDesc() {
        return productRiskDesc;
    }

    public String getMatchResult() {
        return matchResult;
    }
}
