// Stand-in for the platform's thread life cycle: start and end tell the listeners; end drops the
// thread's request context.
package kd.bos.thread;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.context.RequestContext;

public class ThreadLifeCycleManager {
    private static final List<ThreadLifeCycleListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void addListener(ThreadLifeCycleListener listener) {
        LISTENERS.add(listener);
    }

    public static void start() {
        LISTENERS.forEach(ThreadLifeCycleListener::start);
    }

    public static void end() {
        LISTENERS.forEach(ThreadLifeCycleListener::end);
        RequestContext.remove();
    }
}
