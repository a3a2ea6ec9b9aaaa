package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据系列。
 */
public class DataSeries
{
    /**
     * 标题。
     */
    private String title;
    /**
     * 标签。
     */
    private String label;
    /**
     * 基准值。
     */
    private float baseValue;
    /**
     * 数据集。
     */
    private final List<Double> values;
    /**
     * 最大值。
     */
    private float maxValue;
    /**
     * 最小值。
     */
    private float minValue;
    /**
     * 系列索引。
     */
    private int index;

    /**
     * 数据点索引。
     */
    private final List<Integer> indices;
    /**
     * 父级（表）。
     */
    private TimeShareCurveView parent;

    /**
     * Starts as true in the constructor.
     */
    private boolean visible;

    /**
     * 构造一个实例。
     */
    public DataSeries()
    {
        values = new ArrayList<Double>();
        indices = new ArrayList<Integer>();
        maxValue = 0;
        minValue = 0;
        index = 0;
        visible = true;
    }

    /**
     * 设置标题。
     * @param title 标题
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * 设置标签。
     * @param label 标签。
     */
    public void setLabel(String label)
    {
        this.label = label;
    }

    /**
     * 获取基准值。
     * @return 基准值
     */
    public float getBaseValue()
    {
        return baseValue;
    }

    /**
     * 设置基准值。
     * @param baseValue 基准值
     */
    public void setBaseValue(float baseValue)
    {
        this.baseValue = baseValue;
    }

    /**
     * 获取原始数据集合。
     * @return 数据
     */
    public List<Double> getValues()
    {
        // Returns the live list. ChartDataUtils.merge edits it directly, so maxValue and minValue
        // only change after updateExtremes runs.
        return values;
    }

    /**
     * 设置原始数据集合。
     * @param values 数据
     */
    public void setValues(List<Double> values)
    {
        // The entries are copied into the owned final list, so later changes to the caller's list
        // do not reach this series.
        this.values.clear();
        this.values.addAll(values);
        // 更新最大最小值
        updateExtremes();
    }

    /**
     * 更新最大最小值。
     */
    public void updateExtremes()
    {
        // baseValue fills leading invalid entries, so set it before calling. An empty series gives
        // 0 for both extremes.
        maxValue = (float) ChartDataUtils.max(values, baseValue);
        minValue = (float) ChartDataUtils.min(values, baseValue);
    }

    /**
     * 获取最大值。
     * @return 最大值
     */
    public float getMaxValue()
    {
        return maxValue;
    }

    /**
     * 获取最小值。
     * @return 最小值
     */
    public float getMinValue()
    {
        return minValue;
    }

    /**
     * 获取系列索引。
     * @return 索引
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * 设置系列索引。
     * @param index 索引
     */
    public void setIndex(int index)
    {
        this.index = index;
    }

    /**
     * 获取父级。
     * @return 父级
     */
    public TimeShareCurveView getParent()
    {
        return parent;
    }

    /**
     * 设置父级。
     * @param parent 父级
     */
    public void setParent(TimeShareCurveView parent)
    {
        this.parent = parent;
    }

    /**
     * Live list, kept in step with values by ChartDataUtils.merge.
     */
    public List<Integer> getIndices()
    {
        return indices;
    }

    /**
     * 设置曲线是否可显。
     * @param visible 是否可视
     */
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * 是否可视。
     * @return 可视
     */
    public boolean isVisible()
    {
        return visible;
    }

    /**
     * 设置数据点索引。
     * @param indices 数据点索引
     */
    public void setIndices(List<Integer> indices)
    {
        this.indices.clear();
        this.indices.addAll(indices);
    }

    /**
     * 检查是否拥有有效值。
     * @return true是，false否
     */
    public boolean hasValidValue()
    {
        // An empty series gives false.
        boolean retVal = false;
        for (Double v : values)
        {
            if (!CurveDataUtil.isInvalid(v.doubleValue()))
            {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    public boolean isSingleInvalid()
    {
        // True only for exactly one entry that is invalid. Empty gives false.
        return values.size() == 1 && CurveDataUtil.isInvalid(values.get(0).doubleValue());
    }
}
