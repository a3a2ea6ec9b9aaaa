/*
 * Gson model of the stock recommendation reply: a numeric code plus a data object holding the list
 * of recommended contracts, each with code, name and market. Gson fills the fields through their
 * SerializedName keys, and the rest of the code reads them only through the getters.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StockRecommendResponse {

    @SerializedName("code")
    private int code;

    @SerializedName("data")
    private RecommendData data;

    public int getCode() {
        return code;
    }

    public RecommendData getData() {
        return data;
    }

    public static class RecommendData {

        /**
         * Bound to the JSON key recommendContractCode; each element is parsed as a whole
         * RecommendStock object.
         */
        @SerializedName("recommendContractCode")
        private List<RecommendStock> recommendContracts;

        public List<RecommendStock> getRecommendContracts() {
            return recommendContracts;
        }
    }

    public static class RecommendStock {

        @SerializedName("contractCode")
        private String contractCode;

        @SerializedName("contractName")
        private String contractName;

        @SerializedName("market")
        private String market;

        public String getContractCode() {
            return contractCode;
        }

        public String getContractName() {
            return contractName;
        }

        public String getMarket() {
            return market;
        }
    }
}
