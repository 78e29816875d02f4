/*
 * Groups one named status view: column descriptors plus a row list of any MqStatusDataVO subtype,
 * shaped like MqConsumerVO.
 */
package kd.bos.eye.api.mq.support.vo;

import java.util.List;

public class MqStatusVO {
    
    private String name;
    private List<MqFieldVO> statusFields;
    private List<MqStatusDataVO> items;
    
    /**
     * Sets only the name; statusFields and items remain null until their setters are called.
     */
    public MqStatusVO(String name) {
        super();
        this.name = name;
    }

    public List<MqFieldVO> getStatusFields() {
        return statusFields;
    }

    public void setStatusFields(List<MqFieldVO> statusFields) {
        this.statusFields = statusFields;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<MqStatusDataVO> getItems() {
        return items;
    }

    public void setItems(List<MqStatusDataVO> items) {
        this.items = items;
    }

}
