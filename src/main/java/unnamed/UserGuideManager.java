/*
 * Decides whether a user guide should appear, using a static table of rules keyed by guide name
 * and a per-key counter in the "userGuide" preferences. shouldShowGuide reads the counter and, for
 * rules with a show limit, raises it on each positive answer. resetGuide writes -1, which stops a
 * registered guide from then on.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.plat.android.HexinApplication;

import java.util.HashMap;
import java.util.Map;

public class UserGuideManager {

    private static final Map<String, GuideRule> guideRules = new HashMap<>();
    private static final int TYPE_SP = 1;
    private static final int SHOW_ALWAYS = -2;
    /**
     * As a stored counter, -1 hides the guide even under SHOW_ALWAYS, because it is checked first;
     * -2 as maxShows skips all counting.
     */
    private static final int CANCEL_SHOW = -1;

    static {
        // 注册规则
        guideRules.put("key_curvebuttonredpoint", new GuideRule(TYPE_SP, SHOW_ALWAYS));
        // Both registered keys show every time until they are reset, and shouldShowGuide never
        // writes their counters.
        guideRules.put("key_curvetechdialogguide", new GuideRule(TYPE_SP, SHOW_ALWAYS));
    }

    /**
     * 是否展示引导
     * @param key 引导键
     */
    public static boolean shouldShowGuide(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        GuideRule rule = guideRules.get(key);
        if (rule == null || rule.type != TYPE_SP) {
            return false; // 非 SP 类型或无规则
        }

        // 从 SP 获取已展示次数
        int shownCount = SharedPrefs.getInt(HexinApplication.getHxApplication(), "userGuide", key, 0);
        if(shownCount == CANCEL_SHOW){
            return false;
        }
        if(rule.maxShows == SHOW_ALWAYS){
            return true;
        }
        // For example, with maxShows 3, counts 0, 1 and 2 show the guide and raise the counter,
        // and the fourth call sees 3 and returns false.
        if (shownCount >= rule.maxShows) {
            return false; // 超过次数，不展示
        }

        // 更新计数并保存
        SharedPrefs.putInt(HexinApplication.getHxApplication(), "userGuide", key, shownCount + 1);
        return true;
    }

    /**
     * 作废指定key
     *
     * @param key 引导键
     */
    public static void resetGuide(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        GuideRule rule = guideRules.get(key);
        if (rule == null) {
            return;
        }
        // Keys with no registered rule are ignored, so the table also limits which preference
        // entries can be written.
        SharedPrefs.putInt(HexinApplication.getHxApplication(), "userGuide", key, CANCEL_SHOW);
    }

    // 规则类
    static class GuideRule {
        private int type;       // 存储类型（目前只一种方式）
        private int maxShows;   // 最大展示次数

        public GuideRule(int type, int maxShows) {
            this.type = type;
            this.maxShows = maxShows;
        }
    }
}
