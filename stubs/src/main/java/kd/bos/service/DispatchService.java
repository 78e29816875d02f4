// Stand-in for the platform's remote dispatch, run locally: invoke gets the service from the
// named factory class's static getService(name), then calls the named method with the arguments.
package kd.bos.service;

import java.lang.reflect.Method;

public class DispatchService {

    public Object invoke(String factoryClassName, String serviceName, String methodName, Object[] args) throws Exception {
        Class<?> factory = Class.forName(factoryClassName);
        Object service = factory.getMethod("getService", String.class).invoke(null, serviceName);
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                return method.invoke(service, args);
            }
        }
        throw new NoSuchMethodException(factoryClassName + "." + methodName);
    }
}
