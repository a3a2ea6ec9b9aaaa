/*
 * Keeps each registered service under both its name and its class, though lookup is only by class.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceManagerImpl implements ServiceManager {

    private Map<String, CardInfoBase> servicesByName;
    private Map<Class, CardInfoBase> servicesByClass;

    public ServiceManagerImpl() {
        // ConcurrentHashMap rejects null keys and values, so a provider giving a null name, class
        // or service makes register throw NullPointerException.
        this(new ConcurrentHashMap<String, CardInfoBase>(), new ConcurrentHashMap<Class, CardInfoBase>());
    }

    public ServiceManagerImpl(Map<String, CardInfoBase> servicesByName, Map<Class, CardInfoBase> servicesByClass) {
        this.servicesByName = servicesByName;
        this.servicesByClass = servicesByClass;
    }

    @Override
    public CardInfoBase getService(Class serviceClass) {
        CardInfoBase service = servicesByClass.get(serviceClass);
        if (service == null) {
            // An unregistered class fails with an exception instead of returning null.
            throw new IllegalArgumentException("ServicesProvider is not support serviceClass=" + serviceClass);
        }
        return service;
    }

    @Override
    public ServiceManager register(ServiceProvider provider) {
        // A null provider is ignored, and a repeated name or class replaces the earlier service.
        // The manager is returned for chaining.
        if (provider != null) {
            servicesByName.put(provider.getServiceName(), provider.getService());
            servicesByClass.put(provider.getServiceClass(), provider.getService());
        }

        return this;
    }

}
