package unnamed;

/**
 * One service of the sign-in SDK as it is registered with the ServiceManager: the service under
 * its name and under the class it is looked up by.
 */
public class ServiceProvider {

    private final String serviceName;

    private final Class serviceClass;

    private final CardInfoBase service;

    public <T extends CardInfoBase> ServiceProvider(String serviceName, Class<T> serviceClass, T service) {
        this.serviceName = serviceName;
        this.serviceClass = serviceClass;
        this.service = service;
    }

    public String getServiceName() {
        return serviceName;
    }

    public Class getServiceClass() {
        return serviceClass;
    }

    public CardInfoBase getService() {
        return service;
    }
}
