/*
 * Sorts comment items in place by count, highest first. Example: counts 3, 7, 3 become 7, 3, 3.
 * Equal counts compare as 0, and because Collections.sort is stable, equal items keep their
 * original order.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 评论排序
 *
 */
public class ItemSorter {

    /**
     * 按数量由多到少排序（降序）
     *
     * @param list 评论列表
     */
    public static void sortDescending(List<PostItem.CommentItem> list) {
        Collections.sort(list, new Comparator<PostItem.CommentItem>() {
            @Override
            public int compare(PostItem.CommentItem a1, PostItem.CommentItem a2) {
                if (a1.getCount() > a2.getCount()) {
                    return -1;
                } else if (a1.getCount() < a2.getCount()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }
}
