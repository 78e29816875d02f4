package kd.bos.eye.api.mq.support.vo;

/**
 * A field or operation the MQ page shows: its key and its label.
 */
public class MqFieldVO {
    private String key;
    private String label;

    /**
     * key names a field of the JSON answers; label is the text shown for it.
     */
    public MqFieldVO(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }
}
