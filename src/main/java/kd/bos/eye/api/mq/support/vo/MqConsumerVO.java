/*
 * Groups one named consumer view: a list of column descriptors and a list of rows, whose elements
 * may be any MqConsumerDataVO subtype, such as RocketmqConsumerDataVO.
 */
package kd.bos.eye.api.mq.support.vo;

import java.util.List;

public class MqConsumerVO {
    
    private String name;
    private List<MqFieldVO> consumersFields;
    private List<MqConsumerDataVO> items;
    
    /**
     * Sets only the name; consumersFields and items stay null until their setters run.
     */
    public MqConsumerVO(String name) {
        super();
        this.name = name;
    }
    public List<MqFieldVO> getConsumersFields() {
        return consumersFields;
    }
    public void setConsumersFields(List<MqFieldVO> consumersFields) {
        this.consumersFields = consumersFields;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public List<MqConsumerDataVO> getItems() {
        return items;
    }
    public void setItems(List<MqConsumerDataVO> items) {
        this.items = items;
    }
    
    

}
