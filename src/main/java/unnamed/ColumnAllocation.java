/*
 * Holds per-column width shares for a table list, where each column's share is its entry divided
 * by the sum of all entries, plus an optional sign column index. Both constructors check the
 * array, store it, add up the total and check the total again; the getters only read the stored
 * values.
 */
package unnamed;

/**
 * Table 列表分列规则类
 */
public class ColumnAllocation
{
    private int signColumn;// 标识列，未指定时为-1
    
    /**
     * The caller's array is kept, not copied, so later edits to it show through getAllocations
     * while totalAllocation keeps the sum taken at construction.
     */
    private int[] allocations;// 每列的百分比分子
    
    /**
     * Denominator for every share: with widths {2, 3, 5} this is 10, and column 1 gets 3/10, i.e.
     * 30%.
     */
    private int totalAllocation;// 百分比分母和

    /**
     * 不指定标识列的构造
     * @param widths 每列的百分比分子 
     */
    public ColumnAllocation(int[] widths)
    {
        // 参数合法性检查
        if (widths == null || widths.length == 0)
        {
            throw new IllegalArgumentException("your input columnAllocationPer is error");
        }
        
        // -1 marks that no sign column was given, and getSignColumn returns it unchanged.
        signColumn = -1;
        allocations = widths;
        
        // Single entries may be zero or negative; only the total must end up positive, which the
        // check below enforces.
        for (int v : widths)
        {
            totalAllocation += v;
        }
        
        // 参数合法性再检查
        if (totalAllocation <= 0)
        {
            throw new IllegalArgumentException("your input columnAllocationPer is error");
        }
    }
    
    /**
     * 指定标识列的构造
     * @param signColumn 标识列
     * @param widths 每列的百分比分子
     */
    public ColumnAllocation(int signColumn,int[] widths)
    {
        // 参数合法性检查
        if (widths == null || widths.length == 0)
        {
            throw new IllegalArgumentException("your input columnAllocationPer is error");
        }
        
        // Index 0 is rejected as well as indexes past the end, so a valid sign column is 1 to
        // widths.length - 1.
        if (signColumn <= 0 || signColumn >= widths.length)
        {
            throw new IllegalArgumentException("your input signColumn is error, signColumn=" + signColumn);
        }
        
        this.signColumn = signColumn;
        allocations = widths;
        
        for (int v : widths)
        {
            totalAllocation += v;
        }
        // 参数合法性再检查
        if (totalAllocation <= 0)
        {
            throw new IllegalArgumentException("your input columnAllocationPer is error");
        }
    }

    
    /**
     * 标识列, 未指定时值为-1
     * @return
     */
    public int getSignColumn()
    {
        return signColumn;
    }

    public int[] getAllocations()
    {
        return allocations;
    }

    
    public int getTotalAllocation()
    {
        return totalAllocation;
    }
    
    
}
