// Stand-in for the node's health manager API (a host, not rebuilt here): the description of one setting.
package kd.bos.mservice.monitor.healthmanage.config;

public class ConfigItemMeta {
    private final String filedName;
    private Object defaultValue;
    private String displayLabelName;

    public ConfigItemMeta(String filedName) {
        this.filedName = filedName;
    }

    public ConfigItemMeta withDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public ConfigItemMeta withDisplayLabelName(String displayLabelName) {
        this.displayLabelName = displayLabelName;
        return this;
    }

    public String getFiledName() {
        return filedName;
    }

    @Override
    public String toString() {
        return filedName + "=" + defaultValue + " (" + displayLabelName + ")";
    }
}
