/*
 * An empty base type, so that MqStatusVO can hold rows of any status subtype.
 */
package kd.bos.eye.api.mq.support.vo;

public class MqStatusDataVO {

}
