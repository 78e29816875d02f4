/*
 * Reads RedisFactory's private static poolMap by reflection and creates one RedisSpeedTest per
 * pool key for each of set, get and del, so two pools give six testers.
 */
package kd.bos.eye.api.speedtest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通过反射获取redis发送器 再生成3个不同的redis指令测试
 *
 */
public class RedisTesterCreator implements TesterCreator {

	private static String[] methods = { "set", "get", "del" };

	@SuppressWarnings("unchecked")
	@Override
	public List<SpeedTest> getTesters() {
		List<SpeedTest> testls = new ArrayList<>();
		try {
			Class<?> redisfactorycl = Class.forName("kd.bos.redis.RedisFactory");
			Field field = redisfactorycl.getDeclaredField("poolMap");
			field.setAccessible(true);
			// The argument to field.get is ignored for a static field.
			Map<String, Object> poolmap = (Map<String, Object>) field.get(redisfactorycl);
			poolmap.forEach((k, v) -> {
				for (String m : methods) {
					testls.add(new RedisSpeedTest(k, m));
				}
			});
		} catch (Exception e) {

		}
		// If reflection or iteration fails, the testers added so far are returned, possibly none.
		return testls;
	}
}
