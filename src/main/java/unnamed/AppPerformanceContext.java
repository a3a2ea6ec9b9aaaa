/*
 * Supplies the performance monitor with app-specific values: user id and name, build identifiers,
 * a report string for daily CBAS analysis, and a main-thread block threshold scaled to the device.
 * A static list shared by all instances holds the most recent messages. addRecentMessage fills
 * that list, and provideCBASInfo appends its contents to the report.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.performancemonitor.PerformanceMonitorContext;
import com.evtanix.performancemonitor.utils.MonitorUtil;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 性能监控业务常量设置类.
 */
public class AppPerformanceContext extends PerformanceMonitorContext {
    /**
     * Static, so messages added through the static method appear in every instance's CBAS report;
     * addRecentMessage caps it at ten.
     */
    private static List<String> recentMessages = new ArrayList<>();

    /**
     * 设置用户ID.
     */
    @Override
    public String provideUid() {
        String userId = MiddlewareProxy.getUserId();
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the cached id,
        // which may itself be empty.
        if ( TextUtils.isEmpty( userId ) ) {
            userId = HexinUtils.getUserIdFromCache();
        }
        return userId;
    }

    /**
     * 设置用户名.
     */
    @Override
    public String provideUname() {
        UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
        return userInfo != null ? userInfo.getUserName() : "UNKNOWN";
    }

    /**
     * 设置SVN版本号.
     */
    @Override
    public String provideSvnVersion() {
        return MiddlewareProxy.getHangqingConfigManager().getSvnverProperty( "svnver" );
    }

    /**
     * 设置版本名字(即显示的App版本号).
     */
    @Override
    public String provideVersionName() {
        return HardwareConfigManager.fullAppletVersion;
    }

    /**
     * 记录最近的消息，最多保留10条.
     */
    public static void addRecentMessage( String message ) {
        // Drops the oldest entry before appending, so the list keeps the newest ten in arrival
        // order; adding an eleventh message removes the first.
        if ( recentMessages.size() == 10 ) {
            recentMessages.remove( 0 );
        }
        recentMessages.add( message );
    }

    /**
     * Returns the live list itself rather than a copy, so changes a caller makes show up in later
     * reports.
     */
    public static List<String> getRecentMessages() {
        return recentMessages;
    }

    /**
     * 提供CBAS每天分析所需的基础信息. 发送格式为: 分支_channelid_GIT版本号_时间_安装情况___最近消息.
     */
    @Override
    public String provideCBASInfo() {
        String branch = "origin/work_wjs_20210831_fua-1957" ;
        String channelid = MiddlewareProxy.getHangqingConfigManager().getConfigProperty( "channelid" );
        String git_svn_version = "PARTNER_OEM_1_" + channelid;
        git_svn_version += "_" + "6ae8e4b_2021/10/13 10:16:14";
        String install_info = "false" ;

        StringBuilder cbasInfoStringBuilder = new StringBuilder();
        cbasInfoStringBuilder.append( branch );
        cbasInfoStringBuilder.append( "_" ).append( git_svn_version );
        cbasInfoStringBuilder.append( "_" ).append( install_info );
        cbasInfoStringBuilder.append( "___" );
        // With messages [a, b] the string ends "_false___a___b___"; with no messages it ends at
        // "_false___".
        for ( String message : recentMessages ) {
            cbasInfoStringBuilder.append( message );
            cbasInfoStringBuilder.append( "___" );
        }

        return cbasInfoStringBuilder.toString();
    }

    /**
     * 主线程卡顿阈值.
     */
    @Override
    public int provideBlockThreshold() {
        // Core count times total memory is divided by 1048576 and bucketed: a quotient of 12 falls
        // in (8, 16] and gives 500, so larger values get shorter thresholds.
        double value = MonitorUtil.getNumCores() * MonitorUtil.getTotleMemory() / 1048576L;
        if ( value <= 1 ) {
            return 700;
        } else if ( value <= 8 ) {
            return 600;
        } else if ( value <= 16 ) {
            return 500;
        } else {
            return 400;
        }
    }
}
