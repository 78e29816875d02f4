/*
 * Supplies exactly one BroadcastTest, created new on each getTesters call, in an immutable list.
 */
package kd.bos.eye.api.speedtest;

import java.util.Collections;
import java.util.List;

/**
 * 广播测试工厂
 * 
 * 
 */
public class BroadcastTesterCreator implements TesterCreator {

	@Override
	public List<SpeedTest> getTesters() {
		return Collections.singletonList(new BroadcastTest());
	}

}
