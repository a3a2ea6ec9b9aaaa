/*
 * Keeps a map from integer keys to curve series, plus a data index that starts at 0; the map
 * itself is returned, so callers fill it in place.
 */
package unnamed;

import java.util.HashMap;

public class LineDataHolder {
    private HashMap<Integer, CurveData.CurveSeries> lineDataMap = new HashMap<Integer, CurveData.CurveSeries>();
    private int dataIndex = 0;

    public HashMap<Integer, CurveData.CurveSeries> getLineDataMap(){
        return lineDataMap;
    }

    public int getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }
}
