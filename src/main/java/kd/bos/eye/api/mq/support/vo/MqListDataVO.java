package kd.bos.eye.api.mq.support.vo;

/**
 * A row of the queue list: the topic or queue name.
 */
public class MqListDataVO {
    private String topic;

    /**
     * Set only here; there is no setter.
     */
    public MqListDataVO(String topic) {
        this.topic = topic;
    }

    public String getTopic() {
        return topic;
    }
}
