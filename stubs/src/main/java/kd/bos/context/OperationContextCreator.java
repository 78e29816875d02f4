// Stand-in for the platform's operation context: the thread's request context, created if missing.
package kd.bos.context;

public class OperationContextCreator {
    public static RequestContext getOrCreateForBos() {
        return RequestContext.getOrCreate();
    }

    public static RequestContext getOrCreateDefault(String name) {
        return RequestContext.getOrCreate();
    }
}
