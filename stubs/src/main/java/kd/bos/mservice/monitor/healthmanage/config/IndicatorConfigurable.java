// Stand-in for the node's health manager API (a host, not rebuilt here): an indicator with settings.
package kd.bos.mservice.monitor.healthmanage.config;

public interface IndicatorConfigurable {
    boolean $configEnable();

    IndicatorItemConfig getIndicatorConfig();
}
