/*
 * Measures the connection pool by timing four steps of a select 1 round trip: getting a pooled
 * connection, preparing the statement, executing and reading, and closing. doTest looks up the
 * data source from the tenant, account and route key set beforehand. It stores the summed
 * milliseconds in testTime and a per-step text in lastDetailTestInfo. test() runs doTest and
 * returns that sum, and getTestResult turns the sum into a status.
 */
package kd.bos.eye.api.speedtest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import kd.bos.db.datasource.DataSourceFactory;
import kd.bos.db.datasource.DataSourceInfo;
import kd.bos.monitor.testspeed.DetailSpeedItem;
import kd.bos.util.resource.Resources;

/**
 * 
 * 数据库连接池连接测试
 * 
 * 分步统计获取连接、创建语句、执行查询和关闭连接的耗时，
 * 总耗时在10ms（含）以内为正常，10ms~100ms（含）为慢，其他均为超慢。
 * 
 * 
 */
public class KDConnectionSpeedTest implements SpeedTest {

	private String url;
	private String user;
	
	private String lastDetailTestInfo = "";
	
	Properties p = new Properties();
	
	private String tenantId;// 租户id
	private String accountId;// 帐套id
	private String routeKey;// 路由key
	
	/**
	 * For example, a 37 ms total exceeds slow but not superSlow, so getTestResult sets status 2.
	 */
	private int slow = 10;
	private int superSlow = 100;
	
	private long testTime;
	
	public KDConnectionSpeedTest(String url, String user) {
		this.url = url;
		this.user = user;
	}

	@Override
	public void doTest() {
		try {
			p.setProperty("user", user);
			List<DetailSpeedItem> ls = new ArrayList<>(2);
			StringBuilder builder = new StringBuilder(Resources.getString("测试语句：select 1", "DBSpeedTest_0", "bos-eye-api-enterprise"));	
			builder.append("\n");
			long totalTime = 0;
			long spend = 0;
			// l marks the start of each step and is reset after every step, so each spend covers
			// one step only.
			long l = System.currentTimeMillis();
			DataSourceInfo dataSourceInfo = DataSourceFactory.getDataSource(tenantId, routeKey, accountId, false);
			try(Connection con = dataSourceInfo.getDataSource().getConnection()){
				spend = System.currentTimeMillis() - l;
				totalTime += spend;
				ls.add(new DetailSpeedItem("getConnection", spend));
				l = System.currentTimeMillis();
				// The statement is prepared outside the try-with-resources and then wrapped, so it
				// is closed when the inner block exits.
				PreparedStatement st = con.prepareStatement("select 1");
				try(PreparedStatement st1 = st){
					spend = System.currentTimeMillis() - l;
					totalTime += spend;
					ls.add(new DetailSpeedItem("prepareStatement", spend));
					l = System.currentTimeMillis();
					ResultSet rs = st1.executeQuery();
					try(ResultSet rs1 = rs){
						// Reads the first value so that the executeQuery step includes fetching
						// the result, not just execution.
						if (rs.next()) {
		                    rs.getString(1);
		                }
       
						spend = System.currentTimeMillis() - l;
						totalTime += spend;
						ls.add(new DetailSpeedItem("executeQuery", spend));
						// Restarted here so that the next spend covers the closing of the result
						// set, statement and connection as the try blocks exit.
						l = System.currentTimeMillis();
					}
				}
			}
			spend = System.currentTimeMillis() - l;
			totalTime += spend;
			// Set only on success. On an exception, testTime keeps the previous run's value and
			// the error goes up instead.
			testTime = totalTime;
			ls.add(new DetailSpeedItem("closeConnection", spend));
			ls.forEach(i -> builder.append(i.toString()).append("\n"));
			lastDetailTestInfo = builder.toString();
		}catch (Exception e) {			
			// Wraps every failure as unchecked, so test() throws and getTestResult's catch reports
			// it.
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
		return Resources.getString("测试类型：连接池", "DBSpeedTest_1", "bos-eye-api-enterprise") + "\n";
	}

	@Override
	public String getLastDetailTestInfo() {
		return lastDetailTestInfo;
	}

	public void setPassword(String password) {
		p.setProperty("password", password);
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setRouteKey(String routeKey) {
		this.routeKey = routeKey;
	}

	@Override
    public void getTestResult(TestResultInfo info) {
		try {
			// Runs doTest through test(); the description is updated only after a run that
			// succeeds.
			long timestamp = test();
			info.setDes(getDes() + " " + getLastDetailTestInfo());
			// A negative total matches no branch and leaves the status unset.
			if (timestamp >= 0 && timestamp <= slow)
			    info.setStatus(1);
			else if (timestamp > slow && timestamp <= superSlow)
			    info.setStatus(2);
			else if (timestamp > superSlow)
			    info.setStatus(3);
			info.setTimestap(timestamp);
		}catch(Exception e) {
			// -1 marks a failed run; no status is set on this path.
			info.setTimestap(-1);
			info.setDes(getDes() + ",exception:" + e.getMessage());
		}
		
	}

	@Override
	public long test() {
		doTest();
		return testTime;
	}

}
