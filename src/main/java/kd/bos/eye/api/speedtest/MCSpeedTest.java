/*
 * Measures a call to the MC data service: doTest sends the cluster name and a fresh random key to
 * the fixed API path, and the inherited test() times it. getTestResult grades the elapsed
 * milliseconds as status 1, 2 or 3 against 250/500 ms bounds, or records -1 and the exception text
 * when the call fails.
 */
package kd.bos.eye.api.speedtest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dc.utils.MCApiUtil;
import kd.bos.exception.KDException;
import kd.bos.instance.Instance;

public class MCSpeedTest implements SpeedTest {
	private String url;
	public final static String MC_API_GET_MC_DATA = "/kapi/app/mc/DataSaveGetService";

	public MCSpeedTest(String url) {
		this.url = url;
	}

	@Override
	public void doTest() {
		Map<String, Object> map = new HashMap<>(3);
		map.put("DCID", Instance.getClusterName());
		// A new random key on every call means each run asks for data under a key that no earlier
		// run used.
		map.put("key", UUID.randomUUID().toString());
		try {
			MCApiUtil.getMCAPIInfo(MC_API_GET_MC_DATA, true, null, map);
		} catch (Exception e) {
			// A KDException whose error code is "626" ends the call normally, so it is timed like
			// a success; any other exception is rethrown and later reported by getTestResult as
			// -1.
			if (e instanceof KDException) {
				KDException exception = (KDException) e;
				if ("626".equals(exception.getErrorCode().getCode())) {
					return;
				}
			}
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public String getName() {
		return "MC";
	}

	@Override
	public String getUrl() {
		return this.url;
	}

	@Override
	public String getDes() {
		return "test getMCAPIInfo";
	}

	@Override
	public void getTestResult(TestResultInfo info) {
		try {
			long timestamp = test();
			info.setDes(getDes() + " " + getLastDetailTestInfo());
			// For example, 300 ms falls in the second branch and gives status 2; a negative value
			// matches no branch and leaves the status the caller preset.
			if (timestamp >= 0 && timestamp <= 250) {
				info.setStatus(1);
			} else if (timestamp > 250 && timestamp <= 500) {
				info.setStatus(2);
			} else if (timestamp > 500) {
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
				"<=250ms", ">250ms&<=500ms", ">500ms");
	}
}
