// Stand-in for the node's health manager API (a host, not rebuilt here): settings with an enable flag; initFieldMeta describes them.
package kd.bos.mservice.monitor.healthmanage.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommonIndicatorItemConfig implements IndicatorItemConfig {
    protected Map<String, ConfigItemMeta> initInfosMap = new LinkedHashMap<>();
    private boolean enable = true;

    @Override
    public boolean isEnable() {
        return enable;
    }

    @Override
    public void initFieldMeta() {
        ConfigItemMeta enableMeta = new ConfigItemMeta("enable").withDefaultValue(true).withDisplayLabelName("enable");
        initInfosMap.put(enableMeta.getFiledName(), enableMeta);
    }

    @Override
    public Map<String, ConfigItemMeta> getInitInfosMap() {
        return initInfosMap;
    }
}
