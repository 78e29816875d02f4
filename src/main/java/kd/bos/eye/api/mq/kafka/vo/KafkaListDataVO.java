package kd.bos.eye.api.mq.kafka.vo;

import kd.bos.eye.api.mq.support.vo.MqListDataVO;

/**
 * A topic row of the Kafka queue list.
 */
public class KafkaListDataVO extends MqListDataVO {
    /**
     * The topic is stored in MqListDataVO and read back through getTopic.
     */
    public KafkaListDataVO(String topic) {
        super(topic);
    }
}
