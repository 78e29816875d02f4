/*
 * Times a select 1 round trip over a connection from KDDriverUtil.connect, built from the url and
 * the user and password properties. The time is split into connect, prepare, execute-and-read and
 * close steps. doTest leaves the total in testTime and the step list in lastDetailTestInfo; test()
 * runs it and returns the total. getTestResult rates that total against thresholds, which the
 * constructor raises for Oracle urls.
 */
package kd.bos.eye.api.speedtest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ksql.shell.KDDriverUtil;
import kd.bos.monitor.testspeed.DetailSpeedItem;
import kd.bos.util.resource.Resources;

/**
 * 
 * 数据库非连接池连接测试
 * 
 *
 */
public class KDDriverConnectionSpeedTest implements SpeedTest {

	private String url;
	private String user;
	
	private String lastDetailTestInfo = "";
	
	Properties p = new Properties();
	
	/**
	 * Defaults are 50 and 100 ms; Oracle urls get 100 and 150. For example, a 120 ms total rates 3
	 * on a default url but 2 on an Oracle url.
	 */
	private int slow = 50;
	private int superSlow = 100;
	
	private boolean isOracle = false;
	
	private long testTime;
	
	public KDDriverConnectionSpeedTest(String url, String user) {
		this.url = url;
		this.user = user;
		// Uses the same prefix cut as getUrl, so a url whose part after ":jdbc:" starts with
		// "oracle" switches the thresholds.
		String name = url.substring(url.indexOf(":jdbc:") + 6);
		if (name.startsWith("oracle")) {
			slow = 100;
			superSlow = 150;
			isOracle = true;
		}
	}

	@Override
	public void doTest() {
		try {
			// user is put into p on every run. password is sent only if setPassword ran first.
			p.setProperty("user", user);
			List<DetailSpeedItem> ls = new ArrayList<>(2);
			StringBuilder builder = new StringBuilder(Resources.getString("测试语句：select 1", "DBSpeedTest_0", "bos-eye-api-enterprise"));	
			builder.append("\n");
			long totalTime = 0;
			long spend = 0;
			// l marks the start of each step and is reset after it, so each spend covers a single
			// step.
			long l = System.currentTimeMillis();
			try(Connection con = KDDriverUtil.connect(url, p)){
				spend = System.currentTimeMillis() - l;
				totalTime += spend;
				ls.add(new DetailSpeedItem("getConnection", spend));
				l = System.currentTimeMillis();
				PreparedStatement st = con.prepareStatement("select 1");
				try(PreparedStatement st1 = st){
					spend = System.currentTimeMillis() - l;
					totalTime += spend;
					ls.add(new DetailSpeedItem("prepareStatement", spend));
					l = System.currentTimeMillis();
					ResultSet rs = st1.executeQuery();
					try(ResultSet rs1 = rs){
						// Fetching the first value keeps the reading of the result inside the
						// executeQuery step.
						if (rs.next()) {
		                    rs.getString(1);
		                }
       
						spend = System.currentTimeMillis() - l;
						totalTime += spend;
						ls.add(new DetailSpeedItem("executeQuery", spend));
						// Restarted so that the closing of the result set, statement and
						// connection by the try blocks counts as closeConnection.
						l = System.currentTimeMillis();
					}
				}
			}
			spend = System.currentTimeMillis() - l;
			totalTime += spend;
            // Reached only when every step succeeded; a failure skips this and leaves the previous
            // total in place.
            testTime = totalTime;
            ls.add(new DetailSpeedItem("closeConnection", spend));
			ls.forEach(i -> builder.append(i.toString()).append("\n"));
			lastDetailTestInfo = builder.toString();
		}catch (Exception e) {			
			// Failures become unchecked and reach the catch in getTestResult.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public String getName() {
		return "DbConnection";
	}

	@Override
	public String getUrl() {
		String name = url.substring(url.indexOf(":jdbc:") + 6);
		if (name.startsWith("oracle")) return name.split("\\?")[0] + "$" + user;
		return name.split("\\?")[0];
	}

	@Override
	public String getDes() {
		return Resources.getString("测试类型：非连接池", "DBSpeedTest_2", "bos-eye-api-enterprise") + "\n";
	}

	@Override
	public String getLastDetailTestInfo() {
		return lastDetailTestInfo;
	}

	public void setPassword(String password) {
		p.setProperty("password", password);
	}

	@Override
    public void getTestResult(TestResultInfo info) {
		try {
			long timestamp = test();
			info.setDes(getDes() + " " + getLastDetailTestInfo());
			// Status 1 up to slow, 2 up to superSlow, 3 above; negative leaves status unset.
			if (timestamp >= 0 && timestamp <= slow)
			    info.setStatus(1);
			else if (timestamp > slow && timestamp <= superSlow)
			    info.setStatus(2);
			else if (timestamp > superSlow)
			    info.setStatus(3);
			info.setTimestap(timestamp);
		}catch(Exception e) {
			// -1 and the exception message replace the result, and no status is set.
			info.setTimestap(-1);
			info.setDes(getDes() + ",exception:" + e.getMessage());
		}
		
	}

	@Override
	public String getStatusDes() {
		// These texts mirror the values in slow and superSlow; changing those fields does not
		// update the strings.
		if (isOracle) return String.format(ResManager.loadKDString("正常：%1$s，慢：%2$s，超慢：%3$s",
				"SpeedTestStatusDes_0", "bos-eye-api-enterprise"), "<=100ms", ">100ms&<=150ms", ">150ms");
		return String.format(ResManager.loadKDString("正常：%1$s，慢：%2$s，超慢：%3$s",
				"SpeedTestStatusDes_0", "bos-eye-api-enterprise"), "<=50ms", ">50ms&<=100ms", ">100ms");
	}

    @Override
    public long test() {
        doTest();
        return testTime;
    }

}
