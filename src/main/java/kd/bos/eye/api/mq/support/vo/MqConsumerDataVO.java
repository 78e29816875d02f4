/*
 * An empty base type, so that MqConsumerVO can hold rows of any consumer subtype.
 */
package kd.bos.eye.api.mq.support.vo;

public class MqConsumerDataVO {

}
