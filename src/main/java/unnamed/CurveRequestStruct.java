/*
 * Describes one curve data request: its data id and type, a parameter map, a tech id with a
 * pending replacement, refresh and enabled flags, and the callback for results. CurveStructManager
 * matches structs by data id and edits the parameter map in place.
 */
package unnamed;

import android.util.Log;

import java.util.HashMap;

public class CurveRequestStruct {
	private int dataId;
	private int dataType = 0;
	private HashMap<String, String> params;
	private int techId = 0;
	private boolean needRefresh;
	private boolean enabled = false;
	private StructDataCallback callback;
	private int pendingTechId = 0;
	
	/**
	 * Zero means nothing is pending; the pending value is kept after it is applied, so later calls
	 * apply it again.
	 */
	public void applyPendingTechId() {
		if (pendingTechId != 0) {
			this.techId = pendingTechId;
		}
	}
	
	public HashMap<String, String> getParams() {
		return params;
	}
	public StructDataCallback getCallback() {
		return callback;
	}
	public void setCallback(StructDataCallback callback) {
		this.callback = callback;
	}
	public int getDataId() {
		return dataId;
	}
	public int getDataType() {
		return dataType;
	}
	/**
	 * Returns the same map as getParams; setParams keeps the caller's map, so edits made through
	 * it show through to its owner.
	 */
	public HashMap<String, String> getParamsMap() {
		return params;
	}
	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}
	public void setDataId(int dataId) {
		this.dataId = dataId;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	public int getTechId() {
		return techId;
	}
	public void setTechId(int techId) {
		this.techId = techId;
	}
	public boolean isNeedRefresh() {
		return needRefresh;
	}
	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}
	
	public void logRequest() {
		if(params != null){
			Log.i("CURVE_DATA", "request_dump:"+
					"PERIOD=" + params.get("period") + " ," +
					"STOCKCODE=" + params.get("stockcode") + " ," +
					"KLINECOUNT=" + params.get("klinecount") + " ," +
					"techid=" + techId);
		}
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void setPendingTechId(int techId) {
		this.pendingTechId = techId;
	}
}
