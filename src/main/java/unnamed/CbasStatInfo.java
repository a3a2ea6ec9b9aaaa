/*
 * Collects the fields of one analytics event and joins them into a single pipe-separated record.
 * Callers set the event and context fields through the setters, then call buildKeyString. It fills
 * in the page fields from the last recorded page visit, falling back to the current one, and adds
 * the slot position, a keyword tag and a fresh timestamp before returning the joined string. All
 * fields start as empty strings, so unset ones appear as empty slots.
 */
package unnamed;

import android.text.TextUtils;

public class CbasStatInfo {
    private String slotTag = "";// slot标识

    private String sourceChannel = "";// 被点击的控件
    private String productCode = "";// 模块id，二级模块
    private String moduleName = "";     // 模块名称

    private String eventName = "";      // 事件名称
    private String eventType = "";      // 事件类型
    private String eventValue = "";     // 事件内容

    private String extraOne = "";       // 扩展1

    private String extraTwo = ""; // 扩展2
    private String extraThree = ""; // 扩展3

    private String frameId = "";        // 流程型页面id，一级模块
    private String cbasObject = "";     // 流程型页面对应的统计分析标识
    private String specialCbasObject = ""; // 特殊页面对应的统计分析标识
    private String webResourceId = "";  // web页面标识

    private String stockCode = "";      // 股票代码
    private String backType = "";// 上一页面特殊标识

    private String specialKey = "";//特殊页面唯一标识key
    private String keywordTag = "";//点击的关键字标记
    private String trackSuffix = "";// 其他信息
    private String timestamp = "";      // 时间戳（秒）

    public void setSlotTag(String slotTag) {
        this.slotTag = slotTag;
    }

    public void setSourceChannel(String sourceChannel) {
        this.sourceChannel = sourceChannel;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    /**
     * 构建最终数据
     * @param keyword 关键字tag
     * @param contentPosition 位置，为0时slot标识追加nothing
     * @return 以|分隔的最终结果
     */
    public String buildKeyString(String keyword, int contentPosition) {
        // The page values start empty, so with neither a last nor a current record they go out as
        // empty slots.
        String temFrameId = "";
        String temCbasObject = "";
        String temWebResourceId = "";
        CbasJumpPageModel lastJumpModel = BehaviorTracker.getLastRecord();
        CbasJumpPageModel currentJumpModel = BehaviorTracker.getCurrentRecord();
        if (lastJumpModel != null) {
            //上一个页面数据不为空，则使用上一个页面的信息
            temFrameId = lastJumpModel.getFrameId();
            // Web and special pages are identified by their web resource id and regular pages by
            // their analytics object; only one of the two is kept, and the other is blanked.
            if (lastJumpModel.isFromWeb() || BehaviorTracker.isSpecialPageId(temFrameId)) {
                temWebResourceId = lastJumpModel.getWebResourceId();
                temCbasObject = "";
            } else {
                temCbasObject = lastJumpModel.getCbasObj();
                temWebResourceId = "";
            }
        } else {
            //上一个数据为空，则使用当前数据
            if (currentJumpModel != null) {
                temFrameId = currentJumpModel.getFrameId();
                if (currentJumpModel.isFromWeb() || BehaviorTracker.isSpecialPageId(temFrameId)) {
                    temWebResourceId = currentJumpModel.getWebResourceId();
                    temCbasObject = "";
                } else {
                    temCbasObject = currentJumpModel.getCbasObj();
                    temWebResourceId = "";
                }
            }
        }

        // Only a non-empty analytics object is converted, so an empty one never reaches
        // toSimulatedPath.
        if (!TextUtils.isEmpty(temCbasObject)) {
            temCbasObject = BehaviorTracker.toSimulatedPath(temCbasObject);
        }

        // A null from the model or from the conversion becomes empty here, so these two slots
        // never print the text null.
        temCbasObject = temCbasObject == null ? "" : temCbasObject;
        temWebResourceId = temWebResourceId == null ? "" : temWebResourceId;

        this.frameId = temFrameId;
        this.cbasObject = temCbasObject;
        // The chosen web resource id is written to the specialCbasObject slot, not to the
        // webResourceId one.
        this.specialCbasObject = temWebResourceId;

        // specialKey is set only on a special page; otherwise it keeps its earlier value, which is
        // empty unless an earlier call set it.
        if (BehaviorTracker.isSpecialPage(-1)) {
            specialKey = BehaviorTracker.getDefaultSuffix();
        }

        // slotTag is changed in place. With prefix home, position 3 gives home[3] and position 0
        // gives homenothing, and a second call without setPrefix appends again, e.g. home[3][3].
        // For keyword buy, the tag becomes keyword_0_buy, or keyword_(null)_buy at position 0.
        if (contentPosition == 0) {
            slotTag += "nothing";
            keywordTag = "keyword_(null)_" + keyword;
        } else {
            slotTag = slotTag + "[" + contentPosition + "]";
            keywordTag = "keyword_0_" + keyword;
        }
        timestamp = String.valueOf(UserBehaviorAnalysis.getSecondsSince2011());
        // Twenty fields are each followed by a pipe, so the record ends with a trailing pipe and
        // every empty field keeps its position.
        String resultString = slotTag + "|" + sourceChannel + "|" + productCode + "|" + moduleName + "|" + eventName + "|" + eventType + "|"
                + eventValue + "|" + extraOne + "|" + extraTwo + "|" + extraThree + "|" + frameId + "|" + cbasObject + "|" + specialCbasObject
                + "|" + webResourceId + "|" + stockCode + "|" + backType + "|" + specialKey + "|" + keywordTag + "|" + trackSuffix + "|" + timestamp + "|";
        return resultString;
    }

    /** The slot identifier's prefix; buildKeyString appends the position to it. */
    public void setPrefix(String prefix) {
        slotTag = prefix;
    }

    public void setBackType(String backType) {
        this.backType = backType;
    }

    /** The page type, reported in the "other information" field. */
    public void setPageType(String pageType) {
        trackSuffix = pageType;
    }

    /** Screen orientation ("heng"/"shu"), reported in extension field 1. */
    public void setOrientation(String orientation) {
        extraOne = orientation;
    }

    /** Theme name, reported in extension field 2. */
    public void setTheme(String theme) {
        extraTwo = theme;
    }

    /** Current page id, reported in extension field 3. */
    public void setPageId(String pageId) {
        extraThree = pageId;
    }
}
