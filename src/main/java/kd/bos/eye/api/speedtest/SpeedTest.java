/*
 * Contract for one component check: implementations supply doTest, name, url and description. The
 * defaults time doTest in wall-clock milliseconds and grade the result as status 1, 2 or 3 at
 * 10/100 ms bounds, recording -1 on exception.
 */
package kd.bos.eye.api.speedtest;

import kd.bos.dataentity.resource.ResManager;

public interface SpeedTest {
	void doTest();

	String getName();

	default String getLastDetailTestInfo() {
		return "";
	}

	String getUrl();

	String getDes();

	default long test() {
		long start = System.currentTimeMillis();
		this.doTest();
		return System.currentTimeMillis() - start;
	}

	default void getTestResult(TestResultInfo info) {
		try {
			long timestamp = test();
			// With the default empty detail text, the description ends in a trailing space.
			info.setDes(getDes() + " " + getLastDetailTestInfo());
			if (timestamp >= 0 && timestamp <= 10) {
				info.setStatus(1);
			} else if (timestamp > 10 && timestamp <= 100) {
				info.setStatus(2);
			} else if (timestamp > 100) {
				info.setStatus(3);
			}
			info.setTimestap(timestamp);
		} catch (Exception e) {
			// Status is not touched here, so it keeps whatever the caller preset.
			info.setTimestap(-1);
			info.setDes(getDes() + ",exception:" + e.getMessage());
		}
	}

	default String getStatusDes() {
		return String.format(
				ResManager.loadKDString("正常：%1$s，慢：%2$s，超慢：%3$s", "SpeedTestStatusDes_0", "bos-eye-api-enterprise"),
				"<=10ms", ">10ms&<=100ms", ">100ms");
	}
}
