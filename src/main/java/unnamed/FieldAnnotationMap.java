package unnamed;

import java.lang.reflect.Field;

public class FieldAnnotationMap {
    // One row per declared field of PageFrameIds: {navId, layoutRes} from its @PageFrame
    private static final int[][] valueTable = new int[PageFrameIds.class.getDeclaredFields().length][2];

    static {
        Field[] declaredFields = PageFrameIds.class.getDeclaredFields();
        for (int i = 0; i < declaredFields.length; i++) {
            PageFrame pageFrame = declaredFields[i].getAnnotation(PageFrame.class);
            if (pageFrame != null) {
                valueTable[i][0] = pageFrame.navId();
                valueTable[i][1] = pageFrame.layoutRes();
            }
        }
    }

    public static int getValue(int i) {
        return findValue(i);
    }

    /**
     * Returns the layout of the first row whose navId equals i, or 0 when no row matches.
     * Fields without the annotation leave a {0, 0} row.
     */
    private static int findValue(int i) {
        int value = 0;
        for (int index = 0; index < valueTable.length; index++) {
            if (i == valueTable[index][0]) {
                value = valueTable[index][1];
                break;
            }
        }
        return value;
    }
}
