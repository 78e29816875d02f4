// Stand-in for the platform's thread pools: a task runs once on a pool thread.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "eye-pool");
        t.setDaemon(true);
        return t;
    });

    public static void executeOnce(String name, Runnable task) {
        POOL.execute(task);
    }
}
