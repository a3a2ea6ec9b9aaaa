/*
 * Assembles and holds the authentication component. Builder fills each unset dependency with a
 * default, wires together the request client, service manager, listener chain, login service and
 * bind service, and passes them all to the constructor. The constructor stores them and calls
 * init, which sets process-wide state: the service registry in ServiceLocator, the socket wrapper
 * in SocketClient, the message registry as a socket request listener, and the error listener in
 * ErrorReporter. After building, callers get the services through getters. They may also hand in
 * the real socket proxy later through setSocketServerProxy, which releases any listeners queued in
 * the wrapper.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 安全 组件
 *
 */
public class AuthSdk {

    /**
     * 请求客户端，提供所有的请求API
     */
    private CombinedAuthListener securityAuthRequestClient;

    /**
     * 请求助手
     */
    private RequestWrapper requestClientWrapper;

    /**
     * 登录接口实现
     */
    private LocalStorage authLoginService;

    /**
     * 绑定接口实现
     */
    private BindClient bindService;

    /**
     * 回调监听器，负责所有的请求响应处理、回调和转发
     */
    private AuthHandlerChain listenerRegistry;

    /**
     * 服务注册器，负责所有模块接口的注册和管理
     */
    private ServiceRegistry serviceRegistry;

    /**
     * Socket管理器封装类
     */
    private SocketProxyWrapper socketProxyWrapper;

    /**
     * Json消息转发器
     */
    private ServiceMessageRegistry serviceMessageRegistry;

    /**
     * 服务管理类
     */
    private ServiceManager serviceManager;

    /**
     * 第三方授权配置参数
     */
    private ThirdAuthConfig thirdAuthConfig;
    private UserInfoLoader userInfoLoader;


    private AuthConfig authConfig;


    private AuthInfoProvider appConfigService;

    private PermissionService permissionService;

    private ErrorListener errorListener;

    private AuthStatsReporter authStatsReporter;
    /**
     * Application context taken from Builder, which keeps only getApplicationContext.
     */
    private Context context;
    /**
     * Through Builder these are the ThirdAuthManager and OneKeyAuthManager created in build,
     * returned by getPassportStore and getQuickLoginService.
     */
    private ThirdAuthController thirdAuthController;
    private OneKeyAuthController oneKeyAuthController;

    /**
     * Arguments are stored without checks, then init runs. Constructing an AuthSdk directly
     * therefore already changes the static state that init sets.
     */
    public AuthSdk(Context context, CombinedAuthListener securityAuthRequestClient, LocalStorage authLoginService, BindClient bindService, RequestWrapper requestClientWrapper, AuthHandlerChain listenerRegistry, ServiceRegistry serviceRegistry, SocketProxyWrapper socketProxyWrapper, ServiceMessageRegistry serviceMessageRegistry, ServiceManager serviceManager, ThirdAuthConfig thirdAuthConfig, AuthConfig authConfig, UserInfoLoader userInfoLoader, AuthInfoProvider appConfigService, PermissionService permissionService, AuthStatsReporter authStatsReporter, ErrorListener errorListener, ThirdAuthController thirdAuthController, OneKeyAuthController oneKeyAuthController) {
        this.context = context;
        this.securityAuthRequestClient = securityAuthRequestClient;
        this.requestClientWrapper = requestClientWrapper;
        this.authLoginService = authLoginService;
        this.bindService = bindService;
        this.listenerRegistry = listenerRegistry;
        this.serviceRegistry = serviceRegistry;
        this.socketProxyWrapper = socketProxyWrapper;
        this.serviceMessageRegistry = serviceMessageRegistry;
        this.serviceManager = serviceManager;
        this.thirdAuthConfig = thirdAuthConfig;
        this.authConfig = authConfig;
        this.userInfoLoader = userInfoLoader;
        this.appConfigService = appConfigService;
        this.permissionService = permissionService;
        this.authStatsReporter = authStatsReporter;
        this.errorListener = errorListener;
        this.thirdAuthController = thirdAuthController;
        this.oneKeyAuthController = oneKeyAuthController;
        // init runs last so every field it reads is already assigned.
        init();
    }

    /**
     * 初始化操作
     */
    public void init() {

        // These are static registrations that outlive this instance, and a second AuthSdk sets
        // them again with its own objects. The message registry is then cast to
        // SocketRequestListener, so a registry that does not implement it throws
        // ClassCastException. Because init is public, calling it again registers the message
        // registry with the wrapper a second time.
        ServiceLocator.setRegistry(serviceRegistry);

        // 设置socket管理器
        SocketClient.setSocketServerProxy(socketProxyWrapper);

        // Json消息回调
        socketProxyWrapper.addRequestListener((SocketRequestListener) serviceMessageRegistry);

        ErrorReporter.setErrorListener(errorListener);
    }

    /**
     * 设置Socket代理类
     *
     * @param socketServerProxy Socket代理类
     */
    public void setSocketServerProxy(SocketServerProxy socketServerProxy) {
        // A null proxy is ignored. A non-null one goes to the wrapper, which throws
        // IllegalStateException if it already holds a proxy; otherwise it registers the listeners
        // it had queued.
        if (socketServerProxy != null) {
            socketProxyWrapper.setSocketServerProxy(socketServerProxy);
        }
    }

    /**
     * 获取用户认证接口实现（提供账号登录，自动登录等通用接口）
     *
     * @return {@link LocalStorage}
     */
    public LocalStorage getAuthLoginService() {
        return authLoginService;
    }

    /**
     * 获取账号绑定接口（一键登录授权绑定与解绑）
     *
     * @return {@link BindClient}
     */
    public BindClient getBindService() {
        return bindService;
    }


    /**
     * 获取会话管理接口
     *
     * @return {@link PermissionService}
     */
    public PermissionService getSessionService() {
        // Session access is the PermissionService; when none was set on Builder it is a
        // StubPermissionService.
        return permissionService;
    }


    public ThirdAuthController getPassportStore() {
        // Returns the third-party authorization controller, not a passport store; through Builder
        // this is the ThirdAuthManager created in build.
        return thirdAuthController;
    }

    public OneKeyAuthController getQuickLoginService() {
        // Through Builder this is the OneKeyAuthManager created in build, which is also handed to
        // the default login and bind services.
        return oneKeyAuthController;
    }

    /**
     * 获取Service类(用于调用组件特定请求)
     *
     * @param serviceCls 请求类
     * @return 服务管理类中对应的服务
     */
    public CardInfoBase getService(Class serviceCls) {
        // Looks the class up in the ServiceManagerImpl filled during build. build registers each
        // implementation with its interface class, for example DeviceService.class with the
        // passport loader.
        return serviceManager.getService(serviceCls);
    }

    /**
     * 组件构建器
     */
    public static class Builder {

        /**
         * 应用上下文
         */
        private Context context;

        /**
         * 接口请求客户端
         */
        private CombinedAuthListener securityAuthRequestClient;

        /**
         * 接口请求助手
         */
        private RequestWrapper requestClientWrapper;

        /**
         * 回调监听器
         */
        private AuthHandlerChain listenerRegistry;

        /**
         * 所有模块的接口注册器
         */
        private ServiceRegistry serviceRegistry;

        /**
         * 所有{@link AuthStartListener}开始处理监听器
         */
        private List<AuthStartListener> startListeners;

        /**
         * 所有{@link AuthStartListener}结束处理监听器
         */
        private List<AuthStartListener> endListeners;

        /**
         * 所有其它处理器
         */
        private List<Object> handlerObjects;

        /**
         * socket代理类
         */
        private SocketServerProxy socketServerProxy;

        /**
         * Socket代理包装类
         */
        private SocketProxyWrapper socketProxyWrapper;

        /**
         * Json消息转发器
         */
        private ServiceMessageRegistry serviceMessageRegistry;

        /**
         * 服务管理类
         */
        private ServiceManager serviceManager;

        /**
         * 第三方授权配置类
         */
        private ThirdAuthConfig thirdAuthConfig;


        private AuthConfig authConfig;


        private OneKeyBindConfig oneKeyBindConfig;

        private ActivityHolder activityHolder;

        /**
         * 获取APP注册信息
         */
        private AuthInfoProvider appConfigService;

        /**
         * 用户权限信息
         */
        private PermissionService permissionService;


        /**
         * 用户信息管理
         */

        private UserInfoManager3 userInfoManager3;

        private UserInfoLoader userInfoLoader;

        /**
         * Shared by the third-party and one-key managers; defaults to SimpleAuthClientFactory.
         */
        private AuthClientFactory authClientFactory;


        /**
         * 其它服务接口
         */
        private ReportService reportService;
        /**
         * When one of these service fields is still null at build time, it gets a default
         * implementation. All but errorListener are then registered with the service manager.
         */
        private DeviceService deviceService;
        private LoginService loginService;
        private UrlBuilder urlBuilder;
        private AuthParamsSource authParamsSource;
        private ClockService clockService;
        private NetworkService networkService;
        private AuthService authService;
        private SimCardProvider simCardProvider;
        private SmsService smsService;
        private ErrorListener errorListener;

        /**
         * A preset login service is used as it is; otherwise build creates AuthLoginService only
         * after the listener chain exists.
         */
        private LocalStorage authLoginService;

        private BindClient bindService;

        private AuthStatsReporter authStatsReporter;


        /**
         * 创建一个组件创建工具类
         *
         * @param context 运行应用上下文
         */
        public Builder(Context context) {
            // Only the application context is kept, so the built component does not hold an
            // Activity; a null context throws NullPointerException here.
            this.context = context.getApplicationContext();

            // The lists start empty. build adds the start and end listeners only when it creates
            // the default chain itself.
            startListeners = new ArrayList<>();
            endListeners = new ArrayList<>();
            handlerObjects = new ArrayList<>();


        }


        public Builder setAuthConfig(AuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        /**
         * Read by the default AuthRequestSender for bind requests; a new OneKeyBindConfig is used
         * when this is unset.
         */
        public Builder setOneKeyBindConfig(OneKeyBindConfig oneKeyBindConfig) {
            this.oneKeyBindConfig = oneKeyBindConfig;
            return this;
        }

        public Builder setActivityHolder(ActivityHolder activityHolder) {
            this.activityHolder = activityHolder;
            return this;
        }

        /**
         * 设置用户会话接口
         *
         * @param permissionService 用户会话接口
         * @return Builder
         */
        public Builder setPermissionService(PermissionService permissionService) {
            this.permissionService = permissionService;
            return this;
        }

        /**
         * 设置APP注册信息管理接口
         *
         * @param appConfigService APP注册信息管理接口
         * @return Builder
         */
        public Builder setAppConfigService(AuthInfoProvider appConfigService) {
            // Required: build throws IllegalArgumentException if this was never set.
            this.appConfigService = appConfigService;
            return this;
        }



        /**
         * 添加所有的开始处理监听器{@link AuthStartListener}
         *
         * @param listenerRegistry 监听器注册类管理
         */
        private void addStartListeners(AuthHandlerChain listenerRegistry) {
            // Adds in list order; the size check only skips the loop when the list is empty.
            if (startListeners.size() > 0) {
                for (AuthStartListener startListener : startListeners) {
                    listenerRegistry.addListener(startListener);
                }
            }
        }

        /**
         * 添加所有的结束处理监听器{@link AuthStartListener}
         *
         * @param listenerRegistry 监听器注册类管理
         */
        private void addEndListeners(AuthHandlerChain listenerRegistry) {
            if (endListeners.size() > 0) {
                for (AuthStartListener endListener : endListeners) {
                    listenerRegistry.addListener(endListener);
                }
            }
        }

        /**
         * 组件创建：内部会自动创建Socket代理包装类(使用{@link SocketServerProxy})
         *
         * @return {@link AuthSdk}
         */
        public AuthSdk build() {
            // Set before the appConfigService check, so a build that fails there still leaves the
            // global context set.
            AppContextHolder.setAppContext(context);

            // The only dependency whose absence makes build fail.
            if (appConfigService == null) {
                throw new IllegalArgumentException("appConfigService is null! ");
            }

            if (permissionService == null) {
                permissionService = new StubPermissionService();
            }

            if (errorListener == null) {
                errorListener = new LogErrorListener();
            }

            if (userInfoLoader == null) {
                userInfoLoader = new UserInfoLoaderImpl(context);
            }


            if (authClientFactory == null) {
                authClientFactory = new SimpleAuthClientFactory();
            }

            // 这里创建一个默认三方授权配置类
            if (thirdAuthConfig == null) {
                thirdAuthConfig = new ThirdAuthConfig();
            }

            if (authConfig == null) {
                authConfig = new AuthConfig();
            }

            if (oneKeyBindConfig == null) {
                oneKeyBindConfig = new OneKeyBindConfig();
            }


            // socket代理类包装
            socketProxyWrapper = new SocketProxyWrapper(socketServerProxy);


            // 创建Json消息转发器
            if (serviceMessageRegistry == null) {
                // Created before the encryptor, the server parameter source and the clock service,
                // since all three take it as a constructor argument.
                serviceMessageRegistry = new ServiceJsonMessageObservable();
            }

            // 初始化加密参数
            if (urlBuilder == null) {
                // This encryptor is shared by the login requests, CodeRanges and the
                // RsaEncryptHolder added to handlerObjects.
                urlBuilder = new RsaEncryptor2(serviceMessageRegistry);
            }


            // 创建请求客户端
            if (securityAuthRequestClient == null) {
                // The request handler gets the socket wrapper created just above, which is new on
                // every build and may still have no proxy. Requests sent before a proxy is set are
                // logged and not delivered. The default client routes logins to RequestHandler and
                // binds to AuthRequestSender.
                RequestHandler loginRequester = new RequestHandler(socketProxyWrapper, urlBuilder);
                CodeRanges sessionRequester = new CodeRanges(urlBuilder);
                CountryCodeManager countryCodeLoader = new CountryCodeManager();
                AuthRequestSender authRequester = new AuthRequestSender(countryCodeLoader, oneKeyBindConfig);
                securityAuthRequestClient = new RequestClient(loginRequester, sessionRequester, authRequester);
            }

            // 创建请求助手
            if (requestClientWrapper == null) {
                // RequestClientWrapper rejects a null client, and on this path the client has
                // already been resolved above.
                requestClientWrapper = new RequestClientWrapper(securityAuthRequestClient);
            }

            // 所有服务管理接口
            serviceManager = new ServiceManagerImpl();

            // 会话接口
            if (reportService == null) {
                // Needs the request client, so it comes after it.
                reportService = new SessionIdStore(context, securityAuthRequestClient);
            }

            if (deviceService == null) {
                deviceService = new PassportDataLoader(context);
            }

            // 登录服务接口
            if (loginService == null) {
                // Depends on reportService, so it is created after it.
                loginService = new CookieSessionManager(context, reportService);
            }


            // 服务器相关参数服务
            if (authParamsSource == null) {
                authParamsSource = new AuthParams2(serviceMessageRegistry);
            }

            // 服务器时间服务
            if (clockService == null) {
                clockService = new ServerTimeTracker(serviceMessageRegistry);
            }

            // 用户SID等服务
            if (authService == null) {
                authService = new AuthenticationServiceImpl(securityAuthRequestClient);
            }

            // SIM卡服务
            if (simCardProvider == null) {
                simCardProvider = new SimCardInfo(context);
            }

            if (userInfoManager3 == null) {
                // Needs the request client, the user info loader and the clock service, all
                // resolved above; networkService wraps it next.
                userInfoManager3 = new UserInfoManagerImpl(securityAuthRequestClient, userInfoLoader, clockService);
            }

            // 用户服务
            if (networkService == null) {
                networkService = new UserInfoSourceAdapter(userInfoManager3);
            }

            // 登录状态服务
            if (smsService == null) {
                // Last default before registration, after which eleven services, including
                // appConfigService, are registered under fixed names.
                smsService = new AuthComponentConfig(context, userInfoLoader);
            }

            // 注册服务到一览
            serviceManager.register(new ServiceProvider("service_name_session_id",
                    ReportService.class, reportService))
                    .register(new ServiceProvider("service_name_passport",
                            DeviceService.class, deviceService))
                    .register(new ServiceProvider("service_name_cookies",
                            LoginService.class, loginService))
                    .register(new ServiceProvider("service_name_auth_encrypt",
                            UrlBuilder.class, urlBuilder))
                    .register(new ServiceProvider("service_name_server_state",
                            AuthParamsSource.class, authParamsSource))
                    .register(new ServiceProvider("service_name_server_date_time",
                            ClockService.class, clockService))
                    .register(new ServiceProvider("service_name_user",
                            NetworkService.class, networkService))
                    .register(new ServiceProvider("service_name_authentication",
                            AuthService.class, authService))
                    .register(new ServiceProvider("service_name_simcard",
                            SimCardProvider.class, simCardProvider))
                    .register(new ServiceProvider("service_login_status",
                            SmsService.class, smsService))
                    .register(new ServiceProvider("service_name_app_config",
                            AuthInfoProvider.class, appConfigService));


            // 创建第三方授权管理器
            ThirdAuthManager thirdAuthManager = new ThirdAuthManager(context, authClientFactory,thirdAuthConfig);

            // 创建一键登录管理器
            OneKeyAuthManager oneKeyAuthManager = new OneKeyAuthManager(context, authClientFactory,authConfig);


            // 创建一个默认的监听器管理实现
            if (listenerRegistry == null) {
                // Only a chain created here gets the built-in tasks, the start and end listeners
                // and the AuthHandlerSetup result handler; a preset listenerRegistry is used
                // untouched. Start listeners go after the session and passport state tasks, and
                // end listeners after the session start handler.
                listenerRegistry = new AuthHandlerDispatcher();

                // 会话服务(通用，优先)
                listenerRegistry.addListener(new SocketSessionTask(socketProxyWrapper, authParamsSource));

                // 通行证状态服务
                listenerRegistry.addListener(new PassportStateTask(deviceService, authParamsSource));

                // 组件开始处理请求
                addStartListeners(listenerRegistry);

                // 用户信息服务
                listenerRegistry.addListener(new UserInfoAuthTask(userInfoManager3, userInfoLoader,deviceService));

                // 用户服务监听器(用户相关数据信息处理)
                listenerRegistry.addListener(new UserAuthTask(userInfoManager3, authService));

                // 会话服务监听器
                listenerRegistry.addListener(new SessionServiceTask(authParamsSource));

                // 通行证与socket处理
                listenerRegistry.addListener(new PassportSocketTask(deviceService,socketProxyWrapper));

                // 会话服务处理
                listenerRegistry.addListener(new SessionStartHandler(loginService));

                // 组件结束处理请求
                addEndListeners(listenerRegistry);

                // 设置结果统一处理者
                listenerRegistry.setResultHandler(new AuthHandlerSetup(socketProxyWrapper,
                        listenerRegistry,
                        handlerObjects));
            }

            // 创建账号认证接口实现类
            if (authLoginService == null) {
                // Created after the chain because it takes it as an argument. On account,
                // country-code and auto login it later replaces the chain's result handler with
                // each caller's callback.
                authLoginService = new AuthLoginService(securityAuthRequestClient, deviceService, listenerRegistry, appConfigService, thirdAuthManager, oneKeyAuthManager);
            }

            if (handlerObjects != null) {
                // Added after the list was handed to AuthHandlerSetup, because
                // PassportSessionHolder needs authLoginService, which exists only at this point.
                handlerObjects.add(new PassportSessionHolder(deviceService, authLoginService));
                handlerObjects.add(new RsaEncryptHolder(urlBuilder));
            }

            // 创建账号绑定接口实现
            if (bindService == null) {
                // The default bind service shares the one-key manager with the login service.
                bindService = new BindService(oneKeyAuthManager, securityAuthRequestClient);
            }

            // 创建默认的模块注册接口实现
            if (serviceRegistry == null) {
                serviceRegistry = new DefaultServiceRegistry();
            }


            // Constructing AuthSdk runs init, so the static registrations happen inside build.
            return new AuthSdk(context, securityAuthRequestClient, authLoginService,
                    bindService, requestClientWrapper,
                    listenerRegistry, serviceRegistry, socketProxyWrapper,
                    serviceMessageRegistry, serviceManager, thirdAuthConfig,   authConfig,  userInfoLoader,
                    appConfigService, permissionService, authStatsReporter, errorListener,thirdAuthManager,oneKeyAuthManager);
        }
    }

}
