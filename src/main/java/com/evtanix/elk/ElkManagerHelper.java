/*
 * Ties the logging module to the application lifecycle. register adds this singleton as an
 * observer; the create handler initializes LogManager with a LogConfig and starts page frame-rate
 * monitoring, and the destroy handler destroys LogManager. The config's getters read the server
 * host, user id and port each time they are called rather than capturing them at init.
 */
package com.evtanix.elk;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.HexinApplication;

import unnamed.AppLifecycleObserver;
import unnamed.LogConfig;
import unnamed.LogManager;
import unnamed.OnAppLifecycleEvent;
import unnamed.PageFpsMonitor;

/**
 * 日志数据管理类，随应用生命周期初始化和释放日志模块
 */

public class ElkManagerHelper implements AppLifecycleObserver {
    private ElkManagerHelper() {
    }

    /**
     * The instance is created when InstanceHolder is first initialized, which happens on the first
     * call here.
     */
    public static ElkManagerHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 注册到应用生命周期
     */
    public void register(Lifecycle lifecycle) {
        lifecycle.addObserver(this);
    }

    @OnAppLifecycleEvent(event = Lifecycle.Event.ON_CREATE)
    private void onAppCreate() {
        initStatistics();
        PageFpsMonitor.getInstance().start();//启动帧率监控
    }

    @OnAppLifecycleEvent(event = Lifecycle.Event.ON_DESTROY)
    private void onAppDestroy() {
        LogManager.getInstance().destroy();
    }

    /**
     * 初始化日志数据统计配置
     */

    private void initStatistics() {
        LogConfig defaultGithubConfig = new LogConfig(HexinApplication.getHxApplication()) {

            @Override
            public String getHost() {
                //如果没有值设置为unknown
                String host = CommunicationService.getInstance().getServerHost();
                // An empty or null host is reported as "unknown".
                return TextUtils.isEmpty(host) ? "unknown" : host;
            }

            @Override
            public String getIp() {
                //如果没有值设置为unknown
                String host = CommunicationService.getInstance().getServerHost();
                // Returns the same server host as getHost, not a separately resolved address.
                return TextUtils.isEmpty(host) ? "unknown" : host;
            }


            @Override
            public String getUserId() {
                //登录前为空值，此时设置为unknown
                String userGroup = MiddlewareProxy.getUserId();
                // Before login the user id is empty, so "unknown" is reported.
                return TextUtils.isEmpty(userGroup) ? "unknown" : userGroup;
            }

            @Override
            public String getPort() {
                // Appending "" turns the port number into a string; unlike the other getters, this
                // one has no "unknown" fallback.
                return CommunicationService.getInstance().getConnectionManager().getServerPort() + "";
            }
        };

        LogManager.getInstance().init(HexinApplication.getHxApplication(), defaultGithubConfig);
    }


    /**
     * ElkManagerHelper单例工具类
     **/
    static class InstanceHolder {
        private final static ElkManagerHelper instance = new ElkManagerHelper();
    }
}
