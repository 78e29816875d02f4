/*
 * Holds one partition's consumption state for a consumer group as a plain bean on top of
 * MqConsumerDataVO. Every value is stored exactly as given: nothing here computes the lag or
 * relates one offset to another.
 */
package kd.bos.eye.api.mq.kafka.vo;

import kd.bos.eye.api.mq.support.vo.MqConsumerDataVO;

/**
 * A partition of a topic as its consumer group sees it: offsets, lag and active members.
 */
public class KafkaConsumerDataVO extends MqConsumerDataVO {
    private String subscriptionGroup;
    private int partition;
    private long brokerOffset;
    private long consumerOffset;
    /**
     * Set on its own rather than computed. For example, a broker offset of 1500 and a consumer
     * offset of 1200 would be a lag of 300, but that figure only appears if a caller stores it
     * here.
     */
    private long diffTotal;
    /**
     * Starts at 0 until set, like the other primitive fields.
     */
    private int groupActiveThreads;

    public String getSubscriptionGroup() {
        return subscriptionGroup;
    }

    public void setSubscriptionGroup(String subscriptionGroup) {
        this.subscriptionGroup = subscriptionGroup;
    }

    public int getPartition() {
        return partition;
    }

    public void setPartition(int partition) {
        this.partition = partition;
    }

    public long getBrokerOffset() {
        return brokerOffset;
    }

    public void setBrokerOffset(long brokerOffset) {
        this.brokerOffset = brokerOffset;
    }

    public long getConsumerOffset() {
        return consumerOffset;
    }

    public void setConsumerOffset(long consumerOffset) {
        this.consumerOffset = consumerOffset;
    }

    public long getDiffTotal() {
        return diffTotal;
    }

    public void setDiffTotal(long diffTotal) {
        this.diffTotal = diffTotal;
    }

    public int getGroupActiveThreads() {
        return groupActiveThreads;
    }

    public void setGroupActiveThreads(int groupActiveThreads) {
        this.groupActiveThreads = groupActiveThreads;
    }
}
