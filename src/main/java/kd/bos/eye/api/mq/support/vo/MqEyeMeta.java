/*
 * Describes how an MQ monitoring view is shaped: the queue type, whether the newer API and paging
 * apply, the queue column descriptors, the operation descriptors and the order fields. The fields
 * are plain state, read and written through accessors with no checks.
 */
package kd.bos.eye.api.mq.support.vo;

import java.util.List;

public class MqEyeMeta {
    
    private String mqType;
    /**
     * Defaults are apiNewVersion off and apiPage on, until a setter changes them.
     */
    private boolean apiNewVersion = false;
    private boolean apiPage = true;
    /**
     * The three lists stay null until they are set, so readers meet null if no setter ran.
     */
    private List<MqFieldVO> queueFields;
    private List<MqFieldVO> operations;
    private List<String> orderFields;
    
    public boolean isApiNewVersion() {
        return apiNewVersion;
    }
    public void setApiNewVersion(boolean apiNewVersion) {
        this.apiNewVersion = apiNewVersion;
    }
    public String getMqType() {
        return mqType;
    }
    public void setMqType(String mqType) {
        this.mqType = mqType;
    }
    public boolean isApiPage() {
        return apiPage;
    }
    public void setApiPage(boolean apiPage) {
        this.apiPage = apiPage;
    }
    public List<MqFieldVO> getQueueFields() {
        return queueFields;
    }
    public void setQueueFields(List<MqFieldVO> queueFields) {
        this.queueFields = queueFields;
    }
    public List<MqFieldVO> getOperations() {
        return operations;
    }
    public void setOperations(List<MqFieldVO> operations) {
        this.operations = operations;
    }
    public List<String> getOrderFields() {
        return orderFields;
    }
    public void setOrderFields(List<String> orderFields) {
        this.orderFields = orderFields;
    }

}
