/*
 * Holds the user's VIP level and a limit model, and decides whether two features are allowed by
 * comparing them. Both checks need a non-null model, a level other than -1 and a feature limit
 * other than -1, and then allow the feature when the level is at least that limit. The key strings
 * are public static fields.
 */
package unnamed;

/**
 * Vip 等级对应可开通的服务
 *
 */
public class VipLimitManager {

    public static String prefix = "vip_level_";
    //vip等级控制
    public static String leijinLimitKey = "leijin_vip_limit";
    //资金tab vip权限判断key字段
    public static String resultKey = "result";
    //vip等级，-1 表示无等级
    public static String levelKey = "level";
    //我的资产 权限
    public static String wdzcKey = "wdzc";
    //寻龙线 权限
    public static String xlxKey = "xlx";

    /**
     * Created lazily on the first getInstance call.
     */
    private static VipLimitManager instance;
    /**
     * Defaults to 0 until set; -1 means no level and denies both checks.
     */
    private int level;
    private VipLimitModel limit;

    private VipLimitManager() {
    }

    /**
     * 单例
     *
     * @return VipLimitManager
     */
    public static VipLimitManager getInstance() {
        if (instance == null) {
            instance = new VipLimitManager();
        }
        return instance;
    }

    public int getLevel() {
        return level;
    }

    public VipLimitModel getLimit() {
        return limit;
    }

    public boolean isXunLongLineAllowed() {
        // Example: level 3 with a limit of 2 is allowed, while a limit of -1, a level of -1 or a
        // null model is denied.
        boolean isAllowed = false;
        if (limit != null && level != -1 && limit.getXunLongLineLimit() != -1
                && level >= limit.getXunLongLineLimit()) {
            isAllowed = true;
        }
        return isAllowed;
    }

    public boolean isMycapitalAllowed() {
        boolean isAllowed = false;
        if (limit != null && level != -1 && limit.getMycapitalLimit() != -1
                && level >= limit.getMycapitalLimit()) {
            isAllowed = true;
        }
        return isAllowed;
    }

    public static class VipLimitModel {
        /**
         * A value of -1 denies the feature at any level.
         */
        int mycapitalLimit;
        int xunLongLineLimit;
        /** The VIP level the VIP techniques ask for; 0: open to every user. */
        int level;

        @Override
        public String toString() {
            return "VipLimitModel{" +
                    ", mMycapitalLimit='" + mycapitalLimit + '\'' +
                    ", mXunLongLineLimit='" + xunLongLineLimit + '\'' +
                    '}';
        }

        public int getMycapitalLimit() {
            return mycapitalLimit;
        }

        public int getXunLongLineLimit() {
            return xunLongLineLimit;
        }

        public int getLevel() {
            return level;
        }
    }
}
