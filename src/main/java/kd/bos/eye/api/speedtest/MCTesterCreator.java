/*
 * Builds exactly one MC tester whose url comes from the system property mc.server.url; when that
 * property is unset the url is null, which only changes what getUrl reports.
 */
package kd.bos.eye.api.speedtest;

import java.util.Collections;
import java.util.List;

public class MCTesterCreator implements TesterCreator {
	private static final String CONFIG_KEY_MC_SERVER_URL = "mc.server.url";

	@Override
	public List<SpeedTest> getTesters() {
		String url = System.getProperty(CONFIG_KEY_MC_SERVER_URL);
		return Collections.singletonList(new MCSpeedTest(url));
	}
}
