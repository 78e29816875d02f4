/*
 * Walks ZKFactory.poolMap and creates a createPath and a del ZKSpeedTest for each pool key, so
 * three pools yield six testers and an empty map yields an empty list.
 */
package kd.bos.eye.api.speedtest;

import java.util.ArrayList;
import java.util.List;

import kd.bos.zk.ZKFactory;

/**
 * 遍历zk客户端池 再生成2个不同的zk指令执行测试
 *
 */
public class ZKTesterCreator implements TesterCreator {

	private static String[] methods = { "createPath", "del" };

	@Override
	public List<SpeedTest> getTesters() {
		List<SpeedTest> testls = new ArrayList<>();
		ZKFactory.poolMap.forEach((k, v) -> {
			for (String m : methods) {
				testls.add(new ZKSpeedTest(k, m));
			}
		});
		return testls;
	}
}
