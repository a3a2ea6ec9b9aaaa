/*
 * Holds a curve id and a map from data id to value arrays, and can overwrite or extend one of
 * those arrays from a given start index.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;

public class CurveDataSet {
	/**curve data id*/
	public String id;
	/**curve data map*/
	public HashMap<Integer, double[]> dataMap;

	public void setId(String id) {
		this.id = id;
	}

	/**get data map*/
	public HashMap<Integer, double[]> getDataMap() {
		return dataMap;
	}

	/**set data map*/
	public void setDataMap(HashMap<Integer, double[]> dataMap) {
		this.dataMap = dataMap;
	}

	/**
	 * Copies values into the stored array from startIndex onward, overwriting any overlap and
	 * growing the array when needed, then stores a new array in the map. Example: old length 5,
	 * startIndex 3, 4 values gives newSize 7, keeps elements 0–2 and fills 3–6 from values.
	 * startIndex equal to the old length appends. It returns false for a start beyond the old
	 * length, a negative start, null values, a null map or an unknown id.
	 */
	public boolean appendKlineDataInTail(int dataid, double[] values, int startIndex) {
		if (startIndex < 0)
			return false;

		if (values == null)
			return false;

		Object sobj = null;
		if (dataMap != null) {
			sobj = dataMap.get(dataid);
		}

		if (sobj instanceof double[]) {
			double[] oldStart = (double[]) sobj;
			int oldSize = oldStart.length;
			int setSize = values.length;

			if (startIndex > oldSize)
				return false;

			int newSize = startIndex + setSize >= oldSize ? oldSize + (startIndex + setSize - oldSize) : oldSize;
			if (newSize < oldSize)
				return false;

			double[] newStat = new double[newSize];
			System.arraycopy(oldStart, 0, newStat, 0, oldSize);
			System.arraycopy(values, 0, newStat, startIndex, setSize);

			dataMap.put(dataid, newStat);
			AppLog.logDebug("Curve_Data", "Curve_DataCurveItemHttpData _appendKlineDataInTail:key=" + dataid + ",newSize=" + newSize + ",sobj=" + Arrays.toString(newStat));
			return true;
		}
		return false;
	}
}
