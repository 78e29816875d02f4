/*
 * Holds one topic partition's log size as a plain bean extending MqStatusDataVO. The topic and
 * partition number identify the row, and the primitive fields read 0 until set.
 */
package kd.bos.eye.api.mq.kafka.vo;

import kd.bos.eye.api.mq.support.vo.MqStatusDataVO;

/**
 * A partition of a topic with its log size.
 */
public class KafkaStatusDataVO extends MqStatusDataVO {
    private String topic;
    private int partition;
    private long logSize;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public int getPartition() {
        return partition;
    }

    public void setPartition(int partition) {
        this.partition = partition;
    }

    public long getLogSize() {
        return logSize;
    }

    public void setLogSize(long logSize) {
        this.logSize = logSize;
    }
}
