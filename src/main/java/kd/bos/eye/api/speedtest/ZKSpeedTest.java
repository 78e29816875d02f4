/*
 * Times ZooKeeper node operations for one client pool. Without a testMethod it times a full
 * exists/create/delete cycle on a per-instance path. With a testMethod it uses a per-method path,
 * times creation and deletion separately, and returns the deletion time for "del" and the creation
 * time otherwise. Exceptions are rethrown as RuntimeExceptions, which getTestResult records as -1
 * with their message; elapsed milliseconds map to status 1, 2 or 3 at 10/20 ms bounds.
 */
package kd.bos.eye.api.speedtest;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.instance.Instance;
import kd.bos.zk.ZKFactory;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.data.Stat;

public class ZKSpeedTest implements SpeedTest {
	private String url;
	private String testMethod;

	public ZKSpeedTest(String url) {
		this.url = url;
	}

	public ZKSpeedTest(String url, String testMethod) {
		this.url = url;
		this.testMethod = testMethod;
	}

	@Override
	public long test() {
		if (this.testMethod == null) {
			long start = System.currentTimeMillis();
			this.doTest();
			return System.currentTimeMillis() - start;
		}
		try {
			CuratorFramework client = ZKFactory.getZKClient(url);
			String rootPath = ZKFactory.getZkRootPath(url);
			// For method "del" the path is rootPath + instance id + "-zkspeedtest-del", so each
			// instance and method uses its own node.
			String p = rootPath + Instance.getInstanceId() + "-zkspeedtest-" + this.testMethod;
			// Existence is checked before the clock starts, so the check itself is not counted.
			Stat exists = client.checkExists().forPath(p);
			long start = System.currentTimeMillis();
			// When the node already exists nothing is created, and createTime covers only the
			// clock reads.
			if (exists == null) {
				client.create().withMode(CreateMode.PERSISTENT).forPath(p);
			}
			long createTime = System.currentTimeMillis() - start;
			start = System.currentTimeMillis();
			// Runs in every case, so the node does not remain after the test.
			client.delete().forPath(p);
			long delTime = System.currentTimeMillis() - start;
			return "del".equals(this.testMethod) ? delTime : createTime;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public void doTest() {
		try {
			CuratorFramework client = ZKFactory.getZKClient(url);
			String rootPath = ZKFactory.getZkRootPath(url);
			// The untimed path has no method suffix, so it never collides with the per-method
			// nodes.
			String p = rootPath + Instance.getInstanceId() + "-zkspeedtest";
			Stat exists = client.checkExists().forPath(p);
			if (exists == null) {
				client.create().withMode(CreateMode.PERSISTENT).forPath(p);
			}
			client.delete().forPath(p);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public String getName() {
		return "Zookeeper";
	}

	@Override
	public String getUrl() {
		return this.url;
	}

	@Override
	public String getDes() {
		return this.testMethod == null ? "createPath/del" : this.testMethod;
	}

	@Override
	public void getTestResult(TestResultInfo info) {
		try {
			long timestamp = test();
			info.setDes(getDes() + " " + getLastDetailTestInfo());
			// For example, 15 ms is above 10 and at most 20, so it gives status 2.
			if (timestamp >= 0 && timestamp <= 10) {
				info.setStatus(1);
			} else if (timestamp > 10 && timestamp <= 20) {
				info.setStatus(2);
			} else if (timestamp > 20) {
				info.setStatus(3);
			}
			info.setTimestap(timestamp);
		} catch (Exception e) {
			info.setTimestap(-1);
			info.setDes(getDes() + ",exception:" + e.getMessage());
		}
	}

	@Override
	public String getStatusDes() {
		return String.format(
				ResManager.loadKDString("正常：%1$s，慢：%2$s，超慢：%3$s", "SpeedTestStatusDes_0", "bos-eye-api-enterprise"),
				"<=10ms", ">10ms&<=20ms", ">20ms");
	}
}
