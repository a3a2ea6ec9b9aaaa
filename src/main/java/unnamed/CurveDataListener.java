package unnamed;

import java.util.ArrayList;
import java.util.Set;

/**
 * 通用图表请求回调接口
 */
public interface CurveDataListener {

    /**
     * 通用图表数据回调
     */
    void onDataChanged(int requestId, CurveSettings result);

    /**
     * 技术指标交互数据回调
     * 该回调会返回某个指标相关的交互数据
     */
    void onSelectionChanged(int techDataId, Set<Integer> result);

    /**
     * 当技术指标对多个图表的交互数据进行修改时使用
     */
    void onBatchChanged(ArrayList<Integer> techDataIds, ArrayList<CurveSettings> results);
}
