/*
 * Holds one futures entry's market, code, name, order and type strings. Each setter returns this,
 * so FuturesListManager.parseItems can build an item in one chained expression; order and type can
 * be set but have no getter here.
 */
package unnamed;

public class FuturesItem {
    private String market;
    private String code;
    private String name;
    private String order;
    private String type;

    public String getMarket() {
        return market;
    }

    public FuturesItem setMarket(String market) {
        this.market = market;
        return this;
    }

    public String getCode() {
        return code;
    }

    public FuturesItem setCode(String code) {
        this.code = code;
        return this;
    }

    public String getName() {
        return name;
    }

    public FuturesItem setName(String name) {
        this.name = name;
        return this;
    }

    public FuturesItem setOrder(String order) {
        this.order = order;
        return this;
    }

    public FuturesItem setType(String type) {
        this.type = type;
        return this;
    }
}
