// Stand-in for the platform's distributed lock: create takes a ZooKeeper lock (Curator) on the
// path under the configUrl root, unlock releases it.
package kd.bos.dlock;

import java.util.concurrent.TimeUnit;

import kd.bos.zk.ZKFactory;

import org.apache.curator.framework.recipes.locks.InterProcessMutex;

public class DLock {
    private final InterProcessMutex mutex;

    private DLock(InterProcessMutex mutex) {
        this.mutex = mutex;
    }

    public static DLock create(String path) {
        String hosts = System.getProperty("configUrl");
        InterProcessMutex mutex = new InterProcessMutex(ZKFactory.getZKClient(hosts), ZKFactory.getZkRootPath(hosts) + path.substring(1));
        try {
            if (!mutex.acquire(30, TimeUnit.SECONDS)) {
                throw new IllegalStateException("lock " + path + " not acquired in time");
            }
        } catch (Exception e) {
            throw new IllegalStateException("lock " + path + " failed", e);
        }
        return new DLock(mutex);
    }

    public void unlock() {
        try {
            mutex.release();
        } catch (Exception e) {
            throw new IllegalStateException("unlock failed", e);
        }
    }
}
