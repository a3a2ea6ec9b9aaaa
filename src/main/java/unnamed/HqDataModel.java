/*
 * Holds one table of HQ data as parallel grids of text and colors, where column j of each row
 * belongs to the field id at ids[j]. getValue and getColor find a field's column by scanning ids,
 * then index the requested row.
 */
package unnamed;

import java.util.Arrays;

public class HqDataModel {
    /**
     * HQ数据表的行数
     */
    public int rows;
    /**
     * HQ数据表的列数
     */
    public int cols;
    /**
     * HQ数据字段内容
     */
    public String[][] values;
    /**
     * HQ数据字段颜色
     */
    public int[][] colors;
    /**
     * HQ数据长度
     */
    public int totalSize;
    /**
     * HQ数据请求字段ID
     */
    public int[] ids;

    /**
     * 根据指定的字段ID获取指定行的HQ数据字段内容
     *
     * @param row    行位置 从0开始
     * @param fieldId 字段ID
     * @return 字段内容
     */
    public String getValue(int row, int fieldId) {
        // Returns the placeholder -- for an empty table, a row outside 0..rows-1 or a field id not
        // in ids; for example, ids {10, 34} makes getValue(0, 34) read values[0][1].
        if (rows > 0 && cols > 0 && (row >= 0 && row < rows)) {
            int idIndex = -1;
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == fieldId) {
                    idIndex = i;
                    break;
                }
            }
            if (idIndex != -1) {
                return values[row][idIndex];
            }
        }
        return "--";
    }

    /**
     * 根据指定的字段ID获取指定行的HQ数据字段内容颜色（int）
     *
     * @param row    行位置 从0开始
     * @param fieldId 字段ID
     * @return 字段内容颜色 以整型输出（0xff + rgb颜色值）
     */
    public int getColor(int row, int fieldId) {
        int color = 0;
        if (rows > 0 && cols > 0 && (row >= 0 && row < rows)) {
            int idIndex = -1;
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == fieldId) {
                    idIndex = i;
                    break;
                }
            }
            if (idIndex != -1) {
                // Setting the top byte makes the color opaque, so 0x00FF00 becomes 0xFF00FF00; a
                // failed lookup returns 0.
                color = 0xff000000 | colors[row][idIndex];
            }
        }
        return color;
    }

    @Override
    public String toString() {
        return "HQDataModel{" +
                "rows=" + rows +
                ", cols=" + cols +
                ", values=" + Arrays.deepToString(values) +
                ", colors=" + Arrays.deepToString(colors) +
                ", totalSize=" + totalSize +
                ", ids=" + Arrays.toString(ids) +
                '}';
    }
}
