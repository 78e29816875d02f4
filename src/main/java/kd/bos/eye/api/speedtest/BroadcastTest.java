/*
 * Checks broadcast messaging by sending a random key to this class's onMessage on receivers, where
 * it is logged. A failed send doesn't throw; instead it replaces the description with the error
 * text, which getDes then returns.
 */
package kd.bos.eye.api.speedtest;

import java.util.UUID;

import kd.bos.context.OperationContextCreator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.broadcast.BroadcastService;

/**
 * 广播消息发送测试和接受测试
 * 
 */
public class BroadcastTest implements SpeedTest {

	/**
	 * A random hex key made once per instance, with the dashes removed.
	 */
	private volatile String key = UUID.randomUUID().toString().replace("-", "");
	
	private static final Log logger = LogFactory.getLog(BroadcastTest.class);
	
	/**
	 * Built once from key at construction. doTest overwrites it only on failure, and a later
	 * success never restores it.
	 */
	private String desc = "broad key :" + key;

	@Override
	public void doTest() {
		try {
			// The target is named by class name and method name; the key is the only argument,
			// matching onMessage's String parameter.
			BroadcastService.broadcastMessage(BroadcastTest.class.getName(), "onMessage", new Object[] { key });
		} catch (Exception e) {
			desc = "error: " + e.getMessage();
		}
	}
	
	
	public static void onMessage(String message) {
		// Ensures an operation context exists before logging.
		OperationContextCreator.getOrCreateDefault("broadcast");
		logger.info("receive broadcast message: " + message);
	}

	@Override
	public String getName() {
		return "BroadcastTest";
	}

	@Override
	public String getUrl() {
		return "BroadcastTest";
	}

	@Override
	public String getDes() {
		return desc;
	}

}
