/*
 * Receives a request struct's results: a CurveSettings update, nested integer-keyed tech data, and
 * a set of selection ids.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public interface StructDataCallback {
	/**
	 * 图表请求结构体回调
	 * @param result
	 */
	public void onStructUpdate(CurveSettings result);
	
	// 技术指标交互数据回调
	public void onTechDataUpdate(HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> result);
	
	public void onSelectionUpdate(Set<Integer> selectionIds);
}
