/*
 * Creates two database tests per data source from DataSourceFactory: a pooled
 * KDConnectionSpeedTest and a direct KDDriverConnectionSpeedTest, added to the list in that order.
 */
package kd.bos.eye.api.speedtest;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.datasource.DataSourceFactory;

public class KDConnectionTesterCreator implements TesterCreator {
	
	@Override
	public List<SpeedTest> getTesters() {
		List<SpeedTest> testls = new ArrayList<>();
		// Any failure ends the loop silently, and the tests built so far are returned.
		try {
			List<String[]> allDBInstanceDataSource = DataSourceFactory.getAllDBInstanceDataSource();
			// Each entry is read by position: 0 url, 1 user, 2 password, 3 tenant, 4 account, 5
			// route key. Only the pooled test uses positions 3 to 5.
			for (String[] strings : allDBInstanceDataSource) {
				KDDriverConnectionSpeedTest driverConnectionSpeedTest = new KDDriverConnectionSpeedTest(strings[0], strings[1]);
				driverConnectionSpeedTest.setPassword(strings[2]);
				
				// 连接池测试
				KDConnectionSpeedTest kdConnectionSpeedTest = new KDConnectionSpeedTest(strings[0], strings[1]);
				kdConnectionSpeedTest.setPassword(strings[2]);
				kdConnectionSpeedTest.setTenantId(strings[3]);
				kdConnectionSpeedTest.setAccountId(strings[4]);
				kdConnectionSpeedTest.setRouteKey(strings[5]);
				
				testls.add(kdConnectionSpeedTest);
				testls.add(driverConnectionSpeedTest);
				
			}
		}catch(Exception e) {
		}
		return testls;
	}

}
