/*
 * Rates the node's Redis access by timing a remove, put and get of a per-instance key in the
 * distributed sessionless cache, then maps the result to health levels. A recorded test exception
 * takes precedence: it is handed to the RedisAssistDiagnose singleton, and the level is ERROR when
 * checkException classed it as unrecoverable, otherwise OVERLOAD. Without an exception, the
 * backlog and running average decide. Averages above busyMaxValue become OVERLOAD only when more
 * than two recent times exceed overloadMaxValue. Exceptions produce a pause action plus, if
 * autoRestart is set, a restart action; autoRestart is on by default when running inside a
 * container.
 */
package kd.bos.monitor.testspeed.serviceindicator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.bundle.BosRes;
import kd.bos.cache.CacheConfigKeys;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.instance.Instance;
import kd.bos.mservice.monitor.HealthLevel;
import kd.bos.mservice.monitor.action.Action;
import kd.bos.mservice.monitor.action.ActionFactory;
import kd.bos.mservice.monitor.action.ActionParam;
import kd.bos.mservice.monitor.assistant.RedisAssistDiagnose;
import kd.bos.mservice.monitor.healthmanage.config.CommonIndicatorItemConfig;
import kd.bos.mservice.monitor.healthmanage.config.ConfigItemMeta;
import kd.bos.mservice.monitor.healthmanage.config.IndicatorConfigurable;
import kd.bos.mservice.monitor.healthmanage.config.IndicatorItemConfig;
import kd.bos.util.EnvUtils;

import redis.clients.jedis.exceptions.JedisClusterException;
import redis.clients.jedis.exceptions.JedisConnectionException;

public class RedisIndicator extends AbstractIndicator implements IndicatorConfigurable{

	private DistributeSessionlessCache dcache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
	/**
	 * Filled lazily by getRedisUrl and reused afterwards.
	 */
	private String cacheUrl = null;
	private RedisAssistDiagnose assist = RedisAssistDiagnose.getInstance();
	private ItemConfig config=new ItemConfig();
	/**
	 * Built from the application name and instance id, so nodes sharing one Redis each test their
	 * own key.
	 */
	private static final String redisKey="redishealthtest_" + Instance.getAppName() + "_" + Instance.getInstanceId();
	@Override
	public HealthLevel getHealthLevel() {
		if(this.getTestException()!=null) {
			assist.setException(this.getTestException());
			return this.isError()?HealthLevel.ERROR: HealthLevel.OVERLOAD;
		}
		// Clears the exception the assistant held from an earlier failure once this indicator no
		// longer records one.
		assist.setException(null);
		if(count.get()>3) {
			assist.setHealthDetail(getHealthDetail());
			return HealthLevel.OVERLOAD;
		}
		// The order matters: the exception and backlog checks come first, so the average only
		// decides when tests are completing without failure.
		int avgMs=getAvgMs();		
		if(avgMs<=config.normalMaxValue) {
			return HealthLevel.NORMAL;
		}
		if(avgMs<=config.busyMaxValue) {
			return HealthLevel.BUSY;
		}
		if(avgMs<=config.overloadMaxValue) {
			// Example with defaults 50/100/1000: an average of 400 ms with recent times [300,
			// 1200, 1500, 1100, 200] has three above 1000, giving OVERLOAD; with only two it stays
			// BUSY.
			if(getOverTimeCount(config.overloadMaxValue)>2){
				assist.setHealthDetail(this.getTestTime());
				return HealthLevel.OVERLOAD;
			}
			return HealthLevel.BUSY;
		}
		// Averages above overloadMaxValue use the same rule, so a high average caused by one or
		// two slow samples is still only BUSY.
		if(getOverTimeCount(config.overloadMaxValue)>2){
			assist.setHealthDetail(this.getTestTime());
			return HealthLevel.OVERLOAD;
		}		
		return HealthLevel.BUSY;
	}

	@Override
	public String getName() {
		return "redis";
	}

	@Override
	public String getDesc() {
		return getName()+":"+BosRes.get("bos-eye-api-enterprise", "RedisIndicator_1",
				"当前节点访问redis的时间，当超过阀值时，该节点比较繁忙或者过载");
	}

	@Override
	public void doTest() {
		// Removing first makes each run a full write and read round trip; the caller times all
		// three calls together.
		dcache.remove(redisKey);
		dcache.put(redisKey,Instance.getInstanceId(), 60);		
		dcache.get(redisKey);
	}

	// connection problems and redis loading/readonly states are treated as recoverable
	@Override
	protected boolean checkException(Exception e) {
		// Setting the system property bos.redis.indicator.errorcanrecover to true makes every
		// failure recoverable, so a failing Redis reports OVERLOAD rather than ERROR.
		if ("true".equals(System.getProperty("bos.redis.indicator.errorcanrecover", "false"))) {
			return false;
		}
		// Failures that are not KDException have no error code and can only be classed as
		// recoverable by the cause check below.
		ErrorCode code=e instanceof KDException ? ((KDException)e).getErrorCode() : null;
		boolean isError;
		String msg=e.getMessage();
		// Recoverable when the error code is unavailable or connection, the message shows loading
		// or read-only, or the cause is a Jedis connection or cluster exception.
		if(e instanceof KDException &&
			(BosErrorCode.redisNotAvailable.equals(code) || BosErrorCode.redisConnection.equals(code)
			|| msg!=null && (msg.indexOf("LOADING Redis is loading")>=0 || msg.indexOf("READONLY")>=0) )
		||e.getCause() instanceof JedisConnectionException || e.getCause() instanceof JedisClusterException) {
			isError=false;
		}else {
			isError = true;
		}
		return isError;
	}

	@Override
	public boolean isOnlyMservice() {
		return false;
	}

	@Override
	public String getHealthDetail() {
		if(count.get()>3) {
			return "over 3 times speedTest not response";
		}
		Throwable th=this.getTestException();
		// The Redis address and exception message are appended only while a test exception is
		// recorded.
		return "avg access time(ms): " + this.getAvgMs() + (th == null ?"" : this.getRedisUrl()+","+th.getMessage());
	}

	private String getRedisUrl() {
		if (cacheUrl != null) {
			return cacheUrl;
		}
		// Keeps the part before the first slash, so "a:6379/0" gives "a:6379". A value without a
		// slash, or with one at the start, is kept whole. The result is cached, so the property is
		// read only once.
		String url = System.getProperty(CacheConfigKeys.getSessionlessConfigKey(null), "");
		int index = url.indexOf('/');
		if (index > 0) {
			cacheUrl = url.substring(0, index);
		} else {
			cacheUrl = url;
		}
		return cacheUrl;
	}
	@Override
	public boolean $configEnable() {
		return config.isEnable();
	}
	private static class ItemConfig extends CommonIndicatorItemConfig{
		
		private int normalMaxValue=50;
		private int busyMaxValue=100;
		private int overloadMaxValue=1000;
		/**
		 * Automatic restart defaults to on only when EnvUtils reports a container environment; the
		 * field metadata below uses the same check.
		 */
		private boolean autoRestart= EnvUtils.isRunningInsideContainer();
		private int restartAfterSeconds=60;
		@Override
		public void initFieldMeta() {
			super.initFieldMeta();
			ConfigItemMeta normalMaxValueFiledMeta =new  ConfigItemMeta("normalMaxValue").withDefaultValue(50).withDisplayLabelName(
					BosRes.get("bos-eye-api-enterprise","RedisIndicator_2","正常最大阀值(ms)"));
			initInfosMap.put(normalMaxValueFiledMeta.getFiledName(), normalMaxValueFiledMeta);
			ConfigItemMeta busyMaxValueFiledMeta =new  ConfigItemMeta("busyMaxValue").withDefaultValue(100).withDisplayLabelName(
					BosRes.get("bos-eye-api-enterprise","RedisIndicator_3","繁忙最大阀值(ms)"));
			initInfosMap.put(busyMaxValueFiledMeta.getFiledName(), busyMaxValueFiledMeta);	
			ConfigItemMeta overloadMaxValueFiledMeta =new  ConfigItemMeta("overloadMaxValue").withDefaultValue(1000).withDisplayLabelName(
					BosRes.get("bos-eye-api-enterprise","RedisIndicator_4","过载最大阀值(ms)"));
			initInfosMap.put(overloadMaxValueFiledMeta.getFiledName(), overloadMaxValueFiledMeta);	
			ConfigItemMeta autoRestartFiledMeta =new  ConfigItemMeta("autoRestart").withDefaultValue(EnvUtils.isRunningInsideContainer()).withDisplayLabelName(
					BosRes.get("bos-eye-api-enterprise","RedisIndicator_5","异常自动重启"));
			initInfosMap.put(autoRestartFiledMeta.getFiledName(), autoRestartFiledMeta);
			ConfigItemMeta restartAfterSecondsFiledMeta =new  ConfigItemMeta("restartAfterSeconds").withDefaultValue(60).withDisplayLabelName(
					BosRes.get("bos-eye-api-enterprise","RedisIndicator_6","重启延迟(s)"));
			initInfosMap.put(restartAfterSecondsFiledMeta.getFiledName(), restartAfterSecondsFiledMeta);
		}				
	}
	@Override
	public IndicatorItemConfig getIndicatorConfig() {
		return config;
	}
	@Override
    public Set<String> getAssistDiagnoseType(){
	    Set<String> s=new HashSet<>(2);
	    // Requests the Redis assistant's diagnosis plus backend thread stacks.
	    s.add("redisAssist");
	    s.add("backendthreadstack");	    
	    return s;
	}
    @Override
    public List<Action> actionsWhenExceptions() {
        List<Action> ls=new ArrayList<>(2);
        // Same pause-then-optional-restart list as the RabbitMQ indicator, with a 60 second
        // default wait. Each getHealthDetail call re-evaluates the recorded exception and backlog.
        int level=this.getHealthLevel().getLevel();
        ls.add(ActionFactory.getExcutor("pause").withParam(new ActionParam()
                .withIndicator(getName()).withDesc(getHealthDetail()).withLevel(level)));
        if(config.autoRestart) {
            ls.add(ActionFactory.getExcutor("restart").withParam(new ActionParam()
                    .withIndicator(getName()).withDesc(getHealthDetail()).withWaitSeconds(config.restartAfterSeconds).withLevel(level)));
        }
        return ls;        
    }
}
