// Stand-in for the platform's ZooKeeper access, over Curator. The address is "host:port[,host:port][/root]".
package kd.bos.zk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;

public class ZKFactory {
    /** The started clients, by address. */
    public static final Map<String, CuratorFramework> poolMap = new ConcurrentHashMap<>();

    static {
        // the node's own client, for the setting configUrl
        String configUrl = System.getProperty("configUrl");
        if (configUrl != null) {
            getZKClient(configUrl);
        }
    }

    public static CuratorFramework getZKClient(String url) {
        return poolMap.computeIfAbsent(url, u -> {
            int slash = u.indexOf('/');
            CuratorFramework client = CuratorFrameworkFactory.newClient(slash < 0 ? u : u.substring(0, slash),
                    15000, 5000, new ExponentialBackoffRetry(500, 3));
            client.start();
            return client;
        });
    }

    /** The root path of the address, ending with "/". */
    public static String getZkRootPath(String url) {
        int slash = url.indexOf('/');
        String root = slash < 0 ? "/" : url.substring(slash);
        return root.endsWith("/") ? root : root + "/";
    }
}
