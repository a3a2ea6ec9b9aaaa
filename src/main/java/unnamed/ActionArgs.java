package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * 操作的参数，包括操作ID，payload等
 */
public class ActionArgs {

	/**
	 * 操作id
	 */
	private int actionId;

	/**
	 * 操作携带的数据
	 */
	private Object payload;

	/**
	 * 扩展数据
	 */
	private Map<String, Object> extras;

	/**
	 * Instantiates a new action args.
	 *
	 * @param actionId the action id
	 * @param payload the payload
	 */
	public ActionArgs(int actionId, Object payload) {
		super();
		this.actionId = actionId;
		this.payload = payload;
	}

	/**
	 * Gets the action id.
	 *
	 * @return the action id
	 */
	public int getActionId() {
		return actionId;
	}

	/**
	 * Gets the payload.
	 *
	 * @return the payload
	 */
	public Object getPayload() {
		return payload;
	}

	/**
	 * Sets the payload.
	 *
	 * @param payload the new payload
	 */
	public void setPayload(Object payload) {
		this.payload = payload;
	}

	/**
	 * 添加扩展参数
	 *
	 * @param extraKey the extra key
	 * @param extraValue the extra value
	 */
	public void putExtra(String extraKey, Object extraValue) {

		// The extras map is created on the first put, so args without extras hold no map at all.
		if (extras == null) {
			extras = new HashMap<>();
		}
		// Putting a key again replaces the earlier value.
		extras.put(extraKey, extraValue);
	}

	/**
	 * 获取扩展参数
	 *
	 * @param aExtraKey the extra key
	 * @return the object
	 */
	public Object getExtra(String aExtraKey) {
		// Returns null for a key never put and when no extra exists, the same as for a stored null
		// value.
		return extras == null ? null : extras.get(aExtraKey);
	}

	/**
	 * The payload, as pages that take run-time parameters read it.
	 */
	public Object getValue() {
		return payload;
	}

	/**
	 * The action id, which tells pages what kind of payload they receive.
	 */
	public int getValueType() {
		return actionId;
	}

	public int getType() {
		return actionId;
	}
}
