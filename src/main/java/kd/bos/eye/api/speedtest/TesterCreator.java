package kd.bos.eye.api.speedtest;

import java.util.List;

/**
 * 测试器创建器
 */
@FunctionalInterface
public interface TesterCreator {
	/**
	 * 获取需要执行测试对象
	 */
	List<SpeedTest> getTesters();
}
