package unnamed;

/**
 * Base of the small trade-server requests whose answer goes to one receiver (bill-check date,
 * investor query, settlement confirmation). It keeps the bill date (field 2303) of the last
 * answer that carried one.
 */
public abstract class PushRequestBase implements DataRequester {

    private final Receiver<ResponseData> receiver;
    private String tradeDate;

    public PushRequestBase(Receiver<ResponseData> receiver) {
        this.receiver = receiver;
    }

    @Override
    public abstract void request();

    @Override
    public void receive(ResponseData data) {
        if (data instanceof DataPacket) {
            String date = ((DataPacket) data).getString(2303);
            if (date != null) {
                tradeDate = date;
            }
        }
        if (receiver != null) {
            receiver.receive(data);
        }
    }

    /**
     * Drops this request's instance id, so a late answer reaches no one.
     */
    public void unregister() {
        ClientInstanceRegistry.releaseInstanceId(this);
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public String getTradeTime() {
        return tradeDate;
    }
}
