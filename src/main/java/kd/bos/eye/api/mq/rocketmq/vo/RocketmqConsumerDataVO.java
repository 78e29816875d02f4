/*
 * Holds one consumer-progress row for a message queue as a plain bean: subscription group, broker,
 * queue id, consumer client, the broker and consumer offsets, their difference and a last
 * timestamp. Each value is set and read through its own accessor pair.
 */
package kd.bos.eye.api.mq.rocketmq.vo;

import kd.bos.eye.api.mq.support.vo.MqConsumerDataVO;

/**
 * Extends the empty MqConsumerDataVO so that instances can sit in MqConsumerVO's item list.
 */
public class RocketmqConsumerDataVO extends MqConsumerDataVO {
    
    private String subscriptionGroup;
    private String broker;
    private int queueId;
    private String consumerClient;
    private long brokerOffset;
    private long consumerOffset;
    /**
     * Not computed from brokerOffset and consumerOffset in this class; the getter returns whatever
     * the setter last received.
     */
    private long diffTotal;
    /**
     * Starts as a fixed time string, so a row whose setter is never called still reports a
     * non-null timestamp.
     */
    private String lastTimeStamp = "1970-01-01 08:00:00";
    public int getQueueId() {
        return queueId;
    }
    public void setQueueId(int queueId) {
        this.queueId = queueId;
    }
    public String getSubscriptionGroup() {
        return subscriptionGroup;
    }
    public void setSubscriptionGroup(String subscriptionGroup) {
        this.subscriptionGroup = subscriptionGroup;
    }
    public String getBroker() {
        return broker;
    }
    public void setBroker(String broker) {
        this.broker = broker;
    }
    public String getConsumerClient() {
        return consumerClient;
    }
    public void setConsumerClient(String consumerClient) {
        this.consumerClient = consumerClient;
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
    public String getLastTimeStamp() {
        return lastTimeStamp;
    }
    public void setLastTimeStamp(String lastTimeStamp) {
        this.lastTimeStamp = lastTimeStamp;
    }
    
    

}
