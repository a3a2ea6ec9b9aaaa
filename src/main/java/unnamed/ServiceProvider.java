package unnamed;

/**
 * One service for the auth SDK's ServiceManager: its name, the class it is looked up by, and the
 * service itself.
 */
public class ServiceProvider {

    private final String serviceName;

    private final Class<? extends CardInfoBase> serviceClass;

    private final CardInfoBase service;

    public <T extends CardInfoBase> ServiceProvider(String serviceName, Class<T> serviceClass, T service) {
        this.serviceName = serviceName;
        this.serviceClass = serviceClass;
        this.service = service;
    }

    public String getServiceName() {
        return serviceName;
    }

    public Class<? extends CardInfoBase> getServiceClass() {
        return serviceClass;
    }

    public CardInfoBase getService() {
        return service;
    }
}
