/*
 * Builds one EQCurveLineDesc, a serializable description of a single chart line, one field at a
 * time from text values. Each parseXxx method takes one raw string and a separator. A null or
 * empty value returns early and leaves the field at its previous value or default, so callers may
 * skip absent attributes. List-valued fields (colors, data ids, calculate and draw ids, tech
 * params and sync names) are split with String.split, which treats the separator as a regular
 * expression. getLineDesc returns the filled descriptor, whose getters and paramType bit tests
 * expose the results.
 */
package com.evtanix.android.component.curve;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;

import unnamed.AppLog;

public class CurveLineParser {

    /**
     * Created once in the constructor, and every parse call writes into this same instance, so one
     * parser describes exactly one line.
     */
    private EQCurveLineDesc lineDesc = null;

    public CurveLineParser() {
        lineDesc = new EQCurveLineDesc();
    }

    /**
     * True only when the string contains a character that is not whitespace; for example, "  "
     * counts as blank.
     */
    private static boolean isNotBlank(String cs) {
        return cs != null && !("".equals(cs.trim()));
    }

    public EQCurveLineDesc getLineDesc() {
        return lineDesc;
    }

    /**
     * The value is split on rex. A piece whose '[' comes after its first character is divided into
     * a main color and a substitute color taken from inside the brackets. Example with rex ",":
     * "red,blue[green]" gives colors [red, blue] and substituteColor "green". Only one
     * substituteColor is kept, so a later bracketed piece overwrites an earlier one. A piece that
     * starts with '[' is stored unchanged. Input without rex becomes the only color.
     */
    public void parseColors(String input, String rex) {
        if (input == null || input.length() == 0) {
            return;
        }
        if (input.contains(rex)) {

            String[] colorStrs = input.split(rex);
            int num = colorStrs.length;
            lineDesc.colors = new String[num];
            for (int i = 0; i < num; i++) {
                if (colorStrs[i].indexOf("[") > 0) {
                    String[] color = colorStrs[i].split("\\[");
                    lineDesc.colors[i] = color[0];
                    // Removes only the first closing bracket; any text after it stays in the
                    // substitute color, so "blue[green]x" yields "greenx".
                    lineDesc.substituteColor = color[1].replaceFirst("]", "");
                } else {
                    lineDesc.colors[i] = colorStrs[i];
                }
            }
        } else {
            lineDesc.colors = new String[]{input};
        }
    }

    /**
     * Integer ids separated by rex: "3,7" with "," gives {3, 7}. String.split drops trailing empty
     * pieces, so "3,7," also gives {3, 7}. "3,,7" leaves an empty piece, and that piece throws
     * NumberFormatException out of this method.
     */
    public void parseDataIds(String input, String rex) {
        if (input == null || input.length() == 0) {
            return;
        }
        if (input.contains(rex)) {
            String[] indexStrs = input.split(rex);
            int num = indexStrs != null ? indexStrs.length : 0;
            lineDesc.dataIds = new int[num];
            for (int i = 0; i < num; i++) {
                lineDesc.dataIds[i] = Integer.parseInt(indexStrs[i]);
            }
        } else {
            lineDesc.dataIds = new int[]{Integer.parseInt(input)};
        }
    }


    public void parseLineType(String input, String rex) {
        if (input == null || input.length() == 0) {
            return;
        }
        // The whole value is parsed as one decimal int, so a value with surrounding spaces throws
        // NumberFormatException.
        lineDesc.lineType = Integer.parseInt(input);
    }


    public void parseDrawActionType(String input, String rex) {

        if (input == null || input.length() == 0) {
            return;
        }
        lineDesc.drawActionType = input;
    }

    public void parseParamName(String input, String rex) {
        // A value made only of whitespace is ignored, like an empty one, so a blank name never
        // replaces an earlier name; getEndName also falls back to this name.
        if (input == null || input.length() == 0 || !isNotBlank(input)) {
            return;
        }

        lineDesc.paramName = input;
    }


    public void parseEndName(String input, String rex) {
        // Stays null when the value is absent or blank, and in that case getEndName returns
        // paramName.
        if (input == null || input.length() == 0 || !isNotBlank(input)) {
            return;
        }

        lineDesc.endName = input;
    }

    public void parseUnit(String input, String rex) {
        // getUnit reports an absent unit as an empty string rather than null.
        if (input == null || input.length() == 0 || !isNotBlank(input)) {
            return;
        }

        lineDesc.unit = input;
    }

    public void parseParamDiv(String input, String rex) {
        if (input == null || input.length() == 0) {
            return;
        }

        lineDesc.paramDiv = Float.parseFloat(input);
    }

    public void parseParamDec(String input, String rex) {
        if (input == null || input.length() == 0) {
            return;
        }

        lineDesc.paramDec = Integer.parseInt(input);
    }


    public void parseParamType(String input, String rex) {
        if (input == null || input.length() == 0) {
            return;
        }

        // paramType is read as hexadecimal, so "40" gives 0x40 (64) and the bit tests in
        // EQCurveLineDesc match the digits as written. Values above 7FFFFFFF throw
        // NumberFormatException.
        lineDesc.paramType = Integer.parseInt(input, 16);
    }

    public void parseClassId(String input, String rex) {
        if (input == null || input.length() == 0) {
            return;
        }

        lineDesc.classId = Integer.parseInt(input);
    }


    public void parseCalculateDataIds(String input, String rex) {
        if (input == null || input.length() == 0) {
            return;
        }
        // Uses the same splitting rules as parseDataIds, except that the separator is found with
        // indexOf instead of contains.
        int pos = input.indexOf(rex);
        if (pos >= 0) {
            String[] strs = input.split(rex);
            int num = strs != null ? strs.length : 0;
            lineDesc.calculateDataIds = new int[num];
            for (int i = 0; i < num; i++) {
                lineDesc.calculateDataIds[i] = Integer.parseInt(strs[i]);
            }
        } else {
            lineDesc.calculateDataIds = new int[]{Integer.parseInt(input)};
        }


    }


    public void parseDrawDataIds(String input, String rex) {
        if (input == null || input.length() == 0) {
            return;
        }
        int pos = input.indexOf(rex);
        if (pos >= 0) {
            String[] strs = input.split(rex);
            int num = strs != null ? strs.length : 0;
            lineDesc.drawDataIds = new int[num];
            for (int i = 0; i < num; i++) {
                lineDesc.drawDataIds[i] = Integer.parseInt(strs[i]);
            }
        } else {
            lineDesc.drawDataIds = new int[]{Integer.parseInt(input)};
        }

    }

    public void parseTechType(String input, String rex) {
        // TextUtils.isDigitsOnly rejects signs and spaces, so "-1" is ignored rather than thrown.
        // A digit string beyond int range, such as "9999999999", still throws in parseInt.
        if (input == null || input.length() == 0 || !TextUtils.isDigitsOnly(input)) {
            return;
        }
        lineDesc.techType = Integer.parseInt(input);
    }

    public void parseLevel(String input, String rex) {
        if (input == null || input.length() == 0) {
            return;
        }
        lineDesc.level = Integer.parseInt(input);
    }

    public void parseLineWidth(String input, String rex) {
        if (input == null || input.length() == 0) {
            return;
        }
        lineDesc.lineWidth = Float.parseFloat(input);
    }

    public void parseTargetTextColor(String input, String rex) {
        if (input == null || input.length() == 0 || !isNotBlank(input)) {
            return;
        }

        lineDesc.targetTextColor = input;
    }

    public void parseMaxMinEqu(String input, String rex) {
        if (input == null || input.length() == 0) {
            return;
        }
        // Only the value 1 sets the flag; any other integer, such as 0 or 2, clears it, and
        // non-numeric text throws.
        if (Integer.parseInt(input) == 1) {
            lineDesc.isMaxMinEqu = true;
        } else {
            lineDesc.isMaxMinEqu = false;
        }
    }

    public void parseTechParam(String input, String rex) {
        if (input == null || input.length() == 0 || !isNotBlank(input)) {
            return;
        }
        // Unlike the id parsers, a bad piece does not abort the parse: each piece that cannot be
        // parsed is logged and stored as 0, so "12,x,26" with "," gives {12, 0, 26}. The
        // multi-param flag is set only when the separator is present, and this method never clears
        // it.
        int pos = input.indexOf(rex);
        if (pos >= 0) {
            lineDesc.setMultiParam(true);
            String[] strs = input.split(rex);
            int num = strs != null ? strs.length : 0;
            lineDesc.techParam = new int[num];
            for (int i = 0; i < num; i++) {
                int param = 0;
                try {
                    param = Integer.parseInt(strs[i]);
                } catch (NumberFormatException e) {
                    AppLog.logError("EQCurveUnitDesc", "NumberFormatException addContentStruct");
                } catch (Exception e) {
                    AppLog.logError("EQCurveUnitDesc", "Exception addContentStruct");
                }
                lineDesc.techParam[i] = param;
            }
        } else {
            int param = 0;
            try {
                param = Integer.parseInt(input);
            } catch (NumberFormatException e) {
                AppLog.logError("EQCurveUnitDesc", "NumberFormatException addContentStruct");
            } catch (Exception e) {
                AppLog.logError("EQCurveUnitDesc", "Exception addContentStruct");
            }
            lineDesc.techParam = new int[]{param};
        }
    }


    public void parseSyncParamName(String paramNames, String rex) {
        if (paramNames == null || paramNames.length() == 0) {
            return;
        }
        // Pieces are stored as text without conversion. When splitting yields one piece or none,
        // the whole original string is stored instead: "MA," with "," splits to ["MA"], so "MA,"
        // is kept.
        String[] strs = paramNames.split(rex);
        if (strs.length > 1) {
            lineDesc.syncParamName = new String[strs.length];
            for (int i = 0; i < strs.length; i++) {
                lineDesc.syncParamName[i] = strs[i];
            }
        } else {
            lineDesc.syncParamName = new String[]{paramNames};
        }
    }


    /**
     * A value object holding the parsed attributes of one line. The enclosing parser writes its
     * private fields directly, and a few setters allow later adjustment. paramType is a bit field:
     * each hasFlag method needs every bit of its mask, the hasMask methods compare the 0x00f00000
     * nibble against a single value, and the hasParamType methods compare the low nibble.
     */
    public static class EQCurveLineDesc implements Serializable {


        private static final long serialVersionUID = 1L;


        private String[] colors;//线的颜色
        private int[] dataIds;//列的dataid
        private int lineType;//线的类型
        private String paramName;    // 参数名称
        private String endName;    //结束名称，为空时取paramName
        private String unit;
        private float paramDiv; //划分倍数
        private int paramDec; //参数小数位数
        private int paramType; //类型标志位
        private int classId;
        private int[] calculateDataIds;
        private int[] drawDataIds;
        private int techType;//指标类型
        private int[] techParam;//指标参数
        public String[] syncParamName;//同步参数
        private boolean isMaxMinEqu = false;
        private int level;
        private float lineWidth;
        private String targetTextColor; //目标字颜色
        private String substituteColor; //替代颜色，取自颜色串中[]内的值
        private String exOption;
        private String drawActionType;
        private boolean isMultiParam;

        public boolean isMaxMinEqu() {

            return isMaxMinEqu;
        }

        public String[] getSyncParamName() {
            return syncParamName;
        }

        public void setTechParam(int[] techParam) {
            this.techParam = techParam;
        }


        /**
         * parseTechParam sets this when the tech-param value contains the separator.
         */
        public void setMultiParam(boolean isMultiParam) {
            this.isMultiParam = isMultiParam;
        }

        /**
         * Returns null instead of throwing when colors is null or the index lies outside
         * 0..length-1.
         */
        public String getColorAt(int i) {
            if (colors == null || i < 0 || i >= colors.length) {
                return null;
            }
            return colors[i];
        }

        public String[] getColors() {
            return colors;
        }

        public int[] getDataIds() {
            return dataIds;
        }

        public int getLineType() {
            return lineType;
        }

        public int getClassId() {

            return classId;
        }

        public String getParamName() {
            return paramName;
        }

        public String getEndName() {
            return endName == null ? paramName : endName;
        }

        public String getUnit() {
            return unit == null ? "" : unit;
        }

        public float getParamDiv() {
            return paramDiv;
        }

        public int getParamDec() {
            return paramDec;
        }


        public int[] getCalculateDataIds() {
            return calculateDataIds;
        }

        public int[] getDrawDataIds() {
            return drawDataIds;
        }

        public int getTechType() {
            return techType;
        }

        public int[] getTechParam() {
            return techParam;
        }

        public String getTargetTextColor() {
            return targetTextColor;
        }

        public String getSubstituteColor() {
            return substituteColor;
        }

        /**
         * paramType不含0x40标志位
         */
        public boolean isNotFlag64() {
            return !(hasFlag(0x40));
        }

        public boolean hasFlag32() {
            return hasFlag(0x20);
        }

        /**
         * paramType在0x00f00000位段上的值为0x00200000
         */
        public boolean hasMaskA() {
            return matchesMask(0x00f00000, 0x00200000);
        }

        public boolean hasFlagHigh() {
            return hasFlag(0x40000000);
        }

        public boolean hasFlag268435456() {
            return hasFlag(0x10000000);
        }

        public boolean hasFlag16777216() {
            return hasFlag(0x01000000);
        }

        public boolean hasFlag33554432() {
            return hasFlag(0x02000000);
        }

        public boolean hasFlag16() {
            return hasFlag(0x10);
        }

        /**
         * paramType在0x00f00000位段上的值为0x00400000
         */
        public boolean hasMaskB() {
            return matchesMask(0x00f00000, 0x00400000);
        }

        /**
         * paramType在0x00f00000位段上的值为0x00800000
         */
        public boolean hasMaskC() {
            return matchesMask(0x00f00000, 0x00800000);
        }

        /**
         * paramType不含0x400标志位
         */
        public boolean isNotFlag1024() {
            return !hasFlag(0x400);
        }

        public boolean hasFlag128() {
            return hasFlag(0x80);
        }

        public boolean hasFlag256() {
            return hasFlag(0x100);
        }

        public boolean hasFlag512() {
            return hasFlag(0x200);
        }

        public boolean hasFlag4096() {
            return hasFlag(0x1000);
        }

        public boolean hasFlag8192() {
            return hasFlag(0x2000);
        }

        public boolean hasFlag8193() {
            // Needs both bit 0x2000 and bit 0x1, so a paramType of 0x2000 alone passes hasFlag8192
            // but not this test.
            return hasFlag(0x2001);
        }

        /**
         * paramType在0x00F00000位段上有任意位被置位
         */
        public boolean hasTypeBits00F00000() {
            // The masked value can never be negative, so "> 0" holds for any nonzero value in that
            // nibble, for example 0x00100000.
            return (paramType & 0x00f00000) > 0;
        }

        /**
         * paramType在0x00f00000位段上的值为0x00100000
         */
        public boolean hasMaskD() {
            return matchesMask(0x00f00000, 0x00100000);
        }

        /**
         * paramType在0x00f00000位段上的值为0x00300000
         */
        public boolean hasMaskE() {
            return matchesMask(0x00f00000, 0x00300000);
        }

        /**
         * paramType在0x00f00000位段上的值为0x00500000
         */
        public boolean hasMaskF() {
            return matchesMask(0x00f00000, 0x00500000);
        }

        /**
         * 判断paramType的低四位是否是3
         */
        public boolean hasParamType3() {
            // Bits above the low nibble are ignored, so a paramType of 0x13 also passes this test.
            return (paramType & 0x0000000f) == 0x03;
        }

        public boolean hasFlag134217728() {
            return hasFlag(0x8000000);
        }

        /**
         * 判断paramType的低四位是否是5
         */
        public boolean hasParamType5() {
            return (paramType & 0x0000000f) == 0x05;
        }

        /**
         * 判断paramType的低四位是否是2
         */
        public boolean hasParamType2() {
            return (paramType & 0x0000000f) == 0x02;
        }

        public boolean hasFlag32768() {
            return hasFlag(0x8000);
        }

        public boolean hasFlag262144() {
            return hasFlag(0x00040000);
        }

        public boolean hasFlag524288() {
            return hasFlag(0x00080000);
        }

        public boolean hasFlag67108864() {
            return hasFlag(0x04000000);
        }

        public boolean hasFlag536870912() {
            return hasFlag(0x20000000);
        }

        // mask中的所有位都在paramType中被置位
        private boolean hasFlag(int mask) {
            // With paramType 0x41, hasFlag(0x40) is true but hasFlag(0x60) is false, because bit
            // 0x20 is not set.
            return (paramType & mask) == mask;
        }

        // paramType在mask位段上的值等于expectedMask
        private boolean matchesMask(int mask, int expectedMask) {
            // Example: paramType 0x00200040 masked with 0x00f00000 gives 0x00200000, so hasMaskA
            // is true and hasMaskB is false.
            return (mask & paramType) == expectedMask;
        }

        public void setParamName(String paramName) {
            this.paramName = paramName;
        }

        public float getLineWidth() {
            return lineWidth;
        }

        public void setDrawDataIds(int[] drawDataIds) {
            this.drawDataIds = drawDataIds;
        }

        public void setDataIds(int[] dataIds) {
            this.dataIds = dataIds;
        }

        @Override
        public String toString() {
            // Arrays.toString prints a null array as "null", so list fields that were never parsed
            // show up plainly.
            return "EQCurveLineDesc{" +
                    "colors=" + Arrays.toString(colors) +
                    ", dataIds=" + Arrays.toString(dataIds) +
                    ", lineType=" + lineType +
                    ", paramName='" + paramName + '\'' +
                    ", endName='" + endName + '\'' +
                    ", unit='" + unit + '\'' +
                    ", paramDiv=" + paramDiv +
                    ", paramDec=" + paramDec +
                    ", paramType=" + paramType +
                    ", classId=" + classId +
                    ", calculateDataIds=" + Arrays.toString(calculateDataIds) +
                    ", drawDataIds=" + Arrays.toString(drawDataIds) +
                    ", techType=" + techType +
                    ", techParam=" + Arrays.toString(techParam) +
                    ", syncParamName=" + Arrays.toString(syncParamName) +
                    ", isMaxMinEqu=" + isMaxMinEqu +
                    ", level=" + level +
                    ", lineWidth=" + lineWidth +
                    ", exOption='" + exOption + '\'' +
                    ", drawActionType='" + drawActionType + '\'' +
                    ", isMultiParam=" + isMultiParam +
                    ", targetTextColor='" + targetTextColor + '\'' +
                    ", substituteColor='" + substituteColor + '\'' +
                    '}';
        }

        /**
         * paramType含0x40标志位时不显示参数名
         */
        public boolean isLabelHidden() {
            return !isNotFlag64();
        }
    }
}
