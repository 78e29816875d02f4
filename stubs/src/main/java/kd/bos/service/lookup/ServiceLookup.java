// Stand-in for the platform's service lookup: every app id is served by this node.
package kd.bos.service.lookup;

public class ServiceLookup {

    public static String getServiceAppId(String appId) {
        return appId;
    }

    public static <T> T lookup(Class<T> serviceClass, String appId) {
        try {
            return serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no service " + serviceClass.getName() + " for " + appId, e);
        }
    }
}
