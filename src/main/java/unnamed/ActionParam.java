package unnamed;

/**
 * Parameters handed with an action to the page it opens: the payload (a stock, an account, a
 * browser entry...) plus the page, period, index, offset, data type and request id a quote page
 * requests with. Fields left unset take the defaults when prepare() runs.
 */
public class ActionParam extends ActionArgs {

	public static final int DEFAULT_PERIOD = 0;
	public static final int DEFAULT_DATA_TYPE = 0;
	public static final int DEFAULT_REQUEST_ID = -1;

	public int pageId;
	public int period = DEFAULT_PERIOD;
	public int indexId;
	public int offset;
	public int dataType = DEFAULT_DATA_TYPE;
	public int requestId = DEFAULT_REQUEST_ID;
	private boolean stockPage;

	public ActionParam(int valueType, Object value) {
		super(valueType, value);
	}

	/**
	 * The target is a stock detail page: the payload names the stock it opens.
	 */
	public void markAsStockPage() {
		stockPage = true;
	}

	public boolean isStockPage() {
		return stockPage;
	}

	/**
	 * Puts the request fields with the payload, so that the page reads them as extras.
	 */
	public void prepare() {
		putExtra("pageId", pageId);
		putExtra("period", period);
		putExtra("indexId", indexId);
		putExtra("offset", offset);
		putExtra("dataType", dataType);
		putExtra("requestId", requestId);
	}
}
