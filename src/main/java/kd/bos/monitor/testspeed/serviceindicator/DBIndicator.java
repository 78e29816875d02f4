/*
 * Rates the node's database access by timing one randomly chosen connection tester per scheduled
 * run. getHealthLevel maps the running average onto health levels using thresholds from the nested
 * item config. More than three unfinished tests is reported as overload before the average is
 * consulted, and doTest skips testing once more than five are pending. The config registers
 * metadata for the three threshold fields, and getIndicatorConfig hands it to the configuration
 * framework.
 */
package kd.bos.monitor.testspeed.serviceindicator;

import java.security.SecureRandom;
import java.util.List;

import kd.bos.bundle.BosRes;
import kd.bos.eye.api.speedtest.KDConnectionTesterCreator;
import kd.bos.eye.api.speedtest.SpeedTest;
import kd.bos.mservice.monitor.HealthLevel;
import kd.bos.mservice.monitor.healthmanage.config.CommonIndicatorItemConfig;
import kd.bos.mservice.monitor.healthmanage.config.ConfigItemMeta;
import kd.bos.mservice.monitor.healthmanage.config.IndicatorConfigurable;
import kd.bos.mservice.monitor.healthmanage.config.IndicatorItemConfig;

public class DBIndicator extends AbstractIndicator implements IndicatorConfigurable {

    private KDConnectionTesterCreator creator = new KDConnectionTesterCreator();
    private final SecureRandom random = new SecureRandom();
    private ItemConfig config=new ItemConfig();
    @Override
    public HealthLevel getHealthLevel() {
        // More than three pending tests means the database is not answering, so the possibly stale
        // average is ignored.
        if (count.get() > 3) {
            return HealthLevel.OVERLOAD;
        }
        // Example with the field defaults 200/500/2000: an average of 350 ms fails the first check
        // and passes the second, giving BUSY.
        int avgMs=getAvgMs();
        if(avgMs<=config.normalMaxValue) {
            return HealthLevel.NORMAL;
        }
        if(avgMs<=config.busyMaxValue) {
            return HealthLevel.BUSY;
        }
        if(avgMs<=config.overloadMaxValue) {
            return HealthLevel.OVERLOAD;
        }
        return HealthLevel.OVERLOAD;
    }
    @Override
    public String getName() {
        return "db";
    }

    @Override
    public String getDesc() {
        return getName()+":"+BosRes.get("bos-eye-api-enterprise", "DBIndicator_1",
                "当前节点访问DB的时间，当超过阀值时，该节点比较繁忙或者过载");
    }

    @Override
    public void doTest() {
        // count already includes this run, because touch incremented it before scheduling. A
        // skipped run returns normally, so its near-zero time is still folded into the average.
        if(count.get()>5) {
            return;
        }
        List<SpeedTest> testers=creator.getTesters();
        // nextInt throws on an empty tester list; the task in touch catches that and records it as
        // a 100000 ms failure.
        int index=random.nextInt(testers.size());
        testers.get(index).doTest();
    }

    @Override
    public boolean isOnlyMservice() {
        return true;

    }
    @Override
    public String getHealthDetail() {
        if(count.get()>3) {
            return "over 3 times speedTest not response";
        }
        return "avg access test time(ms):" + this.getAvgMs();
    }
	@Override
	public boolean $configEnable() {
		return config.isEnable();
	}
	/**
	 * Thresholds in milliseconds that getHealthLevel reads directly from these fields.
	 */
	private static class ItemConfig extends CommonIndicatorItemConfig{
		
		private int normalMaxValue=200;
		private int busyMaxValue=500;
		private int overloadMaxValue=2000;
		@Override
		public void initFieldMeta() {
			super.initFieldMeta();
			ConfigItemMeta normalMaxValueFiledMeta =new  ConfigItemMeta("normalMaxValue").withDefaultValue(200).withDisplayLabelName(
					BosRes.get("bos-eye-api-enterprise","DBIndicator_2","正常最大响应时间(ms)"));
			initInfosMap.put(normalMaxValueFiledMeta.getFiledName(), normalMaxValueFiledMeta);
			ConfigItemMeta busyMaxValueFiledMeta =new  ConfigItemMeta("busyMaxValue").withDefaultValue(500).withDisplayLabelName(
					BosRes.get("bos-eye-api-enterprise","DBIndicator_3","繁忙最大响应时间(ms)"));
			initInfosMap.put(busyMaxValueFiledMeta.getFiledName(), busyMaxValueFiledMeta);	
			ConfigItemMeta overloadMaxValueFiledMeta =new  ConfigItemMeta("overloadMaxValue").withDefaultValue(1000).withDisplayLabelName(
					BosRes.get("bos-eye-api-enterprise","DBIndicator_4","过载最大响应时间(ms)"));
			initInfosMap.put(overloadMaxValueFiledMeta.getFiledName(), overloadMaxValueFiledMeta);
		}				
	}
	@Override
	public IndicatorItemConfig getIndicatorConfig() {
		return config;
	}
}
