/*
 * Times Redis commands against one pool identified by url. Without a testMethod, test() times a
 * set/get/del round trip on the shared key MAGIC. With a testMethod it seeds a per-method key,
 * times just that one command, then deletes the key. getTestResult grades the elapsed milliseconds
 * as status 1, 2 or 3 at 5/20 ms bounds.
 */
package kd.bos.eye.api.speedtest;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.instance.Instance;
import kd.bos.redis.JedisClient;
import kd.bos.redis.RedisFactory;

public class RedisSpeedTest implements SpeedTest {
	private String url;
	private String testMethod;
	/**
	 * Built from the instance id, so each instance touches its own keys; in single-command mode it
	 * serves as both key prefix and stored value.
	 */
	private static final String MAGIC = "speedtest-k-" + Instance.getInstanceId();

	public RedisSpeedTest(String url, String testKey) {
		this.url = url;
		this.testMethod = testKey;
	}

	public RedisSpeedTest(String url) {
		this.url = url;
	}

	@Override
	public long test() {
		if (this.testMethod == null) {
			long start = System.currentTimeMillis();
			this.doTest();
			return System.currentTimeMillis() - start;
		}
		try (JedisClient client = RedisFactory.getJedisClient(url);) {
			String key = MAGIC + "-" + this.testMethod;
			// Seeding before the clock starts gives get a value to read and del a key to remove,
			// so only the chosen command is measured.
			client.set(key, MAGIC);
			long start = System.currentTimeMillis();
			if ("set".equals(this.testMethod)) {
				client.set(key, MAGIC);
			} else if ("get".equals(this.testMethod)) {
				client.get(key);
			} else {
				// Any testMethod other than "set" or "get" is timed as del.
				client.del(key);
			}
			long testTime = System.currentTimeMillis() - start;
			// Cleanup after timing; for "del" the key is already gone, so this second delete finds
			// nothing.
			client.del(key);
			return testTime;
		}
	}

	@Override
	public void doTest() {
		try (JedisClient client = RedisFactory.getJedisClient(url)) {
			client.set(MAGIC, MAGIC);
			client.get(MAGIC);
			client.del(MAGIC);
		}
	}

	@Override
	public String getName() {
		return "Redis";
	}

	@Override
	public String getUrl() {
		// Drops the part after the last '/', so a url ending in "/0" is shown without that suffix.
		int i = this.url.lastIndexOf('/');
		return i != -1 ? this.url.substring(0, i) : this.url;
	}

	@Override
	public String getDes() {
		return this.testMethod == null ? "set/get/del" : this.testMethod;
	}

	@Override
	public void getTestResult(TestResultInfo info) {
		try {
			long timestamp = test();
			info.setDes(getDes() + " " + getLastDetailTestInfo());
			// For example, 12 ms is above 5 and at most 20, so it gives status 2.
			if (timestamp >= 0 && timestamp <= 5) {
				info.setStatus(1);
			} else if (timestamp > 5 && timestamp <= 20) {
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
				"<=5ms", ">5ms&<=20ms", ">20ms");
	}
}
