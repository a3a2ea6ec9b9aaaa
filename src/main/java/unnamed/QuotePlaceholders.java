/*
 * Builds a placeholder PankouDataModel: type 100 gets texts "--" and "--", any other type "--" and
 * "0", both with values -1.
 */
package unnamed;

public class QuotePlaceholders {

    /**
     * 获取五档占位数据对象
     */
    public static PankouDataModel buildPlaceholderValues(int type) {
        return type == 100 ? new PankouDataModel(new String[] { "--", "--" }, new int[] { -1, -1 })
                : new PankouDataModel(new String[] { "--", "0" }, new int[] { -1, -1 });
    }
}
