// Stand-in for the DTS service: the running app id (setting dts.running.appid) and the master
// elected for an app id, whose instance id the election keeps in the ZooKeeper node
// {root}{cluster}/runtime/dts/master/{appid}.
package kd.bos.dts.service;

import java.nio.charset.StandardCharsets;

import kd.bos.instance.Instance;
import kd.bos.zk.ZKFactory;

import org.apache.curator.framework.CuratorFramework;

public class DtsService {
    public static final String DTS_RUNNING_APPID = System.getProperty("dts.running.appid", "bos");

    public static String getMasterByAppId(String appid) {
        String hosts = System.getProperty("configUrl");
        CuratorFramework client = ZKFactory.getZKClient(hosts);
        String path = ZKFactory.getZkRootPath(hosts) + Instance.getClusterName() + "/runtime/dts/master/" + appid;
        try {
            if (client.checkExists().forPath(path) == null) {
                return null;
            }
            return new String(client.getData().forPath(path), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("read dts master of " + appid + " failed", e);
        }
    }
}
