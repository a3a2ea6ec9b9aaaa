/*
 * Computes chart extremes and merges an incremental data series into a cached one. max and min
 * first pass the values through fillInvalid, which replaces each invalid point with the last valid
 * value before it, or with the base value, and then take the extreme of that filled copy. merge
 * writes the first series' values into the second at the positions in the first series' indices,
 * then recomputes the second series' extremes and copies base value, parent or visibility across.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ChartDataUtils
{
    /**
     * Returns 0 for null or empty input; otherwise, for example, values [invalid, 3, invalid, 1]
     * with base 2 fill to [2, 3, 3, 1] and give 3.
     */
    public static double max(List<Double> values, double base)
    {
        if (values == null || values.isEmpty())
        {
            return 0;
        }
        else
        {
            return Collections.max(fillInvalid(values, base));
        }
    }

    public static double min(List<Double> values, double base)
    {
        if (values == null || values.isEmpty())
        {
            return 0;
        }
        else
        {
            return Collections.min(fillInvalid(values, base));
        }
    }

    /**
     * ds1 is the update and ds2 receives it; ds2 must be non-null, and ds1 must hold at least one
     * index, because its first index is read in every branch.
     */
    public static void merge(DataSeries ds1, DataSeries ds2)
    {
        if (ds1 == null)
        {
            return;
        }

        final List<Double> values1 = ds1.getValues();
        final List<Integer> indices1 = ds1.getIndices();

        final List<Double> values2 = ds2.getValues();
        final List<Integer> indices2 = ds2.getIndices();

        if (indices1.size() == 1)
        {
            // Position of the last existing value, -1 when values2 is empty. With five values it
            // is 4: index 4 drops that last value and appends the new ones, index 7 appends values
            // and indices, and index 2 overwrites position 2.
            int v2size = values2.size() - 1;
            // Index 0 means the update starts from the beginning, so ds2's values and indices are
            // replaced by ds1's.
            if ((indices1.get(0).intValue() == 0))
            {
                values2.clear();
                indices2.clear();
                values2.addAll(values1);
                indices2.addAll(indices1);
            }
            else if (indices1.get(0).intValue() == v2size)
            {
                values2.remove(v2size);
                values2.addAll(values1);
            }
            else if (indices1.get(0).intValue() > v2size)
            {
                values2.addAll(values1);
                indices2.addAll(indices1);
            }
            else
            {
                values2.set(indices1.get(0), values1.get(0));
            }
        }
        else
        {
            mergeSeries(indices1, values1, values2, indices2);
        }

        ds2.updateExtremes();
        ds2.setBaseValue(ds1.getBaseValue());

        // A series without a parent adopts ds1's parent; one already attached takes ds1's
        // visibility and asks its parent to redraw it.
        if (ds2.getParent() == null)
        {
            ds2.setParent(ds1.getParent());
        }
        else
        {
            ds2.setVisible(ds1.isVisible());
            ds2.getParent().refresh(ds2);
        }
    }

    /**
     * 扫描缓存和新的集合VALUE进行比较。因为2是1的父集，所以应该以1为索引。
     * @param indices1 新的集合INDEX。
     * @param values1  新的集合VALUE。
     * @param values2  旧的集合VALUE。
     * @param indices2 旧的集合INDEX。
     */
    private static void mergeSeries(List<Integer> indices1, List<Double> values1,
            List<Double> values2, List<Integer> indices2)
    {
        final int v1size = indices1.size();
        final int v2size = values2.size() - 1;
        int pos = 0;
        if (indices1.get(0).intValue() == 0)
        {
            values2.clear();
            indices2.clear();
            values2.addAll(values1);
            indices2.addAll(indices1);
        }
        else if (indices1.get(v1size - 1) <= v2size)
        {
            // Every index lies inside values2, so each position is overwritten in turn; indices1
            // and values1 must have the same length, and indices2 stays as it is.
            for (int i : indices1)
            {
                values2.set(i, values1.get(pos++));
            }
        }
        else if (indices1.get(v1size - 1) > v2size)
        {
            // With five values, indices [3, 4, 5, 6] overwrite positions 3 and 4, then add at 5
            // and 6; add needs an index no greater than the current size, so indices past the end
            // must follow on without gaps.
            if (indices1.get(0) <= v2size)
            {
                for (; pos < v1size; pos++)
                {
                    // Positions below the current size of values2 are overwritten; later ones are
                    // inserted at their index.
                    if (indices1.get(pos) < values2.size())
                    {
                        values2.set(indices1.get(pos), values1.get(pos));
                    }
                    else
                    {
                        values2.add(indices1.get(pos), values1.get(pos));
                    }
                }
            }
            else
            {
                values2.addAll(values1);
                indices2.addAll(indices1);
            }
        }
    }

    /**
     * 填充无效数据为上一帧的值。
     * @param values 原数据
     * @param base   基准值
     * @return 结果数据
     */
    private static List<Double> fillInvalid(List<Double> values, double base)
    {
        if (values == null || values.isEmpty())
        {
            return null;
        }

        final int vsize = values.size();
        List<Double> result = new ArrayList<Double>(vsize);
        double preTmp = base;
        for (int i = 0; i < vsize; i++)
        {
            final double value = values.get(i);
            if (CurveDataUtil.isInvalid(value))
            {
                result.add(preTmp);
            }
            else
            {
                result.add(value);
                preTmp = value;
            }
        }

        return result;
    }
}
