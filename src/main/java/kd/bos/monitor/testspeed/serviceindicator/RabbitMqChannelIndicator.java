/*
 * Reports the node's RabbitMQ channel health from ChannelFactory's count of channel requests that
 * returned null. It runs no test of its own, so touch does nothing. A count of zero is NORMAL and
 * lets the node respond, any positive count is BUSY, and a count above maxTryCount is ERROR. When
 * the monitor asks for actions on exceptions, it gets a pause action and, if autoRestart is set, a
 * restart action. Both actions are tagged with the current level and detail. For diagnosis, the
 * indicator requests the "stack" assist type.
 */
package kd.bos.monitor.testspeed.serviceindicator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.bundle.BosRes;
import kd.bos.mq.rabbit.ChannelFactory;
import kd.bos.mservice.monitor.HealthLevel;
import kd.bos.mservice.monitor.action.Action;
import kd.bos.mservice.monitor.action.ActionFactory;
import kd.bos.mservice.monitor.action.ActionParam;
import kd.bos.mservice.monitor.healthmanage.config.CommonIndicatorItemConfig;
import kd.bos.mservice.monitor.healthmanage.config.ConfigItemMeta;
import kd.bos.mservice.monitor.healthmanage.config.IndicatorConfigurable;
import kd.bos.mservice.monitor.healthmanage.config.IndicatorItemConfig;
import kd.bos.mservice.monitor.items.Indicator;

public class RabbitMqChannelIndicator implements Indicator,IndicatorConfigurable{

    private ItemConfig config=new ItemConfig();
    @Override
    public HealthLevel getHealthLevel() {
        int count=getNullChannelCount();
        // With the default maxTryCount of 20, a count of 20 is still BUSY and 21 becomes ERROR.
        if(count>config.maxTryCount) {
            return HealthLevel.ERROR;
        }
        if(count>0) {
            return HealthLevel.BUSY;
        }
        return HealthLevel.NORMAL;
    }

    private int getNullChannelCount() {
        try {
            return ChannelFactory.getChannnelNullCount();
        }catch(Exception | Error e) {
            return 0;
        }
    }
    @Override
    public String getName() {
        return "rabbitmqchannel";
    }

    @Override
    public String getDesc() {
        return getName()+":"+BosRes.get("bos-eye-api-enterprise", "RabbitMqIndicator_1",
                "当前节点获取Rabbitmq的channel，当没有可用channel时，该节点比较繁忙或者异常");
    }

    @Override
    public String getHealthDetail() {
        return "rabbit mq channel get null times: "+getNullChannelCount();
    }

    @Override
    public void touch() {

    }

    @Override
    public boolean canResponse() {
        // Does not use the maxTryCount threshold: one recorded null channel makes this return
        // false while the health level is only BUSY.
        return getNullChannelCount()==0;
    }

    @Override
    public boolean isOnlyMservice() {
        return false;
    }

    @Override
    public boolean $configEnable() {
        return config.isEnable();
    }
    /**
     * Defaults are no automatic restart, a 120 second restart wait, and ERROR above 20 null
     * channels; getHealthLevel and actionsWhenExceptions read these fields directly.
     */
    private static class ItemConfig extends CommonIndicatorItemConfig{

        private boolean autoRestart=false;
        private int restartAfterSeconds=120;
        private int maxTryCount=20;
        
        @Override
        public void initFieldMeta() {
            super.initFieldMeta();
            
            ConfigItemMeta autoRestartFiledMeta =new  ConfigItemMeta("autoRestart").withDefaultValue(false).withDisplayLabelName(
                    BosRes.get("bos-eye-api-enterprise","RabbitMqIndicator_2","异常自动重启"));
            initInfosMap.put(autoRestartFiledMeta.getFiledName(), autoRestartFiledMeta);
            ConfigItemMeta restartAfterSecondsFiledMeta =new  ConfigItemMeta("restartAfterSeconds").withDefaultValue(120).withDisplayLabelName(
                    BosRes.get("bos-eye-api-enterprise","RabbitMqIndicator_3","重启延迟(ms)"));
            initInfosMap.put(restartAfterSecondsFiledMeta.getFiledName(), restartAfterSecondsFiledMeta);
            ConfigItemMeta maxTryCountFiledMeta =new  ConfigItemMeta("maxTryCount").withDefaultValue(20).withDisplayLabelName(
                    BosRes.get("bos-eye-api-enterprise","RabbitMqIndicator_4","异常次數閥值"));
            initInfosMap.put(maxTryCountFiledMeta.getFiledName(), maxTryCountFiledMeta); 
        }               
    }
    @Override
    public IndicatorItemConfig getIndicatorConfig() {
        return config;
    }
    @Override
    public List<Action> actionsWhenExceptions() {
        List<Action> ls=new ArrayList<>(2);
        // The level is computed once and shared by both actions, but getHealthDetail is called
        // separately for each, and each call re-reads the count from ChannelFactory.
        int level=this.getHealthLevel().getLevel();
        ls.add(ActionFactory.getExcutor("pause").withParam(new ActionParam()
                .withIndicator(getName()).withDesc(getHealthDetail()).withLevel(level)));
        // restartAfterSeconds is passed as the wait in seconds, 120 by default.
        if(config.autoRestart) {
            ls.add(ActionFactory.getExcutor("restart").withParam(new ActionParam()
                    .withIndicator(getName()).withDesc(getHealthDetail()).withWaitSeconds(config.restartAfterSeconds).withLevel(level)));
        }
        return ls;       
    }
    @Override
    public Set<String> getAssistDiagnoseType(){
        Set<String> s=new HashSet<>(2);
        s.add("stack");
        return s;
    }
    
}
