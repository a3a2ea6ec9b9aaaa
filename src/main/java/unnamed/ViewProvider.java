package unnamed;

import android.view.View;

/**
 * Supplies views by position, reusing convertView when possible; getCount bounds positions.
 */
public interface ViewProvider {
    /**
     * 获取指定位置的视图
     *
     * @param position    位置索引
     * @param convertView 可重用的视图
     * @return 视图实例
     */
    View getView(int position, View convertView);

    /**
     * 获取视图总数
     *
     * @return 视图数量
     */
    int getCount();
}
