/*
 * Wraps a list of strings for a wheel, optionally appending a suffix to every item. The two copy
 * constructors let a caller swap in a new list while keeping the suffix, or add a suffix while
 * keeping the list. The list is held by reference, so changes its owner makes show up in later
 * getItem and getItemCount calls.
 */
package unnamed;

import java.util.List;

/**
 * 滚轮数据适配器， 自动处理list<String> 与 WheelView 之间的列表数据
 */
public class WheelAdapter {

    private List<String> items;

    private String suffix = ""; // 字符串后缀

    private boolean hasSuffix = false;

    /**
     * 设置字符串后缀
     */
    public WheelAdapter(WheelAdapter adapter, String suffix) {
        // Shares the source adapter's list object rather than copying it.
        this.items = adapter.getItems();
        this.suffix = suffix;
        this.hasSuffix = true;
    }

    /**
     * @param adapter 复用 adapter的配置
     */
    public WheelAdapter(WheelAdapter adapter, List<String> items) {
        this.items = items;
        this.suffix = adapter.getSuffix();
        this.hasSuffix = adapter.isSuffixed();
    }

    /**
     * 默认无后缀
     */
    public WheelAdapter(List<String> items) {
        this.items = items;
        this.suffix = "";
        this.hasSuffix = false;
    }

    /**
     * 返回第i项内容，有后缀时附加后缀；越界时返回null
     */
    public String getItem(int i) {
        if (items != null && i >= 0 && i < getItemCount()) {
            // Example: item "3" with suffix "月" gives "3月"; index 12 of a 12-item list gives null.
            return hasSuffix ? items.get(i) + suffix : items.get(i);
        }
        return null;
    }

    /**
     * 返回队列长度
     */
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * 返回该配置适配器的列表
     */
    public List<String> getItems() {
        return items;
    }

    /**
     * @return 如无后缀请返回“”
     */
    public String getSuffix() {
        return suffix;
    }

    /**
     * 返回适配器列表返回的字符串是否有后缀 （默认返回false)
     */
    public boolean isSuffixed() {
        return hasSuffix;
    }

    /**
     * 获取文字的最大长度， 默认 18
     */
    public int getMaxTextLength() {
        return 18;
    }
}
