package unnamed;

import java.lang.reflect.Field;

public class FieldAnnotationMap {
    // One row per declared field of PageFrameIds: {startIndex, endIndex} from its annotation
    private static final int[][] valueTable = new int[PageFrameIds.class.getDeclaredFields().length][2];

    static {
        Field[] declaredFields = PageFrameIds.class.getDeclaredFields();
        for (int i = 0; i < declaredFields.length; i++) {
            FieldIndexRange fieldIndexRange = (FieldIndexRange) declaredFields[i].getAnnotation(FieldIndexRange.class);
            if (fieldIndexRange != null) {
                valueTable[i][0] = fieldIndexRange.startIndex();
                valueTable[i][1] = fieldIndexRange.endIndex();
            }
        }
    }

    public static int getValue(int i) {
        return findValue(i);
    }

    /**
     * Returns the endIndex of the first row whose startIndex equals i, or 0 when no row matches.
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
