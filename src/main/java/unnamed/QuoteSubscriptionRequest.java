package unnamed;

/**
 * Confirms the settlement bill of the logged-in account. The answer is a MessageStruct: 3239 when
 * confirmed, 3240 with the server's message when not. Without a logged-in trade account nothing is
 * sent.
 */
public class QuoteSubscriptionRequest extends PushRequestBase {

    public QuoteSubscriptionRequest(Receiver<ResponseData> receiver) {
        super(receiver);
    }

    @Override
    public void request() {
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            TradeServiceFacade.INSTANCE.confirmSettlementInfo(this::receive);
        }
    }
}
