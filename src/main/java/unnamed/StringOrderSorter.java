/*
 * Sorts an array of display strings in place and returns, for each sorted position, the original
 * index of the value now there. sortIndices first moves every "--" entry to the end, then
 * quick-sorts the rest with a comparator chosen by the mode stored in a static field. Every swap
 * of strings is mirrored in the index array, so the two always stay aligned.
 */
package unnamed;

/**
 * 字符串排序的实现
 */
public class StringOrderSorter {
    /**
     * Set by each sortIndices call and read by compareWithMode, because the recursive sort does
     * not pass the mode along.
     */
    private static int sortMode;

    /**
     * 获取排序的索引列表，"--"始终置于末尾
     *
     * @param modelLIst 待排序数组
     * @param mode      1-文字排序 2、3-数值排序 4-多空排序
     * @param dir       true代表正序 false代表逆序
     * @return 排序后各位置对应的原索引，modelLIst同时被排好序
     */
    public static int[] sortIndices(String[] modelLIst, int mode, boolean dir) {
        // Returns null, not an identity array, for null input or a single element.
        if (modelLIst == null || modelLIst.length <= 1)
            return null;

        sortMode = mode;

        int[] result = new int[modelLIst.length];

        for (int i = 0; i < result.length; i++)
            result[i] = i;

        //先把--都移到modelList最后位置
        int firstLine = result.length - 1;
        // Scanning from the end, each "--" is swapped with the last slot not yet holding one.
        // Example: ["b", "--", "a"] becomes ["b", "a", "--"] with indices [0, 2, 1], and the sort
        // then gives ["a", "b", "--"] with indices [2, 0, 1].
        for (int i = result.length - 1; i >= 0; i--) {
            String s = modelLIst[i];
            if ("--".equals(s)) {
                if (i != firstLine) {
                    modelLIst[i] = modelLIst[firstLine];
                    modelLIst[firstLine] = "--";
                    swapIndices(i, firstLine, result);
                }
                firstLine--;
            }
        }
        // 只对--之前的部分排序
        int notIncludeHyphenCount = modelLIst.length - 1 - firstLine;
        // The end index equals firstLine, the last slot before the "--" block. When every entry is
        // "--", it is -1 and the sort returns at once.
        quickSort(modelLIst, 0, (modelLIst.length - 1) - notIncludeHyphenCount, dir, result);

        return result;
    }

    //----------------------------------------快排模块-----------------------------------------------------

    /**
     * 比较排序比较两个数据大小
     *
     * @return 正值-代表前一个数据更大  负值-代表前一个数据较小 0-代表相等  -2-代表异常（不可比较）
     */
    private static int compareWithMode(String o1, String o2, boolean dir) {
        //-2 暂用为异常
        int re = -2;

        // An unknown mode leaves -2, which the descending flip below turns into 2.
        switch (sortMode) {
            case 1:
                re = compareText(o1, o2);
                break;
            case 2:
            case 3:
                re = compareNumeric(o1, o2);
                break;
            case 4:
                re = compareDirection(o1, o2);
                break;
            default:
                break;
        }

        // Descending order comes from negating the comparison, so quickSort itself only ever
        // arranges values in ascending comparator order.
        if (!dir)
            re = -re;

        return re;
    }

    /**
     * 比较多空的大小
     */
    private static int compareDirection(String o1, String o2) {
        if ("\u591a".equals(o1) && "\u7a7a".equals(o2))
            return 1;
        else if ("\u7a7a".equals(o1) && "\u591a".equals(o2))
            return -1;

        return 0;
    }

    /**
     * 比较百分比等数值
     */
    private static int compareNumeric(String o1, String o2) {
        String temp;
        double tempDouble1, tempDouble2;

        // A trailing percent sign is stripped and the number multiplied by 100, so "5%" compares
        // as 500 against "3.2" as 3.2. 0.0 is supplied as the default value to parseDouble.
        if (!o1.isEmpty() && o1.charAt(o1.length() - 1) == '%') {//首个元素含%
            temp = o1.substring(0, o1.length() - 1);
            tempDouble1 = NumberParser.parseDouble(temp, 0.0) * 100;
        } else
            tempDouble1 = NumberParser.parseDouble(o1, 0.0);

        if (!o2.isEmpty() && o2.charAt(o2.length() - 1) == '%') {//后面元素含%
            temp = o2.substring(0, o2.length() - 1);
            tempDouble2 = NumberParser.parseDouble(temp, 0.0) * 100;
        } else
            tempDouble2 = NumberParser.parseDouble(o2, 0.0);

        if (tempDouble1 > tempDouble2) return 1;
        if (tempDouble1 < tempDouble2) return -1;

        return 0;
    }

    /**
     * 比较文字（如合约代码）
     */
    private static int compareText(String o1, String o2) {
        //特殊处理存在于文字字符串中的多空
        String temp1 = null;
        // A trailing direction marker is cut off before the text comparison and kept aside to
        // break ties later.
        if (o1.endsWith("\u591a") || o1.endsWith("\u7a7a")) {
            temp1 = o1.substring(o1.length() - 1);
            o1 = o1.substring(0, o1.length() - 1);
        }

        String temp2 = null;
        if (o2.endsWith("\u591a") || o2.endsWith("\u7a7a")) {
            temp2 = o2.substring(o2.length() - 1);
            o2 = o2.substring(0, o2.length() - 1);
        }
        // Characters are compared by char value after conversion through TextConverter. When one
        // string is a prefix of the other, the shorter ranks first.
        char[] c1 = TextConverter.convert(o1, "").toCharArray();
        char[] c2 = TextConverter.convert(o2, "").toCharArray();
        for (int i = 0; i < Math.min(c1.length, c2.length); i++) {
            if (c1[i] > c2[i]) {
                return 1;
            } else if (c1[i] < c2[i]) {
                return -1;
            }
        }

        // 字符串长度越长越大
        if (c1.length > c2.length) {
            return 1;
        } else if (c1.length < c2.length) {
            return -1;
        } else {
            // 如果字符串一样,还要判断多空谁大谁小
            if (temp1 != null && temp2 != null) {
                return compareDirection(temp1, temp2);
            } else {
                if (temp1 == null && temp2 == null) return 0;
                if (temp1 == null) return -1;   // temp1 为null, temp2还有值,需要把temp1排在前面
                if (temp2 == null) return 1;    // temp2 为null, temp1还有值,需要把temp2排在前面
            }
        }

        return 0;
    }

    /**
     * 快速排序
     */
    private static <T> void quickSort(String[] modelList,
                                      int start, int end, boolean dir, int[] indices) {

        // An empty range returns at once; a one-element range passes through and only swaps the
        // pivot with itself.
        if (start > end) return;

        //基准数
        String baseValue = modelList[start];
        int i = start, j = end;
        while (i < j) {
            //基准数在前面移动j，去除基准数后面大于它的值
            while (compareWithMode(baseValue, modelList[j], dir) <= 0
                    && i < j) {
                j--;
            }

            //基准数在后面移动i，去除基准数前面小于它的值
            while (compareWithMode(baseValue, modelList[i], dir) >= 0
                    && i < j) {
                i++;
            }

            //如果i<j，交换，否则不做处理
            if (i < j) {
                String t = modelList[j];
                modelList[j] = modelList[i];
                modelList[i] = t;

                // Every string swap is repeated on indices, so indices[k] stays the original
                // position of modelList[k].
                swapIndices(i, j, indices);
            }
        }

        //最后将基准数与i,j相等的位置交换
        modelList[start] = modelList[i];
        // The pivot goes to the meeting point i (equal to j here), splitting the range into values
        // ordered before it and after it.
        modelList[i] = baseValue;

        swapIndices(i, start, indices);

        //递归左半边
        quickSort(modelList, start, j - 1, dir, indices);

        //递归右半边
        quickSort(modelList, j + 1, end, dir, indices);
    }

    /**
     * 交换索引
     */
    private static <T> void swapIndices(int i, int j, int[] indices) {
        int temp = indices[i];
        indices[i] = indices[j];
        indices[j] = temp;
    }
}
