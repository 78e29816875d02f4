/*
 * Runs every registered component tester in parallel and collects their results. On each test()
 * call the creators registered in the static block are asked for fresh testers, and each tester
 * gets a preset TestResultInfo. Each check runs on the "speedtest" pool while the caller waits at
 * most six seconds on a latch. Results come back in registration order whether or not they have
 * finished.
 */
package kd.bos.eye.api.speedtest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import kd.bos.context.OperationContextCreator;
import kd.bos.eye.api.speedtest.mq.MqTesterCreator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;

public class SpeedTestExecuter {
	private static final Log log = LogFactory.getLog(SpeedTestExecuter.class);
	private static SpeedTestExecuter instance = new SpeedTestExecuter();
	/*
	 * 扩展器
	 */
	private static List<TesterCreator> testers = new ArrayList<>();

	static {
		// Registration order decides the order of rows in the response.
		registerTester(new RedisTesterCreator());
		registerTester(new ZKTesterCreator());
		registerTester(new KDConnectionTesterCreator());
		registerTester(new MqTesterCreator());
		registerTester(new MCTesterCreator());
		registerTester(new FileServerTesterCreator());
		registerTester(new BroadcastTesterCreator());
	}

	public static List<TestResultInfo> test() {
		List<SpeedTest> testls = instance.getSpeedTesters();
		List<TestResultInfo> testResult = new ArrayList<>();
		// One count per tester; with no testers the latch starts at zero and await returns at
		// once.
		CountDownLatch latch = new CountDownLatch(testls.size());
		testls.forEach(v -> {
			TestResultInfo tri = new TestResultInfo();
			tri.setName(v.getName());
			tri.setUrl(v.getUrl());
			// Presets -1 so any test still running at the deadline is reported as unfinished.
			tri.setTimestap(-1);
			tri.setStatus(-1);
			tri.setStatusDes(v.getStatusDes());
			testResult.add(tri);
			ThreadPools.executeOnce("speedtest", () -> {
				// The worker writes into tri, the same object already in testResult, so late
				// finishers can still change entries after the list has been returned.
				v.getTestResult(tri);
				latch.countDown();
			});
			// Pauses about 10 microseconds between submissions.
			LockSupport.parkNanos(10000);
		});
		try {
			// On timeout the partial list is returned after a warning.
			boolean await = latch.await(6, TimeUnit.SECONDS);
			if (!await) {
				OperationContextCreator.getOrCreateForBos();
				log.warn("speed test is Interrupted");
			}
			return testResult;
		} catch (InterruptedException e) {
			return testResult;
		}
	}

	public static void registerTester(TesterCreator tester) {
		testers.add(tester);
	}

	private List<SpeedTest> getSpeedTesters() {
		List<SpeedTest> ls = new ArrayList<>();
		// Creators are queried on every call, so pools added or removed since the last run are
		// reflected.
		testers.forEach(tester -> {
			ls.addAll(tester.getTesters());
		});
		return ls;
	}
}
