package unnamed;

/**
 * 服务管理器, 支持按接口类获取服务实例及注册服务.
 */
public interface ServiceManager {

    /**
     * 根据接口类获取服务实例
     * @param serviceClass 服务接口类
     * @return 服务接口
     */
    CardInfoBase getService(Class serviceClass);

    /**
     * 注册服务.
     * @param provider 服务提供接口
     * @return 返回服务管理器
     */ 
    ServiceManager register(ServiceProvider provider);
}
