// Stand-in for the node's health manager API (a host, not rebuilt here): the settings of an indicator and their descriptions.
package kd.bos.mservice.monitor.healthmanage.config;

import java.util.Map;

public interface IndicatorItemConfig {
    boolean isEnable();

    void initFieldMeta();

    Map<String, ConfigItemMeta> getInitInfosMap();
}
